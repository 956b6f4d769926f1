/*
 * Builds a JSON body holding the device id and the shop ids and sends it with the auth header to
 * the register endpoint through HttpHelper. The response stream is not read, and any exception
 * propagates to the executor.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.qelmc.Constants;
import com.pelsanex.qelmc.network.HttpHelper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.greenrobot.event.util.AsyncExecutor;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Register the device at the server for the specified shops
 */
public class RegisterAtServerTask implements AsyncExecutor.RunnableEx {

    private final String udid;
    private final Long[] shopIds;

    public RegisterAtServerTask(String udid, Long... shopIds) {
        this.udid = udid;
        this.shopIds = shopIds;
    }

    @Override
    public void run() throws Exception {
        final HttpURLConnection urlConnection = (HttpURLConnection) new URL(Constants.API_HOST + "/api/register").openConnection();
        urlConnection.setRequestProperty("Content-Type", "application/json");
        HttpHelper.addQelmcAuthHeader(urlConnection);

        //Set parameters
        final ObjectNode registrationRequest = JsonNodeFactory.instance.objectNode();
        registrationRequest.set("udid", JsonNodeFactory.instance.textNode(udid));
        ArrayNode shops = JsonNodeFactory.instance.arrayNode();
        for (Long shopId : shopIds) {
            // Ids are sent as JSON strings, not numbers: udid "u1" with shops 3 and 7 gives
            // {"udid":"u1","shopIds":["3","7"]}. A null element throws NullPointerException on
            // unboxing, and calling with no ids sends an empty array.
            shops.add(Long.toString(shopId));
        }
        registrationRequest.set("shopIds", shops);

        HttpHelper.executeHttpRequest(urlConnection, registrationRequest.toString());
    }
}
