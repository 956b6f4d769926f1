package com.pelsanex.qelmc.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Util {

    private static final Random RANDOM = new Random();

    /** The query parameters of a URI, the first value of each name. */
    public static Map<String, String> getQueryParameters(Uri uri) {
        Map<String, String> parameters = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            parameters.put(name, uri.getQueryParameter(name));
        }
        return parameters;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Reads an XML resource of &lt;entry key="..." value="..."/&gt; elements into a map. */
    public static Map<String, String> getHashMapResource(Context context, int xmlResId) {
        Map<String, String> map = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("entry")) {
                    map.put(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            QLog.e(Util.class, "Cannot read map resource: " + e);
        }
        return map;
    }

    /** A game clock: minutes and seconds, e.g. 65000 ms gives "01:05". */
    public static String displayDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.FRANCE, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A duration in words, e.g. 65000 ms gives "1 min 05 s" and 9000 ms gives "9 s". */
    public static String displayDurationWithUnits(long millis) {
        long seconds = millis / 1000;
        if (seconds < 60) return seconds + " s";
        return String.format(Locale.FRANCE, "%d min %02d s", seconds / 60, seconds % 60);
    }

    /** A random number between min and max, both included. */
    public static int randInt(int min, int max) {
        return RANDOM.nextInt(max - min + 1) + min;
    }

    /** A new bitmap the caller owns and may recycle: a BitmapDrawable's own bitmap is shared through the resources' cache. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void stopKeepScreenOn(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
