/*
 * Footer with two links: the CGU text opens InfoConditionsActivity, and the legal text opens a URL
 * in a viewer once setLegalLink has supplied it. Until then the legal text has no click handler.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.InfoConditionsActivity;

public class ComparisonFooterView extends RelativeLayout {

    private final TextView legalLinkText;
    private final TextView cguLinkText;

    public ComparisonFooterView(final Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_comparisonfooter, this);
        legalLinkText = findViewById(R.id.legallink_text);
        cguLinkText = findViewById(R.id.cgulink_text);

        cguLinkText.setOnClickListener(v -> context.startActivity(new Intent(context, InfoConditionsActivity.class)));
    }

    public void setLegalLink(final Context context, final String legalLink) {
        // Double-quote characters are stripped before parsing, so a value wrapped in quotes
        // becomes the bare URI.
        legalLinkText.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(legalLink.replace("\"", "")))));
    }

}
