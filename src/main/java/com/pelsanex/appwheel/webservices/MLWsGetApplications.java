/*
 * Fetches the application list with a GET to appsList.php under Constants.APPS_WS_URL, sending the
 * device id and os=android as query parameters. The JSON object response is turned into
 * ApplicationLec entries. getApplications returns them once the callback reports completion.
 */
package com.pelsanex.appwheel.webservices;

import android.content.Context;
import android.util.Log;

import com.pelsanex.appwheel.ApplicationLec;
import com.pelsanex.appwheel.webservices.exceptions.MLWsException;
import com.pelsanex.qelmc.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MLWsGetApplications extends MLWebservice {
    protected static String TAG = "com.pelsanex.appwheel.webservices.MLWsGetApplications";

    /**
     * Never cleared, so each further call() on the same instance appends to the earlier results.
     */
    private List<ApplicationLec> applications = new ArrayList<ApplicationLec>();

    public MLWsGetApplications(MLWsCallback callback, Context context) {
        super(callback, context);
        // Added after udid, so the query reads ?udid=...&os=android.
        addRequestParameter("os", "android");
    }

    @Override
    void parseWSResponse(JSONObject jobj, JSONArray ja) throws MLWsException {

        if (jobj != null) {

            try {

                // If "apps" is missing or not an array, the outer catch logs the error. The list
                // stays unchanged and the call is still reported as successful.
                JSONArray appsArray = jobj.getJSONArray("apps");
                try {
                    // An element that fails to convert ends the loop, and entries added before it
                    // are kept.
                    for (int i = 0; i < appsArray.length(); i++) {

                        JSONObject obj = (JSONObject) appsArray.get(i);

                        ApplicationLec application = new ApplicationLec(obj);
                        applications.add(application);
                    }
                } catch (Exception e) {
                    Log.e("parseWSResponse", e.getMessage(), e);
                }
            } catch (Exception e) {
                Log.e("parseWSResponse", e.getMessage(), e);
            }
        }
    }

    public List<ApplicationLec> getApplications() {
        return this.applications;
    }

    @Override
    protected boolean isResultArray() {
        return false;
    }

    @Override
    protected String getServiceName() {
        return "appsList.php";
    }

    @Override
    public String getBaseUrl() {
        return Constants.APPS_WS_URL;
    }

    @Override
    public boolean isPostRequest() {
        return false;
    }

    @Override
    protected void displayRawResult(String webServiceResult) {
    }

}
