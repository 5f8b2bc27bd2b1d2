/*
 * Shows a popup with two choice rows and a cancel row, and reports a pick to the caller's
 * SelectPositionListener as 1 or 2 before closing. Tapping outside the popup closes it, while the
 * back key does not.
 */
package com.lz.common.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lz.common.listener.SingleClickListener;
import com.melvelin.az.R;

import razerdp.basepopup.BasePopupWindow;

public class SelectSexView extends BasePopupWindow {

    private TextView tvNan;
    private TextView tvNv;
    private TextView tvCancel;

    public SelectSexView(Context context, SelectPositionListener listener) {
        super(context);
        setContentView(onCreateContentView());
        setOutSideTouchable(false);
        setOutSideDismiss(true);
        setBackPressEnable(false);

        // tvNan, tvNv and tvCancel are set only in onCreateContentView, run right after super.
        tvNan.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    // A null listener is allowed, and the popup still closes with no callback.
                    listener.selectAt(1);
                }
                dismiss();
            }
        });

        tvNv.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.selectAt(2);
                }
                dismiss();
            }
        });

        tvCancel.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Cancel closes without calling the listener, so the caller receives no index at
                // all.
                dismiss();
            }
        });

    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.select_sex);
        tvNan = view.findViewById(R.id.tv_1);
        tvNv = view.findViewById(R.id.tv_2);
        tvCancel = view.findViewById(R.id.tv_cancel);
        return view;
    }

    /**
     * Receives 1 for the row bound to tv_1 and 2 for the row bound to tv_2, and no other value is
     * ever sent.
     */
    public interface SelectPositionListener {
        void selectAt(int index);
    }
}
