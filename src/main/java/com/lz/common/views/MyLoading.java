/*
 * Loading dialog with a progress bar and a tip line; both setTitle overloads write to that tip
 * text instead of the window title, so callers set the loading message through setTitle.
 */
package com.lz.common.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvelin.az.R;

public class MyLoading extends Dialog {
    Context context;
    ProgressBar pb;
    TextView tvTip;

    public MyLoading(Context context) {
        super(context,R.style.dialog_loading);
        setContentView(R.layout.loading_simple);
        pb=findViewById(R.id.loading_bar);
        tvTip=findViewById(R.id.loading_text);
    }
    @Override
    public void setTitle(CharSequence title) {
        tvTip.setText(title);
    }
    @Override
    public void setTitle(int titleId) {
        tvTip.setText(titleId);
    }
}
