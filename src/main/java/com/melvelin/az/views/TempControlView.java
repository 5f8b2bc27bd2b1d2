/*
 * Draws a circular temperature dial and, when rotation is enabled, lets the user drag an arrow
 * around it to pick a value. A white centre disc shows curVal with °C, or OFF outside limitMin to
 * limitMax. Around it, an arc fills clockwise from 12 o'clock with a sweep gradient, six labels
 * sit at 60° steps, and an arrow bitmap marks rotateAngle. Value and angle are tied by angleOne,
 * in degrees per unit: rotateAngle = (curVal - minVal) * angleOne. Dragging feeds angle deltas to
 * IncreaseAngle, which rounds them into curVal; lifting the finger snaps the arrow and notifies
 * OnTempChangeListener, while a tap goes to this class's own OnClickListener.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lz.common.tools.DeviceTool;
import com.melvelin.az.R;

public class TempControlView extends View {

    /**
     * 中心圆的半径
     */
    private final int centerRadius;

    /**
     * 环的宽度
     */
    private final int ringWidth;

    /**
     * 分段线的宽度
     */
    private final int sectionWidth;

    /**
     * 按钮宽度
     */
    private int btnWidth = 30;
    private int curVal = 32;
    private int minVal = 32;
    private int maxVal = 57;

    /**
     * Inclusive range in which curVal is shown as a temperature; outside it the centre reads OFF
     * and a finished drag resets to OFF.
     */
    private int limitMax = 57;
    private int limitMin = 37;

    /**
     * Drawn evenly around the dial, so six titles put one every 60°; the length also sets the
     * spare span in initValues.
     */
    private final String[] seekTitles = new String[]{"OFF", "37", "42", "47", "52", "57"};
    float angleOne = 1;
    private final Bitmap buttonImage;
    private final Context context;
    /**
     * Arrow angle in degrees clockwise from 12 o'clock, kept between 0 and 360 while dragging;
     * currentAngle is the last finger angle in calcAngle's frame.
     */
    private float rotateAngle = 0;
    private float currentAngle = 0;
    private Paint centerPaint;
    private Paint ringPaint;
    private Paint emptyArcPaint;
    private Paint tempFlagPaint;
    private Paint buttonPaint;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private Paint tempPaint;
    private Paint tempWordPaint;
    private boolean canRotate = false;
    private boolean isDown;
    private boolean isMove;
    private OnTempChangeListener onTempChangeListener;
    private OnClickListener onClickListener;

    String TAG = "LzTempControl";

    public TempControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LzTempControl, defStyleAttr, 0);
        centerRadius = ta.getDimensionPixelSize(R.styleable.LzTempControl_centerRadius, DeviceTool.dp2px(context, 44f));
        ringWidth = ta.getDimensionPixelSize(R.styleable.LzTempControl_ringWidth, DeviceTool.dp2px(context, 10f));
        sectionWidth = ta.getDimensionPixelSize(R.styleable.LzTempControl_sectionWidth, DeviceTool.dp2px(context, 30f));
        btnWidth = ta.getDimensionPixelSize(R.styleable.LzTempControl_btnWidth, DeviceTool.dp2px(context, 20f));
        // The minVal attribute feeds both minVal and limitMin, and maxVal both maxVal and limitMax
        // (the limitMin and limitMax attributes are not read). Each pair differs only when its
        // attribute is absent (minVal 32, limitMin 37).
        curVal = ta.getInt(R.styleable.LzTempControl_curVal, 32);
        minVal = ta.getInt(R.styleable.LzTempControl_minVal, 32);
        maxVal = ta.getInt(R.styleable.LzTempControl_maxVal, 57);
        limitMax = ta.getInt(R.styleable.LzTempControl_maxVal, 57);
        limitMin = ta.getInt(R.styleable.LzTempControl_minVal, 37);
        buttonImage = BitmapFactory.decodeResource(getResources(), R.drawable.temparrow);
        // initValues needs minVal and maxVal already read, and it must run before rotateAngle is
        // derived from angleOne; with the defaults curVal equals minVal, so the arrow starts at 0°
        // and the centre shows OFF.
        initValues();
        rotateAngle = (curVal - minVal) * angleOne;
        initPaint();
    }

    public TempControlView(Context context) {
        this(context, null);
    }

    public TempControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wid = measureView(widthMeasureSpec);
        int hei = measureView(heightMeasureSpec);
        setMeasuredDimension(wid, hei);
    }

    /**
     * Wanted size is twice centerRadius + sectionWidth + ringWidth + btnWidth, which is 208dp with
     * the defaults (44 + 30 + 10 + 20 = 104). EXACTLY takes the larger of that and the given size,
     * AT_MOST takes the smaller, and any other mode takes the wanted size.
     */
    private int measureView(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = Math.max((centerRadius + sectionWidth + ringWidth + btnWidth) * 2, specSize);
        } else {
            result = (centerRadius + sectionWidth + ringWidth + btnWidth) * 2;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Spreads maxVal - minVal units over the full circle plus one extra section. Defaults: step
     * 25, un 25 / 5 = 5, angleOne 360 / 30 = 12, so 37 sits at 60° and 57 at 300°, exactly under
     * their labels, leaving the last 60° to OFF.
     */
    private void initValues() {
        float step = maxVal - minVal;
        float un = step / (seekTitles.length - 1);
        angleOne = 360.f / (step + un);
        Log.d(TAG, "------ angleOne = " + angleOne);
    }

    private void initPaint() {
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.WHITE);
        SweepGradient sweepGradient = new SweepGradient(getWidth() / 2, getWidth() / 2, new int[]{
                0xFFFFFFFF, Color.argb(255, 0, 117, 255)
        }, null);
        Matrix matrix = new Matrix();
        matrix.setRotate(-90, getWidth() / 2, getHeight() / 2);
        sweepGradient.setLocalMatrix(matrix);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setShader(sweepGradient);
        ringPaint.setStrokeWidth(dp2px(10));
        ringPaint.setStyle(Paint.Style.STROKE);
        emptyArcPaint = new Paint();
        emptyArcPaint.setAntiAlias(true);
        emptyArcPaint.setColor(Color.parseColor("#FFFFFF"));
        emptyArcPaint.setStrokeWidth(dp2px(10));
        emptyArcPaint.setStyle(Paint.Style.STROKE);
        tempFlagPaint = new Paint();
        tempFlagPaint.setAntiAlias(true);
        tempFlagPaint.setTextSize(sp2px(12));
        tempFlagPaint.setColor(Color.parseColor("#00FFFF"));
        tempFlagPaint.setStyle(Paint.Style.FILL);
        buttonPaint = new Paint();
        tempFlagPaint.setAntiAlias(true);
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setTextSize(sp2px(30));
        tempPaint.setColor(Color.argb(255, 86, 86, 86));
        tempPaint.setStyle(Paint.Style.FILL);
        tempWordPaint = new Paint();
        tempWordPaint.setAntiAlias(true);
        tempWordPaint.setTextSize(sp2px(10));
        tempWordPaint.setColor(Color.parseColor("#999999"));
        tempWordPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCenterTemp(canvas);
        drawScale(canvas);
        drawSectionText(canvas);
        drawButton(canvas);
    }

    private void drawScale(Canvas canvas) {
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        canvas.rotate(0);
        int fullArcRadius = centerRadius + sectionWidth;
        RectF rectF = new RectF(
                -fullArcRadius,
                -fullArcRadius,
                fullArcRadius,
                fullArcRadius
        );

        // This local hides the rotateAngle field: the arc follows the rounded curVal and so moves
        // in whole units, while the arrow in drawButton follows the field continuously. Below
        // minVal the sweep is clamped to 0. Canvas angles start at 3 o'clock, so -90 starts the
        // fill at 12 o'clock; for example, curVal 42 with angleOne 12 sweeps 120°.
        float rotateAngle = Math.max(0, curVal - minVal) * angleOne;

        canvas.drawArc(rectF, -90, rotateAngle, false, ringPaint);
        canvas.drawArc(rectF, rotateAngle - 90, 360 - rotateAngle, false, emptyArcPaint);
        canvas.restore();
    }

    private void drawSectionText(Canvas canvas) {
        canvas.save();
        // Title i sits at i * 60° clockwise from 12 o'clock, on radius centerRadius + sectionWidth
        // / 2, centred horizontally by half its width. The last term shifts the baseline
        // vertically toward the centre by up to half of 10sp: down for OFF at the top, up for the
        // title at the bottom.
        float sectionAngle = 360f / seekTitles.length;
        int writeVer = sp2px(10);
        for (int i = 0; i < seekTitles.length; i++) {
            String s = seekTitles[i];
            float swid = tempFlagPaint.measureText(s);
            float t = (i * sectionAngle) - 90;
            float xx = getWidth() / 2 - swid / 2 + (centerRadius + sectionWidth / 2) * (float) Math.cos(t * Math.PI / 180);
            float yy = getHeight() / 2 + (centerRadius + sectionWidth / 2) * (float) Math.sin(t * Math.PI / 180) +
                    (writeVer / 2) * (float) Math.sin((t + 180) * Math.PI / 180);
            Log.d(TAG,"分段文本的坐标 t=" + t + ", x=" + xx + ", y=" + yy);
            canvas.drawText(s, xx, yy, tempFlagPaint);
        }
        canvas.restore();
    }

    /**
     * Before rotation the bitmap hangs below the centre, horizontally centred and 10px beyond the
     * arc radius; rotating by rotateAngle - 180 puts it at 12 o'clock at angle 0 and then moves it
     * clockwise, in step with the arc.
     */
    private void drawButton(Canvas canvas) {
        canvas.save();
        int bw = buttonImage.getWidth();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        canvas.rotate(rotateAngle - 180);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        canvas.drawBitmap(buttonImage, -bw / 2, centerRadius + sectionWidth + 10, buttonPaint);
        canvas.restore();
    }

    private void drawCenterTemp(Canvas canvas) {
        canvas.save();
        int w = getWidth();
        int h = getHeight();
        float x = w / 2f;
        float y = h / 2f;
        canvas.drawCircle(x, y, centerRadius, centerPaint);
        canvas.translate(x, y);

        String str = "OFF";
        if (curVal >= limitMin && curVal <= limitMax) {
            str = curVal + "°C";
        }
        float sw = tempPaint.measureText(str);
        // The value's baseline sits on the centre line, so the value is drawn above it. chr is
        // half of ascent + descent, a negative number, so -(chr * 2) puts the caption's baseline
        // below the centre by about the value's text height.
        float chr = (tempPaint.ascent() + tempPaint.descent()) / 2;
        canvas.drawText(str, -sw / 2, 0, tempPaint);
        String str2 = "目标温度";
        float sw2 = tempWordPaint.measureText(str2);
        canvas.drawText(str2, -sw2 / 2, -(chr * 2), tempWordPaint);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without canRotate the view handles touches as a plain View; with it, every event returns
        // true, so the whole gesture keeps arriving here.
        if (canRotate) {
            int action = event.getAction();
            float angle = 0;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    isDown = true;
                    currentAngle = calcAngle(event.getX(), event.getY());
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    isMove = true;
                    float x = event.getX();
                    float y = event.getY();
                    angle = calcAngle(x, y);
                    // Wrapping into -180..180 stops a jump when the finger crosses 3 o'clock,
                    // where calcAngle goes from near 360 to near 0: moving from 350 to 10 gives
                    // -340, corrected to +20.
                    float temp = angle - currentAngle;
                    if (temp < -180) {
                        temp += 360;
                    } else if (temp > 180) {
                        temp -= 360;
                    }
                    IncreaseAngle(temp);
                    currentAngle = angle;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (isDown) {
                        // A tap without movement changes nothing and reports the value to the click listener.
                        if (isMove) {
                            // Snaps the arrow to the whole value. A value above limitMax or below
                            // limitMin resets to the OFF position, just below limitMin.
                            rotateAngle = (curVal - minVal) * 1 * angleOne;
                            Log.d(TAG, "------- 指针角度 rotateAngle = " + rotateAngle + ", curVal=" + curVal);
                            if (curVal < limitMin || curVal > limitMax) {
                                rotateAngle = 0;
                                curVal = limitMin - 1;
                            }
                            invalidate();
                            // The listener gets the snapped curVal, which is limitMin - 1 (36 with
                            // the defaults) when the drag ended outside the limits.
                            if (onTempChangeListener != null) {
                                onTempChangeListener.change(curVal);
                            }
                            isMove = false;
                        } else if (onClickListener != null) {
                            onClickListener.onClick(curVal);
                        }
                        isDown = false;
                    }
                    break;
                }
            }
        } else {
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Returns the finger's angle in degrees clockwise from 3 o'clock around the view centre, with
     * screen y growing downward: right gives 0, below 90, left 180, above-right near 360. Straight
     * above gives -90 rather than 270, the same direction, which the move handler's wrap absorbs.
     */
    private float calcAngle(float x, float y) {
        double angle = 0;
        x = x - (getWidth() / 2);
        y = y - (getHeight() / 2);
        if (x != 0) {
            float xy = Math.abs(y / x);
            if (x > 0) {
                if (y >= 0) {
                    angle = Math.atan(xy);
                } else {
                    angle = 2 * Math.PI - Math.atan(xy);
                }
            } else {
                if (y >= 0) {
                    angle = Math.PI - Math.atan(xy);
                } else {
                    angle = Math.PI + Math.atan(xy);
                }
            }
        } else {
            if (y > 0) {
                angle = Math.PI / 2;
            } else {
                angle = -Math.PI / 2;
            }
        }

        return (float) (angle * 180 / Math.PI);
    }

    /**
     * Clamps the arrow to 0..360 and rounds it to the nearest whole unit. With angleOne 12, 125°
     * gives 10.42, which truncates to 10 after adding 0.5, so curVal is 42; 360° gives 30, so
     * curVal is 62, beyond limitMax, and release turns it to OFF.
     */
    private void IncreaseAngle(float temp) {
        rotateAngle += temp;
        if (rotateAngle < 0) {
            rotateAngle = 0;
        } else if (rotateAngle > 360) {
            rotateAngle = 360;
        }

        float one = rotateAngle / angleOne;
        curVal = (int) ((one / 1) + 0.5) + minVal;

    }

    /**
     * Out-of-range values fall back to minVal, which with the defaults lies below limitMin and so
     * shows OFF; this uses the current angleOne and notifies no listener.
     */
    public void setNewVal(int val) {
        curVal = (val > limitMax || val < limitMin) ? minVal : val;
        rotateAngle = (curVal - minVal) * angleOne;
        invalidate();
    }

    public void setTemp(int curVal) {
        setTemp(minVal, maxVal, curVal);
    }

    /**
     * Clamps only below minVal and leaves the limits alone. angleOne becomes 240 / (maxVal -
     * minVal), not the initValues spacing: for 32..57 that is 9.6, so 57 sits at 240° and a full
     * 360° drag rounds to 70.
     */
    public void setTemp(int minVal, int maxVal, int curVal) {
        this.minVal = minVal;
        this.maxVal = maxVal;
        if (curVal < minVal) {
            this.curVal = minVal;
        } else {
            this.curVal = curVal;
        }
        this.angleOne = 240f / (maxVal - minVal) / 1;
        rotateAngle = (this.curVal - minVal) * 1 * angleOne;
        invalidate();
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    public boolean getCanRotate() {
        return canRotate;
    }

    public void setOnTempChangeListener(OnTempChangeListener listener) {
        this.onTempChangeListener = listener;
    }

    /**
     * Overloads rather than replaces View.setOnClickListener, taking this class's interface, which
     * receives the value. This listener fires only on a tap while canRotate is true, since other
     * touches go to View's own handling.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

    public interface OnTempChangeListener {
        void change(int temp);
    }

    public interface OnClickListener {
        void onClick(int temp);
    }
}
