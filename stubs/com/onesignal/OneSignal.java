/*
 * Stand-in for the OneSignal push SDK: it keeps the handlers, but no push ever arrives. A test
 * opens a notification through the kept handler.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent event);
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }

    public static void promptForPushNotifications() {
    }

    public static OSNotificationWillShowInForegroundHandler foregroundHandler;
    public static OSNotificationOpenedHandler openedHandler;

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        foregroundHandler = handler;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }
}
