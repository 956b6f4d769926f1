/*
 * Loads product families for a shop section from the comparableProducts API and posts them as a
 * Families event. Which constructor is used decides the URL: with no competitor id, compLsaId is
 * null and the shop-only path is requested; with one, the competitor id is inserted after the shop
 * id. The JSON array is mapped to Family objects with unknown fields ignored, and errors are
 * logged and rethrown to the executor.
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

public class GetFamiliesListTask implements AsyncExecutor.RunnableEx {

    private final String lsaId;
    private final String sectionCode;
    /**
     * Null marks a shop-only request; run picks the URL by testing it.
     */
    private final String compLsaId;

    public GetFamiliesListTask(String lsaId, String sectionCode) {
        this.lsaId = lsaId;
        this.compLsaId = null;
        this.sectionCode = sectionCode;
    }


    /**
     * Argument order differs from the two-argument form: the competitor id comes second and
     * sectionCode last.
     */
    public GetFamiliesListTask(String lsaId, String compLsaId, String sectionCode) {
        this.lsaId = lsaId;
        this.sectionCode = sectionCode;
        this.compLsaId = compLsaId;
    }

    @Override
    public void run() throws Exception {
        URL url = null;
        // A null compLsaId passed to the three-argument constructor also lands here, e.g. (12,
        // null, S1) requests .../comparableProducts/12/sections/S1/families.
        if(this.compLsaId == null){
            EZLog.d("DEBUG", "[GetFamiliesListTask] Getting families list for lsaId: " + this.lsaId + " and sectionCode: " + this.sectionCode);
            url = new URL(Constants.PRICECHECK_HOST + "/api/comparableProducts/" + this.lsaId + "/sections/" + this.sectionCode + "/families");
        }else{
            EZLog.d("DEBUG", "[GetFamiliesListTask] Getting families list for lsaId: " + this.lsaId + " and compLsaId: " +this.compLsaId+" with sectionCode: " + this.sectionCode);
            // e.g. lsaId 12, compLsaId 34 and sectionCode S1 give
            // .../comparableProducts/12/34/sections/S1/families.
            url = new URL(Constants.PRICECHECK_HOST + "/api/comparableProducts/" + this.lsaId + "/" + this.compLsaId + "/sections/" + this.sectionCode + "/families");
        }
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
            EZLog.e("ERROR", "[GetFamiliesListTask] Exeception: " + e.toString());
            e.printStackTrace();
            throw e;
        }
    }
}
