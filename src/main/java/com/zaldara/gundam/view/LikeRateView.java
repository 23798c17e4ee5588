/*
 * Draws a circular gauge for a rate between -1 and +1: a gray disc, a colored wedge from the top
 * whose sweep is the rate's size, and a cleared center that leaves only a ring, with the
 * percentage and a label centered over it. The constructors that take attributes read the font and
 * ring values from XML before initMyself builds the paint from them. setLikeRate clamps and stores
 * the value that onDraw reads each time it runs. Positive and zero rates use one color and label,
 * and negative rates use the other.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaldara.gundam.R;
import com.zaldara.gundam.util.Utils;

import java.util.List;

/**
 * 文 件 名: LikeRateView<br/>
 * 类 描 述: 赞成与反对的比例<br/>
 * 详 细 描述:<br/>
 */
public class LikeRateView extends View {
    List<InterestGraphView.InterestPoint> points;
    int fontColor = 0xff5f5f5f;
    float fontSize = 24;           //单位:px
    Paint paint;
    Paint maskPaint;

    float likeRate = 0;            //点赞率( -1.0~+1.0 )
    /**
     * Ring thickness in px; the cleared center's radius is the outer radius minus this value.
     */
    float circleWidth = Utils.dip2px(5);
    RectF rectf = new RectF();

    public LikeRateView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        // Attributes must be read before initMyself, because initMyself copies fontSize into the
        // paint.
        initStyleable(context, attrs);
        initMyself();
    }

    public LikeRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyleable(context, attrs);
        initMyself();
    }

    public LikeRateView(Context context) {
        super(context);
        // No attributes are read here, so the field defaults stay.
        initMyself();
    }

    protected void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.LikeRateView);
            if (ta != null) {
                // Dimension attributes are rounded to whole pixels, and a missing attribute keeps
                // the current field value.
                fontSize = ta.getDimensionPixelSize(
                        R.styleable.LikeRateView_fontSize, (int) fontSize);
                fontColor = ta.getColor(R.styleable.LikeRateView_fontColor,
                        fontColor);
                circleWidth = ta.getDimensionPixelSize(R.styleable.LikeRateView_circleWidth,(int) circleWidth);
                ta.recycle();
            }
        }
    }

    protected void initMyself() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
//        遮罩Paint
        maskPaint = new Paint();
        maskPaint.setFilterBitmap(false);
        // SRC_OUT keeps the source only where the layer is still empty, so drawing this opaque
        // circle over the wedge and disc clears the pixels it covers to transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(fontSize);
        /*
         * 支持 XferMode 必须是软件渲染
         */
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public float getLikeRate() {
        return likeRate;
    }

    /**
     * Values outside [-1, 1] are clamped, so 1.3 becomes 1.0. The view shows the new value only
     * when it is next drawn.
     */
    public void setLikeRate(float likeRate) {
        this.likeRate = likeRate;
        if (this.likeRate > 1.0f) {
            this.likeRate = 1.0f;
        } else if (this.likeRate < -1.0f) {
            this.likeRate = -1.0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        float cx = w / 2;
        float cy = h / 2;
        // The radius fits the smaller half-dimension, so the circle stays centered and inside a
        // non-square view.
        float r = Math.min(cx, cy);
        boolean isLike;
        // An offscreen layer bounded by the circle's square isolates the ring, so the mask clears
        // only what was drawn here and not the view's background. restoreToCount then composites
        // the layer.
        int saveCount = canvas.saveLayer(cx - r, cy - r, cx + r, cy + r, null,
                Canvas.ALL_SAVE_FLAG);
//        绘制底层圆环
        paint.setColor(0xffd2d2d2);
        canvas.drawCircle(cx, cy, r, paint);
//        绘制点赞/反对比例圆环
        isLike = (likeRate >= 0.0f);
        if (isLike) {
            paint.setColor(0xfffd5056);
        } else {
            paint.setColor(0xff29ccf0);
        }
        rectf.set(cx - r, cy - r, cx + r, cy + r);
        // The wedge starts at 12 o'clock (-90 degrees) and sweeps clockwise by |rate| × 360. For
        // -0.25 it is a 90-degree quarter in the second color, drawn as a pie slice from the
        // center.
        canvas.drawArc(rectf, -90, Math.abs(likeRate) * 360, true, paint);
//        在比例圆环中间挖去一个圆形
        canvas.drawCircle(cx, cy, r - circleWidth, maskPaint);
        canvas.restoreToCount(saveCount);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(fontColor);
        paint.setTextSize(fontSize * 2.0f);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // This baseline centers the text's top-to-bottom box vertically in the view.
        float mBaseline = (h - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top - 0.5f;
        // The percentage truncates toward zero and pads to two digits: 0.05 shows 05%, -0.456
        // shows 45%, and 1.0 shows 100%.
        canvas.drawText(
                String.format("%02d", (int) Math.abs(likeRate * 100.0f)) + "%",
                cx, mBaseline, paint);
        paint.setTextSize(fontSize);
        fontMetrics = paint.getFontMetricsInt();
        // The smaller label is centered the same way and then pushed down by 1.5 × fontSize, so it
        // sits below the double-size percentage.
        mBaseline = (h - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top + fontSize * 1.5f;
        canvas.drawText(isLike ? "同步率" : "异步率", cx, mBaseline, paint);
    }
}
