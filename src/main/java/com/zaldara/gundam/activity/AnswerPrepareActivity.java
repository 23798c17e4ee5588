/*
 * Shows the screen before a challenge. It reads the question type and production id from the
 * launching intent, sets up the layout, then asks QuestionBusiness for the answer config with
 * itself as the listener. On a successful callback it stores the config, and bindData fills the
 * title and description, builds either the product list (read) or the challenge panel (master),
 * shows the strength cost, and swaps the loading bar for the main view. onCreate runs initMyData,
 * initMyView and getConfigData in that order, so the fields are set before the request goes out.
 */
package com.zaldara.gundam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.QuestionBusiness;
import com.zaldara.gundam.business.interfaces.IGetAnswerPrepareDataListener;
import com.zaldara.gundam.domain.AnswerConfig;
import com.zaldara.gundam.domain.UserStrength;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.view.StrengthView;

public class AnswerPrepareActivity extends AnswerBaseActivity implements
		IGetAnswerPrepareDataListener {

	public static final String PRODUCTION_DATA_KEY = "productionData";

	long productionId;
	StrengthView strength;
	TextView strengthText;
	ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMyself();
	}

	/**
	 * A missing extra defaults to 0, which means QUESTION_TYPE_READ and production id 0. With a
	 * null intent, questionType keeps its field default.
	 */
	protected void initMyData() {
		Intent intent = getIntent();

		if (intent != null) {
			questionType = intent.getIntExtra(QUESTION_TYPE_KEY, 0);
			productionId = intent.getLongExtra(PRODUCTION_DATA_KEY, 0);
		}
	}

	protected void initMyView() {
		setContentView(R.layout.activity_answer_prepare);

		strength = (StrengthView) findViewById(R.id.strength);
		strengthText = (TextView) findViewById(R.id.strength_text);
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);

		// Passes 0 as the detail id. initChallengeView later removes this listener if the config
		// status is not 10.
		View start = findViewById(R.id.master_form_start);
		start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startAnswer(0);
			}
		});
	}

	/**
	 * Needs a non-null config, so it is only called from the success branch of the callback.
	 */
	protected void bindData() {
		TextView title = (TextView) findViewById(R.id.answer_title);
		TextView descption = (TextView) findViewById(R.id.answer_description);

		if (questionType == QUESTION_TYPE_READ) {
			title.setText(config.getProductionName() + "\n" + "已观挑战");
			descption
					.setText(String
							.format("在下面的列表中挑选一个作品进行挑战\r\n挑战成功可以得到相应的看点\r\n单次挑战共%d题，正确%d题即可通过",
									config.getReadChallengeQuestionNum(),
									config.getReadChallengePassNum()));

			initProductDetail();
		} else if (questionType == QUESTION_TYPE_MASTER) {
			title.setText(config.getProductionName() + "\n" + "达人挑战");

			// A level above 0 shows the continuation text. Level 0 formats the question count and
			// pass count into the description.
			if (config.getUserProductionLevel() > 0) {
				descption
						.setText("继续进行达人挑战可以累计得分，冲击排行榜排名");
			} else {
				descption
						.setText(String
								.format("通过连续的挑战可以获得一个动画的达人称号\r\n单次挑战共%d题，正确%d题算成功一次\r\n挑战过程中如果单次挑战失败进度保留",
										config.getMasterChallengeQuestionNum(),
										config.getMasterChallengePassNum()));
			}

			initChallengeView();
		}

		// The same cost feeds the flashing part of the strength bar and the text beside it. The
		// flash started here is stopped in finish.
		int cost = getCostStrength();

		UserStrength us = config.getUserStrength();
		strength.setCurrentStrength(us.getCurrentStrength());
		strength.setMaxStrength(us.getMaxStrength());
		strength.setFlashStrength(cost);
		strength.flash();

		strengthText.setText(String.format("(消耗%d体力)", cost));

		View main = findViewById(R.id.main);
		main.setVisibility(View.VISIBLE);

		loadingBar.setVisibility(View.GONE);
	}

	protected void initMyself() {
		initMyData();

		initMyView();

		getConfigData();
	}

	@Override
	public void finish() {
		// strength stays null if finish is called before initMyView has bound the views.
		if (strength != null) {
			strength.stopFlash();
		}
		super.finish();
		PendingTransitionUtil.doPendingTransition(
				AnswerPrepareActivity.this,
				PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}

	/**
	 * Only exceptions thrown directly by the request call are caught and shown as a toast. The
	 * loading bar stays visible and the main view stays hidden.
	 */
	protected void getConfigData() {
		try {
			QuestionBusiness.getAnswerPrepareData(AnswerPrepareActivity.this,
					productionId);
		} catch (Exception e) {
			Toast.makeText(AnswerPrepareActivity.this, "网络链接异常",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetAnswerPrepareData(BusinessResult result, AnswerConfig config) {
		// On failure config is not assigned, so the main view stays hidden and the start button
		// cannot be reached.
		if (result.isSuccess()) {
			this.config = config;
			bindData();
		} else {
			Toast.makeText(AnswerPrepareActivity.this, result.getFullMessage(),
					Toast.LENGTH_LONG).show();
		}
	}
}
