/*
 * Grid cell showing a compared product's photo, loaded by EAN through ProductPhotoLoader, and its
 * price gap as a signed percentage.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.ezauth.json.ComparedProduct;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.network.ProductPhotoLoader;

import java.util.Locale;

public class ComparedProductsGridView extends RelativeLayout {

    private final ImageView comparedProductPhoto;
    private final TextView comparedProductPriceGap;

    public ComparedProductsGridView(final Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_gridcomparedproducts, this);
        comparedProductPhoto = findViewById(R.id.compared_product_grid_image);
        comparedProductPriceGap = findViewById(R.id.compared_product_grid_pricegap_text);
    }

    public void setComparedProduct(final ComparedProduct comparedProduct) {

        ProductPhotoLoader.displayProductPhoto(comparedProduct.getEan(), comparedProductPhoto);

        // One decimal with a fixed plus sign and percent sign: a gap of 12.34 shows "+12.3%", and
        // the decimal separator follows the default locale, so a French device shows "+12,3%".
        comparedProductPriceGap.setText(String.format(Locale.getDefault(),"+%.1f%%",comparedProduct.getPriceGap()));
    }


}
