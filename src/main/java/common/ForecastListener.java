/*
 * Completes a forecast request by storing the result in WeatherManager, where WeatherActivity
 * reads it. It triggers no redraw; errors follow WeatherListener.
 */
package common;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

/**
 * Stores the forecast for WeatherActivity.
 */
public class ForecastListener extends WeatherListener
        implements WeatherClient.ForecastWeatherEventListener {

    public ForecastListener(Context context) {
        super(context);
    }

    @Override
    public void onWeatherRetrieved(WeatherForecast forecast) {
        // This replaces any earlier forecast, even one for a city that is no longer set.
        WeatherManager.getInstance(context).setForecast(forecast);
    }
}
