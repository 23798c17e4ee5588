/*
 * Shows one post whose Long id comes from the "PostInfo" extra, tells the server it was read when
 * the screen opens, and lets the user nudge it or close it. A nudging flag allows only one nudge
 * request, and onNudge reports the outcome and finishes the screen. A guide overlay plays the
 * first time the window gains focus if the stored guide config allows it. Afterwards the config is
 * saved as 0 so the guide is skipped on later visits.
 */
package com.zaldara.gundam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.BusinessResult;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.business.UltBusiness;
import com.zaldara.gundam.business.interfaces.INudgeListener;
import com.zaldara.gundam.business.interfaces.IReadUltPostListener;
import com.zaldara.gundam.processor.PostInfoProcessor;
import com.zaldara.gundam.request.UltRequest;
import com.zaldara.gundam.view.ArrowTextView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UltPostInfoActivity extends BaseActivity implements INudgeListener, IReadUltPostListener {
    /**
     * Stays null when the "PostInfo" extra is absent, and is still passed to the requests and the
     * processor.
     */
    private Long postId;
    private PostInfoProcessor processor;
    private ScrollView postInfoScrollView;
    private View nudge;
    private View close;
    /**
     * Set on the first tap and never cleared, so further taps send nothing while the screen waits
     * for onNudge to finish it.
     */
    private boolean nudging = false;

    /**
     * Defaults to true when no config entry exists. A stored value of 1 keeps it on, and any other
     * stored value turns it off.
     */
    private boolean showGuide = true;
    private final String GUIDE_KEY = "guide_key_ult_post";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ult_post_info);
        this.initMyData();
        this.initMyView();
        try {
            UltRequest request = new UltRequest(CurrentUser.getUserId());
            request.setPostId(postId);
            UltBusiness.readUltPost(this, request);
        } catch (Exception e) {
            // A failed read request is only logged, and the post view is still built below.
            Log.i("activityLog", "读大招发生异常, postId=" + this.postId, e);
        }
    }

    private void initMyData() {
        Intent intent = getIntent();
        Serializable data = intent.getSerializableExtra("PostInfo");
        if (null != data) {
            this.postId = (Long) data;
        }

        Map<String, Integer> guideMap = this.readGuideConfig();
        if (guideMap.containsKey(GUIDE_KEY)) {
            showGuide = guideMap.get(GUIDE_KEY).equals(1);
        }
    }

    private void initMyView() {
        this.processor = new PostInfoProcessor(this);
        this.postInfoScrollView = (ScrollView) super.findViewById(R.id.post_info);
        this.postInfoScrollView.setVerticalScrollBarEnabled(false);
        // The processor builds the post's view from its id, and the view becomes the scroll view's
        // single child.
        View view = this.processor.getUltPostInfoView(postId, null);
        this.postInfoScrollView.addView(view);
        this.nudge = super.findViewById(R.id.nudge);
        this.nudge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UltPostInfoActivity.this.nudge();
            }
        });
        this.close = super.findViewById(R.id.close);
        this.close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UltPostInfoActivity.this.finish();
            }
        });
    }

    public void nudge() {
        if (!this.nudging) {
            this.nudging = true;
            try {
                UltRequest request = new UltRequest(CurrentUser.getUserId());
                request.setPostId(this.postId);
                UltBusiness.nudge(this, request);
            } catch (Exception e) {
                Log.e("activityLog", "助推发生异常", e);
            }
        }
    }

    @Override
    public void onNudge(BusinessResult result) {
        // The toast shows success or failure, and the screen closes either way.
        Toast.makeText(this, "助推" + (result.isSuccess() ? "成功" : "失败"), Toast.LENGTH_LONG).show();
        this.finish();
    }

    @Override
    public void onReadUltPost(BusinessResult result) {
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can change many times. showGuide() clears the flag, so the guide plays at most
        // once for each screen instance.
        if (hasFocus && this.showGuide) {
            this.showGuide();
        }
    }

    protected void showGuide() {
        // Builds one string of steps joined by "|". Each step is a view id, its text with lines
        // joined by "\n", and a trailing none or down. getArrowTextSteps turns this string into
        // the steps for the overlay.
        String guideText = String.format("%s,矮油，你被其他小伙伴发的技能帖击中啦", R.id.close);
        guideText = String.format("%s\n现在你需要很认真的做一个选择哟,none", guideText);
        guideText = String.format("%s|%s,如果你喜欢这个帖子，请按助推", guideText, R.id.close);
        guideText = String.format("%s\n让这个帖子可以继续击中别的小伙伴,none", guideText);
        guideText = String.format("%s|%s,如果不喜欢请按关闭", guideText, R.id.close);
        guideText = String.format("%s\n帖子就不会再继续击中别人啦,none", guideText);
        guideText = String.format("%s|%s,不希望别人继续看到这个帖子\n你就关闭它,down", guideText, R.id.close);
        guideText = String.format("%s|%s,希望让更多人看到\n你就助推它\n助推后帖子会进入你的帖子列表\n你的粉丝也可以看到,down", guideText, R.id.nudge);

        List<ArrowTextView.ArrowText[]> texts = this.getArrowTextSteps(guideText);
        ViewGroup layout = (ViewGroup) super.findViewById(R.id.root);
        this.playArrowTextSteps(texts, layout);
        // Clears the flag for this instance and stores 0, so initMyData sets showGuide to false on
        // the next launch.
        showGuide = false;
        this.saveGuideConfig(GUIDE_KEY, 0);
    }
}
