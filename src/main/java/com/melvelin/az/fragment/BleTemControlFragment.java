/*
 * Shows a heat target control for the Bluetooth device chosen in LzBleManager: a seek bar picks a
 * target temperature, an image shows that target as a tinted picture, and a text shows the
 * device's reported temperature. findSubviews sets the bar range and labels for the device type
 * and fills the view from bondDevice. Between onStart and onStop a broadcast receiver passes
 * device updates to a Handler, which calls changeCurrent to re-read the device and redraw.
 * Releasing the bar calls userChangeTemDef, which writes a command to the device. temDef is shared
 * by changeProgress and the image methods, so it must be set before either runs.
 */
package com.melvelin.az.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.common.tools.ConvertTool;
import com.lz.common.tools.ViewTool;
import com.xw.repo.BubbleSeekBar;
import com.melvelin.az.R;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.handler.MyBleBdr;

public class BleTemControlFragment extends BaseFragment {
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The bar's range is stored here because changeProgress and userChangeTemDef reuse
     * seekBarStart as the "off" position.
     */
    BubbleSeekBar bubbleSeekBar;
    ImageView imgModel,imgTemDef;
    /**
     * Target temperature in ℃ as last read from the device; it is set to 0 while disconnected, and
     * anything below 37 is drawn as off.
     */
    private int temDef;
    TextView tvTemperatureReal;
    /**
     * Defaults for five sections: (57 - 33) / 5 gives ticks 4.8 apart, at 33, 37.8, 42.6, 47.4,
     * 52.2 and 57.
     */
    int seekBarStart=33;
    int seekBarEnd=57;
    @Override public void willAppear() {
        // The null check covers calls made before findSubviews has assigned the bar.
        if (null!=bubbleSeekBar) {
            bubbleSeekBar.correctOffsetWhenContainerOnScrolling();
        }
    }

    /**
     * Reads bondDevice straight away, so the base class must set it before this runs.
     */
    @Override public void findSubviews() {
        imgModel=findSub(R.id.img_model);
        tvTemperatureReal=findSub(R.id.tv_tem_real);
        imgTemDef=findSub(R.id.img_tem);
        int sectionCount=5;
        // Types 5, 6, 11 and 12 use a shorter range, 31 to 49, with 3 sections, giving ticks 6
        // apart at 31, 37, 43 and 49.
        if (bondDevice.getXiaocType()==5||bondDevice.getXiaocType()==11||
                bondDevice.getXiaocType()==12|| bondDevice.getXiaocType()==6) {
            sectionCount=3;
            seekBarStart=31;
            seekBarEnd=49;

        }
        bubbleSeekBar=findSub(R.id.seekBar);
        // The range and section count must be built before the labels and progress are set,
        // because those depend on the bar's section positions.
        bubbleSeekBar.getConfigBuilder()
                .min(seekBarStart)  //最小值
                .max(seekBarEnd)  //最大值
                .sectionCount(sectionCount)
                .build(); //上面的配置都设置完后，调用 build（）来使配置的属性生效
        // Labels are keyed by section index from 0 to sectionCount. Index 0 sits at seekBarStart,
        // which is why that position reads OFF.
        bubbleSeekBar.setCustomSectionTextArray(new BubbleSeekBar.CustomSectionTextArray() {
            @Override
            public SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array) {
                array.clear();
                array.put(0, "OFF");
                array.put(1, "37℃");
                array.put(2, "42℃");
                array.put(3, "46℃");
                array.put(4, "51℃");
                array.put(5, "57℃");
                // Uses the same four types as the range check above, so their three sections get
                // four labels that match the ticks 31, 37, 43 and 49.
                if ( bondDevice.getXiaocType()==6||bondDevice.getXiaocType()==11||
                        bondDevice.getXiaocType()==12 || bondDevice.getXiaocType()==5) {
                    array.clear();
                    array.put(0, "OFF");
                    array.put(1, "37℃");
                    array.put(2, "43℃");
                    array.put(3, "49℃");

                }
                return array;
            }
        });
        bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
            }

            // Only the release of a drag sends a command, so moving the thumb writes nothing to
            // the device.
            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                Log.d("BleTemControl", "getProgressOnActionUp: "+progress);
                userChangeTemDef(progress);
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
        // A disconnected device cannot be changed from the bar.
        bubbleSeekBar.setEnabled(bondDevice.isConnected()); //启用/禁用 SeekBar
        showModelImageByXiaocType(bondDevice.getXiaocType());
        // temDef is read before the image and progress are drawn because both methods use it.
        temDef=bondDevice.getTemDef();
        changeTemDefImageWithXiaocType();
        changeProgress();
        String tvContent=bondDevice.getTemReal()+"℃";
        // Setting temDef to 0 here affects only later readers: the image and bar above already
        // checked the connection themselves. The connected text colour is left as it is in the
        // layout.
        if (!bondDevice.isConnected()) {//未连接
            temDef=0;
            tvTemperatureReal.setTextColor(getResources().getColor(R.color.black_9));
            tvContent="--℃";
        }

        tvTemperatureReal.setText(tvContent);
    }

    /**
     * Types 1, 5 and 11 share one picture and 6 and 12 share another. Any other type leaves the
     * image as it is in the layout.
     */
    void showModelImageByXiaocType(int xiaocType){

        switch (xiaocType) {
            case 1:
            case 5:
            case 11:
                imgModel.setImageResource(R.drawable.yrf_model);
                break;
            case 2:
                imgModel.setImageResource(R.drawable.znz_model);
                break;
            case 6:
            case 12:
                imgModel.setImageResource(R.drawable.bx6_model);
                break;
            case 7:
                imgModel.setImageResource(R.drawable.nzk_model);
                break;
        }

    }
    /**
     * Moves the thumb to temDef only when it is at least 37 and LzBleManager's selected device is
     * connected; every other case parks it at seekBarStart, shown as OFF. For example, temDef 45
     * while connected gives progress 45, and temDef 20 gives 33, or 31 for the short-range types.
     */
    void changeProgress(){
        if (temDef >= 37) {
            if (LzBleManager.getInstance().getSelectedDevice().isConnected()) {//已连接
                bubbleSeekBar.setProgress(temDef);
            } else {
                bubbleSeekBar.setProgress(seekBarStart);
            }
        } else {
            bubbleSeekBar.setProgress(seekBarStart);
        }
    }
    @Override public void onStart() {
        super.onStart();
        // Each registration here is paired with the one in onStop. Android throws if a receiver
        // that is not registered is unregistered, so the two must stay in these matching lifecycle
        // calls.
        registerBDR();
    }

    @Override public void onStop() {
        super.onStop();
        unRegisterBDR();
    }
    @Override public int getContentLayout() {
        return R.layout.fragment_ble_tem_control;
    }
    /**
     * Handler() binds to the looper of the thread that builds the fragment, so changeCurrent runs
     * on that thread and can touch views there.
     */
    private final BleBdrHandler bleHandler=new BleBdrHandler();
    private class BleBdrHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only device-update messages are acted on; others are ignored.
            switch (msg.what) {
                case MyBleBdr.what_ble_device:
                    changeCurrent();
                    break;
            }
        }
    }
    /**
     * Re-reads the selected device instead of keeping the old reference, so a change of device is
     * picked up. temDef is zeroed before changeProgress and the image redraw so that a
     * disconnected device shows as off.
     */
    private void changeCurrent() {
        bondDevice=LzBleManager.getInstance().getSelectedDevice();
        bubbleSeekBar.setEnabled(bondDevice.isConnected());
        temDef=bondDevice.getTemDef();
        String tvContent=bondDevice.getTemReal()+"℃";
        if (!bondDevice.isConnected()) {//未连接
            tvTemperatureReal.setTextColor(getResources().getColor(R.color.black_9));
            temDef=0;
            tvContent="--℃";

        } else {
            // Unlike findSubviews, this path restores the main colour once the device reconnects
            // after being shown grey.
            tvTemperatureReal.setTextColor(getResources().getColor(R.color.main));
        }
        tvTemperatureReal.setText(tvContent);
        changeProgress();
        changeTemDefImageWithXiaocType();
    }
    void unRegisterBDR() {
        bleActivity.unregisterReceiver(bleReceiver);
    }
    MyBleBdr bleReceiver;
    void registerBDR() {
        // A new receiver is made for each start, and the field always holds the one that onStop
        // must unregister.
        bleReceiver=new MyBleBdr(bleHandler);
        final IntentFilter filter=new IntentFilter();
        filter.addAction(MyBleBdr.action_ble_device);
        bleActivity.registerReceiver(bleReceiver, filter);
    }

    /**
     * Draws four 5-degree colour bands: 37 to 41 green, 42 to 46 orange, 47 to 51 purple and 52
     * and up red. Opacity rises within each band and starts at 0.5. Below 37 the picture is fully
     * transparent. Each later block overwrites the earlier ones, so the blocks must stay in rising
     * order. For example, 44 first sets green at 1.0, then orange at 0.5, 0.6 and 0.7, and ends as
     * orange at 0.7.
     */
    void changeTemDefImageIfType1() {
        int imgTemDefRes=R.drawable.yrf_model;
        float imgTemDefAlpha=0.0f;
        if (temDef >= 37) {
            imgTemDefRes=R.drawable.yrf_green;
            imgTemDefAlpha=0.5f;
            if (temDef >= 38) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 39) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 40) {
                imgTemDefAlpha=0.85f;
            }
            if (temDef >= 41) {
                imgTemDefAlpha=1f;
            }
        }
        if (temDef >= 42) {
            imgTemDefRes=R.drawable.yrf_orange;
            imgTemDefAlpha=0.5f;
            if (temDef >= 43) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 44) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 45) {
                imgTemDefAlpha=0.85f;
            }
            if (temDef >= 46) {
                imgTemDefAlpha=1f;
            }
        }
        if (temDef >= 47) {
            imgTemDefRes=R.drawable.yrf_purple;
            imgTemDefAlpha=0.5f;
            if (temDef >= 48) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 49) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 50) {
                imgTemDefAlpha=0.8f;
            }
            if (temDef >= 51) {
                imgTemDefAlpha=1f;
            }
        }
        if (temDef >= 52) {
            imgTemDefRes=R.drawable.yrf_red;
            imgTemDefAlpha=0.5f;
            if (temDef >= 53) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 54) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 55) {
                imgTemDefAlpha=0.8f;
            }
            if (temDef >= 56) {
                imgTemDefAlpha=0.9f;
            }
            if (temDef >= 57) {
                imgTemDefAlpha=1f;
            }
        }

        imgTemDef.setImageResource(imgTemDefRes);
        imgTemDef.setAlpha(imgTemDefAlpha);
    }
    /**
     * Uses the same thresholds and opacities as changeTemDefImageIfType1, with the pictures for
     * type 2.
     */
    void changeTemDefImageIfType2() {
        int imgTemDefRes=R.drawable.znz_model;
        float imgTemDefAlpha=0.0f;
        if (temDef >= 37) {
            imgTemDefRes=R.drawable.znz_green;
            imgTemDefAlpha=0.5f;
            if (temDef >= 38) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 39) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 40) {
                imgTemDefAlpha=0.85f;
            }
            if (temDef >= 41) {
                imgTemDefAlpha=1f;
            }
        }
        if (temDef >= 42) {
            imgTemDefRes=R.drawable.znz_orange;
            imgTemDefAlpha=0.5f;
            if (temDef >= 43) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 44) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 45) {
                imgTemDefAlpha=0.85f;
            }
            if (temDef >= 46) {
                imgTemDefAlpha=1f;
            }
        }
        if (temDef >= 47) {
            imgTemDefRes=R.drawable.znz_purple;
            imgTemDefAlpha=0.5f;
            if (temDef >= 48) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 49) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 50) {
                imgTemDefAlpha=0.8f;
            }
            if (temDef >= 51) {
                imgTemDefAlpha=1f;
            }
        }
        if (temDef >= 52) {
            imgTemDefRes=R.drawable.znz_red;
            imgTemDefAlpha=0.5f;
            if (temDef >= 53) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 54) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 55) {
                imgTemDefAlpha=0.8f;
            }
            if (temDef >= 56) {
                imgTemDefAlpha=0.9f;
            }
            if (temDef >= 57) {
                imgTemDefAlpha=1f;
            }
        }
        imgTemDef.setImageResource(imgTemDefRes);
        imgTemDef.setAlpha(imgTemDefAlpha);
    }
    /**
     * Uses the same thresholds and opacities as changeTemDefImageIfType1, with the pictures for
     * type 7.
     */
    void changeTemDefImageIfType7() {
        int imgTemDefRes=R.drawable.nzk_model;
        float imgTemDefAlpha=0.0f;
        if (temDef >= 37) {
            imgTemDefRes=R.drawable.nzk_green;
            imgTemDefAlpha=0.5f;
            if (temDef >= 38) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 39) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 40) {
                imgTemDefAlpha=0.85f;
            }
            if (temDef >= 41) {
                imgTemDefAlpha=1f;
            }
        }
        if (temDef >= 42) {
            imgTemDefRes=R.drawable.nzk_orange;
            imgTemDefAlpha=0.5f;
            if (temDef >= 43) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 44) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 45) {
                imgTemDefAlpha=0.85f;
            }
            if (temDef >= 46) {
                imgTemDefAlpha=1f;
            }
        }
        if (temDef >= 47) {
            imgTemDefRes=R.drawable.nzk_purple;
            imgTemDefAlpha=0.5f;
            if (temDef >= 48) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 49) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 50) {
                imgTemDefAlpha=0.8f;
            }
            if (temDef >= 51) {
                imgTemDefAlpha=1f;
            }
        }
        if (temDef >= 52) {
            imgTemDefRes=R.drawable.nzk_red;
            imgTemDefAlpha=0.5f;
            if (temDef >= 53) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 54) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 55) {
                imgTemDefAlpha=0.8f;
            }
            if (temDef >= 56) {
                imgTemDefAlpha=0.9f;
            }
            if (temDef >= 57) {
                imgTemDefAlpha=1f;
            }
        }
        imgTemDef.setImageResource(imgTemDefRes);
        imgTemDef.setAlpha(imgTemDefAlpha);
    }
    /**
     * Three bands that fit the 37, 43 and 49 labels: exactly 37 is blue at full opacity, 38 to 42
     * is white, and 43 and up is purple rising to full at 50. For example, 40 takes opacity 0.5,
     * then 0.6, then 0.7, and because 40 < 42 it ends as white at 0.7, while 42 gives white at
     * 1.0.
     */
    void changeTemDefImageIfType5() {
        int imgTemDefRes=R.drawable.yrf_model;
        float imgTemDefAlpha=0.0f;
        if (temDef == 37) {
            imgTemDefRes=R.drawable.yrf_blue;
            imgTemDefAlpha=1.0f;
        } else if (temDef >= 38) {
            imgTemDefAlpha=0.5f;
            if (temDef >= 39) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 40) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 41) {
                imgTemDefAlpha=0.85f;
            }
            // Both branches choose the same picture. Only 42 itself is raised to full opacity.
            if (temDef >= 42) {
                imgTemDefRes=R.drawable.yrf_white;
                imgTemDefAlpha=1.0f;
            } else {
                imgTemDefRes=R.drawable.yrf_white;
            }
        }
        // This block is independent of the one above, so for 43 and up it replaces whatever the
        // earlier band chose.
        if (temDef >= 43) {
            imgTemDefRes=R.drawable.yrf_purple;
            imgTemDefAlpha=0.5f;
            if (temDef >= 44) {
                imgTemDefAlpha=0.55f;
            }
            if (temDef >= 45) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 46) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 47) {
                imgTemDefAlpha=0.8f;
            }
            if (temDef >= 48) {
                imgTemDefAlpha=0.9f;
            }
            if (temDef >= 49) {
                imgTemDefAlpha=0.95f;
            }
            if (temDef >= 50) {
                imgTemDefAlpha=1f;
            }
        }
        imgTemDef.setImageResource(imgTemDefRes);
        imgTemDef.setAlpha(imgTemDefAlpha);
    }
    /**
     * Works like changeTemDefImageIfType5, but the middle band for 38 to 42 is orange instead of
     * white.
     */
    void changeTemDefImageIfType11() {
        int imgTemDefRes=R.drawable.yrf_model;
        float imgTemDefAlpha=0.0f;
        if (temDef == 37) {
            imgTemDefRes=R.drawable.yrf_blue;
            imgTemDefAlpha=1.0f;
        } else if (temDef >= 38) {
            imgTemDefAlpha=0.5f;
            if (temDef >= 39) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 40) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 41) {
                imgTemDefAlpha=0.85f;
            }
            if (temDef >= 42) {
                imgTemDefRes=R.drawable.yrf_orange;
                imgTemDefAlpha=1.0f;
            } else {
                imgTemDefRes=R.drawable.yrf_orange;
            }
        }
        if (temDef >= 43) {
            imgTemDefRes=R.drawable.yrf_purple;
            imgTemDefAlpha=0.5f;
            if (temDef >= 44) {
                imgTemDefAlpha=0.55f;
            }
            if (temDef >= 45) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 46) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 47) {
                imgTemDefAlpha=0.8f;
            }
            if (temDef >= 48) {
                imgTemDefAlpha=0.9f;
            }
            if (temDef >= 49) {
                imgTemDefAlpha=0.95f;
            }
            if (temDef >= 50) {
                imgTemDefAlpha=1f;
            }
        }
        imgTemDef.setImageResource(imgTemDefRes);
        imgTemDef.setAlpha(imgTemDefAlpha);
    }
    /**
     * Works like changeTemDefImageIfType5 with type 6 pictures: blue at 37, white for 38 to 42,
     * and red from 43.
     */
    void changeTemDefImageIfType6() {
        int imgTemDefRes=R.drawable.bx6_model;
        float imgTemDefAlpha=0.0f;
        if (temDef == 37) {
            imgTemDefRes=R.drawable.bx6_blue;
            imgTemDefAlpha=1.0f;
        } else if (temDef >= 38) {
            imgTemDefAlpha=0.5f;
            if (temDef >= 39) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 40) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 41) {
                imgTemDefAlpha=0.85f;
            }
            if (temDef >= 42) {
                imgTemDefRes=R.drawable.bx_white;
                imgTemDefAlpha=1.0f;
            } else {
                imgTemDefRes=R.drawable.bx_white;
            }
        }
        if (temDef >= 43) {
            imgTemDefRes=R.drawable.bx6_red;
            imgTemDefAlpha=0.5f;
            if (temDef >= 44) {
                imgTemDefAlpha=0.55f;
            }
            if (temDef >= 45) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 46) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 47) {
                imgTemDefAlpha=0.8f;
            }
            if (temDef >= 48) {
                imgTemDefAlpha=0.9f;
            }
            if (temDef >= 49) {
                imgTemDefAlpha=0.95f;
            }
            if (temDef >= 50) {
                imgTemDefAlpha=1f;
            }
        }
        imgTemDef.setImageResource(imgTemDefRes);
        imgTemDef.setAlpha(imgTemDefAlpha);
    }
    /**
     * Differs from the other short-range types at 37, which shows white at full opacity. The band
     * from 38 to 42 is orange and 43 and up is red.
     */
    void changeTemDefImageIfType12() {
        int imgTemDefRes=R.drawable.bx6_model;
        float imgTemDefAlpha=0.0f;
        if (temDef == 37) {
            imgTemDefRes=R.drawable.bx_white;
            imgTemDefAlpha=1.0f;
        } else if (temDef >= 38) {
            imgTemDefAlpha=0.5f;
            if (temDef >= 39) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 40) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 41) {
                imgTemDefAlpha=0.85f;
            }
            if (temDef >= 42) {
                imgTemDefRes=R.drawable.bx6_orange;
                imgTemDefAlpha=1.0f;
            } else {
                imgTemDefRes=R.drawable.bx6_orange;
            }
        }
        if (temDef >= 43) {
            imgTemDefRes=R.drawable.bx6_red;
            imgTemDefAlpha=0.5f;
            if (temDef >= 44) {
                imgTemDefAlpha=0.55f;
            }
            if (temDef >= 45) {
                imgTemDefAlpha=0.6f;
            }
            if (temDef >= 46) {
                imgTemDefAlpha=0.7f;
            }
            if (temDef >= 47) {
                imgTemDefAlpha=0.8f;
            }
            if (temDef >= 48) {
                imgTemDefAlpha=0.9f;
            }
            if (temDef >= 49) {
                imgTemDefAlpha=0.95f;
            }
            if (temDef >= 50) {
                imgTemDefAlpha=1f;
            }
        }
        imgTemDef.setImageResource(imgTemDefRes);
        imgTemDef.setAlpha(imgTemDefAlpha);
    }
    /** Disconnected: shows the plain model image; connected: shows the temperature image for the device type. */
    void changeTemDefImageWithXiaocType(){
        // While disconnected, only the picture is swapped to the plain model. The opacity keeps
        // the value from the last connected redraw, and an unlisted type sets resource 0.
        if (!bondDevice.isConnected()) {
            int imgTemDefRes=0;
            switch (bondDevice.getXiaocType()) {
                case 1:
                case 5:
                case 11:
                    imgTemDefRes=R.drawable.yrf_model;
                    break;
                case 2:
                    imgTemDefRes=R.drawable.znz_model;
                    break;
                case 6:
                case 12:
                    imgTemDefRes=R.drawable.bx6_model;
                    break;
                case 7:
                    imgTemDefRes=R.drawable.nzk_model;
                    break;

            }
            imgTemDef.setImageResource(imgTemDefRes);
            return;
        }
        // Types not listed here leave the image as it was.
        switch (bondDevice.getXiaocType()) {
            case 1:
                changeTemDefImageIfType1();
                break;
            case 2:
                changeTemDefImageIfType2();
                break;
            case 6:
                changeTemDefImageIfType6();
                break;
            case 5:
                changeTemDefImageIfType5();
                break;
            case 7:
                changeTemDefImageIfType7();
                break;
            case 11:
                changeTemDefImageIfType11();
                break;
            case 12:
                changeTemDefImageIfType12();
                break;

        }
    }

    /**
     * A release below 37 counts as off: progress becomes 0 and the thumb snaps back to
     * seekBarStart. For example, releasing at 35 sends the off sequence instead of a target.
     */
    void userChangeTemDef(int progress) {
        if (progress < 37) {
            progress=0;
            bubbleSeekBar.setProgress(seekBarStart);
        }
        bondDevice=LzBleManager.getInstance().getSelectedDevice();
        if (progress > 0) {
            // Pads the value to two hex digits so the command always ends in one full byte. For
            // example, 45 becomes "2d" and the command becomes "43470401012d". Values 37 to 57 are
            // already two digits.
            String hex=Integer.toHexString(progress);
            if (hex.length() == 1) {
                hex="0" + hex;
            }
            String cmd= "4347040101" + hex;

            // The toast shows the target even when nothing was written because the device is
            // disconnected.
            if (bondDevice.isConnected()) {
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(cmd));
            }
            ViewTool.toast(bleActivity,"目标温度："+progress);
        } else {
            // When off is chosen, a disconnected device gets nothing and no toast is shown. The
            // first command is sent only when heating is reported open, and the second goes
            // through the write overload that takes an extra 50L argument.
            if (bondDevice.isConnected()) {
                if (bondDevice.isHeatOpen()) {
                    LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(
                            "43470b010500"));
                }
                LzBleManager.getInstance().write(bondDevice, ConvertTool.hexStr2Bytes(
                        "434705010100"), 50L);
            }
        }
    }
}
