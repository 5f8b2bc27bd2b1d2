/*
 * Builds a tabbed control screen for the device that LzBleManager reports as selected, choosing
 * tab titles and fragments by the device's getXiaocType value. findSubviews, run by PageActivity
 * once the content layout is attached, fills tabTitles and fragmentList in matching order, sets
 * the nav title from the product name, and binds a ViewPager and TabLayout to those lists. For
 * types 1 and 7 it also fetches step entries from the server and writes each one to the device as
 * a command. Results from the version check (101) and device info (102) screens are passed back to
 * this activity's caller, which then closes.
 */
package com.melvelin.az.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.android.material.tabs.TabLayout;
import com.lz.common.tools.ClickTool;
import com.lz.common.tools.ConvertTool;
import com.lz.common.tools.OkHttpTool;
import com.melvelin.az.CommandUtils;
import com.melvelin.az.PageActivity;
import com.melvelin.az.R;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.ble.LzDevice;
import com.melvelin.az.fragment.BaseFragment;
import com.melvelin.az.fragment.BleClockHeatFragment;
import com.melvelin.az.fragment.BleSleepFragment;
import com.melvelin.az.fragment.BleTemControlFragment;
import com.melvelin.az.fragment.GwzYrfHeatFragment;
import com.melvelin.az.fragment.GwzYrfLightFragment;
import com.melvelin.az.fragment.GwzYrfMotionFragment;
import com.melvelin.az.fragment.GwzYrfSetFragment;
import com.melvelin.az.model.CommonResponse;

import java.util.ArrayList;
import java.util.List;

public class BleActivity extends PageActivity {

    private TabLayout myTabLayout;
    public ViewPager myViewPager;

    /**
     * Kept index-aligned with fragmentList; tab i gets tabTitles[i] once the TabLayout is bound.
     */
    List<String> tabTitles = new ArrayList<>();
    List<BaseFragment> fragmentList = new ArrayList<>();

    /**
     * For request 101 or 102 finishing with RESULT_OK, the returned Intent is handed unchanged to
     * this activity's own caller and the screen closes; any other code or a cancelled result is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
    public void findSubviews() {
        final LzDevice selectedDevice = LzBleManager.getInstance().getSelectedDevice();
        // Types 1 and 7 get four tabs, type 2 three, and types 5, 6, 11 and 12 two; any other
        // value leaves both lists empty and the pager shows no pages.
        switch (selectedDevice.getXiaocType()) {
            case 1:
            case 7:
                //加热 梦幻 运动 畅玩
                tabTitles.add("加热");
                tabTitles.add("梦幻");
                tabTitles.add("运动");
                tabTitles.add("畅玩");
                //加热 梦幻 运动 畅玩
                fragmentList.add(new GwzYrfHeatFragment());
                fragmentList.add(new GwzYrfLightFragment());
                fragmentList.add(new GwzYrfMotionFragment());
                fragmentList.add(new GwzYrfSetFragment());
                break;
            case 2:
                //温度调节 定时加热 睡眠监测
                tabTitles.add("温度调节");
                tabTitles.add("定时加热");
                tabTitles.add("睡眠监测");
                fragmentList.add(new BleTemControlFragment());
                fragmentList.add(new BleClockHeatFragment());
                fragmentList.add(new BleSleepFragment());
                break;
            case 5:
            case 6:
            case 11:
            case 12:
                //温度调节 定时加热
                tabTitles.add("温度调节");
                tabTitles.add("定时加热");
                fragmentList.add(new BleTemControlFragment());
                fragmentList.add(new BleClockHeatFragment());
                break;
        }
        // Only the four-tab types 1 and 7 request step data, and the request is started before the
        // views are bound.
        if(selectedDevice.getXiaocType()==1||selectedDevice.getXiaocType()==7){
            requestTodayStepData(selectedDevice);
        }
        String productName = selectedDevice.getProductName();
        if (productName != null) {
            // Each case shortens the display name only when it contains the keyword for that type,
            // so a name without it is shown unchanged; types outside the listed cases also keep
            // the raw name.
            switch (selectedDevice.getXiaocType()) {
                case 1: {
                    if (productName.contains("羽绒服")) {
                        productName = "智能服";
                    }
                }
                break;
                case 5:
                case 11: {
                    if (productName.contains("夹克")) {
                        productName = "温控夹克";
                    }
                }
                break;
                case 2: {
                    if (productName.contains("枕")) {
                        productName = "智能枕";
                    }
                }
                break;
                case 7: {
                    if (productName.contains("牛仔裤")) {
                        productName = "温控牛仔裤";
                    }
                }
                break;
                case 6:
                case 12: {
                    if (productName.contains("背心")) {
                        productName = "温控背心";
                    }
                }
                break;
            }
        }
        showNav(R.drawable.gwz_arrow_left_white, "返回", productName, null, R.drawable.gwz_set_white);
        myTabLayout = findSub(R.id.tab_menu);
        myViewPager = findSub(R.id.viewpager);
        // The adapter serves the same fragment instances held in fragmentList, so page count and
        // order follow the switch above.
        myViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        myTabLayout.setupWithViewPager(myViewPager);
        // Titles are applied after setupWithViewPager, which creates one tab per adapter page;
        // because both lists grow together, getTabAt(i) exists for every title.
        for (int i = 0; i < tabTitles.size(); i++) {
            myTabLayout.getTabAt(i).setText(tabTitles.get(i));
        }
    }

    /**
     * Sends the device id as a JSON query to /motionLog/getMotionLogs; a response whose code is
     * 100 carries a list of strings, each appended to CommandUtils.step_count, converted from hex
     * to bytes and written to the device.
     */
    void requestTodayStepData(final LzDevice device) {
        JSONObject obj = new JSONObject();
        obj.put("deviceId", String.valueOf(device.getId()));
        OkHttpTool.jsonGet(obj, "/motionLog/getMotionLogs", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String url, String resp, OkHttpTool.ResultType resultType, String errorMsg) {
                if (resultType == OkHttpTool.ResultType.success) {
                    CommonResponse<List<String>> commonResponse = JSONObject.parseObject(resp, new TypeReference<CommonResponse<List<String>>>() {
                    });
                    // Any other code, or a non-success result, is dropped without feedback.
                    if (commonResponse.getCode() == 100) {
                        //步数数据
                        List<String> stepDatas = commonResponse.getData();
                        Log.d("lxf", "------------------查询缺少的运动数据: " + stepDatas.size());
                        for (int i = 0; i < stepDatas.size(); i++) {
                            String cmd = CommandUtils.step_count + stepDatas.get(i);
                            Log.d("step", "requestTodayStepData: " + cmd);
                            // The third argument is i * 50, so for three entries the writes get 0,
                            // 50 and 100.
                            LzBleManager.getInstance().write(device, ConvertTool.hexStr2Bytes(cmd), i * 50);
                        }
                    }
                }
            }
        });
    }


    /**
     * Starts CheckVersionActivity with request code 101, whose RESULT_OK is forwarded by
     * onActivityResult.
     */
    public void jump2CheckVersion() {
        ClickTool.startActivity(activity, CheckVersionActivity.class, 101);
    }


    @Override
    public void clickOnNavLeft() {
        finish();
    }

    /**
     * Request code 102 ties the device info screen's RESULT_OK to the forwarding branch in
     * onActivityResult.
     */
    @Override
    public void clickOnNavRight() {
        super.clickOnNavRight();
        startActivityForResult(new Intent(this, GwzDeviceInfoActivity.class), 102);
    }


    @Override
    public int getContentLayout() {
        return R.layout.activity_ble_yrf;
    }
}
