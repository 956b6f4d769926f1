/*
 * Downloads the predefined lists for one shop and posts them on the EventBus as a bare List of
 * PredefinedList, with no wrapper event class.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.qelmc.Constants;
import com.pelsanex.qelmc.model.PredefinedList;
import com.pelsanex.qelmc.network.HttpHelper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GetPredefinedListsTask implements AsyncExecutor.RunnableEx
{
	private final Long shopId;

	// Constructor
	public GetPredefinedListsTask(Long shopId)
	{
		this.shopId = shopId;
	}


	@Override
	public void run() throws Exception
	{
		// shopId is concatenated as-is, so a null id would become the path segment "null".
		final HttpURLConnection predefListsConn = (HttpURLConnection) new URL(Constants.PRICEAPP_HOST + "/api/predefinedLists/" + shopId).openConnection();
		HttpHelper.addQelmcAuthHeader(predefListsConn);
		// Unlike the tasks that read a string, this one takes the response stream and Jackson
		// parses straight from it.
		final InputStream predefListsInputStream = HttpHelper.executeHttpRequest(predefListsConn, null);

		final ObjectMapper predefListsMapper = new ObjectMapper();
		predefListsMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		// The TypeReference keeps the element type, so entries become PredefinedList objects
		// rather than generic maps.
		final List<PredefinedList> results = predefListsMapper.readValue(predefListsInputStream, new TypeReference<List<PredefinedList>>() {});
		EventBus.getDefault().post(results);
	}
}
