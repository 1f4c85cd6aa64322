package common;

import app.theme.the.pink.car.saygoodbyetothepast.R;

/**
 * Picks the widget's weather icon.
 */
public class WeatherIcons {

    /**
     * By OpenWeatherMap's id groups (800 is a clear sky); outside them, by the condition.
     */
    public static int getIcon(String condition, int weatherId) {
        switch (weatherId / 100) {
            case 2:
                return R.drawable.weather_storm;
            case 3:
            case 5:
                return R.drawable.weather_rain;
            case 6:
                return R.drawable.weather_snow;
            case 7:
                return R.drawable.weather_fog;
            case 8:
                return weatherId == 800 ? R.drawable.weather_clear : R.drawable.weather_cloudy;
            default:
                return "Clear".equalsIgnoreCase(condition) ? R.drawable.weather_clear
                        : R.drawable.weather_cloudy;
        }
    }
}
