/*
 * A list row for one ListProduct that shows its label, an optional dated second line and a photo
 * loaded by EAN. Each setProduct call sets the second line's visibility again, so a recycled row
 * never keeps the previous product's date.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ListProduct;
import com.pelsanex.qelmc.tasks.ProductPhotoLoader;

import java.text.DateFormat;
import java.util.Date;

public class ProductView extends RelativeLayout {

    private final TextView nameText;
    private final TextView secondaryText;
    private final ImageView photoImage;

    /**
     * Shared by every ProductView and set once, from the first context that builds a row, so later
     * rows reuse that context's locale date format.
     */
    private static DateFormat displayDateFormat = null;


    public ProductView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_listproduct, this);
        nameText = (TextView) findViewById(R.id.name_text);
        secondaryText = (TextView) findViewById(R.id.secondary_text);
        photoImage = (ImageView) findViewById(R.id.product_image);

        if(displayDateFormat == null){
            displayDateFormat = android.text.format.DateFormat.getDateFormat(context);
        }

    }

    public void setProduct(ListProduct product) {
        nameText.setText(product.getLabel());
        Object secondaryLabel = product.getSecondaryLabel();
        // Only a Date secondary label is shown; any other value, null included, hides the line.
        if(secondaryLabel != null && secondaryLabel instanceof Date){
            secondaryText.setText(getContext().getString(R.string.scan_scandate, displayDateFormat.format((Date)secondaryLabel)));
            secondaryText.setVisibility(VISIBLE);
        } else {
            secondaryText.setVisibility(GONE);
        }

        ProductPhotoLoader.displayProductPhoto(product.getEan(), photoImage);
    }
}
