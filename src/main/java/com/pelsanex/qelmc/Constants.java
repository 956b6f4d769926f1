/*
 * Holds a fixed date format, a debug device id, and server addresses and keys that readSettings
 * copies from string resources into static fields. Those fields stay null until readSettings runs,
 * so code that reads them depends on QApplication.onCreate having run first.
 */
package com.pelsanex.qelmc;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * App-wide constants, and the servers' addresses, read from res/values/settings.xml at start.
 */
public class Constants {

    /** ISO dates with an explicit offset, e.g. 2015-03-02T08:00:00+00:00. */
    public static final SimpleDateFormat QELMC_DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);

    /** A fixed device id for debugging; null uses the device's own. */
    public static final String DEBUG_DEVICESPEC = null;

    /**
     * Only readSettings writes these; each is null before the first call and is overwritten on
     * every later call.
     */
    public static String EZAUTH_URL;
    public static String EZAUTH_KEY_NAME;
    public static String EZAUTH_KEY_VALUE;
    public static String API_HOST;
    public static String PRICEAPP_HOST;
    public static String PRICECHECK_HOST;
    public static String APPS_WS_URL;
    public static String PHOTO_URL;
    public static String API_KEY_HEADER;
    public static String API_KEY;
    public static String GAME_RULES_URL;
    public static String BLUETICKET_RULES_URL;
    public static String CONDITIONS_URL;
    public static String SURVEY_URL;

    /**
     * Reads the values in order with Resources.getString, which throws Resources.NotFoundException
     * for an unknown id. A failure partway leaves the fields after it at their previous values.
     */
    public static void readSettings(Resources res) {
        EZAUTH_URL = res.getString(R.string.settings_ezauth_url);
        EZAUTH_KEY_NAME = res.getString(R.string.settings_ezauth_key_name);
        EZAUTH_KEY_VALUE = res.getString(R.string.settings_ezauth_key_value);
        API_HOST = res.getString(R.string.settings_api_host);
        PRICEAPP_HOST = res.getString(R.string.settings_priceapp_host);
        PRICECHECK_HOST = res.getString(R.string.settings_pricecheck_host);
        APPS_WS_URL = res.getString(R.string.settings_apps_ws_url);
        PHOTO_URL = res.getString(R.string.settings_photo_url);
        API_KEY_HEADER = res.getString(R.string.settings_api_key_header);
        API_KEY = res.getString(R.string.settings_api_key);
        GAME_RULES_URL = res.getString(R.string.settings_game_rules_url);
        BLUETICKET_RULES_URL = res.getString(R.string.settings_blueticket_rules_url);
        CONDITIONS_URL = res.getString(R.string.settings_conditions_url);
        SURVEY_URL = res.getString(R.string.settings_survey_url);
    }
}
