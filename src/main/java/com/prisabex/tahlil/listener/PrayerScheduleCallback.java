package com.prisabex.tahlil.listener;

import com.prisabex.tahlil.model.PrayerScheduleToday;

import java.util.List;

/**
 * Result of a prayer schedule download.
 */
public interface PrayerScheduleCallback {
    void onSuccess(List<PrayerScheduleToday> schedules);

    void onFailure(String error);
}
