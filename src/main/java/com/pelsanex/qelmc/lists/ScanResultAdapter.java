/*
 * Builds the scan result screen as one merged list. It adds the result header view, then
 * competitor prices unless the scan's case code is 1, then an empty spacer row as tall as the
 * navbar so the last item can scroll out from under it.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.gui.ScanResultActivity;

public class ScanResultAdapter extends MergeAdapter {

    public ScanResultAdapter(Context context, ScanResultActivity.ScanDataLoaded scanData){
        super();

        addAdapter(new ViewHolderAdapter(new ScanResultView(context, scanData)));

        if(scanData.savedScan.getCaseCode() != 1) {
            addAdapter(new CompetitorPricesAdapter(context, scanData.savedScan.getCompetitorPrices(), scanData.savedScan.getPriceFloat()));
        }

        /*Init space for the navbar */
        View emptyView = new View(context);
        emptyView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                // Height of the navbar
                (int)context.getResources().getDimension(R.dimen.navbar_height)));

        addAdapter(new ViewHolderAdapter(emptyView));
    }
}
