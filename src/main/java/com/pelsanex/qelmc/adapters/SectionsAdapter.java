/*
 * Shows a list of Section items as SectionView rows, creating a view only when no recycled one is
 * offered and binding the section at each position. The list is held by reference, so the caller
 * notifies after changing it.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelsanex.ezauth.json.Section;
import com.pelsanex.qelmc.views.SectionView;

import java.util.List;

public class SectionsAdapter extends BaseAdapter {

    private final Context context;
    private final List<Section> sectionsList;

    public SectionsAdapter(final Context pContext, final List<Section> pProductList) {
        this.context = pContext;
        // Kept by reference, not copied, so the adapter reflects the caller's list.
        this.sectionsList = pProductList;
    }

    @Override
    public int getCount() {
        return sectionsList.size();
    }

    @Override
    public Section getItem(final int position) {
        return sectionsList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final SectionView sectionView;
        if (convertView == null) {
            // New views are only made when there is nothing to recycle.
            sectionView = new SectionView(context);
        } else {
            sectionView = (SectionView) convertView;
        }

        sectionView.setSection(getItem(position));

        return sectionView;
    }
}
