/*
 * Binds a list of families to FamilyView rows and reads the caller's list by reference each time
 * the list view asks for a count, an item or a view.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.ezauth.json.Family;
import com.pelsanex.qelmc.views.FamilyView;

import java.util.List;

public class FamiliesAdapter extends BaseAdapter {

    private final Context context;
    private final List<Family> familiesList;

    public FamiliesAdapter(Context pContext, List<Family> pFamiliesList) {
        this.context = pContext;
        this.familiesList = pFamiliesList;
    }

    @Override
    public int getCount() {
        return this.familiesList.size();
    }

    @Override
    public Family getItem(int pPosition) {
        return this.familiesList.get(pPosition);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids carry no family identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FamilyView itemView;

        // A passed-in view is recycled by cast and rebound, which assumes every row this adapter
        // produced is a FamilyView.
        if (convertView == null) {
            itemView = new FamilyView(this.context);
        } else {
            itemView = (FamilyView) convertView;
        }

        itemView.setFamily(getItem(position));

        return itemView;
    }

}
