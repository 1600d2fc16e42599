/*
 * Handles media-button broadcasts. A key-down press sends PlayerService a toggle intent, but only
 * while PlayerService.getInstance() is non-null, so a press never starts a stopped player. Every
 * media-button broadcast that carries a key event is then aborted, which stops it reaching
 * lower-priority receivers.
 */
package com.prisabex.tahlil.alqurantafsir.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class ButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Received!", Toast.LENGTH_SHORT).show();

        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }

        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent == null) {
            return;
        }

        // Only ACTION_DOWN toggles, so a press and its release toggle once and not twice.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            //do nothing
        } else if (PlayerService.getInstance() != null) {
            Intent playIntent = new Intent(context, PlayerService.class);
            playIntent.setAction("action.ACTION_TOGGLE");
            context.startService(playIntent);
        }
        abortBroadcast();

    }
}
