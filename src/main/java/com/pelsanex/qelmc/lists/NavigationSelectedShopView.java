/*
 * Menu row for a shop activity, showing an icon and label for the activity plus the name of the
 * currently selected shop. The activity id and shop id are kept so a caller can read them back
 * from the row.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;

public class NavigationSelectedShopView extends RelativeLayout {
    private final TextView firstText, secondText;
    private final ImageView iconImage;

    private int shopActivityId;
    /**
     * Stays null until setSelectedShop is called; getShopId then returns whatever id was passed,
     * null included.
     */
    private Long selectedShopId;

    public NavigationSelectedShopView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.item_navdoubleitem, this);

        iconImage = (ImageView)findViewById(R.id.icon_image);
        firstText = (TextView)findViewById(R.id.first_text);
        secondText = (TextView)findViewById(R.id.second_text);
    }

    public void setShopActivity(int iconImageResource, int shopActivityId, int shopActivityStringResource) {
        this.shopActivityId = shopActivityId;

        iconImage.setImageResource(iconImageResource);
        // The label resource fills the second line; setSelectedShop fills the first.
        secondText.setText(shopActivityStringResource);
    }

    public void setSelectedShop(Long selectedShopId, String selectedShopString) {
        this.selectedShopId = selectedShopId;

        firstText.setText(selectedShopString);
    }

    public int getShopActivityId() {
        return shopActivityId;
    }

    public Long getShopId() {
        return selectedShopId;
    }
}
