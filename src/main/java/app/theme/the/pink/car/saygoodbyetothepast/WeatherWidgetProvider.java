/*
 * Renders a home-screen widget that shows an analog clock, a battery ring with its percentage, and
 * either a current-weather icon or a status message. Everything is drawn onto one shared static
 * bitmap through one shared canvas, and that bitmap is placed into RemoteViews and pushed to every
 * widget instance of this provider. Rebuilding the views also refreshes the time and date formats
 * and may start a weather request. Weather requests either resolve a city from the device location
 * or use a stored location key, and the load state in loadStatus decides which message is drawn
 * while no weather is cached.
 */
package app.theme.the.pink.car.saygoodbyetothepast;

import common.CitySearchListener;
import common.ClockAppLauncher;
import common.CurrentWeatherListener;
import common.DateTimeManager;
import common.ForecastListener;
import common.LocationHelper;
import common.ScreenUtils;
import common.TypefaceManager;
import common.UpdateAlarm;
import common.WeatherIcons;
import common.WeatherManager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.Locale;

public class WeatherWidgetProvider extends AppWidgetProvider {

    /**
     * Latest battery percentage supplied by the updateBattery overloads; at zero or below,
     * drawBattery draws neither the text nor the ring.
     */
    public static int batteryLevel = 0;
    /**
     * Click action for the clock area, computed once and reused; clockIntentSet stays true even
     * when the launcher returns null, so the lookup is not retried.
     */
    private static PendingIntent clockIntent;
    private static boolean clockIntentSet = false;

    private static final float BASE_WIDTH_1080 = ScreenUtils.dpToPx(1080f);
    private static final float WIDGET_BASE_WIDTH = ScreenUtils
            .dpToPx(1048f);
    private static final float WIDGET_BASE_HEIGHT = ScreenUtils
            .dpToPx(524f);
    /**
     * Widget width grows to 120% of the base width when the reported screen width exceeds 1080.
     */
    private static final float WIDGET_WIDTH = 1080 < ScreenUtils.getScreenWidth() ? (120 * WIDGET_BASE_WIDTH / 100)
            : WIDGET_BASE_WIDTH;
    private static final float WIDGET_HEIGHT = 1920 < ScreenUtils.getScreenWidth() ? (120 * WIDGET_BASE_HEIGHT / 100)
            : WIDGET_BASE_HEIGHT;

    /**
     * Keeps the bitmap's height in proportion to its width, whichever widget size was chosen.
     */
    private static final float HEIGHT_RATIO = WIDGET_HEIGHT / WIDGET_WIDTH;
    /**
     * Ratio of the chosen widget width to the 1080 reference width, applied to the screen width
     * when sizing the bitmap.
     */
    private static final float SCALE = WIDGET_WIDTH / BASE_WIDTH_1080;

    /**
     * The drawing area is the scaled screen width, capped at the widget width; the actual bitmap
     * adds PADDING on every side.
     */
    private static final int BITMAP_WIDTH = Math.min((int) (ScreenUtils.getScreenWidth() * SCALE),
            (int) WIDGET_WIDTH);
    private static final int BITMAP_HEIGHT = (int) (BITMAP_WIDTH * HEIGHT_RATIO);

    private static final int PADDING = ScreenUtils.dpToPx(10);

    /**
     * Created lazily by drawWidget and reused for every draw, so each rebuild overwrites the
     * previous frame; recycleBitmaps releases it.
     */
    private static Bitmap widgetBitmap;
    private static Canvas canvas;
    /**
     * Location key seen by the last location-aware build; a change forces a new weather request.
     */
    private static String lastLocation = "";

    private static boolean is12Hour = false;
    private static String[] dayNames = new String[] { "Sun", "Mon", "Tue", "Wed",
            "Thu", "Fri", "Sat" };

    /**
     * Reference size in dp that all hard-coded layout coordinates below are measured against; each
     * coordinate is scaled by the real background size divided by this value.
     */
    private static final int REF_WIDTH = (int) (ScreenUtils
            .pxToDp(WIDGET_BASE_WIDTH));
    private static final int REF_HEIGHT = (int) (ScreenUtils
            .pxToDp(WIDGET_BASE_HEIGHT));
    private static String celsiusUnit = "C";
    private static String fahrenheitUnit = "F";

    /**
     * Weather loading state; it gates new requests and picks the placeholder text drawn while no
     * weather is cached.
     */
    public enum LoadStatus {
        UNKOWN, LOADDING, SUCESSED, FAILED, NOPROVIDER
    }

    private static LoadStatus loadStatus = LoadStatus.UNKOWN;

    public static RemoteViews getViews(Context context) {
        return buildViews(context);
    }

    /**
     * Returns its argument so callers can assign and use the status in one expression.
     */
    public static LoadStatus setStatus(LoadStatus status) {
        loadStatus = status;
        return status;
    }

    public static void pushUpdate(Context context, RemoteViews views) {
        updateWidget(context, views);
    }

    public static void updateWeather(Context context, String locationKey) {
        fetchWeather(context, locationKey);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Rendering is delegated to WidgetService rather than done in the broadcast.
        WidgetService.update(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {

    }

    @Override
    public void onEnabled(Context context) {
        // Starts the service and schedules periodic updates when the first instance is added;
        // onDisabled cancels the schedule when the last one is removed.
        WidgetService.start(context);
        UpdateAlarm.schedule(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Frees the shared bitmap; drawWidget recreates both the bitmap and its canvas on the next
        // draw.
        recycleBitmaps();
        UpdateAlarm.cancel(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * Unlike the other overload, the caller's isForce bypasses the location-change check and can
     * force a weather request.
     */
    public static void updateBattery(Context context, boolean isForce,
                                     int batteryLevel) {
        WeatherWidgetProvider.batteryLevel = batteryLevel;
        RemoteViews views = buildViews(context, isForce);
        updateWidget(context, views);
    }

    public static void updateBattery(Context context, int batteryLevel) {
        WeatherWidgetProvider.batteryLevel = batteryLevel;
        RemoteViews views = buildViews(context);
        updateWidget(context, views);
    }

    public static void refresh(Context context) {
        RemoteViews views = buildViews(context);
        updateWidget(context, views);
    }

    private static void recycleBitmaps() {
        if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
            widgetBitmap.recycle();
            widgetBitmap = null;
        }

        if (canvas != null) {
            // The canvas is dropped with its bitmap so it is never left drawing into a recycled
            // bitmap.
            canvas = null;
        }
    }

    private static RemoteViews buildViews(Context context, boolean isForce) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_main_3);
        // Settings are refreshed before drawing so the clock uses the current 12/24-hour and
        // locale formats.
        refreshSettings(context, isForce);
        views.setImageViewBitmap(R.id.widget_3, drawWidget(context));

        if (false == clockIntentSet) {
            clockIntent = ClockAppLauncher
                    .getPendingIntent(context);
            clockIntentSet = true;
        }

        // When no clock launcher was found, the clock area gets no click action.
        if (null != clockIntent) {
            views.setOnClickPendingIntent(R.id.widget_clock_3, clockIntent);
        }
        views.setOnClickPendingIntent(R.id.widget_weather_3,
                weatherIntent(context));

        return views;
    }

    private static RemoteViews buildViews(Context context) {
        String currentLocation = WeatherLocationPreference.getLocationKey(LocationHelper
                .readLocation(context.getContentResolver()));

        RemoteViews views = null;

        // Same location as before, or none at all, builds without forcing; for example "" then ""
        // or "abc" then "abc" take this branch, while "abc" then "xyz" records "xyz" and forces a
        // weather request.
        if ((TextUtils.isEmpty(currentLocation) && TextUtils
                .isEmpty(lastLocation))
                || (lastLocation.equals(currentLocation))) {
            views = buildViews(context, false);
        } else {
            lastLocation = currentLocation;
            views = buildViews(context, true);
        }

        return views;
    }

    private static void refreshSettings(Context context, boolean isForce) {

        // The system 24-hour setting selects "HH" (0–23) or "hh" (1–12); drawContents maps both
        // onto a 12-hour dial.
        if (DateFormat.is24HourFormat(context)) {
            DateTimeManager.getInstance().setTimeFormat("HH", "mm");
            is12Hour = false;
        } else {
            DateTimeManager.getInstance().setTimeFormat("hh", "mm");
            is12Hour = true;
        }

        // China gets its own month and day patterns with a full English weekday; other countries
        // get abbreviated month and weekday in the default locale.
        if (Locale.getDefault().getCountry().equals("CN")) {
            DateTimeManager.getInstance().setDateFormat("MM\u6708", "dd\u65e5",
                    "yyyy");
            DateTimeManager.getInstance()
                    .setWeekFormat("EEEE", Locale.ENGLISH);
        } else {
            DateTimeManager.getInstance().setDateFormat("MMM", "dd", "yyyy");
            DateTimeManager.getInstance()
                    .setWeekFormat("EEE",
                            Locale.getDefault());
        }

        DateTimeManager.getInstance().update(context);

        // A request starts automatically only when nothing is cached and no load has been
        // attempted, or when forced; after FAILED or NOPROVIDER it waits for a forced build or an
        // explicit requestWeather.
        if ((null == WeatherManager.getInstance(
                context).getCurrentWeather() && (loadStatus == LoadStatus.UNKOWN))
                || isForce) {
            requestWeather(context);
        }
    }

    private static Bitmap drawWidget(Context context) {
        if (widgetBitmap == null) {
            widgetBitmap = Bitmap.createBitmap(BITMAP_WIDTH + PADDING * 2,
                    BITMAP_HEIGHT + PADDING * 2, Bitmap.Config.ARGB_8888);
        }

        if (canvas == null) {
            canvas = new Canvas(widgetBitmap);
        }
        // Clears the previous frame, since the same bitmap is reused for every draw.
        widgetBitmap.eraseColor(Color.TRANSPARENT);

        drawContents(context);

        return widgetBitmap;
    }

    private static void drawContents(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // All four images are decoded from resources on every draw.
        Bitmap background = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.widget_bg_3);
        Bitmap clockFontAll = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.widget3_font);
        Bitmap hour = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.widget3_hour);
        Bitmap min = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.widget3_min);

        Matrix matrix = new Matrix();
        matrix.postScale(1, 1);

        background = Bitmap.createBitmap(background, 0, 0,
                background.getWidth(), background.getHeight(), matrix, true);
        int background_width = background.getWidth();
        int background_height = background.getHeight();

        // Centres the background inside the drawing area, then shifts it by the padding; a
        // background wider than the area pushes the offset below PADDING.
        int Offset_X = PADDING + ((BITMAP_WIDTH - background_width)) / 2;
        int Offset_Y = PADDING + ((BITMAP_HEIGHT - background_height)) / 2;

        // Clock pivot at reference point (557, 227), scaled to the background; when the background
        // width equals REF_WIDTH, Rotation_X is just 557 + Offset_X. Multiplying before dividing
        // keeps integer precision.
        int Rotation_X = background_width * 557 / REF_WIDTH + Offset_X;
        int Rotation_Y = background_height * 227 / REF_HEIGHT + Offset_Y;

        // Each hand is centred horizontally on the pivot with its bottom edge 15dp below it, so it
        // turns about a point 15dp up from its base.
        int hour_X = Rotation_X - hour.getWidth() / 2;
        int hour_Y = (Rotation_Y - hour.getHeight() + ScreenUtils.dpToPx(15));

        int min_X = Rotation_X - min.getWidth() / 2;
        int min_Y = Rotation_Y - min.getHeight() + ScreenUtils.dpToPx(15);

        canvas.drawBitmap(background, Offset_X, Offset_Y, paint);

        DateTimeManager.getInstance().getDay();
        String hours = DateTimeManager.getInstance().getHours();
        String minutes = DateTimeManager.getInstance().getMinutes();
        DateTimeManager.getInstance().getMonth();
        DateTimeManager.getInstance().getDate();
        DateTimeManager.getInstance().getYear();
        DateTimeManager.getInstance().getWeek();

        if (!TextUtils.isEmpty(hours)
                && !TextUtils.isEmpty(minutes)) {

            // At 10:30, the minute hand is at 30*360/60 = 180 degrees, the hour advance is
            // 30*30/60 = 15, and the hour hand is at 10*360/12 + 15 = 315 degrees.
            int minuteAngle = (Integer.parseInt(minutes)) * 360 / 60;
            int hourAngle = 0;
            float hourAdvance = Integer.parseInt(minutes) * 30 / 60;
            // Only the 24-hour pattern yields hours above 12; 15 becomes (15-12)*30 = 90 degrees.
            // Hour 12 gives 360, which is the same as 0.
            if (Integer.parseInt(hours) > 12) {
                hourAngle = (Integer.parseInt(hours) - 12) * 360 / 12 + (int) hourAdvance;
            } else {
                hourAngle = Integer.parseInt(hours) * 360 / 12 + (int) hourAdvance;
            }

            drawRotated(canvas, hour, hour_X, hour_Y, Rotation_X, Rotation_Y,
                    paint, hourAngle);
            drawRotated(canvas, min, min_X, min_Y, Rotation_X, Rotation_Y,
                    paint, minuteAngle);
        }

        // The dial face is drawn centred over the background after the hands, so it is layered on
        // top of them.
        canvas.drawBitmap(clockFontAll, ((background_width - clockFontAll.getWidth()) / 2)
                + Offset_X, ((background_height - clockFontAll.getHeight()) / 2)
                + Offset_Y, paint);

        drawBattery(context);

        CurrentWeather weather = WeatherManager.getInstance(context)
                .getCurrentWeather();
        // A cached weather result shows its icon; otherwise a status message is drawn in its
        // place.
        if (null != weather) {
            int icon = WeatherIcons.getIcon(
                    weather.weather.currentCondition.getCondition(),
                    weather.weather.currentCondition.getWeatherId());
            Bitmap weatherBitmap = BitmapFactory.decodeResource(
                    context.getResources(), icon);
            int bitmap_width = weatherBitmap.getWidth();
            int bitmap_height = weatherBitmap.getHeight();

            matrix = new Matrix();
            // The weather icon is shrunk to 40% before being placed at reference point (278, 236).
            matrix.postScale(0.4f, 0.4f);

            Bitmap scaledIcon = Bitmap.createBitmap(weatherBitmap, 0, 0, bitmap_width, bitmap_height,
                    matrix, true);

            int iconX = background_width * 278 / REF_WIDTH
                    + Offset_X + ScreenUtils.dpToPx(0);
            int iconY = background_height * 236 / REF_HEIGHT
                    + Offset_Y + ScreenUtils.dpToPx(0);
            canvas.drawBitmap(scaledIcon, iconX, iconY, paint);
        } else {
            paint.setTypeface(TypefaceManager.getTypeface(
                    context,
                    context.getResources().getString(R.string.loading_font_type_3)));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(
                    R.dimen.loading_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.loading_font_color_3));

            String showText = "";

            // SUCESSED with no cached weather matches no branch, so an empty string is drawn.
            if (loadStatus == LoadStatus.FAILED
                    || loadStatus == LoadStatus.UNKOWN) {
                showText = context.getResources().getString(
                        R.string.weather_no_data_1);
            } else if (loadStatus == LoadStatus.LOADDING) {
                showText = context.getResources().getString(
                        R.string.text_loading);
            } else if (loadStatus == LoadStatus.NOPROVIDER) {
                showText = context.getResources().getString(
                        R.string.weather_no_location);
            }

            Rect bounds = new Rect();
            paint.getTextBounds(showText, 0, showText.length(), bounds);

            int textx = background_width * 333 / REF_WIDTH
                    + Offset_X + ScreenUtils.dpToPx(1);
            // Adding the text height moves the baseline down so the text's top sits near reference
            // y 290.
            int texty = background_height * 290 / REF_HEIGHT
                    + Offset_Y + bounds.height() + ScreenUtils.dpToPx(5);

            canvas.drawText(showText, textx, texty, paint);

        }
    }

    public static void drawBattery(Context context) {

        String country = Locale.getDefault().getCountry();
        // The background is decoded again only to get its size for the same offsets drawContents
        // uses.
        Bitmap background = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.widget_bg_3);
        Matrix matrix = new Matrix();
        matrix.postScale(1, 1);

        background = Bitmap.createBitmap(background, 0, 0,
                background.getWidth(), background.getHeight(), matrix, true);
        Bitmap battery = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.battery3_100);
        Bitmap.createBitmap(battery, 0, 0,
                battery.getWidth(), battery.getHeight(), matrix,
                true);

        int background_width = background.getWidth();
        int background_height = background.getHeight();

        int Offset_X = PADDING + ((BITMAP_WIDTH - background_width)) / 2;
        int Offset_Y = PADDING + ((BITMAP_HEIGHT - background_height)) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect bounds = new Rect();
        if (batteryLevel > 0) {
            String batteryText = batteryLevel + "";
            paint.setTypeface(TypefaceManager.getTypeface(context,
                    context.getResources().getString(R.string.battery_font_type_3)));

            // In China a fresh Paint replaces the one holding the custom typeface, so the default
            // typeface is used there.
            if (country.equals("CN")) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(
                    R.dimen.battery_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.battery_font_color_3));

            paint.getTextBounds(batteryText, 0, batteryText.length(), bounds);

            // The percentage is centred horizontally at reference x 434, with its top near
            // reference y 369.
            int percentTextx = background_width
                    * 434 / REF_WIDTH + Offset_X + ScreenUtils.dpToPx(0);
            int percentTexty = background_height * 369
                    / REF_HEIGHT + Offset_Y
                    + bounds.height() + ScreenUtils.dpToPx(2);
            canvas.drawText(batteryText, percentTextx, percentTexty, paint);

            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStrokeWidth(ScreenUtils.dpToPx(2));
            p.setColor(context.getResources().getColor(R.color.battery3_font_color_3));
            p.setStyle(Paint.Style.STROKE);

            // The ring's bounding box spans reference points (257, 215) to (412, 369).
            int ringLeft = background_width * 257 / REF_WIDTH +
                    Offset_X;
            int ringRight = background_width * 412 / REF_WIDTH +
                    Offset_X;
            int ringTop = background_height * 215 / REF_HEIGHT +
                    Offset_Y;
            int ringBottom = background_height * 369 / REF_HEIGHT +
                    Offset_Y;

            RectF ringBounds = new RectF(ringLeft, ringTop, ringRight,
                    ringBottom);
            // Starts at 270 degrees, which is the top because canvas angles run clockwise from
            // three o'clock; 75% sweeps (int)(360*0.75) = 270 degrees.
            canvas.drawArc(ringBounds, 270f, (int) (360 * batteryLevel / 100f),
                    false, p);
        }
    }

    public static void requestWeather(Context context) {
        // Only one request runs at a time; a call made while loading returns without doing
        // anything.
        if (loadStatus == LoadStatus.LOADDING) {
            return;
        }

        // The status is set before the rebuild because buildViews can call refreshSettings and
        // then requestWeather again; with LOADDING already set, that nested call returns at once.
        // The rebuild also records the current location in lastLocation.
        loadStatus = LoadStatus.LOADDING;
        buildViews(context);

        String locationKey = WeatherLocationPreference
                .getLocationKey(LocationHelper.readLocation(context
                        .getContentResolver()));

        // With no stored location key, the city is resolved from the device's location provider;
        // otherwise weather is fetched directly for the key.
        if (TextUtils.isEmpty(locationKey)) {

            String provider = LocationHelper
                    .getProvider(context);

            if (null == provider) {
                loadStatus = LoadStatus.NOPROVIDER;
                // Redraws with the no-location message; refresh then builds again and pushes the
                // result to the widget.
                buildViews(context);
                WeatherWidgetProvider.refresh(context);
            } else {

                WeatherClient client = WeatherManager.getInstance(context)
                        .getClient();

                if (null != client) {

                    try {
                        // The search runs asynchronously, and its result is handled by
                        // CitySearchListener.
                        client.searchCityByLocation(WeatherClient.createDefaultCriteria(),
                                new CitySearchListener(
                                        context));
                    } catch (LocationProviderNotFoundException | SecurityException e) {
                        // A missing provider or denied location permission ends the attempt as
                        // FAILED and shows the no-data message.
                        loadStatus = LoadStatus.FAILED;
                        RemoteViews views = buildViews(context);
                        updateWidget(context, views);
                    }
                } else {
                    loadStatus = LoadStatus.FAILED;
                    RemoteViews views = buildViews(context);
                    updateWidget(context, views);
                }
            }
        } else {
            fetchWeather(context, locationKey);
        }
    }

    private static void fetchWeather(Context context, String locationKey) {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        WeatherClient client = WeatherManager.getInstance(context).getClient();
        // Without a client the load fails immediately, and the no-data message is pushed.
        if (null == client) {
            loadStatus = LoadStatus.FAILED;
            refresh(context);
            return;
        }

        WeatherConfig config = WeatherManager.getInstance(context)
                .getConfig();
        config.ApiKey = "YOUR_API_KEY";

        // The temperature-unit preference defaults to "F"; only "C" selects metric units, and any
        // other value selects imperial.
        String unit = prefs.getString(context.getString(R.string.pref_key_temp_unit),
                "F");

        // Asks for seven results and seven forecast days.
        config.maxResult = 7;
        config.numDays = 7;
        config.unitSystem = "C".equals(unit) ? WeatherConfig.UNIT_SYSTEM.M
                : WeatherConfig.UNIT_SYSTEM.I;

        client.updateWeatherConfig(config);
        WeatherRequest request = new WeatherRequest(locationKey);
        // Current conditions and the forecast are requested separately for the same location, each
        // with its own listener.
        client.getCurrentCondition(request, new CurrentWeatherListener(context));
        client.getForecastWeather(request, new ForecastListener(context));
    }

    private static void updateWidget(Context context, RemoteViews views) {
        // Targets the provider component, so every placed instance of this widget receives the
        // same views.
        ComponentName component = new ComponentName(context,
                WeatherWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(component, views);
    }

    private static PendingIntent weatherIntent(Context context) {
        Intent intent = new Intent(context, WeatherActivity.class);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    static void drawRotated(Canvas canvas, Bitmap bitmap, float bitmapLeft,
                            float bitmapTop, float imagePivotX, float imagePivotY, Paint paint,
                            float angle_degree) {
        // The save and restore use the shared static canvas while the rotations use the parameter;
        // callers here pass that same shared canvas, so all of these act on one object.
        WeatherWidgetProvider.canvas.save();

        // A zero angle skips the rotation and draws the bitmap upright.
        if (angle_degree != 0.0f) {
            canvas.rotate(angle_degree, imagePivotX, imagePivotY);
        }

        canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, paint);

        // Undo the rotation so later drawing is not affected
        if (angle_degree != 0.0f) {
            canvas.rotate(-angle_degree, imagePivotX, imagePivotY);
        }
        WeatherWidgetProvider.canvas.restore();
    }

}
