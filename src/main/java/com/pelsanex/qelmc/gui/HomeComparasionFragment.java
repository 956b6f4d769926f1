/*
 * Shows one home-screen comparison page. The widget passed to build travels in the fragment
 * arguments. Once the activity exists, the selected shop's label fills two text views, and the
 * widget's competitors and verify URL feed a ComparisonBarAdapter for the competitors list.
 */
package com.pelsanex.qelmc.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.lists.ComparisonBarAdapter;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.util.Preferences;

public class HomeComparasionFragment extends Fragment {

    /**
     * Arguments go in a Bundle rather than fields so the widget survives when the framework
     * recreates the fragment; onActivityCreated reads it back under the same "widget" key, so the
     * key must match there.
     */
    public static HomeComparasionFragment build(ComparisonWidget widget, String legalNotes) {
        // build fragment with arguments
        HomeComparasionFragment f = new HomeComparasionFragment();
        Bundle b = new Bundle();
        b.putParcelable("widget", widget);
        b.putString("legalNotes", legalNotes);
        f.setArguments(b);

        // done
        return f;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_comparasion, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get current shop
        final Shop shop = Preferences.from(getActivity()).getSelectedShop(101, false);

        // get objects
        final TextView shopLabel = (TextView) getView().findViewById(R.id.shoplabel_text);
        final TextView shopLabel2 = (TextView) getView().findViewById(R.id.shoplabel2_text);
        final ListView competitorsList = (ListView) getView().findViewById(R.id.competitors_list);
        ComparisonWidget widget = getArguments().getParcelable("widget");

        // Both labels get the same shop label, so they always show identical text.
        shopLabel.setText(shop.getLabel());
        shopLabel2.setText(shop.getLabel());

        // prepare list of competitors and grid
        competitorsList.setAdapter(new ComparisonBarAdapter(getActivity(), widget.getCompetitors(), widget.getVerifyUrl()));
    }
}
