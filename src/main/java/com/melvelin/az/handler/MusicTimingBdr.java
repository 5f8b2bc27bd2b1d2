/*
 * Forwards broadcasts whose action is action_music to the given Handler as a message with what 1;
 * other actions are ignored.
 */
package com.melvelin.az.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

// 计时器
public class MusicTimingBdr extends BroadcastReceiver {
    Handler handler;
    public final static String action_music = "com.melvelin.az.music";

    public MusicTimingBdr(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String act = intent.getAction();
        if (action_music.equals(act)) {
            Message msg = new Message();
            msg.what = 1;
            // Carries the "time" extra as a boxed int, or 0 when the extra is absent.
            msg.obj = intent.getIntExtra("time", 0);
            handler.sendMessage(msg);
        }
    }
}
