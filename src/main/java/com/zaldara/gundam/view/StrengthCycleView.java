/*
 * Adds no behaviour to StrengthView: both constructors only forward their arguments to the
 * matching StrengthView constructors.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * @desc 圆形的进度条
 */
public class StrengthCycleView extends StrengthView {

    public StrengthCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public StrengthCycleView(Context context) {
        super(context);
    }
}
