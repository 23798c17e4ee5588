package com.zaldara.gundam.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image that zooms in from a thumbnail's place on screen to its own bounds (transformIn), or back
 * out to it (transformOut). The thumbnail rectangle, in screen coordinates, must be set with
 * setOriginalRect first. The view is scaled and moved as a whole, so a thumbnail of another
 * aspect ratio stretches the image during the move. When a transform ends the
 * TransformListener gets its state; after transformOut the view is left at the thumbnail's place.
 */
public class SmoothImageView extends ImageView {

	public static final int STATE_TRANSFORM_IN = 1;
	public static final int STATE_TRANSFORM_OUT = 2;

	private static final long DURATION = 300;

	private Rect originalRect;

	private TransformListener transformListener;

	public SmoothImageView(Context context) {
		super(context);
	}

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOriginalRect(Rect originalRect) {
		this.originalRect = originalRect;
	}

	public void setOnTransformListener(TransformListener transformListener) {
		this.transformListener = transformListener;
	}

	public void transformIn() {
		transform(STATE_TRANSFORM_IN);
	}

	public void transformOut() {
		transform(STATE_TRANSFORM_OUT);
	}

	/**
	 * Posted so that the view has been laid out and its size and place are known.
	 */
	private void transform(final int state) {
		post(new Runnable() {

			@Override
			public void run() {
				setScaleX(1f);
				setScaleY(1f);
				setTranslationX(0f);
				setTranslationY(0f);
				int[] location = new int[2];
				getLocationOnScreen(location);
				final float fromScaleX = (float) originalRect.width() / getWidth();
				final float fromScaleY = (float) originalRect.height() / getHeight();
				final float fromX = originalRect.left - location[0];
				final float fromY = originalRect.top - location[1];
				setPivotX(0f);
				setPivotY(0f);
				// 0 is the thumbnail's place and size, 1 the view's own.
				ValueAnimator animator = state == STATE_TRANSFORM_IN ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
				animator.setDuration(DURATION);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float f = (Float) animation.getAnimatedValue();
						setScaleX(fromScaleX + (1f - fromScaleX) * f);
						setScaleY(fromScaleY + (1f - fromScaleY) * f);
						setTranslationX(fromX * (1f - f));
						setTranslationY(fromY * (1f - f));
					}
				});
				animator.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						if (transformListener != null) {
							transformListener.onTransformComplete(state);
						}
					}
				});
				animator.start();
			}
		});
	}

	public interface TransformListener {
		/**
		 * @param state STATE_TRANSFORM_IN or STATE_TRANSFORM_OUT
		 */
		void onTransformComplete(int state);
	}
}
