/*
 * Loads the homescreen widgets, either by downloading them for a shop and display format or by
 * reading the raw JSON last saved in SharedPreferences. It then turns each JSON element into a
 * typed Widget and posts the list on the default EventBus. The constructor sets the mode: the
 * one-argument form only reads the saved copy, and the three-argument form tries the network
 * first. The raw text is saved back only after every element has been parsed, so a payload that
 * throws while parsing never replaces the saved copy. Failures leave run() as exceptions for the
 * AsyncExecutor.
 */
package com.pelsanex.qelmc.tasks;

import android.content.SharedPreferences;

import com.pelsanex.qelmc.Constants;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.model.ImageWidget;
import com.pelsanex.qelmc.model.RetortWidget;
import com.pelsanex.qelmc.model.ThematicWidget;
import com.pelsanex.qelmc.model.TruthscanWidget;
import com.pelsanex.qelmc.model.WebviewWidget;
import com.pelsanex.qelmc.model.Widget;
import com.pelsanex.qelmc.network.HttpHelper;
import com.pelsanex.qelmc.util.Preferences;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetHomescreenWidgetsTask implements AsyncExecutor.RunnableEx {
    private final SharedPreferences sharedPreferences;
    /**
     * shopId and displayFormatId are read only when preferFresh is true, because only then is a
     * URL built.
     */
    private final Long shopId;
    private final int displayFormatId;
    private final boolean preferFresh;

    /**
     * Cache-only mode: no request is made, so the null shopId and the -1 format are never sent.
     */
    public GetHomescreenWidgetsTask(SharedPreferences preferences) {
        sharedPreferences = preferences;
        shopId = null;
        displayFormatId = -1;
        this.preferFresh = false;
    }

    /**
     * Network-first mode: shop 12 with format 3 requests /api/homescreenWidgetsByLsa/12/3.
     */
    public GetHomescreenWidgetsTask(SharedPreferences preferences, Long shopId, int displayFormatId) {
        sharedPreferences = preferences;
        this.shopId = shopId;
        this.displayFormatId = displayFormatId;
        this.preferFresh = true;
    }

    @Override
    public void run() throws Exception {
        String homescreenWidgetsRawData = null;
        Exception downloadFailure = null;

        if (preferFresh) {
            // Download the latest version of the data, if possible.
            HttpURLConnection c = (HttpURLConnection) new URL(Constants.PRICEAPP_HOST + "/api/homescreenWidgetsByLsa/" + shopId + "/" + Integer.toString(displayFormatId)).openConnection();
            // openConnection does not connect yet, so the auth header can still be added before
            // the request runs.
            HttpHelper.addQelmcAuthHeader(c);

            try {
                // A thrown error is kept rather than rethrown, so the saved copy can still be
                // used; it is rethrown only if that copy is missing too.
                homescreenWidgetsRawData = HttpHelper.executeAndParseHttpRequest(c, null);
            } catch (Exception e) {
                downloadFailure = e;
            }
        }

        // If the download failed, or we shouldn't have been downloading anyway, try to load the
        // currently saved data.
        if (homescreenWidgetsRawData == null) {
            // Reached in cache-only mode, after a failed download, or when the helper returned
            // null without throwing.
            homescreenWidgetsRawData = Preferences.retrieveLastRawHomescreenWidgetData(sharedPreferences);

            // If we couldn't download, and the SharedPreferences do not contain any
            // information, there are no results to display here
            if (homescreenWidgetsRawData == null && downloadFailure == null) {
                // Created only when no download exception was recorded, so a real network error is
                // the one reported.
                downloadFailure = new Exception("Tried to load the homescreenWidets data without a forced refresh, but we do not have any data stored lcoally.");
            }
        }

        // Whenever the raw data is null here, downloadFailure has been set just above, so the
        // throw always carries an exception.
        if (homescreenWidgetsRawData == null)
            throw downloadFailure;

        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON fields are ignored, so extra server fields don't fail the whole load.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        JsonNode homescreenWidgets = objectMapper.readTree(homescreenWidgetsRawData);
        List<Widget> newWidgets = new ArrayList<>();

        // If an element lacks "type" or "displayDuration", get returns null and the dereference
        // throws, which aborts the load before anything is saved.
        for (JsonNode widgetNode : homescreenWidgets) {
            // Determine which type to parse into
            String widgetType = widgetNode.get("type").asText();
            int durationMs = widgetNode.get("displayDuration").asInt();
            // legalNotes stays null when the field is absent.
            String legalNotes = widgetNode.has("legalNotes") ? widgetNode.get("legalNotes").asText() : null;
            Widget.WidgetContent content = null;
            // 0 means no title resource; image and webview widgets keep it.
            int titleResId = 0;

            // An unrecognised type leaves content null, and the element is skipped at the check
            // below.
            switch (widgetType) {
                case "image":
                    // contentValues is turned back into a string and parsed again into the
                    // concrete content class.
                    content = objectMapper.readValue(widgetNode.get("contentValues").toString(), ImageWidget.class);
                    break;
                case "localShopComparison":
                    // After parsing, verifUrl is copied in and the competitors are sorted by
                    // ascending priceDifference, so -2.5 comes before 1.0.
                    content = objectMapper.readValue(widgetNode.get("contentValues").toString(), ComparisonWidget.class);
                    ((ComparisonWidget) content).setVerifyUrl(widgetNode.get("verifUrl").asText());

                    // Sort the competitors based on how much cheaper the current store is
                    Collections.sort(((ComparisonWidget) content).getCompetitors(), (e1, e2) -> Float.compare(e1.getPriceDifference(), e2.getPriceDifference()));
                    titleResId = R.string.home_widget_local_shop_comparison;
                    break;
                case "localProductDualComparison":
                    content = objectMapper.readValue(widgetNode.get("contentValues").toString(), RetortWidget.class);
                    titleResId = R.string.home_widget_local_product_dual_comparison;
                    break;
                case "truthScan":
                    content = objectMapper.readValue(widgetNode.get("contentValues").toString(), TruthscanWidget.class);
                    titleResId = R.string.home_widget_truth_scan;
                    break;
                case "thematic":
                    content = objectMapper.readValue(widgetNode.get("contentValues").toString(), ThematicWidget.class);
                    titleResId = R.string.home_widget_thematic;
                    break;
                case "webview":
                    content = objectMapper.readValue(widgetNode.get("contentValues").toString(), WebviewWidget.class);
                    break;
            }

            if (content != null) {
                newWidgets.add(new Widget(widgetType, durationMs, titleResId, legalNotes, content));
            }
        }

        // Only update the preferences if everything went smoothly
        Preferences.storeLastRawHomescreenWidgetData(homescreenWidgetsRawData, sharedPreferences);

        // Posted after saving; the list may be empty if every element had an unknown type.
        EventBus.getDefault().post(new GetHomescreenWidgetsResult(newWidgets));
    }

    /**
     * Event that carries the parsed widgets; the list is handed over as built.
     */
    public static class GetHomescreenWidgetsResult {
        private final List<Widget> widgets;

        public GetHomescreenWidgetsResult(List<Widget> widgets) {
            this.widgets = widgets;
        }

        public List<Widget> getWidgets() {
            return widgets;
        }
    }
}
