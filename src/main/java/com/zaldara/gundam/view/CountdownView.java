/*
 * Draws a circular countdown: a ring in which the elapsed share, painted in backgroundColor,
 * sweeps clockwise from twelve o'clock over the remaining share in frontColor, with the whole
 * seconds left, rounded up, drawn in the centre. An AsyncTask subtracts the wall-clock time that
 * has passed about every 50 ms and publishes the remainder to the UI thread, which stores it in
 * seconds and redraws. When the count reaches zero, the registered CountdownHandler gets onTimeup.
 * start, stop and reset control the task, and setMaxSeconds sets both the limit and the current
 * value.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.zaldara.gundam.R;
import com.zaldara.gundam.util.Utils;

public class CountdownView extends View {
    
    
    

    int fontColor = 0xFF5F5F5F;
    int frontColor = 0xFF9ECC57;
    int backgroundColor = 0xFFD2D2D2;
    
    float fontSize = 24;
    
    
    float circleWidth = Utils.dip2px(5);
    
    /**
     * Both values are in milliseconds despite their names; seconds is the time remaining and
     * maxSeconds is the full length used for the ring's proportion.
     */
    float seconds = 6 * 1000;
    float maxSeconds = 10 * 1000;
    
    
    
    Paint paint ;
    Paint maskPaint ;
    TimerTask timerTask = null;
    
    
	RectF rectf = new RectF();
	
	Path path = new Path();

    public CountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyleable(context, attrs);
        initMyself();
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyleable(context, attrs);
        initMyself();
    }

    
    public CountdownView(Context context) {
        super(context);
        initMyself();
    }
    
    
    /**
     * Reads the attributes by positions 0 to 4 of the CountdownView styleable, so the attribute
     * order there must match these indices. Any attribute that is not set keeps its field default.
     */
    protected void initStyleable(Context context, AttributeSet attrs) {
        
        if(attrs != null){
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CountdownView);
            if(ta != null) {
                
                fontSize = ta.getDimensionPixelSize(0, (int) fontSize);
                
                fontColor = ta.getColor(1, fontColor);
                frontColor = ta.getColor(2, frontColor);
                
                backgroundColor = ta.getColor(3, backgroundColor);
                
                circleWidth = ta.getDimensionPixelSize(4, (int) circleWidth);
                
                ta.recycle();
            }
        }
    }

    
    
    
    /**
     * The mask paint uses SRC_OUT, so drawing the inner circle with it clears the pixels beneath
     * it inside the saved layer and leaves only the ring. This view is also set to a software
     * layer.
     */
    protected void initMyself(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(fontSize);
        
        maskPaint = new Paint();
        maskPaint.setFilterBitmap(false);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
    
    
    public interface CountdownHandler{
        public void onTimeup();
    }
    
    CountdownHandler countdownHandler = null;
    
    public CountdownHandler getCountdownHandler() {
        return countdownHandler;
    }

    public void setCountdownHandler(CountdownHandler countdownHandler) {
        this.countdownHandler = countdownHandler;
    }
    
    
    /**
     * Converts between whole seconds and the internal milliseconds: setMaxSeconds(15) stores 15000
     * and refills the countdown, and getMaxSeconds then returns 15.
     */
    public int getMaxSeconds(){
        return (int)maxSeconds / 1000;
    }
    
    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds * 1000;
        this.seconds = this.maxSeconds;
    }
    
    
    public float getMilliSeconds() {
        return seconds;
    }
    
    

    public float getMaxMilliSeconds() {
        return maxSeconds;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        
        float cw = w / 2;
        float ch = h / 2;
        
        float r = Math.min(cw, ch);
        
        
        
        // The layer covers only the square around the circle; the mask's clearing affects just
        // this layer, which is composited onto the canvas at restoreToCount.
        int saved_alpha = canvas.saveLayer(cw - r, ch - r, cw + r, ch + r, null, Canvas.ALL_SAVE_FLAG);
        
        
        rectf.set(cw - r, ch - r, cw + r, ch + r);
        
        paint.setColor(frontColor);
        canvas.drawCircle(cw, ch, r, paint);
        
        paint.setColor(backgroundColor);
        // For example, with maxSeconds 10000 and seconds 6000, the angle is 360*4000/10000 = 144
        // degrees, drawn clockwise from -90, which is twelve o'clock.
        float angle = 360 * (maxSeconds - seconds) / maxSeconds;
        
        
        canvas.drawArc(rectf, -90, angle, true, paint);
        
        // 挖空中间，只留下圆环
        canvas.drawCircle(cw, ch, r - circleWidth, maskPaint);
        
        canvas.restoreToCount(saved_alpha);
        
        
        
        
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(fontColor);
        paint.setTextSize(fontSize);
        


        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the text box vertically in the circle's bounds; for example, with rectf.top 0,
        // bottom 100, font top -30 and font bottom 8, the result is (100-8-30)/2 + 30 = 61.
        float baseline = rectf.top + (rectf.bottom - rectf.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        

        // Rounds up to whole seconds: 5200 ms shows 6, 5000 ms shows 5, and 0 shows 0.
        int second = (int)(seconds / 1000);
        if(seconds / 1000 > second){
            second ++;
        }
        canvas.drawText(String.valueOf(second), cw, baseline, paint);
        
        paint.setTextSize(fontSize);
        
    }
    
    
    /**
     * Runs the countdown off the UI thread; onProgressUpdate and onPostExecute run on the UI
     * thread, which is where the view's fields and invalidate are used.
     */
    protected class TimerTask extends AsyncTask<Float, Float, Float>{
        final float interval = 50f;
        float time = 0;
        
        @Override
        protected Float doInBackground(Float... params) {
            long begin = System.currentTimeMillis();
            long now = begin;
            long offset = 0;
            time = params[0];
            
            try {
                
                while(time > 0) {

                    now = System.currentTimeMillis();
                    // Each step subtracts the time measured since the previous iteration, so
                    // longer sleeps are still counted in full. abs keeps a backwards clock step
                    // from adding time, and the clamp makes the last published value exactly 0,
                    // which ends the loop.
                    offset = Math.abs(now - begin);
                    begin = now;
                    
                    time -= offset;
                    if(time < 0) {
                        time = 0;
                    }
                    
                    publishProgress(time);
                    
                    Thread.sleep((long)interval);
                }
            } catch (Exception e) {
            }

            return null;
        }
        
        
        @Override
        protected void onProgressUpdate(Float... values) {
            seconds = values[0];
            invalidate();
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so onTimeup fires only when the
         * countdown finishes on its own, never after stop.
         */
        @Override
        protected void onPostExecute(Float result) {
            timerTask = null;
            if(countdownHandler != null) {
                countdownHandler.onTimeup();
            }
        }
        
        
    }
    
    
    /**
     * Cancels any running task and refills the time before starting a new one from maxSeconds on
     * the thread-pool executor; like any AsyncTask start, it must be called on the UI thread.
     */
    public void start() {
        if(timerTask != null) {
            reset();
        }
        
        timerTask = new TimerTask();
        timerTask.executeOnExecutor(TimerTask.THREAD_POOL_EXECUTOR, maxSeconds);
    }
    
    
    /**
     * cancel(true) interrupts the sleep, and the task's empty catch then ends the loop; seconds
     * keeps the last published value, so the ring stays where it stopped.
     */
    public void stop() {
        if(timerTask != null) {
            timerTask.cancel(true);
            timerTask = null;
        }
    }
    
    
    public void reset() {
        stop();
        seconds = maxSeconds;
    }
}
