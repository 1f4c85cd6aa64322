/*
 * Formats one moment into the separate strings the widget draws: hours, minutes, month, date,
 * year, weekday name and a weekday index. The patterns come from the three setters. update reads
 * the clock once and refreshes every string from that reading. The getters then return those
 * strings until the next update. This needs an order of calls: the patterns must be set before
 * update, and the getters return null before the first update.
 */
package common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds the current time and date as strings in the patterns last set. update formats them
 * anew.
 */
public class DateTimeManager {

    /**
     * Created lazily by the synchronized getInstance and then kept for the life of the process, so
     * patterns set once hold for later updates.
     */
    private static DateTimeManager instance;

    private String hourFormat;
    private String minuteFormat;
    private String monthFormat;
    private String dateFormat;
    private String yearFormat;
    private String weekFormat;
    /**
     * The weekday alone has its own locale, so its name can stay in one language while the other
     * fields follow Locale.getDefault().
     */
    private Locale weekLocale;

    private String hours;
    private String minutes;
    private String month;
    private String date;
    private String year;
    private String week;
    private String day;

    public static synchronized DateTimeManager getInstance() {
        if (instance == null) {
            instance = new DateTimeManager();
        }
        return instance;
    }

    public void setTimeFormat(String hour, String minute) {
        hourFormat = hour;
        minuteFormat = minute;
    }

    public void setDateFormat(String month, String date, String year) {
        monthFormat = month;
        dateFormat = date;
        yearFormat = year;
    }

    public void setWeekFormat(String pattern, Locale locale) {
        weekFormat = pattern;
        weekLocale = locale;
    }

    /**
     * All seven strings come from the same Calendar reading, so hours and minutes cannot straddle
     * a minute boundary. A pattern still null when update runs makes new SimpleDateFormat throw
     * NullPointerException.
     */
    public void update(Context context) {
        Calendar now = Calendar.getInstance();
        hours = format(hourFormat, Locale.getDefault(), now);
        minutes = format(minuteFormat, Locale.getDefault(), now);
        month = format(monthFormat, Locale.getDefault(), now);
        date = format(dateFormat, Locale.getDefault(), now);
        year = format(yearFormat, Locale.getDefault(), now);
        week = format(weekFormat, weekLocale, now);
        // The day of the week from 0 (Sunday) to 6 (Saturday).
        day = String.valueOf(now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
    }

    private static String format(String pattern, Locale locale, Calendar now) {
        // A new SimpleDateFormat is built per call, so no shared formatter is used across threads.
        return new SimpleDateFormat(pattern, locale).format(now.getTime());
    }

    public String getHours() {
        return hours;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getMonth() {
        return month;
    }

    public String getDate() {
        return date;
    }

    public String getYear() {
        return year;
    }

    public String getWeek() {
        return week;
    }

    public String getDay() {
        return day;
    }
}
