/*
 * Shows a modal alert popup with an optional title, an optional message and up to two buttons. The
 * constructor inflates and binds the views, hides any view whose text is empty, and stores the two
 * click callbacks. Each button click runs its callback and then dismisses the popup, so a button
 * press is the only way out.
 */
package com.lz.common.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.R;

import razerdp.basepopup.BasePopupWindow;

public class AlertCommon extends BasePopupWindow {
    private TextView tvTitle;
    private TextView tvMsg;
    private TextView tvLeft;
    private TextView tvRight;
    private final View.OnClickListener listenerLeft;
    private final View.OnClickListener listenerRight;

    public AlertCommon(Context context,String title,String msg,View.OnClickListener listenerLeft,
                       View.OnClickListener listenerRight) {
        // Short form that supplies fixed default labels for the left and right buttons, so both
        // buttons are always shown.
        this(context, title, msg, "取消", listenerLeft,"确定", listenerRight);
    }
    public AlertCommon(Context context, String title, String msg, String leftStr,View.OnClickListener listenerLeft,String rightStr,
                       View.OnClickListener listenerRight) {
        super(context);
        setContentView(onCreateContentView());
        // Outside taps, outside dismissal and the back key are all disabled, leaving the buttons
        // as the only way to close the alert.
        setOutSideTouchable(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);

        // The views are read right after setContentView(onCreateContentView()), which binds them.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(msg);
        }
        // The click handlers built in onCreateContentView read these fields only when a button is
        // clicked, so assigning them after the views are bound still works.
        this.listenerLeft =listenerLeft;
        this.listenerRight=listenerRight;
        // An empty or null label hides that button, which gives a single-button alert.
        if (!TextUtils.isEmpty(leftStr)) {
            tvLeft.setText(leftStr);
            tvLeft.setVisibility(View.VISIBLE);
        } else {
            tvLeft.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(rightStr)) {
            tvRight.setText(rightStr);
            tvRight.setVisibility(View.VISIBLE);
        } else {
            tvRight.setVisibility(View.GONE);
        }
    }

    public View onCreateContentView() {
        View v = createPopupById(R.layout.alert_common);

        tvTitle = v.findViewById(R.id.tv_title);
        tvMsg = v.findViewById(R.id.tv_msg);
        tvLeft = v.findViewById(R.id.tv_left);
        tvRight = v.findViewById(R.id.tv_right);

        tvLeft.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The callback runs first and the popup is dismissed afterwards on every click, so
                // callers never dismiss it themselves.
                listenerLeft.onClick(view);
                dismiss();
            }
        });
        tvRight.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                listenerRight.onClick(view);
                dismiss();
            }
        });
        ViewTool.addCornerOnWhiteView(5, v);
        return v;
    }

    /**
     * Maps 0 to start, 1 to center and 2 to end alignment of the message; any other value leaves
     * the current alignment unchanged.
     */
    public void setMsgTextAlign(int align) {
        if (align == 0) {
            tvMsg.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        } else if (align == 1) {
            tvMsg.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else if (align == 2) {
            tvMsg.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        }
    }
}
