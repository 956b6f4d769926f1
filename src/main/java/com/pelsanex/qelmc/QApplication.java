/*
 * Runs at process start to load the server settings, build the user agent string and set up the
 * shared EZAuth client and image loader, in that order.
 */
package com.pelsanex.qelmc;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.qelmc.util.DeviceSpec;

/**
 * The app: reads the server settings, sets up the EZAuth client and the image loader.
 */
public class QApplication extends Application {

    public static String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the EZAuth setup below reads Constants fields that this call
        // fills in.
        Constants.readSettings(getResources());
        userAgent = "QELMC/" + DeviceSpec.getAndroidVersion() + " (" + DeviceSpec.getDeviceModel() + ")";
        EZAuthClient.setupSharedInstanceWithUrl(Constants.EZAUTH_URL, Constants.EZAUTH_KEY_NAME, Constants.EZAUTH_KEY_VALUE);
        // The isInited check keeps the shared loader from being initialised twice.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }
}
