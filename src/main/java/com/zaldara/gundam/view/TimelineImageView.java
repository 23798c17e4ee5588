/*
 * An ImageView for timeline pictures that sizes itself from the width-to-height ratio carried in
 * an image key, crops to fill with CENTER_CROP, and draws a play badge over GIFs. The outer bounds
 * maxWidth and maxHeight come from the constructor, or from the screen size held by
 * N13Application. setShowType must run before setImageKey. It installs centered RelativeLayout
 * params and computes the clamp limits, and setImageKey then reads those limits and rewrites the
 * params' width and height. getMaxWidth and getMaxHeight report the computed display size instead
 * of ImageView's own limits.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.network.SaniiAPI;
import com.zaldara.gundam.util.ImageUtil;
import com.zaldara.gundam.util.Utils;

public class TimelineImageView extends ImageView{

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String imageKey;
	public static final int SHOW_TYPE_GALLERY = 0;
	public static final int SHOW_TYPE_FILL = 1;
	private int showType = SHOW_TYPE_GALLERY;
	/**
	 * 自定义Margin值，应用在对某些宽图做显示宽度缩小的时候使用
	 */
	private int portraitMargin = 0;
	/**
	 * 应用于宽图，正常显示的时候，最大的图片宽度
	 */
	private int maxShowWidth;
	/**
	 * 应用于宽图显示的时候，最小宽度
	 */
	private int minShowWidth;
	/**
	 * 应用于长图，正常显示的时候，最大的图片长度
	 */
	private int maxShowHeight;
	/**
	 * 应用于长图显示的时候，最小高度
	 */
	private int minShowHeight;

	private int showWidth;

	private int showHeight;

	private boolean isGIF = false;

	private int maxWidth;

	private int maxHeight;

	public TimelineImageView(Context context) {
		super(context);
		this.maxWidth = N13Application.screenWidth;
		this.maxHeight = N13Application.screenHeight;
		initImageStyle();
	}

	public TimelineImageView(Context context,int maxWidth,int maxHeight) {
		super(context);
		// Only when both are zero does the view fall back to the screen size; if just one is zero,
		// that zero is kept as a bound.
		if (maxWidth == 0 && maxHeight == 0) {
			this.maxWidth = N13Application.screenWidth;
			this.maxHeight = N13Application.screenHeight;
		}else{
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
		}
		initImageStyle();
	}

	public TimelineImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void initImageStyle(){
		setScaleType(ScaleType.CENTER_CROP);
	}
	
	protected void onDraw(Canvas canvas){
		if (getDrawable() != null) {
			int left = getScrollX() + getPaddingLeft();
			int top = getScrollY() + getPaddingTop();
			int right = getScrollX() + getRight() - getLeft()
					- getPaddingRight();
			int bottom = getScrollY() + getBottom() - getTop()
					- getPaddingBottom();
			// The clip box is the padded content area shifted by the scroll offset, so the cropped
			// image is never painted into the padding.
			canvas.clipRect(left, top, right, bottom);
		}
		super.onDraw(canvas);
		if (isGIF) {
			Drawable drawable = getContext().getResources().getDrawable(R.drawable.gif_play);
			Bitmap gif = ((BitmapDrawable) drawable).getBitmap();
			int padding = Utils.dip2px(10);
			// The badge sits at the top-right corner, 10dp in from both the right and top edges of
			// the canvas.
			canvas.drawBitmap(gif,canvas.getWidth()-gif.getWidth() - padding, padding, paint);
		}
	}

	/**
	 * 
	 * <p>Title: setImageKey</p>
	 * <p>Description: 根据传入的imageKey对图片进行比例分析，然后根据showType来对显示的尺寸做
	 * 具体宽高调整
	 * </p> 
	 * @param imageKey
	 */
	public void setImageKey(String imageKey){
		this.imageKey = imageKey;
		// The comparison is an exact, case-sensitive match on the extension the API returns.
		this.isGIF = SaniiAPI.getExtentionByImageKey(imageKey).equals("gif");
		if (showType == SHOW_TYPE_FILL) {
			// The key holds the ratio in percent, width over height; 150 becomes 1.5, and with
			// maxWidth 1080 the height is 720 before clamping.
			double sizeRatio = ImageUtil.convertKey2SizeRatio(imageKey)/100.0;
			if (sizeRatio >= 1) {
				int height = (int) (maxWidth/sizeRatio);
				if (height > maxShowHeight) {
					showHeight = maxShowHeight;
				}else if (height < minShowHeight) {
					showHeight = minShowHeight;
				}else {
					showHeight = height;
				}
				showWidth = maxWidth;
				// This changes the existing params in place, so the params that setShowType
				// installed must already be present, or this call throws.
				getLayoutParams().width = maxWidth;
				getLayoutParams().height = showHeight;
				
			}else if (sizeRatio < 1) {
				// Narrow images lose portraitMargin on each side. With maxWidth 1080, margin 90
				// and ratio 0.5, the width is 900 and the raw height is 1800, which the clamp then
				// limits to maxShowHeight.
				int width = maxWidth - portraitMargin * 2;
				int height = (int) (width/sizeRatio);
				if (height > maxShowHeight) {
					showHeight = maxShowHeight;
				}else if (height < minShowHeight) {
					showHeight = minShowHeight;
				}else {
					showHeight = height;
				}
				showWidth = width;
				getLayoutParams().width = width;
				getLayoutParams().height = showHeight;
			}
		}else if (showType == SHOW_TYPE_GALLERY) {
			double sizeRatio = ImageUtil.convertKey2SizeRatio(imageKey)/100.0;
			// A wide image takes the whole bounding box, and CENTER_CROP trims whatever does not
			// fit.
			if (sizeRatio >= 1) {//宽图，这里做最大显示处理
				showWidth = maxWidth;
				showHeight = maxHeight;
				getLayoutParams().width = showWidth;
				getLayoutParams().height = showHeight;
				
			}else if (sizeRatio < 1) {//长图，这里做宽度缩小处理
				// With maxHeight 1920 and ratio 0.4 the raw width is 768, which is then held
				// between half the screen width and maxWidth.
				int width = (int) (maxHeight * sizeRatio);
				if (width < minShowWidth) {
					showWidth = minShowWidth;
				}else if (width > maxShowWidth) {
					showWidth = maxShowWidth;
				}else {
					showWidth = width;
				}
				showHeight = maxHeight;
				getLayoutParams().width = showWidth;
				getLayoutParams().height = showHeight;
			}
		}
	}

	public void setShowType(int showType){
		this.showType = showType;
		if (showType == SHOW_TYPE_FILL) {
			android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(maxWidth, maxHeight);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			setLayoutParams(lp);
			WindowManager wm = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			Point point = new Point();
			wm.getDefaultDisplay().getSize(point);
			// On a 1080x1920 display the height range is 180 to 1440. The lower bound is taken
			// from the display width, not its height.
			maxShowHeight = point.y * 3 / 4;
			minShowHeight = point.x * 1 / 6;
		}else if (showType == SHOW_TYPE_GALLERY) {
			android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(maxWidth, maxHeight);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			setLayoutParams(lp);
			maxShowWidth = maxWidth;
			minShowWidth = N13Application.screenWidth*1/2;
		}
		
	}

	public int getPortraitMargin() {
		return portraitMargin;
	}

	public void setPortraitMargin(int portraitMargin) {
		this.portraitMargin = portraitMargin;
	}

	public int getShowHeight() {
		return showHeight;
	}

	public int getShowWidth() {
		return showWidth;
	}
	
	/**
	 * This returns 0 until setImageKey has computed a size.
	 */
	@Override
	public int getMaxWidth() {
		return showWidth;
	}
	
	@Override
	public int getMaxHeight() {
		return showHeight;
	}
}
