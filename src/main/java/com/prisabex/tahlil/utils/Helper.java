/*
 * Static helpers for a prayer-times app that format dates, do arithmetic on "HH:mm" strings,
 * schedule and cancel the per-prayer broadcasts through AlarmManager, and fetch monthly or daily
 * timings from a web API into PrayerScheduleManager. Dates move between methods as "dd-MM-yyyy"
 * strings, which the database lookups and the per-day adzan keys both depend on. The
 * "prayer_alarm" SharedPreferences file is shared state: setAlarm reads feature switches from it,
 * setSingleAlarm reads per-day "already rang" flags, and downloadMonthSchedule records the last
 * download date that shouldDownload30DaySchedule reads. Each alarm is matched by receiver class
 * plus request code, so the codes used when setting and when cancelling must stay identical.
 */
package com.prisabex.tahlil.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.prisabex.tahlil.Config;
import com.prisabex.tahlil.activity.MainActivity;
import com.prisabex.tahlil.alarm.AfterMaghribAlarm;
import com.prisabex.tahlil.alarm.AsrAlarmManager;
import com.prisabex.tahlil.alarm.DhuhaAlarmManager;
import com.prisabex.tahlil.alarm.DhuhurAlarmManager;
import com.prisabex.tahlil.alarm.ImsakAlarmManager;
import com.prisabex.tahlil.alarm.IsyaAlarmManager;
import com.prisabex.tahlil.alarm.MaghribAlarmManager;
import com.prisabex.tahlil.alarm.PrePrayerAlarm;
import com.prisabex.tahlil.alarm.SahurAlarmReceiver;
import com.prisabex.tahlil.alarm.SubuhAlarmManager;
import com.prisabex.tahlil.alarm.TerbitAlarmManager;
import com.prisabex.tahlil.alarm.ThursdayAlarm;
import com.prisabex.tahlil.database.PrayerScheduleManager;
import com.prisabex.tahlil.listener.PrayerScheduleCallback;
import com.prisabex.tahlil.model.PrayerSchedule;
import com.prisabex.tahlil.model.PrayerScheduleToday;
import com.prisabex.tahlil.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public class Helper {

    /**
     * Adds one calendar day to now, so the month and year roll over correctly at month end, and
     * formats the result as dd-MM-yyyy.
     */
    public static String getTomorrowDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(calendar.getTime());
    }

    /**
     * The pattern holds no date fields, so the result is milliseconds from the epoch base date at
     * that time in the default zone, not today's time. It returns 0 when parsing fails.
     */
    public static Long convertTimeStringToMillis(String timeString) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        try {
            Date date = sdf.parse(timeString);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Returns seven dd-MM-yyyy strings, starting with today. Each date is formatted before the
     * calendar is advanced, which is why today comes first.
     */
    public static List<String> getNextWeekDates() {
        List<String> dates = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < 7; i++) {
            dates.add(sdf.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        return dates;
    }

    /**
     * Returns 30 consecutive dd-MM-yyyy strings, starting with today.
     */
    public static List<String> getNext30DaysDates() {
        List<String> dates = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < 30; i++) {
            dates.add(sdf.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return dates;
    }

    /**
     * With homeData it returns today. Otherwise it returns the 28th of the following month.
     */
    public static String getCurrentDateTime(boolean homeData) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();

        if (homeData) {
            return sdf.format(date);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Day 28 exists in every month, so moving to it before adding a month means the add
            // never has to clamp a day such as the 31st.
            calendar.set(Calendar.DAY_OF_MONTH, 28);
            calendar.add(Calendar.MONTH, 1);

            return sdf.format(calendar.getTime());
        }
    }

    /**
     * Both the current time and isyaTime are parsed with the same time-only pattern onto the same
     * base date, so after() compares time of day only. It returns false when parsing fails.
     */
    public static boolean isIsya(String isyaTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String currentTime = sdf.format(new Date());
        try {
            Date currentDate = sdf.parse(currentTime);
            Date isyaDate = sdf.parse(isyaTime);
            return Objects.requireNonNull(currentDate).after(isyaDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The order is fixed from Imsak to Isha, and getPrayerName and getPrayerNameByIndex use the
     * same indexes.
     */
    public static ArrayList<String> getPrayerList(PrayerSchedule schedule) {
        ArrayList<String> prayerList = new ArrayList<>();

        prayerList.add(schedule.getImsak());
        prayerList.add(schedule.getFajr());
        prayerList.add(schedule.getSunrise());
        prayerList.add(schedule.getDhuha());
        prayerList.add(schedule.getDhuhr());
        prayerList.add(schedule.getAsr());
        prayerList.add(schedule.getMaghrib());
        prayerList.add(schedule.getIsha());

        return prayerList;
    }

    /**
     * Joins comma-separated fields from sIndex inclusive up to fIndex exclusive. For example,
     * "a,b,c,d" with 1 and 3 gives "b,c". Bad input returns an error text instead of throwing, so
     * callers must not treat the return value as data without checking.
     */
    public static String getStringBetweenCommas(String input, int sIndex, int fIndex) {
        if (input == null || input.isEmpty()) {
            return "Input is null or empty";
        }

        // Split the string by commas
        String[] parts = input.split(",");

        // Check if the indices are within bounds
        if (sIndex < 0 || fIndex > parts.length || sIndex >= fIndex) {
            return "Invalid indices";
        }

        // Build the result
        StringBuilder result = new StringBuilder();
        for (int i = sIndex; i < fIndex; i++) {
            result.append(parts[i]).append(",");
        }

        // Remove the trailing comma
        result.deleteCharAt(result.length() - 1);

        return result.toString();
    }

    private static final int SCHEDULE_DAYS_THRESHOLD = 5; // Minimal sisa jadwal sebelum download baru
    /**
     * Key holding the dd-MM-yyyy date on which a monthly download last completed.
     * downloadMonthSchedule writes it and shouldDownload30DaySchedule reads it.
     */
    private static final String PREF_LAST_30DAY_DOWNLOAD = "last_30day_download";
    private static final String PREF_SCHEDULE_EXPIRY_DATE = "schedule_expiry_date";
    private static final String KEY_MUTE_ALL_ADZAN = "is_all_adzan_mute";

    /**
     * Schedules one broadcast for each of the eight daily times of the given schedule. Times
     * already past, or that failed to parse, are skipped by setSingleAlarm. The optional
     * pre-prayer and sahur alarms follow, depending on their preference switches. The request
     * codes 0–6 and 9 are not the same as the list indexes used by getPrayerName (for example,
     * Dhuhr is code 3 but index 4), so cancelAlarm must use these codes.
     */
    public static void setAlarm(@NonNull final Context context, @Nullable PrayerSchedule schedule) {

        // The settings screens pass null: the alarms are then set again from today's stored times.
        if (schedule == null) schedule = new PrayerScheduleManager(context).getPrayerScheduleByTimestamp(getCurrentDate());
        if (schedule == null) return;

        SharedPreferences prefs = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Set alarm untuk MASING-MASING waktu
        setSingleAlarm(context, alarmManager, 0, ImsakAlarmManager.class, schedule.getImsak());
        setSingleAlarm(context, alarmManager, 1, SubuhAlarmManager.class, schedule.getFajr());
        setSingleAlarm(context, alarmManager, 2, TerbitAlarmManager.class, schedule.getSunrise());
        setSingleAlarm(context, alarmManager, 9, DhuhaAlarmManager.class, schedule.getDhuha());
        setSingleAlarm(context, alarmManager, 3, DhuhurAlarmManager.class, schedule.getDhuhr());
        setSingleAlarm(context, alarmManager, 4, AsrAlarmManager.class, schedule.getAsr());
        setSingleAlarm(context, alarmManager, 5, MaghribAlarmManager.class, schedule.getMaghrib());
        setSingleAlarm(context, alarmManager, 6, IsyaAlarmManager.class, schedule.getIsha());
        // The reminders that re-arm themselves once they have gone off: 30 minutes after Maghrib,
        // and on Thursdays 30 minutes before it.
        setSingleAlarm(context, alarmManager, 7, AfterMaghribAlarm.class, addMinutes(schedule.getMaghrib(), 30));
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            setSingleAlarm(context, alarmManager, 8, ThursdayAlarm.class, subtractMinutes(schedule.getMaghrib(), 30));
        }

        if (prefs.getBoolean("pre_prayer_notif_active", false)) {
            PrePrayerAlarm.updateNextSchedule(context);
        }

        // --- ALARM SAHUR OTOMATIS ---
        boolean isSahurActive = prefs.getBoolean("is_sahur_alarm_active", false);
        if (isSahurActive) {
            // With the default offset of 45 and a Fajr time of "04:30", getPreTime returns "03:45"
            // and the sahur broadcast fires then.
            int offset = prefs.getInt("sahur_offset", 45); // Ambil offset dari Preferences
            // Alarm sahur berbunyi sejumlah menit (offset) sebelum waktu Subuh
            registerPendukung(context, alarmManager, 201, SahurAlarmReceiver.class, schedule.getFajr(), offset);
        }

    }

    /**
     * Sets the sahur alarm with request code 201 at alarmTime minus offsetMinute, today. It uses
     * setExactAndAllowWhileIdle, so the alarm does not show as an alarm clock, and it carries no
     * extras.
     */
    private static void registerPendukung(@NonNull Context context, @Nullable AlarmManager alarmManager, int alarmNumber, @NonNull Class<?> alarmClass, @NonNull String alarmTime, int offsetMinute) {
        String sahurTime = getPreTime(alarmTime, offsetMinute);
        long timeInMillis = getTimeMillis(sahurTime);

        // getTimeMillis returns -1 on bad input, and this check also skips times already past
        // today, so no alarm is set for tomorrow here.
        if (timeInMillis <= System.currentTimeMillis()) return;
        Intent alarmIntent = new Intent(context, alarmClass);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmNumber, alarmIntent, flags);

        if (alarmManager != null) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }

    /**
     * Subtracts minutes from an "HH:mm" string, borrowing an hour for as long as the minutes are
     * negative and wrapping below midnight. For example, "00:20" minus 45 gives minutes -25, then hour -1
     * and minutes 35, then "23:35". Any parse problem returns the input unchanged.
     */
    public static String getPreTime(String time, int offsetInMinutes) {
        try {
            // Pecah "02:17" menjadi Jam dan Menit
            String[] parts = time.split(":");
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);

            // Kurangi menitnya dengan offset
            int totalMinutes = minute - offsetInMinutes;

            // Logika jika menit kurang dari 0 (misal jadi -28)
            while (totalMinutes < 0) {
                hour = hour - 1; // Kurangi jam 1
                totalMinutes = 60 + totalMinutes; // Jadi 60 + (-28) = 32 menit
            }

            // Logika jika jam menjadi negatif (jika waktunya jam 00:xx)
            if (hour < 0) {
                hour = 24 + hour;
            }

            // Format kembali ke string "HH:mm" agar bisa dibaca getTimeMillis
            return String.format(Locale.getDefault(), "%02d:%02d", hour, totalMinutes);

        } catch (Exception e) {
            return time; // Jika gagal parsing, kembalikan waktu asli agar tidak crash
        }
    }

    /**
     * The show intent of every prayer alarm clock: tapping the upcoming alarm opens the app rather
     * than running the alarm's receiver early.
     */
    public static PendingIntent openAppIntent(Context context) {
        return PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Sets one adzan alarm for today at alarmTime, skipping it if the time has passed, is invalid
     * (-1), or is already flagged as rung today.
     */
    private static void setSingleAlarm(Context context, AlarmManager alarmManager,
                                       int alarmNumber, Class<?> receiverClass,
                                       String alarmTime) {
        long timeInMillis = getTimeMillis(alarmTime);

        // Skip jika waktu alarm sudah lewat hari ini (atau belum setting)
        if (timeInMillis <= System.currentTimeMillis()) return;

        SharedPreferences prefs = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        // Kunci penanda "Sudah Adzan" untuk hari ini
        String adzanKey = "sudah_adzan_" + alarmNumber + "_" + getCurrentDate();

        // Cek di memori HP, jika sudah bunyi hari ini, jangan set lagi
        if (prefs.getBoolean(adzanKey, false)) return;

        Intent intent = new Intent(context, receiverClass);
        intent.putExtra("request_code", alarmNumber);
        // The receiver gets the same key it is checked against here, so both sides agree on which
        // day and which prayer the flag belongs to.
        intent.putExtra("adzan_key", adzanKey); // Kirim kunci ini ke Receiver

        // FLAG_UPDATE_CURRENT reuses the PendingIntent for the same class and request code.
        // Calling setAlarm again therefore replaces the alarm instead of adding a second one.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmNumber, intent, flags);

        if (alarmManager != null) {
            // Gunakan setAlarmClock agar ikon alarm muncul di status bar
            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(timeInMillis, Helper.openAppIntent(context));
            // Alarms set through setAlarmClock are what getNextAlarmClock reports, which
            // isPrayerAlarm relies on.
            alarmManager.setAlarmClock(info, pendingIntent);
        }
    }

    /**
     * Cancels by rebuilding each PendingIntent with the same receiver class and request code used
     * when it was set. Extras are not part of Intent matching, so the missing extras do not
     * prevent the match. It also cancels codes 7 and 8 for AfterMaghribAlarm and ThursdayAlarm,
     * which are scheduled elsewhere.
     */
    public static void cancelAlarm(@NonNull Context context){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent;
        Intent intent = new Intent(context, ImsakAlarmManager.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        alarmManager.cancel(pendingIntent);

        intent = new Intent(context, SubuhAlarmManager.class);
        pendingIntent = PendingIntent.getBroadcast(context, 1, intent, flags);
        alarmManager.cancel(pendingIntent);

        intent = new Intent(context, TerbitAlarmManager.class);
        pendingIntent = PendingIntent.getBroadcast(context, 2, intent, flags);
        alarmManager.cancel(pendingIntent);

        intent = new Intent(context, DhuhaAlarmManager.class);
        pendingIntent = PendingIntent.getBroadcast(context, 9, intent, flags);
        alarmManager.cancel(pendingIntent);

        intent = new Intent(context, DhuhurAlarmManager.class);
        pendingIntent = PendingIntent.getBroadcast(context, 3, intent, flags);
        alarmManager.cancel(pendingIntent);

        intent = new Intent(context, AsrAlarmManager.class);
        pendingIntent = PendingIntent.getBroadcast(context, 4, intent, flags);
        alarmManager.cancel(pendingIntent);

        intent = new Intent(context, MaghribAlarmManager.class);
        pendingIntent = PendingIntent.getBroadcast(context, 5, intent, flags);
        alarmManager.cancel(pendingIntent);

        intent = new Intent(context, IsyaAlarmManager.class);
        pendingIntent = PendingIntent.getBroadcast(context, 6, intent, flags);
        alarmManager.cancel(pendingIntent);

        intent = new Intent(context, AfterMaghribAlarm.class);
        pendingIntent = PendingIntent.getBroadcast(context, 7, intent, flags);
        alarmManager.cancel(pendingIntent);

        intent = new Intent(context, ThursdayAlarm.class);
        pendingIntent = PendingIntent.getBroadcast(context, 8, intent, flags);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Cancels the adzan alarms, then the pre-prayer alarms and the sahur alarm. For the last two,
     * the PendingIntent itself is also cancelled, not only the AlarmManager entry.
     */
    public static void cancelAllAlarms(Context context) {
        // Membatalkan alarm adzan
        cancelAlarm(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Membatalkan alarm pengingat sebelum sholat
        int[] requestCodes = {101, 102, 103, 104, 105};
        for (int requestCode : requestCodes) {
            Intent intent = new Intent(context, PrePrayerAlarm.class);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        }

        // Membatalkan alarm sahur otomatis (Request Code 201)
        Intent sahurIntent = new Intent(context, SahurAlarmReceiver.class);
        int sahurFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent sahurPending = PendingIntent.getBroadcast(context, 201, sahurIntent, sahurFlags);

        if (sahurPending != null) {
            alarmManager.cancel(sahurPending);
            sahurPending.cancel();
        }

    }

    /**
     * Formats the trigger time of the next system alarm clock as zero-padded "HH:mm" and compares
     * it as text. prayerTime must therefore use the same padding, like "04:05", for a match. Only
     * the single next alarm is checked, so a later prayer's alarm reports false.
     */
    public static boolean isPrayerAlarm(@NonNull Context context, String prayerTime) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Ambil info alarm yang akan datang (termasuk yang diset lewat setAlarmClock)
        AlarmManager.AlarmClockInfo nextAlarm = manager.getNextAlarmClock();

        if (nextAlarm != null) {
            long nextTriggerTime = nextAlarm.getTriggerTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(nextTriggerTime);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            String timeString = String.format("%02d:%02d", hour, minute);

            // Mencocokkan apakah waktu alarm sistem sama dengan waktu sholat di UI
            return timeString.equals(prayerTime);
        }
        return false;
    }

    /**
     * Turns "HH:mm" or "hh:mm AM/PM" into epoch milliseconds for that time today, with seconds and
     * milliseconds set to zero. For example, "05:30 pm" is upper-cased and becomes 17:30 today. It
     * returns -1 for null, blank, colon-less or unparseable input, and callers treat that value as
     * already past.
     */
    public static Long getTimeMillis(String timeString) {
        if (timeString == null || timeString.trim().isEmpty() || !timeString.contains(":")) {
            return -1L;
        }
        try {
            String cleanedTime = timeString.trim().toUpperCase();
            SimpleDateFormat sdf;
            Date date;
            // The 12-hour pattern uses Locale.US so that the "AM" and "PM" markers parse whatever
            // the device language is.
            if (cleanedTime.contains("AM") || cleanedTime.contains("PM")) {
                sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                date = sdf.parse(cleanedTime);
            } else {
                sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                date = sdf.parse(cleanedTime);
            }

            Calendar calendar = Calendar.getInstance();
            Calendar nowCalendar = Calendar.getInstance();

            if (date != null) {
                // The parsed date sits on the formatter's base date, so only its hour and minute
                // are kept and today's year, month and day are copied in.
                calendar.setTime(date);
                calendar.set(Calendar.YEAR, nowCalendar.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, nowCalendar.get(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                return calendar.getTimeInMillis();
            }
        } catch (Exception e) {
            Log.e("Helper", "❌ Gagal konversi waktu [" + timeString + "]: " + e.getMessage());
        }
        return -1L;
    }

    /**
     * dd-MM-yyyy is the same format the adzan keys and the download date use, so those comparisons
     * line up.
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(new Date());
    }

    public static String getCurrentYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * Takes the year of tomorrow's date, so it differs from getCurrentYear only on the last day of
     * the year.
     */
    public static String getNextYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    public static String getCurrentMonth() {
        // Calendar.MONTH starts at 0, so 1 is added to give months 1–12 without zero padding.
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    /**
     * Takes the month of tomorrow's date, so it differs from getCurrentMonth only on the last day
     * of a month. A value of 12 rolls to 1.
     */
    public static String getNextMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return String.valueOf(calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Expects "day-month-year" numbers and returns the day, the Indonesian month name and the
     * year. Parsing to int drops leading zeros, so a day of "05" prints as 5 and month 9 maps to
     * "Ramadhan". Any failure, including a month outside 1–12, returns an empty string.
     */
    public static String getHijriMonthName(String hijriDate) {
        try {
            String[] parts = hijriDate.split("-");
            int day = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int year = Integer.parseInt(parts[2]);

            String[] islamicMonths = {
                    "Muharram", "Safar", "Rabi'ul Awwal", "Rabi'ul Akhir",
                    "Jumadil Awwal", "Jumadil Akhir", "Rajab", "Sya'ban",
                    "Ramadhan", "Syawal", "Dzulqa'dah", "Dzulhijjah"
            };

            return day + " " + islamicMonths[month - 1] + " " + year;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String convertDateToDay(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // The Indonesian locale gives Indonesian day and month names in the output.
        SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy", new Locale("id", "ID"));

        try {
            Date parsedDate = inputFormat.parse(date);
            return outputFormat.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return date; // Return original date if parsing fails
        }
    }

    public static String getTimezone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * Adds minutes to an "HH:mm" string, carrying at most one hour and wrapping past midnight. For
     * example, "23:59" plus 2 gives minutes 61, then hour 24 and minute 1, then "00:01". The
     * download code calls it with 2 to shift stored times.
     */
    public static String addMinutes(String time, int minutesToAdd) {
        // Split the input time into hours and minutes
        String[] timeParts = time.split(":");
        int hours = Integer.parseInt(timeParts[0]);
        int minutes = Integer.parseInt(timeParts[1]);

        // Add the given minutes to the current time
        minutes += minutesToAdd;

        // Adjust for overflow of minutes into hours
        if (minutes >= 60) {
            hours += 1;
            minutes -= 60;
        }

        // Adjust for overflow of hours into days
        if (hours >= 24) {
            hours -= 24;
        }

        // Format the result as HH:mm
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Mirror of addMinutes that subtracts minutes. For example, "00:01" minus 2 gives minutes -1,
     * then hour -1 and minute 59, then "23:59".
     */
    public static String subtractMinutes(String time, int minutesToSubtract) {
        // Split the input time into hours and minutes
        String[] timeParts = time.split(":");
        int hours = Integer.parseInt(timeParts[0]);
        int minutes = Integer.parseInt(timeParts[1]);

        // Subtract the given minutes from the current time
        minutes = minutes - minutesToSubtract;

        // Borrow an hour when the minutes become negative
        if (minutes < 0) {
            hours -= 1;
            minutes += 60;
        }

        // Wrap around to the previous day
        if (hours < 0) {
            hours += 24;
        }

        // Format the result as HH:mm
        return String.format("%02d:%02d", hours, minutes);
    }

    public static String getDefaultTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Builds a "GMT±HH:mm" label from the current offset, which includes daylight saving. For
     * example, +7 hours gives "GMT+07:00". An offset of -3.5 hours gives an hour value of 3 and a
     * minute remainder of -30, both made positive, so the result is "GMT-03:30".
     */
    public static String getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        long timeOffsetMillis = tz.getOffset(System.currentTimeMillis());
        long hours = Math.abs(timeOffsetMillis / (60 * 60 * 1000));
        long minutes = Math.abs((timeOffsetMillis / (60 * 1000)) % 60);
        String offset = String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
        String sign = (timeOffsetMillis >= 0) ? "GMT+" : "GMT-";
        return sign + offset;
    }

    /**
     * Counts how many consecutive days, starting with tomorrow, have a stored schedule for the
     * saved city. It stops at the first missing day and caps at 30. Today is not counted because
     * the calendar is advanced before the first check.
     */
    public static int getRemainingScheduleDays(Context context) {
        PrayerScheduleManager manager = new PrayerScheduleManager(context);
        final int pscheduleDays = 30;

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        int remainingDays = 0;

        // Checking the schedule for the next 30 days
        for (int i = 0; i < pscheduleDays; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            String date = sdf.format(calendar.getTime());
            boolean isScheduleAvailable = manager.isPrayerSchedule(new PreferenceManager(context).getCity(), date);

            if (isScheduleAvailable) {
                remainingDays++;
            } else {
                break;
            }
        }

        return remainingDays;
    }

    /**
     * Returns true if no download was ever recorded, if the recorded date cannot be parsed, or if
     * at least 25 whole days have passed since it.
     */
    public static boolean shouldDownload30DaySchedule(Context context) {
        // Check when the last download was performed
        SharedPreferences prefs = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
        String lastDownloadDate = prefs.getString(PREF_LAST_30DAY_DOWNLOAD, "");
        String currentDate = getCurrentDate();

        // If never downloaded, return true
        if (lastDownloadDate.isEmpty()) {
            return true;
        }

        // If downloaded 25 or more days ago, return true
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date downloadDate = sdf.parse(lastDownloadDate);
            Date currentDateObj = sdf.parse(currentDate);

            long diffInMillis = currentDateObj.getTime() - downloadDate.getTime();
            // Integer division floors the difference, so a gap of 24 days and some hours still
            // counts as 24.
            long diffInDays = diffInMillis / (1000 * 60 * 60 * 24);

            // Download new schedule if 25 or more days since last download
            return diffInDays >= 25;
        } catch (ParseException e) {
            e.printStackTrace();
            return true; // Default return true if there is an error
        }
    }

    /**
     * True when the saved city has no stored row for tomorrow's dd-MM-yyyy date.
     */
    public static boolean shouldDownloadForTomorrow(Context context) {
        PrayerScheduleManager manager = new PrayerScheduleManager(context);
        PreferenceManager preferenceManager = new PreferenceManager(context);
        String tomorrowDate = getTomorrowDate();
        return !manager.isPrayerSchedule(preferenceManager.getCity(), tomorrowDate);
    }

    /**
     * Fetches the current month. On or after the 20th, a successful fetch also starts a second
     * download for the next calendar month with no callback, so that download's success or
     * failure never reaches the caller. The caller's onSuccess receives only the current month's
     * list and may run before the second download finishes.
     */
    public static void download30DaySchedule(final Context context, final PrayerScheduleCallback callback) {
        downloadMonthSchedule(context, getCurrentYear(), getCurrentMonth(), new PrayerScheduleCallback() {
            @Override
            public void onSuccess(List<PrayerScheduleToday> schedules) {
                // Check if it's already the 20th or later
                Calendar calendar = Calendar.getInstance();
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                if (currentDay >= 20) {
                    // Download the next month's schedule
                    calendar.add(Calendar.MONTH, 1);
                    downloadMonthSchedule(context, String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.MONTH) + 1), null);
                }

                if (callback != null) {
                    callback.onSuccess(schedules);
                }
            }

            @Override
            public void onFailure(String error) {
                // Only return the error if the current month's schedule fails
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Requests one month of timings for the saved coordinates, stores each day in the database
     * with a two-minute shift, records today as the last download date, and returns the unshifted
     * list.
     */
    private static void downloadMonthSchedule(final Context context,
                                              final String year,
                                              final String month,
                                              final PrayerScheduleCallback callback) {
        PreferenceManager p = new PreferenceManager(context);
        final PrayerScheduleManager scheduleManager = new PrayerScheduleManager(context);

        // Validasi koordinat sebelum mengirim request
        double lat = p.getLatitude();
        double lng = p.getLongitude();

        // A latitude or longitude of exactly 0.0 is treated as "no location yet", and the request
        // is not sent.
        if (lat == 0.0 || lng == 0.0) {
            Log.e("Helper", "Download dibatalkan: Koordinat masih 0,0 (GPS belum siap).");
            if (callback != null) callback.onFailure("Gagal: Lokasi belum terdeteksi. Silakan aktifkan GPS dan refresh.");
            return; // Berhenti di sini agar tidak melakukan request API yang sia-sia
        }

        // Sekarang panggil API-nya
        AndroidNetworking.get(Config.GET_PRAYERURL(year, month, p.getLatitude(), p.getLongitude()))
                .doNotCacheResponse()
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray dataArray = response.getJSONArray("data");
                            List<PrayerScheduleToday> prayerSchedules = new ArrayList<>();
                            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dayData = dataArray.getJSONObject(i);
                                JSONObject timings = dayData.getJSONObject("timings");
                                JSONObject dateObj = dayData.getJSONObject("date");

                                String greg = dateObj.getJSONObject("gregorian").getString("date");
                                String hij = dateObj.getJSONObject("hijri").getString("date");

                                // Bersihkan jam dari timezone
                                String imsak = timings.getString("Imsak").split(" ")[0];
                                String fajr = timings.getString("Fajr").split(" ")[0];
                                String sunrise = timings.getString("Sunrise").split(" ")[0];
                                String dhuhr = timings.getString("Dhuhr").split(" ")[0];
                                String asr = timings.getString("Asr").split(" ")[0];
                                String maghrib = timings.getString("Maghrib").split(" ")[0];
                                String isha = timings.getString("Isha").split(" ")[0];

                                // Hitung waktu Dhuha (20 menit setelah terbit)
                                LocalTime sunriseTime = LocalTime.parse(sunrise, formatter);
                                // Dhuha is not in the response and is derived as sunrise plus 20
                                // minutes. For example, sunrise "05:40" gives "06:00" here and
                                // "06:02" once stored with the shift.
                                String dhuhaTime = sunriseTime.plusMinutes(20).format(formatter);

                                // Tambahkan ke list untuk UI lokal
                                prayerSchedules.add(new PrayerScheduleToday(p.getCity(), year, month, hij, greg, imsak, fajr, sunrise, dhuhaTime, dhuhr, asr, maghrib, isha));

                                // Simpan ke database (+2 menit kalibrasi)
                                scheduleManager.addPrayerSchedule(p.getCity(), year, month, hij, greg,
                                        addMinutes(imsak, 2), addMinutes(fajr, 2), addMinutes(sunrise, 2),
                                        addMinutes(dhuhaTime, 2), addMinutes(dhuhr, 2), addMinutes(asr, 2),
                                        addMinutes(maghrib, 2), addMinutes(isha, 2));
                            }

                            // --- TANDAI WAKTU SELESAI DOWNLOAD ---
                            SharedPreferences prefs = context.getSharedPreferences("prayer_alarm", Context.MODE_PRIVATE);
                            // This is written only after every day was inserted. If an exception
                            // stops the loop, some days may already be stored but no download date
                            // is recorded.
                            prefs.edit().putString(PREF_LAST_30DAY_DOWNLOAD, getCurrentDate()).apply();

                            if (callback != null) callback.onSuccess(prayerSchedules);
                        } catch (Exception e) {
                            if (callback != null) callback.onFailure(e.getMessage());
                        }
                    }
                    @Override public void onError(ANError error) {
                        if (callback != null) callback.onFailure(error.getErrorDetail());
                    }
                });
    }

    /**
     * Starts a download with no callback when 5 or fewer stored days remain. For example, 5 days
     * triggers a download and 6 does not.
     */
    public static void checkAndDownloadSchedule(Context context) {
        int remainingDays = Helper.getRemainingScheduleDays(context);

        if (remainingDays <= SCHEDULE_DAYS_THRESHOLD) {
            Helper.download30DaySchedule(context, null);
        }
    }

    /**
     * Sends one request per date for the next seven days, starting today. All responses add to one
     * shared list, so the list is in arrival order, not date order. onSuccess runs once, only when
     * all seven have arrived. Each failed request calls onFailure separately, and after any
     * failure onSuccess is never reached. Results are returned only and are not stored.
     */
    public static void getServerToday(@NonNull final Context context,
                                      final String year,
                                      final String month,
                                      final String day,
                                      final PrayerScheduleCallback callback) {
        try {
            List<PrayerScheduleToday> prayerSchedules = new ArrayList<>();
            List<String> listDate = Helper.getNextWeekDates();
            PreferenceManager p = new PreferenceManager(context);

            for (final String theday : listDate) {
                AndroidNetworking.get(Config.GET_PRAYERURL_TODAY(theday, p.getLatitude(), p.getLongitude()))
                        .doNotCacheResponse()
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject data = response.getJSONObject("data");
                                    JSONObject timings = data.getJSONObject("timings");
                                    JSONObject date = data.getJSONObject("date");
                                    JSONObject hijri = date.getJSONObject("hijri");
                                    JSONObject gregorian = date.getJSONObject("gregorian");

                                    String dateHijri = hijri.getString("date");
                                    String dateGregorian = gregorian.getString("date");

                                    // Times are only trimmed here, unlike the monthly parser, so
                                    // sunrise must already be plain "HH:mm" for LocalTime.parse
                                    // below.
                                    String imsak = timings.getString("Imsak").trim();
                                    String fajr = timings.getString("Fajr").trim();
                                    String sunrise = timings.getString("Sunrise").trim();

                                    // Hitung Dhuha (Sunrise + 20 menit)
                                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");
                                    LocalTime sunriseTime = LocalTime.parse(sunrise, formatter);
                                    LocalTime dhuhaTime = sunriseTime.plusMinutes(20);

                                    String dhuhr = timings.getString("Dhuhr").trim();
                                    String asr = timings.getString("Asr").trim();
                                    String maghrib = timings.getString("Maghrib").trim();
                                    String isha = timings.getString("Isha").trim();

                                    PrayerScheduleToday schedule = new PrayerScheduleToday(
                                            p.getCity(),
                                            year,
                                            month,
                                            dateHijri,
                                            dateGregorian,
                                            imsak, fajr, sunrise,
                                            dhuhaTime.format(formatter), // Format ke HH:mm
                                            dhuhr, asr, maghrib, isha
                                    );
                                    prayerSchedules.add(schedule);

                                    // The count check is what signals that the last of the seven
                                    // asynchronous responses has arrived.
                                    if (prayerSchedules.size() == listDate.size()) {
                                        callback.onSuccess(prayerSchedules);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callback.onFailure(e.getMessage());
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                callback.onFailure(anError.getErrorDetail());
                            }
                        });
            }
        } catch (Exception e) {
            callback.onFailure(e.getMessage());
        }
    }



    /**
     * Returns the first of today's eight times that is later than now plus 3 minutes, as "name:
     * time". A prayer due within the next three minutes is treated as passed. For example, at
     * 04:28 with Fajr at "04:30", the shifted time 04:31 is not before 04:30, so Fajr is skipped.
     * Entries that are empty or fail to parse are logged and skipped. After Isya it falls back to
     * today's Imsak, labelled "(Besok)".
     */
    public static String getNextPrayerInfo(PrayerSchedule schedule) {
        if (schedule == null) return "";
        LocalTime now = LocalTime.now();
        now = now.plusMinutes(3); // Koreksi waktu
        String[] names = {"Imsak", "Subuh", "Terbit", "Dhuha", "Dzuhur", "Ashar", "Maghrib", "Isya"};
        String[] times = {
                schedule.getImsak(), schedule.getFajr(), schedule.getSunrise(), schedule.getDhuha(),
                schedule.getDhuhr(), schedule.getAsr(), schedule.getMaghrib(), schedule.getIsha()
        };
        for (int i = 0; i < times.length; i++) {
            try {
                if (times[i] != null && !times[i].isEmpty()) {
                    // LocalTime.parse uses the ISO format, so times must be zero-padded like
                    // "04:05".
                    LocalTime pTime = LocalTime.parse(times[i]);
                    if (now.isBefore(pTime)) return names[i] + ": " + times[i];
                }
            } catch (Exception e) {
                Log.e("Helper", "Error parsing time at index " + i + ": " + times[i]);
            }
        }
        return "Imsak: " + schedule.getImsak() + " (Besok)";
    }

    /**
     * Uses the same index order as getPrayerList and spells index 4 "Dzuhur". It returns an empty
     * string outside 0–7.
     */
    public static String getPrayerNameByIndex(int index) {
        String[] names = {"Imsak", "Subuh", "Terbit", "Dhuha", "Dzuhur", "Ashar", "Maghrib", "Isya"};
        if (index >= 0 && index < names.length) {
            return names[index];
        }
        return "";
    }



    /**
     * Checks whether the database holds a row for the saved city on the given dd-MM-yyyy date.
     */
    public static boolean isPrayerSchedule(Context context, String date) {
        PreferenceManager p = new PreferenceManager(context);
        PrayerScheduleManager schedule = new PrayerScheduleManager(context);
        return schedule.isPrayerSchedule(p.getCity(), date);
    }

    /**
     * Uses the same index order as getPrayerNameByIndex but spells index 4 "Dhuhur". It returns an
     * empty string for any other index.
     */
    public static String getPrayerName(int i) {
        switch (i) {
            case 0: return "Imsak";
            case 1: return "Subuh";
            case 2: return "Terbit";
            case 3: return "Dhuha";
            case 4: return "Dhuhur";
            case 5: return "Ashar";
            case 6: return "Maghrib";
            case 7: return "Isya";
            default: return "";
        }
    }

}
