package com.prisabex.tahlil.alqurantafsir.player;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus that PlayerService posts its sticky playback state on.
 */
public class GlobalBus {
    private static EventBus sBus;

    public static synchronized EventBus getBus() {
        if (sBus == null) {
            sBus = EventBus.getDefault();
        }
        return sBus;
    }
}
