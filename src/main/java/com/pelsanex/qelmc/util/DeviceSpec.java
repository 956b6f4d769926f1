/*
 * Static helpers that describe the device: an identifier, a model name, the OS release, and a
 * small display id built from screen density and the panel's physical aspect ratio.
 */
package com.pelsanex.qelmc.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.pelsanex.qelmc.Constants;

public class DeviceSpec {

    public static String getDeviceId(Context ctx) {
        if (Constants.DEBUG_DEVICESPEC != null) return Constants.DEBUG_DEVICESPEC;
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A non-null debug constant overrides everything. Otherwise the serial is appended to
        // ANDROID_ID unless the platform reports it as "unknown".
        return !Build.SERIAL.equals("unknown") ? androidId + Build.SERIAL : androidId;
    }

    public static String getDeviceModel() {
        // Does not repeat the brand when the model string already starts with the manufacturer
        // name.
        return Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    private static int getDensityBucket(Resources resources) {
        int density = resources.getDisplayMetrics().densityDpi;
        if (density <= 160)
            return 0;   //ldpi, mdpi
        else if (density <= 240)
            return 1;   //hdpi
        else if (density <= 320)
            return 2;   //xhdpi
        else
            return 3;   //xxhdpi
    }

    private static int getRatioBucket(Resources resources, float panelY, float panelX) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Height over width in inches, each side divided by its own dpi. Taller screens give
        // larger ratios and lower bucket numbers.
        float aspectRatio = (panelY / metrics.ydpi) / (panelX / metrics.xdpi);
        if (aspectRatio <= 1f)
            return 4;   // 1:1 (square)
        else if (aspectRatio <= 1.1f)
            return 3;   // 10:11
        else if (aspectRatio <= 1.2f)
            return 2;   // 5:6
        else if (aspectRatio <= 1.3f)
            return 1;   // 3:4
        else
            return 0;   // 9:16
    }

    public static int getDisplayId(Resources resources, float panelY, float panelX) {
        // Packs the ratio bucket (0-4) and the density bucket (0-3) into 0-19. For example, ratio
        // 1.25 gives bucket 1 and 480 dpi gives bucket 3, so the id is 1*4+3 = 7.
        return getRatioBucket(resources, panelY, panelX) * 4 + getDensityBucket(resources);
    }
}
