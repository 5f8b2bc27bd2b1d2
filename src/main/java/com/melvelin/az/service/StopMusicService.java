/*
 * Sleep timer that stops playback after a chosen number of minutes and reports the remaining
 * seconds once a second. A bound client calls startDownTimer, and a java.util.Timer thread then
 * decrements the shared sec field. Each value is posted to the Handler the client supplied, which
 * delivers it on that handler's own thread.
 */
package com.melvelin.az.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.melvelin.az.MusicManager;

import java.util.Timer;
import java.util.TimerTask;

public class StopMusicService extends Service {
    public StopMusicService() {
    }
    StopMusicBinder binder = new StopMusicBinder();
    /**
     * Must be set, through the service or the binder, before startDownTimer, since every tick
     * sends to it.
     */
    Handler handler;

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    TimerTask timerTask;
    Timer timer;
    public class StopMusicBinder extends Binder {

        public StopMusicBinder() {

        }

        /**
         * Restarting replaces the old timer and task, so only one countdown runs. Example: min 1
         * gives sec 60; the first tick fires at once and posts 59, and the sixtieth tick posts 0
         * and stops the music. With min 0 the first tick posts -1 and stops it at once.
         */
        public void startDownTimer(int min) {
            sec = min * 60;
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timer = new Timer();
            if (timerTask != null) {
                timerTask.cancel();
            }
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    sec--;
                    // At zero the music stops once and the task ends after this last message.
                    if (sec <= 0) {
                        MusicManager.getSingleton().stopMusic();
                        cancel();
                    }
                    Message message = new Message();
                    // what 1 marks a countdown tick, and obj carries the remaining seconds.
                    message.what = 1;
                    message.obj = sec;
                    handler.sendMessage(message);
                }
            };
            timer.schedule(timerTask, 0, 1000);
        }

        /**
         * Stops further ticks but leaves the music playing and sec at its last value.
         */
        public void cancelTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        public void setHandler(Handler handler) {
            StopMusicService.this.handler = handler;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        binder.cancelTimer();
        super.onDestroy();
    }

    int sec;


}
