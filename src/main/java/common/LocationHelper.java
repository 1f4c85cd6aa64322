package common;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.survivingwithandroid.weather.lib.WeatherClient;

/**
 * The weather location that the launcher keeps, and the device's location provider.
 */
public class LocationHelper {

    /** The Settings.System name of the weather location (a city id). */
    public static final String WEATHER_LOCATION = "weather_location";

    public static String readLocation(ContentResolver resolver) {
        return Settings.System.getString(resolver, WEATHER_LOCATION);
    }

    /** The best enabled provider, or null. */
    public static String getProvider(Context context) {
        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return manager.getBestProvider(WeatherClient.createDefaultCriteria(), true);
    }
}
