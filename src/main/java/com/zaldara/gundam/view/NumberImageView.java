/*
 * Extends ImageView to draw a blue frame over the image and, optionally, a filled tab in the
 * top-right corner holding a white number. showNum selects HIDE, ONLY_STROKE (frame only) or SHOW
 * (frame plus number). onDraw draws the image first and the overlays on top of it. setStroke and
 * setTextSize take dip values, raise anything below 1 to 1, and keep a px copy that onDraw uses.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.zaldara.gundam.util.Utils;

/**
 * 文 件 名: NumberImageView<br/>
 * 类 描 述:可以显示数字的ImageView<br/>
 * 详 细 描述:<br/>
 */
public class NumberImageView extends ImageView {
    public static final int HIDE = 0;
    public static final int ONLY_STROKE = 1;
    public static final int SHOW = 2;
    Paint strokePaint = new Paint();
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int stroke;           //外框大小  单位: dip
    int strokePx;           //外框大小  单位: px
    int textSize;           //字体大小 单位:dip
    int textSizePx;           //字体大小 单位:px
    int num = 0;            //显示的数字
    int showNum = HIDE;         //状态: HIDE / ONLY_STROKE / SHOW

    public NumberImageView(Context context) {
        super(context);
        setStroke(6);
        setTextSize(12);
        strokePaint.setColor(Color.BLUE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any state above HIDE draws the frame. The same paint is switched to FILL later for the
        // tab.
        if (showNum > 0) {
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokePx);
            canvas.drawRect(0, 0, w, h, strokePaint);
//             显示数字部分
            if (showNum == 2) {
                Paint.FontMetricsInt fontMetrics = textPaint
                        .getFontMetricsInt();
                // This baseline centers the text in a tab 2 × textSizePx tall at the top.
                int mBaseline = (textSizePx * 2 - fontMetrics.bottom + fontMetrics.top)
                        / 2 - fontMetrics.top;
                String text = num + "";
                int tw = (int) textPaint.measureText(text);
                strokePaint.setStyle(Paint.Style.FILL);
                // The tab is the text width plus one stroke width on each side, right-aligned.
                // With w 200, tw 30 and strokePx 6 it spans 158 to 200, and the text is centered
                // at 179.
                int sw = w - tw - strokePx * 2;
                canvas.drawRect(sw, 0, w, textSizePx * 2, strokePaint);
                canvas.drawText(text, w - strokePx - tw / 2, mBaseline, textPaint);
            }
        }
    }

    public int getStroke() {
        return stroke;
    }

    public void setStroke(int stroke) {
        if (stroke < 1) {
            stroke = 1;
        }
        this.stroke = stroke;
        strokePx = Utils.dip2px(stroke);
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Returns the state constant, not a boolean.
     */
    public int isShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        if (textSize < 1) {
            textSize = 1;
        }
        this.textSize = textSize;
        textSizePx = Utils.dip2px(textSize);
        textPaint.setTextSize(textSizePx);
    }
}
