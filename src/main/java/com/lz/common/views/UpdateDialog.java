/*
 * Builds a popup that outside taps and the back key cannot close, in one of four modes that decide
 * which of the title, message, two buttons, progress bar and progress text are visible. The
 * constructor inflates the layout, applies the mode, lets the title and message content override
 * visibility, and finally stores the button callbacks and labels. A download is shown by building
 * the dialog in downloading mode and then calling changeProgress. setBtnsText can relabel or hide
 * the buttons afterwards. Only a button press or an explicit dismiss closes it.
 */
package com.lz.common.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.R;

import razerdp.basepopup.BasePopupWindow;

public class UpdateDialog extends BasePopupWindow {
    public enum DialogMode {
        newest, find, downloading, failed
    }

    private TextView tvTitle;
    private TextView tvMsg;
    private LinearLayout llOpts;
    private TextView tvLeft;
    private TextView tvRight;

    private ProgressBar progressBar;
    private TextView tvProgress;

    /**
     * The button handlers read these at click time, not at inflation, so assigning them after
     * onCreateContentView has run still takes effect.
     */
    private final View.OnClickListener listenerLeft;
    private final View.OnClickListener listenerRight;

    public UpdateDialog(Context context, DialogMode mode, String title, String msg, View.OnClickListener listenerLeft, View.OnClickListener listenerRight) {
        // Supplies fixed left and right labels and forwards to the full constructor.
        this(context, mode, title, msg, "取消", listenerLeft, "确认", listenerRight);
    }


    public UpdateDialog(Context context, DialogMode mode, String title, String msg, String btnLeft, View.OnClickListener listenerLeft, String btnRight, View.OnClickListener listenerRight) {
        super(context);
        setContentView(onCreateContentView());
        setOutSideTouchable(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);

        // Newest mode shows only the right button and find shows both. Downloading hides the whole
        // button row and shows the progress views. Failed shows the row but leaves each button's
        // visibility as the layout sets it.
        if (mode == DialogMode.newest) {
            tvTitle.setText(title);
            tvLeft.setVisibility(View.GONE);
            if (msg!=null){
                tvMsg.setText(msg);
                tvMsg.setVisibility(View.VISIBLE);
            }else{
                tvMsg.setVisibility(View.GONE);
            }
            tvRight.setVisibility(View.VISIBLE);
            llOpts.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tvProgress.setVisibility(View.GONE);
        } else if (mode == DialogMode.find) {
            tvTitle.setText(title);
            if (msg!=null){
                tvMsg.setVisibility(View.VISIBLE);
                tvMsg.setText(msg);
            }else{
                tvMsg.setVisibility(View.GONE);
            }
            tvLeft.setVisibility(View.VISIBLE);
            tvRight.setVisibility(View.VISIBLE);
            llOpts.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tvProgress.setVisibility(View.GONE);
        } else if (mode == DialogMode.downloading) {
            llOpts.setVisibility(View.GONE);
            tvTitle.setText(title);
            tvMsg.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            tvProgress.setVisibility(View.VISIBLE);
        } else if (mode == DialogMode.failed) {
            llOpts.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            tvMsg.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            tvProgress.setVisibility(View.GONE);
        }

        // This runs after the mode block and sets the final visibility in every mode. An empty or
        // null title hides the title, and a non-null message is shown even in downloading or
        // failed mode, where the mode block had hidden it.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        if (msg == null) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(msg);
        }

        this.listenerLeft = listenerLeft;
        this.listenerRight = listenerRight;

        // An empty or null label keeps the text already on the button rather than blanking it.
        if (!TextUtils.isEmpty(btnLeft)) {
            tvLeft.setText(btnLeft);
        }
        if (!TextUtils.isEmpty(btnRight)) {
            tvRight.setText(btnRight);
        }

    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_update);
        tvTitle = view.findViewById(R.id.tv_title);
        tvMsg = view.findViewById(R.id.tv_msg);
        llOpts = view.findViewById(R.id.ll_opts);
        tvLeft = view.findViewById(R.id.tv_left);
        tvRight = view.findViewById(R.id.tv_right);
        // Each button calls its callback if one is set and then always dismisses, so a callback
        // cannot keep the dialog open.
        tvLeft.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listenerLeft != null) {
                    listenerLeft.onClick(v);
                }
                dismiss();
            }
        });
        tvRight.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listenerRight != null) {
                    listenerRight.onClick(v);
                }
                dismiss();
            }
        });

        progressBar = view.findViewById(R.id.progressBar);
        tvProgress = view.findViewById(R.id.tv_progress);

        ViewTool.addCornerOnWhiteView(5, view);
        return view;
    }


    /**
     * These views are visible only in downloading mode. For example, changeProgress(40, "40%")
     * sets the bar to 40 against its maximum and shows the tip, with no range check here.
     */
    public void changeProgress(int progress,String tip) {
        progressBar.setProgress(progress);
        tvProgress.setText(tip);

    }

    /**
     * Unlike the constructor, an empty label here hides that button instead of keeping its old
     * text.
     */
    public void setBtnsText(String left, String right) {

        if (TextUtils.isEmpty(left)) {
            tvLeft.setVisibility(View.GONE);
        } else {
            tvLeft.setText(left);
            tvLeft.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(right)) {
            tvRight.setVisibility(View.GONE);
        } else {
            tvRight.setText(right);
            tvRight.setVisibility(View.VISIBLE);
        }
    }
}
