/*
 * Draws concentric rings, one per value, around an optional wrapped center text. The constructor
 * reads the inner radius, ring width, spacing, background color and ring count. setData supplies
 * the text, the per-ring fractions and the color resources, then triggers a redraw. onDraw paints
 * each background ring in full, then an arc over each ring for its value, then the text on top.
 */
package com.lz.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lz.common.tools.DeviceTool;
import com.melvelin.az.R;

public class LzRingChart extends View {
    /**
     * Fractions of a full circle per ring, index 0 being the outermost ring.
     */
    float[] values;
    /**
     * Holds color resource ids, not color values, because drawPercentRing resolves each through
     * getResources().getColor; it needs at least as many entries as values.
     */
    int[] colors;
    RectF ringRectF;
    Paint ringBgPaint;
    TextPaint textPaint;
    Rect textRect;
    CharSequence title;

    private Context context;
    //圆环数量
    int ringCount;

    //中心圆半径
    int innerRadius;
    //环宽度
    int ringWidth;
    //环间距
    int ringSpace;

    //圆环背景色
    int ringBgColor;


    public LzRingChart(Context context) {
        this(context, null);
    }

    public LzRingChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LzRingChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LzRingChart, defStyleAttr, 0);
        innerRadius = typedArray.getDimensionPixelSize(R.styleable.LzRingChart_innerRadius, DeviceTool.dp2px(context, 50));
        ringWidth = typedArray.getDimensionPixelSize(R.styleable.LzRingChart_ringStroke, DeviceTool.dp2px(context, 5));
        ringSpace = typedArray.getDimensionPixelSize(R.styleable.LzRingChart_ringSpace, DeviceTool.dp2px(context, 5));
        ringBgColor = typedArray.getColor(R.styleable.LzRingChart_ringBgColor, ContextCompat.getColor(context, R.color.line_d8));
        ringCount = typedArray.getInt(R.styleable.LzRingChart_ringCount, 1);

        typedArray.recycle();
        initPaint();
    }

    void initPaint() {
        ringBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringBgPaint.setStyle(Paint.Style.STROKE);
        ringBgPaint.setColor(ringBgColor);
        ringBgPaint.setStrokeWidth(ringWidth);


        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(context.getResources().getColor(R.color.main));
        textPaint.setTextSize(DeviceTool.dp2px(context, 13));

        textRect = new Rect();
        ringRectF = new RectF();

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置高度和宽度
        setMeasuredDimension(measureView(widthMeasureSpec), measureView(heightMeasureSpec));
    }

    /**
     * 根据模式、期望大小测量view
     */
    private int measureView(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            // The minimum side is twice the outer radius: inner radius plus every ring width plus
            // the gaps between rings; for example innerRadius 50, width 5, space 5 and two rings
            // give (50+5+10)*2 = 130.
            int min = (innerRadius + ringSpace * (ringCount - 1) + ringWidth * ringCount) * 2;
            if (min > size) {
                size = min;
            }
        } else {
            int min = (innerRadius + ringSpace * (ringCount - 1) + ringWidth * ringCount) * 2;
            // AT_MOST takes the smaller of this minimum and the limit; UNSPECIFIED takes the
            // minimum.
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(min, size);
            } else {
                size = min;
            }
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画背景圆环
        drawBgRing(canvas);
        //画进度圆环
        drawPercentRing(canvas);
        //画中心文字
        drawCenterText(canvas);
    }

    /**
     * 画中心文字
     */
    void drawCenterText(Canvas canvas) {
        if (title == null) {
            return;
        }
        // Text wraps at the inner circle's diameter and is centered on the view.
        StaticLayout layout = new StaticLayout(title, textPaint, innerRadius * 2, Layout.Alignment.ALIGN_CENTER, 1.1f, 0.0f, true);
        canvas.translate(getWidth() / 2 - layout.getWidth() / 2, getHeight() / 2 - layout.getHeight() / 2);
        layout.draw(canvas);
    }

    /**
     * 画背景圆环
     */
    void drawBgRing(Canvas canvas) {
        // The color is reset on each frame because drawPercentRing replaces the ringBgPaint field
        // with a paint set to a ring color.
        ringBgPaint.setColor(ringBgColor);
        // Ring i is stroked at radius innerRadius + (ringCount - i) * ringWidth + (ringCount - 1 -
        // i) * ringSpace - ringWidth / 2 in integer pixels, so i = 0 is outermost; with
        // innerRadius 50, width 5, space 5 and two rings, ring 0 sits at 63 and ring 1 at 53.
        for (int i = 0; i < ringCount; i++) {
            //1.矩形
            float left = getWidth() / 2 - innerRadius - (ringCount - i) * ringWidth - (ringCount - 1 - i) * ringSpace + ringWidth / 2;
            float top = getHeight() / 2 - innerRadius - (ringCount - i) * ringWidth - (ringCount - 1 - i) * ringSpace + ringWidth / 2;
            float right = getWidth() / 2 + innerRadius + (ringCount - i) * ringWidth + (ringCount - 1 - i) * ringSpace - ringWidth / 2;
            float bottom = getHeight() / 2 + innerRadius + (ringCount - i) * ringWidth + (ringCount - 1 - i) * ringSpace - ringWidth / 2;
            ringRectF.set(left, top, right, bottom);
            //2.画圆弧
            canvas.drawArc(ringRectF, 0, 360, false, ringBgPaint);
        }

    }

    void drawPercentRing(Canvas canvas) {
        // Nothing is drawn over the backgrounds until setData supplies a non-empty array.
        if (values == null || values.length == 0) {
            return;
        }
        for (int i = 0; i < values.length; i++) {
            ringBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringBgPaint.setStyle(Paint.Style.STROKE);
            ringBgPaint.setColor(context.getResources().getColor(colors[i]));
            ringBgPaint.setStrokeWidth(ringWidth);

            //1.矩形
            float left = getWidth() / 2 - innerRadius - (ringCount - i) * ringWidth - (ringCount - 1 - i) * ringSpace + ringWidth / 2;
            float top = getHeight() / 2 - innerRadius - (ringCount - i) * ringWidth - (ringCount - 1 - i) * ringSpace + ringWidth / 2;
            float right = getWidth() / 2 + innerRadius + (ringCount - i) * ringWidth + (ringCount - 1 - i) * ringSpace - ringWidth / 2;
            float bottom = getHeight() / 2 + innerRadius + (ringCount - i) * ringWidth + (ringCount - 1 - i) * ringSpace - ringWidth / 2;
            ringRectF.set(left, top, right, bottom);
            //2.画进度圆弧，最大360度
            float sweep = 360 * values[i];
            if (sweep >= 360) {
                sweep = 360;
            }
            canvas.drawArc(ringRectF, -90, sweep, false, ringBgPaint);
        }

    }

    /**
     * 设置中心文字、各环进度及颜色
     */
    public void setData(CharSequence title, float[] values, int[] colors) {
        this.title = title;
        // The arrays are stored as given, so changes the caller makes to them show up on the next
        // redraw.
        this.values = values;
        this.colors = colors;
        invalidate();//强制重绘
    }
}
