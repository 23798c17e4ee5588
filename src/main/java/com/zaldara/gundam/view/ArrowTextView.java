/*
 * Draws a list of text labels, each on a colored four-sided background with an optional triangular
 * arrow pointing at a given point. For each label, onDraw measures the text lines into the shared
 * bounds rect. calcBackgroundRect then places backgroundRect relative to the arrow tip and the
 * view edges, drawArrow fills the triangle, drawBackground fills a jittered quadrilateral around
 * the text, and the lines are drawn centered last. The bounds, backgroundRect and path fields are
 * reused for every label on every draw, so these steps must run in this order. Each ArrowText
 * picks its random edge offsets once when it is constructed, so a label's shape stays the same
 * across redraws.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zaldara.gundam.R;
import com.zaldara.gundam.util.CheckUtil;
import com.zaldara.gundam.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示箭头形文字的自定义View
 * <p/>
 * 布局属性可以设置文字大小、文字颜色、背景色以及上下左右留出来的边距
 */
public class ArrowTextView extends View {

    /**
     * SIDE_OFFSET is the most that any corner of the background can be jittered. TEXT_PADDING is
     * the fixed gap between the text box and the background edge.
     */
    public static final int SIDE_OFFSET = Utils.dip2px(6);
    public static final int TEXT_PADDING = Utils.dip2px(10);
    /**
     * 箭头三角形的长度
     */
    public static final int ARROW_WIDTH = Utils.dip2px(50);

    /**
     * 无箭头
     */
    public static final int ARROW_DIRECTION_NONE = 0;
    /**
     * 向左的箭头
     */
    public static final int ARROW_DIRECTION_LEFT = 1;
    /**
     * 向上的箭头
     */
    public static final int ARROW_DIRECTION_UP = 2;
    /**
     * 向右的箭头
     */
    public static final int ARROW_DIRECTION_RIGHT = 3;
    /**
     * 向下的箭头
     */
    public static final int ARROW_DIRECTION_DOWN = 4;

    /**
     * These are filled from layout attributes. With the context-only constructor, initStyleable is
     * not called, so they keep Java defaults (0); text then draws at size 0 in a transparent
     * color.
     */
    float fontSize;
    int fontColor;
    int backgroundColor;
    int margin;

    /**
     * 文字画笔
     */
    Paint textPaint;
    /**
     * 背景的画笔
     */
    Paint backgroundPaint;

    /**
     * Text box of the label currently being drawn, in view coordinates. The arrow, background and
     * text positions are all derived from it.
     */
    Rect backgroundRect;
    /**
     * Measured size of the current label. Only right and bottom are ever set, and left/top stay 0,
     * so width() and height() equal those two values.
     */
    Rect bounds;
    /**
     * Scratch rect that receives the bounds of one line at a time.
     */
    Rect tempBounds;
    Rect bgRect;

    Path path;

    /**
     * 文字列表
     */
    List<ArrowText> arrowTexts = new ArrayList<>();

    public ArrowTextView(Context context) {
        super(context);
        initMyself();
    }

    public ArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyleable(context, attrs);
        initMyself();
    }

    public ArrowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs);
        initMyself();
    }

    protected void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read by index: 0 font size (default 26dp), 1 text color, 2 label fill
            // color, 3 edge margin (default 20dp).
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ArrowTextView);
            if (ta != null) {
                fontSize = ta.getDimensionPixelSize(0, Utils.dip2px(26));
                margin = ta.getDimensionPixelSize(3, Utils.dip2px(20));
                fontColor = ta.getColor(1, 0xFF5F5F5F);
                backgroundColor = ta.getColor(2, 0xFFFEFF73);
                ta.recycle();
            }
        }
    }

    /**
     * Creates the paints, rects and path once, so onDraw allocates none of them. Center alignment
     * makes the x passed to drawText the middle of each line.
     */
    protected void initMyData() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);

        bounds = new Rect();
        tempBounds = new Rect();

        path = new Path();

        backgroundRect = new Rect();
        bgRect = new Rect();
    }

    /**
     * Empty hook run after initMyData; subclasses can override it.
     */
    protected void initMyView() {
    }

    protected void initMyself() {
        initMyData();
        initMyView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 设置文字画笔
        textPaint.setColor(fontColor);
        // Size and color are applied on every draw so that setFontSize/setFontColor take effect
        // without rebuilding the paint.
        textPaint.setTextSize(fontSize);
        // 依次画每个文字
        for (ArrowText arrowText : arrowTexts) {
            String text = arrowText.getText();
            // Labels whose text CheckUtil.isNull reports are skipped entirely, arrow included.
            if (!CheckUtil.isNull(text)) {
                // 根据换行对文字进行分多行处理，并计算出宽度和高度
                String[] array = text.split("\\\n");
                // 高度
                int textHeight = 0;
                // Reset because bounds still holds the previous label's width.
                bounds.right = 0;
                for (int i = 0; i < array.length; i++) {
                    textPaint.getTextBounds(array[i], 0, array[i].length(), tempBounds);
                    // 设置边界宽度
                    bounds.right = Math.max(bounds.right, tempBounds.width());
                    // 文字高度
                    textHeight = Math.max(textHeight, tempBounds.height());
                }
                // Every row is given the height of the tallest line. For example, 3 lines whose
                // tallest measures 30 px give a box 90 px high.
                bounds.bottom = array.length * textHeight;

                // 设置背景画笔的颜色
                backgroundPaint.setColor(backgroundColor);

                // 先计算背景的矩形
                calcBackgroundRect(canvas, arrowText);
                // 画箭头
                drawArrow(canvas, arrowText);
                // 绘制背景
                drawBackground(canvas, arrowText);

                // 计算出支持多行显示的文字的baseline
                Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                // Centers the font's ascent/descent span inside the first textHeight-tall row;
                // each later row is shifted down by textHeight in the loop below. The arrow is
                // drawn before the background because its base points lie on the box's center
                // lines, so the background covers the triangle's base and the two appear joined.
                float baseline = backgroundRect.top + (textHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

                // 绘制文字，支持多行
                for (int i = 0; i < array.length; i++) {
                    canvas.drawText(array[i], backgroundRect.centerX(), baseline + i * textHeight, textPaint);
                }
            }
        }
    }

    /**
     * 画背景
     */
    protected void drawBackground(Canvas canvas, ArrowText arrowText) {
        // 依次设置各个点
        path.reset();

        // Each corner moves outward from the text box by TEXT_PADDING plus SIDE_OFFSET times a
        // rate in (-1, 1). A negative rate pulls that corner inward. Each rate feeds two
        // coordinates of neighbouring corners. If TEXT_PADDING were 10 and SIDE_OFFSET 6, a left
        // of 100 with rate1 0.5 gives p0x = 100 - 10 - 3 = 87.
        int p0x = (int) (backgroundRect.left - TEXT_PADDING - SIDE_OFFSET * arrowText.getSideOffsetRate1());
        int p0y = (int) (backgroundRect.top - TEXT_PADDING - SIDE_OFFSET * arrowText.getSideOffsetRate2());
        int p1x = (int) (backgroundRect.right + TEXT_PADDING + SIDE_OFFSET * arrowText.getSideOffsetRate2());
        int p1y = (int) (backgroundRect.top - TEXT_PADDING - SIDE_OFFSET * arrowText.getSideOffsetRate3());
        int p2x = (int) (backgroundRect.right + TEXT_PADDING + SIDE_OFFSET * arrowText.getSideOffsetRate3());
        int p2y = (int) (backgroundRect.bottom + TEXT_PADDING + SIDE_OFFSET * arrowText.getSideOffsetRate4());
        int p3x = (int) (backgroundRect.left - TEXT_PADDING - SIDE_OFFSET * arrowText.getSideOffsetRate4());
        int p3y = (int) (backgroundRect.bottom + TEXT_PADDING + SIDE_OFFSET * arrowText.getSideOffsetRate1());


        // 设置path
        path.moveTo(p0x, p0y);
        path.lineTo(p1x, p1y);
        path.lineTo(p2x, p2y);
        path.lineTo(p3x, p3y);
        path.lineTo(p0x, p0y);
        path.close();

        // 绘制背景四边形
        canvas.drawPath(path, backgroundPaint);
    }

    /**
     * 画箭头
     */
    protected void drawArrow(Canvas canvas, ArrowText arrowText) {
        if (arrowText.getDirection() != ARROW_DIRECTION_NONE) {
            float offsetRate = arrowText.getOffsetRate();
            // The constructor can leave offsetRate negative or near zero. Any value below 0.2 is
            // raised to 0.2, so the base always starts at least a fifth of the half-width before
            // the center.
            if (offsetRate < 0.2f) {
                offsetRate = 0.2f;
            }
            // Up and down arrows scale from the box width, left and right arrows from its height.
            // Example: a box 200 px wide with rate 0.5 gives an up arrow offset 50, so the arrow
            // base starts 50 px before the center.
            int offset = (int) ((arrowText.getDirection() == ARROW_DIRECTION_UP || arrowText.getDirection() == ARROW_DIRECTION_DOWN
                    ? backgroundRect.width() : backgroundRect.height()) / 2 * offsetRate);

            // 先绘制箭头的三角形，然后再使用矩形黏贴上去
            // 依次设置各个点
            Point arrowPosition = arrowText.getArrowPosition();
            path.reset();
            // The triangle runs from the arrow tip to two base points ARROW_WIDTH apart on the
            // box's horizontal or vertical center line. The box drawn afterwards hides that base.
            path.moveTo(arrowPosition.x, arrowPosition.y);
            if (arrowText.getDirection() == ARROW_DIRECTION_UP || arrowText.getDirection() == ARROW_DIRECTION_DOWN) {
                // 向下或向上，箭头top点左右偏移
                int startX = backgroundRect.centerX() - offset;
                path.lineTo(startX, backgroundRect.centerY());
                path.lineTo(startX + ARROW_WIDTH, backgroundRect.centerY());
            } else {
                // 向左或向右，则箭头左右两点上下偏移
                int startY = backgroundRect.centerY() - offset;
                path.lineTo(backgroundRect.centerX(), startY);
                path.lineTo(backgroundRect.centerX(), startY + ARROW_WIDTH);
            }
            path.lineTo(arrowPosition.x, arrowPosition.y);
            path.close();

            // 绘制箭头三角形
            canvas.drawPath(path, backgroundPaint);
        }
    }

    /**
     * 计算背景矩形
     */
    protected void calcBackgroundRect(Canvas canvas, ArrowText arrowText) {
        // The canvas size is the area the box must stay inside.
        int maxWidth = canvas.getWidth();
        int maxHeight = canvas.getHeight();
        int startLeft = 0;
        int startTop = 0;

        // Keeps the text box far enough from each edge that the padding and the largest corner
        // jitter still stay within margin.
        final int minRange = this.margin + SIDE_OFFSET + TEXT_PADDING;
        // 先初始化最基本的位置，刚好左右居中上下居中
        // 如果有箭头，则需要调整位置
        int direction = arrowText.getDirection();
        Point arrowPosition = arrowText.getArrowPosition();
        if (direction == ARROW_DIRECTION_UP || direction == ARROW_DIRECTION_DOWN) {
            // 向上向下,水平方向以箭头顶点为中心
            startLeft = arrowPosition.x - bounds.width() / 2;
            // 判定不能超过左margin
            if (startLeft < minRange) {
                startLeft = minRange;
            }
            // 判定不能超过右margin
            if (startLeft + bounds.width() > (maxWidth - minRange)) {
                startLeft = maxWidth - bounds.width() - minRange;
            }
        } else if (direction == ARROW_DIRECTION_LEFT || direction == ARROW_DIRECTION_RIGHT) {
            // 向左向右,垂直方向以箭头顶点为中心
            startTop = arrowPosition.y - bounds.height() / 2;
            // 判定不能超过上margin
            if (startTop < minRange) {
                startTop = minRange;
            }
            // 判定不能超过下margin
            if (startTop + bounds.height() > (maxHeight - minRange)) {
                startTop = maxHeight - bounds.height() - minRange;
            }
        } else {
            // 无箭头默认左右居中，上下居中
            startLeft = (maxWidth - bounds.width()) / 2;
            startTop = (maxHeight - bounds.height()) / 2;
        }

        // 根据箭头离侧边的距离和箭头长度，对startleft和startTop进行位移
        int offset = arrowText.getArrowLength() + SIDE_OFFSET;
        switch (direction) {
            case ARROW_DIRECTION_LEFT:
                // 向左,startLeft向右位移offset
                startLeft = arrowPosition.x + offset;
                break;
            case ARROW_DIRECTION_RIGHT:
                // 向右,startLeft向左位移offset
                startLeft = arrowPosition.x - offset - bounds.width();
                break;
            case ARROW_DIRECTION_UP:
                // 向上,startTop向下位移offset
                startTop = arrowPosition.y + offset;
                break;
            case ARROW_DIRECTION_DOWN:
                // 向下,startTop向上位移offset
                startTop = arrowPosition.y - offset - bounds.height();
                break;
        }

        // 设置背景矩形
        backgroundRect.set(startLeft, startTop, startLeft + bounds.width(), startTop + bounds.height());
    }

    // ------------------------------------------属性方法------------------------------------

    /**
     * 获取设置的字体大小
     */
    public float getFontSize() {
        return fontSize;
    }

    /**
     * 字号大小
     *
     * @param fontSize
     */
    public void setFontSize(float fontSize) {
        // Takes effect on the next draw; this setter does not invalidate the view, and neither do
        // the other setters here.
        this.fontSize = fontSize;
    }

    /**
     * 获取设置的字体颜色
     */
    public int getFontColor() {
        return fontColor;
    }

    /**
     * 字体颜色
     *
     * @param fontColor
     */
    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * 获取设置的背景颜色
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Stores the label fill color and does not call super, so the View's own background is
        // left unchanged.
        this.backgroundColor = backgroundColor;
    }

    public List<ArrowText> getArrowTexts() {
        // Returns the live list, so callers can add or remove labels directly.
        return arrowTexts;
    }

    /**
     * 添加要绘制的文字
     */
    public void addArrowText(ArrowText arrowText) {
        // The label is drawn on the next onDraw; call invalidate() to show it at once.
        this.arrowTexts.add(arrowText);
    }

    /**
     * 每个箭头形文字的描述
     */
    public static class ArrowText {

        /**
         * 文字内容
         */
        private String text;

        /**
         * 箭头方向
         */
        private int direction;

        /**
         * 箭头位置
         */
        private Point arrowPosition;

        /**
         * 长度
         */
        private int arrowLength;

        /**
         * 箭头所在边的偏移
         */
        private float offsetRate;

        /**
         * 各个边的浮动
         */
        private float sideOffsetRate1;
        /**
         * Rates 1 to 4 each feed two corner coordinates in drawBackground.
         */
        private float sideOffsetRate2;
        private float sideOffsetRate3;
        private float sideOffsetRate4;

        /**
         * The parity of the clock picks one of two sign patterns. When up is true, rates 1 and 3
         * fall in [0, 1) and rates 2 and 4 in (-1, 0]; otherwise the signs flip. offsetRate always
         * shares rate 1's sign. arrowPosition stays null until set, and it must be set before a
         * label with a direction is drawn.
         */
        public ArrowText() {
            text = null;
            direction = ARROW_DIRECTION_NONE;
            boolean up = System.currentTimeMillis() % 2 == 0;
            offsetRate = up ? 1 * (float) Math.random() : -1 * (float) Math.random();
            sideOffsetRate1 = up ? 1 * (float) Math.random() : -1 * (float) Math.random();
            sideOffsetRate2 = up ? -1 * (float) Math.random() : 1 * (float) Math.random();
            sideOffsetRate3 = up ? 1 * (float) Math.random() : -1 * (float) Math.random();
            sideOffsetRate4 = up ? -1 * (float) Math.random() : 1 * (float) Math.random();
            arrowLength = Utils.dip2px(50);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getDirection() {
            return direction;
        }

        /**
         * 设置箭头方向
         */
        public void setDirection(int direction) {
            this.direction = direction;
        }

        public float getOffsetRate() {
            return offsetRate;
        }

        public float getSideOffsetRate1() {
            return sideOffsetRate1;
        }

        public float getSideOffsetRate2() {
            return sideOffsetRate2;
        }

        public float getSideOffsetRate3() {
            return sideOffsetRate3;
        }

        public float getSideOffsetRate4() {
            return sideOffsetRate4;
        }

        public Point getArrowPosition() {
            return arrowPosition;
        }

        public void setArrowPosition(Point arrowPosition) {
            this.arrowPosition = arrowPosition;
        }

        public int getArrowLength() {
            return arrowLength;
        }

        public void setArrowLength(int arrowLength) {
            this.arrowLength = arrowLength;
        }
    }


}
