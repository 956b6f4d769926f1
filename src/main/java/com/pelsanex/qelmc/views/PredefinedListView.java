/*
 * Shows a predefined list as a row with its name, description and icon. It reuses the
 * item_listproduct layout, with the product image slot used for the icon. The constructor inflates
 * the layout and caches the three child views, and setPredefinedList can then rebind the row any
 * number of times.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.PredefinedList;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PredefinedListView extends RelativeLayout {

    private final TextView titleText, descriptionText;
    private final ImageView logoImage;

    public PredefinedListView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_listproduct, this);

        titleText = (TextView) findViewById(R.id.name_text);
        descriptionText = (TextView) findViewById(R.id.secondary_text);
        logoImage = (ImageView) findViewById(R.id.product_image);
    }

    public void setPredefinedList(final PredefinedList list) {
        titleText.setText(list.getName());
        descriptionText.setText(list.getDescription());

        // The icon is fetched from its URL through Universal Image Loader's shared instance, which
        // loads it in the background and sets it on the ImageView.
        ImageLoader.getInstance().displayImage(list.getIconUrl(), logoImage);
    }

}
