/*
 * Builds the scan-result list as a MergeAdapter: a ScanResultView header wrapped as a one-view
 * adapter, then the competitor prices of the saved scan, given alongside the scan's own price. The
 * second constructor does the same but first sets a rival concept on the header.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;

import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.views.ScanResultView;

public class ScanResultAdapter extends MergeAdapter {

    private final ScanResultView scanResultHeader;

    public ScanResultAdapter(final Context pContext, final ScanResultActivity.ScanDataLoaded pScanData) {
        scanResultHeader = new ScanResultView(pContext, pScanData);
        // The order of addAdapter calls sets the row order, so the header stays above the price
        // rows.
        addAdapter(new ViewHolderAdapter(scanResultHeader));
        addAdapter(new CompetitorPricesAdapter(pContext, pScanData.savedScan.getCompetitorPrices(), pScanData.savedScan.getPriceFloat()));
    }

    public ScanResultAdapter(final Context pContext, final ScanResultActivity.ScanDataLoaded pScanData, final Concept pRival) {
        scanResultHeader = new ScanResultView(pContext, pScanData);
        // The header is built and given the rival concept before it is wrapped.
        scanResultHeader.setConcept(pRival);
        addAdapter(new ViewHolderAdapter(scanResultHeader));
        addAdapter(new CompetitorPricesAdapter(pContext, pScanData.savedScan.getCompetitorPrices(), pScanData.savedScan.getPriceFloat()));
    }
}
