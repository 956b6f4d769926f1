/*
 * Binds a list product to a row: its label, an optional scan-date line and a photo looked up by
 * EAN. The constructor inflates the item_listproduct layout and caches the child views. setProduct
 * then fills them and can be called again to rebind the same row.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ListProduct;
import com.pelsanex.qelmc.network.ProductPhotoLoader;

import java.text.DateFormat;
import java.util.Date;

public class ProductView extends RelativeLayout {

    private final TextView nameText, secondaryText;
    private final ImageView photoImage;

    /**
     * Static, so one formatter is shared by every row; it is built from the first row's context
     * and reused after that.
     */
    private static java.text.DateFormat displayDateFormat;

    public ProductView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_listproduct, this);

        nameText = (TextView) findViewById(R.id.name_text);
        secondaryText = (TextView) findViewById(R.id.secondary_text);
        photoImage = (ImageView) findViewById(R.id.product_image);

        if (displayDateFormat == null) {
            displayDateFormat = android.text.format.DateFormat.getDateFormat(context);
        }
    }

    public void setProduct(final ListProduct product) {
        nameText.setText(product.getLabel());

        Object secondaryLabel = product.getSecondaryLabel();

        // The secondary line is shown only when the label is a Date, formatted into the
        // scan_scandate string. Null or any other type sets it to GONE, so the row takes up no
        // space for it.
        if (secondaryLabel != null && secondaryLabel instanceof Date) {
            secondaryText.setText(getContext().getString(R.string.scan_scandate, displayDateFormat.format(secondaryLabel)));
            secondaryText.setVisibility(VISIBLE);
        } else {
            secondaryText.setVisibility(GONE);
        }

        // The photo is resolved from the product's EAN code by the shared photo loader.
        ProductPhotoLoader.displayProductPhoto(product.getEan(), photoImage);
    }

}
