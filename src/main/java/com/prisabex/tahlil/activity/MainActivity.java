package com.prisabex.tahlil.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prisabex.tahlil.App;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.adapter.NavigationAdapter;
import com.prisabex.tahlil.alqurantafsir.base.activity.BaseActivity;
import com.prisabex.tahlil.alqurantafsir.base.fragment.DialogExit;
import com.prisabex.tahlil.fragment.WebFragment;
import com.prisabex.tahlil.preference.PreferenceManager;
import com.prisabex.tahlil.service.LocationService;
import com.prisabex.tahlil.utils.WelcomeActivity;

/**
 * The tahlil main screen: the pages of Config.URLS in a pager, the first being the tahlil page
 * with the prayer countdown. The page opens the other screens through openScreen. On first start
 * the welcome screen comes first. The device's position, when known, is saved as the place the
 * prayer schedule is fetched for. Back asks before leaving.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getSharedPreferences("MyPrefs", MODE_PRIVATE).getBoolean("sudah_lewat_welcome", false)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }
        saveLocation();
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new NavigationAdapter(getSupportFragmentManager(), this));
    }

    private void saveLocation() {
        LocationService locationService = new LocationService(this);
        Location location = locationService.getLastKnownLocation();
        if (location == null) return;
        String city = locationService.getCityFromCoordinates(location.getLatitude(), location.getLongitude());
        PreferenceManager preferenceManager = new PreferenceManager(this);
        if (city == null) city = preferenceManager.getCity() != null ? preferenceManager.getCity() : "Lokasi Saya";
        preferenceManager.setLocation(location.getLatitude(), location.getLongitude(), city);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The URL of an opened push notification that has no launch URL shows in the page.
        String pushUrl = App.app.getAndResetPushUrl();
        if (pushUrl == null) return;
        ViewPager pager = findViewById(R.id.pager);
        pager.post(() -> {
            Fragment page = ((NavigationAdapter) pager.getAdapter()).getCurrentFragment();
            if (page instanceof WebFragment) ((WebFragment) page).getWebView().loadUrl(pushUrl);
        });
    }

    /** Opens the screen that the page names: quran, prayer, map, arwah, volume or widget. */
    public void openScreen(String screen) {
        Class<?> target;
        switch (screen) {
            case "quran": target = com.prisabex.tahlil.alqurantafsir.base.activity.MainActivity.class; break;
            case "prayer": target = PrayerActivity.class; break;
            case "map": target = MapActivity.class; break;
            case "arwah": target = InputArwahActivity.class; break;
            case "volume": target = VolumeActivity.class; break;
            case "widget": target = WidgetSettingsActivity.class; break;
            default: return;
        }
        startActivity(new Intent(this, target));
    }

    @Override
    public void onBackPressed() {
        new DialogExit().show(getSupportFragmentManager(), "DialogExit");
    }
}
