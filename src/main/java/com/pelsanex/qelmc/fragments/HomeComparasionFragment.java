/*
 * Renders one home carousel page comparing the selected shop with its competitors. The widget
 * arrives as a Parcelable argument, and the shop comes from stored preferences. One bar view is
 * added per competitor, scaled against the largest price difference, and a footer follows the
 * bars. Tapping the header or a bar swaps the activity's content_frame for a
 * SelectSectionFragment: a generic one for the header, one built for that competitor for a bar.
 */
package com.pelsanex.qelmc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.views.ComparisonBarView;
import com.pelsanex.qelmc.views.ComparisonFooterView;

import java.util.Locale;

/**
 * Home comparaison screen
 */

public class HomeComparasionFragment extends Fragment {


    /**
     * The widget is passed as a Parcelable so it can be restored when the fragment is recreated;
     * the fragment must be built here for the arguments to exist.
     */
    public static HomeComparasionFragment build(ComparisonWidget comparisonWidget, String legalNotes) {
        HomeComparasionFragment f = new HomeComparasionFragment();
        Bundle args = new Bundle();
        args.putParcelable("widget", comparisonWidget);
        args.putString("legalNotes", legalNotes);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_comparasion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A shop must already be selected. Its label is upper-cased with French rules whatever the
        // device locale is.
        Preferences prefs = Preferences.from(getActivity());

        Shop shop = prefs.getSelectedShop();

        TextView shoplabelText = (TextView) view.findViewById(R.id.shoplabel_text);
        TextView shoplabel2Text = (TextView) view.findViewById(R.id.shoplabel2_text);

        ComparisonWidget widget = getArguments().getParcelable("widget");

        shoplabelText.setText(shop.getLabel().toUpperCase(Locale.FRANCE));

        shoplabel2Text.setText(getString(R.string.home_your_shop, shop.getLabel().toUpperCase(Locale.FRANCE)));

        // The fragment in content_frame is removed explicitly, then
        // SelectSectionFragment.build(false) is put in its place within the same transaction.
        view.findViewById(R.id.header_layout).setOnClickListener(v -> {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            Fragment oldFrag = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (oldFrag != null) {
                transaction.remove(oldFrag);
            }

            transaction.replace(R.id.content_frame, SelectSectionFragment.build(false));

            transaction.commit();
        });

        LinearLayout competitorsLayout = (LinearLayout) view.findViewById(R.id.competitors_layout);

        String verifyLink = widget.getVerifyUrl();

        // The footer is created before the bars but added after them, so it always sits below the
        // last competitor bar.
        ComparisonFooterView comparisonFooterView = new ComparisonFooterView(getActivity());

        if (verifyLink != null) {
            comparisonFooterView.setLegalLink(getActivity(), verifyLink);
        }


        // Each bar is given the largest difference as its scale reference. With differences 3.5,
        // 7.0 and 1.2 the loop ends at 7.0. With no competitors the value stays -1, but then no
        // bar is built.
        float maxConcDiff = -1.0f;
        for (ComparisonWidget.ComparisonWidgetCompetitor comp : widget.getCompetitors()) {
            if (comp.getPriceDifference() > maxConcDiff) {
                maxConcDiff = comp.getPriceDifference();
            }
        }

        for (ComparisonWidget.ComparisonWidgetCompetitor competitor : widget.getCompetitors()) {

            ComparisonBarView cbv = new ComparisonBarView(getActivity());
            cbv.setCompetitor(competitor, maxConcDiff);

            // Each listener captures its own loop variable, so a tap opens the section screen for
            // the competitor of that bar.
            cbv.setOnClickListener(v -> {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                Fragment oldFrag = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (oldFrag != null) {
                    transaction.remove(oldFrag);
                }

                transaction.replace(R.id.content_frame, SelectSectionFragment.build(competitor));

                transaction.commit();
            });

            competitorsLayout.addView(cbv);
        }

        competitorsLayout.addView(comparisonFooterView);
    }
}
