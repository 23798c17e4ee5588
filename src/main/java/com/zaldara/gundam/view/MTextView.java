/*
 * Wraps an inflated layout that holds an edit box and a counter showing how many characters remain
 * before a maximum. Both constructors set the maximum and an optional hint resource before
 * initView inflates the layout. The attribute constructor reads them from XML, with a default
 * maximum of 60. Each text change recomputes the counter, turning it red once it is negative, and
 * then notifies the optional OnCheckTextListener. check and getContent let a caller validate and
 * read the text.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.util.Utils;

/**
 * 文 件 名: MTextView<br/>
 * 类 描 述:<br/>
 * 详 细 描述:<br/>
 */
public class MTextView extends LinearLayout {

    private final Context context;
    private EditText edit;
    private TextView textSize;
    /**
     * hint holds a string resource id, or -1 when none was given.
     */
    private int hint, maxTextSize;
    private View rootView;

    private OnCheckTextListener onCheckTextListener;

    public MTextView(Context context) {
        super(context);
        this.context = context;
        // No attributes are read here, so the maximum keeps its default of 0.
        hint = -1;
        initView();
        initListener();
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MText);
        if (a != null) {
            maxTextSize = a.getInteger(R.styleable.MText_max, 60);
            hint = a.getResourceId(R.styleable.MText_hint, -1);
            a.recycle();
        }
        initView();
        initListener();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(
                R.layout.mtext, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The layout is inflated without a parent, so it is added here with full width and content
        // height.
        addView(rootView, lp);

        edit = (EditText) rootView.findViewById(R.id.text);
        if (hint != -1) {
            edit.setHint(hint);
        }

        textSize = (TextView) rootView.findViewById(R.id.text_size);
        // Before any typing, the counter shows the full maximum.
        textSize.setText(maxTextSize + "");
        // Input is capped at 99 characters past the maximum, so the counter can fall as low as
        // -99.
        edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxTextSize+99) });
    }

    private void initListener() {
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is refreshed before the listener is told of the change.
                MTextView.this.checkTextSize();
                if (MTextView.this.onCheckTextListener != null) {
                    onCheckTextListener.onCheck();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // The edit box gets the offered height minus 40dp and the vertical padding. This is set
        // before super measures the children, so the new height is used.
        edit.setHeight((h - Utils.dip2px(40) - getPaddingTop() - getPaddingBottom()));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void checkTextSize() {
        String text = edit.getText().toString();
        // size is the remaining count: with a maximum of 60 and 65 characters it is -5, shown in
        // red.
        int size = maxTextSize - text.length();
        if (size >= 0) {
            textSize.setTextColor(0xffffffff);

        } else {
            textSize.setTextColor(0xffff0000);
        }
        textSize.setText(size + "");
    }

    public OnCheckTextListener getOnCheckTextListener() {
        return this.onCheckTextListener;
    }

    public void setOnCheckTextListener(OnCheckTextListener onCheckTextListener) {
        this.onCheckTextListener = onCheckTextListener;
    }

    public boolean check() {
        String text = edit.getText().toString();
        int size = maxTextSize - text.length();
        // Returns true only for non-empty text within the limit. With a maximum of 60, 0
        // characters gives size 60 and fails, 60 characters gives 0 and passes, and 61 gives -1
        // and fails.
        return (size >= 0 && size < maxTextSize);
    }

    public String getContent() {
        String text = edit.getText().toString();
        // Leading and trailing whitespace is dropped here, while check and the counter still count
        // it.
        return text.trim();
    }

    public void setText(String str) {
        edit.setText(str);
    }

    public void selectAll() {
        edit.selectAll();
    }

    public interface OnCheckTextListener {
        void onCheck();
    }
}
