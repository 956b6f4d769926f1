/*
 * List item for a product family: Picasso loads the family image from its URL asynchronously into
 * the image view, and the label and product count are set as text.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.ezauth.json.Family;
import com.pelsanex.qelmc.R;
import com.squareup.picasso.Picasso;

public class FamilyView extends RelativeLayout {

    private final Context context;
    private final ImageView familyImage;
    private final TextView familyNameText;
    private final TextView familyProductsCountText;

    public FamilyView(final Context context) {
        super(context);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.item_listfamily, this);

        familyImage = findViewById(R.id.family_image);
        familyNameText = findViewById(R.id.family_name_text);
        familyProductsCountText = findViewById(R.id.family_products_count_text);
    }

    public void setFamily(final Family family) {

        Picasso.get().load(family.getFamilyImageUrl()).into(familyImage);
        familyNameText.setText(family.getFamilyLabel());
        // The count is followed by a fixed French word, not a resource, so 12 shows "12 produits"
        // in every locale.
        familyProductsCountText.setText(family.getProductsCount() + " produits");
    }

}
