/*
 * Lets the user drag an image with one finger and pinch it larger or smaller with two, by laying
 * out the view's own frame, while keeping a screen-wide square crop window covered. onTouchEvent
 * switches mode between DRAG, ZOOM and NONE. On each move it either repositions the view or
 * rescales it through setScale, and on release it snaps the view back over the window with a slide
 * animation. The first draw records the initial bounds that a reset uses. Once setTouchImageBitmap
 * has supplied the bitmap, getCutBitmap maps the window into bitmap pixels and crops that square.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.util.ImageUtil;

public class TouchImageView extends ImageView {
	private Bitmap bitmap;
	private Bitmap.CompressFormat format;
	private TranslateAnimation trans;
	
	/**
	 * start_x and start_y are the touch point's offset inside the view at touch down; stop_x and
	 * stop_y hold the raw screen point of the latest event, which the next move uses to place the
	 * view.
	 */
	private int start_x, start_y, stop_x, stop_y;
	
    static final int NONE = 0;  
    static final int DRAG = 1;  
    static final int ZOOM = 2;  
    static final int BIGGER = 3;  
    static final int SMALLER = 4;  
    static final int RESET = 5;  
    
    private int mode = NONE; 
    private float beforeLenght;  
    private float afterLenght;
    /**
     * Bounds captured on the first draw; setScale's RESET restores the view's size from them.
     */
    private int initTop, initLeft, initBottom, initRight;
    /**
     * Fraction of the current width and height added or removed on each side per zoom step.
     */
    private float scale = 0.02f;
    
    boolean isInit= true;
    
    /**矩阵*/
    private Matrix matrix=new Matrix();
    
    /**
     * Net count of zoom-in steps; onTouchEvent stops growing once it passes 50, and RESET sets it
     * back to 0.
     */
    private int zoom = 0;
    
    /**图片不可移动范围*/
    private int rangeTop, rangeLeft, rangeRight, rangeBottom, rangeWidth;
    private int cutRangeWidth;
    
    public TouchImageView(Context context, AttributeSet attrs) {  
        super(context, attrs);
        this.getLayoutParams();
        // The crop window is a square as wide as the screen, starting a sixth of that width from
        // the top: on a 720 px screen it spans x 0 to 720 and y 120 to 840.
        rangeWidth = N13Application.screenWidth;
        rangeTop = rangeWidth/6;
        rangeLeft = 0;
        rangeRight = rangeWidth;
        rangeBottom = rangeWidth + rangeTop;
        cutRangeWidth = rangeRight - rangeLeft;
    }
    
    @Override
    public void draw(Canvas canvas) {
    	super.draw(canvas);
    	// Layout has run by the first draw, so the bounds read here are the initial ones.
    	if(isInit) {
    		initTop = getTop();
    		initLeft = getLeft();
    		initRight = getRight();
    		initBottom = getBottom();
    		isInit = false;
    	}
    }
    
    private float spacing(MotionEvent event) {
    	float x = event.getX(0) - event.getX(1);  
        float y = event.getY(0) - event.getY(1);  
        return FloatMath.sqrt(x * x + y * y); 
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {  
        case MotionEvent.ACTION_DOWN:  
        	mode = DRAG;
        	stop_x = (int) event.getRawX();
            stop_y = (int) event.getRawY();
            start_x = (int) event.getX();
            start_y = stop_y - this.getTop();
	        if (event.getPointerCount() == 2) {
	        	beforeLenght = spacing(event);
            }
        	break;
        case MotionEvent.ACTION_UP:
        	int dis_x = 0, dis_y = 0;
        	// Snap back so the view covers the window, since a top below rangeTop or a bottom
        	// above rangeBottom leaves a gap; top 200 with rangeTop 120 gives dis_y 80 and moves
        	// the view up to 120, while the bottom branch gives a negative dis_y.
        	if(getTop() > rangeTop) {
        		dis_y = getTop() - rangeTop;
        		setPosition(getLeft(), rangeTop, getRight(), getHeight() + rangeTop);
        	} else if(getBottom() < rangeBottom) {
        		dis_y = getHeight() - rangeBottom + getTop();
        		setPosition(getLeft(), rangeBottom-getHeight(), getRight(), rangeBottom);
        	}
        	if(getLeft() > rangeLeft) {
        		dis_x = getLeft()-rangeLeft;
        		setPosition(rangeLeft, getTop(), rangeLeft+getWidth(), getBottom());
        	} else if(getRight() < rangeRight) {
        		dis_x = getWidth() - rangeRight + getLeft();
        		setPosition(rangeRight-getWidth(), getTop(), rangeRight, getBottom());
        	}
        	if(dis_x!=0 || dis_y!=0) {
	        	// Starts at the old offset and slides to zero, so the already-moved view appears
	        	// to glide into place over 500 ms.
	        	trans=new TranslateAnimation(dis_x, 0, dis_y, 0);  
	            trans.setDuration(500);
	            startAnimation(trans);
        	}
        	mode = NONE;
        	break;
        case MotionEvent.ACTION_MOVE:
            if (mode == DRAG) {
            	// Placed from the previous event's raw point minus the grab offset, then clamped
            	// as on release; a 900 px tall view with a proposed top of 200 becomes top 120,
            	// bottom 1020.
            	int top = stop_y - start_y, left = stop_x - start_x;
            	int right = left + getWidth(), bottom = top + getHeight();
            	if(top > rangeTop) {
            		top = rangeTop;
            		bottom = top + getHeight();
            	} else if(bottom < rangeBottom) {
            		bottom = rangeBottom;
            		top = bottom - getHeight();
            	}
            	if(left > rangeLeft) {
            		left = rangeLeft;
            		right = left + getWidth();
            	} else if(right < rangeRight) {
            		right = rangeRight;
            		left = right - getWidth();
            	}
            	setPosition(left, top, right, bottom);
            	stop_x = (int) event.getRawX();
                stop_y = (int) event.getRawY();
            }else if (mode == ZOOM) {
            	// Pinches closer than 10 px are ignored, and a step fires only after the spacing
            	// changes by more than 5 px; beforeLenght moves only after a step, so slow
            	// movement accumulates.
            	if (spacing(event) > 10f) {
                    afterLenght = spacing(event);
                    float gapLenght = afterLenght - beforeLenght;  
                    if (gapLenght == 0) {  
                          
                    } else if (Math.abs(gapLenght) > 5f) {  
                        if (gapLenght > 0) {  
                            if (zoom > 50) {
                                break;  
                            }
                            setScale(scale,BIGGER);  
                        } else {  
                            // Shrinking stops once either side reaches the window width; past that
                            // the pinch resets the size instead.
                            if (this.getWidth() > cutRangeWidth && this.getHeight() > cutRangeWidth) {
                            	setScale(scale,SMALLER); 
                            } else {
                            	setScale(scale,RESET);
                            }
                        }  
                        beforeLenght = afterLenght;  
                    } 
                } 
            }
        	break;
        case MotionEvent.ACTION_POINTER_DOWN:  
        	if (spacing(event) > 10f) {  
        		mode = ZOOM;  
                beforeLenght = spacing(event);  
            }  
        	break;
        case MotionEvent.ACTION_POINTER_UP:  
            mode = NONE;  
            break;  
		}
		invalidate();  
		return true;
	}
    
    /** 
     *  
     * @param temp 相对于图像当前宽高的比例值 
     * @param flag 判断是放大、缩小还是复位 
     */  
    private void setScale(float temp,int flag) {  
        //根据图像的当前大小乘以缩放比  
    	int l = 0, t  = 0, r = 0, b = 0;
    	// Each edge moves by 2% of the current size, so a 720 px wide view grows by 14 px per side
    	// to 748 px on BIGGER.
    	int dsc_x = (int) (this.getWidth() * temp);
    	int dsc_y = (int) (this.getHeight() * temp);
    	// 进行缩放  
        if(flag == BIGGER) {
        	l = this.getLeft()-dsc_x;r = this.getRight()+dsc_x;
        	t = this.getTop()-dsc_y;b = this.getBottom()+dsc_y;
        	zoom ++;
        } else if (flag == SMALLER) {
        	l = this.getLeft()+dsc_x;r = this.getRight()-dsc_x;
        	t = this.getTop()+dsc_y;b = this.getBottom()-dsc_y;
        	// After shrinking, shift the frame without resizing so it again covers the window, as
        	// the drag clamps do.
        	if(t>rangeTop) {
        		b = rangeTop+b-t;t=rangeTop;
        	} else if(b<rangeBottom) {
        		t = rangeBottom+t-b;b=rangeBottom;
        	}
        	if(l>rangeLeft) {
        		r = rangeLeft+r-l; l=rangeLeft;
        	} else if(r<rangeRight) {
        		l = rangeRight+l-r; r=rangeRight;
        	}
        	zoom --;
        } else if(flag == RESET) {
        	// Width and height return to the initial bounds; a wide view keeps its current left
        	// edge, a tall view keeps its current top, and a square view returns to its exact
        	// initial frame.
        	if(this.getWidth()>this.getHeight()) {
        		l = this.getLeft();r = l+initRight-initLeft;
        		t = initTop;b = initBottom;
        	} else if(this.getWidth()<this.getHeight()) {
        		l = initLeft;r = initRight;
	    		t = this.getTop(); b = t+initBottom-initTop;
        	} else {
        		t = initTop; b = initBottom;
        		l = initLeft; r = initRight;
        	}
        	zoom = 0;
        }
    	this.setFrame(l,t,r,b); 
    } 
    
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
    	super.setLayoutParams(params);
    }
    
    private void setPosition(int left, int top, int right, int bottom) {    
    	layout(left, top, right, bottom); 
    }
    
    public void setTouchImageBitmap(Bitmap bm, Bitmap.CompressFormat format) {
		super.setImageBitmap(bm);
		bitmap = bm;
		this.format = format;
    }
    
    public Bitmap getCutBitmap() {
    	 // Requires setTouchImageBitmap to have been called first, since this reads bitmap and
    	 // format.
    	 int width = bitmap.getWidth();
    	 int height= bitmap.getHeight(); 
    	 int newWidth = this.getWidth();
    	 int newHeight = this.getHeight();  
    	 float scaleWidth = ((float) newWidth) / width;  
    	 float scaleHeight = ((float) newHeight) / height; 
    	 matrix.postScale(scaleWidth, scaleHeight);
    	 // Distance from the view's edge to the window's edge, converted to bitmap pixels: a 1000
    	 // px wide bitmap shown 1440 px wide at left -360 gives x = 360 * 1000 / 1440 = 250.
    	 int x = (int) ((rangeLeft - getLeft()) * (float)width/newWidth);
    	 int y = (int) ((rangeTop - getTop()) * (float)height/newHeight);
    	 
    	 int sq_width;
    	 // The window's side in bitmap pixels uses the scale of the bitmap's longer dimension.
    	 if(width>=height) {
    		 sq_width = (int) (rangeWidth*(float)width/newWidth);
    	 } else {
    		 sq_width = (int) (rangeWidth*(float)height/newHeight);
    	 }
    	 
    	 // Trim the square so it stays inside the bitmap, as createBitmap requires.
    	 if(x+sq_width>width) {
    		 sq_width = width-x;
    	 }
    	 if(y+sq_width>height) {
    		 sq_width = height-y;
    	 }
    	 return ImageUtil.compressBitmap(Bitmap.createBitmap(bitmap, x, y, sq_width, sq_width, null, true), 240, format);
    }

	public int getMode() {
		return mode;
	}
}
