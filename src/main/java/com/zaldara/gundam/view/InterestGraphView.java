/*
 * Draws a five-axis radar chart inside a fixed 150 by 100 dp area. It draws two pentagon grids, a
 * filled shape whose corners sit at each point's value along its axis, small markers at those
 * corners, and the point names outside the outer pentagon. setPoints supplies the data, and onDraw
 * works out one radius that fits the area and passes it to the grid, shape and label steps in that
 * order. All steps share one Paint, and each step sets the style, colour and stroke it needs.
 * Every step places axis i at angle i*72-90 degrees, so axis 0 points straight up.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.zaldara.gundam.R;
import com.zaldara.gundam.util.Utils;

import java.util.List;

/**
 * 兴趣雷达图
 *
 *
 */
@SuppressWarnings("unused")
public class InterestGraphView extends View {

	/**
	 * 兴趣点  
	 */
	public static class InterestPoint {

		public String name;
		public float  value;

		/** 
		 * @param name  与画图顺序有关些点的顺序为 顶部为0， 顺时针 0 --4
		 * @param value 归一化的值
		 */ 
		public InterestPoint(String name,float value){
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * The drawing area in pixels, set only in the constructors. Drawing uses these fields rather
	 * than the view's laid-out size.
	 */
	private int width;
	private int height;
	private float fontSize;
	private int   fontColor;

	Paint paint;

	List<InterestPoint> points;

	public InterestGraphView(Context context) {
		super(context);
		this.width = Utils.dip2px(150);
		this.height = Utils.dip2px(100);
		fontColor  = -10526881;
		fontSize = 24;
		initMyself();
	}

	public InterestGraphView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.width = Utils.dip2px(150);
		this.height = Utils.dip2px(100);

		fontColor  = -10526881;
		fontSize = 24;
		initStyleable(context,attrs);
		initMyself();
	}

	public InterestGraphView(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);

		this.width = Utils.dip2px(150);
		this.height = Utils.dip2px(100);

		fontColor  = -10526881;
		fontSize = 24;
		initStyleable(context,attrs);
		initMyself();

	}

	protected void initStyleable(Context context , AttributeSet attrs){
		if(attrs == null){
			return ; 
		}

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InterestGraphView);

		if(a == null){
			return ;
		}

		// Styleable index 0 gives the text size and index 1 the text colour. Missing attributes
		// keep the defaults the constructor set.
		fontSize = a.getDimensionPixelSize(0, (int)fontSize);
		fontColor = a.getColor(1, fontColor);

		a.recycle();
	}

	protected void initMyself(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		// The text size is fixed here, so initStyleable must run first, as it does in the
		// attribute constructors.
		paint.setTextSize(fontSize);
	}

	/**
	 * @return the points
	 */
	public List<InterestPoint> getPoints() {
		return points;
	}

	/**
	 * @param points the points to set
	 */
	public void setPoints(List<InterestPoint> points) {
		this.points = points;
	} 

	@Override
	protected void onDraw(Canvas canvas) {
		// Exactly five points are needed, one per axis. Any other count leaves the view blank.
		if(points == null || points.size()!= 5){
			return ;
		}

		// The radius is the smaller of the half-height and the half-width, after reserving room
		// for a two-character label. For example, with width 300 px, height 200 px, 2 dp = 4 px
		// and a label 48 px wide, rh is 96, rw is 98, and r is 96.
		float rh = height /2.0f - Utils.dip2px(2);

		float maxW = paint.measureText("次元");

		float rw = width /2.0f - Utils.dip2px(2) - maxW;

		float r = Math.min(rh, rw);
		
		this.drawGraduation(canvas,r);

		this.drawPoints(canvas, r);

		this.drawTextName(canvas, r);

	}

	protected void drawGraduation(Canvas canvas, float r) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Utils.dip2px(2));
		paint.setColor(0xFFF1C345);
		this.drawPentagon(canvas,r);

		paint.setStrokeWidth(Utils.dip2px(1));
		
		// The inner pentagon at half size gets 4 px dashes with 2 px gaps. The effect is cleared
		// afterwards so later shapes draw solid.
		PathEffect effects = new DashPathEffect(new float[]{4,2}, 1);  
        paint.setPathEffect(effects);
        
		this.drawPentagon(canvas,r* 0.5f); 
		
		paint.setPathEffect(null); 
	}
	
	protected void drawPentagon(Canvas canvas, float r){
		int w = width;
		int h = height;

		// Integer division, so an odd width puts the centre half a pixel to the left.
		float cx = w / 2;
		float cy = h / 2;

		double ratio = Math.PI/180 ; // 角度
		
		Path path = new Path();
		path.moveTo(cx, cy - r);
		// The angles run -18, 54, 126, 198, 270 and 342 degrees. 270 is the top vertex again, and
		// 342 retraces the first side.
		for(int i  = 1; i <= 6; i++){ 
			float x = cx + (float)Math.cos((i * 72 - 90) * ratio) * r;
			float y = cy + (float)Math.sin((i  * 72 - 90) * ratio ) * r;
			path.lineTo(x, y);
		}
		
		canvas.drawPath(path, paint); 
	}
	
	protected void draw5Line(Canvas canvas, float r){
		int w = width;
		int h = height;

		float cx = w / 2;
		float cy = h / 2; 

		double ratio = Math.PI/180 ; // 角度

		for(int i  = 0; i < 5; i++){  
			float x = cx + (float)Math.cos((i * 72 - 90) * ratio) * r;
			float y = cy + (float)Math.sin((i  * 72 - 90) * ratio ) * r; 
			canvas.drawLine(cx, cy, x, y, paint);
		}
	}

	protected void drawPoints(Canvas canvas , float r){
		paint.setColor(0x60FD5057);
		paint.setStyle(Paint.Style.FILL);
		drawPointsPath(canvas,r);

		// The same path is drawn twice: a translucent fill, then a solid 1 dp outline. That stroke
		// setup is still active when drawValuePoint runs, so its markers are rings with a 1 dp
		// radius.
		paint.setColor(0xFFFD5057);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Utils.dip2px(1));
		drawPointsPath(canvas,r);

		drawValuePoint(canvas, r);
	}

	protected void drawPointsPath(Canvas canvas , float r){
		int w = width;
		int h = height;

		float cx = w / 2;
		float cy = h / 2;

		double ratio = Math.PI/180 ; // 角度

		Path path = new Path();

		InterestPoint p = points.get(0);

		// Each value scales the distance from the centre along its axis: 0 is the centre and 1 is
		// the outer pentagon. For example, point 1 with value 0.5 lands near (cx + 0.48r, cy -
		// 0.15r). Values above 1 reach past the grid.
		path.moveTo(cx, cy - p.value * r);

		for(int i  = 1; i <= 4; i++){ 

			InterestPoint pp = points.get(i);

			float x = cx + (float)Math.cos((i * 72 - 90) * ratio) * r * pp.value;
			float y = cy + (float)Math.sin((i  * 72 - 90) * ratio ) * r * pp.value;
			path.lineTo(x, y);
		}

		// Returns to the first corner so the filled shape is closed.
		path.lineTo(cx, cy - p.value * r);

		canvas.drawPath(path, paint); 
	}

	protected void drawTextName(Canvas canvas , float r){
		int w = width;
		int h = height;

		float cx = w / 2;
		float cy = h / 2;

		double ratio = Math.PI/180 ; // 角度

		InterestPoint point = points.get(0);
		
		paint.setColor(fontColor);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		
		// The baselines below centre a band of fontSize height that starts at y, using y +
		// (fontSize - bottom + top)/2 - top, where top is negative.
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		
		for(int i = 0; i < 5; i++){
			
			InterestPoint pp = points.get(i);

			float x = cx + (float)Math.cos((i * 72 - 90) * ratio) * r;
			float y = cy + (float)Math.sin((i  * 72 - 90) * ratio ) * r;

			// Right-side labels (0, 1, 2) are left-aligned and start after their vertex. Left-side
			// labels (3, 4) are right-aligned and end before it. The two lower labels (2, 3) sit
			// in a band that ends at the vertex height.
			if(i == 0){
				paint.setTextAlign(Paint.Align.LEFT);
				float baseLine = y  + (fontSize - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
				this.drawLinesName(canvas, x + fontSize * 2, baseLine, pp.name, 0); 
			}else if(i == 1){
				paint.setTextAlign(Paint.Align.LEFT);
				this.drawLinesName(canvas, x + Utils.dip2px(2), y  + fontSize, pp.name, 1);
			}else if(i == 2){
				paint.setTextAlign(Paint.Align.LEFT);
				float baseLine = y - fontSize + (fontSize - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
				this.drawLinesName(canvas, x + fontSize, baseLine, pp.name, 2); 
			}else if(i == 3){
				paint.setTextAlign(Paint.Align.RIGHT);
				float baseLine = y - fontSize + (fontSize - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
				this.drawLinesName(canvas, x - fontSize, baseLine , pp.name , 2);
			}else if(i == 4){
				paint.setTextAlign(Paint.Align.RIGHT); 
				this.drawLinesName(canvas, x - Utils.dip2px(2), y + fontSize, pp.name , 1);
			}
		}
	}

	protected void drawLinesName(Canvas canvas,float x, float y ,String name , int type){
		// Names of three or more characters split after the second character, so "ABCD" becomes
		// "AB" and "CD". Type 0 puts the second line below y, type 1 centres the pair on y, and
		// type 2 ends with the second line on y.
		if(name.length() < 3){
			canvas.drawText(name, x, y, paint);
		}else { 
			String n1 = name.substring(0, 2);
			String n2 = name.substring(2,name.length());
			
			if(type == 0){
				canvas.drawText(n1, x, y , paint);
				canvas.drawText(n2, x, y + fontSize, paint);
			}else if (type == 1){
				canvas.drawText(n1, x, y - fontSize/2, paint);
				canvas.drawText(n2, x, y + fontSize/2, paint);
			}else{
				canvas.drawText(n1, x, y - fontSize, paint);
				canvas.drawText(n2, x, y, paint); 
			}
		}
	}
	
	protected void drawValuePoint(Canvas canvas , float r){
		int w = width;
		int h = height;

		float cx = w / 2;
		float cy = h / 2;

		double ratio = Math.PI/180 ; // 角度
		
		for(int i = 0 ; i < 5; i++){
			InterestPoint pp = points.get(i);

			// Markers clamp the value to 1, so they stay on or inside the outer pentagon even
			// where the shape goes beyond it.
			float x = cx + (float)Math.cos((i * 72 - 90) * ratio) * r * Math.min(1f, pp.value);
			float y = cy + (float)Math.sin((i  * 72 - 90) * ratio ) * r * Math.min(1f, pp.value);

			canvas.drawCircle(x, y, paint.getStrokeWidth(), paint);
		}
	}

}
