/*
 * Modal alert for a failed search, with a title and two buttons whose texts the caller supplies.
 * Outside taps and the back key are disabled, so the alert closes only through a button.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.R;

import razerdp.basepopup.BasePopupWindow;

public class SearchFailAlert extends BasePopupWindow {

    /**
     * Either listener may be null. Each button runs its listener if one is present and always
     * dismisses afterwards.
     */
    public SearchFailAlert(Context context, String title, String cancel, String reSearch, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context);
        setContentView(onCreateContentView());
        //取消所有点击
        setOutSideTouchable(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);

        // These views are assigned in onCreateContentView, run right after super.
        tvTitle.setText(title);
        tvCancel.setText(cancel);
        tvReSearch.setText(reSearch);
        tvCancel.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if(leftListener != null)
                {
                    leftListener.onClick(view);
                }
                dismiss();
            }
        });
        tvReSearch.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if(rightListener != null)
                {
                    rightListener.onClick(view);
                }
                dismiss();
            }
        });
    }

    private TextView tvTitle,tvCancel,tvReSearch;

    public View onCreateContentView() {
        // tv_left holds the cancel text and tv_right the search-again text, and the root view gets
        // white corner styling with a value of 5.
        View v = createPopupById(R.layout.alert_search_fail);
        tvTitle = v.findViewById(R.id.tv_title);
        tvCancel = v.findViewById(R.id.tv_left);
        tvReSearch = v.findViewById(R.id.tv_right);
        ViewTool.addCornerOnWhiteView(5,v);
        return v;
    }
}
