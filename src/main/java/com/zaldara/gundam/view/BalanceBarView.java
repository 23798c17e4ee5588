/*
 * Draws a horizontal bar split into two colors, with a percentage label at each end. Setting
 * leftValue or rightValue recomputes endPostion, the left share. startAnimation runs an
 * EaseOutAnimation on the given executor from startPosition to endPostion. Each onProgressUpdate
 * stores the received value as the split position and invalidates, so onDraw moves the split. The
 * labels always show the target share, not the animated one, so the numbers are final while the
 * bar still slides.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaldara.gundam.R;
import com.zaldara.gundam.animation.EaseOutAnimation;

import java.util.concurrent.ExecutorService;

/**
 * 平衡条,显示两个颜色的平衡,左边为选择可选项A,右边为选择可选项B,初始值为50%:50%,
 * 设置份数之后通过动画向对应的百分比平移
 */
public class BalanceBarView extends View implements EaseOutAnimation.AnimationListener {

    /**
     * 字号大小
     */
    float fontSize = 18;
    /**
     * 字体颜色
     */
    int fontColor = 0xFFFFFFFF;
    int leftColor = 0xFFB05574;
    int rightColor = 0xFFF87E7B;

    /**
     * 份数
     */
    int leftValue = 50;
    int rightValue = 50;

    /**
     * 动画开始时从左边开始的占比,默认是0.5
     */
    float startPosition = 0.5f;

    /**
     * 目标从左边开始的占比,用于设置有初始值的情况
     */
    float endPostion = 0.5f;

    /**
     * 当前动画的位置
     */
    float animationPosition = startPosition;

    Paint paint;

    EaseOutAnimation balanceBarAnimation = null;

    public BalanceBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyleable(context, attrs);
        initMyself();
    }

    public BalanceBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyleable(context, attrs);
        initMyself();
    }

    public BalanceBarView(Context context) {
        super(context);
        initMyself();
    }

    protected void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Reads index 0 as the font size and index 1 as the text color from the
            // InterestGraphView styleable.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InterestGraphView);
            if (ta != null) {
                fontSize = ta.getDimensionPixelSize(0, (int) fontSize);
                fontColor = ta.getColor(1, fontColor);
                ta.recycle();
            }
        }
    }

    protected void initMyself() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(fontSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 填充颜色
        paint.setColor(leftColor);
        // The split lies at animationPosition of the width; 0.5 puts it in the middle.
        canvas.drawRect(0, 0, width * animationPosition, height, paint);

        paint.setColor(rightColor);
        canvas.drawRect(width * animationPosition, 0, width, height, paint);

        paint.setTextSize(fontSize);
        paint.setColor(fontColor);

        // 垂直居中
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centers the font's ascent/descent span vertically in the bar.
        float baseLine = (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        // Truncates toward zero, and the right label is computed as 100 minus the left, so the two
        // always sum to 100. For example, 2 against 1 gives 0.666…, shown as 66% and 34%. %02d
        // pads single digits, so 5 shows as 05%.
        int leftPostion = (int) (endPostion * 100);
        String leftValue = String.valueOf(String.format("%02d", leftPostion));
        // The left label starts two font sizes in from the left edge; the right label,
        // right-aligned, ends the same distance from the right edge.
        canvas.drawText(new StringBuilder(leftValue).append("%").toString(), fontSize * 2, baseLine, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        int rightPosition = 100 - leftPostion;
        String rightValue = String.valueOf(String.format("%02d", rightPosition));
        canvas.drawText(new StringBuilder(rightValue).append("%").toString(), width - fontSize * 2, baseLine, paint);
    }

    // ---------------------------------属性方法----------------------

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getLeftColor() {
        return leftColor;
    }

    public void setLeftColor(int leftColor) {
        this.leftColor = leftColor;
    }

    public int getRightColor() {
        return rightColor;
    }

    public void setRightColor(int rightColor) {
        this.rightColor = rightColor;
    }

    public int getLeftValue() {
        return leftValue;
    }

    public void setLeftValue(int leftValue) {
        this.leftValue = leftValue;
        // Only the target share changes; nothing is redrawn until startAnimation runs or the view
        // is invalidated.
        calcPosition();
    }

    public int getRightValue() {
        return rightValue;
    }

    public void setRightValue(int rightValue) {
        this.rightValue = rightValue;
        calcPosition();
    }

    public void startAnimation(ExecutorService pool) {
        // Cancels any running animation first, so two never update the bar at once.
        stopAnimation();
        balanceBarAnimation = new EaseOutAnimation(this);
        balanceBarAnimation.executeOnExecutor(pool, this.startPosition, this.endPostion);
    }

    public void stopAnimation() {
        if (balanceBarAnimation != null) {
            balanceBarAnimation.cancel(true);
            balanceBarAnimation = null;
        }
    }

    public void calcPosition() {
        // For example, left 30 and right 10 give 0.75. When both are 0, the split falls back to
        // 0.5 instead of dividing by zero.
        float total = leftValue + rightValue;
        if (total == 0) {
            endPostion = 0.5f;
        } else {
            endPostion = leftValue / total;
        }
    }

    // -----------------------AnimationListener接口实现----------------------

    @Override
    public void onAnimationDone() {
        // Clears the finished task so that a later stopAnimation does nothing.
        stopAnimation();
    }

    @Override
    public int getAnimationDuration() {
        // Reported to EaseOutAnimation as the length of the slide.
        return 1000;
    }

    @Override
    public void onProgressUpdate(float progress) {
        animationPosition = progress;
        invalidate();
    }
}
