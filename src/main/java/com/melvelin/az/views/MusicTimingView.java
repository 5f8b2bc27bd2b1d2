/*
 * Sleep-timer picker built from an inflated layout with seven tappable rows: position 0 turns the
 * timer off, and positions 1 to 6 stand for 5, 10, 30, 45, 60 and 90 minutes. Tapping a row
 * records the position, marks the matching indicator view selected and rewrites the tip text, but
 * reports nothing yet. Tapping the close image then hands the last recorded position to the
 * ChooseListener, so the caller learns the choice only when the picker is closed.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvelin.az.R;

public class MusicTimingView extends LinearLayout {

    public ChooseListener getChooseListener() {
        return chooseListener;
    }

    public void setChooseListener(ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    /**
     * Receives the recorded position, 0 to 6, when the close image is tapped.
     */
    public interface ChooseListener{
        void selected(int pos);
    }

    LinearLayout llClose,llT1,llT2,llT3,llT4,llT5,llT6;
    View vClose,vT1,vT2,vT3,vT4,vT5,vT6;
    TextView tvTip;
    ImageView imgClose;
    ChooseListener chooseListener;
    /**
     * Starts at 0, so closing before any row is tapped reports timer off. Until the first tap no
     * indicator is marked selected and the tip keeps its layout text.
     */
    int lastSelectPos = 0;

    public MusicTimingView(Context context) {
        this(context,null);
    }

    public MusicTimingView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MusicTimingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context,attrs,defStyleAttr,0);
    }

    /**
     * Every other constructor chains here. The layout is inflated with this view as parent, so its
     * rows are already children of this LinearLayout when the lookups run.
     */
    public MusicTimingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View view = LayoutInflater.from(context).inflate(R.layout.view_music_timing,this);
        vClose = view.findViewById(R.id.v_close);
        vT1 = view.findViewById(R.id.v_t1);
        vT2 = view.findViewById(R.id.v_t2);
        vT3 = view.findViewById(R.id.v_t3);
        vT4 = view.findViewById(R.id.v_t4);
        vT5 = view.findViewById(R.id.v_t5);
        vT6 = view.findViewById(R.id.v_t6);
        llClose = view.findViewById(R.id.ll_close);
        llT1 = view.findViewById(R.id.ll_t1);
        llT2 = view.findViewById(R.id.ll_t2);
        llT3 = view.findViewById(R.id.ll_t3);
        llT4 = view.findViewById(R.id.ll_t4);
        llT5 = view.findViewById(R.id.ll_t5);
        llT6 = view.findViewById(R.id.ll_t6);
        tvTip = view.findViewById(R.id.tv_tip);
        imgClose = view.findViewById(R.id.img_close);
        llClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPos(0);
            }
        });
        llT1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPos(1);
            }
        });
        llT2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPos(2);
            }
        });
        llT3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPos(3);
            }
        });
        llT4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPos(4);
            }
        });
        llT5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPos(5);
            }
        });
        llT6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPos(6);
            }
        });

        // Row taps never notify the listener; only this tap does, and with no listener set it does
        // nothing.
        imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(chooseListener != null)
                {
                    chooseListener.selected(lastSelectPos);
                }
            }
        });
    }

    /**
     * For pos 0 to 6 exactly one of the seven indicators ends up selected, and tapping the same
     * row again just reapplies the same state.
     */
    void selectPos(int pos)
    {
        lastSelectPos = pos;
        vClose.setSelected(pos == 0);
        vT1.setSelected(pos == 1);
        vT2.setSelected(pos == 2);
        vT3.setSelected(pos == 3);
        vT4.setSelected(pos == 4);
        vT5.setSelected(pos == 5);
        vT6.setSelected(pos == 6);
        // For example, pos 3 yields the 30-minute text; any value outside 1 to 6, including 0,
        // yields the timer-off text.
        String tip = pos == 1 ? "5分钟后关闭" :(
                     pos == 2 ? "10分钟后关闭" : (
                     pos == 3 ? "30分钟后关闭" : (
                     pos == 4 ? "45分钟后关闭" : (
                     pos == 5 ? "60分钟后关闭" : (
                     pos == 6 ? "90分钟后关闭" : "关闭定时" ) ) ) ) ) ;
        tvTip.setText(tip);
    }

}
