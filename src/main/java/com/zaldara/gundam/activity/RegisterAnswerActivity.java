/*
 * Runs a timed quiz screen. It fetches a question set through QuestionBusiness, loads every
 * question image one at a time, and then plays each question through a chain of animations. Each
 * animation's end callback starts the next step: the board fades in and out, the question slides
 * in, a reading pause runs, the options slide in and the countdown starts. A pick or a timeout
 * scores the question, slides it out and moves on. After the last question the answers are
 * submitted, and a successful reply opens RegisterAnswerResultActivity. The fields currentNum,
 * correctNum, challengePoint and canClick hold the state these callbacks share, so each step
 * assumes the previous animation has finished.
 */
package com.zaldara.gundam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.QuestionBusiness;
import com.zaldara.gundam.business.interfaces.IGetQuestionsListener;
import com.zaldara.gundam.business.interfaces.IQuestionSubmitListener;
import com.zaldara.gundam.domain.AnswerConfig;
import com.zaldara.gundam.domain.Question;
import com.zaldara.gundam.domain.QuestionChallenge;
import com.zaldara.gundam.domain.QuestionOption;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.AnswerSubmitRequest;
import com.zaldara.gundam.request.UserIdRequest;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.CountdownView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Image-loader events drive the preload chain, question fetch and submit results arrive through
 * onGetQuestions and onQuestionSubmit, and network errors arrive in onErrorResponse.
 */
public class RegisterAnswerActivity extends BaseActivity implements ImageLoadingListener,
		IGetQuestionsListener, IQuestionSubmitListener {

	/**
	 * Fade length for the header and rating buttons; the board shown between questions fades in
	 * and out in half of it each, 1000 ms.
	 */
	final long ANIMATION_DURATION = 2000;
	/**
	 * Slide duration for the question block and for each option button, both in and out.
	 */
	final long ANIMATION_QUESTION_DURATION = 200;
	/**
	 * Stagger between option buttons: button i starts sliding in after 50 * i ms, so the fourth
	 * starts at 150 ms.
	 */
	final long ANIMATION_DELAY = 50;
	final long ANIMATION_CURRECT_DELAY = 3000;
	/**
	 * How long the question text stays alone on screen before the options appear and the countdown
	 * starts.
	 */
	final long ANIMATION_READ_QUESTION_DELAY = 3000;

	TextView questionCurrentNum;
	TextView questionTotalNum;
	TextView preloadStatus;

	LinearLayout answerContent;
	TextView answerText;
	ImageView answerTextImage;
	Button answerOption1;
	Button answerOption2;
	Button answerOption3;
	Button answerOption4;
	CountdownView countdown;

	Button goodQuestion;
	Button badQuestion;

	QuestionChallenge questionChallenge;
	List<Question> questions;
	
	Question currentQuestion;
	/**
	 * Index into questions of the question on screen; preloadDone resets it to 0 and only
	 * toNextQuestion advances it.
	 */
	int currentNum = 0;
	/**
	 * Counts picks of the option with id 100, which is compared with passNum when results are
	 * built.
	 */
	int correctNum = 0;
	int totalImageNum = 0;
	/**
	 * Running total of points from all correct picks, sent as the request's point.
	 */
	int challengePoint = 0;
	/**
	 * Correct answers needed to pass; the 1000 default is replaced by the server value in
	 * onGetQuestions.
	 */
	int passNum = 1000;
	float oneQuestionScore = 0;
	float oneQuestionBaseScore = 0;
	/**
	 * The time-dependent share of a question's score, the full score minus the base; for example,
	 * 20 - 12 = 8.
	 */
	float oneQuestionRewardScore = 0;

	Button[] optionButtons;

	TextView challengePointFlag;

	LinearLayout showBoard;
	TextView acName;
	TextView questionNum;

	boolean isPass = false;
	AnswerSubmitRequest questionResult;
	AnswerConfig config;
	/**
	 * True once good or bad was tapped for the current question; it blocks a second tap until
	 * initOneQuestion resets it.
	 */
	boolean isGoodOrBad = false;
	/**
	 * Passed to the result screen as the "questionType" extra and never changed here.
	 */
	int questionType = 1;
	
	// 预加载用参数
	List<String> preloadImageKeys = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true, false);
		initMyself();
	}

	protected void initMyView() {
		setContentView(R.layout.activity_answer_register);

		countdown = (CountdownView) findViewById(R.id.countdown);
		// Each question gets 10 seconds; on timeup, preloadDone's handler answers with
		// selectOption(-1).
		countdown.setMaxSeconds(10);

		questionTotalNum = (TextView) findViewById(R.id.question_total_num);
		questionCurrentNum = (TextView) findViewById(R.id.question_current_num);

		answerText = (TextView) findViewById(R.id.answer_text);
		answerOption1 = (Button) findViewById(R.id.answer_option_1);
		answerOption2 = (Button) findViewById(R.id.answer_option_2);
		answerOption3 = (Button) findViewById(R.id.answer_option_3);
		answerOption4 = (Button) findViewById(R.id.answer_option_4);
		optionButtons = new Button[] { answerOption1, answerOption2,
				answerOption3, answerOption4 };
		goodQuestion = (Button) findViewById(R.id.answer_good_question);
		badQuestion = (Button) findViewById(R.id.answer_bad_question);

		preloadStatus = (TextView) findViewById(R.id.preload_status);
		acName = (TextView) findViewById(R.id.answer_ac_name);
		questionNum = (TextView) findViewById(R.id.answer_question_num);
		showBoard = (LinearLayout) findViewById(R.id.answer_show_board);
		answerContent = (LinearLayout) findViewById(R.id.answer_content);
		answerTextImage = (ImageView) findViewById(R.id.answer_text_image);
		
		challengePointFlag = (TextView) findViewById(R.id.challenge_point_flag);

		goodQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goodOrBadClick(true);
			}
		});

		badQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goodOrBadClick(false);
			}
		});
	}

	protected void initMyself() {
		initMyView();
		preload();
	}

	protected void goodOrBadClick(boolean isGood) {
		// Only the first tap per question counts; it changes the button label locally and sends
		// nothing.
		if (!isGoodOrBad) {
			isGoodOrBad = true;
			if (isGood) {
				goodQuestion.setText("真好");
			} else {
				badQuestion.setText("真坑");
			}
		}
	}

	/**
	 * Fills in the question text, the optional image and the option buttons. It runs before
	 * showBoard, so the content is in place before the slide-in animations.
	 */
	protected void initOneQuestion(Question question) {
		currentQuestion = question;
		answerText.setText(question.getContent());
		if (CheckUtil.isNotNull(question.getImageKey())) {
			answerTextImage.setVisibility(View.VISIBLE);
			String url = SaniiAPI.getUrlByImageKey(question.getImageKey());
			ImageLoader.getInstance().displayImage(url, answerTextImage);
		} else {
			answerTextImage.setVisibility(View.GONE);
		}
		List<QuestionOption> options = question.getOptions();
		Resources resources = getApplicationContext().getResources();
		int i = 0;
		// Options map to buttons by position, so a question can have at most four options; a fifth
		// would index past optionButtons.
		for (final QuestionOption option : options) {
			Button obButton = optionButtons[i];
			obButton.setText(option.getText());
			obButton.setTextColor(resources
					.getColor(R.color.font_color_default));
			// The id is copied into a final local so each button's listener submits its own
			// option.
			final int id = option.getId();
			obButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectOption(id);
				}
			});
			i++;
		}
		// Restores the rating button labels for the new question.
		if (isGoodOrBad) {
			isGoodOrBad = false;
			goodQuestion.setText("好题");
			badQuestion.setText("坑题");
		}
	}

	protected void updateSummary() {
		// Before a fetch succeeds there is no challenge, so the counter keeps its layout text.
		if (questionChallenge != null) {
			questionCurrentNum.setText(String.format("第%d题", (currentNum + 1)));
		}
	}

	protected void preload() {
		try {
			// The fetched set arrives asynchronously in onGetQuestions; the catch only covers
			// failures thrown while sending.
			QuestionBusiness.getRegisterQuestions(this, new UserIdRequest("0"));
		} catch (Exception e) {
			Toast.makeText(this, "获取题目信息时出错了", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetQuestions(BusinessResult result, QuestionChallenge questionChallenge) {
		if (result.isSuccess()) {
			this.questionChallenge = questionChallenge;
			this.questions = questionChallenge.getQuestions();
			this.oneQuestionScore = questionChallenge.getOneQuestionScore();
			this.oneQuestionBaseScore = questionChallenge.getOneQuestionBaseScore();
			// With a score of 20 and a base of 12, 8 points depend on the time left.
			this.oneQuestionRewardScore = oneQuestionScore - oneQuestionBaseScore;
			this.passNum = questionChallenge.getPassNum();
			questionTotalNum.setText(String.format("共%d题",questionChallenge.getQuestionNum()));
			// The quiz needs at least getQuestionNum() questions; with fewer, the screen closes.
			if (questions.size() == 0 || questions.size() < questionChallenge.getQuestionNum()) {
				Toast.makeText(this, "题库题目不足", Toast.LENGTH_LONG).show();
				finish();
			} else {
				// 整理出预加载数据
				for (Question question : questions) {
					if (CheckUtil.isNotNull(question.getImageKey())) {
						preloadImageKeys.add(question.getImageKey());
					}
				}
				totalImageNum = preloadImageKeys.size();
				preloadImage();
			}
		} else {
			// For code -20088 the server message is rendered as HTML in a dialog whose only button
			// closes the screen; any other failure shows a toast and leaves the preload screen up.
			if (result.getCode() == -20088) {
				String message = result.getMessage();
				new AlertDialog.Builder(this)
						.setTitle("")
						.setMessage(Html.fromHtml(message))
						.setNegativeButton("我稍后再来",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			} else {
				Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Loads images one at a time. Each call removes the first key and starts a load, and the
	 * completion or failure callback calls back here; once the list is empty, preloadDone runs.
	 */
	protected void preloadImage() {
		int size = preloadImageKeys.size();
		if (preloadImageKeys.size() == 0) {
			preloadDone();
		} else {
			String imageKey = preloadImageKeys.remove(0);
			// size is read before the removal, so (total - size + 1) is the 1-based number of the
			// image being loaded; with 3 images the status reads 1/3, 2/3, then 3/3.
			preloadStatus.setText(String.format("正在加载图片资源(%d/%d)",
					(totalImageNum - size + 1), totalImageNum));
			preloadStatus.invalidate();
			DisplayImageOptions options = ImageUtil.getImageDisplayOptions(
					true, true);
			ImageLoader.getInstance().loadImage(
					SaniiAPI.getUrlByImageKey(imageKey), options, this);
		}
	}

	/**
	 * Hides the preload overlay and starts question 1.
	 */
	protected void preloadDone() {
		updateSummary();
		findViewById(R.id.preload).setVisibility(View.GONE);
		currentNum = 0; // 当前题目第一题
		// 设置好倒计时任务
		countdown.setCountdownHandler(new CountdownView.CountdownHandler() {
			@Override
			public void onTimeup() {
				selectOption(-1);
			}
		});

		initOneQuestion(questions.get(currentNum)); // 初始化第一题
		showBaseView(); // 显示基础信息
		// showBoard starts the per-question animation chain that ends with the countdown running.
		showBoard();
	}

	/**
	 * Called when selectOption's slide-out of the question block ends.
	 */
	protected void toNextQuestion() {
		// After the last question the answers are submitted instead of another board being shown.
		if (currentNum == questions.size() - 1) {
			// 最后一题
			submitResult();
		} else {
			currentNum++;
			initOneQuestion(questions.get(currentNum)); // 初始化下一题,包括选项
			showBoard();
		}
	}

	protected void hideRetry() {
		((TextView)findViewById(R.id.preload_retry)).setVisibility(View.GONE);
		findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
		preloadStatus.setText("结果提交中...");
	}
	
	protected void selectOption(final int optionId) {
		// canClick is true only from showCurrentQuestionOptions until the first pick, so a double
		// tap, or a tap racing the timeout, is scored once.
		if (canClick == false) {
			return;
		}
		canClick = false;
		countdown.stop();
		List<QuestionOption> options = currentQuestion.getOptions();
		int i = 0;
		int w = N13Application.screenWidth;
		// The stored answer, an option id or -1 on timeout, goes into the answer string built in
		// submitResult.
		currentQuestion.setAnswer(optionId);
		TranslateAnimation textTa = new TranslateAnimation(0, -w, 0, 0);
		textTa.setDuration(ANIMATION_QUESTION_DURATION);
		textTa.setInterpolator(new AccelerateInterpolator());
		final View textView = answerContent;
		textTa.setInterpolator(new DecelerateInterpolator());
		textTa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Advancing waits for the slide-out to end, so the next question's text is set while
			// answerContent is invisible.
			@Override
			public void onAnimationEnd(Animation animation) {
				textView.setVisibility(View.INVISIBLE);
				toNextQuestion();
			}
		});
		AnimationSet textTaAs = new AnimationSet(false);
		textTaAs.addAnimation(textTa);
		textView.clearAnimation();
		textView.startAnimation(textTaAs);
		for (final QuestionOption option : options) {
			TranslateAnimation ta = new TranslateAnimation(0, -w, 0, 0);
			ta.setDuration(ANIMATION_QUESTION_DURATION);
			ta.setInterpolator(new AccelerateInterpolator());
			final Button button = optionButtons[i];

			ta.setInterpolator(new DecelerateInterpolator());
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					button.setVisibility(View.INVISIBLE);
				}
			});
			AnimationSet as = new AnimationSet(false);
			as.addAnimation(ta);
			// Only the option with id 100 scores, and only when it is the one picked.
			if (option.getId() == 100 && option.getId() == optionId) {
				correctNum++;
				// Points scale with the countdown ratio: with a base of 10, a reward of 10 and
				// getMilliSeconds() at 5000 of a 10000 maximum, the result is 10 + 10 * 5000 /
				// 10000 = 15. The product is computed in float before the division, and the cast
				// truncates.
				int point = (int) (oneQuestionBaseScore + oneQuestionRewardScore * countdown.getMilliSeconds() / countdown.getMaxMilliSeconds());
				option.setPoint(point);
				challengePoint += point;
			}
			button.clearAnimation();
			button.startAnimation(as);
			i++;
		}
		updateSummary();
	}

	/**
	 * Fades in the header and rating buttons over 2000 ms, making each visible as its fade starts.
	 */
	protected void showBaseView() {
		final View head = findViewById(R.id.main_head);
		final View[] vws = new View[] { head, goodQuestion, badQuestion };
		for (int i = 0; i < vws.length; i++) {
			final View v = vws[i];
			AlphaAnimation aaIn = new AlphaAnimation(0, 1);
			aaIn.setDuration(ANIMATION_DURATION);
			aaIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					v.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			v.clearAnimation();
			v.startAnimation(aaIn);
		}
	}

	/**
	 * The reverse of showBaseView: each view fades out and is set invisible when its fade ends.
	 */
	protected void hideBaseView() {
		final View head = findViewById(R.id.main_head);
		final View[] vws = new View[] { head, goodQuestion, badQuestion };
		for (int i = 0; i < vws.length; i++) {
			final View v = vws[i];
			AlphaAnimation aaIn = new AlphaAnimation(1, 0);
			aaIn.setDuration(ANIMATION_DURATION);
			aaIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(View.INVISIBLE);
				}
			});
			v.clearAnimation();
			v.startAnimation(aaIn);
		}
	}

	/**
	 * First link of the per-question chain. It fills the board with the detail name, blank unless
	 * detailId is above 0, and the question number. It resets the countdown as the fade-in starts
	 * and hands off to hideBoard when the fade-in ends.
	 */
	protected void showBoard() {
		updateSummary();
		Long detailId = currentQuestion.getDetailId();
		if (detailId != null && detailId > 0) {
			acName.setText(currentQuestion.getDetailName());
		} else {
			acName.setText("");
		}
		questionNum.setText(String.format("第%d题", (currentNum + 1)));
		final View v = showBoard;
		final CountdownView cvv = countdown;
		AlphaAnimation aaIn = new AlphaAnimation(0, 1);
		aaIn.setDuration(ANIMATION_DURATION / 2);
		aaIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
				cvv.reset();
				cvv.invalidate();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hideBoard();
			}
		});
		showBoard.clearAnimation();
		showBoard.startAnimation(aaIn);
	}

	/**
	 * Fades the board out, then removes it from the layout and slides the question in.
	 */
	protected void hideBoard() {
		final View v = showBoard;
		AlphaAnimation aaOut = new AlphaAnimation(1, 0);
		aaOut.setDuration(ANIMATION_DURATION / 2);
		aaOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				showCurrentQuestion();
			}
		});
		showBoard.clearAnimation();
		showBoard.startAnimation(aaOut);
	}

	/**
	 * Slides the question block in from the right edge. The alpha animation from 1 to 1 changes
	 * nothing visible and acts only as a timer: it starts after the 200 ms slide and runs 3000 ms,
	 * then shows the options and starts the countdown, about 3.2 s after this call.
	 */
	protected void showCurrentQuestion() {
		int w = N13Application.screenWidth;
		final View view = answerContent;
		final CountdownView cdv = countdown;
		TranslateAnimation ta = new TranslateAnimation(w, 0, 0, 0);
		ta.setDuration(ANIMATION_QUESTION_DURATION);
		ta.setInterpolator(new DecelerateInterpolator());
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		AlphaAnimation aa = new AlphaAnimation(1, 1);
		aa.setDuration(ANIMATION_READ_QUESTION_DELAY);
		aa.setStartOffset(ANIMATION_QUESTION_DURATION);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				showCurrentQuestionOptions();
				cdv.start();
			}
		});
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(ta);
		as.addAnimation(aa);
		view.clearAnimation();
		view.startAnimation(as);
	}

	/**
	 * Slides all four buttons in, staggered. canClick is set as soon as the slides are started,
	 * not when they end.
	 */
	protected void showCurrentQuestionOptions() {
		int w = N13Application.screenWidth;
		for (int i = 0; i < optionButtons.length; i++) {
			TranslateAnimation ta = new TranslateAnimation(w, 0, 0, 0);
			ta.setDuration(ANIMATION_QUESTION_DURATION);
			ta.setInterpolator(new DecelerateInterpolator());
			final View atv = optionButtons[i];
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					atv.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			ta.setStartOffset(ANIMATION_DELAY * i);
			AnimationSet as = new AnimationSet(false);
			as.addAnimation(ta);
			atv.clearAnimation();
			atv.startAnimation(as);
		}
		canClick = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			b = false;
			break;
		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}

	@Override
	public void onBackPressed() {
		final CountdownView cdv = countdown;
		final Activity activity = this;
		new AlertDialog.Builder(this)
				.setTitle("确定要退出答题么？")
				.setMessage("当前的进度不会被保存哟")
				.setPositiveButton("坚决退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								cdv.stop();
								activity.finish();
							}
						})
				.setNegativeButton("继续答题", null)
				.show();

	}

	private boolean canClick = false;
	float touchX;
	float touchY;

	/**
	 * Records the raw screen position of every touch before normal dispatch, so showPointFlag can
	 * place its label where the user last touched.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		this.touchX = event.getRawX();
		this.touchY = event.getRawY();
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Shows "+point" near the last touch, rising 30 dp while fading out over 2 s, then sets it
	 * GONE. The position is set through padding: the left is touchX minus twice the text size,
	 * clamped at 0, and the top is touchY minus heightOffset.
	 */
	protected void showPointFlag(final int point,final int heightOffset) {
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -Utils.dip2px(30));
		ta.setDuration(2000);
		ta.setInterpolator(new AccelerateInterpolator());
		
		challengePointFlag.setText("+" + point);
		final View atv = challengePointFlag;
		int x = (int) (touchX - challengePointFlag.getTextSize() * 2);
		if (x < 0) {
			x = 0;
		}
		atv.setPadding(x, (int)touchY - heightOffset, 0, 0);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				atv.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				atv.setVisibility(View.GONE);
			}
		});
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(2000);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(ta);
		as.addAnimation(aa);
		atv.clearAnimation();
		atv.startAnimation(as);
	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	/**
	 * Builds the request handed to the result screen from the same state as submitResult, adding
	 * passNum and empty production details but no level. The challenge itself travels under the
	 * "answerConfig" extra.
	 */
	protected void startResult() {
		this.questionResult = new AnswerSubmitRequest();
		isPass = correctNum >= passNum;
		questionResult.setPass(isPass);
		questionResult.setProductionDetails("");
		String answers = "";
		for (Question question : questions) {
			answers += String.format("%d,%d|", question.getId(), question.getAnswer());
		}
		questionResult.setUserAnswers(answers);
		questionResult.setCorrectNum(correctNum);
		questionResult.setPoint(challengePoint);
		questionResult.setPassNum(passNum);
		config = new AnswerConfig();
		Intent intent = new Intent(this, RegisterAnswerResultActivity.class);
		intent.putExtra("questionType", questionType);
		intent.putExtra("answerConfig", questionChallenge);
		intent.putExtra("questionResult", questionResult);
		// Finishing here means this quiz screen does not stay under the result screen.
		finish();
		startActivity(intent);
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_IN);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		preloadImage();
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		preloadImage();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	/**
	 * Shows the overlay and builds the answers as "id,answer|" per question; for example, two
	 * questions give "5,100|6,-1|".
	 */
	protected void submitResult() {
		final View prelaod = findViewById(R.id.preload);
		prelaod.setVisibility(View.VISIBLE);
		preloadStatus.setText("结果提交中...");
		this.questionResult = new AnswerSubmitRequest();
		questionResult.setLevel(10);
		isPass = correctNum >= passNum;
		questionResult.setPass(isPass);
		String answers = "";
		for (Question question : questions) {
			answers += String.format("%d,%d|", question.getId(), question.getAnswer());
		}
		questionResult.setUserAnswers(answers);
		questionResult.setCorrectNum(correctNum);
		questionResult.setPoint(challengePoint);
		
		// The pass flag is written to the "register_answer" preferences before the server replies,
		// so it is kept whatever the submit's outcome.
		if (isPass) {
			// 更新报名
			SharedPreferences sp = N13Application.getContext().getSharedPreferences("register_answer", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("register_answer", "1");
			editor.commit();
		}
		
		try {
			// The outcome comes back in onQuestionSubmit; a thrown exception shows the retry link
			// instead.
			QuestionBusiness.registerQuestionSubmit(this, questionResult);
		} catch (Exception e) {
			showRetry("提交结果失败");
		}
	}

	/**
	 * Shows the retry link. Tapping it restores the loading bar and runs submitResult again, which
	 * rebuilds the request from the same state.
	 */
	protected void showRetry(String message) {
		TextView retry = (TextView) findViewById(R.id.preload_retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideRetry();
				submitResult();
			}
		});
		retry.setVisibility(View.VISIBLE);
		findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
		preloadStatus.setText(message);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (this != null) {
			Toast.makeText(this, "网络链接异常", Toast.LENGTH_LONG).show();
		}
		// A retry is offered only while the last question is current, which is when submitResult
		// sends; before the questions load, questions is null and only the toast shows.
		if (questions != null && currentNum + 1 == questions.size()) {
			showRetry("网络链接异常");
		}
	}

	@Override
	public void onQuestionSubmit(BusinessResult result, AnswerConfig config) {
		if (result.isSuccess()) {
			startResult();
		} else {
			showRetry(result.getFullMessage());
		}
	}

}
