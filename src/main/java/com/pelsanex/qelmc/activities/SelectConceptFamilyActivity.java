/*
 * Lists the product families of one section of a concept in a grid, coloured with the concept's
 * colour and headed by its shop label and logo. onCreate reads the Concept and Section from
 * serializable extras. onResume registers with the default EventBus and starts
 * GetConceptFamiliesListTask, and onEventMainThread fills the grid when a Families event arrives.
 * Tapping a family opens SelectConceptProductOfFamilyActivity with the concept, section and
 * family, and the navbar callbacks run the scanner loop through onActivityResult.
 */
package com.pelsanex.qelmc.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.ezauth.json.Families;
import com.pelsanex.ezauth.json.Family;
import com.pelsanex.ezauth.json.Section;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.adapters.FamiliesAdapter;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.tasks.GetConceptFamiliesListTask;
import com.pelsanex.qelmc.views.HeaderGridView;
import com.pelsanex.qelmc.views.NavbarView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

public class SelectConceptFamilyActivity extends AppCompatActivity implements NavbarView.NavbarNavigator {
    private NavbarView navbarView;
    private HeaderGridView familiesGridView;
    private Concept concept;
    private Section section;

    /**
     * Callers must put a serializable Concept and Section under these keys; onCreate and onResume
     * use both objects without null checks.
     */
    public static final String EXTRA_CONCEPT = "concept";
    public static final String EXTRA_SECTION = "section";
    private static final int REQUEST_SCAN = 0;
    private static final int REQUEST_SHOW_RESULT = 1;

    @SuppressWarnings({ "deprecation", "ResourceAsColor" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before anything else, since the colour, title, header and the load in onResume all
        // depend on concept and section.
        concept = (Concept) getIntent().getSerializableExtra(EXTRA_CONCEPT);
        section = (Section) getIntent().getSerializableExtra(EXTRA_SECTION);

        setContentView(R.layout.activity_families);
        ActionBar ab = getSupportActionBar();
        ab.setIcon(null);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's bars; the
        // same colour also fills the action bar.
        if (Build.VERSION.SDK_INT >= 21){
            int themeColor = concept.getColor();
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(themeColor);
            ab.setBackgroundDrawable(new ColorDrawable(themeColor));
        }
        setTitle(concept.getLabel());
        navbarView = (NavbarView) findViewById(R.id.navbar_view);
        navbarView.setNavigator(this);

        familiesGridView = (HeaderGridView) findViewById(R.id.list_families);

        // The header shows the concept's shop label in black with the concept logo drawn above the
        // text (the top slot of the relative compound drawables).
        View header = LayoutInflater.from(this).inflate(R.layout.view_header_grid_view, null);
        TextView title = (TextView) header.findViewById(R.id.title_text);
        title.setText(concept.getShop(this).getLabel());
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, concept.getLogo(), 0, 0);
        title.setTextColor(Color.BLACK);
        // The header shares the grid, so grid positions include it; the click listener type-checks
        // items for that reason.
        familiesGridView.addHeaderView(header);
        familiesGridView.setOnItemClickListener(onFamilyClicked);
    }

    @Override
    protected void onStart() {
        super.onStart();
        navbarView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        navbarView.onStop();
    }

    @Override
    public void openScan() {
        startActivityForResult(new Intent(this, QelmcScanActivity.class), REQUEST_SCAN);
    }

    @Override
    public void openHistory() {
        openMainActivity("history");
    }

    @Override
    public void openLists() {
        openMainActivity("lists");
    }

    private void openMainActivity(String start_fragment) {
        startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", start_fragment));

    }
    /**
     * Registers first, then sets the shared static error factory and attaches it, then starts the
     * load; this runs on every resume, so returning here reloads the families.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // A failed load shows the no-connection dialog on this screen, then closes it.
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(
                new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
        ErrorDialogManager.attachTo(this, true);
        // The task gets the concept's lsaId field and the section code read from the section
        // extra.
        AsyncExecutor.builder().buildForActivityScope(this).execute(new GetConceptFamiliesListTask(concept.lsaId, section.getSectionCode()));
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A successful scan opens ScanResultActivity in "scan" mode with the scanned "contents" as the
     * ean. A successful result without the result_found flag (or with no intent) reopens the
     * scanner, repeating until a product is found or the user cancels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_SCAN:
                if (resultCode == RESULT_OK) {
                    Intent resultIntent = new Intent(this, ScanResultActivity.class);
                    resultIntent.putExtra("ean", intent.getStringExtra("contents"));
                    resultIntent.putExtra("scan_mode", "scan");
                    startActivityForResult(resultIntent, REQUEST_SHOW_RESULT);
                }
                break;
            case REQUEST_SHOW_RESULT:
                if (resultCode == RESULT_OK && (intent == null || !intent.getBooleanExtra("ScanResultActivity.result_found", false))) {
                    Intent scanIntent = new Intent(this, QelmcScanActivity.class);
                    startActivityForResult(scanIntent, REQUEST_SCAN);
                }
            // REQUEST_SHOW_RESULT has no break, so it continues into default and
            // super.onActivityResult also runs for it.
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Runs on the main thread for each Families event posted while registered, and replaces the
     * grid's adapter with a new one each time.
     */
    public void onEventMainThread(Families families) {
        FamiliesAdapter adapter = new FamiliesAdapter(this, families.getFamilies());
        familiesGridView.setAdapter(adapter);
    }

    private final AdapterView.OnItemClickListener onFamilyClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int p, long id) {
            Object o = familiesGridView.getItemAtPosition(p);
            // Positions whose item is not a Family do nothing.
            if (o instanceof Family) {
                Family family = (Family) o;
                Intent showProductsForFamily = new Intent(SelectConceptFamilyActivity.this, SelectConceptProductOfFamilyActivity.class);
                // The next screen's own key constants are used, so its onCreate finds the concept,
                // section and family it reads.
                showProductsForFamily.putExtra(SelectConceptProductOfFamilyActivity.EXTRA_CONCEPT, concept);
                showProductsForFamily.putExtra(SelectConceptProductOfFamilyActivity.EXTRA_SECTION, section);
                showProductsForFamily.putExtra(SelectConceptProductOfFamilyActivity.EXTRA_FAMILY, family);
                startActivity(showProductsForFamily);
            }
        }
    };
}
