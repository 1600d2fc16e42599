package com.prisabex.tahlil.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * Reads the device's last known position and turns coordinates into an address line.
 */
public class LocationService {

    private final Context context;

    public LocationService(Context context) {
        this.context = context;
    }

    /** The newest fix of any provider, or null without permission or fix. */
    public Location getLastKnownLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** The first address line at these coordinates, or null when none is found. */
    public String getAddressFromCoordinates(double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) return null;
            Address address = addresses.get(0);
            return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
        } catch (Exception e) {
            return null;
        }
    }

    /** The city of these coordinates, or null when none is found. */
    public String getCityFromCoordinates(double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) return null;
            Address address = addresses.get(0);
            return address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
        } catch (Exception e) {
            return null;
        }
    }
}
