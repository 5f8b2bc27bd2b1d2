// Stand-in for BubbleSeekBar, written for this project from its callers.
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A track from min to max split into sections (a mark and a label at each section end) with a
 * thumb at the progress. Touching or dragging moves the thumb; while dragging the value is drawn
 * in a bubble above it. Progress goes to the listener.
 */
public class BubbleSeekBar extends View {
    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    public class ConfigBuilder {
        private float min = BubbleSeekBar.this.min, max = BubbleSeekBar.this.max;
        private int sectionCount = BubbleSeekBar.this.sectionCount;

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder sectionCount(int count) {
            sectionCount = Math.max(1, count);
            return this;
        }

        public void build() {
            BubbleSeekBar.this.min = min;
            BubbleSeekBar.this.max = max;
            BubbleSeekBar.this.sectionCount = sectionCount;
            progress = Math.max(min, Math.min(max, progress));
            makeTexts();
        }
    }

    private float min = 0, max = 100, progress;
    private int sectionCount = 10;
    private SparseArray<String> texts = new SparseArray<>();
    private CustomSectionTextArray customTexts;
    private OnProgressChangedListener listener;
    private boolean dragging;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This stub reads none of the library's bsb_ XML attributes, so a range, section count or
     * colours set in layout XML have no effect; only ConfigBuilder changes them here.
     */
    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(12));
        paint.setStrokeCap(Paint.Cap.ROUND);
        makeTexts();
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        customTexts = customSectionTextArray;
        makeTexts();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float value) {
        progress = Math.max(min, Math.min(max, value));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, Math.round(progress), progress, false);
            listener.getProgressOnFinally(this, Math.round(progress), progress, false);
        }
    }

    /** The bubble is drawn inside this view, so a scrolling container leaves nothing to correct: redraw. */
    public void correctOffsetWhenContainerOnScrolling() {
        // In the library the bubble is a separate window placed by screen position, and this call
        // moves it after a scroll; here it only redraws.
        invalidate();
    }

    /** Section labels: each mark's value, or what the customizer makes of them. */
    private void makeTexts() {
        SparseArray<String> a = new SparseArray<>();
        for (int i = 0; i <= sectionCount; i++) {
            float v = min + (max - min) * i / sectionCount;
            a.put(i, v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format("%.1f", v));
        }
        texts = customTexts == null ? a : customTexts.onCustomize(sectionCount, a);
        invalidate();
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float left() {
        return getPaddingLeft() + dp(18);
    }

    private float right() {
        return getWidth() - getPaddingRight() - dp(18);
    }

    private float xOf(float value) {
        return max == min ? left() : left() + (right() - left()) * (value - min) / (max - min);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize((int) dp(64) + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // These colours are fixed in the stub, unlike the library, where the track, progress and
        // thumb colours come from attributes or ConfigBuilder.
        int active = isEnabled() ? 0xFFFF7A45 : 0xFFB0B0B0, track = 0xFFDDDDE4;
        float y = getPaddingTop() + dp(30), x = xOf(progress);
        paint.setStrokeWidth(dp(3));
        paint.setColor(track);
        canvas.drawLine(left(), y, right(), y, paint);
        paint.setColor(active);
        canvas.drawLine(left(), y, x, y, paint);
        // Marks and labels are always drawn here; the library shows them only when section marks
        // and section text are switched on.
        for (int i = 0; i <= sectionCount; i++) {
            float sx = left() + (right() - left()) * i / sectionCount;
            paint.setColor(sx <= x ? active : track);
            canvas.drawCircle(sx, y, dp(4), paint);
            String t = texts == null ? null : texts.get(i);
            if (t != null) {
                paint.setColor(0xFF666666);
                canvas.drawText(t, sx, y + dp(24), paint);
            }
        }
        paint.setColor(active);
        canvas.drawCircle(x, y, dp(dragging ? 10 : 8), paint);
        if (dragging) {
            canvas.drawCircle(x, y - dp(20), dp(10), paint);
            paint.setColor(0xFFFFFFFF);
            canvas.drawText(String.valueOf(Math.round(progress)), x, y - dp(16), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled()) return false;
        switch (e.getActionMasked()) {
            // Any touch on the track jumps the thumb to that point; the library does this only
            // with touch-to-seek on, and otherwise moves the thumb only when the thumb itself is
            // dragged.
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                dragging = true;
                // fall through: the touch point sets the progress
            case MotionEvent.ACTION_MOVE:
                float w = right() - left();
                progress = w <= 0 ? min : min + (max - min) * Math.max(0, Math.min(1, (e.getX() - left()) / w));
                if (listener != null) listener.onProgressChanged(this, Math.round(progress), progress, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.getProgressOnActionUp(this, Math.round(progress), progress);
                    listener.getProgressOnFinally(this, Math.round(progress), progress, true);
                }
                if (e.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
