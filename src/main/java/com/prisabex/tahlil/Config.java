package com.prisabex.tahlil;

import android.Manifest;

import com.prisabex.tahlil.utils.Helper;

/**
 * Most fields are mutable statics. A change made at runtime is seen by every later reader in the
 * process.
 */
public class Config {
    // Timezone
    public static String TIME_ZONE = Helper.getTimezone();

    // Prayer time API base URL
    public static String BASE_URL_API = "https://api.aladhan.com";

    public static String TITLE_SHARE = "";

    /***
     * Use navigation drawer
     **/
    public static boolean USE_DRAWER = true;
    /**
     * Hide actionbar
     ***/
    public static boolean HIDE_ACTIONBAR = true;
    /**
     * Show splash screen
     ***/
    public static boolean SPLASH = true;
    /**
     * Hide tabs
     ***/
    public static boolean HIDE_TABS = false;
    /**
     * Enable swipe to refresh
     ***/
    public static boolean PULL_TO_REFRESH = false;
    /**
     * Enable collapsing toolbar
     ***/
    public static boolean COLLAPSING_ACTIONBAR = false;

    /**
     * Load as pull with swipe refresh
     **/
    public static boolean LOAD_AS_PULL = false;

    /**
     * Light toolbar theme
     **/
    public static boolean LIGHT_TOOLBAR_THEME = false;

    /**
     * Navigation menu labels, urls and icon resources
     **/
    public static final Object[] TITLES = new Object[]{"Yasin dan Tahlil NU"};
    public static final String[] URLS = new String[]{"file:///android_asset/index.html"};
    public static final int[] ICONS = new int[]{};

    /**
     * Analytics tracking id, analytics is enabled when not empty
     **/
    public static String ANALYTICS_ID = "UA-00000000-0";

    /**
     * Open in outside browser
     **/
    public static final String[] OPEN_OUTSIDE_WEBVIEW = {
            "market://",
            "play.google.com",
            "plus.google.com",
            "mailto:",
            "tel:",
            "vid:",
            "geo:",
            "whatsapp:",
            "developer-site.example",
            "youtube.com",
            "bit.ly",
            "t.me",
            "sms:",
            "intent://",
            "https://wa.me"
    };

    /**
     * Open all external link except
     **/
    public static final String[] OPEN_ALL_OUTSIDE_EXCEPT = {
    };

    /**
     * Hide header in navigation drawer
     **/
    public static boolean HIDE_DRAWER_HEADER = false;

    /**
     * Hide menu navigate
     **/
    public static boolean HIDE_MENU_NAVIGATION = false;

    /**
     * Hide menu share
     **/
    public static boolean HIDE_MENU_SHARE = false;

    /**
     * Hide home menu
     **/
    public static boolean HIDE_MENU_HOME = true;

    /**
     * Show settings notification in setting menu
     **/
    public static boolean SHOW_NOTIFICATION_SETTINGS = true;

    /**
     * Enable multiwindows activity
     **/
    public static boolean MULTI_WINDOWS = false;

    /**
     * Delay after splash screen
     **/
    public static int SPLASH_SCREEN_DELAY = 0;

    /**
     * Background location permission
     **/
    public static String[] BACKGROUND_PERMISSIONS_REQUIRED = {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    /**
     * Permissions requested
     **/
    public static String[] PERMISSIONS_REQUIRED = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Static toolbar title
     **/
    public static boolean STATIC_TOOLBAR_TITLE = false;

    /**
     * No connection page when reach error or not connection
     **/
    public static String NO_CONNECTION_PAGE = "";

    /**
     * Custom icon on loadingDialog
     **/
    public static int DRAWER_ICON = R.drawable.vert_loading;

    /**
     * Toolbar logo
     **/
    public static int TOOLBAR_ICON = 0;

    /**
     * The doubles are concatenated through Double.toString, so a latitude of 0.0001 is sent as
     * "1.0E-4". No part of the URL is encoded.
     */
    public static String GET_PRAYERURL(String year, String month, double latitude, double longitude) {
        return BASE_URL_API + "/v1/calendar/" + year + "/" + month + "?latitude=" + latitude + "&longitude=" + longitude + "&timezonestring=" + Config.TIME_ZONE;

    }

    /**
     * The today value is inserted as a path segment exactly as given, so the caller must already
     * supply the format the endpoint expects.
     */
    public static String GET_PRAYERURL_TODAY(String today, double latitude, double longitude) {
        return BASE_URL_API + "/v1/timings/" + today + "?latitude=" + latitude + "&longitude=" + longitude + "&timezonestring=" + Config.TIME_ZONE;

    }

    /*
     *
     * Ads
     *
     * */

    /**
     * Interstitial interval
     **/
    public static final int INTERSTITIAL_INTERVAL = 4;

    /**
     * Interstitial on page load
     **/
    public static final boolean INTERSTITIAL_PAGE_LOAD = true;


    /*
     *
     * Adzan prayer config
     *
     * */

    // Prayer calendar API
    public static final String ADZAN_TIME_API = "http://api.aladhan.com/v1/calendar/";

    // this is unique key for SharedPreferences
    public static final String PREFS_KEY = "prayer_alarm";

    // Lat and lon SharedPreferences key
    public static final String LAT_KEY = "latitudekey";
    public static final String LON_KEY = "longitudekey";

    public static final String SUBUH_NOTIFICATION = "subuh_notification";
    public static final String TERBIT_NOTIFICATION = "terbit_notification";
    public static final String DZUHUR_NOTIFICATION = "dzuhur_notification";
    public static final String ASHAR_NOTIFICATION = "ashar_notification";
    public static final String MAGHRIB_NOTIFICATION = "maghrib_notification";
    public static final String ISYA_NOTIFICATION = "isya_notification";
    /**
     * Imsak time
     */
    public static final String IMSAK_NOTIFICATION = "imsak_notification";

    // Sound path keys
    public static final String SUBUH_URI = "sound_subuh_path";
    public static final String TERBIT_URI = "sound_terbit_path";

    /**
     * The sound keys spell these names dhuhur and ashr, but the notification keys use dzuhur and
     * ashar. The stored preference keys are these exact strings, so one family cannot be derived
     * from the other, and renaming either loses saved values.
     */
    public static final String DHUHUR_URI = "sound_dhuhur_path";
    public static final String ASHR_URI = "sound_ashr_path";
    public static final String MAGHRIB_URI = "sound_maghrib_path";
    public static final String ISYA_URI = "sound_isya_path";

    public static final String IMSAK_URI = "sound_imsak_path";


}
