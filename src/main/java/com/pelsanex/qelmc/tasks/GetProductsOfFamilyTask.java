/*
 * Requests the comparable products of one section and family for a shop, optionally against a
 * competitor shop. It wraps the parsed list in ProductsOfFamily and posts it on the EventBus.
 * Whether compLsaId is null, as set by the constructor used, decides which URL is built.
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

/**
 * Download products of a certain family for the selected shop (or comp. shop).
 */
public class GetProductsOfFamilyTask implements AsyncExecutor.RunnableEx
{
	/**
	 * All four values are concatenated unencoded into the request path.
	 */
	private final String lsaId;
	private final String compLsaId;
	private final String sectionCode;
	private final String familyCode;


	// Constructor (for comparable products)
	public GetProductsOfFamilyTask(String lsaId, String compLsaId, String sectionCode, String familyCode)
	{
		this.lsaId = lsaId;
		this.compLsaId = compLsaId;
		this.sectionCode = sectionCode;
		this.familyCode = familyCode;
	}


	// Constructor (for list of products)
	public GetProductsOfFamilyTask(String lsaId, String sectionCode, String familyCode)
	{
		this.lsaId = lsaId;
		// A null competitor selects the single-shop URL in run().
		this.compLsaId = null;
		this.sectionCode = sectionCode;
		this.familyCode = familyCode;
	}




	// Get Products of Family
	@Override
	public void run() throws Exception
	{
		EZLog.d("DEBUG", "[GetProductsOfFamilyTask] Getting compared products list for lsaId: " + lsaId + " and familyCode: " + familyCode);

		HttpURLConnection productsOfFamilyConn;
		// lsaId 0042, section S1 and family F9 give
		// /api/comparableProducts/0042/sections/S1/families/F9/products; with competitor 0077 the
		// path becomes /api/comparableProducts/0042/0077/sections/S1/...
		if (compLsaId == null) {
			productsOfFamilyConn = (HttpURLConnection) new URL(Constants.PRICEAPP_HOST + "/api/comparableProducts/" + lsaId + "/sections/" + sectionCode + "/families/" + familyCode + "/products").openConnection();
		}
		else {
			productsOfFamilyConn = (HttpURLConnection) new URL(Constants.PRICEAPP_HOST + "/api/comparableProducts/" + lsaId + "/" + compLsaId + "/sections/" + sectionCode + "/families/" + familyCode + "/products").openConnection();
		}
		HttpHelper.addQelmcAuthHeader(productsOfFamilyConn);

		// Errors are logged and thrown on, so the executor posts a failure event.
		try {
			String results = HttpHelper.executeAndParseHttpRequest(productsOfFamilyConn, null);

			final ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// The TypeReference keeps the element type so that each entry maps to ProductOfFamily.
			final List<ProductOfFamily> productOfFamilyList = objectMapper.readValue(results, new TypeReference<List<ProductOfFamily>>() {});

			// The wrapper gives the event its own class instead of a bare List.
			final ProductsOfFamily productsOfFamily = new ProductsOfFamily();
			productsOfFamily.setProductsOfFamily(productOfFamilyList);

			EventBus.getDefault().post(productsOfFamily);
		} catch (Exception e) {
			EZLog.e("ERROR", "[GetProductsOfFamilyTask] Exception: " + e.toString());
			e.printStackTrace();
			// The same exception is rethrown, keeping its type for the executor's failure event.
			throw e;
		}
	}
}
