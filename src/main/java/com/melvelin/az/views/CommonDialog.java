/*
 * Two-button confirmation popup with an optional title and message. The constructor inflates the
 * layout through onCreateContentView and blocks outside touches and the back key. It then fills in
 * the texts and stores the two click callbacks. Either button dismisses the popup and then calls
 * its callback, if one was given.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.R;

import razerdp.basepopup.BasePopupWindow;

public class CommonDialog extends BasePopupWindow {

    private TextView tvTitle;

    private TextView tvLeft;
    private TextView tvRight;
    private TextView tvMsg;

    /**
     * Read when a button is clicked, not when the click handlers are built, so assigning them
     * after the views exist still works.
     */
    private View.OnClickListener listenerLeft;
    private View.OnClickListener listenerRight;


    /**
     * The views used below are assigned in onCreateContentView, run right after super(context).
     */
    public CommonDialog(Context context, String title, String msg, String leftTxt, View.OnClickListener leftListener,
                        String rightTxt, View.OnClickListener rightListener) {
        super(context);
        setContentView(onCreateContentView());
        // With outside touch, outside dismiss and back press all off, the popup closes only
        // through one of its buttons or a dismiss call by the caller.
        setOutSideTouchable(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);
        // Only null hides the title; an empty string leaves it visible and blank.
        if (title != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (msg != null) {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(msg);
        } else {
            tvMsg.setVisibility(View.GONE);
        }
        listenerLeft = leftListener;
        listenerRight = rightListener;
        // Null or empty button text keeps the text from the layout.
        if (!TextUtils.isEmpty(leftTxt)) {
            tvLeft.setText(leftTxt);
        }
        if (!TextUtils.isEmpty(rightTxt)) {
            tvRight.setText(rightTxt);
        }
    }

    public View onCreateContentView() {
        View content = createPopupById(R.layout.dialog_common);
        tvTitle = content.findViewById(R.id.tv_title);
        tvMsg = content.findViewById(R.id.tv_msg);
        tvLeft = content.findViewById(R.id.tv_left);
        tvRight = content.findViewById(R.id.tv_right);
        tvLeft.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Dismisses before the callback runs, so a callback that opens another popup does
                // so while this one is already closing.
                CommonDialog.this.dismiss();
                if (listenerLeft != null)
                    listenerLeft.onClick(v);
            }
        });
        tvRight.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                CommonDialog.this.dismiss();
                if (listenerRight != null)
                    listenerRight.onClick(v);
            }
        });

        ViewTool.addCornerOnWhiteView(10, content);
        return content;
    }

}
