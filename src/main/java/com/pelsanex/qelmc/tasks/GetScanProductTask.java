/*
 * Builds a scan request from the scanned EAN, the mode, and the shop identifiers, and calls the
 * EZAuth client's scanV4. It posts exactly one of three events: ProductNotFound, ProductWithURL,
 * or the Comparison itself.
 */
package com.pelsanex.qelmc.tasks;

import android.util.Pair;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.Comparison;
import com.pelsanex.qelmc.util.QLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.List;
import java.util.Locale;

public class GetScanProductTask implements AsyncExecutor.RunnableEx {
	private final String ean;
	private final String scanMode;
	private final String leclercId;
	private final String combinedIds;



	// Classes to send with the EventBus
	public class ProductNotFound { }
	public class ProductWithURL {
		public String url;
		public ProductWithURL(String newURL) {
			url = newURL;
		}
	}



	// Constructor
	public GetScanProductTask(Long leclercId, final String scanMode, final String ean, final List<Pair<Long, String>> shopActivitiesAndIds)
	{
		this.ean = ean;
		this.scanMode = scanMode;
		// Zero-padded to at least four digits, so 12 becomes "0012".
		this.leclercId = String.format(Locale.US, "%04d", leclercId);

		// Format shopActivityIds
		String formatedShopActivitiesAndIds = "";
		// Each pair becomes "<padded id>-<name>_"; for (7,"A") and (123,"B") the loop builds
		// "0007-A_0123-B_", and the trailing "_" is cut below. An empty list leaves "".
		for (Pair<Long, String> pair : shopActivitiesAndIds) {
			formatedShopActivitiesAndIds += String.format(Locale.US,"%04d", pair.first) + "-" + pair.second + "_";
		}
		// Remove last "_"
		if (formatedShopActivitiesAndIds.length() > 0) {
			formatedShopActivitiesAndIds = formatedShopActivitiesAndIds.substring(0, formatedShopActivitiesAndIds.length() - 1);
		}

		// Save shopActivityIds
		this.combinedIds = formatedShopActivitiesAndIds;
	}



	@Override
	public void run() throws Exception
	{
		QLog.v(this, "Performing " + scanMode + " with " + combinedIds + " for EAN " + ean);

		// Argument order is mode, combined shop ids, EAN, then the padded single id.
		final Comparison comparison = EZAuthClient.sharedInstance().scanV4(scanMode, combinedIds, ean, leclercId);

		// A null result and a result without product detail are both reported as not found.
		if (comparison == null || comparison.getProductDetail() == null) {
			QLog.d(this, "Product not found for EAN " + ean + " given shop id " + combinedIds);
			EventBus.getDefault().post(new ProductNotFound());
		} else {
			// The scanned EAN is stored on the result so subscribers have it with the comparison.
			comparison._ean = ean;

			QLog.v(this, "Product " + ean + " (given shop id " + combinedIds + ") scanned");
			// A non-empty product URL takes precedence, and in that case only the URL is posted,
			// not the comparison.
			if (comparison.getProductDetail().getUrl() != null && comparison.getProductDetail().getUrl().length() > 0) {
				EventBus.getDefault().post(new ProductWithURL(comparison.getProductDetail().getUrl()));
			} else {
				EventBus.getDefault().post(comparison);
			}
		}
	}
}
