/*
 * Keeps the widget current while it runs. Two receivers are registered in onCreate and removed in
 * onDestroy. One calls WeatherWidgetProvider.refresh on every time tick, clock change or time zone
 * change. The other turns each battery broadcast into a percentage for
 * WeatherWidgetProvider.updateBattery. Callers outside reach it only through start and update,
 * which send a start command. The service is never bound.
 */
package app.theme.the.pink.car.saygoodbyetothepast;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Redraws the widget when the time or the battery level changes.
 */
public class WidgetService extends Service {

    /**
     * Registered for three actions in onCreate: ACTION_TIME_TICK arrives each minute and the other
     * two on manual clock or zone changes, and all of them lead to the same redraw.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WeatherWidgetProvider.refresh(context);
        }
    };

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the extras are missing, the defaults give 0 * 100 / 100 = 0.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // The multiplication comes first so that integer division keeps the percentage: level
            // 25 of scale 50 gives 2500 / 50 = 50, while 25 / 50 * 100 would give 0.
            WeatherWidgetProvider.updateBattery(context, level * 100 / scale);
        }
    };

    public static void start(Context context) {
        // On a running service this only delivers another start command; onCreate does not run
        // again, so the receivers are not registered twice.
        context.startService(new Intent(context, WidgetService.class));
    }

    /**
     * Redraws with a forced weather refresh; the service is started again after a restart.
     */
    public static void update(Context context) {
        start(context);
        // Passing the stored batteryLevel back leaves the ring as it is while the flag asks for
        // the weather refresh.
        WeatherWidgetProvider.updateBattery(context, true, WeatherWidgetProvider.batteryLevel);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeReceiver, timeFilter);
        // The battery broadcast is sticky, so the current level arrives at once.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        // Both receivers registered in onCreate are removed here, so none is left registered after
        // the service ends.
        unregisterReceiver(timeReceiver);
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, so binding gets no interface.
        return null;
    }
}
