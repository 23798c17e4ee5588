/*
 * Shows a count as text, hides the view while the count is 0, and caps the shown value at max
 * followed by +.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 文 件 名: NumberNotifyView<br/>
 * 类 描 述:数字通知控件<br/>
 * 详 细 描述:<br/>
 */
public class NumberNotifyView extends TextView {

    private int max = 9;
    private int num;

    public NumberNotifyView(Context context) {
        super(context);
    }

    public NumberNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberNotifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
        // INVISIBLE keeps the view's layout space, so neighbors don't shift when the count reaches
        // 0. A negative count is still shown.
        if (num == 0) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
            if (num > max) {
                // With the default max of 9, a count of 12 shows as 9+.
                setText(max + "+");
            } else {
                setText(num + "");
            }
        }
    }

    /**
     * Adds a delta, which may be negative, to the stored count and redisplays it.
     */
    public void incrNum(int num) {
        setNum(this.num + num);
    }
}
