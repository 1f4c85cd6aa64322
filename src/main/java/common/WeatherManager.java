/*
 * Process-wide holder of the WeatherLib OpenWeatherMap client and of the last current weather and
 * forecast. The listeners write the results through the setters, while the widget and
 * WeatherActivity read them through the getters. The client is built lazily from the application
 * context and the config held here. Both results stay null until a first success and are kept only
 * in memory.
 */
package common;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.client.okhttp.WeatherDefaultClient;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

/**
 * Keeps the WeatherLib client and the weather and forecast that it last brought.
 */
public class WeatherManager {

    /**
     * Kept for the whole process once created; the tests reset it to null through reflection.
     */
    private static WeatherManager instance;

    private final Context context;
    /**
     * getConfig returns this same object, which is the one handed to the client builder.
     */
    private final WeatherConfig config = new WeatherConfig();
    private WeatherClient client;
    private CurrentWeather currentWeather;
    private WeatherForecast forecast;

    private WeatherManager(Context context) {
        this.context = context;
    }

    public static synchronized WeatherManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton never holds an activity
            // passed in.
            instance = new WeatherManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The OpenWeatherMap client, or null when WeatherLib can't build it.
     */
    public WeatherClient getClient() {
        // The client is built on first use and reused afterwards.
        if (client == null) {
            try {
                client = new WeatherClient.ClientBuilder().attach(context)
                        .provider(new OpenweathermapProviderType())
                        .httpClient(WeatherDefaultClient.class)
                        .config(config)
                        .build();
            } catch (WeatherProviderInstantiationException e) {
                // client stays null after a failure, so the next call tries the build again;
                // callers must handle null.
                return null;
            }
        }
        return client;
    }

    public WeatherConfig getConfig() {
        return config;
    }

    /**
     * Null until CurrentWeatherListener stores a first result; WeatherActivity checks for that.
     */
    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    public WeatherForecast getForecast() {
        return forecast;
    }

    public void setForecast(WeatherForecast forecast) {
        this.forecast = forecast;
    }
}
