/*
 * Holds one day's prayer data as plain strings, and the getters return them exactly as stored with
 * no parsing. The public constructor sets every field at once; the protected one leaves them null
 * for subclasses such as PrayerSchedule, which fill the protected fields one by one.
 */
package com.prisabex.tahlil.model;

/**
 * One day of prayer times for a city, as received from the server. Times are "HH:mm".
 */
public class PrayerScheduleToday {
    protected String city;
    protected String year;
    protected String month;
    protected String hijri;
    protected String timestamp;
    /**
     * The day's times from imsak to isha, in the order the day runs.
     */
    protected String imsak;
    protected String fajr;
    protected String sunrise;
    protected String dhuha;
    protected String dhuhr;
    protected String asr;
    protected String maghrib;
    protected String isha;

    /**
     * Every field stays null until a subclass sets it.
     */
    protected PrayerScheduleToday() {
    }

    /**
     * The arguments are all strings in field order, so a swapped pair still compiles and silently
     * files one time under another prayer's name.
     */
    public PrayerScheduleToday(String city, String year, String month, String hijri, String timestamp, String imsak, String fajr, String sunrise, String dhuha, String dhuhr, String asr, String maghrib, String isha) {
        this.city = city;
        this.year = year;
        this.month = month;
        this.hijri = hijri;
        this.timestamp = timestamp;
        this.imsak = imsak;
        this.fajr = fajr;
        this.sunrise = sunrise;
        this.dhuha = dhuha;
        this.dhuhr = dhuhr;
        this.asr = asr;
        this.maghrib = maghrib;
        this.isha = isha;
    }

    public String getCity() {
        return city;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getHijri() {
        return hijri;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getImsak() {
        return imsak;
    }

    public String getFajr() {
        return fajr;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getDhuha() {
        return dhuha;
    }

    public String getDhuhr() {
        return dhuhr;
    }

    public String getAsr() {
        return asr;
    }

    public String getMaghrib() {
        return maghrib;
    }

    public String getIsha() {
        return isha;
    }
}
