/*
 * Two-step guide popup that shows either the step-one panel or the step-two panel, chosen once in
 * the constructor. Outside taps and the back key are switched off, so the popup closes only
 * through its two buttons. Each button passes its click to the supplied listener and then
 * dismisses, so the caller tells the steps apart by the clicked view.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.DeviceTool;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.R;

import razerdp.basepopup.BasePopupWindow;

public class PopGuideView extends BasePopupWindow {
    /**
     * @param step 1 shows the first step, anything else the second
     */
    public PopGuideView(Context context, int step, View.OnClickListener listener) {
        // root is assigned in onCreateContentView, run right after super for the lookups below.
        super(context);
        setContentView(onCreateContentView());
        //取消所有点击
        setOutSideTouchable(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);
        llStep1 = root.findViewById(R.id.ll_step_1);
        tvNext = root.findViewById(R.id.tv_next);
        tvNext.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                listener.onClick(view);
                dismiss();
            }
        });
        // Both buttons get the same corner styling, with 1 dp converted to pixels as one of its
        // arguments.
        ViewTool.addCornerOnView(40, DeviceTool.dp2px(context,1.0f),R.color.white,0,tvNext);

        llStep2 = root.findViewById(R.id.ll_step_2);
        tvOk = root.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                listener.onClick(view);
                dismiss();
            }
        });
        ViewTool.addCornerOnView(40,DeviceTool.dp2px(context,1.0f),R.color.white,0,tvOk);

        showStepPosition(step);
    }


    /**
     * A step of 1 shows only the first panel; any other value, such as 2 or 0, shows only the
     * second.
     */
    void showStepPosition(int step)
    {
        llStep1.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        llStep2.setVisibility(step == 1 ? View.GONE : View.VISIBLE);
    }

    private View root;

    private LinearLayout llStep1;
    private TextView tvNext;
    private LinearLayout llStep2;
    private TextView tvOk;




    public View onCreateContentView() {
        root = createPopupById(R.layout.pop_guide);
        return root;
    }
}
