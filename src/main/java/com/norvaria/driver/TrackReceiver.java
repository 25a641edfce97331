package com.norvaria.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Holds the wake lock while the screen is off, so track gathering keeps running; the screen coming
 * back on or an unlock lets it go. Written in Java: the build's Kotlin class reader takes
 * PowerManager.WakeLock for another class of that simple name and sees none of its methods.
 */
public class TrackReceiver extends BroadcastReceiver {
    private final PowerManager.WakeLock wakeLock;

    public TrackReceiver(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (wakeLock == null || intent == null) return;
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (!wakeLock.isHeld()) wakeLock.acquire();
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            if (wakeLock.isHeld()) wakeLock.release();
        }
    }
}
