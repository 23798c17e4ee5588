/*
 * A horizontal carousel that keeps at most three adapter items attached: the current item and its
 * neighbours sit in rootView, between two spacer views inside realRoot. Drags scroll as usual; on
 * release fixPosition picks a move left, a move right or a snap back, jumps the scroll offset at
 * once, and plays a TranslateAnimation on realRoot so the jump looks like a slide. When a left or
 * right slide ends, the farthest item goes into a small recycler and the next neighbour is bound
 * from the adapter. Item width comes from the measured width, so setAdapter defers building items
 * until the next onMeasure.
 */
package com.zaldara.gundam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zaldara.gundam.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Gallery extends HorizontalScrollView {

    /**
     * Maximum number of detached item views kept for reuse by obtainView.
     */
    static final int RESYSLER_SIZE = 4;
    private static final int ANIMATION_DURATION = 200;

    Context context;

    LinearLayout rootView;

    //子元素间的边缘距离
    int viewMargin = 0;
    //当前显示item的宽度
    int itemWidth;
    //用户显示区域的宽度
    int showWidth;
    //当前显示的位置
    int currentPosition;
    //每个item的宽度预留空间
    int exposeWidth = Utils.dip2px(20);

    /**
     * Set by setAdapter so the next onMeasure builds the first children once a width is known.
     */
    boolean needInit = false;
    /**
     * True from finger release until the settle animation ends; onTouchEvent refuses touches
     * meanwhile.
     */
    Boolean isAnmation = false;

    GestureDetector gestureDetector;
    Adapter adapter;
    List<View> recycler;
    /**
     * Optional observer told of every change to currentPosition.
     */
    PositionHolder positionHolder;
    /**
     * Outer row holding the left spacer, rootView with the items, and the right spacer.
     */
    LinearLayout realRoot;

    public Gallery(Context context) {
        super(context);
        initMyself(context);
    }

    public Gallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMyself(context);
    }

    public Gallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMyself(context);
    }

    protected void initMyself(Context context) {
        this.context = context;

        initMyselfData();
        initMyselfView();
    }

    //初始化View层次结构
    protected void initMyselfView() {
        realRoot = new LinearLayout(context);
        realRoot.setOrientation(LinearLayout.HORIZONTAL);
        addView(realRoot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        {
            View leftDummy = new View(context);
            ViewGroup.LayoutParams layoutParams = realRoot.getLayoutParams();
            layoutParams.width = exposeWidth;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            leftDummy.setLayoutParams(layoutParams);

            realRoot.addView(leftDummy);
        }

        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        {
            ViewGroup.LayoutParams layoutParams = realRoot.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootView.setLayoutParams(layoutParams);
        }

        realRoot.addView(rootView);
        {
            // The right spacer adds viewMargin to match the left margin that every item carries.
            View rightDummyView = new View(context);
            ViewGroup.LayoutParams layoutParams = realRoot.getLayoutParams();
            layoutParams.width = exposeWidth+viewMargin;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rightDummyView.setLayoutParams(layoutParams);

            realRoot.addView(rightDummyView);
        }

        setHorizontalScrollBarEnabled(false);
    }

    protected void initMyselfData() {
        recycler = new ArrayList<View>();
        gestureDetector = new GestureDetector(context, new GestureHandler());
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Clears the current items and resets the position to 0 through removeItems; the new items are
     * created in the next onMeasure.
     */
    public void setAdapter(android.widget.Adapter adapter) {
        this.adapter = adapter;
        removeItems();

        needInit = true;
    }

    /**
     * Stores a detached view if there is room and it isn't already held. Returns whether room is
     * left, which removeItems uses to stop early.
     */
    protected boolean addView2Recycler(View view) {
        if (recycler.size() < RESYSLER_SIZE) {
            if (recycler.indexOf(view) == -1) {
                recycler.add(view);
            }
        }

        return recycler.size() < RESYSLER_SIZE;
    }

    /**
     * Returns the oldest stored view, or null when empty so the adapter creates a new one.
     */
    protected View getViewFromRecycler() {
        return recycler.size() > 0 ? recycler.remove(0) : null;
    }

    //////////////////////////////////////////////////////////////////////////
    /** 正确的定位位置，显示当前位置的前后item */
    public void setPosition(int position) {
        if (adapter == null || position >= adapter.getCount())
            return;

        changeCurrnetPosition(position);

        if (showWidth == 0)
            return;

        int count = adapter.getCount();
        int childCount = rootView.getChildCount();

        // The window is position-1 to position+1, trimmed at the ends: with 5 items, position 0
        // shows 0 and 1 and position 4 shows 3 and 4; a single item shows only item 0.
        int itemCount = 3;
        int newStartPosition = position - 1;
        if (position == 0) {
            newStartPosition = 0;
            itemCount = 2;
        }
        if (position == count - 1) {
            itemCount--;
        }

        // Surplus children are removed from the front into the recycler.
        if (childCount > itemCount) {
            for (int i=0, removeSize=childCount-itemCount; i<removeSize; i++) {
                View itemView = rootView.getChildAt(0);
                rootView.removeViewAt(0);

                addView2Recycler(itemView);
            }
        }

        int extraStartPosition = 0;
        // Missing children are created for the first positions of the window and put at the front;
        // the loop below rebinds the children after them.
        if (itemCount > childCount) {
            for (int i=0, addSize=itemCount-childCount; i<addSize; i++) {
                View itemView = obtainView(newStartPosition);
                rootView.addView(itemView, i);

                itemCount--;
                newStartPosition++;
                extraStartPosition++;
            }
        }

        for (int i=0; i<itemCount; i++) {
            int targetPosition = i+extraStartPosition;
            View itemView = rootView.getChildAt(targetPosition);

            // Each child is offered to the adapter as convertView; if it returns a different,
            // unattached view, that view replaces the child at the same index.
            itemView = obtainView(newStartPosition+i, itemView);

            if (itemView.getParent() == null) {
                rootView.removeViewAt(targetPosition);
                rootView.addView(itemView, targetPosition);
            }
        }

        move2center(false);
    }

    protected void changeCurrnetPosition(int newPosition) {
        currentPosition = newPosition;

        if (positionHolder != null) {
            positionHolder.setPosition(newPosition);
        }
    }

    //////////////////////////////////////////////////////////////////////////

    //仅初始化rootView中的item
    protected void removeItems() {
        // Offers children to the recycler until it is full, then detaches all of them, scrolls to
        // the start and resets the position to 0.
        int count = rootView.getChildCount();
        if (count > 0) {
            for (int i=0; i<count; i++) {
                View v = rootView.getChildAt(i);
                if (! addView2Recycler(v)) {
                    break;
                }
            }
        }

        rootView.removeAllViews();

        setScrollX(0);
        changeCurrnetPosition(0);
    }

    /**
     * Builds the layout for position 0: items 0 and 1, or just 0 when there is one item.
     */
    protected void initChildViews() {
        removeItems();

        int count = 2;
        count = Math.min(count, adapter.getCount());

        for (int i=0; i<count; i++) {
            View view = obtainView(i);

            rootView.addView(view);
        }
    }

    protected View obtainView(int newPosition) {
        View v = getViewFromRecycler();
        return obtainView(newPosition, v);
    }

    /**
     * A reused view keeps its layout params; a new one gets a square itemWidth size and a left
     * margin of viewMargin. The params are then set on whatever view the adapter returns.
     */
    protected View obtainView(int newPosition, View convertView) {
        LinearLayout.LayoutParams layoutParams;
        if (convertView != null) {
            layoutParams = (LinearLayout.LayoutParams) convertView.getLayoutParams();
        } else {
            layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            layoutParams.setMargins(viewMargin, 0, 0, 0);
        }

        View view = adapter.getView(newPosition, convertView, rootView);
        view.setLayoutParams(layoutParams);
        return view;
    }

    ////////////////////////////

    //滑动超过item宽度的1/6才切换到相邻item，否则停留在目前item
    protected int getPositionByScrollX(int scrollX) {
        // The current item is at scroll 0 when first, else one step (itemWidth + viewMargin) in. A
        // drag past a sixth of a step picks the neighbour: itemWidth 600, margin 0 and position 2
        // give startX 600 and a threshold of 100, so scrollX 450 gives 1, 750 gives 3 and 650
        // stays 2.
        int baseWidth = itemWidth + viewMargin;
        int factor = baseWidth/6;

        int newPosition = currentPosition;
        int startX = 0;
        if (currentPosition > 0) {
            startX += baseWidth;
        }

        if (scrollX < (startX - factor)) { //上一个
            newPosition--;
        } else if (scrollX > (startX+factor)) {  //下一个
            newPosition++;
        }

        return newPosition;
    }
    protected void fixPosition() {
        // Each path below starts an animation whose end clears isAnmation.
        isAnmation = true;

        int scrollX = getScrollX();
        int newPosition = getPositionByScrollX(scrollX);

        Log.i("debug------newPosition", newPosition+"");

        if (newPosition < currentPosition) { //上一个
            move2left();
        } else if (newPosition == currentPosition) { //不变
            //没有超过指定的距离, 回到中点
            move2center(true);
        } else {  //下一个
            move2right();
        }

    }

    /**
     * Slides realRoot from fromD to 0 to cover the scroll jump; at the end the new left neighbour
     * is loaded.
     */
    private void animation2Left(int fromD) {
        android.view.animation.TranslateAnimation animation = new android.view.animation.TranslateAnimation(fromD, 0, 0, 0);
        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addView2Left();

                isAnmation = false;
            }
        });
        realRoot.startAnimation(animation);
    }

    /**
     * Same slide for a right move; at the end the new right neighbour is loaded.
     */
    private void animation2right(int fromD, int toD) {
        android.view.animation.TranslateAnimation animation = new android.view.animation.TranslateAnimation(fromD, toD, 0, 0);
        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addView2Right();

                isAnmation = false;
            }
        });
        realRoot.startAnimation(animation);
    }

    /**
     * Same slide for a snap back; no children change.
     */
    private void animation2center(int fromD, int toD) {
        android.view.animation.TranslateAnimation animation = new android.view.animation.TranslateAnimation(fromD, toD, 0, 0);
        animation.setDuration(ANIMATION_DURATION);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnmation = false;
            }
        });
        realRoot.startAnimation(animation);
    }

    protected void move2left() {

        //无法向左移动，恢复到中心点
        int newPosition = currentPosition-1;
        if (newPosition < 0) {
            move2center(true);
            return;
        }

        int scrollX = getScrollX();
        animation2Left(-scrollX);
        setScrollX(0);

        changeCurrnetPosition(currentPosition-1);
    }
    protected void move2center(boolean isNeedAnimation) {
        // The centred offset is 0 at position 0 and one step after that, as only then is there a
        // left neighbour in front. With animation, the gap from the present scroll is covered by
        // the slide.
        int baseWidth = itemWidth + viewMargin;
        if (currentPosition > 0) {

            if (isNeedAnimation) {
                animation2center(-getScrollX() + baseWidth, 0);
            }
            setScrollX(baseWidth);
        } else {
            if (isNeedAnimation) {
                animation2center(-getScrollX(), 0);
            }
            setScrollX(0);
        }
    }
    protected void move2right() {

        //！！！无法向右移动，恢复到中心点
        int newPosition = currentPosition+1;
        int count = adapter.getCount();
        if (newPosition > count-1) {
            move2center(true);
            return;
        }

        int baseWidth = itemWidth + viewMargin;
        // The slide spans two steps, or one step when moving from position 0 to 1, and starts at
        // distance - scrollX so the jump stays hidden.
        int rightEdge = baseWidth * 2;
        int distance = rightEdge;
        //当前为第1个,左边没有item,因此右边只有1个item，所以只需要向右移动itemWidth
        if (newPosition == 1) {
            distance = rightEdge / 2;
        }
        animation2right(distance - getScrollX(), 0);

        setScrollX(rightEdge);

        changeCurrnetPosition(currentPosition + 1);
    }

    protected void addView2Right() {
        //先清除嘴左边view
        int childNum = rootView.getChildCount();
        if (childNum > 2) {
            View view = rootView.getChildAt(0);
            rootView.removeViewAt(0);
            addView2Recycler(view);
        }

        //加入新的View
        int count = adapter.getCount();
        if (currentPosition + 1 < count) {
            View view = obtainView(currentPosition + 1);
            rootView.addView(view);

            move2center(false);
        }
    }

    protected void addView2Left() {
        //先清除嘴右边view
        int childNum = rootView.getChildCount();
        if (childNum > 2) {
            View view = rootView.getChildAt(2);
            rootView.removeViewAt(2);
            addView2Recycler(view);
        }

        //加入新的View
        if (currentPosition > 0) {
            View view = obtainView(currentPosition - 1);
            rootView.addView(view, 0);

            //恢复到中心点
            move2center(false);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isAnmation) {
            return false;
        }

        //抬起时修正位置，其他事件交给手势判断
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            fixPosition();
        } else if (gestureDetector.onTouchEvent(ev)) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width change recalculates itemWidth. First children are built here once an adapter
        // with items is set, and any position stored earlier by setPosition is then applied.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if (showWidth != w) {
            setShowWidth(w);
        }

        setMeasuredDimension(w, itemWidth);

        if (needInit && adapter != null && adapter.getCount() > 0 && rootView.getChildCount() == 0) {
            int position = currentPosition;
            initChildViews();
            if (position > 0) {
                setPosition(position);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }


    public int getViewMargin() {
        return viewMargin;
    }

    /**
     * Changing the margin or expose width recalculates itemWidth, which new item views use.
     */
    public void setViewMargin(int viewMargin) {
        this.viewMargin = viewMargin;
        calcItemWidth();
    }

    /** 每个item的预留宽度 */
    public int getExposeWidth() {
        return exposeWidth;
    }

    public void setExposeWidth(int exposeWidth) {
        this.exposeWidth = exposeWidth;
        calcItemWidth();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getShowWidth() {
        return showWidth;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;

        calcItemWidth();
    }

    protected void calcItemWidth() {
        // Visible width minus one spacer plus margin on each side: 1080px wide, exposeWidth 40 and
        // margin 10 give 1080 - 100 = 980.
        itemWidth = this.showWidth - (exposeWidth+viewMargin) * 2;
    }

    public PositionHolder getPositionHolder() {
        return positionHolder;
    }

    public void setPositionHolder(PositionHolder positionHolder) {
        this.positionHolder = positionHolder;
    }

    /**
     * Claims down and scroll events so drags reach HorizontalScrollView scrolling; taps and flings
     * return false.
     */
    protected class GestureHandler implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Receives each new current position through setPosition.
     */
    public static interface PositionHolder {
        int getPosition();
        void setPosition(int newPosition);
    }
}
