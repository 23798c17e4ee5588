/*
 * Base activity for the answer screens. Subclasses store the AnswerConfig, question type and
 * detail id here; this class builds the challenge panel and a two-column list of production
 * details from that config, and opens AnswerActivity when the user has enough strength.
 * initProductDetail groups the details by type and, for each one, adds a label cell to the left
 * column and a row from getRightView to the right column, so the two columns line up row by row.
 * Rows with status 10 get an answer button that calls startAnswer. config must be set before any
 * builder, lookup or cost method runs.
 */
package com.zaldara.gundam.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.AnswerConfig;
import com.zaldara.gundam.domain.AnswerConfigDetail;
import com.zaldara.gundam.domain.UserStrength;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AnswerBaseActivity extends BaseActivity {

	public static final String ANSWER_CONFIG_KEY = "answerConfig";
	public static final String QUESTION_TYPE_KEY = "questionType";
	public static final String QUESTION_DETAIL_KEY = "questionDetail";
	public static final String QUESTION_RESULT_KEY = "questionResult";

	public static final int QUESTION_TYPE_READ = 0;
	public static final int QUESTION_TYPE_MASTER = 1;

	/**
	 * Stays null until a subclass assigns it, and every builder, lookup and getCostStrength
	 * dereferences it.
	 */
	AnswerConfig config;
	/**
	 * Holds QUESTION_TYPE_READ or QUESTION_TYPE_MASTER; it picks the strength cost and is
	 * forwarded to AnswerActivity.
	 */
	int questionType;
	long questionDetail;

	/**
	 * Passed to setTextSize, which reads plain numbers as scaled pixels.
	 */
	final int FONT_SIZE_DETAIL = 14;
	final int FONT_SIZE_FLAG = 12;

	/**
	 * Compares the strength snapshot from CurrentUser, not the one in config, with the cost for
	 * the current question type. For example, current 3 and cost 5 shows a toast and launches
	 * nothing.
	 */
	protected void startAnswer(final long detailId) {
		UserStrength strength = CurrentUser.getStrength();
		if (strength.getCurrentStrength() < getCostStrength()) {
			Toast.makeText(AnswerBaseActivity.this, "当前体力不足", Toast.LENGTH_LONG)
					.show();
		} else {
			Intent intent = new Intent(this, AnswerActivity.class);
			intent.putExtra(ANSWER_CONFIG_KEY, config);
			intent.putExtra(QUESTION_DETAIL_KEY, detailId);
			intent.putExtra(QUESTION_TYPE_KEY, questionType);
			// finish runs before startActivity, so this screen drops off the back stack; the
			// transition is applied after both calls.
			finish();
			startActivity(intent);
			PendingTransitionUtil.doPendingTransition(AnswerBaseActivity.this,
					PendingTransitionUtil.TRANSITION_RIGHT_IN);
		}
	}

	/**
	 * Fills and shows the master_form panel from config.
	 */
	protected void initChallengeView() {
		View master = findViewById(R.id.master_form);
		TextView process = (TextView) master
				.findViewById(R.id.master_form_process);
		TextView score = (TextView) master.findViewById(R.id.master_form_score);

		score.setText("" + config.getChallengePoint());

		// Level 1 renames the progress title and shows only the pass count. Other levels show a
		// ratio, for example 2 times against 5 needed gives "2 / 5".
		if (config.getUserProductionLevel() == 1) {
			TextView processTitle = (TextView) master
					.findViewById(R.id.master_form_process_text);
			processTitle.setText("通过次数");

			process.setText("" + config.getChallengeTimes());
		} else {
			process.setText("" + config.getChallengeTimes() + " / " + config.getMasterChallengePassTime());
		}

		// Any status other than 10 rewrites the start button, removes its click listener and greys
		// it. A listener set earlier, such as the one in AnswerPrepareActivity.initMyView, is
		// dropped, so this must run after that listener is attached.
		if (config.getStatus() != 10) {
			TextView start = (TextView) master
					.findViewById(R.id.master_form_start);
			start.setText("题目不足，不能开启达人挑战");
			start.setOnClickListener(null);
			start.setBackgroundResource(R.drawable.common_button_gray_selector_p2);
		}

		master.setVisibility(View.VISIBLE);
	}

	/**
	 * Details whose type is not 1, 2 or 3 are skipped. Groups are added in the order type 3, then
	 * 2, then 1.
	 */
	protected void initProductDetail() {

		List<AnswerConfigDetail> details = config.getDetails();
		List<AnswerConfigDetail> dongHuaList = new ArrayList<AnswerConfigDetail>();
		List<AnswerConfigDetail> manHuaList = new ArrayList<AnswerConfigDetail>();
		List<AnswerConfigDetail> xiaoShuoList = new ArrayList<AnswerConfigDetail>();

		for (AnswerConfigDetail detail : details) {
			if (detail.getType() == 1) {
				dongHuaList.add(detail);
			} else if (detail.getType() == 2) {
				manHuaList.add(detail);
			} else if (detail.getType() == 3) {
				xiaoShuoList.add(detail);
			}
		}

		LinearLayout form = (LinearLayout) findViewById(R.id.product_form);
		form.setVisibility(View.VISIBLE);

		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.product_form_left);
		LinearLayout rightLayout = (LinearLayout) findViewById(R.id.product_form_right);

		// i counts rows within a group. Only the first left cell gets the group label; later left
		// cells stay blank but are still added, so the left column keeps one cell per right-hand
		// row. For example, two type-2 details give a labelled cell followed by an empty one.
		int i = 0;

		if (xiaoShuoList.size() > 0) {
			i = 0;
			for (AnswerConfigDetail detail : xiaoShuoList) {

				TextView tv1 = getLeftTextView();
				if (i == 0) {
					tv1.setText("小说");
				}
				leftLayout.addView(tv1);

				rightLayout.addView(getRightView(detail));
				i++;
			}
		}

		i = 0;
		if (manHuaList.size() > 0) {
			for (AnswerConfigDetail detail : manHuaList) {

				TextView tv1 = getLeftTextView();
				if (i == 0) {
					tv1.setText("漫画");
				}
				leftLayout.addView(tv1);
				rightLayout.addView(getRightView(detail));
				i++;
			}
		}

		i = 0;
		if (dongHuaList.size() > 0) {
			for (AnswerConfigDetail detail : dongHuaList) {

				TextView tv1 = getLeftTextView();
				if (i == 0) {
					tv1.setText("动画");
				}
				leftLayout.addView(tv1);
				rightLayout.addView(getRightView(detail));

				i++;
			}
		}
	}

	protected TextView getLeftTextView() {
		TextView tv = new TextView(AnswerBaseActivity.this);
		LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// This 10dp bottom margin matches the one in getRightView, so the left and right cells
		// keep the same height steps.
		l.bottomMargin = Utils.dip2px(10);
		tv.setLayoutParams(l);

		tv.setTextColor(getResources().getColor(R.color.font_color_2));
		tv.setTextSize(FONT_SIZE_DETAIL);
		tv.setGravity(Gravity.CENTER);

		return tv;
	}

	protected TextView getRightTextView() {
		TextView tv = new TextView(AnswerBaseActivity.this);
		LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(l);

		tv.setTextColor(getResources().getColor(R.color.font_color_default));
		tv.setTextSize(FONT_SIZE_DETAIL);
		tv.setGravity(Gravity.CENTER);

		return tv;
	}

	/**
	 * Builds one right-column row: the detail name followed by tags that depend on status and
	 * weights.
	 */
	protected LinearLayout getRightView(final AnswerConfigDetail detail) {
		LinearLayout form = new LinearLayout(AnswerBaseActivity.this);
		LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		l.bottomMargin = Utils.dip2px(10);

		form.setLayoutParams(l);
		form.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		TextView tv = getRightTextView();
		tv.setText(detail.getProductionDetailName());

		form.addView(tv);

		if (detail.getStatus() == 10) {
			// Full read means the obtained weight equals the total, and then the answer button is
			// left out. Weights 3 of 5 give a button plus the read tag, 0 of 5 give the button
			// only, and 5 of 5 give the read tag only.
			boolean isFullRead = detail.getGetWeight() == detail.getTotalWeight();

			if (!isFullRead) {
				// 挑战按钮
				TextView challenge = getChallengeView();
				challenge.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startAnswer(detail.getProductionDetailId());
					}
				});

				form.addView(challenge);
			}

			if (detail.getGetWeight() > 0) {
				// 可查看
				TextView read = getReadView(isFullRead);

				form.addView(read);
			}
		} else {
			// 不可挑战
			TextView unchallenge = getUnchallengeView();
			form.addView(unchallenge);
		}

		return form;
	}

	protected TextView getReadView(boolean isFullRead) {
		TextView read = new TextView(AnswerBaseActivity.this);
		LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		l.leftMargin = Utils.dip2px(10);

		read.setLayoutParams(l);

		// Only the text colour depends on isFullRead; the green background is the same in both
		// cases.
		read.setTextColor(isFullRead ? 0xFF8DAE3B : 0xFFBFBFBF);

		read.setBackgroundResource(R.drawable.tag_2_bg_green);
		read.setTextSize(FONT_SIZE_FLAG);
		read.setGravity(Gravity.CENTER);
		read.setText("已观");

		return read;
	}

	protected TextView getChallengeView() {
		TextView challenge = new TextView(AnswerBaseActivity.this);
		LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		l.leftMargin = Utils.dip2px(10);
		challenge.setLayoutParams(l);

		challenge.setTextColor(0xFFFFFFFF);

		challenge.setBackgroundResource(R.drawable.common_button_selector_p2);
		challenge.setTextSize(FONT_SIZE_FLAG);
		challenge.setGravity(Gravity.CENTER);
		challenge.setText("答题");

		return challenge;
	}

	protected TextView getUnchallengeView() {
		TextView unchallenge = new TextView(AnswerBaseActivity.this);
		LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		l.leftMargin = Utils.dip2px(10);
		unchallenge.setLayoutParams(l);

		unchallenge.setTextColor(0xFFAEAEAE);

		unchallenge.setBackgroundResource(R.drawable.tag_2_bg_gray);
		unchallenge.setTextSize(FONT_SIZE_FLAG);
		unchallenge.setGravity(Gravity.CENTER);
		unchallenge.setText("题目不足");

		return unchallenge;
	}

	/**
	 * Linear search over config details that returns the first match, or an empty string when
	 * nothing matches.
	 */
	protected String getProductionDetailName(long productionDetailId) {
		for (AnswerConfigDetail detail : config.getDetails()) {
			if (detail.getProductionDetailId() == productionDetailId) {
				return detail.getProductionDetailName();
			}
		}

		return "";
	}

	/**
	 * Returns null when no detail has the id, so callers must check the result.
	 */
	protected AnswerConfigDetail getProductionDetailById(long productionDetailId) {
		for (AnswerConfigDetail detail : config.getDetails()) {
			if (detail.getProductionDetailId() == productionDetailId) {
				return detail;
			}
		}

		return null;
	}

	/**
	 * Any questionType other than QUESTION_TYPE_READ gets the master cost.
	 */
	protected int getCostStrength() {
		return questionType == QUESTION_TYPE_READ ? config
				.getReadNeedStrength() : config.getMasterNeedStrength();
	}
}
