/*
 * Shows a plain text screen of the weather that WeatherManager holds in memory. It requests
 * nothing itself. The first line is the current condition with its rounded temperature and unit.
 * Then comes one line per forecast day, giving the date in the user's date format, the low and the
 * high. With no current weather there is only the no-data string, and the forecast is skipped even
 * if one is held.
 */
package app.theme.the.pink.car.saygoodbyetothepast;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import common.WeatherManager;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import java.util.Date;

/**
 * Opened from the weather tap: the current weather and each forecast day that the app holds.
 */
public class WeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners elsewhere fill the same process-wide instance, so this screen shows whatever
        // they last stored.
        WeatherManager manager = WeatherManager.getInstance(this);
        CurrentWeather current = manager.getCurrentWeather();
        StringBuilder text = new StringBuilder();

        // currentWeather stays null until CurrentWeatherListener stores a first result, for
        // instance in a fresh process.
        if (null == current) {
            text.append(getString(R.string.weather_no_data_1));
        } else {
            // The current weather's unit is also used on every forecast line, so the forecast is
            // assumed to be in the same unit.
            String unit = current.getUnit().tempUnit;
            text.append(current.weather.currentCondition.getCondition()).append(' ')
                    .append(Math.round(current.weather.temperature.getTemp())).append(unit);
            // The forecast arrives through its own listener and may still be null when the current
            // weather is set; then only the first line appears.
            WeatherForecast forecast = manager.getForecast();
            if (null != forecast) {
                // getDateFormat follows the user's short date setting, so the same day prints
                // differently across locales and settings.
                java.text.DateFormat dates = DateFormat.getDateFormat(this);
                for (DayForecast day : forecast.getForecast()) {
                    // The provider gives each day in seconds.
                    Date date = new Date(day.timestamp * 1000);
                    // Math.round gives a long, so temperatures print without decimals, as in "date
                    // 45 / 55°F" after a first line such as "Rain 53°F".
                    text.append('\n').append(dates.format(date)).append("  ")
                            .append(Math.round(day.forecastTemp.min)).append(" / ")
                            .append(Math.round(day.forecastTemp.max)).append(unit);
                }
            }
        }

        // The view is built in code with no layout, so the whole screen is this single TextView.
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
