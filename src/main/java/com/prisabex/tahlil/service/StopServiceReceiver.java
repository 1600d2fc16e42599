package com.prisabex.tahlil.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the BERHENTI button of the prayer notifications ("ACTION_STOP_SERVICE") and stops the
 * adzan that NotificationSoundService plays.
 */
public class StopServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ACTION_STOP_SERVICE".equals(intent.getAction())) {
            context.stopService(new Intent(context, NotificationSoundService.class));
        }
    }
}
