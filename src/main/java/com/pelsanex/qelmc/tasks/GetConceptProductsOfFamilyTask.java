/*
 * Loads the products of one family within a section of a concept shop and posts them as a
 * ProductsOfFamily event. run builds the URL from three path values, adds the auth header, reads
 * the body through HttpHelper and maps the JSON array to ProductOfFamily objects while ignoring
 * unknown fields. Any failure is logged and rethrown to the executor, so no product event is
 * posted then.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZLog;
import com.pelsanex.ezauth.json.ProductOfFamily;
import com.pelsanex.ezauth.json.ProductsOfFamily;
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

public class GetConceptProductsOfFamilyTask implements AsyncExecutor.RunnableEx {

    private final String lsaId;
    private final String sectionCode;
    private final String familyCode;

    public GetConceptProductsOfFamilyTask(String lsaId, String sectionCode, String familyCode) {
        this.lsaId = lsaId;
        this.sectionCode = sectionCode;
        this.familyCode = familyCode;
    }

    @Override
    public void run() throws Exception {
        EZLog.d("DEBUG", "[GetProductsOfFamilyTask] Getting compared products list for lsaId: " + lsaId + " and familyCode: " + familyCode);
        // e.g. lsaId 12, sectionCode S1 and familyCode F7 give
        // .../conceptProducts/12/sections/S1/families/F7/products.
        URL url = new URL(Constants.PRICECHECK_HOST + "/api/conceptProducts/" + this.lsaId + "/sections/" + this.sectionCode + "/families/" + this.familyCode + "/products");
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        HttpHelper.addQelmcAuthHeader(urlConnection);
        try {
            String httpResult = HttpHelper.executeAndParseHttpRequest(urlConnection, null);
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // The anonymous TypeReference subclass keeps the generic element type, so Jackson
            // builds ProductOfFamily objects rather than plain maps.
            List<ProductOfFamily> productsOfListCmds = objectMapper.readValue(httpResult, new TypeReference<List<ProductOfFamily>>() {
            });
            ProductsOfFamily productsOfListCmd = new ProductsOfFamily();
            productsOfListCmd.setProductsOfFamily(productsOfListCmds);
            EventBus.getDefault().post(productsOfListCmd);
        } catch (Exception e) {
            EZLog.e("ERROR", "[GetProductsOfFamilyTask] Exception: " + e.toString());
            e.printStackTrace();
            throw e;
        }
    }
}
