/*
 * Loads the product families of one section of a concept shop and posts them as a Families event.
 * run builds the URL from the shop id and section code, adds the auth header, reads the body
 * through HttpHelper and maps the JSON array to Family objects, ignoring unknown fields. Errors
 * are logged and rethrown, so nothing is posted in that case.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZLog;
import com.pelsanex.ezauth.json.Families;
import com.pelsanex.ezauth.json.Family;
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

public class GetConceptFamiliesListTask implements AsyncExecutor.RunnableEx {

    private final String lsaId;
    private final String sectionCode;

    public GetConceptFamiliesListTask(String lsaId, String sectionCode) {
        this.lsaId = lsaId;
        this.sectionCode = sectionCode;
    }

    @Override
    public void run() throws Exception {
        EZLog.d("DEBUG", "[GetConceptFamiliesListTask] Getting families list for lsaId: " + this.lsaId + " and sectionCode: " + this.sectionCode);
        // Values go into the path as given, without encoding; e.g. lsaId 12 and sectionCode S1
        // give .../conceptProducts/12/sections/S1/families.
        URL url = new URL(Constants.PRICECHECK_HOST + "/api/conceptProducts/" + this.lsaId + "/sections/" + this.sectionCode + "/families");
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        HttpHelper.addQelmcAuthHeader(urlConnection);
        try {
            String httpResult = HttpHelper.executeAndParseHttpRequest(urlConnection, null);
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            List<Family> families = objectMapper.readValue(httpResult, new TypeReference<List<Family>>() {
            });
            Families familiesCmd = new Families();
            familiesCmd.setFamilies(families);
            EventBus.getDefault().post(familiesCmd);
        } catch (Exception e) {
            EZLog.e("ERROR", "[GetConceptFamiliesListTask] Exception: " + e.toString());
            e.printStackTrace();
            // Rethrowing lets the AsyncExecutor report the failure instead of the task ending
            // quietly.
            throw e;
        }
    }
}
