/*
 * Hosts the Quran section. It loads display flags and the saved subscription flag, shows the Quran
 * list fragment, and swaps between that list and the settings fragment from a bubble navigation
 * bar. For users without the subscription flag it loads a banner into adViewH. If an interstitial
 * unit id is configured, it also keeps one interstitial loaded and reloads it after each
 * dismissal. Each navigation change calls showInterstitial, which counts changes and shows the ad
 * only at set counts. On Android 13 and later it also asks for the notification permission and
 * reports the answer with a toast.
 */
package com.prisabex.tahlil.alqurantafsir.base.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.alqurantafsir.base.fragment.SettingFragment;
import com.prisabex.tahlil.alqurantafsir.base.prefs.PrefManager;
import com.prisabex.tahlil.alqurantafsir.layout.BubbleNavigationChangeListener;
import com.prisabex.tahlil.alqurantafsir.layout.navigation.BubbleNavigationLinearView;
import com.prisabex.tahlil.alqurantafsir.newquran.fragment.QuranlistFragment;
import com.prisabex.tahlil.premium.AdMobHandler;

public class MainActivity extends BaseActivity {

    /**
     * Latest loaded interstitial: set in onAdLoaded, cleared to null when loading fails, and
     * checked for null before showing.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Kept as a field so the dismissal handler can pass the same callback to the next load, giving
     * a load, show, reload cycle.
     */
    private InterstitialAdLoadCallback callback;
    private static final String PREFS_NAME = "MyPrefs";
    private static final String SUBSCRIPTION_STATUS_KEY = "subscriptionStatus";
    /**
     * Navigation counter for showInterstitial; starting at -1 puts the first ad on the fifth
     * change rather than the fourth.
     */
    private int interstitialCount = -1;
    /**
     * Read once in onCreate; when true, no ads are requested and showInterstitial does nothing.
     */
    private boolean hasSubscription = false;
    private PrefManager prefManager;

    private AdMobHandler adMobHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_quran);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission();
        }


        // Inisialisasi PrefManager
        prefManager = new PrefManager(this);
        adMobHandler = new AdMobHandler(this);
        // Copies the saved toggles into static PrefManager fields, so they are process-wide values
        // refreshed each time this activity is created.
        PrefManager.isTranslation = prefManager.isTerjemah();
        PrefManager.isTransliteration = prefManager.isLatin();
        PrefManager.isNomor = prefManager.isNomor();


        // Subscription status lives in its own preferences file, apart from PrefManager; a missing
        // key counts as not subscribed.
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        hasSubscription = preferences.getBoolean(SUBSCRIPTION_STATUS_KEY, false);

        // Iklan hanya dimuat untuk pengguna tanpa langganan
        if (!hasSubscription) {
            LinearLayout layoutAds = findViewById(R.id.adViewH);
            adMobHandler.loadBannerAd(this, layoutAds);
            // An empty interstitial id skips interstitial loading entirely, leaving
            // mInterstitialAd null so showInterstitial only advances its counter.
            if (getResources().getString(R.string.ad_interstitial_id).length() > 0) {
                AdRequest adRequest = new AdRequest.Builder().build();
                callback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Requests the next interstitial once the shown one is closed; its
                                // onAdLoaded replaces mInterstitialAd and attaches a fresh
                                // dismissal handler.
                                InterstitialAd.load(MainActivity.this, getResources().getString(R.string.ad_interstitial_id), adRequest, callback);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("INFO", loadAdError.toString());
                        // Null tells showInterstitial there is nothing to show; no retry is made
                        // from here.
                        mInterstitialAd = null;
                    }
                };
                InterstitialAd.load(MainActivity.this, getResources().getString(R.string.ad_interstitial_id), adRequest, callback);
            }
        }
          // Show the Quran list fragment first
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Initial screen, matching navigation position 0.
        ft.replace(R.id.fragmentView, new QuranlistFragment());
        ft.commit();

        BubbleNavigationLinearView bubbleNavigationLinearView = findViewById(R.id.equal_navigation_bar);
        // Each selection builds a new fragment instance and replaces the container; any position
        // other than 0 or 1 commits an empty transaction.
        bubbleNavigationLinearView.setNavigationChangeListener(new BubbleNavigationChangeListener() {
            @Override
            public void onNavigationChanged(View view, int position) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (position == 0) {
                    ft.replace(R.id.fragmentView, new QuranlistFragment());
                    showInterstitial();
                } else if (position == 1) {
                    ft.replace(R.id.fragmentView, new SettingFragment());
                    showInterstitial();
                }
                ft.commit();
            }
        });
    }

    /**
     * Counts calls and shows the ad at count 3. From -1 the calls go 0, 1, 2, 3, so the fifth call
     * shows; after the reset to 0, the next show comes on the fourth call. The counter resets even
     * when no ad is loaded, so that slot is skipped, not deferred.
     */
    public void showInterstitial() {
        if (!hasSubscription) {
            if (interstitialCount == 3) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                }
                interstitialCount = 0;
            } else {
                interstitialCount++;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Starts the activity of the same name in the com.prisabex.tahlil.activity package;
        // NEW_TASK with CLEAR_TASK discards the current task, so Back does not return here.
        Intent i = new Intent(this, com.prisabex.tahlil.activity.MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
    }

    /**
     * Looks for this app's package name in the system setting that lists enabled notification
     * listeners; a missing setting yields false.
     */
    public boolean isNotificationSettingEnabled() {
        String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (enabledNotificationListeners != null) {
            return enabledNotificationListeners.contains(getPackageName());
        }
        return false;
    }



    private void requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            // Permission is already granted
        } else {
            // Request the permission
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);
            // Runs only when the permission is not yet granted; the answer arrives in
            // onRequestPermissionsResult with NOTIFICATION_PERMISSION_CODE.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_CODE);
        }
    }

    private static final int NOTIFICATION_PERMISSION_CODE = 123;



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == NOTIFICATION_PERMISSION_CODE) {
            // An empty grantResults array, which the system passes when the request is
            // interrupted, is treated as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Izin diberikan
                Toast.makeText(this, "Permission granted", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }
}
