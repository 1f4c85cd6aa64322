/*
 * Receives the city list from a WeatherLib search by device location. It passes the first city's
 * id to WeatherWidgetProvider.updateWeather to fetch that city's weather. An empty result goes
 * down the same error path as any other weather failure, which WeatherListener supplies.
 */
package common;

import android.content.Context;

import app.theme.the.pink.car.saygoodbyetothepast.WeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/**
 * Continues a weather request for the device location with the first city found there.
 */
public class CitySearchListener extends WeatherListener
        implements WeatherClient.CityEventListener {

    public CitySearchListener(Context context) {
        super(context);
    }

    @Override
    public void onCityListRetrieved(List<City> cities) {
        // A null list and an empty list end alike: onWeatherError leads to FAILED and a redraw, so
        // the load status does not stay LOADDING.
        if (cities == null || cities.isEmpty()) {
            onWeatherError(new WeatherLibException("No city found"));
            return;
        }
        // Only the first city is used, and it alone decides which weather the widget shows.
        WeatherWidgetProvider.updateWeather(context, cities.get(0).getId());
    }
}
