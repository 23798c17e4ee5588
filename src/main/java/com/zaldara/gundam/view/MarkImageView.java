/*
 * Draws the image cropped to a centered square and shrunk by an inner padding, then adds a red
 * badge in the square's top-right corner. onDraw renders the ImageView into a fresh offscreen
 * bitmap the size of the canvas and copies its centered square onto the real canvas. It then hands
 * drawMark a square inset by the mark margin. drawMark draws nothing unless showMark is set, a
 * plain dot when num is not positive, and otherwise the count in a circle or in a pill wide enough
 * for the text. Setters store values used on the next draw, and setMarkRaduis also sets the badge
 * text size.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaldara.gundam.util.Utils;

/**
 * 文 件 名: MarkImageView<br/>
 * 类 描 述:图片上显示未读消息数的Mark<br/>
 * 详 细 描述:<br/>
 */
public class MarkImageView extends ImageView {

    Paint markPaint;
    Paint textPaint;
    /**
     * Inset of the badge's box from the square's edges, in px.
     */
    int markMagrin = Utils.dip2px(2);
    int markRaduis = Utils.dip2px(4);
    /**
     * Inset of the image from the square's edges, in px.
     */
    int innerPadding = Utils.dip2px(1);

    Rect src;
    Rect dst;
    /**
     * Square inset by markMagrin, which is the box the badge is drawn in. All three rects are
     * recomputed on each draw.
     */
    Rect rdst;

    boolean showMark = false;
    int num = 0;
    int max = 0;

    public MarkImageView(Context context) {
        super(context);
        markPaint = new Paint();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        src = new Rect(0, 0, 0, 0);
        dst = new Rect(innerPadding, innerPadding, innerPadding, innerPadding);
        rdst = new Rect(innerPadding, innerPadding, innerPadding, innerPadding);
        initMyself();
    }

    public MarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint = new Paint();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        src = new Rect(0, 0, 0, 0);
        dst = new Rect(innerPadding, innerPadding, innerPadding, innerPadding);
        rdst = new Rect(innerPadding, innerPadding, innerPadding, innerPadding);
        initMyself();
    }

    protected void initMyself() {
        markPaint.setColor(0xffff0000);
        markPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Keeps the text size in step with the default radius; the badge text size equals the
        // radius.
        setMarkRaduis(markRaduis);
    }

    public int getInnerPadding() {
        return innerPadding;
    }

    /**
     * 内缩边距
     */
    public void setInnerPadding(int innerPadding) {
        this.innerPadding = innerPadding;
    }

    public boolean isShowMark() {
        return showMark;
    }

    public void setShowMark(boolean showMark) {
        this.showMark = showMark;
    }

    public int getMarkRaduis() {
        return markRaduis;
    }

    public void setMarkRaduis(int markRaduis) {
        this.markRaduis = markRaduis;
        textPaint.setTextSize(markRaduis);
    }

    public int getMarkMagrin() {
        return markMagrin;
    }

    public void setMarkMagrin(int markMagrin) {
        this.markMagrin = markMagrin;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // A new bitmap is allocated on every draw and recycled at the end, so its size always
        // matches the current canvas.
        Bitmap imageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas tCanvas = new Canvas();
        tCanvas.setBitmap(imageBitmap);
        super.onDraw(tCanvas);
        // Centered square crop: for a 100×80 canvas, s is 80 and src is (10,0,90,80). With a 1px
        // inner padding, dst becomes (11,1,89,79).
        int s = Math.min(w, h);
        src.set((w - s) / 2, (h - s) / 2, (w + s) / 2, (h + s) / 2);
        dst.set(src.left + innerPadding, src.top + innerPadding, src.right
                - innerPadding, src.bottom - innerPadding);
        rdst.set(src.left + markMagrin, src.top + markMagrin, src.right
                - markMagrin, src.bottom - markMagrin);
        // Scaling the square into the smaller dst leaves a border of width innerPadding around the
        // image.
        canvas.drawBitmap(imageBitmap, src, dst, null);
        drawMark(canvas, rdst);
        imageBitmap.recycle();
    }

    /**
     * 绘制Mark，可以通过重写此方法来自定义Mark样式
     */
    protected void drawMark(Canvas canvas, Rect src) {
        if (showMark) {
            if (num > 0) {

                String text = num + "";
                // With max 99 and num 150 the badge reads 99+. A max of 0 or less turns off the
                // cap.
                if (max > 0 && num > max) {
                    text = max + "+";
                }

                Paint.FontMetricsInt fontMetrics = textPaint
                        .getFontMetricsInt();
                // This baseline centers the text vertically in a box 2 × radius tall whose top is
                // the box's top edge.
                int mBaseline = (markRaduis * 2 - fontMetrics.bottom + fontMetrics.top)
                        / 2 - fontMetrics.top + src.top;

                // The text width plus 6px decides whether a circle is wide enough.
                int tw = (int) textPaint.measureText(text) + 6;

                if (tw <= markRaduis * 2) {

                    int x = src.right - markRaduis;
                    canvas.drawCircle(x,
                            src.top + markRaduis, markRaduis, markPaint);

                    canvas.drawText(text, x, mBaseline, textPaint);
                } else {

                    // Pill case, where rw is the width beyond one diameter. With radius 8, text
                    // width 20 and right edge 100: tw is 26, rw 10, left cap center l 82 and text
                    // center x 87. The pill spans 74 to 100, with its right edge on the box.
                    int rw = tw - markRaduis * 2;
                    int x = (src.right - rw / 2 - markRaduis);
                    int l = (src.right - rw - markRaduis);

                    canvas.drawCircle(l,
                            src.top + markRaduis, markRaduis, markPaint);
                    canvas.drawRect(new Rect(l,
                            src.top, src.right - markRaduis, src.top
                            + markRaduis * 2), markPaint);
                    canvas.drawCircle(src.right - markRaduis,
                            src.top + markRaduis, markRaduis, markPaint);
                    canvas.drawText(text, x, mBaseline, textPaint);
                }

            } else {
                // With no count, only a dot of the badge radius is drawn in the top-right corner.
                canvas.drawCircle(src.right - markRaduis,
                        src.top + markRaduis, markRaduis, markPaint);
            }
        }
    }

}
