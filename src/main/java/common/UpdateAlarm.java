/*
 * Schedules and cancels a repeating alarm that sends APPWIDGET_UPDATE to WeatherWidgetProvider
 * every half hour. schedule and cancel both build their PendingIntent with the same private
 * method, which lets cancel match the alarm that schedule set.
 */
package common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.theme.the.pink.car.saygoodbyetothepast.WeatherWidgetProvider;

/**
 * The periodic APPWIDGET_UPDATE, which the widget xml leaves to this alarm.
 */
public class UpdateAlarm {

    /**
     * With a half-hour interval, the first update comes about thirty minutes after schedule and
     * then repeats at that spacing.
     */
    private static final long INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

    public static void schedule(Context context) {
        // With RTC the alarm does not wake a sleeping device; a missed time fires when the device
        // is next awake.
        alarmManager(context).setRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + INTERVAL, INTERVAL, updateIntent(context));
    }

    public static void cancel(Context context) {
        // PendingIntent matching ignores extras, so an intent built later with a different id list
        // still matches and cancels the scheduled alarm.
        alarmManager(context).cancel(updateIntent(context));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent updateIntent(Context context) {
        ComponentName component = new ComponentName(context, WeatherWidgetProvider.class);
        // AppWidgetProvider calls onUpdate only when the broadcast names the widget ids.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                        AppWidgetManager.getInstance(context).getAppWidgetIds(component));
        // FLAG_UPDATE_CURRENT writes the current widget ids into any existing PendingIntent, so
        // ids added since scheduling are included.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
