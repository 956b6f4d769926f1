/*
 * A grid cell that shows one saved scan's product photo. The constructor inflates the cell layout
 * into this view, and setProduct loads the image by EAN and uses the label as its content
 * description.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.network.ProductPhotoLoader;

public class ProductPhotoView extends RelativeLayout {

    private final ImageView photoImage;

    public ProductPhotoView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_listproductphoto, this);
        photoImage = (ImageView) findViewById(R.id.product_image);
    }

    public void setProduct(SavedScan product) {

        photoImage.setContentDescription(product.getLabel());
        ProductPhotoLoader.displayProductPhoto(product.getEan(), photoImage);
    }
}
