/*
 * Serves as the base screen for the app's activities. It sets up an edge-to-edge window with a
 * translucent status bar, a shared top navigation bar, a reusable loading popup, a logout flow,
 * web-page shortcuts, battery-optimisation, Bluetooth and location helpers, and Bluetooth state
 * toasts. Subclasses call findNav after setting a layout that holds the nav ids, then call showNav
 * to configure it and override clickOnNavLeft or clickOnNavRight to react. The canBack flag links
 * the logout flow to onBackPressed, and myLoading is shared by showLoading, hideLoading and
 * onStop.
 */
package com.melvelin.az;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.hjq.toast.ToastUtils;
import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.DeviceTool;
import com.lz.common.views.AlertCommon;
import com.lz.common.views.MyLoading;
import com.melvelin.az.activity.GwzWebActivity;
import com.melvelin.az.ble.LzBleManager;
import com.melvelin.az.handler.BlueToothBdr;
import com.melvelin.az.model.User;

public class BaseActivity extends AppCompatActivity implements BlueToothBdr.OnBlueToothStateListener {
    private MyLoading myLoading;
    public static final String TAG = "lxf";

    /**
     * Kept as a field so that its own button handlers can dismiss it.
     */
    AlertCommon alertCommon;
    public BaseActivity activity;
    public LinearLayout llStatusNavBar;
    public LinearLayout llStatusBar;
    public LinearLayout llNavBar;
    public LinearLayout llNavLeft, llNavRight;
    ImageView imgNavLeft, imgNavRight;
    TextView tvNavLeft, tvNavRight, tvNavTitle;
    View viewNavBottomLine;

    /**
     * Set to false during logout so the back key is refused while teardown runs.
     */
    public boolean canBack = true;
    public boolean logEnable = true;


    /**
     * Delegates to the application object on every call, so nothing is cached here.
     */
    public User getCurUser() {
        return LzApplication.getInstance().getCurUser();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 请求全屏布局
        View decorView = getWindow().getDecorView();
        // Lets content extend under the status bar, and the spacer sized in findNav then pushes
        // the nav bar back below it.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);

        //设置状态栏半透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        DeviceTool.setAndroidNativeLightStatusBar(this, false);

        // Kept so that anonymous listeners, such as the logout handler, can reach this activity.
        activity = this;

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }

    }

    /**
     * Must run after setContentView with a layout that contains every nav id, otherwise the
     * lookups return null and the first dereference throws.
     */
    public void findNav() {
        llStatusNavBar = findViewById(R.id.ll_status_nav_bar);
        llStatusBar = findViewById(R.id.ll_status_bar);
        //状态栏高度
        int statusHeight = DeviceTool.getStatusBarHeight(this);
        // Sizes the spacer to the status bar height so the nav bar starts just below the
        // translucent status bar.
        ViewGroup.LayoutParams layoutParams = llStatusBar.getLayoutParams();
        layoutParams.height = statusHeight;
        llStatusBar.setLayoutParams(layoutParams);

        llNavBar = findViewById(R.id.ll_nav_bar);
        llNavLeft = findViewById(R.id.ll_nav_left);
        llNavRight = findViewById(R.id.ll_nav_right);
        imgNavLeft = findViewById(R.id.img_nav_left);
        imgNavRight = findViewById(R.id.img_nav_right);
        tvNavLeft = findViewById(R.id.tv_nav_left);
        tvNavRight = findViewById(R.id.tv_nav_right);
        tvNavTitle = findViewById(R.id.tv_nav_title);

        // All nav icons and side texts start hidden, and showNav turns on only the ones it is
        // given.
        imgNavLeft.setVisibility(View.GONE);
        imgNavRight.setVisibility(View.GONE);
        tvNavLeft.setVisibility(View.GONE);
        tvNavRight.setVisibility(View.GONE);
        viewNavBottomLine = findViewById(R.id.nav_bottom_line);

        llNavLeft.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                clickOnNavLeft();
            }
        });

        llNavRight.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                clickOnNavRight();
            }
        });

    }

    /**
     * Empty hooks for subclasses, called through the single-click listeners that findNav sets.
     */
    public void clickOnNavLeft() {

    }

    public void clickOnNavRight() {

    }

    public void changeNavTitle(String title) {
        tvNavTitle.setText(title);
    }

    /**
     * A resource id above 0 shows that icon, and 0 or less hides it. Empty side text hides that
     * text, and an empty title keeps the current title. For example, showNav(0, "", t, "", 0)
     * hides every side element and sets only the title.
     */
    public void showNav(int resLeft, String txtLeft, String title, String txtRight, int resRight) {
        if (TextUtils.isEmpty(txtLeft)) {
            tvNavLeft.setVisibility(View.GONE);
        } else {
            tvNavLeft.setVisibility(View.VISIBLE);
            tvNavLeft.setText(txtLeft);
        }
        if (resLeft > 0) {
            imgNavLeft.setVisibility(View.VISIBLE);
            imgNavLeft.setImageResource(resLeft);
        } else {
            imgNavLeft.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(txtRight)) {
            tvNavRight.setVisibility(View.GONE);
        } else {
            tvNavRight.setVisibility(View.VISIBLE);
            tvNavRight.setText(txtRight);
        }
        if (!TextUtils.isEmpty(title)) {
            tvNavTitle.setText(title);
        }
        if (resRight > 0) {
            imgNavRight.setVisibility(View.VISIBLE);
            imgNavRight.setImageResource(resRight);
        } else {
            imgNavRight.setVisibility(View.GONE);
        }
    }


    /**
     * One MyLoading is created lazily and reused, so repeated calls retitle the same popup. An
     * empty text gets a default loading message.
     */
    public void showLoading(String txt) {
        if (TextUtils.isEmpty(txt)) {
            txt = "努力加载中...";
        }
        if (myLoading == null) {
            myLoading = new MyLoading(this);
        }
        myLoading.setTitle(txt);
        myLoading.show();
    }

    public void hideLoading() {
        if (myLoading != null) {
            // Both cancel and dismiss are called on the same popup, and if none was ever created
            // this does nothing.
            myLoading.cancel();
            myLoading.dismiss();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Closes any loading popup when the screen leaves view so it is not left showing.
        hideLoading();
    }


    public void exit() {
        // The left button only closes the prompt, and the right button runs the logout.
        alertCommon = new AlertCommon(this, "退出登录", "手机将无法连接和操作设备，是否继续？", new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertCommon.dismiss();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back presses are blocked before teardown starts. The handler then shows a
                // loading popup, destroys the BLE manager, clears the current user, finishes this
                // screen and asks the application to change the root from this activity.
                canBack = false;
                showLoading("正在断开连接");

                LzBleManager.getInstance().destroy();

                LzApplication.getInstance().setCurUser(null);
                finish();

                LzApplication.getInstance().changeRoot(activity);
                alertCommon.dismiss();
            }
        });
        alertCommon.showPopupWindow();
    }


    public void jump2WebPageWith3z() {
        // Each jump opens GwzWebActivity and passes only a different link code under
        // key_link_code.
        Intent intent = new Intent(this, GwzWebActivity.class);
        intent.putExtra(GwzWebActivity.key_link_code, GwzWebActivity.link_code_3z);
        startActivity(intent);
    }

    public void jump2WebPageWithPrivacy() {
        Intent intent = new Intent(this, GwzWebActivity.class);
        intent.putExtra(GwzWebActivity.key_link_code, GwzWebActivity.link_code_privacy);
        startActivity(intent);
    }

    public void jump2WebPageWithAgreement() {
        Intent intent = new Intent(this, GwzWebActivity.class);
        intent.putExtra(GwzWebActivity.key_link_code, GwzWebActivity.link_code_agreement);
        startActivity(intent);
    }

    public void jump2WebPageWithOperate() {
        Intent intent = new Intent(this, GwzWebActivity.class);
        intent.putExtra(GwzWebActivity.key_link_code, GwzWebActivity.link_code_operate);
        startActivity(intent);
    }


    public boolean isIgnoringBatteryOptimizations() {
        // Returns false when the power service is unavailable.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    public void requestIgnoreBatteryOptimizations() {
        // Any failure to launch the settings request, such as no screen handling it, is caught and
        // only printed.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // While canBack is false, the back key shows a wait toast instead of leaving.
        if (canBack) {
            super.onBackPressed();
        } else {
            Log.d("onBackPressed", "----------->>>>> 无法返回");
            ToastUtils.show("请耐心等待");
        }
    }

    public void showLog(String msg) {
        // Tagged with this activity's class name, and skipped when logEnable is false.
        if (logEnable) Log.d(this.getLocalClassName(), "-------------------- >>> : " + msg);
    }


    public void openBT() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Calls enable on the adapter only when it is currently off.
        if (!bluetoothManager.getAdapter().isEnabled()) {
            bluetoothManager.getAdapter().enable();
        }
    }

    public void openLoc() {
        // Opens the system location settings only when location is off, and the result returns
        // under request code 101.
        if (!MyLocationClient.isOpen(this)) {//开启位置
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 101);
        }
    }


    /**
     * These are callbacks from BlueToothBdr. Only the off and on states show a toast, and the two
     * transitional states do nothing.
     */
    @Override
    public void onStateOff() {
        ToastUtils.show("蓝牙已关闭");
    }

    @Override
    public void onStateTurningOn() {
    }

    @Override
    public void onStateOn() {
        ToastUtils.show("蓝牙开启");
    }

    @Override
    public void onStateTurningOff() {
    }
}
