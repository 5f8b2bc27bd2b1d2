/*
 * Static helpers for Android views: fade a view in or out with an AlphaAnimation while switching
 * its visibility, set up a RecyclerView with a linear or grid layout manager, show toasts through
 * ToastUtils, build GradientDrawable and StateListDrawable backgrounds, set state-based or
 * gradient text colors, and show or hide the soft keyboard. No state is kept between calls. Each
 * helper replaces the view's current background, layout manager or text color outright. The
 * shorter public overloads fill in defaults and forward to a fuller overload, so a change in
 * behaviour belongs in the innermost method of each group.
 */
package com.lz.common.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.melvelin.az.LzApplication;

/**
 * view 快捷操作和配置
 */
public class ViewTool {


    public static void fadeIn(View view){
        // The default duration is 500 ms.
        fadeIn(view, 500);
    }

    public static void fadeIn(View view,long duration){
        fadeIn(view,0,1,duration);
    }

    /**
     * Visibility is the guard here: a view that is already VISIBLE is left alone, so calling this
     * again does not restart the animation. Otherwise the view is made VISIBLE first, so the alpha
     * animation from alphaStart to alphaEnd has something to draw.
     */
    private static void fadeIn(View view, float alphaStart, float alphaEnd, long duration){
        if(view.getVisibility() == view.VISIBLE){
            return;
        }
        view.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaStart,alphaEnd);
        alphaAnimation.setDuration(duration);
        view.startAnimation(alphaAnimation);
    }

    public static void fadeOut(View view){
        fadeOut(view, 500);
    }
    public static void fadeOut(View view,long duration){
        fadeOut(view,1,0,duration);
    }
    /**
     * This mirrors fadeIn. Only a VISIBLE view is faded, and it is set GONE before the 1-to-0
     * animation starts.
     */
    private static void fadeOut(View view,float alphaStart,float alphaEnd,long duration){
        if(view.getVisibility() != view.VISIBLE){
            return;
        }
        view.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaStart,alphaEnd);
        alphaAnimation.setDuration(duration);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Sets up a vertical grid with coumns spans per row. setHasFixedSize tells the RecyclerView
     * that adapter changes will not alter its own size. A null adapter leaves any existing adapter
     * in place.
     */
    public static void configRecylerView(RecyclerView recyclerView, RecyclerView.Adapter adapter, int coumns) {
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), coumns);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }
    /**
     * Works like the three-argument form, but orientation goes straight to
     * GridLayoutManager.setOrientation, so it must be GridLayoutManager.VERTICAL or HORIZONTAL.
     * With HORIZONTAL, coumns counts rows instead of columns.
     */
    public static void configRecylerView(RecyclerView recyclerView, RecyclerView.Adapter adapter, int coumns,int orientation) {
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), coumns);
        layoutManager.setOrientation(orientation);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Shows msg only when LzApplication reports debug mode; otherwise the call does nothing.
     */
    public static void debugToast(Context context,String msg){
        if(LzApplication.getInstance().isDebug()){
            toast(context,msg);
        }
    }

    /**
     * Shows msg through toast, and only when LzApplication reports debug mode.
     */
    public static void debugToastOnUI(Activity activity, String msg){
        if(LzApplication.getInstance().isDebug()){
            toast(activity,msg);
        }
    }

    /**
     * context is not used; the message goes straight to ToastUtils.show.
     */
    public static void toast(Context context,String msg){
        ToastUtils.show(msg);
    }

    /**
     * Posts the ToastUtils call through runOnUiThread, so this may be called from a worker thread.
     * When the caller is already on the UI thread, the Runnable runs at once.
     */
    public static void toastOnUi(Activity activity, final String msg){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(msg);
            }
        });

    }

    /**
     * android.R.color.white is a positive resource id, so the fill resolves to white. The stroke
     * color id of 0 leaves the stroke color at 0, so no stroke shows.
     */
    public static void addCornerOnWhiteView(int corner, View view){
        addCornerOnView(corner,android.R.color.white,view);
    }

    public static void addCornerOnView(int corner, int fillColorId, View view){
        addCornerOnView(corner,0,0,fillColorId,view);
    }

    /**
     * corner is in dp and passes through DeviceTool.dp2px, while strokeWidthDp goes to setStroke
     * unchanged. Negative inputs get defaults: corner 5 and stroke width 1. A color id of 0 or
     * below skips the resource lookup and leaves the color at 0, which is fully transparent. For
     * example, corner 8, stroke 0, stroke id 0 and a fill color id give an 8 dp rounded fill with
     * a zero-width transparent stroke.
     */
    public static void addCornerOnView(int corner,int strokeWidthDp,int strokeColorId,int fillColorId,View view){
        Context context = view.getContext();
        GradientDrawable layer = new GradientDrawable();
        layer.setShape(GradientDrawable.RECTANGLE);
        if(corner < 0){
            corner = 5;
        }

        if(strokeWidthDp < 0){
            strokeWidthDp = 1;
        }

        int strokeColor = 0;

        // getColor(int) looks up a resource id, so this must be a color resource id, not an ARGB
        // value.
        if(strokeColorId > 0) {
            strokeColor = context.getResources().getColor(strokeColorId);
        }
        int fillColor = 0;
        if(fillColorId > 0) {
            fillColor = context.getResources().getColor(fillColorId);
        }

        layer.setStroke(strokeWidthDp,strokeColor);
        layer.setCornerRadius(DeviceTool.dp2px(context,corner));
        layer.setColor(fillColor);
        view.setBackground(layer);
    }

    /**
     * Uses a vertical, non-reversed list; a null adapter leaves the current one in place.
     */
    public static void configRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Same setup as the three-argument configRecylerView: a vertical grid with coumns spans.
     */
    public static void configRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter, int coumns) {
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), coumns);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }
    /**
     * orientation must be GridLayoutManager.VERTICAL or HORIZONTAL; with HORIZONTAL, coumns counts
     * rows.
     */
    public static void configRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter, int coumns,int orientation) {
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), coumns);
        layoutManager.setOrientation(orientation);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * TL_BR runs the gradient from the top-left corner to the bottom-right one.
     */
    public static void setBgColorTL2BR(View view, int[] colorIds) {
        setBgColor(view, GradientDrawable.Orientation.TL_BR,colorIds);
    }
    public static void setBgColorTR2BL(View view, int[] colorIds) {
        setBgColor(view, GradientDrawable.Orientation.TR_BL,colorIds);
    }
    public static void setBgColorBL2TR(View view, int[] colorIds) {
        setBgColor(view, GradientDrawable.Orientation.BL_TR,colorIds);
    }
    public static void setBgColorT2B(View view, int[] colorIds) {
        setBgColor(view, GradientDrawable.Orientation.TOP_BOTTOM,colorIds);
    }

    /**
     * colorIds goes to GradientDrawable as the gradient colors, so the array must hold ARGB color
     * values, not resource ids.
     */
    public static void setBgColor(View view, GradientDrawable.Orientation orientation, int[] colorIds) {
        view.setBackground(new GradientDrawable(orientation, colorIds));
    }

    public static void setBg(View view, int radius, int strokeWidth, int colorBorder, int colorFill, GradientDrawable.Orientation orientation,int[] colorIds){
        view.setBackground(generateGD(radius,strokeWidth,colorBorder,colorFill,orientation,colorIds));
    }

    /**
     * Builds the drawable without attaching it: a plain drawable when colorIds is null, otherwise
     * a gradient in the given orientation. A non-zero colorFill calls setColor, which replaces the
     * gradient with a solid fill, so pass 0 to keep the gradient. radius and strokeWidth are used
     * as pixels. For example, radius 10, stroke 2, colorFill 0, TOP_BOTTOM and {red, blue} give a
     * red-to-blue vertical gradient with 10 px corners and a 2 px border.
     */
    public static GradientDrawable generateGD(int radius, int strokeWidth, int colorBorder, int colorFill, GradientDrawable.Orientation orientation,int[] colorIds){
        GradientDrawable drawable = (colorIds == null ? new GradientDrawable() : new GradientDrawable(orientation, colorIds));
        if (colorFill != 0){
            drawable.setColor(colorFill);
        }
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, colorBorder);
        return drawable;
    }

    /**
     * 设置焦点选择器背景
     *
     * @param dFocused 获得焦点时的状态
     * @param dNormal  普通状态
     */
    public static void addFocusedSelector(View view, Drawable dNormal, Drawable dFocused) {
        // A StateListDrawable uses the first entry whose state set matches, so the order of
        // entries matters. A pressed view matches neither entry here, so nothing is drawn while it
        // is pressed.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] { -android.R.attr.state_focused,
                -android.R.attr.state_pressed }, dNormal);//没焦点没按压
        selector.addState(new int[] { android.R.attr.state_focused,
                -android.R.attr.state_pressed }, dFocused);//有焦点没按压
        view.setBackground(selector);
    }

    /**
     * 设置选中选择器背景
     *
     * @param selectDrawable 选中时的状态
     * @param bgDrawable  普通状态
     */
    public static void addSelectedSelector(View view, Drawable bgDrawable, Drawable selectDrawable) {
        // Same pattern as the focus selector, keyed on selection. A pressed view matches neither
        // entry.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] { -android.R.attr.state_selected,
                -android.R.attr.state_pressed }, bgDrawable);//没选中没按压
        selector.addState(new int[] { android.R.attr.state_selected,
                -android.R.attr.state_pressed }, selectDrawable);//有选中没按压
        view.setBackground(selector);
    }

    public static void addSelectedEnableSelector(View view,Drawable disableDrawable,Drawable disableDrawableSelected, Drawable enableDrawable){
        // The three entries cover disabled and unselected, disabled and selected, and enabled and
        // unselected. A view that is enabled and selected, or any pressed view, matches none of
        // them.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] { -android.R.attr.state_selected,
                -android.R.attr.state_pressed,
                -android.R.attr.state_enabled}, disableDrawable);//不可用不可按压没选中
        selector.addState(new int[] { android.R.attr.state_selected,//选中
                -android.R.attr.state_pressed,
                -android.R.attr.state_enabled}, disableDrawableSelected);//不可用不可按压有选中
        selector.addState(new int[] { -android.R.attr.state_selected,//没选中
                -android.R.attr.state_pressed,
                android.R.attr.state_enabled}, enableDrawable);//可用没按压没选中
        view.setBackground(selector);

    }

    /**
     * 设置选择器背景
     *
     * @param dNormal  普通状态
     * @param dFocused 获得焦点时的状态
     */
    public static void addSelector(View view, Drawable dNormal, Drawable dFocused, Drawable dPressed) {
        // dFocused serves both the focused and the selected state. The pressed entry comes last
        // but is still reached, because the first three all require not pressed. A view that is
        // both focused and selected but not pressed matches no entry.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] { -android.R.attr.state_focused,
                -android.R.attr.state_selected,
                -android.R.attr.state_pressed }, dNormal);//没焦点没选中没按压
        selector.addState(new int[] { android.R.attr.state_focused,
                -android.R.attr.state_selected,
                -android.R.attr.state_pressed }, dFocused);//有焦点没选中没按压
        selector.addState(new int[] { -android.R.attr.state_focused,
                android.R.attr.state_selected,
                -android.R.attr.state_pressed}, dFocused);//没焦点有选中没按压
        selector.addState(new int[] { android.R.attr.state_pressed}, dPressed);//按压
        view.setBackground(selector);
    }
    /**
     * Like addSelector, but this also covers focused and selected together. The
     * selected-and-pressed entry comes before plain pressed, and both map to dPressed.
     */
    public static void setSelector(View view, Drawable dNormal, Drawable dFocused, Drawable dPressed) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] { -android.R.attr.state_focused,
                -android.R.attr.state_selected,
                -android.R.attr.state_pressed }, dNormal);//没焦点没选中没按压
        selector.addState(new int[] { -android.R.attr.state_focused,
                android.R.attr.state_selected,
                -android.R.attr.state_pressed}, dFocused);//没焦点选中没按压
        selector.addState(new int[] { android.R.attr.state_focused,
                -android.R.attr.state_selected,
                -android.R.attr.state_pressed }, dFocused);//有焦点没选中没按压
        selector.addState(new int[] { android.R.attr.state_focused,
                android.R.attr.state_selected,
                -android.R.attr.state_pressed }, dFocused);//有焦点选中没按压
        selector.addState(new int[] { android.R.attr.state_selected,
                android.R.attr.state_pressed}, dPressed);//选中按压
        selector.addState(new int[] { android.R.attr.state_pressed}, dPressed);//按压
        view.setBackground(selector);
    }

    public static void setTextViewLineColor(TextView view,int startColor,int endColor){
        // The gradient spans text size times the number of characters, in pixels, as a rough width
        // for the text; past that width, CLAMP repeats endColor. For example, 20 px text with 8
        // characters gives a 160 px gradient. The shader stays on the view's Paint until it is
        // replaced, and invalidate forces a redraw.
        LinearGradient lg = new LinearGradient(0,0,view.getPaint().getTextSize()*view.getText().length(),0,startColor,endColor, Shader.TileMode.CLAMP);
        view.getPaint().setShader(lg);
        view.invalidate();
    }

    /**
     * colors needs at least two entries: index 0 is the selected color and index 1 the unselected
     * one. With fewer entries, this throws ArrayIndexOutOfBoundsException.
     */
    public static void addSelectedTextColor(TextView view,int[] colors){
        int[][] statu = new int[colors.length][];
        statu[0] = new int[]{android.R.attr.state_selected};
        statu[1] = new int[]{-android.R.attr.state_selected};
        ColorStateList cs = new ColorStateList(statu, colors);
        view.setTextColor(cs);
    }
    /**
     * Same layout as addFocusedTextColor: index 0 is used when focused, index 1 otherwise.
     */
    public static void addTextColor(TextView view,int[] colors){
        int[][] statu = new int[colors.length][];
        statu[0] = new int[]{android.R.attr.state_focused};
        statu[1] = new int[]{-android.R.attr.state_focused};
        ColorStateList cs = new ColorStateList(statu, colors);
        view.setTextColor(cs);
    }
    /**
     * colors needs at least two entries: index 0 is the focused color and index 1 the unfocused
     * one.
     */
    public static void addFocusedTextColor(TextView view,int[] colors){
        int[][] statu = new int[colors.length][];
        statu[0] = new int[]{android.R.attr.state_focused};
        statu[1] = new int[]{-android.R.attr.state_focused};
        ColorStateList cs = new ColorStateList(statu, colors);
        view.setTextColor(cs);
    }

    /**
     * 隐藏键盘
     * @param view
     */
    public static void hideSystemKeyboard(View view){
        ((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     * @param view
     */
    public static void showSystemKeyboard(View view){
        ((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }
}
