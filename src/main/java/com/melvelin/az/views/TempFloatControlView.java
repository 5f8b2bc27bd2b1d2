/*
 * Draws a temperature control pinned to the right edge of the view and lets the user change the
 * value by dragging around a circle. Collapsed, it shows a white half-circle with a scaled icon,
 * and a tap expands it. Expanded, it draws a gradient arc and a half-circle of ticks from minTemp
 * to maxTemp centered near the right edge, with the value as text. Drag angles measured by
 * calcAngle feed IncreaseAngle, which turns rotateAngle into temperature. On release, the value is
 * clamped and reported to OnTempChangeListener. setTemp sets the range and recomputes the degrees
 * per step.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melvelin.az.R;

/**
 * 浮动温度提示框
 */
public class TempFloatControlView extends View {
    private String TAG = "TempFloatControlView";

    // 原气泡宽高
    private int origWidth = dp2px(75);
    /**
     * Expanded size applied by unshrink; onSizeChanged then reduces whichever size is in effect to
     * a square of the shorter side.
     */
    private int origHeight = dp2px(144);

    // 宽高
    private int width, height;
    /**
     * Inset of the dial center from the right edge, shared by drawScale and calcAngle so that
     * touches are measured around the drawn center.
     */
    private float offset;

    // 表盘半径
    private int dialRadius;

    // 表盘刻度画笔
    private Paint dialPaint;

    // 圆盘画笔
    private Paint centerPaint;

    // 圆弧画笔
    private Paint arcPaint;

    // 空圆弧画笔
    private Paint emptyArcPaint;

    // 外部刻度高度
    private int scaleHeight = dp2px(10);
    /**
     * Length of the ticks drawn every tempLevel degrees from minTemp; all other ticks use
     * scaleHeight.
     */
    private int scaleHeightLong = dp2px(16);

    // 温度
    private int temperature = 42;

    // 最小加热温度
    private int minTemp = 36;

    // 最大加热温度
    private int maxTemp = 57;

    // 每度的弧度
    private float angleOne = 180.0f / (maxTemp - minTemp);

    // 当前角度
    private float currentAngle;

    // 旋转角度
    private float rotateAngle;

    // 标题
    private Paint titlePaint;

    // 标题
    private Paint tempFlagPaint;
    // 温度
    private Paint tempPaint;
    // 温度单位
    private Paint tempWordPaint;

    private OnTempChangeListener onTempChangeListener;

    private boolean isDown;

    /**
     * Set by any ACTION_MOVE; the value is clamped and reported on release only if the pointer
     * moved, so a plain tap on the expanded dial changes nothing.
     */
    private boolean isMove;
    /**
     * Called on every collapsed tap with no null check, so it must be set before the user can
     * touch the view.
     */
    private OnClickListener onClickListener;

    /**
     * Decoded once at construction; onDraw scales a fresh copy to 0.6 on each collapsed draw.
     */
    private Bitmap bitShrink = BitmapFactory.decodeResource(getResources(), R.drawable.temp);

    // 是否展开显示刻度
    private boolean showSeek = false;

    private boolean hasDraw = false;
    private boolean canRotate = false;

    public boolean isShowSeek() {
        return showSeek;
    }

    public TempFloatControlView(Context context) {
        this(context, null);
    }

    public TempFloatControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempFloatControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        offset = dp2px(4);
        dialPaint = new Paint();
        dialPaint.setAntiAlias(true);
        dialPaint.setStrokeWidth(dp2px(2));
        dialPaint.setStyle(Paint.Style.STROKE);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.WHITE); // 画笔颜色

        int[] mColors = new int[]{
                //主视觉色 #5036f9 #f06270
                Color.argb(255, 80, 54, 249), Color.argb(255, 240, 98, 112),
        };
        // Two-color sweep gradient used as the shader of arcPaint; its local matrix turns the
        // start by 80 degrees, the same start angle drawScale passes to drawArc.
        SweepGradient sg = new SweepGradient(getWidth() / 2, getWidth() / 2, mColors, null);

        //矩阵
        Matrix matrix = new Matrix();
        //旋转
        matrix.setRotate(80.0f, getWidth() / 2, getHeight() / 2);
        //应用
        sg.setLocalMatrix(matrix);

        // 圆弧画笔
        arcPaint=new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setShader(sg);
        arcPaint.setStrokeWidth(dp2px(6));
        arcPaint.setStyle(Paint.Style.STROKE);

        // 空圆弧画笔
        emptyArcPaint = new Paint();
        emptyArcPaint.setAntiAlias(true);
        emptyArcPaint.setColor(Color.parseColor("#FFFFFF")); // 画笔颜色
        emptyArcPaint.setStrokeWidth(dp2px(10));
        emptyArcPaint.setStyle(Paint.Style.STROKE);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(sp2px(15));
        titlePaint.setColor(Color.parseColor("#3B434E"));
        titlePaint.setStyle(Paint.Style.STROKE);

        tempFlagPaint = new Paint();
        tempFlagPaint.setAntiAlias(true);
        tempFlagPaint.setTextSize(sp2px(14));
        tempFlagPaint.setColor(Color.parseColor("#FFFFFF"));
        tempFlagPaint.setStyle(Paint.Style.FILL);
        tempFlagPaint.setAntiAlias(true);

        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setTextSize(sp2px(18));
        tempPaint.setColor(Color.rgb(86, 86, 86));
        tempPaint.setStyle(Paint.Style.FILL);

        tempWordPaint = new Paint();
        tempWordPaint.setAntiAlias(true);
        tempWordPaint.setTextSize(sp2px(16));
        tempWordPaint.setColor(Color.rgb(170, 170, 170));
        tempWordPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 缩小
     */
    public void shrink() {

        // The existing layout params are changed in place, so the view must already have them (be
        // added to a parent) before shrink or unshrink runs.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = dp2px(60);
        layoutParams.height = dp2px(60);
        setLayoutParams(layoutParams);

        showSeek = false;
        invalidate();
    }

    /**
     * 展开
     */
    public void unshrink() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = origWidth;
        layoutParams.height = origHeight;
        setLayoutParams(layoutParams);

        showSeek = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height become the shorter side, e.g. a 75x144dp view gives a 75dp square;
        // calcAngle uses these, not getWidth().
        height = Math.min(h, w);
        width = height;
        // Integer math multiplies before dividing: for a 200px side at density 1 this is 160 + 20
        // - 10 = 170px, the radius where ticks begin.
        dialRadius = width * 4/5 + width / 10 - dp2px(10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!showSeek) {
            canvas.save();
            // 绘制大圆
            canvas.drawCircle(getWidth(), getHeight() / 2, (getHeight()/2), centerPaint);

            Matrix matrix = new Matrix();
            matrix.postScale(0.6f, 0.6f);//设置缩放比例
            Bitmap bitmap = bitShrink;
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            canvas.drawBitmap(bitmap, dp2px(40), (getHeight() - bitmap.getHeight()) / 2, null);
            canvas.restore();
        }else {
            drawScale(canvas);
            drawTemp(canvas);
        }
    }

    // 刻度
    private void drawScale(Canvas canvas) {
        // 弧
        canvas.save();
        // 绘制大圆
        canvas.drawCircle(getWidth() - offset, getHeight() / 2, getWidth() * 4/5, centerPaint);

        canvas.translate(getWidth() - offset, getHeight() / 2); // 将位置移动画布圆心
        canvas.rotate(0); // 旋转画布

        // 外空圆弧角度
        float emptyArcAngle = 200;

        // Same radius as dialRadius before its 10dp inset, so the arc sits just outside the ticks;
        // the 200-degree sweep from 80 runs clockwise through the left side.
        float size = getWidth() * 4/5 + getWidth() / 10;

        // 实圆弧
        canvas.drawArc(new RectF(-size, -size, size, size), 80, emptyArcAngle, false, arcPaint);
        canvas.restore();

        // 刻度,半圆，180度
        canvas.save();
        // Integer division: a 36 to 57 range gives 21 / 5 = 4, so long ticks fall at 36, 40, 44
        // and so on. A range under 5 degrees makes this zero and the modulo below would throw.
        int tempLevel = (maxTemp - minTemp) / 5;
        canvas.translate(getWidth() - offset, getHeight() / 2); // 将位置移动画布圆心
        // After this rotation the first tick points straight down, and each clockwise step of
        // angleOne moves up the left side, so maxTemp ends at the bottom and minTemp at the top.
        canvas.rotate(180); // 旋转画布

        // 未选刻度为灰色
        dialPaint.setColor(Color.parseColor("#C4C4C4"));
        // Ticks above the current temperature are gray; the next loop draws the current value down
        // to minTemp in color, so the two loops together draw every degree of the range exactly
        // once.
        for (int i = maxTemp; i > temperature; i--) {
            if ((i - minTemp) % tempLevel == 0) {
                canvas.drawLine(0, -dialRadius, 0, -dialRadius + scaleHeightLong, dialPaint);
            } else
                canvas.drawLine(0, -dialRadius, 0, -dialRadius + scaleHeight, dialPaint);

            // 旋转弧度
            canvas.rotate(angleOne);
        }

        for( int i = temperature; i >= minTemp; i--){
            if ((i - minTemp) % tempLevel == 0){
                dialPaint.setColor(Color.parseColor("#E37364"));
                canvas.drawLine(0, -dialRadius, 0, -dialRadius + scaleHeightLong, dialPaint);
            } else {
                dialPaint.setColor(Color.parseColor("#3CB7EA"));
                canvas.drawLine(0, -dialRadius, 0, -dialRadius + scaleHeight, dialPaint);
            }
            // 旋转弧度
            canvas.rotate(angleOne);
        }
        canvas.restore();
    }

    private void drawTemp(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth(), getHeight() / 2); // 将位置移动画布圆心

        // 温度
        String temp = temperature + "°C";

        // The minimum value is shown as OFF rather than as a number.
        if (temperature == minTemp){
            temp = "OFF";
        }

        float tempDWidth = tempPaint.measureText(temp);
        // Half of ascent plus descent is the offset from baseline to text middle, so drawing at
        // its negation centers the text on the dial's horizontal axis.
        float tempDHeight = (tempPaint.ascent() + tempPaint.descent()) / 2;
        // The text ends 5dp left of the right edge.
        canvas.drawText(temp, -tempDWidth - dp2px(5), -tempDHeight, tempPaint);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Collapsed mode ignores moves: a tap release expands the view and reports the current
        // temperature.
        if( ! showSeek){
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDown = true;
                    break;
                case MotionEvent.ACTION_UP:
                    isDown = false;
                    unshrink();
                    onClickListener.onClick(temperature);
                    break;
            }
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                // calcAngle grows clockwise on screen; negating it makes counterclockwise drags
                // positive, which raises the value because minTemp is at the top and maxTemp at
                // the bottom.
                currentAngle = 0 - calcAngle(event.getX(), event.getY());
                Log.d(TAG, "---------currentAngle=" + currentAngle);
                break;
            case MotionEvent.ACTION_MOVE:
                isMove = true;

                if (temperature >= maxTemp){
                    temperature = maxTemp;
                }
                float angle = 0 - calcAngle(event.getX(), event.getY());
                Log.d(TAG, "---------angle=" + angle);
                float diffAngle = angle - currentAngle;

                // Fixes the jump across the 0/360 seam, e.g. a move from calcAngle 350 to 5 gives
                // -5 - (-350) = 345, which becomes -15.
                if (diffAngle < -180) {   //一负一正，向右滑动到0点，角度变为负值，形成加角度
                    diffAngle = 360 + diffAngle;
                } else if (diffAngle > 180) {  //一负一正，向左滑动到0点，角度变为正值，形成减角度
                    diffAngle = diffAngle - 360;
                }

                IncreaseAngle(diffAngle * 1);
                currentAngle = angle;

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is handled like a release, so a drag taken over by the system still
                // commits the value.
                if (isDown) {
                    if(isMove){
                        if (temperature > maxTemp){
                            temperature = maxTemp;
                        } else if (temperature < minTemp){
                            temperature = minTemp;
                        }
                        // Snaps rotateAngle back to the clamped value, dropping any extra turn
                        // IncreaseAngle allowed beyond the 180 degrees that reach maxTemp.
                        rotateAngle = 1 * (temperature - minTemp) * angleOne;
                        invalidate();

                        if (onTempChangeListener != null) {
                            onTempChangeListener.change(temperature);
                        }

                        isMove = false;
                    }

                    isDown = false;
                }
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //规定父布局不要拦截事件
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    private float calcAngle(float x, float y) {
        // Offsets are taken from the dial center (side minus offset, half the side), which matches
        // drawScale when the view is taller than it is wide.
        float xx = x - (width - offset);
        float yy = y - height / 2;
        double angle;
        if (xx != 0) {
            // 正切=对边/邻边
            double tempAngle = Math.abs(yy / xx);
            if (xx > 0) {
                if (yy >= 0) // 第四象限
                    angle = Math.atan(tempAngle);
                else { // 第一象限
                    // Screen y points down, so results run clockwise from the +x axis in [0, 360);
                    // e.g. a touch 10px left of and 10px above center gives atan(1) = 45 and 180 +
                    // 45 = 225.
                    angle = Math.PI * 2 - Math.atan(tempAngle);
                }
            } else {
                if (yy >= 0) { // 第三象限
                    angle = Math.PI - Math.atan(tempAngle);
                } else // 第二象限
                    angle = Math.PI + Math.atan(tempAngle);
            }
        } else {
            // A touch straight above, or exactly at, the center returns -90 rather than 270.
            if (yy > 0) {
                angle = Math.PI / 2;
            } else
                angle = -Math.PI / 2;
        }
        return (float) (angle * 180 / Math.PI);
    }

    private void IncreaseAngle(float a) {
        // rotateAngle may rise to 360, but anything past 180 already maps to maxTemp and is capped
        // below.
        this.rotateAngle += a;

        if(this.rotateAngle < 0){
            this.rotateAngle = 0;
        } else if (this.rotateAngle > 360) {
            this.rotateAngle = 360;
        }

        // Rounds to the nearest step: with 36 to 57, angleOne is about 8.571, so a rotateAngle of
        // 25 gives 2.917 + 0.5, truncated to 3, for 39.
        temperature = (int) (rotateAngle / angleOne / 1 + 0.5) + minTemp;

        if(temperature >= maxTemp){
            temperature = maxTemp;
        }
    }

    /**
     * @param temp 目标温度
     */
    public void setTemp(int temp) {
        setTemp(minTemp, maxTemp, temp);
    }

    /**
     * 设置最小温度和最大温度 及 当前的水温
     *
     * @param minTemp 最小温度
     * @param maxTemp 最大温度
     * @param temp    温度
     */
    public void setTemp(int minTemp, int maxTemp, int temp) {
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        // An out-of-range target falls back to minTemp, which drawTemp shows as OFF.
        if (temp >= minTemp && temp <= maxTemp){
            this.temperature = temp;
        }else {
            this.temperature = minTemp;
        }

        // maxTemp must exceed minTemp or this divides by zero; drawScale also needs a gap of at
        // least 5.
        angleOne = 180.0f / (this.maxTemp - this.minTemp) / 1.0f;
        rotateAngle = 1 * (temperature - minTemp) * angleOne;
        invalidate();
    }

    public void setCanRotate(boolean flag) {
        this.canRotate = flag;
    }

    public boolean getCanRotate() {
        return canRotate;
    }

    public void setOnTempChangeListener(OnTempChangeListener onTempChangeListener) {
        this.onTempChangeListener = onTempChangeListener;
    }

    public void setOnClickListener(OnClickListener l) {
        this.onClickListener = l;
    }

    public interface OnTempChangeListener {
        void change(int temp);
    }

    public interface OnClickListener {
        void onClick(int temp);
    }

    public int dp2px(float dp) {
        // Truncates toward zero, so fractional pixel results are dropped.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

    private int sp2px(float dp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, getResources().getDisplayMetrics());
    }
}
