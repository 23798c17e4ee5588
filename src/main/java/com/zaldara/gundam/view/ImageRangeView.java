/*
 * Draws a crop-frame overlay as wide as the screen, with a square or circular window whose side
 * equals the screen width and which starts one sixth of that width down. The rest of the view is
 * darkened with translucent black. The constructor fixes the window bounds from the application's
 * screen size, and setRangeType picks the shape. onDraw then paints either four dark bands around
 * a white square outline, or a dark fill with a circle punched out and outlined.
 */
package com.zaldara.gundam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.zaldara.gundam.application.N13Application;

public class ImageRangeView extends View {

	public static final int RANGE_TYPE_0 = 0;
	public static final int RANGE_TYPE_1 = 1;

	/**
	 * 0正方形 1圆形
	 */
	private int rangeType;

	private int left;
	private int top;
	private int right;
	private int bottom;

	private int rangeWidth;
	private Paint maskPaint;
	private Paint mPaint;
	private Paint mPaint1;

	public ImageRangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rangeWidth = N13Application.screenWidth;
		left = 0;
		// For example, a screen width of 1080 gives top 180, right 1080 and bottom 1260, which is
		// a 1080 px square.
		top = rangeWidth / 6;
		right = rangeWidth - left;
		bottom = rangeWidth + top;
		maskPaint = new Paint();
		maskPaint.setFilterBitmap(false);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// 框的线
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint1 = new Paint();
		mPaint1.setAntiAlias(true);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (rangeType == RANGE_TYPE_1) {
			int r = rangeWidth / 2;
			mPaint1.setColor(Color.BLACK);
			mPaint1.setAlpha(200);
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint1);// 整个区域
			// DST_OUT removes the dark fill wherever the circle is drawn. maskPaint's default
			// opaque colour makes the hole fully clear, for example radius 540 centred at (540,
			// 720) on a 1080 px screen.
			maskPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.DST_OUT));
			canvas.drawCircle(left + r, top + r, r, maskPaint); // 挖出圆形区域
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeMiter(6.0f);// 笔尖
			mPaint.setStrokeWidth(3.0f);// 外笔直径
			mPaint.setColor(Color.WHITE);
			// A radius of r - 1 with a 3 px stroke keeps the white ring on the hole's edge.
			canvas.drawCircle(left + r, top + r, r - 1, mPaint);
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeMiter(6.0f);// 笔尖
			mPaint.setStrokeWidth(3.0f);// 外笔直径
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(left, top, right, bottom, mPaint);

			mPaint1.setColor(Color.BLACK);
			mPaint1.setAlpha(200);
			// 添加上部黑色区域
			canvas.drawRect(0, 0, rangeWidth, top, mPaint1);
			// 添加下部黑色区域
			canvas.drawRect(0, bottom, rangeWidth, N13Application.screenHeight,
					mPaint1);
			// 添加左边黑色区域
			canvas.drawRect(0, top, left, bottom, mPaint1);
			// 添加右边黑色区域
			canvas.drawRect(right, top, rangeWidth, bottom, mPaint1);
		}

		super.onDraw(canvas);
	}

	public int getRangeType() {
		return rangeType;
	}

	public void setRangeType(int rangeType) {
		this.rangeType = rangeType;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and is always screen width by screen height, which matches
		// the bands drawn in onDraw.
		setMeasuredDimension(rangeWidth, N13Application.screenHeight);
	}

}
