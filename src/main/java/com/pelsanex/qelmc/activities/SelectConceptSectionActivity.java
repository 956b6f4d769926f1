/*
 * Shows the sections of one concept in a grid and opens SelectConceptFamilyActivity for the
 * section the user taps. The concept arrives as a Serializable intent extra. onCreate themes the
 * bars with the concept's colour and builds a grid header showing the concept's shop, with a
 * button to change shop. Each onResume registers on EventBus and starts GetConceptSectionsListTask
 * in the background. Its result arrives through the onEventMainThread overloads, which fill the
 * grid or show an error toast. Unregistering in onPause means results only reach the screen while
 * it is resumed. Navbar actions open the scanner or the main activity, and onActivityResult chains
 * scanner and result screens.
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.ezauth.json.Section;
import com.pelsanex.ezauth.json.Sections;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.adapters.SectionsAdapter;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.tasks.GetConceptSectionsListTask;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.views.HeaderGridView;
import com.pelsanex.qelmc.views.NavbarView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class SelectConceptSectionActivity extends AppCompatActivity implements NavbarView.NavbarNavigator {

    /**
     * Key of the Concept extra that callers must supply; onCreate dereferences it at once, so the
     * extra is required.
     */
    public static final String EXTRA_CONCEPT = "concept";

    /**
     * The three request codes tell apart the results that onActivityResult receives.
     */
    private static final int REQUEST_SCAN = 0;

    private static final int REQUEST_SHOW_RESULT = 1;

    private static final int REQUEST_SHOP = 2;

    private NavbarView navbarView;

    private HeaderGridView sectionsGridView;

    private Concept concept;

    private TextView headerTextView;

    /**
     * The instanceof check lets only Section items open the next screen; taps on any other grid
     * item do nothing.
     */
    private final AdapterView.OnItemClickListener onSectionClicked = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Object tag = sectionsGridView.getItemAtPosition(position);

            if (tag instanceof Section) {
                final Section section = (Section) tag;
                final Intent intent = new Intent(SelectConceptSectionActivity.this, SelectConceptFamilyActivity.class);
                // The next screen reads these extras under the literal keys "concept" and
                // "section".
                intent.putExtra("concept", concept);
                intent.putExtra("section", section);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view work, since the title, colours and header all come from this
        // concept.
        concept = (Concept) getIntent().getSerializableExtra(EXTRA_CONCEPT);
        setContentView(R.layout.activity_concept_sections);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(null);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        navbarView = (NavbarView) findViewById(R.id.navbar_view);
        navbarView.setNavigator(this);
        setTitle(concept.getLabel());

        int conceptColor = concept.getColor();
        // The status bar and action bar are coloured only on API 21 and up; older devices keep the
        // theme's default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(conceptColor);
            actionBar.setBackgroundDrawable(new ColorDrawable(conceptColor));
        }

        sectionsGridView = (HeaderGridView) findViewById(R.id.list_sections);
        sectionsGridView.setOnItemClickListener(onSectionClicked);

        // The header carries the shop label and concept logo, plus a strip in the concept colour
        // that opens SelectShopActivity for a result, passing concept.act.
        final View headerView = LayoutInflater.from(this).inflate(R.layout.view_header_grid_view, null);
        headerTextView = (TextView) headerView.findViewById(R.id.title_text);
        headerTextView.setText(concept.getShop(this).getLabel());
        headerTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, concept.getLogo(), 0, 0);
        headerTextView.setTextColor(Color.BLACK);
        View changeShopLayout = headerView.findViewById(R.id.change_shop_layout);
        changeShopLayout.setOnClickListener(v -> startActivityForResult(new Intent(this, SelectShopActivity.class).putExtra("shop_activity", concept.act), REQUEST_SHOP));
        changeShopLayout.setBackgroundColor(conceptColor);
        changeShopLayout.setVisibility(View.VISIBLE);
        sectionsGridView.addHeaderView(headerView);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();
        navbarView.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // The adapter is null until the first Sections event arrives, so this is skipped on the
        // first resume. On later resumes it picks up the concept saved in Preferences, for example
        // after returning from SelectShopActivity.
        if (sectionsGridView.getAdapter() != null) {
            refreshConcept();
        }
        // Registration comes before starting the task so that the task's result event has a
        // subscriber.
        EventBus.getDefault().register(this);

        // The section list is reloaded on every resume, not only the first.
        AsyncExecutor.create().execute(new GetConceptSectionsListTask(concept.lsaId));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // A load that finishes while paused is not delivered here; the next onResume starts a new
        // one.
        EventBus.getDefault().unregister(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
        navbarView.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openScan() {
        startActivityForResult(new Intent(this, QelmcScanActivity.class), REQUEST_SCAN);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openHistory() {
        openMainActivity("history");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openLists() {
        openMainActivity("lists");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SCAN:
                if (resultCode == RESULT_OK) {
                    // The scanner's "contents" extra is forwarded as the barcode under "ean".
                    startActivityForResult(new Intent(this, ScanResultActivity.class).putExtra("ean", data.getStringExtra("contents")).putExtra("scan_mode", "scan"), REQUEST_SHOW_RESULT);
                }
                break;

            case REQUEST_SHOW_RESULT:
                // The scanner reopens when the result screen returns OK without reporting a found
                // product, including when it returns no data.
                if (resultCode == RESULT_OK && (data == null || !data.getBooleanExtra("ScanResultActivity.result_found", false))) {
                    startActivityForResult(new Intent(this, QelmcScanActivity.class), REQUEST_SCAN);
                }
                break;
            case REQUEST_SHOP:
                if (resultCode == RESULT_OK) {
                    // A shop chosen with OK closes this screen.
                    finish();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * EventBus calls this on the main thread and replaces the whole adapter with the loaded
     * sections.
     */
    public void onEventMainThread(Sections sections) {
        sectionsGridView.setAdapter(new SectionsAdapter(this, sections.getSections()));
    }

    public void onEventMainThread(GetConceptSectionsListTask.GetSectionsFailed getSectionsFailed) {
        Toast.makeText(this, "Une erreur c'est produite", Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the main activity.
     *
     * @param startFragment : The id of the fragment to show first.
     */
    private void openMainActivity(String startFragment) {
        startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", startFragment));
    }

    /**
     * Looks up the saved concept for the same act. If none is found, the current concept and
     * header stay unchanged; otherwise the header label is updated and the adapter is notified so
     * the grid redraws.
     */
    private void refreshConcept() {
        Concept c = Preferences.from(this).getSelectedConcept(concept.act);
        if (c != null) {
            concept = c;
            headerTextView.setText(concept.getShop(this).getLabel());
            ((HeaderGridView.HeaderViewGridAdapter) sectionsGridView.getAdapter()).notifyDataSetChanged();
        }
    }
}
