/*
 * Runs the widget end to end under Robolectric: it starts the local weather server, sets the city,
 * coordinates and battery level, adds the widget and creates WidgetService, waits for the weather,
 * then writes the widget's image to target/widget.png and prints the status and current condition.
 */
package app.theme.the.pink.car.saygoodbyetothepast;

import static app.theme.the.pink.car.saygoodbyetothepast.WeatherWidgetProviderTest.*;

import android.app.Application;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.provider.*;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import common.*;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import openweathermap.WeatherServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

/**
 * The start: plays the launcher for the widget (see the README); without -Dcity the device is in
 * London.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLauncher.class)
public class WidgetHost {

    @Test
    public void run() throws Exception {
        // This must come first, because start sets this JVM's http proxy properties, which send
        // the later weather requests to the local server.
        WeatherServer.start(Paths.get("stubs/openweathermap/cities.txt"));
        Application context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), LocationHelper.WEATHER_LOCATION,
                System.getProperty("city"));
        locate(51.5, -0.1);
        // The broadcast is sticky, so a receiver registered later still reads it; -Dbattery gives
        // the level, 100 by default, out of a scale of 100.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("battery", 100))
                .putExtra(BatteryManager.EXTRA_SCALE, 100));

        int id = addWidget();
        Robolectric.buildService(WidgetService.class).create();
        awaitWeather();

        try (FileOutputStream out = new FileOutputStream("target/widget.png")) {
            image(id).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This is null when no weather arrived, and it is then printed as none.
        CurrentWeather weather = WeatherManager.getInstance(context).getCurrentWeather();
        System.out.println("status " + status() + ", weather "
                + (weather == null ? "none" : weather.weather.currentCondition.getCondition()));
    }
}
