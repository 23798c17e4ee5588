package com.zaldara.gundam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaldara.gundam.R;

/**
 * ImageView whose content is clipped to a rounded rectangle, or to an oval when riv_oval is set.
 * The corner radius and an optional border come from riv_corner_radius, riv_border_width and
 * riv_border_color. Scale type and padding work as in ImageView; the shape follows the view's
 * bounds inside its padding.
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius;
	private float borderWidth;
	private boolean oval;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cornerRadius = 5 * getResources().getDisplayMetrics().density;
		int borderColor = 0xFF000000;
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
			cornerRadius = ta.getDimension(R.styleable.RoundedImageView_riv_corner_radius, cornerRadius);
			borderWidth = ta.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
			borderColor = ta.getColor(R.styleable.RoundedImageView_riv_border_color, borderColor);
			oval = ta.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
			ta.recycle();
		}
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		clipPath.reset();
		if (oval) {
			clipPath.addOval(rect, Path.Direction.CW);
		} else {
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
		if (borderWidth > 0) {
			// The stroke is centred on its path, so the rectangle is inset by half the width.
			float half = borderWidth / 2;
			rect.inset(half, half);
			if (oval) {
				canvas.drawOval(rect, borderPaint);
			} else {
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
			}
		}
	}
}
