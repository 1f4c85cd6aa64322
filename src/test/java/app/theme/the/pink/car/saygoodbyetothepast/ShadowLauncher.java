package app.theme.the.pink.car.saygoodbyetothepast;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * A launcher applies views sent for a provider to each of its widgets; Robolectric's lacks that.
 */
@Implements(AppWidgetManager.class)
public class ShadowLauncher extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
