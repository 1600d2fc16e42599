package com.prisabex.tahlil.model;

/**
 * A day of prayer times as stored in the schedule database, filled field by field from a row.
 */
public class PrayerSchedule extends PrayerScheduleToday {

    /** The widget's name for the stored hijri date. */
    public String getHijriDate() {
        return hijri;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setHijri(String hijri) {
        this.hijri = hijri;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setImsak(String imsak) {
        this.imsak = imsak;
    }

    public void setFajr(String fajr) {
        this.fajr = fajr;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setDhuha(String dhuha) {
        this.dhuha = dhuha;
    }

    public void setDhuhr(String dhuhr) {
        this.dhuhr = dhuhr;
    }

    public void setAsr(String asr) {
        this.asr = asr;
    }

    public void setMaghrib(String maghrib) {
        this.maghrib = maghrib;
    }

    public void setIsha(String isha) {
        this.isha = isha;
    }
}
