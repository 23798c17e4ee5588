/*
 * Shows one post's tab, inflated from a layout whose top strip takes a color chosen by index, and
 * lets it be dragged sideways and animated to fixed spots. A caller passes touch events to
 * onTouchDown and then onTouchMove, in that order, because moves use the grab offset and last
 * point recorded at touch down. Dragging pins the left edge at 0, and once the left edge is at
 * least 100 dp from the screen's right edge it starts the hide animation.
 */
package com.zaldara.gundam.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.gundam.EntityMap.EntityMap;
import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.util.Utils;

public class UltTabView extends FrameLayout {

	private final Activity context;
	private TextView topColor;
	private float angle = -30;
	private float currentAngle = angle;
	private int requestCode = 100;
	private int viewWidth = N13Application.screenWidth / 2;
	/**
	 * Palette for the top strip: the constructor indexes it from 0 and setTabTopColorByIndex from
	 * 1, so setTabTopColorByIndex(1) picks the first color.
	 */
	private int[] colors = { 0xFFF1C345, 0xFF28CC7C, 0xFF129CA6 };
	private Long postId;
	private long downEventTime = 0;
	private int startLeft = 0;
	private int startTop = 0;
	private int currentX;
	private int currentY;
	private int startX;
	private int startY;
	private boolean isMove = false;
	/**
	 * Pixels the left edge must move from its position at touch down before the touch counts as a
	 * drag.
	 */
	private int clickPrecision = 10;
	private boolean isAnimationing = false;
	private int index;
	
	private int initLeft = 0;
	private int initTop = 0;
	private int initRight = 0;
	private int initBootom = 0;
	private boolean initLayout = false;
	
	private int rotateAnimationTime = 200;
	private int translateAnimationTime = 500;
	private int scaleAnimationTime = 500;

	public UltTabView(final Activity context, Long postId, int index) {
		super(context);
		this.context = context;
		this.postId = postId;
		this.index = index;
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ult_tab, null);
		topColor = (TextView) linearLayout.findViewById(R.id.top_color);

		topColor.setBackgroundColor(colors[index]);

		this.addView(linearLayout);

		initData();
	}

	public void setTabTopColorByIndex(int index) {
		topColor.setBackgroundColor(colors[index - 1]);
	}

	private void initData() {
		EntityMap.getPost(postId);
	}

	void onTouchDown(MotionEvent event) {
		currentX = (int) event.getRawX();
		currentY = (int) event.getRawY();
		startX = (int) event.getX();
		startY = currentY - getTop();
		// startLeft is the view's left edge in raw coordinates at touch down, the baseline that
		// clickPrecision is measured from.
		startLeft = currentX - startX;
		startTop = currentY - startY;
	}

	void onTouchMove(MotionEvent event) {
		// Uses the raw point from the previous event minus the grab offset; the stored point is
		// updated only after this.
		int left = currentX - startX;
		if(!isMove && Math.abs(left - startLeft)>clickPrecision) {
			isMove = true;
		}
		int right = currentX + getWidth() - startX;
		if (left <= 0) {
			left = 0;
			right = getWidth();
		}
		
		if(left <= N13Application.screenWidth-Utils.dip2px(100)) {
			isAnimationing = true;
			startHideAnimation();
		}
		
		currentX = (int) event.getRawX();
		currentY = (int) event.getRawY();
		setPosition(left, getTop(), right, getBottom());
	}

	private void setPosition(int left, int top, int right, int bottom) {
		this.layout(left, top, right, bottom);
	}

	private void click() {
		startHideAnimation();
	}

	public void startHideAnimation() {
		int left = getLeft();
		// Centers a half-screen-wide view: on a 1080 px screen viewWidth is 540 and targetLeft is
		// 270, so the view slides by 270 minus its current left.
		int targetLeft = (N13Application.screenWidth - viewWidth)/2;
		TranslateAnimation translateAnimation = new TranslateAnimation(0, targetLeft - left, 0, 0);
		translateAnimation.setDuration(translateAnimationTime);
		AnimationSet animationSet = new AnimationSet(context, null);
		animationSet.addAnimation(translateAnimation);
		// Fill-after keeps the translated image drawn at its end point, while the layout bounds
		// stay where they were.
		animationSet.setFillAfter(true);
		
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
					
			}
		});
		
		startAnimation(animationSet);
	}

	public void startResetAnimation() {
		int left = getLeft();
		// Slides the view until its left edge sits 30 dp from the screen's right edge, in 200 ms.
		int targetLeft = N13Application.screenWidth-Utils.dip2px(30);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, targetLeft - left, 0, 0);
		translateAnimation.setDuration(200);
		AnimationSet animationSet = new AnimationSet(context, null);
		animationSet.addAnimation(translateAnimation);
		
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
					
			}
		});
		
		animationSet.setFillAfter(true);
		startAnimation(animationSet);
	}

	public Long getPostId() {
		return postId;
	}
	
}
