/*
 * Turns two broadcast actions, a Bluetooth device event and a dialog disconnect, into empty
 * Handler messages coded by what_ble_device and what_dialog_disconnect; any other action sends
 * nothing.
 */
package com.melvelin.az.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class MyBleBdr extends BroadcastReceiver {
    Handler handler;
    public final static String action_ble_device = "com.melvelin.az.ble_device";  // 蓝牙连接
    /**
     * Codes are paired with the actions above; the messages carry no payload, so the handler
     * learns only which action arrived.
     */
    public final static int what_ble_device = 100;

    public final static String action_dialog_disconnect = "com.melvelin.az.dialog_disconnect";  // 对话框取消连接
    public final static int what_dialog_disconnect = 101;

    public MyBleBdr(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String act = intent.getAction();
        if (act.equals(action_ble_device)) {
            Message msg = new Message();
            msg.what = what_ble_device;
            handler.sendMessage(msg);
        } else if (act.equals(action_dialog_disconnect)) {
            Message msg = new Message();
            msg.what = what_dialog_disconnect;
            handler.sendMessage(msg);
        }
    }
}
