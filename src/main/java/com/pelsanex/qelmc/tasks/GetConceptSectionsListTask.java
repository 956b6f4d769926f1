/*
 * Fetches the sections of a concept shop and posts them as a Sections event. Unlike the families
 * and products tasks, run does not rethrow: after logging a failure it posts GetSectionsFailed
 * only when the connection reports status 500. For any other failure no event reaches subscribers.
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

public class GetConceptSectionsListTask implements AsyncExecutor.RunnableEx {

    private final String lsaId;

    public GetConceptSectionsListTask(String lsaId) {
        this.lsaId = lsaId;
    }

    @Override
    public void run() throws Exception {
        EZLog.d("DEBUG", "[GetConceptSectionsListTask] Getting sections list for lsaId: " + this.lsaId);
        URL url = new URL(Constants.PRICECHECK_HOST + "/api/conceptProducts/" + this.lsaId + "/sections");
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
            EZLog.e("ERROR", "[GetConceptSectionsListTask] Exeception: " + e.toString());
            e.printStackTrace();
            // Reads the status of the failed request; only 500 triggers the failure event, and an
            // IOException thrown by getResponseCode itself leaves run.
            if (urlConnection.getResponseCode() == 500) {
                EventBus.getDefault().post(new GetSectionsFailed());
            }
        }
    }

    /**
     * Inner, non-static class, so creating it needs a task instance; subscribers match it by this
     * exact type, distinct from the one in GetHighlightedSectionsListTask.
     */
    public class GetSectionsFailed {}
}
