/*
 * Fetches the products with the biggest price differences between a shop and a competitor, for one
 * period and product family, and posts them on the EventBus wrapped in a ComparedProducts object.
 * run builds the URL from the four constructor values, adds the auth header, reads the body
 * through HttpHelper and maps the JSON array with Jackson. Any failure is logged and rethrown to
 * the executor, and then no result event is posted.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZLog;
import com.pelsanex.ezauth.json.ComparedProduct;
import com.pelsanex.ezauth.json.ComparedProducts;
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

public class GetComparedProductsTask implements AsyncExecutor.RunnableEx {

    private final String lsaId;
    private final String competitorLsaId;
    private final String period;
    private final String familyCode;

    public GetComparedProductsTask(String shopLsaId, String competitorLsaId, String period, String familyCode) {
        this.lsaId = shopLsaId;
        this.competitorLsaId = competitorLsaId;
        this.period = period;
        this.familyCode = familyCode;
    }
    @Override
    public void run() throws Exception {
        // An empty familyCode becomes the segment ALL, e.g. shop A, competitor B, period P and
        // family "" give .../A/B/P/ALL/products; familyCode must not be null, or isEmpty throws
        // before the try block.
        String url = Constants.PRICECHECK_HOST + "/api/biggestProductDifferences/" + this.lsaId + "/" + competitorLsaId + "/" + this.period + "/" + ((this.familyCode.isEmpty() == true) ? "ALL" : this.familyCode) + "/products";
        EZLog.d("DEBUG", "[GetComparedProductsTask] Getting compared products list : " + url);
        URL qelmcurl = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) qelmcurl.openConnection();
        HttpHelper.addQelmcAuthHeader(urlConnection);
        try {
            String httpResult = HttpHelper.executeAndParseHttpRequest(urlConnection, null);
            ObjectMapper objectMapper = new ObjectMapper();
            // Lets the response carry fields that ComparedProduct does not declare without failing
            // the parse.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            List<ComparedProduct> productsOfListCmds = objectMapper.readValue(httpResult, new TypeReference<List<ComparedProduct>>() {
            });
            ComparedProducts productsOfListCmd = new ComparedProducts();
            productsOfListCmd.setComparedProducts(productsOfListCmds);
            EventBus.getDefault().post(productsOfListCmd);
        } catch (Exception e) {
            EZLog.e("ERROR", "[GetComparedProductsTask] Exeception: " + e.toString());
            e.printStackTrace();
            throw e;
        }
    }
}
