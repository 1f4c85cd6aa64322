/*
 * Robolectric tests drive the widget end to end. Each test adds a widget through the shadowed
 * AppWidgetManager, supplies broadcasts, a location fix or a stored city id, and waits on a stub
 * HTTP weather server started once for the class. It then checks single pixels of the drawn widget
 * bitmap or the status held by WeatherWidgetProvider. Static state in WeatherWidgetProvider and
 * WeatherManager outlives a test, so reset restores it before each one. Weather tests keep one
 * order: set up the location, add the widget or refresh, then awaitWeather before asserting.
 */
package app.theme.the.pink.car.saygoodbyetothepast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.os.*;
import android.preference.*;
import android.provider.*;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.*;

import app.theme.the.pink.car.saygoodbyetothepast.WeatherWidgetProvider.LoadStatus;
import com.sun.net.httpserver.HttpServer;
import common.*;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import openweathermap.WeatherServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

/**
 * The ShadowLauncher shadow sends views pushed for the provider on to every widget id, which is
 * what image and getViewFor read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLauncher.class)
public class WeatherWidgetProviderTest {

    /**
     * A city id the stub serves; storing it as the weather location makes the widget fetch that
     * city.
     */
    private static final String LONDON = "2643743";
    /**
     * Exact ARGB values that the drawn bitmap must hold at the sampled points.
     */
    private static final int BACKGROUND = 0xFF263238;
    private static final int RAIN = 0xFF2196F3;
    private static final int CLEAR = 0xFFFFD600;

    /**
     * Static because startServer and stopServer run once around all the tests in the class.
     */
    private static HttpServer server;
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private final AlarmManager alarms = context.getSystemService(AlarmManager.class);

    @BeforeClass
    public static void startServer() throws Exception {
        server = WeatherServer.start(Paths.get("stubs/openweathermap/cities.txt"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void reset() throws Exception {
        // Static fields survive between tests, so status, battery, the last location, the clock
        // flag and the WeatherManager singleton are all reset; a new WeatherManager starts with no
        // weather held.
        WeatherWidgetProvider.setStatus(LoadStatus.UNKOWN);
        WeatherWidgetProvider.batteryLevel = 0;
        field(WeatherWidgetProvider.class, "lastLocation").set(null, "");
        field(WeatherWidgetProvider.class, "clockIntentSet").set(null, false);
        field(WeatherManager.class, "instance").set(null, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // A renamed private field makes this throw NoSuchFieldException instead of silently
        // testing nothing.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static LoadStatus status() throws Exception {
        return (LoadStatus) field(WeatherWidgetProvider.class, "loadStatus").get(null);
    }

    private static void idle() {
        // Broadcasts and posted work wait in the main looper until idle runs them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void awaitWeather() throws Exception {
        // Runs at most 500 rounds of 10 ms, about 5 s. The first round runs even before the status
        // turns LOADDING, and the loop ends once the status leaves LOADDING.
        for (int i = 0; i < 500 && (i == 0 || status() == LoadStatus.LOADDING); i++) {
            idle();
            Thread.sleep(10);
        }
        // The extra pause and idle let anything posted when the status changed, such as the
        // redraw, run before the asserts.
        Thread.sleep(100);
        idle();
    }

    private void putLocation(String location) {
        Settings.System.putString(context.getContentResolver(), LocationHelper.WEATHER_LOCATION,
                location);
    }

    /** Adds the widget as the launcher does: APPWIDGET_ENABLED, then APPWIDGET_UPDATE. */
    static int addWidget() {
        int id = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(WeatherWidgetProvider.class, R.layout.widget_main_3);
        // createWidget sends the broadcasts, and idle delivers them before the id is used.
        idle();
        return id;
    }

    static Bitmap image(int id) {
        ImageView image = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .getViewFor(id).findViewById(R.id.widget_3);
        // The widget is drawn into one bitmap in ImageView widget_3, so tests read single pixels
        // from it.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Gives the device a location fix, as its gps would. */
    static void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // The fix becomes the gps provider's last known location in the shadow LocationManager.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The dial's pivot is at (174, 76): 557/1048 and 227/524 across the centred background. */
    private static int hand(Bitmap bitmap, int degrees, int distance) {
        // Angles run clockwise from 12 o'clock and screen y grows downward: 90 degrees at distance
        // 35 gives (209, 76).
        double angle = Math.toRadians(degrees);
        return bitmap.getPixel((int) Math.floor(174 + distance * Math.sin(angle)),
                (int) Math.floor(76 - distance * Math.cos(angle)));
    }

    @Test
    public void addingTheWidgetStartsTheServiceAndShowsTheTime() {
        int id = addWidget();

        // Adding the widget must have started WidgetService.
        assertEquals(WidgetService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
        // UpdateAlarm.schedule must have set exactly one alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        int hours = Integer.parseInt(DateTimeManager.getInstance().getHours());
        int minutes = Integer.parseInt(DateTimeManager.getInstance().getMinutes());
        // At 3:40 the hour hand is at 90 + 20 = 110 degrees and the minute hand at 240; hours % 12
        // makes 12 o'clock count as 0.
        int hourAngle = hours % 12 * 30 + minutes / 2;
        assertEquals(0xFF80D8FF, hand(image(id), minutes * 6, 35));
        // Within 12 degrees the minute hand may cover the hour hand, so the hour hand is checked
        // only when they are apart.
        if (Math.abs(hourAngle - minutes * 6) > 12) {
            assertEquals(Color.WHITE, hand(image(id), hourAngle, 18));
        }
    }

    @Test
    public void serviceRedrawsWhenTheTimeChanges() {
        int id = addWidget();
        // create registers the time and battery receivers.
        Robolectric.buildService(WidgetService.class).create();
        for (String action : new String[] { Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED }) {
            // Clearing the bitmap means the background pixel can reappear only through a redraw
            // caused by this action.
            image(id).eraseColor(Color.TRANSPARENT);
            context.sendBroadcast(new Intent(action));
            idle();
            assertEquals(action, BACKGROUND, image(id).getPixel(20, 20));
        }
    }

    @Test
    public void batteryLevelDrawsItsRingAndZeroDrawsNone() {
        // Sent sticky before the service exists, so registration delivers it: 25 * 100 / 50 gives
        // 50.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 25).putExtra(BatteryManager.EXTRA_SCALE, 50));
        int id = addWidget();
        Robolectric.buildService(WidgetService.class).create();
        idle();

        // Half the ring, from 12 o'clock clockwise.
        assertEquals(50, WeatherWidgetProvider.batteryLevel);
        assertEquals(0xFF4CAF50, image(id).getPixel(131, 95));
        assertEquals(BACKGROUND, image(id).getPixel(88, 95));
        // A level of 0 must leave the earlier ring pixel as background.
        WeatherWidgetProvider.updateBattery(context, 0);
        assertEquals(BACKGROUND, image(id).getPixel(131, 95));
    }

    @Test
    public void storedLocationShowsItsWeatherAndAChangedOneIsFetched() throws Exception {
        putLocation(LONDON);
        int id = addWidget();
        awaitWeather();

        assertEquals(RAIN, image(id).getPixel(114, 99));
        assertEquals(3, WeatherManager.getInstance(context).getForecast().getForecast().size());
        // A different city id together with Celsius: the refresh must fetch again and get a clear
        // sky at 15 degrees.
        putLocation("2988507");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("temp_unit", "C")
                .commit();
        WeatherWidgetProvider.refresh(context);
        awaitWeather();
        assertEquals(CLEAR, image(id).getPixel(114, 99));
        assertEquals(15f, WeatherManager.getInstance(context).getCurrentWeather().weather
                .temperature.getTemp(), 0);
    }

    @Test
    public void deviceLocationFindsTheNearestCity() throws Exception {
        // No location is stored, so the weather comes from a city search around this fix.
        locate(48.9, 2.4);
        int id = addWidget();
        awaitWeather();

        assertEquals(CLEAR, image(id).getPixel(114, 99));
    }

    @Test
    public void failuresDoNotBlockLaterRequests() throws Exception {
        // An id the stub does not serve makes the request fail.
        putLocation("1");
        int id = addWidget();
        awaitWeather();
        assertEquals(LoadStatus.FAILED, status());
        putLocation(LONDON);
        // Succeeding after FAILED shows that a failure leaves no lock behind.
        WeatherWidgetProvider.refresh(context);
        awaitWeather();
        assertEquals(RAIN, image(id).getPixel(114, 99));

        // An empty city list must also end in FAILED.
        new CitySearchListener(context).onCityListRetrieved(Collections.emptyList());
        assertEquals(LoadStatus.FAILED, status());
        putLocation(null);
        // With no stored location and location turned off, no provider is found, so the refresh
        // ends in NOPROVIDER without any request.
        shadowOf(context.getSystemService(LocationManager.class)).setLocationEnabled(false);
        WeatherWidgetProvider.refresh(context);
        assertEquals(LoadStatus.NOPROVIDER, status());
    }

    @Test
    public void eachStatusShowsItsOwnText() {
        int id = addWidget();
        LoadStatus[] statuses = LoadStatus.values();
        Bitmap[] texts = new Bitmap[statuses.length];
        // Starts at index 1, so the first constant is not compared; each later status is checked
        // against every earlier one.
        for (int i = 1; i < statuses.length; i++) {
            WeatherWidgetProvider.setStatus(statuses[i]);
            WeatherWidgetProvider.refresh(context);
            // A 100 by 25 crop at (60, 95) covers the status text.
            texts[i] = Bitmap.createBitmap(image(id), 60, 95, 100, 25);
            for (int j = 1; j < i; j++) {
                assertFalse(statuses[i] + " " + statuses[j], texts[i].sameAs(texts[j]));
            }
        }
    }

    @Test
    public void requestWhileLoadingIsDropped() throws Exception {
        putLocation(LONDON);
        // With the status already LOADDING, requestWeather must leave it unchanged and fetch
        // nothing.
        WeatherWidgetProvider.setStatus(LoadStatus.LOADDING);
        WeatherWidgetProvider.requestWeather(context);
        // Gives a request that had wrongly started time to finish before the checks.
        Thread.sleep(200);
        idle();

        assertEquals(LoadStatus.LOADDING, status());
        assertNull(WeatherManager.getInstance(context).getCurrentWeather());
    }

    @Test
    public void alarmUpdatesWithAForcedFetchUntilDisabled() throws Exception {
        putLocation(LONDON);
        addWidget();
        awaitWeather();
        Object before = WeatherManager.getInstance(context).getCurrentWeather();
        // Fires the alarm's broadcast directly; a new weather object shows the fetch ran even
        // though the location was unchanged.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        awaitWeather();
        assertNotSame(before, WeatherManager.getInstance(context).getCurrentWeather());

        // Disabling the last widget must cancel the alarm and release the cached bitmap.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setComponent(new ComponentName(context, WeatherWidgetProvider.class)));
        idle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(field(WeatherWidgetProvider.class, "widgetBitmap").get(null));
    }

    @Test
    public void clockTapOpensTheClockAppWhenThereIsOne() throws Exception {
        int id = addWidget();
        // No app answers ACTION_SHOW_ALARMS yet, so ClockAppLauncher returns null and the clock
        // gets no click handler.
        assertFalse(shadowOf(manager).getViewFor(id).findViewById(R.id.widget_clock_3)
                .hasOnClickListeners());

        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "clock";
        clock.activityInfo.name = "clock.Alarms";
        shadowOf(context.getPackageManager())
                .addResolveInfoForIntent(new Intent(AlarmClock.ACTION_SHOW_ALARMS), clock);
        // The flag is cleared so that the next refresh runs as it would on a fresh start, now with
        // a clock app present.
        field(WeatherWidgetProvider.class, "clockIntentSet").set(null, false);
        WeatherWidgetProvider.refresh(context);
        shadowOf(manager).getViewFor(id).findViewById(R.id.widget_clock_3).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS,
                shadowOf(context).getNextStartedActivity().getAction());
    }

    @Test
    public void weatherTapShowsTheWeatherHeld() throws Exception {
        // Before any fetch, WeatherManager holds no current weather, so the screen shows only the
        // no-data string.
        assertEquals(context.getString(R.string.weather_no_data_1),
                weatherShown(new Intent(context, WeatherActivity.class)));
        putLocation(LONDON);
        int id = addWidget();
        awaitWeather();
        shadowOf(manager).getViewFor(id).findViewById(R.id.widget_weather_3).performClick();

        String[] lines = weatherShown(shadowOf(context).getNextStartedActivity()).split("\n");
        // One current line and three forecast days.
        assertEquals(4, lines.length);
        assertEquals("Rain 53\u00b0F", lines[0]);
        long first = WeatherManager.getInstance(context).getForecast().getForecast().get(0).timestamp;
        // Forecast timestamps are in seconds, hence the multiplication by 1000.
        assertEquals(DateFormat.getDateFormat(context).format(new Date(first * 1000))
                + "  45 / 55\u00b0F", lines[1]);
    }

    private static String weatherShown(Intent intent) {
        // setup runs onCreate, and the content frame's only child is the TextView it set.
        ViewGroup content = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get()
                .findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void hoursFollowTheSystemSettingAndCnHasItsOwnDates() {
        // FAILED is set so that these refreshes do not start a weather request.
        WeatherWidgetProvider.setStatus(LoadStatus.FAILED);
        Date now = new Date();
        for (String hours : new String[] { "12", "24" }) {
            // The system 12/24 setting decides between the hh and HH patterns.
            Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, hours);
            WeatherWidgetProvider.refresh(context);
            assertEquals(new SimpleDateFormat(hours.equals("12") ? "hh" : "HH").format(now),
                    DateTimeManager.getInstance().getHours());
        }
        // The default locale is restored right after the refresh so the following formatting uses
        // US again; the month string is compared against the Chinese-locale month pattern.
        Locale.setDefault(Locale.CHINA);
        WeatherWidgetProvider.refresh(context);
        Locale.setDefault(Locale.US);
        assertEquals(new SimpleDateFormat("MM\u6708").format(now), DateTimeManager.getInstance().getMonth());
        // The weekday stays English even under Locale.CHINA.
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now),
                DateTimeManager.getInstance().getWeek());
    }

    @Test
    public void iconPerKindOfWeather() {
        // 803 / 100 is 8 but not 800, so the icon is cloudy.
        assertEquals(R.drawable.weather_cloudy, WeatherIcons.getIcon("Clouds", 803));
        // Id 0 falls outside the groups, so the condition text decides.
        assertEquals(R.drawable.weather_clear, WeatherIcons.getIcon("Clear", 0));
    }
}
