/*
 * Chooser that reuses a generic two-option layout, relabelled for taking a photo or picking from
 * the album. Each option reports its position to the listener and closes the popup, while cancel
 * only closes it.
 */
package com.lz.common.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lz.common.listener.SingleClickListener;
import com.melvelin.az.R;

import razerdp.basepopup.BasePopupWindow;

public class SelectImageView extends BasePopupWindow {
    private TextView tvCamera;
    private TextView tvAlbum;
    private TextView tvCancel;

    public SelectImageView(Context context,SelectPositionListener listener) {
        super(context);
        setContentView(onCreateContentView());
        setOutSideTouchable(false);
        // An outside tap dismisses the popup without any callback, while the back key is ignored.
        setOutSideDismiss(true);
        setBackPressEnable(false);

        tvCamera.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if(listener!=null){
                    // Positions are fixed: 1 for the camera option, 2 for the album option.
                    listener.selectAt(1);
                }
                dismiss();
            }
        });
        tvAlbum.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if(listener!=null){
                    listener.selectAt(2);
                }
                dismiss();
            }
        });
        tvCancel.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dismiss();
            }
        });
    }

    public View onCreateContentView() {
        View v = createPopupById(R.layout.select_sex);

        tvCamera = v.findViewById(R.id.tv_1);
        tvAlbum = v.findViewById(R.id.tv_2);
        tvCancel = v.findViewById(R.id.tv_cancel);

        // The shared layout's texts are overwritten here, so its own labels never show.
        tvCamera.setText("拍照");
        tvAlbum.setText("从相册选择");
        return v;
    }
    public interface SelectPositionListener{
        /**
         * position 从1开始
         * @param position
         */
        void selectAt(int position);
    }
}
