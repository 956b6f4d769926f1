/*
 * Fetches the comparison details of one product, identified by EAN, between a shop and a
 * competitor over a period, and posts the parsed ProductInfoComparison on the EventBus.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZLog;
import com.pelsanex.qelmc.Constants;
import com.pelsanex.qelmc.model.ProductInfoComparison;
import com.pelsanex.qelmc.network.HttpHelper;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.net.HttpURLConnection;
import java.net.URL;

public class GetInfoProductTask implements AsyncExecutor.RunnableEx
{
	/**
	 * Every field becomes a URL path segment, and none is encoded before it is concatenated.
	 */
	private final String lsaId;
	private final String competitorLsaId;
	private final String period;
	private final String familyCode;
	private final String ean;
	private final String udid;


	// Constructor
	public GetInfoProductTask(String udid, String lsaId, String competitorLsaId, String period, String familyCode, String ean)
	{
		this.lsaId = lsaId;
		this.competitorLsaId = competitorLsaId;
		this.period = period;

		this.familyCode = familyCode;
		this.ean = ean;
		this.udid = udid;
	}



	// Send a request to get the details of the specific product
	@Override
	public void run() throws Exception
	{
		// The path order differs from the constructor order: udid comes after the family. An empty
		// familyCode becomes "ALL", giving .../ALL/<udid>/products/<ean>. familyCode must be
		// non-null, since isEmpty() is called on it.
		String urlRequest = Constants.PRICEAPP_HOST + "/api/biggestProductDifferences/"
						  + lsaId + "/"
						  + competitorLsaId + "/"
						  + period + "/"
						  + (familyCode.isEmpty() ? "ALL" : familyCode) + "/"
						  + udid + "/products/"
						  + ean;

		EZLog.d("DEBUG", "[GetInfoProductTask] Getting info product details : " + urlRequest);

		// Get URL request
		HttpURLConnection infoProduct = (HttpURLConnection) new URL(urlRequest).openConnection();
		HttpHelper.addQelmcAuthHeader(infoProduct);

		// Failures are logged and thrown on, so the executor posts a failure event.
		try {
			String results = HttpHelper.executeAndParseHttpRequest(infoProduct, null);

			// Parse results
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// Unknown properties are ignored so that extra response fields don't fail the mapping.
			ProductInfoComparison product = objectMapper.readValue(results, ProductInfoComparison.class);

			EventBus.getDefault().post(product);
		} catch (Exception e) {
			EZLog.e("ERROR", "[GetInfoProductTask] Exeception: " + e.toString());
			e.printStackTrace();
			// Rethrowing the same exception lets the executor report the original error type.
			throw e;
		}
	}
}
