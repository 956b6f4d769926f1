/*
 * Header view for a predefined list, showing its name, its description and an icon loaded from a
 * URL.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.PredefinedList;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PredefinedListView extends RelativeLayout {
    private final TextView titleText;
    private final TextView descriptionText;

    private final ImageView logoImage;

    public PredefinedListView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_predefinedlist, this);

        titleText = (TextView)findViewById(R.id.title_text);
        descriptionText = (TextView)findViewById(R.id.description_text);

        logoImage = (ImageView)findViewById(R.id.logo_image);
    }

    public void setPredefinedList(PredefinedList predefinedList) {
        titleText.setText(predefinedList.getName());
        descriptionText.setText(predefinedList.getDescription());

        // Universal Image Loader fetches the icon asynchronously and sets it on logoImage once
        // loaded, so the text appears before the image; the loader singleton must have been
        // configured before this runs.
        ImageLoader.getInstance().displayImage(predefinedList.getIconUrl(), logoImage);
    }
}
