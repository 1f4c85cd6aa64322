package common;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts between dp and px with the system display metrics, so callers need no context.
 */
public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float dpToPx(float dp) {
        return dp * metrics().density;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * metrics().density);
    }

    public static float pxToDp(float px) {
        return px / metrics().density;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }
}
