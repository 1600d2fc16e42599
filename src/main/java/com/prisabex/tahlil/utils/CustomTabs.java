package com.prisabex.tahlil.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.prisabex.tahlil.R;

public class CustomTabs {
    /**
     * Opens the url in a Custom Tab whose toolbar uses the app's primary color, then closes the
     * calling activity.
     */
    public static void set(Activity activity, String url) {
//        Set up the Custom Tabs intent builder
        CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();

//        Set custom color from resources
        CustomTabColorSchemeParams.Builder colorSchemeParamsBuilder = new CustomTabColorSchemeParams.Builder();
        int color = ContextCompat.getColor(activity, R.color.primary);
        colorSchemeParamsBuilder.setToolbarColor(color);
        customTabsIntentBuilder.setDefaultColorSchemeParams(colorSchemeParamsBuilder.build());

//        Build and launch Custom Tabs intent
        CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
        openCustomTab(activity, customTabsIntent, Uri.parse(url));
    }

    private static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri) {
//        Provide the package name and attempt to launch the Custom Tab
        String packageName = "com.android.chrome";
        // Restricts the intent to the Chrome package instead of letting the system pick a browser.
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(activity, uri);
        // The caller is finished right after launch, so leaving the tab does not return to it.
        activity.finish();
    }
}
