/*
 * Turns Bluetooth adapter state broadcasts into calls on one listener, so a screen can react to
 * the radio going on or off without reading intents itself. The listener is called on whatever
 * thread delivers the broadcast.
 */
package com.melvelin.az.handler;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Register for BluetoothAdapter.ACTION_STATE_CHANGED. Each of the four adapter states in
 * EXTRA_STATE goes to its listener method; other actions and states are ignored.
 */
public class BlueToothBdr extends BroadcastReceiver {
    /**
     * Null until set. While null, every broadcast is dropped at the first check in onReceive. A
     * replacement takes effect from the next broadcast.
     */
    private OnBlueToothStateListener onBlueToothStateListener;

    public interface OnBlueToothStateListener {
        void onStateOff();

        void onStateTurningOn();

        void onStateOn();

        void onStateTurningOff();
    }

    public void setOnBlueToothStateListener(OnBlueToothStateListener listener) {
        this.onBlueToothStateListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (onBlueToothStateListener == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing EXTRA_STATE reads as BluetoothAdapter.ERROR, which matches no case, so no
        // listener method is called.
        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            case BluetoothAdapter.STATE_OFF:
                onBlueToothStateListener.onStateOff();
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                onBlueToothStateListener.onStateTurningOn();
                break;
            case BluetoothAdapter.STATE_ON:
                onBlueToothStateListener.onStateOn();
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                onBlueToothStateListener.onStateTurningOff();
                break;
        }
    }
}
