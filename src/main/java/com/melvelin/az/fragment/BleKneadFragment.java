/*
 * Knead-mode screen with three tappable mode tiles and a seek bar. findSubviews fills in the mode
 * names, binds the views and wires each tile to selectKneadMode. selectKneadMode records curMode,
 * highlights the chosen tile's icon and text, resets the other two tiles and shows the mode name.
 * No tile starts highlighted because curMode begins at -1. The seek bar listener only logs its
 * events.
 */
package com.melvelin.az.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lz.common.listener.SingleClickListener;
import com.xw.repo.BubbleSeekBar;
import com.melvelin.az.R;

import java.util.ArrayList;
import java.util.List;

public class BleKneadFragment extends BaseFragment {

    /**
     * Names are appended in findSubviews on every view creation; only indices 0 to 2 are read, and
     * those always hold the first three names added.
     */
    private List<String> listModes = new ArrayList<>();

    /**
     * Parallel arrays: index n holds the normal and the highlighted icon for mode n.
     */
    private int[] iconModes = {R.drawable.knead_mode1, R.drawable.knead_mode2, R.drawable.knead_mode3};
    private int[] iconModesActive = {R.drawable.knead_mode1_active, R.drawable.knead_mode2_active, R.drawable.knead_mode3_active};

    private TextView tvKneadMode;

    private LinearLayout llMode1, llMode2, llMode3;
    private ImageView imgMode1, imgMode2, imgMode3;
    private TextView tvMode1, tvMode2, tvMode3;

    private BubbleSeekBar bubbleSeekBar;

    /**
     * -1 means no mode is chosen yet; values 0 to 2 correspond to tiles 1 to 3.
     */
    private int curMode = -1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void willAppear() {

    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_ble_knead;
    }

    /**
     * A mode outside 0 to 2 matches no case, so curMode changes but the display stays as it was.
     */
    void selectKneadMode(int mode) {
        curMode = mode;
        switch (mode) {
            case 0:
                imgMode1.setImageResource(iconModesActive[0]);
                imgMode2.setImageResource(iconModes[1]);
                imgMode3.setImageResource(iconModes[2]);
                // The active tile gets the main color and the other two get black_3; each case
                // sets all three so a previous highlight is cleared.
                tvMode1.setTextColor(getResources().getColor(R.color.main));
                tvMode2.setTextColor(getResources().getColor(R.color.black_3));
                tvMode3.setTextColor(getResources().getColor(R.color.black_3));
                // Shows the name at the same index; for example, mode 1 shows the second name
                // added.
                tvKneadMode.setText(listModes.get(mode));
                break;
            case 1:
                imgMode1.setImageResource(iconModes[0]);
                imgMode2.setImageResource(iconModesActive[1]);
                imgMode3.setImageResource(iconModes[2]);
                tvMode1.setTextColor(getResources().getColor(R.color.black_3));
                tvMode2.setTextColor(getResources().getColor(R.color.main));
                tvMode3.setTextColor(getResources().getColor(R.color.black_3));
                tvKneadMode.setText(listModes.get(mode));
                break;
            case 2:
                imgMode1.setImageResource(iconModes[0]);
                imgMode2.setImageResource(iconModes[1]);
                imgMode3.setImageResource(iconModesActive[2]);
                tvMode1.setTextColor(getResources().getColor(R.color.black_3));
                tvMode2.setTextColor(getResources().getColor(R.color.black_3));
                tvMode3.setTextColor(getResources().getColor(R.color.main));
                tvKneadMode.setText(listModes.get(mode));
                break;

        }

    }

    @Override
    public void findSubviews() {

        // This order must match the switch cases and the icon arrays.
        listModes.add("针灸");
        listModes.add("推拿");
        listModes.add("揉捏");

        tvKneadMode = findSub(R.id.tv_knead_mode);
        llMode1 = findSub(R.id.ll_mode1);
        llMode2 = findSub(R.id.ll_mode2);
        llMode3 = findSub(R.id.ll_mode3);

        imgMode1 = findSub(R.id.img_mode1);
        imgMode2 = findSub(R.id.img_mode2);
        imgMode3 = findSub(R.id.img_mode3);

        tvMode1 = findSub(R.id.tv_mode1);
        tvMode2 = findSub(R.id.tv_mode2);
        tvMode3 = findSub(R.id.tv_mode3);


        llMode1.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Tapping the tile that is already selected skips the redraw.
                if (curMode != 0) {
                    selectKneadMode(0);
                }
            }
        });
        llMode2.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (curMode != 1) {
                    selectKneadMode(1);
                }
            }
        });
        llMode3.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (curMode != 2) {
                    selectKneadMode(2);
                }
            }
        });


        // Progress events are only logged; no command is written to the device from this bar.
        bubbleSeekBar = findSub(R.id.seekBar);
        bubbleSeekBar
                .setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                        Log.d(TAG, "11111111111onProgressChanged");
                    }


                    @Override
                    public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                        Log.d(TAG, "222222222222getProgressOnActionUp");
                    }

                    @Override
                    public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                        Log.d(TAG, "333333333getProgressOnFinally");
                    }
                });

    }
}
