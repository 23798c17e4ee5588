/*
 * Hosts DrawQuestionFragment and plays a one-time, two-step arrow guide over it. initMyData reads
 * the saved guide config: a stored 1 shows the guide, any other stored value hides it, and a
 * missing key leaves it shown. Once played, the guide saves 0, so later launches skip it.
 */
package com.zaldara.gundam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.zaldara.gundam.R;
import com.zaldara.gundam.fragment.DrawQuestionFragment;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.view.ArrowTextView;

import java.util.List;
import java.util.Map;

public class AddQuestionListActivity extends BaseActivity {

	private final String GUIDE_DRAW_QUESTION_KEY = "guide_draw_question_fragment";
	//是否显示出题引导
	boolean showDrawQuestionGuide = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initMyself();
		if(this.showDrawQuestionGuide){
			this.prepareShowDrawQuestionGuide();
		}
	}

	protected void initMyself() {
		this.initMyData();
		this.initMyView();
	}

	protected void initMyData() {
		Map<String,Integer> guideMap = readGuideConfig();
		if(guideMap.containsKey(this.GUIDE_DRAW_QUESTION_KEY)){
			// For example, a stored 0 gives false, and when the key is absent the field keeps its
			// default of true.
			this.showDrawQuestionGuide = guideMap.get(this.GUIDE_DRAW_QUESTION_KEY)==1?true:false;
		}
	}

	protected void initMyView() {
		this.setContentView(R.layout.activity_add_question_list);
		// The layout must be set before the fragment can be found.
		DrawQuestionFragment df = (DrawQuestionFragment)this.getSupportFragmentManager().findFragmentById(R.id.draw_question_fragment);
		df.reload();
	}
	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_PRESENT_DOWN);
	}
	
	protected void showDrawQuestionGuide(){
		// Builds two entries joined by "|". Each entry holds the switch's view id, a message and a
		// last token, "none" then "up".
		String steps = String.format("%s,看完动漫过来出道题\n考一考小伙伴\n听着也满不错的\n题目审核通过后还有经验拿\n还能再好玩一点嘛,none", R.id.question_library_switch);
		steps = String.format("%s|%s,为悬赏的动漫出题\n得到的经验会比普通的高哟,up", steps, R.id.question_library_switch);
		List<ArrowTextView.ArrowText[]> list = this.getArrowTextSteps(steps);
		ViewGroup vg = (ViewGroup)this.findViewById(R.id.draw_question_fragment);
		this.playArrowTextSteps(list, vg);
		this.showDrawQuestionGuide = false;
		// Storing 0 makes initMyData turn the guide off on later launches.
		this.saveGuideConfig(this.GUIDE_DRAW_QUESTION_KEY, 0);
	}
	
	protected void prepareShowDrawQuestionGuide(){
		// The guide runs 200 ms after onCreate on the main looper, not inside onCreate itself.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				showDrawQuestionGuide();
			}
		}, 200);
	}
}
