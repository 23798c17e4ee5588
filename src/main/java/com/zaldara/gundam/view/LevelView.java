/*
 * Draws a level bar in one of three forms. It can be a plain colour bar, an experience bar that
 * fills a grey track in proportion to currentExperience over maxExperience with an optional
 * "current / max" label, or a row of star blocks. XML attributes pick the mode in the constructor
 * and the setters supply the values. onMeasure fixes where the stars start, and onDraw reuses two
 * RectF objects each frame.
 */
package com.zaldara.gundam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.util.Utils;

public class LevelView extends View {
	/**
	 * Each colour table holds one entry, so rank must stay 0 for onDraw to index these tables.
	 */
	static final int [] colors = new int[]{0xFFFDBB00};
	static final int [] bgColors = new int[]{0xFFE5E5E5};
	
	static final int [] starColors = new int[]{0xFFFFFFCC};
	static final int [] bgStarColors = new int[]{0xFF666699};
	
	Paint paint;
	
	Paint fontPaint;
	
	float maxExperience;
	
	float currentExperience;
	
	int rank; 
	
	/**
	 * Stars are counted in fives: each group of five becomes one wide block, and the remainder
	 * become narrow blocks.
	 */
	int stars = 1; // 几颗星
	
	private float bigStarWidth = Utils.dip2px(8);
	private float smallStarWidth = Utils.dip2px(4);
	
	private float starSpace = Utils.dip2px(4);
	
	RectF rect;
	RectF starRect;
	
	boolean isExperienceMode = false;
	
	boolean isText = false;
	boolean onlyStar = false;
	
	float starStart;
	
	float fontSize = 12;
	
	public LevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if(attrs != null){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LevelView);
			if(a != null){
				// Styleable indices: 3 is the font size, 0 experience mode, 1 the text label, 2
				// star-only mode, and 4 the star start offset.
				this.fontSize = a.getFloat(3, fontSize);
				this.isExperienceMode = a.getBoolean(0, false);
				this.isText   = a.getBoolean(1, false);
				this.onlyStar   = a.getBoolean(2, false);
				starStart = a.getDimensionPixelSize(4,(int)starStart);
				// Star-only mode turns the other two flags off, so the bar and label are not drawn
				// together with the stars.
				if(onlyStar){
					this.isExperienceMode = false;
					this.isText    = false;
				}
				a.recycle();
			}
		}
		
		initMySelf();
	}
	
	public LevelView(Context context) {
		super(context);
		
		initMySelf();
	}
	
	protected void initMySelf(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
		fontPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
		fontPaint.setTextAlign(Paint.Align.RIGHT);
		fontPaint.setColor(0xFFFD5057);
		fontPaint.setTextSize(fontSize);
		
		rect = new RectF();
		starRect = new RectF();
	}
	
	 @Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		 int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		 int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		 int heightSize = MeasureSpec.getSize(heightMeasureSpec); 
		 
		 // Both dimensions must be exact (a fixed size or match_parent). wrap_content throws here
		 // instead of producing a guessed size.
		 if (widthMode != MeasureSpec.EXACTLY) {
	          throw new IllegalStateException("Width must have an exact value or MATCH_PARENT");
	     } else if (heightMode != MeasureSpec.EXACTLY) {
	          throw new IllegalStateException("Height must have an exact value or MATCH_PARENT");
	     }
		 
		 // A zero start, the default when no attribute is given, becomes 18.2% of the width, for
		 // example 91 px for a 500 px view. The value is then kept on later measures.
		 if(starStart == 0){
			 starStart = widthSize * 0.182f;
		 } 
		 
		 setMeasuredDimension(widthSize, heightSize);
	 }

	@Override
	protected void onDraw(Canvas canvas) {
		
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		
		// Star-only mode lowers the top by four thirds of the screen density, for example 4 px at
		// density 3.
		rect.set(0, onlyStar ?  N13Application.screenDensity / 3.0f * 4 : 0 , width, height);
		
		if(isExperienceMode){ // 经验值模式
			paint.setColor(bgColors[rank]);
			canvas.drawRect(rect, paint);
			
			if(maxExperience == 0){
				rect.right = 0;
			}else{
				// Shrinks the fill to the progress fraction. For example, width 400 with current
				// 30 and max 120 gives a right edge of 100. A max of zero gives an empty fill
				// instead of dividing by zero.
				rect.right = (rect.right * currentExperience) / maxExperience;
			}
		}
		
		if(!onlyStar){
			paint.setColor(colors[rank]);
			canvas.drawRect(rect, paint);
		}else{
			paint.setColor(starColors[rank]);
			drawStart(rect, canvas, paint);
		}
		
		if(isText && isExperienceMode){
			// The label is laid out over the whole view, not the shrunken fill rect.
			rect.set(0, 0, width, height);
			 drawText(rect,canvas);
		}
	}
	
	@SuppressLint("DefaultLocale")
	protected void drawText(RectF rect, Canvas canvas){
		Paint.FontMetricsInt fontMetrics = fontPaint.getFontMetricsInt();
		// The baseline is rect.top plus half of the height left over after the font's
		// top-to-bottom span, minus the negative top, which centres the text vertically.
		int y = (int)rect.top + ((int)(rect.bottom - rect.top) - fontMetrics.bottom + fontMetrics.top)/2 - fontMetrics.top;
		String text = String.format("%d / %d", (int)currentExperience , (int)maxExperience);
		
		// With right alignment, the text ends 10% in from the right edge.
		float x = rect.right - rect.right * 0.1f;
		
		canvas.drawText(text, x  ,y, fontPaint);
	}
	
	protected void drawStart(RectF showRect, Canvas canvas,Paint paint){
		// 先画大的 再画小的
		int bigStar   = stars / 5; 
		int smallStar = stars % 5; 
		
		float x = starStart;
		
		for(int i = 0; i < bigStar; i ++){ 

			if(x < showRect.left){
				return ;
			}

			float r = x + bigStarWidth;

			// Each block is cut off at the area's right edge.
			if(r > showRect.right){
				r = showRect.right;
			}

			starRect.set(x, showRect.top, r, showRect.bottom);
			canvas.drawRect(starRect, paint);

			x = r + starSpace;
		}

		for(int i  = 0 ; i < smallStar ; i ++){ 
			if(x < showRect.left){
				return ;
			}

			float r = x + smallStarWidth;

			if(r > showRect.right){
				r = showRect.right;
			}
			starRect.set(x, showRect.top, r, showRect.bottom);
			canvas.drawRect(starRect, paint); 

			x = r + starSpace;
		} 
	}

	public float getMaxExperience() {
		return maxExperience;
	}

	public void setMaxExperience(float maxExperience) {
		this.maxExperience = maxExperience;
	}

	public float getCurrentExperience() {
		return currentExperience;
	}

	public void setCurrentExperience(float currentExperience) {
		this.currentExperience = currentExperience;
	}

	public int getRank() {
		return rank;
	}


	public void setRank(int rank) {
		this.rank = rank; 
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public boolean isExperienceMode() {
		return isExperienceMode;
	}

	public void setExperienceMode(boolean isExperienceMode) {
		this.isExperienceMode = isExperienceMode;
	}
}
