package com.pelsanex.qelmc.network;

import android.widget.ImageView;

import com.pelsanex.qelmc.Constants;
import com.pelsanex.qelmc.R;
import com.squareup.picasso.Picasso;

/**
 * Loads a product's photo, found by its EAN, into an image view.
 */
public class ProductPhotoLoader {

    public static String getProductPhotoUrl(String ean) {
        return String.format(Constants.PHOTO_URL, ean);
    }

    public static void displayProductPhoto(String ean, ImageView imageView) {
        Picasso.get().load(getProductPhotoUrl(ean)).placeholder(R.drawable.ic_launcher).into(imageView);
    }
}
