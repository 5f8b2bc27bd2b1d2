/*
 * Pops up a sheet of nine question categories, one TextView per entry of questions, and reports
 * the picked position through ChooseListener. The constructor builds the content view via
 * onCreateContentView, then looks up the views in root, fills their text, gives each row the same
 * pair of background drawables and attaches click handlers. Tapping a row dismisses the sheet and
 * reports its index, 0 to 8. The OK and Cancel views are hidden at construction, though their
 * handlers would report selectedIdx or -1. Outside touches dismiss the sheet, and the back press
 * is disabled.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.lz.common.tools.ViewTool;
import com.melvelin.az.R;

import razerdp.basepopup.BasePopupWindow;

public class GwzQuestionSheet extends BasePopupWindow {
    TextView tvCancel;
    TextView tvOK;
    private ChooseListener listener;
    /**
     * Assigned only in onCreateContentView, run right after super(context).
     */
    private View root;
    private TextView tvItem1;
    private TextView tvItem2;
    private TextView tvItem3;
    private TextView tvItem4;
    private TextView tvItem5;
    private TextView tvItem6;
    private TextView tvItem7;
    private TextView tvItem8;
    private TextView tvItem9;
    /**
     * Row index last marked by setWhichSelected, or -1 when none; the OK handler passes it through
     * unchanged.
     */
    public int selectedIdx = -1;

    public static String[] questions = new String[]{
            "配网问题",
            "固件更新",
            "加热相关",
            "睡眠相关",
            "运动相关",
            "音乐相关",
            "App使用问题",
            "安全隐私问题",
            "其他问题"
    };

    public GwzQuestionSheet(Context context, ChooseListener listener) {
        super(context);
        setContentView(onCreateContentView());
        setOutSideTouchable(true);
        setOutSideDismiss(true);
        setBackPressEnable(false);
        this.listener = listener;
        // The lookups below read root, set by onCreateContentView right after super(context).
        tvCancel = root.findViewById(R.id.tv_cancel);
        tvOK = root.findViewById(R.id.tv_ok);
        tvOK.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 signals no choice, the same value selectedIdx starts with; unlike the rows,
                // this handler notifies the listener before calling dismiss().
                listener.selected(-1);
                dismiss();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.selected(selectedIdx);
                dismiss();
            }
        });
        tvItem1 = root.findViewById(R.id.tv_item1);
        tvItem2 = root.findViewById(R.id.tv_item2);
        tvItem3 = root.findViewById(R.id.tv_item3);
        tvItem4 = root.findViewById(R.id.tv_item4);
        tvItem5 = root.findViewById(R.id.tv_item5);
        tvItem6 = root.findViewById(R.id.tv_item6);
        tvItem7 = root.findViewById(R.id.tv_item7);
        tvItem8 = root.findViewById(R.id.tv_item8);
        tvItem9 = root.findViewById(R.id.tv_item9);
        tvItem1.setText(questions[0]);
        tvItem2.setText(questions[1]);
        tvItem3.setText(questions[2]);
        tvItem4.setText(questions[3]);
        tvItem5.setText(questions[4]);
        tvItem6.setText(questions[5]);
        tvItem7.setText(questions[6]);
        tvItem8.setText(questions[7]);
        tvItem9.setText(questions[8]);
        // Both drawables are shared by all nine rows and differ only in the ARGB value passed
        // fourth: fully transparent for normal, opaque 0xFFF2F2F2 for selected.
        // ViewTool.addSelectedSelector pairs them per row, and setWhichSelected drives the rows'
        // selected state.
        GradientDrawable normalDrawable = ViewTool.generateGD(0, 0, 0, 0x00000000, null, null);
        GradientDrawable selectedDrawable = ViewTool.generateGD(0, 0, 0, 0xFFF2F2F2, null, null);
        ViewTool.addSelectedSelector(tvItem1, normalDrawable, selectedDrawable);
        ViewTool.addSelectedSelector(tvItem2, normalDrawable, selectedDrawable);
        ViewTool.addSelectedSelector(tvItem3, normalDrawable, selectedDrawable);
        ViewTool.addSelectedSelector(tvItem4, normalDrawable, selectedDrawable);
        ViewTool.addSelectedSelector(tvItem5, normalDrawable, selectedDrawable);
        ViewTool.addSelectedSelector(tvItem6, normalDrawable, selectedDrawable);
        ViewTool.addSelectedSelector(tvItem7, normalDrawable, selectedDrawable);
        ViewTool.addSelectedSelector(tvItem8, normalDrawable, selectedDrawable);
        ViewTool.addSelectedSelector(tvItem9, normalDrawable, selectedDrawable);
        // Each row calls dismiss() before reporting its fixed index, so the listener runs after
        // the sheet has started closing; tvItem1 reports 0 and tvItem9 reports 8, matching the
        // order of questions.
        tvItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.selected(0);
            }
        });
        tvItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.selected(1);
            }
        });
        tvItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.selected(2);
            }
        });
        tvItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.selected(3);
            }
        });
        tvItem5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.selected(4);
            }
        });
        tvItem6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.selected(5);
            }
        });
        tvItem7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.selected(6);
            }
        });
        tvItem8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.selected(7);
            }
        });
        tvItem9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.selected(8);
            }
        });
    }

    /**
     * Marks exactly one row selected when which is 0 to 8 and clears the other eight; any other
     * value, such as -1, clears all nine. The index is stored in selectedIdx either way, so a
     * later OK tap reports it even when it matches no row.
     */
    private void setWhichSelected(int which) {
        tvItem1.setSelected(which == 0);
        tvItem2.setSelected(which == 1);
        tvItem3.setSelected(which == 2);
        tvItem4.setSelected(which == 3);
        tvItem5.setSelected(which == 4);
        tvItem6.setSelected(which == 5);
        tvItem7.setSelected(which == 6);
        tvItem8.setSelected(which == 7);
        tvItem9.setSelected(which == 8);
        selectedIdx = which;
    }

    /**
     * Inflates pop_questions and keeps it in root; the constructor passes the result to
     * setContentView, and every findViewById lookup reads root, so this must run before them.
     */
    public View onCreateContentView() {
        root = createPopupById(R.layout.pop_questions);
        return root;
    }

    /**
     * Receives 0 to 8, an index into questions, from the rows, selectedIdx from OK, and -1 from
     * Cancel.
     */
    public interface ChooseListener {
        void selected(int selectedIdx);
    }
}
