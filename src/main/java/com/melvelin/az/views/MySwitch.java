/*
 * Toggle switch made of an inflated track that holds a knob view, styled from XML attributes.
 * setMs_checked applies the checked state: it sets the knob's alignment, at the start when off and
 * at the end when on, and the colors of both knob and track. A tap on the track flips the state
 * through that same method and then tells the OnCheckChangeListener the new value. Calling
 * setMs_checked directly changes the look without notifying anyone.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.lz.common.tools.DeviceTool;
import com.melvelin.az.R;

public class MySwitch extends RelativeLayout {

    /**
     * Color defaults are blue for both knob states, gray for the unchecked track and white for the
     * checked track. circleRadius and circleMargin default to 15 and 2 and are later passed to
     * DeviceTool.dp2px as corner radii.
     */
    private int circleColor,checkedCircleColor,bgColor,checkedBgColor,circleRadius,circleMargin;

    public void setCheckChangeListener(OnCheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    boolean ms_checked = false;
    View root,viewCircle;
    Context context;

    OnCheckChangeListener checkChangeListener;

    public interface OnCheckChangeListener
    {
        void onCheckChange(MySwitch view,boolean checked);
    }

    public MySwitch(Context context) {
        this(context,null);
    }

    public MySwitch(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MySwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context,attrs,defStyleAttr,0);
    }

    public MySwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        root = LayoutInflater.from(context).inflate(R.layout.view_switch,this);
        viewCircle = root.findViewById(R.id.view_circle);

        // The array is recycled only after every value has been read and the initial state has
        // been applied.
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.MySwitch,defStyleAttr,0);

        circleColor = ta.getColor(R.styleable.MySwitch_circleColor, Color.BLUE);
        checkedCircleColor = ta.getColor(R.styleable.MySwitch_checkedCircleColor, Color.BLUE);
        bgColor = ta.getColor(R.styleable.MySwitch_bgColor, Color.GRAY);
        checkedBgColor = ta.getColor(R.styleable.MySwitch_checkedBgColor, Color.WHITE);
        circleRadius = ta.getDimensionPixelSize(R.styleable.MySwitch_circleSize,15);
        // setMs_checked reads circleMargin, so it is assigned first.
        circleMargin = ta.getDimensionPixelSize(R.styleable.MySwitch_circleMargin,2);
        setMs_checked(ta.getBoolean(R.styleable.MySwitch_checked, false));
        ta.recycle();

        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state changes before the callback, so the listener's checked argument and
                // isMs_checked already agree on the new value.
                setMs_checked(!ms_checked);
                if(checkChangeListener != null)
                {
                    checkChangeListener.onCheckChange(MySwitch.this,ms_checked);
                }
            }
        });

    }

    /**
     * The cast requires viewCircle to sit in a RelativeLayout. In each branch the solid background
     * colors are set first and then replaced by the gradient drawables, so the drawables decide
     * the final look.
     */
    public void setMs_checked(boolean ms_checked) {
        this.ms_checked = ms_checked;
        LayoutParams layoutParams = (LayoutParams) viewCircle.getLayoutParams();
        if(ms_checked)
        {
            root.setBackgroundColor(checkedBgColor);
            viewCircle.setBackgroundColor(checkedCircleColor);
            // -1 is RelativeLayout.TRUE. The start rule is removed so the knob is not pinned to
            // both edges at once.
            layoutParams.addRule(ALIGN_PARENT_END,-1);
            layoutParams.removeRule(ALIGN_PARENT_START);
            viewCircle.setLayoutParams(layoutParams);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DeviceTool.dp2px(context,circleRadius));
            drawable.setColor(checkedCircleColor);
            viewCircle.setBackground(drawable);

            // The track's corner radius is the knob radius plus the margin, so its ends wrap the
            // knob; with the defaults the value passed is 15 + 2 = 17.
            int radiusRoot = DeviceTool.dp2px(context,circleRadius + circleMargin);

            GradientDrawable gdRoot = new GradientDrawable();
            gdRoot.setShape(GradientDrawable.RECTANGLE);
            gdRoot.setCornerRadius(radiusRoot);
            gdRoot.setColor(checkedBgColor);
            root.setBackground(gdRoot);
        }
        else
        {
            root.setBackgroundColor(bgColor);
            viewCircle.setBackgroundColor(circleColor);
            layoutParams.addRule(ALIGN_PARENT_START,-1);
            layoutParams.removeRule(ALIGN_PARENT_END);
            viewCircle.setLayoutParams(layoutParams);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DeviceTool.dp2px(context,circleRadius));
            drawable.setColor(circleColor);
            viewCircle.setBackground(drawable);

            int radiusRoot = DeviceTool.dp2px(context,circleRadius + circleMargin);

            GradientDrawable gdRoot = new GradientDrawable();
            gdRoot.setShape(GradientDrawable.RECTANGLE);
            gdRoot.setCornerRadius(radiusRoot);
            gdRoot.setColor(bgColor);
            root.setBackground(gdRoot);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public boolean isMs_checked() {
        return ms_checked;
    }
}
