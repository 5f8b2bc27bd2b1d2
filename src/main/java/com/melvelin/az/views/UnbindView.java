/*
 * Shows a confirmation popup for unbinding with OK and cancel buttons. OK calls
 * UnBindListener.unbind, if one was given, then dismisses; cancel only dismisses.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lz.common.listener.SingleClickListener;
import com.melvelin.az.R;

import razerdp.basepopup.BasePopupWindow;

public class UnbindView extends BasePopupWindow {

    private TextView tvOk, tvCancel;

    public UnbindView(Context context, UnBindListener listener) {
        super(context);
        setContentView(onCreateContentView());
        // A tap outside the popup dismisses it, while back presses are disabled for this popup.
        setOutSideTouchable(false);
        setOutSideDismiss(true);
        setBackPressEnable(false);
        // tvOk and tvCancel are assigned only in onCreateContentView, run right after super(context).
        tvOk.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A null listener is allowed, in which case OK only closes the popup.
                if (listener != null){
                    listener.unbind();
                }
                dismiss();
            }
        });

        tvCancel.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
    }

    public View onCreateContentView() {
        View popupView = createPopupById(R.layout.pop_unbind);
        tvOk = popupView.findViewById(R.id.tv_sure);
        tvCancel = popupView.findViewById(R.id.tv_cancel);
        return popupView;
    }

    public interface UnBindListener {
        void  unbind();
    }
}
