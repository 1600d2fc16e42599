/*
 * Drives the main activity, its web page fragment, the welcome screen and the exit dialog under
 * Robolectric. A stored flag in MyPrefs decides whether the main activity shows or hands over to
 * the welcome screen; passedWelcomeController sets it and builds the activity for the tests that
 * skip the welcome. The tests call the page's open method with screen keywords, invoke the WebView
 * client's onPageFinished and the OneSignal opened handler directly, and read started activities
 * from the shadow queue.
 */
package com.prisabex.tahlil.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.prisabex.tahlil.Config;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.fragment.WebFragment;
import com.prisabex.tahlil.utils.WelcomeActivity;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tahlil main screen: the welcome gate, the tahlil page and the screens it opens, and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class TahlilTest {

    @Test
    public void firstStartShowsTheWelcomeWhoseButtonLeadsToTheMainScreen() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the welcome flag the main activity finishes itself and starts the welcome
        // screen.
        assertTrue(first.isFinishing());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        welcome.findViewById(R.id.btn_lanjut).performClick();
        // Continuing asks for every permission in Config.PERMISSIONS_REQUIRED in one request.
        assertEquals(Config.PERMISSIONS_REQUIRED.length, shadowOf(welcome).getLastRequestedPermission().requestedPermissions.length);
        // Even with the permissions denied, the welcome screen goes on to the main activity.
        welcome.onRequestPermissionsResult(100, Config.PERMISSIONS_REQUIRED, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // With the permissions denied no location is saved: the page shows, with no countdown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first fragment holds the page's WebView.
        WebView page = ((WebFragment) main.getSupportFragmentManager().getFragments().get(0)).getWebView();
        // The shadow WebView never finishes a load by itself, so the client's callback is called
        // with the last loaded URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        assertTrue(!main.isFinishing());
        // No JavaScript was evaluated, so no countdown was pushed to the page.
        assertEquals(null, shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void theTahlilPageLoadsAndOpensTheAppsScreens() throws Exception {
        MainActivity main = passedWelcome();
        ViewPager pager = main.findViewById(R.id.pager);
        WebFragment page = (WebFragment) main.getSupportFragmentManager().getFragments().get(0);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("file:///android_asset/index.html", shadowOf(page.getWebView()).getLastLoadedUrl());
        try (InputStream html = main.getAssets().open("index.html")) {
            // The page defines updateCountdownDesc, the function the alarm tests see called with a
            // prayer title.
            assertTrue(new String(html.readAllBytes(), "UTF-8").contains("function updateCountdownDesc(title, countdown, city)"));
        }

        String[] screens = {"quran", "prayer", "map", "arwah", "volume", "widget"};
        Class<?>[] opened = {com.prisabex.tahlil.alqurantafsir.base.activity.MainActivity.class, PrayerActivity.class,
                MapActivity.class, InputArwahActivity.class, VolumeActivity.class, WidgetSettingsActivity.class};
        // Each keyword starts one activity; getNextStartedActivity removes it from the queue, so
        // each check sees only the latest start.
        for (int i = 0; i < screens.length; i++) {
            page.open(screens[i]);
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        page.open("unknown");
        // An unknown keyword starts nothing, leaving the queue empty.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        InputArwahActivity arwah = Robolectric.buildActivity(InputArwahActivity.class).setup().get();
        WebView arwahPage = arwah.findViewById(R.id.webView);
        assertEquals("file:///android_asset/index.html", shadowOf(arwahPage).getLastLoadedUrl());
        // The page keeps the arwah names in localStorage, which both pages need to read them again.
        assertTrue(arwahPage.getSettings().getDomStorageEnabled());
        assertTrue(page.getWebView().getSettings().getDomStorageEnabled());
    }

    @Test
    public void anOpenedPushNotificationShowsItsUrl() {
        ActivityController<MainActivity> controller = passedWelcomeController();
        Application app = RuntimeEnvironment.getApplication();
        // Opening a notification with no additional data and a launch URL starts an ACTION_VIEW
        // intent for that URL.
        OneSignal.openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(null, "https://example.org/kabar")));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/kabar", browser.getDataString());

        // A URL under the key url in the additional data is loaded into the page instead, seen
        // after the activity is paused and resumed and the main looper idled.
        OneSignal.openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(new JSONObject(Map.of("url", "https://example.org/tahlil")), null)));
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        WebFragment page = (WebFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals("https://example.org/tahlil", shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void backAsksBeforeLeavingAndLaterCloses() {
        MainActivity main = passedWelcome();
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back shows the dialog tagged DialogExit and leaves the activity running.
        DialogFragment exit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DialogExit");
        assertTrue(!main.isFinishing());
        // The dialog's later button closes the activity.
        exit.getDialog().findViewById(R.id.later).performClick();
        assertTrue(main.isFinishing());
    }

    private static MainActivity passedWelcome() {
        return passedWelcomeController().get();
    }

    private static ActivityController<MainActivity> passedWelcomeController() {
        // commit writes synchronously, so the flag is in place before MainActivity reads it in
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putBoolean("sudah_lewat_welcome", true).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs work the activity posted during setup, such as attaching its fragments.
        ShadowLooper.idleMainLooper();
        return main;
    }
}
