/*
 * Fetches the product sections for a shop, or for a shop compared with a competitor, parses them
 * into Sections, and posts them on the EventBus. Unlike the other tasks, run() throws nothing: any
 * exception, and an HTTP 500 reply that the helper returns without throwing, post
 * GetSectionsFailed instead.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZLog;
import com.pelsanex.ezauth.json.Section;
import com.pelsanex.ezauth.json.Sections;
import com.pelsanex.qelmc.Constants;
import com.pelsanex.qelmc.network.HttpHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GetSectionsListTask implements AsyncExecutor.RunnableEx {
    private final String lsaId;
    /**
     * Null selects the single-shop sections URL.
     */
    private final String compLsaId;

    // Class sent with EventBus
    public class GetSectionsFailed { }

    // Constructor (for comparable products)
    public GetSectionsListTask(String lsaId, String compLsaId) {
        this.lsaId = lsaId;
        this.compLsaId = compLsaId;
    }

    // Constructor (for list of products)
    public GetSectionsListTask(String lsaId) {
        this.lsaId = lsaId;
        this.compLsaId = null;
    }



    // Get list of Sections from either compared products or products lists
    @Override
    public void run() {
        EZLog.d("DEBUG", "[GetSectionsListTask] Getting sections list for lsaId: " + lsaId);

        try {
            // Get the correct URL request
            HttpURLConnection sectionsConn;
            // Shop 0042 alone gives /api/comparableProducts/0042/sections; with competitor 0077 it
            // gives /api/comparableProducts/0042/0077/sections.
            if (compLsaId == null) {
                sectionsConn = (HttpURLConnection) new URL(Constants.PRICEAPP_HOST + "/api/comparableProducts/" + lsaId + "/sections").openConnection();
            } else {
                sectionsConn = (HttpURLConnection) new URL(Constants.PRICEAPP_HOST + "/api/comparableProducts/" + lsaId + "/" + compLsaId + "/sections").openConnection();
            }
            HttpHelper.addQelmcAuthHeader(sectionsConn);

            // Send URL request
            String results = HttpHelper.executeAndParseHttpRequest(sectionsConn, null);

            // Show error
            if (sectionsConn.getResponseCode() == 500) {
                // The status is read after the request has completed, so a 500 reply whose body
                // was returned still ends as a failure event instead of being parsed.
                EventBus.getDefault().post(new GetSectionsFailed());
                return;
            }

            // Parse results
            final ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // The TypeReference keeps the element type so that each entry maps to Section.
            final List<Section> sectionlist = objectMapper.readValue(results, new TypeReference<List<Section>>() {
            });

            // Save results
            final Sections sections = new Sections();
            // The wrapper gives the event its own class instead of a bare List.
            sections.setSections(sectionlist);
            EventBus.getDefault().post(sections);

        } catch (Exception e) {
            EZLog.e("ERROR", "[GetSectionsListTask] Exeception: " + e.toString());
            e.printStackTrace();
            // The catch posts the failure event instead of rethrowing, so the executor never sees
            // an error from this task.
            EventBus.getDefault().post(new GetSectionsFailed());
        }
    }
}
