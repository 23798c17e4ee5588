/*
 * Draws a twelve-petal flower centred in the view and animates it between closed and open. One
 * value, colorProcess from 0 to 1, drives every frame: it pushes each petal outward from the
 * centre, grows the yellow inner fill of each petal, enlarges the central pistil and switches its
 * colour. open and close run an EaseOutAnimation between 0 and 1, and each update writes
 * colorProcess and calls invalidate. Starting either one first cancels an animation still held in
 * easeAnimation.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zaldara.gundam.animation.EaseOutAnimation;
import com.zaldara.gundam.util.Utils;

public class FlowerView extends View {

    /**
     * Shared paints for the white outline, blue petal fill and yellow inner fill; colours are set
     * again at the start of each onDraw.
     */
    Paint paintStroke = null,
    //花瓣
    paintFill = null,
    paintFillColor = null;

    final int petals = 12;
    final int ANIMATION_DURATION = 400;
    
    /**
     * Animation progress, 0 when closed and 1 when open; read by all drawing methods.
     */
    float colorProcess = 0;
    boolean isOpen = false;

    public FlowerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMyself();
    }

    public FlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMyself();
    }

    public FlowerView(Context context) {
        super(context);
        initMyself();
    }

    protected void initMyself() {
        paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintFill.setStyle(Paint.Style.FILL);
        paintFillColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintFillColor.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        // Radius is the smaller half-dimension minus 2dp, scaled by 0.84; a 200x300px view at
        // density 1 gives (100 - 2) * 0.84 = 82.32.
        float r = (Math.min(w/2, h/2) - Utils.dip2px(2)) * 0.84f;

        paintStroke.setColor(0xffffffff);
        paintStroke.setStrokeWidth(Utils.dip2px(1));

        paintFill.setColor(0xff58cbfa);
        paintFillColor.setColor(0xfffeff73);

        //顺时针12*30度
        float petalAngle = 360/petals;

        // Pistil radius grows from 0.2r when closed to 0.4r when open. petalAngle is 360/12 = 30
        // degrees, computed in integer division before becoming a float.
        float pistilRadis = r * (0.4f - 0.2f * (1 -colorProcess));

        //画花瓣
        for (int i=0; i<petals; i++) {
            // save and restore keep each petal's translation from adding up across petals.
            canvas.save();

            //三角函数带入的是弧度，所以要除于57.3（约180对应的rad）
            double ratio = Math.PI/180;
            //从顶部那片花瓣开始画
            float angle = -90 +i*petalAngle;

            // Each petal shifts along its own axis by colorProcess * pistil radius, so petals
            // spread as the flower opens; with r = 82.32 fully open, the top petal (angle -90)
            // moves up by 32.93.
            float x = colorProcess * pistilRadis * (float)Math.cos(angle * ratio);
            float y = colorProcess * pistilRadis * (float)Math.sin(angle * ratio);
            canvas.translate(x, y);
            drawPetal(canvas, r, angle, petalAngle);

            canvas.restore();
        }

        //花蕊
        drawPistil(canvas, pistilRadis);

    }

    //画花瓣
    protected void drawPetal(Canvas canvas, float r, float angle, float petalAngle) {
        // Builds each petal as a wedge from the canvas centre: straight lines to points at 0.8r on
        // both sides of the axis (angle plus or minus 15 degrees), joined by a quadratic curve
        // whose control point lies at r on the axis.
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        int cx = w/2;
        int cy = h/2;
        //花瓣位于r与r*0.80中间的位置
        float sr = r * 0.8f;

        Path path = new Path();
        Path pathColor = new Path();

        double ratio = Math.PI/180;
        path.moveTo(cx, cy);
        pathColor.moveTo(cx, cy);

        float xr1 = sr * (float)Math.cos((angle-petalAngle/2) * ratio);
        float yr1 = sr * (float)Math.sin((angle-petalAngle/2) * ratio);
        float xr2 = sr * (float)Math.cos((petalAngle/2+angle) * ratio);
        float yr2 = sr * (float)Math.sin((petalAngle/2+angle) * ratio);

        //花瓣顶点,用于画贝塞尔曲线,越大越突出
        float xr3 = r * (float)Math.cos(angle * ratio);
        float yr3 = r * (float)Math.sin(angle * ratio);

        path.lineTo(cx+xr1, cy+yr1);
        path.quadTo(cx+xr3, cy+yr3, cx+xr2, cy+yr2);
        path.lineTo(cx, cy);
        path.close();

        // The same wedge scaled about the centre by colorProcess; at 0 it shrinks to a point and
        // at 1 it covers the whole petal.
        pathColor.lineTo(colorProcess*xr1+cx, colorProcess*yr1+cy);
        pathColor.quadTo(colorProcess*xr3+cx, colorProcess*yr3+cy, colorProcess*xr2+cx, colorProcess*yr2+cy);
        pathColor.lineTo(cx, cy);
        pathColor.close();

        // Blue fill first, then the yellow inner fill, then the white outline on top so the edge
        // stays visible.
        canvas.drawPath(path, paintFill);
        canvas.drawPath(pathColor, paintFillColor);
        canvas.drawPath(path, paintStroke);
    }

    //画花蕊
    protected void drawPistil(Canvas canvas, float r) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        int cx = w/2;
        int cy = h/2;

        // paintFill turns red for the pistil once colorProcess is above 0; onDraw resets it to
        // blue before the next frame's petals.
        if (colorProcess > 0)
        paintFill.setColor(0xffee6a56);

        canvas.drawCircle(cx, cy, r, paintFill);
        canvas.drawCircle(cx, cy, r, paintStroke);
    }

    /**
     * Running animation, or null when idle; cleared in onAnimationDone.
     */
    EaseOutAnimation easeAnimation;
    /**
     * Runs colorProcess from 0 to 1 over 400 ms, cancelling the held animation first.
     */
    public void open() {
        if (easeAnimation != null) {
            easeAnimation.cancel(true);
        }

        easeAnimation = new EaseOutAnimation(new EaseOutAnimation.AnimationListener() {
            @Override
            public void onProgressUpdate(float currentValue) {
                colorProcess = currentValue;
                invalidate();
            }

            @Override
            public void onAnimationDone() {
                easeAnimation = null;
                System.gc();
            }

            @Override
            public int getAnimationDuration() {
                return ANIMATION_DURATION;
            }
        });

        easeAnimation.execute(0f, 1f);
    }

    /**
     * Mirror of open, running colorProcess from 1 back to 0.
     */
    public void close() {
        if (easeAnimation != null) {
            easeAnimation.cancel(true);
        }

        easeAnimation = new EaseOutAnimation(new EaseOutAnimation.AnimationListener() {
            @Override
            public void onProgressUpdate(float currentValue) {
                colorProcess = currentValue;
                invalidate();
            }

            @Override
            public void onAnimationDone() {
                easeAnimation = null;
                System.gc();
            }

            @Override
            public int getAnimationDuration() {
                return ANIMATION_DURATION;
            }
        });

        easeAnimation.execute(1f, 0f);
    }

}
