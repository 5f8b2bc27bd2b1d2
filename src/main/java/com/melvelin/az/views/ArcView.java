/*
 * Draws a background shape: a filled rectangle whose bottom edge is closed by a downward-bulging
 * curve, with a thin curved border line below it. Colors come from XML attributes, each defaulting
 * to bg_music. onMeasure records the exact width and height, and onDraw builds both shapes from
 * them on the reused path field, placing the curves by dp offsets from the bottom.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lz.common.tools.DeviceTool;
import com.melvelin.az.R;

public class ArcView extends View {
    final String TAG = "ArcView";
    /**
     * Set only in onMeasure and read in onDraw; they stay 0 until an exact size has been measured.
     */
    private int mWidth;
    private int mHeight;
    private int topColor;
    private int bottomColor;

    public ArcView(Context context) {
        this(context,null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    /**
     * The other constructors all end here, so attributes are read and the paint is set up once,
     * whichever constructor is used for inflation.
     */
    public ArcView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        //TypedArray可用于从这些属性值中获取相关属性值
        TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.ArcView);
        //得到styleable里面属性以及对应的属性值
        topColor = ta.getColor(R.styleable.ArcView_top_color, getResources().getColor(R.color.bg_music));
        centerColor = ta.getColor(R.styleable.ArcView_center_color, getResources().getColor(R.color.bg_music));
        bottomColor = ta.getColor(R.styleable.ArcView_bottom_color, getResources().getColor(R.color.bg_music));
        initPaint();
        ta.recycle();
    }

    Paint paintRect;

    void initPaint() {
        paintRect = new Paint();
        paintRect.setAntiAlias(true);
        paintRect.setColor(bottomColor);
        // The 5dp stroke widens every shape drawn with STROKE or FILL_AND_STROKE, including the
        // rectangle's edges.
        paintRect.setStrokeWidth(DeviceTool.dp2px(getContext(), 5));
    }

    private Path path = new Path();
    private int centerColor;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        //上部
        RectF rectF = new RectF(0, 0, mWidth, mHeight - DeviceTool.dp2px(getContext(), 45));
        // The rectangle covers the view from the top down to 45dp above the bottom.
        paintRect.setColor(topColor);
        paintRect.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(rectF, paintRect);
        canvas.restore();
        canvas.save();
        //下部
        /**
         moveTo(float x, float y)
         设置起始位置,如果不设置，Path默认的起始位置为（0，0）点
         */
        path.moveTo(0, mHeight - DeviceTool.dp2px(getContext(), 45));
        /**
         quadTo(float x1, float y1, float x2, float y2)
         在Path中添加一个一个二次贝塞尔曲线
         x1,y1：控制点
         x2,y2：终点
         */
        path.quadTo(mWidth / 2, mHeight - DeviceTool.dp2px(getContext(), 5), mWidth, mHeight - DeviceTool.dp2px(getContext(), 45));
        // The paint still carries topColor from the rectangle, so the bulge matches it. The
        // curve's midpoint is a quarter of each end plus half the control point:
        // 0.25(h-45)+0.5(h-5)+0.25(h-45) gives h-25dp, so the bulge reaches 20dp below the
        // rectangle.
        paintRect.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path, paintRect);
        canvas.restore();

        canvas.save();
        //边线
        paintRect.setColor(Color.parseColor("#aa3b486d"));
        paintRect.setStyle(Paint.Style.STROKE);
        // The path is not reset before this moveTo, so the stroke below outlines both the bulge
        // curve and this lower curve, whose midpoint works out to h-20dp.
        path.moveTo(0, mHeight - DeviceTool.dp2px(getContext(), 40));
        path.quadTo(mWidth / 2, mHeight, mWidth, mHeight - DeviceTool.dp2px(getContext(), 40));
        canvas.drawPath(path, paintRect);
        // Clears the shared path so the next onDraw does not append to this frame's curves.
        path.reset();
        canvas.restore();


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only EXACTLY specs are used; under wrap_content the last recorded size, initially 0 by
        // 0, is kept. Example: match_parent at 1080 by 600 gives mWidth 1080 and mHeight 600.
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        }
        setMeasuredDimension(mWidth, mHeight);
    }


}
