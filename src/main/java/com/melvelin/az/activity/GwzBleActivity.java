/*
 * Builds the control screen for the BLE device currently selected in LzBleManager. findSubviews
 * picks a title and a tab set from the device's xiaocType. selectFragment then swaps the chosen
 * tab's fragment into the content container, creating some fragments on first use and caching them
 * in fragments. Child screens opened with request codes 101 and 102 pass an OK result back up
 * through this activity and close it. requestTodayStepData fetches motion logs from the server and
 * writes each one to the device as a BLE command.
 */
package com.melvelin.az.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lz.common.tools.ClickTool;
import com.lz.common.tools.ConvertTool;
import com.lz.common.tools.OkHttpTool;
import com.melvelin.az.LzApplication;
import com.melvelin.az.CommandUtils;
import com.melvelin.az.PageActivity;
import com.melvelin.az.R;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.ble.LzDevice;
import com.melvelin.az.fragment.BaseFragment;
import com.melvelin.az.fragment.BleClockHeatFragment;
import com.melvelin.az.fragment.BleTemControlFragment;
import com.melvelin.az.fragment.GwzYrfHeatFragment;
import com.melvelin.az.fragment.GwzYrfLightFragment;
import com.melvelin.az.fragment.GwzYrfMotionFragment;
import com.melvelin.az.fragment.GwzYrfSetFragment;
import com.melvelin.az.fragment.GwzZnzHeatFragment;
import com.melvelin.az.fragment.GwzZnzMusicFragment;
import com.melvelin.az.fragment.GwzZnzSleepFragment;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.views.MyMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备界面
 */
public class GwzBleActivity extends PageActivity {

    /**
     * Tab labels in display order; index i here matches fragments[i].
     */
    List<String> tabTitles = new ArrayList<>();
    /**
     * The device's xiaocType, kept so selectFragment knows which fragment classes belong to each
     * index.
     */
    int deviceType = 0;
    /**
     * One slot per tab; null slots are filled the first time their tab is selected, and the array
     * stays null for types without tabs.
     */
    BaseFragment[] fragments;
    MyMenu myMenu;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 101 and 102 come from jump2CheckVersion and clickOnNavRight. An OK result from
        // either is forwarded unchanged to this activity's caller and this screen closes; any
        // other result is ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_gwz_ble;
    }

    @Override
    public void findSubviews() {
        // With no selected device nothing is set up, not even the navigation bar.
        LzDevice device = LzBleManager.getInstance().getSelectedDevice();
        if (device != null) {
            String productName = device.getProductName();
            if (productName != null) {
                // Each case swaps the product name for a fixed title only when it contains the
                // matching keyword. For example, type 7 with a name containing 牛仔裤 becomes 温控牛仔裤,
                // while a name without it is kept as is. Types 5 and 11 share one rule, as do 6
                // and 12.
                switch (device.getXiaocType()) {
                    case 1: // 羽绒服
                        if (productName.contains("羽绒服")) productName = "智能服";
                        break;
                    case 2: // 枕
                        if (productName.contains("枕")) productName = "智能枕";
                        break;
                    case 7: // 牛仔裤
                        if (productName.contains("牛仔裤")) productName = "温控牛仔裤";
                        break;
                    case 5: // 夹克
                    case 11:
                        if (productName.contains("夹克")) productName = "温控夹克";
                        break;
                    case 6: // 背心
                    case 12:
                        if (productName.contains("背心")) productName = "温控背心";
                        break;
                    default:
                        break;
                }
            }
            showNav(R.drawable.gwz_arrow_left_white, "返回", productName, null, R.drawable.gwz_set_white);

            deviceType = device.getXiaocType();
            // Types 1, 7 and 2 get null slots that selectFragment fills lazily; types 5, 6, 11 and
            // 12 create their two fragments right here.
            switch (deviceType) {
                case 1: // 羽绒服
                case 7:
                    tabTitles.add("加热");
                    tabTitles.add("梦幻");
                    tabTitles.add("运动");
                    tabTitles.add("畅玩");
                    fragments = new BaseFragment[]{null, null, null, null};
                    break;
                case 2:
                    tabTitles.add("加热");
                    tabTitles.add("睡眠");
                    tabTitles.add("音乐");
                    fragments = new BaseFragment[]{null, null, null};
                    break;
                case 5: // 夹克
                case 6://背心
                case 11:
                case 12:
                    tabTitles.add("温度调节");
                    tabTitles.add("定时加热");
                    fragments = new BaseFragment[]{new BleTemControlFragment(), new BleClockHeatFragment()};
                    break;
            }

            myMenu = findSub(R.id.tab_menu);
            // The listener is attached for every device type, whether or not it has tabs.
            myMenu.setListener(new MyMenu.MenuSelectedListener() {
                @Override
                public void onSelected(int index) {
                    Log.d("lxf", "onSelected: " + index);
                    selectFragment(index);
                }
            });
            // Other types have no tabs: the screen shows only its title and settings.
            if (fragments != null) {
                myMenu.setTitles(tabTitles);

                // Selecting index 0 shows the first tab's fragment as soon as the screen opens.
                selectFragment(0);
            }
        }
    }

    void selectFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // index must lie within fragments: 0 to 3 for types 1 and 7, 0 to 2 for type 2, and 0 to 1
        // for the two-tab types.
        BaseFragment fragment = fragments[index];

        switch (deviceType) {
            case 1: // 羽绒服
            case 7:
                // Created only once per index and stored back, so switching away and back reuses
                // the same instance; for example, tab 3 always gets the same GwzYrfSetFragment.
                if (fragment == null) {
                    if (index == 0) {
                        fragment = new GwzYrfHeatFragment();
                    } else if (index == 1) {
                        fragment = new GwzYrfLightFragment();
                    } else if (index == 2) {
                        fragment = new GwzYrfMotionFragment();
                    } else if (index == 3) {
                        fragment = new GwzYrfSetFragment();
                    }
                    fragments[index] = fragment;
                }
                break;
            case 2: // 枕
                if (fragment == null) {
                    if (index == 0) {
                        fragment = new GwzZnzHeatFragment();
                    } else if (index == 1) {
                        fragment = new GwzZnzSleepFragment();
                    } else if (index == 2) {
                        fragment = new GwzZnzMusicFragment();
                    }
                    fragments[index] = fragment;
                }
                break;
            // The two-tab types land here because their fragments were already built in
            // findSubviews.
            default:
                break;
        }
        // replace removes whatever fragment is in fl_fragment and shows this one.
        transaction.replace(R.id.fl_fragment, fragment);
        transaction.commit();
    }


    /**
     * Sends the device id as deviceId. On a code-100 reply, each returned string is appended to
     * CommandUtils.step_count, converted from hex to bytes and written to that same device.
     */
    void requestTodayStepData(final LzDevice device) {
        JSONObject req = new JSONObject();
        req.put("deviceId", String.valueOf(device.getId()));
        OkHttpTool.jsonGet(req, "/motionLog/getMotionLogs", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String result, OkHttpTool.ResultType type, String desc) {
                if (type == OkHttpTool.ResultType.success) {
                    CommonResponse<List<String>> res = JSONObject.parseObject(result, new TypeReference<CommonResponse<List<String>>>() {
                    });
                    if (res.getCode() == 100) {
                        List<String> logs = res.getData();
                        Log.d("lxf", "------------------查询缺少的运动数据: " + logs.size());
                        for (int i = 0; i < logs.size(); i++) {
                            String cmd = CommandUtils.step_count + logs.get(i);
                            Log.d("step", "requestTodayStepData: " + cmd);
                            // The third argument grows by 50 per entry: 0 for the first log, 50
                            // for the second, 100 for the third.
                            LzBleManager.getInstance().write(device, ConvertTool.hexStr2Bytes(cmd), 50 * i);
                        }
                    }
                }
            }
        });
    }

    public void jump2CheckVersion() {
        // Request code 101 routes its OK result to onActivityResult.
        ClickTool.startActivity(activity, CheckVersionActivity.class, 101);
    }

    @Override
    public void clickOnNavLeft() {
        finish();
    }

    @Override
    public void clickOnNavRight() {
        // The device info screen is not opened again when it is already the application's current
        // activity.
        boolean jump = true;
        Activity ct = LzApplication.getInstance().getCurrentActivity();
        if (ct instanceof GwzDeviceInfoActivity) {
            jump = false;
        }

        if (jump) {
            Intent it = new Intent(this, GwzDeviceInfoActivity.class);
            // Opened with SINGLE_TOP and request code 102; an OK result from it closes this screen
            // too.
            it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(it, 102);
        }
    }
}
