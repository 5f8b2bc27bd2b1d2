/*
 * Shows the launch screen and, after a 1.5 second delay, calls LzApplication.changeRoot with this
 * activity. Alongside that, openLoc and openBT form a chain that asks the user to turn location on
 * and then switches Bluetooth on, each path ending in the same delayed jump. A Bluetooth state
 * receiver, once registered, lets the jump fire when the adapter reports it is on.
 */
package com.melvelin.az.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.lz.common.views.AlertCommon;
import com.melvelin.az.BaseActivity;
import com.melvelin.az.LzApplication;
import com.melvelin.az.MyLocationClient;
import com.melvelin.az.R;
import com.melvelin.az.handler.BlueToothBdr;

public class LaunchActivity extends BaseActivity implements BlueToothBdr.OnBlueToothStateListener {

    BlueToothBdr btBdr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        jump();
    }

    void registerBTBdr(){
        btBdr = new BlueToothBdr();
        btBdr.setOnBlueToothStateListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(btBdr, intentFilter);
    }

    /**
     * The null check skips the case where registerBTBdr never ran, since unregistering a receiver
     * that was never registered throws IllegalArgumentException.
     */
    void removeBTBdr(){
        if (btBdr!=null){
            unregisterReceiver(btBdr);
        }
    }

    @Override
    public void openLoc() {
        if (!MyLocationClient.isOpen(this)){
            AlertCommon alertCommon = new AlertCommon(this,"开启位置服务, 体验更好哦", null, null, null, "去开启", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 101 ties the return from system settings to onActivityResult,
                    // which calls openLoc again to re-check the location switch.
                    startActivityForResult(intent2, 101);
                }
            });
            alertCommon.showPopupWindow();
        }else {
            openBT();
        }
    }

    @Override
    public void openBT() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (!manager.getAdapter().isEnabled()){
            // enable() only starts switching the adapter on, so there is no jump here; it comes
            // from onStateOn once the receiver sees the state change.
            manager.getAdapter().enable();
        }else {
            jump();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101){
            openLoc();
        }
    }

    void jump(){
        // The new Handler binds to the calling thread's looper, and each call posts its own
        // delayed runnable, so two calls to jump lead to two changeRoot calls.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LzApplication.getInstance().changeRoot(LaunchActivity.this);
            }
        }, 1500);
    }

    @Override
    public void onStateOff() {

    }

    @Override
    public void onStateOn() {
        jump();
    }

    @Override
    public void onStateTurningOff() {

    }

    @Override
    public void onStateTurningOn() {

    }
}
