/*
 * Fetches the highlighted sections list, with no shop or other parameter in the path, and posts it
 * as a Sections event, the same type that GetConceptSectionsListTask posts. On failure it logs the
 * error and posts its own GetSectionsFailed only if the server answered 500. Any other error ends
 * the task with no event.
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

public class GetHighlightedSectionsListTask implements AsyncExecutor.RunnableEx {

    @Override
    public void run() throws Exception {
        EZLog.d("DEBUG", "[GetHighlightedSectionsListTask] Getting highlighted sections list");
        URL url = new URL(Constants.PRICECHECK_HOST + "/api/getHighlightedSections");
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        HttpHelper.addQelmcAuthHeader(urlConnection);
        try {
            String httpResult = HttpHelper.executeAndParseHttpRequest(urlConnection, null);
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            List<Section> sections = objectMapper.readValue(httpResult, new TypeReference<List<Section>>() {
            });
            Sections sectionsCmd = new Sections();
            sectionsCmd.setSections(sections);
            EventBus.getDefault().post(sectionsCmd);
        } catch (Exception e) {
            EZLog.e("ERROR", "[GetHighlightedSectionsListTask] Exception: " + e.toString());
            e.printStackTrace();
            // An IOException thrown by getResponseCode, e.g. when no response was received,
            // escapes run.
            if (urlConnection.getResponseCode() == 500) {
                EventBus.getDefault().post(new GetSectionsFailed());
            }
        }
    }

    /**
     * A separate type from the one in GetConceptSectionsListTask, so subscribers can tell which
     * request failed.
     */
    public class GetSectionsFailed {}
}
