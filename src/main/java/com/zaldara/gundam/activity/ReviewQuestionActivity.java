/*
 * Runs a review loop over pending quiz questions for one production. Each fetched question is
 * shown with its correct answer on a random one of four buttons, and the reviewer picks an option
 * or reveals the answer, then passes, rejects with a reason, or skips. Pass and reject go through
 * QuestionBusiness.reviewQuestion, whose callback at once fetches the next question through
 * getReviewQuestion. That fetch's callback resets the per-question flags and fills the views. The
 * flags isAnswer, isCorrect and isShowAnswer gate the pass button, and working blocks overlapping
 * submissions.
 */
package com.zaldara.gundam.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.QuestionBusiness;
import com.zaldara.gundam.business.interfaces.IGetReviewQuestionListener;
import com.zaldara.gundam.business.interfaces.IReviewQuestionListener;
import com.zaldara.gundam.domain.Question;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.GetReviewQuestionRequest;
import com.zaldara.gundam.request.ReviewQuestionRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.view.MTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Random;

public class ReviewQuestionActivity extends BaseActivity implements IGetReviewQuestionListener, IReviewQuestionListener {

	/**
	 * True once an option has been picked or the answer revealed; only the first pick counts, and
	 * it turns the next button from reveal into load-next.
	 */
	private boolean isAnswer = false;

	private boolean isCorrect = false;

	/**
	 * Set when the answer was revealed rather than picked, which rules out passing.
	 */
	private boolean isShowAnswer = false;

	private Long productionId;

	/**
	 * Index 0 to 3 of the button holding the correct answer, chosen at random for each question.
	 */
	private int correctIndex;

	private Long questionId;

	private ProgressBar progressBar;

	private LinearLayout contentLayout;

	private TextView name;

	private TextView detailName;

	private ImageView answerTextImage;

	private TextView answerText;

	private Button answerOption1;

	private Button answerOption2;

	private Button answerOption3;

	private Button answerOption4;

	private Button[] buttons;

	private LinearLayout analyzaForm;

	private TextView analyzeText;

	private TextView searchAnswer;

	private MTextView rejectReason;

	private TextView pass;

	private TextView reject;

	private TextView next;

	private String reason;

	private RelativeLayout empty;

	private boolean working = false;

	private ProgressDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_question);
		initData();
		initView();
		initListener();
		// The fetch is queued on the main thread so it starts after onCreate returns.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				getReviewQuestion();
			}
		});
	}

	private void initData() {
		// Falls back to 0 when the extra is absent.
		productionId = getIntent().getLongExtra("productionId", 0l);
	}

	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.loading_bar);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		name = (TextView) findViewById(R.id.name);
		detailName = (TextView) findViewById(R.id.detail_name);
		answerTextImage = (ImageView) findViewById(R.id.answer_text_image);
		answerText = (TextView) findViewById(R.id.answer_text);
		empty = (RelativeLayout) findViewById(R.id.empty);
		rejectReason = (MTextView) findViewById(R.id.reject_reason);

		answerOption1 = (Button) findViewById(R.id.answer_option_1);
		answerOption2 = (Button) findViewById(R.id.answer_option_2);
		answerOption3 = (Button) findViewById(R.id.answer_option_3);
		answerOption4 = (Button) findViewById(R.id.answer_option_4);

		analyzaForm = (LinearLayout) findViewById(R.id.answer_analyze_form);
		analyzeText = (TextView) findViewById(R.id.answer_analyze);
		searchAnswer = (TextView) findViewById(R.id.search_answer);
		searchAnswer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The question text is URL-encoded and appended to the search query, then opened
				// in the in-app web view.
				String url = "http://www.baidu.com/s?wd=";
				String answerTextStr = answerText.getText().toString();
				url += Uri.encode(answerTextStr);
				StartActivityManager.startWebViewActivity(ReviewQuestionActivity.this, url);
			}
		});

		buttons = new Button[4];
		buttons[0] = answerOption1;
		buttons[1] = answerOption2;
		buttons[2] = answerOption3;
		buttons[3] = answerOption4;
		for (int i = 0; i < 4; i++) {
			// index is copied into a final local so each listener keeps its own button position.
			final int index = i;
			buttons[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectOption(index);
				}
			});
		}
		pass = (TextView) findViewById(R.id.pass);
		pass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: a revealed answer blocks first, then no pick, then a wrong
				// pick; only a correct pick of the reviewer's own submits a pass.
				if (isShowAnswer) {
					showToast2Center("看答案了就不可以点击通过啦\n(￣ω￣;)");
				} else if (!isAnswer) {
					showToast2Center("你选的答案捏(￣ω￣;)");
				} else if (!isCorrect) {
					showToast2Center("没有回答正确\n不可以进行通过操作咯\n试试下一题吧 (ง •̀_•́)ง ");
				} else {
					review(true);
				}
			}
		});
		reject = (TextView) findViewById(R.id.reject);
		reject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reason is stored in the field so review sends it; empty or null input stops
				// here.
				reason = rejectReason.getContent();
				if (CheckUtil.isNull(reason)) {
					showToast2Center("请输入驳回理由");
				} else {
					review(false);
				}
			}
		});
		next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once answered, this button loads the next question without submitting a review;
				// otherwise it reveals the answer.
				if (isAnswer) {
					loading = ProgressDialog.show(ReviewQuestionActivity.this, "", "正在请求下一题,请稍后...");
					getReviewQuestion();
				} else {
					// selectOption with the correct index sets isCorrect, so isShowAnswer is what
					// keeps pass blocked afterwards.
					selectOption(correctIndex);
					isShowAnswer = true;
					pass.setBackgroundResource(R.drawable.common_button_gray_selector);
				}
			}
		});
	}

	/**
	 * The working flag blocks a second submit while one is in flight. It is cleared when
	 * sending throws, on a network error, or in onGetReviewQuestionListener once the next question arrives.
	 */
	private void review(boolean b) {
		if (!working) {
			try {
				working = true;
				ReviewQuestionRequest request = new ReviewQuestionRequest();
				request.setUserId(CurrentUser.getUserId());
				request.setQuestionId(questionId);
				request.setReason(reason);
				// The result sent is 0 for pass and 1 for reject.
				request.setResult(b ? 0 : 1);
				QuestionBusiness.reviewQuestion(this, request);
			} catch (Exception e) {
				Log.e("activityLog", "审题发生异常", e);
				working = false;
			}
		}
	}

	private void initListener() {
	}

	private void getReviewQuestion() {
		try {
			GetReviewQuestionRequest request = new GetReviewQuestionRequest();
			request.setUserId(CurrentUser.getUserId());
			request.setProductionId(productionId);
			QuestionBusiness.getReviewQuestion(this, request);
		} catch (Exception e) {
			// Only the next-question paths create the dialog, so it is still null on the first
			// load.
			if (loading != null) {
				loading.cancel();
			}
			Log.e("activityLog", "获取待审核题目发生异常", e);
		}
	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	@Override
	public void onGetReviewQuestionListener(BusinessResult result, Question question) {
		if (loading != null) {
			loading.cancel();
		}
		progressBar.setVisibility(View.GONE);
		if (result.isSuccess()) {
			// reset runs before filling so flags, colors and button text from the previous
			// question do not carry over.
			reset();
			questionId = question.getId();
			name.setText(question.getProductionName());

			String detailNameStr = question.getDetailName();
			if (CheckUtil.isNotNull(detailNameStr)) {
				detailName.setText(detailNameStr);
			} else {
				detailName.setText("全部");
			}
			String imageKey = question.getImageKey();
			if (CheckUtil.isNotNull(imageKey)) {
				ImageLoader.getInstance().displayImage(SaniiAPI.getUrlByImageKey(imageKey), answerTextImage);
				answerTextImage.setVisibility(View.VISIBLE);
			} else {
				answerTextImage.setVisibility(View.GONE);
			}
			answerText.setText(question.getContent());
			Random random = new Random();
			correctIndex = random.nextInt(4);
			buttons[correctIndex].setText(question.getCorrectAnswer());

			String[] wrongAnswers = new String[] { question.getWrongAnswer1(), question.getWrongAnswer2(), question.getWrongAnswer3() };
			// Wrong answers fill the other three buttons in order; with correctIndex 2, buttons 0,
			// 1 and 3 get wrong answers 1, 2 and 3.
			int a = 0;
			for (int i = 0; i < 4; i++) {
				if (correctIndex != i) {
					buttons[i].setText(wrongAnswers[a]);
					a++;
				}
			}
			contentLayout.setVisibility(View.VISIBLE);
		} else if (result.getCode() == -20073) {
			contentLayout.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
		}
		// Cleared on every response, success or not, so a new submission is allowed.
		working = false;
	}

	private void selectOption(int index) {
		if (!isAnswer) {
			isAnswer = true;
			// A wrong pick marks its button and grays pass; the correct button is always
			// highlighted so the reviewer sees the answer.
			if (index != correctIndex) {
				buttons[index].setTextColor(0xffbb7474);
				isCorrect = false;
				pass.setBackgroundResource(R.drawable.common_button_gray_selector);
			} else {
				isCorrect = true;
			}
			buttons[correctIndex].setTextColor(0xff9ecc57);
			next.setText("下一题");
		}
	}

	public void reset() {
		for (Button button : buttons) {
			button.setTextColor(0xff5b5c57);
		}
		reason = "";
		rejectReason.setText("");
		// Set to 0 until the new question's id is assigned.
		questionId = 0l;
		isAnswer = false;
		isCorrect = false;
		isShowAnswer = false;
		next.setText("看答案");
		pass.setBackgroundResource(R.drawable.common_button_selector);
	}

	@Override
	public void onReviewQuestionListener(BusinessResult result) {
		// The next question is requested whatever the result was; working stays set until it
		// arrives.
		loading = ProgressDialog.show(ReviewQuestionActivity.this, "", "正在请求下一题,请稍后...");
		getReviewQuestion();
	}

	@Override
	public void onErrorResponse(VolleyError e) {
		if (loading != null) {
			loading.cancel();
		}
		// Both the dialog and the working flag are released before the base handling, so the
		// reviewer can try again.
		working = false;
		super.onErrorResponse(e);
	}
}
