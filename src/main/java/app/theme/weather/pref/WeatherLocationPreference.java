package app.theme.weather.pref;

/**
 * The weather location as the launcher's weather settings keep it: the city id of the weather
 * provider.
 */
public class WeatherLocationPreference {

    /**
     * The location key for a stored value; empty, never null, when no location is stored.
     */
    public static String getLocationKey(String value) {
        return value == null ? "" : value.trim();
    }
}
