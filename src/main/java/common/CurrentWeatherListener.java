/*
 * Completes a current-weather request. It stores the result in WeatherManager, marks the load
 * status SUCESSED and pushes freshly built views to the widget. The error paths come from
 * WeatherListener.
 */
package common;

import android.content.Context;

import app.theme.the.pink.car.saygoodbyetothepast.WeatherWidgetProvider;
import app.theme.the.pink.car.saygoodbyetothepast.WeatherWidgetProvider.LoadStatus;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

/**
 * Stores the current weather and shows it on the widget.
 */
public class CurrentWeatherListener extends WeatherListener
        implements WeatherClient.WeatherEventListener {

    public CurrentWeatherListener(Context context) {
        super(context);
    }

    @Override
    public void onWeatherRetrieved(CurrentWeather weather) {
        // The weather is stored first so that getViews below, and WeatherActivity later, read the
        // new result.
        WeatherManager.getInstance(context).setCurrentWeather(weather);
        // The status is set before the views are built, so the redraw reflects a finished load.
        WeatherWidgetProvider.setStatus(LoadStatus.SUCESSED);
        WeatherWidgetProvider.pushUpdate(context, WeatherWidgetProvider.getViews(context));
    }
}
