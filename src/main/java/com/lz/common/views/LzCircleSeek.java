/*
 * Draws a circular gauge: a filled center circle, a full background ring, a gradient progress arc
 * starting at twelve o'clock, optional wrapped center text and a column of section titles. The
 * constructor reads sizes, colors and the min, max and current values from XML attributes, derives
 * the progress fraction and builds the paints. setData later replaces the text and value and
 * requests a redraw. onDraw paints the layers in a fixed order so later ones sit on top, and the
 * two ring methods share one Paint and one RectF, each resetting what the other changed.
 */
package com.lz.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lz.common.tools.DeviceTool;
import com.melvelin.az.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LzCircleSeek extends View {
    private int curValue=0;
    private int maxValue =100;
    private int minValue =0;
    private List<String> sectionTitles=new ArrayList<>();

    int[] colors;
    RectF progressRectF;

    Paint progressPaint,circlePaint;
    TextPaint textPaint;
    Rect textRect;
    CharSequence title;

    /**
     * Fraction of the range covered by curValue, normally 0 to 1; drawPercentRing turns it into a
     * sweep angle.
     */
    float progress;
    //中心圆半径
    int circleRadius;
    //进度环
    int outerRadius;
    //进度条宽度
    int progressWidth;
    //进度条底色
    int progressBgColor;
    //中心圆颜色
    int circleColor;
    private Context context;


    public LzCircleSeek(Context context) {
        this(context, null);
    }

    public LzCircleSeek(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every attribute has a default (60dp center radius, 100dp ring radius, 10dp ring width, white
     * colors, range 0 to 100), and initValues must run only after all three range values are read.
     */
    public LzCircleSeek(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LzCircleSeek, defStyleAttr,
                0);
        circleRadius = typedArray.getDimensionPixelSize(R.styleable.LzCircleSeek_centerSize,
                DeviceTool.dp2px(context,60));
        outerRadius = typedArray.getDimensionPixelSize(R.styleable.LzCircleSeek_outerRadius,
                DeviceTool.dp2px(context,100));
        circleColor = typedArray.getColor(R.styleable.LzCircleSeek_centerColor,
                ContextCompat.getColor(context, R.color.white));
        progressWidth = typedArray.getDimensionPixelSize(R.styleable.LzCircleSeek_progressWidth,
                DeviceTool.dp2px(context,10));
        progressBgColor = typedArray.getColor(R.styleable.LzCircleSeek_progressBgColor,
                ContextCompat.getColor(context, R.color.white));
        maxValue=typedArray.getInteger(R.styleable.LzCircleSeek_maxValue,100);
        minValue=typedArray.getInteger(R.styleable.LzCircleSeek_minValue,0);
        curValue=typedArray.getInteger(R.styleable.LzCircleSeek_curValue,0);
        initValues();
        String sectionStr=typedArray.getString(R.styleable.LzCircleSeek_sectionTitles);
        parseStr2SectionTitleList(sectionStr);
        String colorsStr=typedArray.getString(R.styleable.LzCircleSeek_colors);
        parseStringToLayerColors(colorsStr);

        typedArray.recycle();
        initPaint();
    }

    private void parseStr2SectionTitleList(String sectionStr) {
        if(TextUtils.isEmpty(sectionStr)){
            return;
        }
        // Titles are separated by underscores, so "A_B_C" becomes three entries; Arrays.asList
        // returns a fixed-size list.
        sectionTitles= Arrays.asList(sectionStr.split("_"));
    }

    void initValues(){
        // An out-of-range starting value is reset to minValue rather than moved to the nearer end,
        // so 150 on a 0 to 100 range gives progress 0.
        if(curValue<minValue||curValue>maxValue){
            curValue=minValue;
        }
        // For example min 0, max 100 and cur 40 give 0.4, which drawPercentRing draws as a 144
        // degree arc.
        progress=(curValue-minValue)*1.0f/(maxValue-minValue);
    }
    void initPaint() {
        circlePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressBgColor);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setAntiAlias(true);


        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(context.getResources().getColor(R.color.white));
        textPaint.setTextSize(DeviceTool.dp2px(context,13));

        textRect = new Rect();
        progressRectF = new RectF();

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions go through the same rule in measureView, so unconstrained the view asks
        // for a square area.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置高度和宽度
        setMeasuredDimension(measureView(widthMeasureSpec),measureView(heightMeasureSpec));
    }

    /**
     * 解析色值字符串
     * @param colorsStr #ff2525_#fd0303_#e54e10_#ea9a11
     */
    private void parseStringToLayerColors(String colorsStr){
        if(TextUtils.isEmpty(colorsStr)){
            // Without a colors attribute a fixed five-color gradient is used.
            colorsStr="#e4e4e4_#4da145_#e1a639_#7435ab_#db454f";
        }
        String[] colorArr=colorsStr.split("_");
        colors=new int[colorArr.length];
        try{
            for(int i=0;i<colorArr.length;i++){
                colors[i]=Color.parseColor(colorArr[i]);
            }
        }catch (IllegalArgumentException e){
            // One bad entry fails the whole parse, and the parser's own message is appended to the
            // rethrown exception.
            throw new IllegalArgumentException("色值解析失败 | "+e.getLocalizedMessage());
        }
    }

    /**
     * 根据模式、期望大小测量view
     */
    private int measureView(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if(mode==MeasureSpec.EXACTLY){
            // The minimum side is the ring diameter plus the stroke and a 50px margin on each
            // side; for example outerRadius 300 and width 30 give (300+30+50)*2 = 760, and an
            // exact size below that is raised to it.
            int min=(outerRadius+progressWidth+50)*2;
            if(min>size){
                size=min;
            }
        }else{
            int min=(outerRadius+progressWidth+50)*2;
            // AT_MOST takes the smaller of the minimum and the limit, and UNSPECIFIED takes the
            // minimum itself.
            if(mode==MeasureSpec.AT_MOST){
                size=Math.min(min,size);
            }else{
                size=min;
            }
        }
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画中心圆
        drawCenterCircle(canvas);
        //画背景圆环
        drawBgRing(canvas);
        //画进度圆环
        drawPercentRing(canvas);
        //画中心文字
        drawCenterText(canvas);
        //画分段标题
        drawSectionTitles(canvas);
    }

    void drawCenterCircle(Canvas canvas){
        // The halves use integer division before becoming floats, so a width of 101 centers at 50.
        float x=getWidth()/2;
        float y=getHeight()/2;
        circlePaint.setColor(circleColor);
        Log.d("lxf", "drawCenterCircle: x="+x+", y="+y+", circleRadius="+circleRadius);
        canvas.drawCircle(x,y,circleRadius,circlePaint);
    }
    /**
     * 画中心文字
     */
    void drawCenterText(Canvas canvas){
        if(title==null){
            return;
        }
        // Text wraps at the center circle's diameter and is centered both ways; save and restore
        // keep the translation from shifting the section titles drawn next.
        StaticLayout layout=new StaticLayout(title,textPaint,circleRadius*2, Layout.Alignment.ALIGN_CENTER,1.1f,0.0f,true);
        canvas.save();
        canvas.translate(getWidth()/2-layout.getWidth()/2, getHeight()/2-layout.getHeight()/2);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * 画背景圆环
     */
    void drawBgRing(Canvas canvas){
        progressPaint.setColor(progressBgColor);
        // drawPercentRing leaves its gradient shader on this shared paint, so it is cleared here
        // or the background would be drawn with the previous frame's gradient.
        progressPaint.setShader(null);
        //1.矩形
        int padding=progressWidth/2;
        // The arc rectangle is inset by half the stroke width because strokes are centered on the
        // path, which keeps the ring's outer edge at outerRadius from the center.
        float left=getWidth()/2-outerRadius+padding;
        float top=getHeight()/2-outerRadius+padding;
        float right=getWidth()/2+outerRadius-padding;
        float bottom=getHeight()/2+outerRadius-padding;
        Log.d("lxf", "drawBgRing: left="+left+", right="+right+", top="+top+", bottom="+bottom);
        progressRectF.set(left, top, right, bottom);
        //2.画圆弧
        canvas.drawArc(progressRectF, -90, 360, false, progressPaint);
    }

    void drawPercentRing(Canvas canvas) {
        progressPaint.setStyle(Paint.Style.STROKE);
        //1.矩形
        int padding=progressWidth/2;
        float left=getWidth()/2-outerRadius+padding;
        float top=getHeight()/2-outerRadius+padding;
        float right=getWidth()/2+outerRadius-padding;
        float bottom=getHeight()/2+outerRadius-padding;
        Log.d("lxf", "drawPercentRing: left="+left+", right="+right+", top="+top+", bottom="+bottom);
        progressRectF.set(left, top, right, bottom);
        //2.画进度圆弧，最大360度
        float sweep = 360 * progress;
        // Progress above 1 is capped to a full circle here, since setData stores curValue without
        // range checks.
        if (sweep >= 360) {
            sweep = 360;
        }
        // With null positions the colors spread evenly around the whole circle, so a partial arc
        // shows only the leading colors; the -90 rotation lines the gradient's start up with the
        // arc's start at the top.
        SweepGradient sweepGradient = new SweepGradient(getWidth() /2,getHeight()/2,colors,null);
        Matrix matrix = new Matrix();
        matrix.setRotate(-90,getWidth()/2,getHeight()/2);
        sweepGradient.setLocalMatrix(matrix);
        progressPaint.setShader(sweepGradient);
        canvas.drawArc(progressRectF, -90, sweep, false, progressPaint);
    }
    private void drawSectionTitles(Canvas canvas) {
        if(sectionTitles.size()==0){
            return;
        }
        for(int i=0;i<sectionTitles.size();i++){
            // Titles go at fixed pixel positions, one per 40px row starting at (100, 100),
            // independent of the ring geometry.
            int x=100;
            int y=i*40+100;
            canvas.drawText(sectionTitles.get(i),x,y,textPaint);

        }
    }


    /**
     * 设置中心文字及进度
     */
    public void setData(CharSequence title,int curValue) {
        this.title=title;
        this.curValue=curValue;
        // Unlike initValues this keeps an out-of-range value, so 120 on a 0 to 100 range gives 1.2
        // and drawPercentRing caps the sweep at 360.
        this.progress=(curValue-minValue)*1.0f/(maxValue-minValue);
        invalidate();//强制重绘
    }
}
