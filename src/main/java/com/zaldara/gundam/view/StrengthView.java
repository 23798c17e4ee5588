package com.zaldara.gundam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.zaldara.gundam.R;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.domain.UserStrength;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.Utils;

/**
 * Here is the view can show the strength that display two style. One is the bar style and the other is the cycle
 * style. And also has the flash effect and animation.
 * 
 */
public class StrengthView extends View {

	/**
	 * Holds the measured size and stays empty until the first non-zero measure, which is how
	 * onMeasure detects a size change. realRect is the same box inset by shadow and bounds every
	 * arc and bar.
	 */
	Rect rect = new Rect();
	RectF realRect = new RectF();
	RectF barRect = new RectF();
	Rect iconRect = new Rect();
	Paint shadowPaint; // for the shadow effect
	Paint backgroundPaint; // for the background's paint
	Paint strengthPaint; // for the strength's paint
	Paint frontPaint; // for the background in the front icon -- In the cycle style
	Paint graduationPaint; // for the graduation's paint
	Paint flashPaint; // for the flash effect's paint
	int padding = Utils.dip2px(5); // for the frontPaint's padding
	int shadow = Utils.dip2px(5); // for the shadow's show value
	// the strength max value
	float maxStrength = 5f;
	float currentStrength = 0f; // the current strength value
	/**
	 * Measured in strength units: the length of the flash trailing behind currentStrength.
	 */
	float flashStrength = 0f; // the value on the flash effect
	Bitmap frontIcon; // the bitmap of the front icon
	int fontIconId = R.drawable.ic_add_post; // the resource id of the front
												// icon

	boolean isFlash = false; // has the flash effect
	FlashAnimation flashAnimation; // the flash animation object(thread)
	private boolean resumeFlash = false; // the flash was running when the view left the window

	StrengthAnimation strengthAnimation;

	boolean isBar = false; // is the bar style or not

	int flashFactor; // for control the flash effect

	int flashColor; // for the flash color

	// The colors for the strength graduation, one color per full cycle.
	int[] colors = new int[] {
			0xFF58CBFA,
			0xFFFEC347,
			0xFFEF533A,
			0xFFD8335B,
			0xFF973163,
			0xFF422E39
	};

	private final int ANIMATION_DURATION = 1000;

	public StrengthView(Context context) {
		super(context);
		initData();
		initMyself();
	}

	public StrengthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(
					attrs, R.styleable.StrengthView);
			if (typedArray != null) {
				// Indexes 0, 1 and 2 are read by position in R.styleable.StrengthView, so they
				// must follow that array's order.
				shadow = typedArray.getDimensionPixelSize(0, shadow);
				isBar = typedArray.getBoolean(1, isBar);
				fontIconId = typedArray.getResourceId(2, fontIconId);
				typedArray.recycle();
			}
		}
		initData();
		initMyself();
	}

	protected void initMyself() {
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(Color.LTGRAY);
		strengthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strengthPaint.setColor(colors[0]);
		frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		frontPaint.setColor(Color.WHITE);
		graduationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		graduationPaint.setColor(Color.WHITE);
		graduationPaint.setStyle(Paint.Style.STROKE);
		graduationPaint.setStrokeWidth(Utils.dip2px(2));
		flashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		frontIcon = BitmapFactory.decodeResource(getResources(), fontIconId);
		// The bar style never draws a shadow, so any shadow attribute is dropped and onMeasure
		// insets nothing.
		if (isBar) {
			shadow = 0;
		}
	}

	// get the strength from the current user's information
	private void initData() {
		Long maxStrength = 0L;
		UserStrength strength = CurrentUser.getStrength();
		if (CheckUtil.isNotNull(strength)) {
			maxStrength = strength.getMaxStrength();
		}
		// The default of 5 is kept unless the user's max is positive. The Long local hides the
		// float field, hence "this.".
		if (maxStrength != null && maxStrength > 0) {
			this.maxStrength = maxStrength;
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (width != 0 && height != 0) {
			// Rebuilds the shader and rects only when the size changes.
			if (rect.width() != width || rect.height() != height) {
				rect.set(0, 0, width, height);
				realRect.set(shadow, shadow, width - shadow, height - shadow);
				int centerX = rect.width() / 2;
				int centerY = rect.height() / 2;
				int radius = Math.min(rect.width(), rect.height()) / 2;
				// Black at alpha 0xa0 up to half the radius, then fading to transparent at the
				// edge.
				RadialGradient radialGradient = new RadialGradient(
						centerX, centerY, radius, new int[] {
								0xa0000000, 0xa0000000, 0x00000000
						}, new float[] {
								0.0f, 1 - 0.5f, 1.0f
						}, Shader.TileMode.CLAMP);
				shadowPaint.setShader(radialGradient);
				// Example: shadow 5dp and padding 5dp put the icon 20dp in from each edge.
				int paddingIcon = shadow + padding * 3;
				iconRect.set(paddingIcon, paddingIcon, width - paddingIcon, height - paddingIcon);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isBar) {
			onCycleDraw(canvas);
		} else {
			onBarDraw(canvas);
		}
	}

	/* ============ Bar Style ============ */

	protected void onBarDraw(Canvas canvas) {
		if (maxStrength > 0) {
			// Bar style has shadow 0, so realRect.right is the full width. Example: 200px with max
			// 5 gives 40px per unit.
			float averageWidth = realRect.right / maxStrength;
			// canvas background
			canvas.drawRect(realRect, backgroundPaint);
			// canvas strength
			drawBarGraduation(averageWidth, currentStrength, canvas, strengthPaint, true);
			// canvas flash effect
			if (isFlash && flashStrength > 0) {
				drawBarFlash(averageWidth, currentStrength, flashStrength, canvas, flashPaint);
			}
			// canvas graduation
			drawBarGraduation(averageWidth, maxStrength, canvas, graduationPaint, false);
		}
	}

	/**
	 * Draws one rect per unit up to num. Units past maxStrength wrap back to the left edge, and
	 * each colored pass takes the next color. Example: max 5, num 7.5 gives units 0-4 in
	 * colors[0], then two full units and a half-width unit in colors[1].
	 */
	protected void drawBarGraduation(float averageWidth, float num, Canvas canvas, Paint paint, boolean colored) {
		float width = 0;
		float endWidth = averageWidth * num;
		float maxWidth = averageWidth * maxStrength;
		int index = 0;
		int cycle = (int) maxStrength;
		while (width < endWidth) {
			float realWidth = averageWidth;
			if (colored) {
				float remainWidth = endWidth - width;
				// each full cycle of the bar uses the next color
				int stage = index / cycle % colors.length;
				paint.setColor(colors[stage]);
				if (remainWidth < realWidth) {
					realWidth = remainWidth;
				}
			}
			// Wraps every later pass back onto the same bar.
			float left = width % maxWidth;
			barRect.set(left, realRect.top, left + realWidth, realRect.bottom);
			canvas.drawRect(barRect, paint);
			width += averageWidth;
			index++;
		}
	}

	/**
	 * Draws a flash of length flash ending at num, wrapped into the bar. Top and bottom come from
	 * barRect as left by the preceding drawBarGraduation call. Example: 20px units, max 5, num 6,
	 * flash 2: right 120 wraps to 20 and left is 80, so it draws 0-20 and 80-100.
	 */
	protected void drawBarFlash(float averageWidth, float num, float flash, Canvas canvas, Paint paint) {
		float maxWidth = averageWidth * maxStrength;
		float right = averageWidth * num;
		float left = right - averageWidth * flash;
		// Strict ">" keeps a flash ending exactly at the bar's end from wrapping to 0.
		if (right > maxWidth) {
			right %= maxWidth;
		}
		left %= maxWidth;
		// A flash that crosses the wrap point is drawn as two pieces.
		if (left > right) {
			barRect.left = 0;
			barRect.right = right;
			canvas.drawRect(barRect, paint);
			barRect.right = maxWidth;
		} else {
			barRect.right = right;
		}
		barRect.left = left;
		canvas.drawRect(barRect, paint);
	}

	/* ============ Cycle Style ============ */

	protected void onCycleDraw(Canvas canvas) {
		int centerX = rect.width() / 2;
		int centerY = rect.height() / 2;
		// Leaves the outer shadow band outside the background circle.
		int radius = Math.min(rect.width(), rect.height()) / 2 - shadow;
		// canvas shadow
		if (shadow > 0) {
			canvas.drawCircle(centerX, centerY, radius + shadow, shadowPaint);
		}
		if (maxStrength > 0) {
			float average = 360f / maxStrength;
			// canvas background
			canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
			// canvas strength
			drawGraduation(average, currentStrength, canvas, strengthPaint, true);
			// canvas flash effect
			if (isFlash && flashStrength > 0) {
				drawFlash(average, currentStrength, flashStrength, canvas, flashPaint);
			}
			// canvas graduation
			drawGraduation(average, maxStrength, canvas, graduationPaint, false);
		}
		// canvas foreground
		canvas.drawCircle(centerX, centerY, radius - padding, frontPaint);
		// canvas the logo
		canvas.drawBitmap(frontIcon, null, iconRect, null);
	}

	/**
	 * The flash arc ends at the current strength. Clamping it to num keeps it from reaching back
	 * past the top of the circle.
	 */
	protected void drawFlash(float average, float num, float flash, Canvas canvas, Paint paint) {
		if (flash > num) {
			flash = num;
		}
		float realStart = -90f + average * num;
		float realSweep = average * flash;
		float end = realStart - realSweep;
		canvas.drawArc(realRect, end, realSweep, true, paint);
	}

	/**
	 * Draws one wedge per unit, starting at the top (-90°) and going clockwise. The uncolored
	 * stroke pass outlines every unit. Example: max 5 gives 72° per unit, so 7 draws five wedges
	 * in colors[0] and two in colors[1].
	 */
	protected void drawGraduation(float average, float num, Canvas canvas, Paint paint, boolean colored) {
		float start = -90f;
		float sweep = average;
		float stopPoint = -90f + average * num;
		int index = 0;
		int unitsPerCircle = (int) maxStrength;
		while (start < stopPoint) {
			float realSweep = sweep;
			if (colored) {
				float remainSweep = stopPoint - start;
				// each full cycle of the circle uses the next color
				int stage = index / unitsPerCircle % colors.length;
				paint.setColor(colors[stage]);
				if (remainSweep < sweep) {
					realSweep = remainSweep;
				}
			}
			canvas.drawArc(realRect, start, realSweep, true, paint);
			start += sweep;
			index++;
		}
	}

	/* ============ Override methods ============ */

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (frontIcon == null || frontIcon.isRecycled()) {
			frontIcon = BitmapFactory.decodeResource(getResources(), fontIconId);
		}
		if (resumeFlash) {
			resumeFlash = false;
			flash();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		resumeFlash = isFlash;
		stopFlash();
		if (flashAnimation != null) {
			flashAnimation.cancel(true);
			flashAnimation = null;
		}
		// The icon bitmap is released whenever the view leaves the window.
		if (!frontIcon.isRecycled()) {
			frontIcon.recycle();
		}
	}

	/* ============ Public methods ============ */

	public float getMaxStrength() {
		return maxStrength;
	}

	public void setMaxStrength(float maxStrength) {
		this.maxStrength = maxStrength;
	}

	public float getCurrentStrength() {
		return currentStrength;
	}

	public void setCurrentStrength(float currentStrength) {
		this.currentStrength = currentStrength;
	}

	public void flash() {
		// Only one flash runs at a time. stopFlash only clears the flag, so flash() stays ignored
		// until onPostExecute clears flashAnimation, up to about 50 ms later.
		if (!isFlash && flashAnimation == null) {
			isFlash = true;
			flashAnimation = new FlashAnimation();
			flashAnimation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		}
	}

	public void stopFlash() {
		if (isFlash) {
			isFlash = false;
		}
	}

	public float getFlashStrength() {
		return flashStrength;
	}

	public void setFlashStrength(float flashStrength) {
		this.flashStrength = flashStrength;
	}

	public boolean isFlash() {
		return isFlash;
	}

	public void setFlash(boolean isFlash) {
		this.isFlash = isFlash;
	}

	public int getFontIconId() {
		return fontIconId;
	}

	public void setFontIconId(int fontIconId) {
		this.fontIconId = fontIconId;
		frontIcon = BitmapFactory.decodeResource(getResources(), fontIconId);
	}

	public void currentStrengthAnimation(float current, float end) {
		currentStrengthAnimation(current, end, null);
	}

	public void currentStrengthAnimation(float current, float end, StrengthAnimationListener listener) {
		// Ignored while an animation runs, and the listener passed with an ignored call is never
		// notified.
		if (strengthAnimation == null) {
			strengthAnimation = new StrengthAnimation(listener);
			strengthAnimation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current, end);
		}
	}

	/* ============ Inner classes ============ */

	/**
	 * In the animation , it will make a 'shining' effect on the strength.
	 * 
	 */
	protected class FlashAnimation extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				while (isFlash) {
					// params only fill the signature. Each publish is one frame, about 20 per
					// second.
					publishProgress(params);
					Thread.sleep(50);
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// the starting flash color and the alpha step per frame
			flashColor = 0x0FFFFFFF;
			flashFactor = 0x0F000000;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The equality test only hits because 0x0F divides 0xFF. Alpha goes 0x0F, 0x1E … 0xFF,
			// then down to 0x00, in 17 steps each way. 0xFFFFFFFF is -1 as an int, so the down
			// steps rely on int wraparound.
			flashColor += flashFactor;
			// the alpha section is 0f -> 1f, that is from absolute transparent
			// to total solid.
			if (flashColor == 0xFFFFFFFF || flashColor == 0x00FFFFFF) {
				flashFactor *= -1;
			}
			flashPaint.setColor(flashColor);
			invalidate();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Clearing the task lets a later flash() start again.
			isFlash = false;
			flashAnimation = null;
			invalidate();
		}
	}

	/**
	 * The animation here is using when the strength's show number changing from one point to the other points. It
	 * makes this into an animation effect.
	 * 
	 */
	protected class StrengthAnimation extends AsyncTask<Float, Float, Float> {

		StrengthAnimationListener strengthAnimationListener;

		public StrengthAnimation(StrengthAnimationListener strengthAnimationListener) {
			this.strengthAnimationListener = strengthAnimationListener;
		}

		/**
		 * Quadratic ease-out, where end is the change, not the target. Time is normalised to 0..1,
		 * giving start at 0 and start+end at 1. At half time it has covered 75% of the change.
		 */
		private float easeOut(float time, float start, float end, float duration) {
			time /= duration;
			return -end * time * (time - 2) + start;
		}

		@Override
		protected Float doInBackground(Float... params) {
			float timeEnd = 1000f;
			float start = Math.min(params[0], params[1]);
			float end = Math.max(params[0], params[1]);
			float incre = end - start;
			float realTime = 0f;
			// True when the value decreases. The rising curve is then mirrored, so it moves from
			// the larger value down to the smaller with the same easing.
			boolean isPositive = params[0] > params[1];
			try {
				// Frames at 0, 50 … 950 ms, 20 in all.
				while (realTime < timeEnd) {
					float result = easeOut(realTime, start, incre, timeEnd);
					if (isPositive) {
						result = start + end - result;
					}
					publishProgress(result);
					Thread.sleep(50);
					realTime += 50;
				}
			} catch (Exception e) {
			}
			// Lands exactly on the target, also after an interruption.
			publishProgress(isPositive ? start : end);
			return null;
		}

		@Override
		protected void onProgressUpdate(Float... values) {
			// Runs on the UI thread, where onDraw reads currentStrength.
			currentStrength = values[0];
			invalidate();
		}

		@Override
		protected void onPostExecute(Float result) {
			strengthAnimation = null;
			if (strengthAnimationListener != null) {
				strengthAnimationListener.onAnimationDone();
			}
		}
	};

	public interface StrengthAnimationListener {

		void onAnimationDone();

	}
}
