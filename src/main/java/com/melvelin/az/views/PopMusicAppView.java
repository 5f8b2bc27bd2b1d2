/*
 * Choice popup listing four app rows and a cancel button, with four public package-name constants
 * for callers. Tapping a row dismisses the popup and then reports the row's index to the
 * OpenAppListener: 0 to 3, in the order ll_app1 to ll_app4. Cancel only dismisses.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvelin.az.R;

import razerdp.basepopup.BasePopupWindow;

public class PopMusicAppView extends BasePopupWindow {

    public static final String package_1 = "com.netease.cloudmusic";//网易云
    public static final String package_2 = "com.tencent.qqmusic";//qq
    public static final String package_3 = "com.kugou.android";//酷狗
    public static final String package_4 = "com.ximalaya.ting.android";//喜马拉雅

    OpenAppListener listener;
    TextView tvCancel;
    LinearLayout llApp1,llApp2,llApp3,llApp4;

    public OpenAppListener getListener() {
        return listener;
    }

    public void setListener(OpenAppListener listener) {
        this.listener = listener;
    }

    public interface OpenAppListener
    {
        void clickAt(int pos);
    }

    /**
     * Outside taps dismiss the popup without any callback, and the back key is disabled. Views and
     * listeners are set up once here, through onCreateContentView.
     */
    public PopMusicAppView(Context context) {
        super(context);
        setContentView(onCreateContentView());
        setOutSideTouchable(true);
        setOutSideDismiss(true);
        setBackPressEnable(false);
    }

    /**
     * The row listeners read the listener field at tap time, so setListener may be called before
     * or after construction.
     */
    public View onCreateContentView() {
        View view = createPopupById(R.layout.pop_music_app);

        tvCancel = view.findViewById(R.id.tv_cancel);
        llApp1 = view.findViewById(R.id.ll_app1);
        llApp2 = view.findViewById(R.id.ll_app2);
        llApp3 = view.findViewById(R.id.ll_app3);
        llApp4 = view.findViewById(R.id.ll_app4);

        llApp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs before the callback, so the popup is already closing when the
                // listener is called; with no listener, the tap only closes it.
                dismiss();
                if(listener != null)
                {
                    listener.clickAt(0);
                }
            }
        });
        llApp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(listener != null)
                {
                    listener.clickAt(1);
                }
            }
        });
        llApp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(listener != null)
                {
                    listener.clickAt(2);
                }
            }
        });
        llApp4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(listener != null)
                {
                    listener.clickAt(3);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }
}
