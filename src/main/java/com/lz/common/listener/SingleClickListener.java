package com.lz.common.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores repeat taps: a click within MIN_CLICK_DELAY_TIME ms of the last one
 * this listener let through is dropped, so a double tap opens a screen or sends a request once.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    // Starts one full delay back, so the first click always passes.
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }
}
