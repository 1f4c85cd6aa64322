/*
 * Base for the three WeatherLib listeners. It holds the application context they need. Both kinds
 * of failure lead to one path: the load status becomes FAILED and the widget is redrawn.
 */
package common;

import android.content.Context;

import app.theme.the.pink.car.saygoodbyetothepast.WeatherWidgetProvider;
import app.theme.the.pink.car.saygoodbyetothepast.WeatherWidgetProvider.LoadStatus;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;

/**
 * The error paths that the weather listeners share.
 */
abstract class WeatherListener implements WeatherClient.WeatherClientListener {

    /**
     * Subclasses use this same context for WeatherManager and for the widget redraws.
     */
    protected final Context context;

    WeatherListener(Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherError(WeatherLibException e) {
        // A provider error and a connection error are treated the same, so the widget shows one
        // failure state for both.
        onConnectionError(e);
    }

    @Override
    public void onConnectionError(Throwable t) {
        // Leaving LOADDING lets a later request through.
        WeatherWidgetProvider.setStatus(LoadStatus.FAILED);
        WeatherWidgetProvider.refresh(context);
    }
}
