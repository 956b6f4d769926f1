/*
 * A list row showing a section's image, name and product count. The constructor inflates and binds
 * the views, and setSection fills them, with Picasso loading the image into the ImageView
 * asynchronously.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.ezauth.json.Section;
import com.pelsanex.qelmc.R;
import com.squareup.picasso.Picasso;

public class SectionView extends RelativeLayout {
    private final ImageView sectionImage;
    private final TextView sectionNameText;
    private final TextView sectionProductsCountText;

    private final Context context;

    public SectionView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.item_listsection, this);

        sectionImage = (ImageView) findViewById(R.id.section_image);
        sectionNameText = (TextView) findViewById(R.id.section_name_text);
        sectionProductsCountText = (TextView) findViewById(R.id.section_products_count_text);
    }

    /**
     * The count text is the number followed by a fixed suffix. Picasso shows the launcher icon as
     * a placeholder until the image at the section's URL has loaded.
     */
    public void setSection(Section section){
        sectionNameText.setText(section.getSectionLabel());
        sectionProductsCountText.setText(section.getProductsCount() + " produits");

        Picasso.get().load(section.getSectionImageUrl())
                .placeholder(R.drawable.ic_launcher)
                .into(sectionImage);
    }
}
