/*
 * Keeps a screen-off receiver registered from onCreate until onDestroy. On each screen-off it
 * checks the lock flag and, when the flag is set, opens UnlockScreenActivity. START_STICKY asks
 * the system to recreate the service after it is killed, which registers the receiver again. Once
 * the service is stopped, screen-off opens nothing.
 */
package com.calmedor.main.main;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.talmenix.finger_print.UnlockScreenActivity;

/**
 * Started service that opens the lock screen whenever the screen turns off. ACTION_SCREEN_OFF can
 * only reach a receiver registered at run time, so this one lives as long as the service.
 */
public class MainService extends Service {

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is read on every event, so turning it off takes effect even while the
            // service still runs.
            SharedPreferences prefs = getSharedPreferences(UnlockScreenActivity.PREFS_NAME, MODE_PRIVATE);
            if (prefs.getBoolean("service_enabled", false)) {
                // CallHandler reads this to bring the lock back after a call.
                prefs.edit().putString("current_state", "lock").commit();
                Intent lock = new Intent(MainService.this, UnlockScreenActivity.class);
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lock);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }
}
