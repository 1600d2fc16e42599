package com.prisabex.tahlil.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisabex.tahlil.Config;

/**
 * The saved location that the prayer schedule is fetched and stored for, kept in the
 * "prayer_alarm" preferences under Config.LAT_KEY, Config.LON_KEY and "city".
 */
public class PreferenceManager {

    private static final String CITY_KEY = "city";
    private final SharedPreferences prefs;

    public PreferenceManager(Context context) {
        prefs = context.getSharedPreferences(Config.PREFS_KEY, Context.MODE_PRIVATE);
    }

    public String getCity() {
        return prefs.getString(CITY_KEY, null);
    }

    public double getLatitude() {
        return Double.longBitsToDouble(prefs.getLong(Config.LAT_KEY, 0));
    }

    public double getLongitude() {
        return Double.longBitsToDouble(prefs.getLong(Config.LON_KEY, 0));
    }

    public void setLocation(double latitude, double longitude, String city) {
        prefs.edit().putLong(Config.LAT_KEY, Double.doubleToRawLongBits(latitude))
                .putLong(Config.LON_KEY, Double.doubleToRawLongBits(longitude))
                .putString(CITY_KEY, city).apply();
    }
}
