/*
 * Shows the outcome of one quiz round, using the answer config, the submitted result, the question
 * type and the detail id read from the launching Intent. onCreate runs initMyself, which reads the
 * Intent data, then finds the views, then fills them in bindData, so each step relies on the
 * fields set by the one before. bindData sets the headline, strength bar, counts and a sub-message
 * and score that differ between production-detail mode (0) and master-challenge mode (1).
 * onPostCreate then calls showView, which staggers scale-and-fade animations over the result views
 * and then fades in the strength and mode-specific forms; when the last form finishes, an activity
 * page may be opened.
 */
package com.zaldara.gundam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.dialog.GameShareDialog;
import com.zaldara.gundam.domain.AnswerConfig;
import com.zaldara.gundam.domain.AnswerConfigDetail;
import com.zaldara.gundam.domain.UserStrength;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.request.AnswerSubmitRequest;
import com.zaldara.gundam.share.ShareFactory;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.view.StrengthView;

public class AnswerResultActivity extends AnswerBaseActivity {
	/**
	 * Each animation in showView lasts this many milliseconds; ANIMATION_DELAY staggers the
	 * starts, so the view at index i begins i*200 ms later, and the fifth view (index 4) begins at
	 * 800 ms.
	 */
	final int ANIMATION_DURATION = 600;
	final int ANIMATION_DELAY = 200;
	/**
	 * Submitted answers from the Intent; its pass flag, correct count and point drive bindData and
	 * the share text.
	 */
	AnswerSubmitRequest questionResult;
	TextView resultView;
	TextView resultSubView;
	View correctArea;
	TextView correctView;
	View pointArea;
	TextView pointView;
	View scoreArea;
	TextView scoreView;
	StrengthView strength;
	TextView strengthText;
	TextView masterStart;
	LinearLayout game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initMyView's click handlers use config and questionResult, which
		// initMyData sets, and bindData writes into views that initMyView finds.
		initMyself();
	}

	protected void initMyData() {
		Intent intent = getIntent();
		config = (AnswerConfig) intent
				.getSerializableExtra("answerConfig");
		questionResult = (AnswerSubmitRequest) intent
				.getSerializableExtra("questionResult");
		// 0: production detail, 1: master challenge
		questionType = intent.getIntExtra("questionType", 1);
		// questionDetail defaults to 0 when the extra is absent and is only used in mode 0, to
		// look up the detail through getProductionDetailById.
		questionDetail = intent.getLongExtra("questionDetail", 0L);
	}

	protected void initMyView() {
		setContentView(R.layout.activity_answer_result);

		resultView = (TextView) findViewById(R.id.answer_result);
		resultSubView = (TextView) findViewById(R.id.answer_result_sub);

		correctArea = findViewById(R.id.answer_correct_area);
		correctView = (TextView) findViewById(R.id.answer_correct);
		pointArea = findViewById(R.id.answer_point_area);
		pointView = (TextView) findViewById(R.id.answer_point);
		scoreArea = findViewById(R.id.answer_score_area);
		scoreView = (TextView) findViewById(R.id.answer_score);

		strength = (StrengthView) findViewById(R.id.strength);
		strengthText = (TextView) findViewById(R.id.strength_text);

		masterStart = (TextView) findViewById(R.id.master_form_start);
		masterStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts another round through the inherited startAnswer, passing 0 as the detail
				// id.
				startAnswer(0L);
			}
		});

		game = (LinearLayout) findViewById(R.id.game);
		game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The config's share key is passed as the dialog's target link, and the text
				// embeds the production name and the points from this round.
				String targetUrl = config.getShareKey();
				String title = "不服来战";
				String shareContent = "我在" + config.getProductionName()
						+ "答题挑战中获得了" + questionResult.getPoint()
						+ "分，不服来战。";
				String image = SaniiAPI.getStandardUrlByImageKey(config
						.getImageKey());
				new GameShareDialog(AnswerResultActivity.this, title,
						shareContent, image, targetUrl).show();
			}
		});
	}

	protected void initMyself() {
		initMyData();
		initMyView();
		bindData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds one item with id 0, always shown in the action bar; its listener returns true, so
		// the share by image consumes the click.
		MenuItem post = menu.add(0, 0, Menu.NONE, "分享");
		post.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		post.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				ShareFactory.openShareByImage(AnswerResultActivity.this);
				return true;
			}
		});
		return true;
	}

	protected void bindData() {
		boolean pass = questionResult.isPass();
		if (pass) {
			resultView.setText("挑战成功");
		} else {
			resultView.setText("挑战失败");
		}

		UserStrength userStrength = CurrentUser.getStrength();
		strength.setCurrentStrength(userStrength.getCurrentStrength());
		strength.setMaxStrength(userStrength.getMaxStrength());
		// The cost comes from the inherited getCostStrength; the bar flashes that amount on top of
		// the current and max strength until finish calls stopFlash.
		int cost = getCostStrength();
		strength.setFlashStrength(cost);
		strength.flash();
		strengthText.setText(String.format("(消耗%d体力)", cost));

		correctView.setText(questionResult.getCorrectNum() + "");
		pointView.setText(questionResult.getPoint() + "");

		if (questionType == 0) {
			AnswerConfigDetail detail = getProductionDetailById(questionDetail);
			if (pass) {
				resultSubView.setText(String.format("%s - %s 已经添加到“我的动漫”",
						config.getProductionName(), detail
								.getProductionDetailName()));

				// The score is shown as the total before this round plus the gain in green; for
				// example, a total weight of 120 and a detail weight of 20 displays "100+20".
				long beforePoint = config.getUserTotalWeight() - detail.getTotalWeight();
				scoreView.setText(Html.fromHtml(String.format(
						"%d+<font color=\"#9ecc57\">%d</font>", beforePoint,
						detail.getTotalWeight())));
			} else {
				resultSubView.setText("很遗憾，再试一次吧");
				scoreView.setText(config.getUserTotalWeight() + "");
			}
			initProductDetail();
		} else if (questionType == 1) {
			if (pass) {
				// Three cases compare the challenge count with the pass count: equal means the
				// master title was just earned, greater means the user keeps adding to the ranking
				// score, and fewer means more challenges are still needed for the title.
				if (config.getChallengeTimes() == config
						.getMasterChallengePassTime()) {
					resultSubView.setText(String.format(
							"%s - 达人称号 GET √\n恭喜完成达人挑战！你还可以继续挑战累计得分",
							config.getProductionName()));
				} else if (config.getChallengeTimes() > config
						.getMasterChallengePassTime()) {
					resultSubView.setText(String.format(
							"继续积累%s达人挑战分数可冲击排行榜更高排名",
							config.getProductionName()));
				} else {
					resultSubView.setText(String
							.format("继续进行挑战可获得%s达人称号",
									config.getProductionName()));
				}
			} else {
				resultSubView.setText("很遗憾，再试一次吧");
			}
			// Challenge mode shows the user's watch points instead of the config's total weight,
			// whether the round was passed or not.
			scoreView.setText(CurrentUser.getCurrentUser().getWatchPoint() + "");
			initChallengeView();
		}
	}

	protected void showView() {
		// The array order sets the stagger order: the headline first and the score area last.
		View[] allViewIds = new View[] { resultView, resultSubView,
				correctArea, pointArea, scoreArea };
		for (int i = 0; i < allViewIds.length; i++) {
			// Each view scales from 5x down to 1x around its own centre while it fades from 0 to
			// 1, so it appears to drop into place.
			ScaleAnimation scaleAni = new ScaleAnimation(5, 1, 5, 1,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAni.setDuration(ANIMATION_DURATION);
			scaleAni.setInterpolator(new AccelerateInterpolator());
			final View v = allViewIds[i];
			scaleAni.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Making the view visible here, instead of before starting, ties its
					// appearance to the start of its delayed animation.
					v.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			scaleAni.setStartOffset(i * ANIMATION_DELAY);
			AlphaAnimation alphaAni = new AlphaAnimation(0, 1);
			alphaAni.setDuration(ANIMATION_DURATION);
			alphaAni.setStartOffset(i * ANIMATION_DELAY);
			// With false, each child animation keeps its own interpolator, so only the scale
			// accelerates and the fade keeps the default.
			AnimationSet ani = new AnimationSet(false);
			ani.addAnimation(scaleAni);
			ani.addAnimation(alphaAni);
			// Any running animation is cancelled first so that a repeated call restarts cleanly.
			v.clearAnimation();
			v.startAnimation(ani);
		}

		final View productForm = findViewById(R.id.product_form);
		final View masterForm = findViewById(R.id.master_form);
		View strengthForm = findViewById(R.id.strength_form);
		// The third slot depends on the mode: mode 0 shows the product form, and any other mode
		// shows the master form and makes the restart button visible.
		View[] formIds = new View[] { strengthForm, strengthText, null };
		if (questionType == 0) {
			formIds[2] = productForm;
		} else {
			formIds[2] = masterForm;
			masterStart.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < formIds.length; i++) {
			final View v = formIds[i];
			// Only the last entry, the mode-specific form, triggers the follow-up in
			// onAnimationEnd.
			final boolean isShow = i == formIds.length - 1;
			AlphaAnimation alphaAni = new AlphaAnimation(0, 1);
			alphaAni.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					v.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Once the last form has faded in, an activity type of 1 with a non-empty URL
					// opens the carnival page.
					if (isShow) {
						int activityType = config.getActivityType();
						final String activityUrl = config.getActivityUrl();
						if (activityType == 1 && CheckUtil.isNotNull(activityUrl)) {
							StartActivityManager.startCarnivalActivity(
									AnswerResultActivity.this, activityUrl);
						}
					}
				}
			});
			alphaAni.setDuration(ANIMATION_DURATION);
			// All three forms share one offset, 5 × 200 = 1000 ms, which is when the last result
			// view begins its animation.
			alphaAni.setStartOffset(allViewIds.length * ANIMATION_DELAY);
			AnimationSet ani = new AnimationSet(false);
			ani.addAnimation(alphaAni);
			v.clearAnimation();
			v.startAnimation(ani);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The animations start here because onCreate has already found the views and bound the
		// data.
		showView();
	}

	@Override
	public void finish() {
		// strength is null if finish runs before initMyView assigns it; otherwise its flashing is
		// stopped before the activity closes.
		if (strength != null) {
			strength.stopFlash();
		}
		super.finish();
		// The right-out transition is applied after super.finish so that it replaces the default
		// exit animation.
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_RIGHT_OUT);
	}
}
