/*
 * Shows one grid cell holding only a product photo, which ProductPhotoLoader looks up by the
 * product's EAN code. The constructor inflates the item_gridproductsoffamily layout and caches the
 * image view. setProductOfFamily can then be called again to rebind the cell.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelsanex.ezauth.json.ProductOfFamily;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.network.ProductPhotoLoader;

public class ProductsOfFamilyGridView extends RelativeLayout {

    private final ImageView productOfFamilyPhoto;

    public ProductsOfFamilyGridView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_gridproductsoffamily, this);

        productOfFamilyPhoto = (ImageView) findViewById(R.id.product_of_family_grid_image);
    }

    public void setProductOfFamily(final ProductOfFamily product) {
        ProductPhotoLoader.displayProductPhoto(product.getEan(), productOfFamilyPhoto);
    }

}
