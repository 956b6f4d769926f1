/*
 * Builds a fixed navigation menu once, in the constructor, and serves the same views every time.
 * The rows are, in order: home, a header, two selected-shop items, a header, history and lists, a
 * header, then campaigns, account, help, game tutorial and info, thirteen rows in all. Headers are
 * disabled, which isEnabled reports so they can't be picked. itemPositions maps each ITEM_
 * constant to its row so callers can select a row by id.
 */
package com.pelsanex.qelmc.lists;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter {

    /**
     * Menu ids, not row positions: ITEM_HISTORY is 1 but sits at row 5 because headers and shop
     * items come before it.
     */
    public static final int ITEM_HOME = 0;
    public static final int ITEM_HISTORY = 1;
    public static final int ITEM_LISTS = 2;
    public static final int ITEM_CAMPAIGNS = 3;
    public static final int ITEM_ACCOUNTS = 4;
    public static final int ITEM_HELP = 5;
    public static final int ITEM_GAMETUTORIAL = 6;
    public static final int ITEM_INFO = 7;

    private final Context context;
    private final List<View> items;

    /**
     * Maps an ITEM_ constant to its row index; the shop items and headers have no entry.
     */
    private final SparseIntArray itemPositions;

    public NavigationDrawerAdapter(Context context) {
        this.context = context;

        Preferences prefs = Preferences.from(context);
        // The same numbers are later passed to buildShopActivityItem as shop activity ids for the
        // matching rows.
        Shop selectedHypermarche = prefs.getSelectedShop(101, false);
        Shop selectedPharmacie = prefs.getSelectedShop(1, true);

        items = new ArrayList<View>();
        itemPositions = new SparseIntArray();

        items.add(buildItem(R.drawable.ic_menu_home, R.string.menu_home, ITEM_HOME));
        // Each position is recorded right after its add, so size minus one is that item's index;
        // inserting a row earlier shifts every later index automatically.
        itemPositions.put(ITEM_HOME, items.size() - 1);

        items.add(buildHeader(R.string.menu_myplaces));
        items.add(buildShopActivityItem(R.drawable.ic_menu_market, 101, R.string.menu_mysupermarket, selectedHypermarche));
        items.add(buildShopActivityItem(R.drawable.ic_menu_pharma, 1, R.string.menu_mypharmacy, selectedPharmacie));

        items.add(buildHeader(R.string.menu_mylists));
        items.add(buildItem(R.drawable.ic_menu_history, R.string.menu_history, ITEM_HISTORY));
        itemPositions.put(ITEM_HISTORY, items.size() - 1);
        items.add(buildItem(R.drawable.ic_menu_list, R.string.menu_lists, ITEM_LISTS));
        itemPositions.put(ITEM_LISTS, items.size() - 1);

        items.add(buildHeader(R.string.menu_utils));
        items.add(buildItem(R.drawable.ic_menu_campaigns, R.string.menu_campaigns, ITEM_CAMPAIGNS));
        itemPositions.put(ITEM_CAMPAIGNS, items.size() - 1);
        items.add(buildItem(R.drawable.ic_menu_accounts, R.string.menu_myaccount, ITEM_ACCOUNTS));
        itemPositions.put(ITEM_ACCOUNTS, items.size() - 1);
        items.add(buildItem(R.drawable.ic_menu_help, R.string.menu_help, ITEM_HELP));
        itemPositions.put(ITEM_HELP, items.size() - 1);
        items.add(buildItem(R.drawable.ic_menu_help, R.string.menu_gametutorial, ITEM_GAMETUTORIAL));
        itemPositions.put(ITEM_GAMETUTORIAL, items.size() - 1);
        items.add(buildItem(R.drawable.ic_menu_info, R.string.menu_info, ITEM_INFO));
        itemPositions.put(ITEM_INFO, items.size() - 1);
    }

    /**
     * builds a non-clickable header
     *
     * @param headerTitleResource resource for title
     * @return view for the header
     */
    private View buildHeader(int headerTitleResource) {
        TextView header = (TextView) LayoutInflater.from(context).inflate(R.layout.item_navheader, null);
        header.setText(headerTitleResource);
        header.setEnabled(false);

        return header;
    }

    /**
     * builds a clickable item with the supplied icon and title
     *
     * @param itemIconResource  resource for item icon
     * @param itemTitleResource resource for item title
     * @param tag               tag for item
     * @return view for the item
     */
    private View buildItem(int itemIconResource, int itemTitleResource, int tag) {
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_navitem, null);
        item.setCompoundDrawablesWithIntrinsicBounds(itemIconResource, 0, 0, 0);
        item.setText(itemTitleResource);
        // The tag carries the ITEM_ constant, letting a caller map a tapped view back to its menu
        // id.
        item.setTag(tag);

        return item;
    }

    private View buildShopActivityItem(int iconImageResource, int shopActivityId, int shopActivityStringResource, Shop selectedShop) {
        NavigationSelectedShopView shopActivityView = new NavigationSelectedShopView(context);
        shopActivityView.setShopActivity(iconImageResource, shopActivityId, shopActivityStringResource);
        // getId and getLabel are read directly, so selectedShop must not be null.
        shopActivityView.setSelectedShop(selectedShop.getId(), selectedShop.getLabel());

        return shopActivityView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers were disabled in buildHeader; other rows report whatever enabled state their
        // view has.
        return getItem(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored because each row is a view built once and kept in items.
        return items.get(position);
    }

    public int getPosition(int itemToSelect) {
        // SparseIntArray returns 0 for a missing key, so an unknown id selects row 0, the home
        // item.
        return itemPositions.get(itemToSelect);
    }
}
