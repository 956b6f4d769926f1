/*
 * Lists product sections for the selected shop in a grid, optionally compared against one
 * competitor, and opens the family list for a tapped section. The build method used decides the
 * mode. A competitor argument gives a competitor header and a two-shop section request; otherwise
 * the fragment shows a plain or shop-changing header and makes a one-shop request. On each resume
 * it registers on the default EventBus, posts the screen title and starts GetSectionsListTask. The
 * Sections or GetSectionsFailed event then hides the spinner on the main thread. Changing the shop
 * goes through SelectShopActivity and, on success, sends MainActivity back to its home screen.
 */
package com.pelsanex.qelmc.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelsanex.ezauth.json.Section;
import com.pelsanex.ezauth.json.Sections;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.SelectFamilyActivity;
import com.pelsanex.qelmc.activities.SelectShopActivity;
import com.pelsanex.qelmc.adapters.SectionsAdapter;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.GetSectionsListTask;
import com.pelsanex.qelmc.util.ErrorDialog;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.views.HeaderDualView;
import com.pelsanex.qelmc.views.HeaderGridView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.io.Serializable;

/**
 * A fragment containing a list of section
 */
public class SelectSectionFragment extends Fragment {
    /**
     * Null unless the arguments carry "competitor". It is read in onViewCreated, which runs before
     * onResume, so the task choice and the click extras both see the final value.
     */
    private ComparisonWidget.ComparisonWidgetCompetitor competitor;

    private HeaderGridView sectionsGridView;
    private ProgressBar progressBar;
    /**
     * The request code that onActivityResult matches to recognise the result of the shop picker.
     */
    private static final int REQUEST_SHOP = 0;

    /**
     * Sets only "canChangeShop" and stores no competitor, so the fragment runs in single-shop
     * mode.
     */
    public static SelectSectionFragment build(boolean canChangeShop) {
        SelectSectionFragment fragment = new SelectSectionFragment();

        Bundle args = new Bundle();
        args.putBoolean("canChangeShop", canChangeShop);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sets only "competitor". Bundle.getBoolean then returns false for the missing
     * "canChangeShop", so onResume posts the comparison title.
     */
    public static SelectSectionFragment build(ComparisonWidget.ComparisonWidgetCompetitor competitor) {
        SelectSectionFragment fragment = new SelectSectionFragment();

        Bundle args = new Bundle();
        args.putSerializable("competitor", competitor);
        fragment.setArguments(args);

        return fragment;
    }

    public SelectSectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sections, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sectionsGridView = (HeaderGridView) view.findViewById(R.id.list_sections);
        sectionsGridView.setOnItemClickListener(onSectionClicked);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The spinner starts visible, and either section event handler hides it.
        progressBar.setVisibility(View.VISIBLE);

        // In competitor mode the header is a HeaderDualView showing the competitor, instead of the
        // inflated title layout.
        if ((getArguments() != null) && (getArguments().containsKey("competitor"))) {
            // Competitor header
            competitor = (ComparisonWidget.ComparisonWidgetCompetitor) getArguments().getSerializable("competitor");

            HeaderDualView competitorView = new HeaderDualView(getContext());
            competitorView.setComparisonWidgetCompetitor(competitor);

            sectionsGridView.addHeaderView(competitorView);
        } else {
            View headerLayout = LayoutInflater.from(getContext()).inflate(R.layout.view_header_grid_view, null);

            // The shop-change row is shown only on request. Its title is the label of the shop
            // saved in Preferences, drawn in black with a logo above it.
            if (getArguments().getBoolean("canChangeShop")) {
                View changeShopLayout = headerLayout.findViewById(R.id.change_shop_layout);
                changeShopLayout.setVisibility(View.VISIBLE);
                changeShopLayout.setOnClickListener(clicked -> {
                    // Open the shop selection activity
                    startActivityForResult(new Intent(getContext(), SelectShopActivity.class), REQUEST_SHOP);
                });

                TextView change_shop = (TextView) headerLayout.findViewById(R.id.title_text);
                change_shop.setText(Preferences.from(getContext()).getSelectedShop().getLabel());
                // The four arguments are start, top, end and bottom, and only the top one gets a
                // drawable.
                change_shop.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.concept_logo_hyper, 0, 0);
                change_shop.setTextColor(Color.BLACK);
            } else {
                TextView headerTextView = (TextView) headerLayout.findViewById(R.id.title_text);
                headerTextView.setText(R.string.lists_sections);
            }

            sectionsGridView.addHeaderView(headerLayout);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the shop picker has any effect; a cancel leaves the screen
        // unchanged. openHome is called only when the host is MainActivity.
        if (requestCode == REQUEST_SHOP) {
            if (resultCode == Activity.RESULT_OK) {
                if ((getActivity() != null) && (getActivity() instanceof MainActivity)) {
                    ((MainActivity) getActivity()).openHome();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        // The title depends on the flag: the app name for the shop-changing mode, and the
        // comparison title otherwise, which includes competitor mode.
        if (getArguments().getBoolean("canChangeShop")) {
            EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.app_eleclerc), SelectSectionFragment.class.getSimpleName()));
        } else {
            EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.menu_products_comparison_title), SelectSectionFragment.class.getSimpleName()));
        }

        // With a competitor, the task gets both the selected shop id and the competitor's LSA id
        // as a String (for example, lsaId 1234 becomes "1234"). Without one, it gets the shop id
        // alone.
        if (competitor != null) {
            AsyncExecutor.create().execute(new GetSectionsListTask(Preferences.from(getActivity()).getSelectedShopLsaId(), String.valueOf(competitor.getLsaId())));
        } else {
            AsyncExecutor.create().execute(new GetSectionsListTask(Preferences.from(getActivity()).getSelectedShopLsaId()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * An empty list still installs a new, empty adapter after the error dialog is shown, so any
     * earlier grid content is replaced.
     */
    public void onEventMainThread(Sections sections) {
        progressBar.setVisibility(View.GONE);

        if (sections.getSections().isEmpty()) {
            ErrorDialog.showDialog(getFragmentManager(), getString(R.string.scan_nosection), false);
        }
        sectionsGridView.setAdapter(new SectionsAdapter(getActivity(), sections.getSections()));
    }

    /**
     * On failure the spinner is hidden and a toast is shown, while the grid keeps whatever adapter
     * it already had.
     */
    public void onEventMainThread(GetSectionsListTask.GetSectionsFailed error) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity().getApplicationContext(), "Une erreur c'est produite", Toast.LENGTH_LONG).show();
    }

    /**
     * Passes the section code and label to the family screen. The competitor extra is added only
     * in competitor mode.
     */
    private final AdapterView.OnItemClickListener onSectionClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Check if the user clicked a valid item
            Object item = sectionsGridView.getItemAtPosition(position);
            if (item instanceof Section) {
                Section selectedSection = (Section) item;

                // Open the family list of the selected section
                Intent intent = new Intent(getActivity(), SelectFamilyActivity.class);
                intent.putExtra("sectionCode", selectedSection.getSectionCode());
                intent.putExtra("sectionLabel", selectedSection.getSectionLabel());

                if (competitor != null) {
                    // The cast selects the Serializable overload of putExtra.
                    intent.putExtra("competitor", (Serializable) competitor);
                }

                startActivity(intent);
            }
        }
    };
}
