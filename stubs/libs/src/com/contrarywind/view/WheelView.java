// Stand-in for Android-PickerView's WheelView, written for this project from its callers.
package com.contrarywind.view;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A vertical wheel: the item on the centre line is the current one. Dragging turns it, a fling
 * carries on, a tap on an item above or below turns to that item; it then settles on one item and
 * tells the listener.
 */
public class WheelView extends View {
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private int visibleCount = 7;
    private boolean cyclic;
    private int textColorCenter = 0xFF2A2A2A;
    private final int textColorOut = 0xFFA8A8A8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Item on the centre line; fractional while turning. */
    private float position;
    private int selected;
    private float downY, lastY;
    private boolean moved;
    private VelocityTracker tracker;
    private ValueAnimator settle;
    private final int touchSlop;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Item text size in sp. */
    public void setTextSize(float sp) {
        // Scales the size as sp, so the user's font size setting applies; the library's WheelView
        // multiplies the value by the display density (dp) and ignores sizes of zero or less.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setItemsVisibleCount(int count) {
        visibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        setCurrentItem(getCurrentItem());
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int index) {
        stopSettle();
        position = selected = index(index);
        invalidate();
    }

    public int getCurrentItem() {
        return index(Math.round(position));
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int index(int k) {
        int n = count();
        if (n == 0) return Math.max(k, 0);
        return cyclic ? Math.floorMod(k, n) : Math.max(0, Math.min(n - 1, k));
    }

    private float itemHeight() {
        return getHeight() > 0 ? (float) getHeight() / visibleCount : paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = (int) (paint.getTextSize() * 2 * visibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize((int) (paint.getTextSize() * 4), widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight(), cy = getHeight() / 2f, cx = getWidth() / 2f;
        paint.setColor(0xFFD5D5D5);
        canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, paint);
        canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, paint);
        int n = count();
        if (n == 0) return;
        int half = visibleCount / 2 + 1;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        // Items are drawn flat, one item height apart and faded with distance from the centre; the
        // library's WheelView draws them on a curved, 3D-like wheel.
        for (int k = (int) Math.floor(position) - half; k <= (int) Math.ceil(position) + half; k++) {
            if (!cyclic && (k < 0 || k >= n)) continue;
            float d = k - position;
            paint.setColor(Math.abs(d) < 0.5f ? textColorCenter : textColorOut);
            paint.setAlpha((int) (255 * Math.max(0.15f, 1 - Math.abs(d) / half)));
            Object item = adapter.getItem(Math.floorMod(k, n));
            // Any other item is shown through String.valueOf, so an Integer 5 reads "5", whereas
            // the library's WheelView pads Integers from 0 to 9 to two digits ("05").
            String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            canvas.drawText(text, cx, cy + d * h + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (count() == 0) return super.onTouchEvent(e);
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(e);
        float h = itemHeight();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSettle();
                downY = lastY = e.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.abs(e.getY() - downY) > touchSlop;
                if (moved) {
                    position -= (e.getY() - lastY) / h;
                    if (!cyclic) position = Math.max(-0.4f, Math.min(count() - 0.6f, position));
                    invalidate();
                }
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target;
                if (moved) {
                    tracker.computeCurrentVelocity(1000);
                    target = Math.round(position - tracker.getYVelocity() * 0.3f / h);
                } else {
                    target = Math.round(position + (e.getY() - getHeight() / 2f) / h);
                    if (e.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                }
                tracker.recycle();
                tracker = null;
                settleAt(cyclic ? target : Math.max(0, Math.min(count() - 1, target)));
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void settleAt(int target) {
        ValueAnimator a = ValueAnimator.ofFloat(position, target);
        a.setDuration(Math.min(600, 150 + (long) (40 * Math.abs(target - position))));
        a.addUpdateListener(v -> {
            position = (float) v.getAnimatedValue();
            invalidate();
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (settle != animation) return;
                settle = null;
                position = getCurrentItem();
                invalidate();
                if (selected != (int) position) {
                    selected = (int) position;
                    if (listener != null) listener.onItemSelected(selected);
                }
            }
        });
        settle = a;
        a.start();
    }

    private void stopSettle() {
        ValueAnimator a = settle;
        settle = null;
        if (a != null) a.cancel();
    }
}
