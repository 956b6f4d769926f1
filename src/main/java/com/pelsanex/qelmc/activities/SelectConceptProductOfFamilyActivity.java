/*
 * Shows the products of one family in a grid, coloured and headed the same way as the family
 * screen. onCreate reads the Concept, Section and Family extras. onResume registers with the
 * default EventBus and starts GetConceptProductsOfFamilyTask with the concept's lsaId, the section
 * code and the family code. onEventMainThread stores the ProductsOfFamily result and shows it.
 * Tapping a product opens ScanResultActivity in "comparablesProducts" mode with the whole loaded
 * list and the concept, and the navbar runs the scanner loop through onActivityResult.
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

import com.pelsanex.ezauth.json.Family;
import com.pelsanex.ezauth.json.ProductOfFamily;
import com.pelsanex.ezauth.json.ProductsOfFamily;
import com.pelsanex.ezauth.json.Section;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.adapters.ProductsOfFamilyGridAdapter;
import com.pelsanex.qelmc.model.Concept;
import com.pelsanex.qelmc.tasks.GetConceptProductsOfFamilyTask;
import com.pelsanex.qelmc.views.HeaderGridView;
import com.pelsanex.qelmc.views.NavbarView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

public class SelectConceptProductOfFamilyActivity extends AppCompatActivity implements NavbarView.NavbarNavigator {
    /**
     * The key values match SelectConceptFamilyActivity's, and onCreate and onResume use all three
     * objects without null checks, so callers must supply each one.
     */
    public static final String EXTRA_CONCEPT = "concept";
    public static final String EXTRA_FAMILY = "family";
    public static final String EXTRA_SECTION = "section";
    /**
     * Request codes that let onActivityResult tell a scanner return (0) from a scan-result return
     * (1).
     */
    public static final int REQUEST_SCAN = 0;
    public static final int REQUEST_SHOW_RESULT = 1;
    private HeaderGridView productsOfFamilyGridView;
    /**
     * Holds the last loaded list so the click handler can pass it on to ScanResultActivity.
     */
    private ProductsOfFamily products;
    private Concept concept;
    private Section section;
    private Family family;
    private ProductsOfFamilyGridAdapter productsOfFamilyGridAdapter;
    private NavbarView navbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three extras are read before the colour, title, header and the load use them.
        concept = (Concept) getIntent().getSerializableExtra(EXTRA_CONCEPT);
        section = (Section) getIntent().getSerializableExtra(EXTRA_SECTION);
        family = (Family) getIntent().getSerializableExtra(EXTRA_FAMILY);
        setContentView(R.layout.activity_products_of_family);
        ActionBar ab = getSupportActionBar();
        ab.setIcon(null);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

        // setStatusBarColor exists only from API 21; below that the theme's bars are kept, and the
        // action bar takes the same concept colour.
        if (Build.VERSION.SDK_INT >= 21) {
            int themeColor = concept.getColor();
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(themeColor);
            ab.setBackgroundDrawable(new ColorDrawable(themeColor));
        }

        setTitle(concept.getLabel());
        navbarView = (NavbarView) findViewById(R.id.navbar_view);
        navbarView.setNavigator(this);

        productsOfFamilyGridView = (HeaderGridView) findViewById(R.id.grid_productsoffamily);

        // The header shows the shop label in black with the concept logo in the top drawable slot;
        // it becomes the first grid position.
        View header = LayoutInflater.from(this).inflate(R.layout.view_header_grid_view, null);
        TextView title = (TextView) header.findViewById(R.id.title_text);
        title.setText(concept.getShop(this).getLabel());

        title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, concept.getLogo(), 0, 0);
        title.setTextColor(Color.BLACK);
        productsOfFamilyGridView.addHeaderView(header);
        productsOfFamilyGridView.setOnItemClickListener(onProductGridClicked);
    }

    /**
     * Registers, resets the static shared error factory, attaches it, then starts the load;
     * running on every resume means coming back here reloads the products.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // A failed load shows the no-connection dialog on this screen, then closes it.
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(
                new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
        ErrorDialogManager.attachTo(this, true);

        AsyncExecutor.builder().buildForActivityScope(this).execute(new GetConceptProductsOfFamilyTask(concept.lsaId, section.getSectionCode(), family.getFamilyCode()));
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for each ProductsOfFamily event posted while registered. The list is
     * stored before the adapter is built, so any product cell a user can tap implies products is
     * already set. The grid is shown only here, once data exists.
     */
    public void onEventMainThread(ProductsOfFamily products) {
        this.products = products;

        productsOfFamilyGridAdapter = new ProductsOfFamilyGridAdapter(this, this.products.getProductsOfFamily());
        productsOfFamilyGridView.setAdapter(productsOfFamilyGridAdapter);
        productsOfFamilyGridView.setVisibility(View.VISIBLE);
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

    private void openMainActivity(String start_fragment) {
        startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", start_fragment));
    }

    /**
     * Grid positions include the header row, so the item is fetched from the grid and
     * type-checked; any position whose item is not a ProductOfFamily does nothing.
     */
    private final AdapterView.OnItemClickListener onProductGridClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int p, long id) {
            Object o = productsOfFamilyGridView.getItemAtPosition(p);

            if (o instanceof ProductOfFamily) {
                com.pelsanex.ezauth.json.ProductOfFamily p_elem = (com.pelsanex.ezauth.json.ProductOfFamily) o;

                Intent intent = new Intent(v.getContext(), ScanResultActivity.class);
                intent.putExtra("ean", p_elem.getEan());
                // Unlike the navbar scan, this opens the result screen in "comparablesProducts"
                // mode. It passes the tapped ean together with the full loaded list and the
                // concept, so that screen receives the product's family list as well.
                intent.putExtra("scan_mode", "comparablesProducts");
                intent.putExtra("productsOfFamily", products);
                intent.putExtra(EXTRA_CONCEPT, concept);
                startActivity(intent);
            }
        }
    };
}
