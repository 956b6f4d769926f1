/*
 * Shows concepts in a list and filters them by a typed query over each concept's label joined with
 * its city. As in the compared-products grid, the first filter run copies the current list, every
 * query searches that copy, and the published result replaces the list the adapter reads from. A
 * query matches when it appears whole in the combined text or when each of its space-separated
 * words does.
 */
package com.pelsanex.qelmc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.views.ConceptView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConceptsListAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private List<Concept> concepts;
    /**
     * Null until the first filter pass, then fixed as the set that every query searches.
     */
    private List<Concept> originalConcepts;

    public ConceptsListAdapter(Context pContext, List<Concept> pConcepts) {
        this.context = pContext;
        this.concepts = pConcepts;
    }

    @Override
    public int getCount() {
        return this.concepts.size();
    }

    @Override
    public Concept getItem(int position) {
        return this.concepts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConceptView itemView;

        if (convertView == null) {
            itemView = new ConceptView(this.context);
        } else {
            itemView = (ConceptView) convertView;
        }

        itemView.setConcept(getItem(position));

        return itemView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                concepts = (List<Concept>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                if (originalConcepts == null) {
                    originalConcepts = new ArrayList<>(concepts);
                }

                // An empty or null query yields a fresh copy of the full set, so the snapshot
                // itself is never handed out and cannot be changed through the shown list.
                if (constraint == null || constraint.length() == 0) {
                    List<Concept> localList = new ArrayList<>(originalConcepts);
                    results.values = localList;
                    results.count = localList.size();

                } else {
                    String filterString = constraint.toString().toLowerCase(Locale.FRANCE);
                    List<Concept> filteredList = new ArrayList<>(originalConcepts.size());

                    for (Concept c : originalConcepts) {
                        // Label and city are joined with a space, so a query can span both: label
                        // "Centre" with city "Lyon" gives "centre lyon", which contains "centre
                        // lyon" and also passes the word-by-word check for "lyon centre".
                        String concept_label = (c.getLabel() + " " + c.city).toLowerCase(Locale.FRANCE);

                        if (concept_label.contains(filterString)) {
                            filteredList.add(c);
                        } else {
                            // Only queries containing a space get the word-by-word test; a single
                            // word that failed the whole-string check cannot match any other way.
                            if (filterString.contains(" ")) {
                                boolean filterListContainConcept = true;

                                for (String str : filterString.split(" ")) {
                                    if (!concept_label.contains(str)) {
                                        filterListContainConcept = false;
                                        break;
                                    }
                                }

                                if (filterListContainConcept) {
                                    filteredList.add(c);
                                }
                            }
                        }
                    }

                    results.values = filteredList;
                    results.count = filteredList.size();
                }

                return results;
            }
        };
    }
}
