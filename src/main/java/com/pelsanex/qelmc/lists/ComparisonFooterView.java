/*
 * Footer row with two tappable texts. One always opens InfoConditionsActivity; the other opens a
 * link in a viewer for its URI, but only after setLegalLink has attached it.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.gui.InfoConditionsActivity;

public class ComparisonFooterView extends RelativeLayout {
    private TextView legalLinkText;
    private TextView cguLinkText;

    public ComparisonFooterView(final Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_comparisonfooter, this);

        legalLinkText = (TextView)findViewById(R.id.legallink_text);
        cguLinkText = (TextView)findViewById(R.id.cgulink_text);

        // The constructor's context is captured and used to start the activity on each tap.
        cguLinkText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, InfoConditionsActivity.class));
            }
        });
    }

    public void setLegalLink(final Context context, final String link) {
        // Each call replaces the previous listener, so the latest link wins; until a call is made
        // no listener is set on the legal text.
        legalLinkText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
    }
}
