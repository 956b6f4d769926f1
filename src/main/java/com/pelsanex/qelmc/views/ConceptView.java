/*
 * List item for a shop: its label in upper case, combined address, surface and, when non-zero, its
 * distance through the selectshop_distancetemplate string.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.Concept;

import java.util.Locale;

public class ConceptView extends RelativeLayout {

    private final TextView nameText;

    private final TextView addressText;

    private final TextView distanceText;
    private final TextView surfaceText;

    public ConceptView(final Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_shop, this);
        nameText = findViewById(R.id.name_text);

        addressText = findViewById(R.id.address_text);

        distanceText = findViewById(R.id.distance_text);
        surfaceText = findViewById(R.id.surface_text);
    }

    public void setConcept(final Concept concept) {

        // Locale.FRANCE fixes the upper-casing rules whatever the device locale is.
        nameText.setText(concept.getShop(getContext()).getLabel().toUpperCase(Locale.FRANCE));

        addressText.setText(concept.getCombinedAddress());

        surfaceText.setText(concept.getSurface(getContext()));

        // Exactly zero hides the distance text; any other value is formatted and shown, and the
        // view is made visible again in case it was hidden before.
        if (concept.getDistance() == 0) {
            distanceText.setVisibility(View.GONE);
        } else {
            distanceText.setText(getContext().getString(R.string.selectshop_distancetemplate, concept.getDistance()));
            distanceText.setVisibility(View.VISIBLE);
        }
    }

}
