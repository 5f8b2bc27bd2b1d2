// Stand-in for SmartRefreshLayout 1.x, written for this project from its callers.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps its content (the children, laid out with their margins) and puts a header above it. When
 * the content is at its top, a pull down moves content and header; released past the header's
 * height it starts a refresh (header held open, listener called) until finishRefresh().
 * Load more is not offered (the app turns it off), so no footer is ever made.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    /** Load more is not offered by this stand-in, so the footer creator is never asked. */
    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private RefreshHeader header;
    private int[] primaryColors;
    private int headerHeight;
    private boolean enableRefresh = true, disableContentWhenRefresh, refreshing, dragging;
    private OnRefreshListener refreshListener;
    private float offset, downY, lastY;
    private ValueAnimator animator;
    private final int touchSlop;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setHeaderHeight(100);
    }

    @Override
    public void setPrimaryColorsId(int... colorIds) {
        primaryColors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) primaryColors[i] = getContext().getColor(colorIds[i]);
        if (header != null) header.setPrimaryColors(primaryColors);
    }

    @Override
    public void setHeaderHeight(float heightDp) {
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics());
        requestLayout();
    }

    /** Load more is not offered by this stand-in. */
    public void setEnableAutoLoadMore(boolean enabled) {
    }

    /** Load more is not offered by this stand-in. */
    public void setEnableLoadMore(boolean enabled) {
    }

    /**
     * Returns nothing here, as do the other setters and finishRefresh, whereas the library's
     * versions return the RefreshLayout so that calls can be chained.
     */
    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setDisableContentWhenRefresh(boolean disable) {
        disableContentWhenRefresh = disable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void finishRefresh() {
        if (!refreshing) return;
        refreshing = false;
        header.onStateChanged(RefreshHeader.FINISHED);
        animateTo(0, 300);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (header != null) return;
        // A header declared as a child in XML is not looked for here; a header is made every time,
        // by the creator or as a ClassicsHeader, unlike the library, which uses a RefreshHeader
        // child from the layout file.
        header = headerCreator != null ? headerCreator.createRefreshHeader(getContext(), this) : new ClassicsHeader(getContext());
        if (primaryColors != null) header.setPrimaryColors(primaryColors);
        addView(header.getView(), 0);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header != null && child == header.getView()) {
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
            } else {
                measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 0,
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY), 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child other than the header is laid out and moved as content, whereas the library
        // picks a single content view from its children.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header != null && child == header.getView()) {
                child.layout(0, -headerHeight, r - l, 0);
            } else {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int left = getPaddingLeft() + lp.leftMargin, top = getPaddingTop() + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            child.setTranslationY(offset);
        }
    }

    private void setOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTranslationY(value);
    }

    private void animateTo(float target, long delay) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.setStartDelay(delay);
        animator.addUpdateListener(a -> {
            setOffset((float) a.getAnimatedValue());
            if (offset == 0 && !refreshing) header.onStateChanged(RefreshHeader.PULL);
        });
        animator.start();
    }

    /** True when a view under (x, y), this side of the layout, can still scroll up. */
    private static boolean canScrollUp(View v, float x, float y) {
        if (v.canScrollVertically(-1)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                float cx = x - c.getLeft() + v.getScrollX() - c.getTranslationX();
                float cy = y - c.getTop() + v.getScrollY() - c.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight() && canScrollUp(c, cx, cy)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (refreshing) return disableContentWhenRefresh;
        if (!enableRefresh) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = e.getY();
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getY() - downY > touchSlop
                && !canScrollUp(this, e.getX(), e.getY())) {
            if (animator != null) animator.cancel();
            dragging = true;
            lastY = e.getY();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshing) return disableContentWhenRefresh;
        if (!enableRefresh || header == null) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging |= e.getY() - downY > touchSlop;
                if (dragging) {
                    setOffset(Math.max(0, Math.min(headerHeight * 2.5f, offset + (e.getY() - lastY) / 2)));
                    header.onStateChanged(offset >= headerHeight ? RefreshHeader.RELEASE : RefreshHeader.PULL);
                }
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && offset >= headerHeight) {
                    refreshing = true;
                    header.onStateChanged(RefreshHeader.REFRESHING);
                    animateTo(headerHeight, 0);
                    if (refreshListener != null) refreshListener.onRefresh(this);
                } else {
                    animateTo(0, 0);
                }
                dragging = false;
                break;
        }
        return true;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
}
