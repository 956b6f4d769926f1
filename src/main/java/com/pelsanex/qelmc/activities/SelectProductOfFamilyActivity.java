/*
 * Shows one family's products for a section of the selected shop, optionally compared with a
 * competitor. onCreate reads the extras once to set the title, the optional tint and the grid
 * header. Each resume registers on the EventBus, sets up the no-connection dialog and starts
 * GetProductsOfFamilyTask, and the ProductsOfFamily delivered to onEventMainThread fills the grid.
 * Tapping a product opens ScanResultActivity with the whole family list. The navbar's scan,
 * history and lists entries open the scanner or MainActivity, and a scan can loop between the
 * scanner and ScanResultActivity.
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

import com.pelsanex.ezauth.json.ProductOfFamily;
import com.pelsanex.ezauth.json.ProductsOfFamily;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.adapters.ProductsOfFamilyGridAdapter;
import com.pelsanex.qelmc.model.ComparisonWidget;
import com.pelsanex.qelmc.tasks.GetProductsOfFamilyTask;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.views.HeaderDualView;
import com.pelsanex.qelmc.views.HeaderGridView;
import com.pelsanex.qelmc.views.NavbarView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

/**
 * Shows the products of one family within a section of the selected shop, optionally compared
 * with a competitor. Requires the sectionCode and familyCode extras; familyLabel is the title,
 * themeColor (a "#RRGGBB" string) and competitor are optional.
 */
public class SelectProductOfFamilyActivity extends AppCompatActivity implements NavbarView.NavbarNavigator {
    public static final String EXTRA_COMPETITOR = "competitor";
    /**
     * Request codes that onActivityResult switches on to tell a finished scan from a closed result
     * screen.
     */
    public static final int REQUEST_SCAN = 0;
    public static final int REQUEST_SHOW_RESULT = 1;
    private HeaderGridView productsOfFamilyGridView;
    /**
     * Last list received, null until the first event. The click listener hands it to
     * ScanResultActivity.
     */
    private ProductsOfFamily products;
    private ComparisonWidget.ComparisonWidgetCompetitor competitor;
    private NavbarView navbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this extra, competitor stays null and the products of the selected shop alone
        // are loaded.
        if (getIntent().hasExtra(EXTRA_COMPETITOR)) {
            competitor = (ComparisonWidget.ComparisonWidgetCompetitor) getIntent().getSerializableExtra(EXTRA_COMPETITOR);
        }
        setContentView(R.layout.activity_products_of_family);
        ActionBar ab = getSupportActionBar();
        ab.setIcon(null);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

        // Tinted like SelectFamilyActivity; Color.parseColor throws on an unparsable colour.
        if (Build.VERSION.SDK_INT >= 21 && getIntent().hasExtra("themeColor")) {
            int themeColor = Color.parseColor(getIntent().getStringExtra("themeColor"));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(themeColor);
            ab.setBackgroundDrawable(new ColorDrawable(themeColor));
        }

        setTitle(getIntent().getStringExtra("familyLabel"));
        navbarView = (NavbarView) findViewById(R.id.navbar_view);
        navbarView.setNavigator(this);

        productsOfFamilyGridView = (HeaderGridView) findViewById(R.id.grid_productsoffamily);

        // Competitor header as in SelectSectionFragment; otherwise the selected shop's label under
        // its logo.
        if (competitor != null) {
            HeaderDualView competitorView = new HeaderDualView(this);
            competitorView.setComparisonWidgetCompetitor(competitor);
            productsOfFamilyGridView.addHeaderView(competitorView);
        } else {
            View header = LayoutInflater.from(this).inflate(R.layout.view_header_grid_view, null);
            TextView title = (TextView) header.findViewById(R.id.title_text);
            title.setText(Preferences.from(this).getSelectedShop().getLabel());
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.concept_logo_hyper, 0, 0);
            title.setTextColor(Color.BLACK);
            productsOfFamilyGridView.addHeaderView(header);
        }
        productsOfFamilyGridView.setOnItemClickListener(onProductGridClicked);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so events arrive only while the screen is
        // in front and each resume registers once.
        EventBus.getDefault().register(this);
        // A failed load shows the no-connection dialog on this screen, then closes it.
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(
                new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
        // The factory is a static field shared by every screen, so it is set again on each resume
        // to show this screen's texts.
        ErrorDialogManager.attachTo(this, true);

        // The load runs again on every resume, including the return from a scan or a result
        // screen, so the grid is refreshed each time.
        String lsaId = Preferences.from(this).getSelectedShopLsaId();
        String sectionCode = getIntent().getStringExtra("sectionCode");
        String familyCode = getIntent().getStringExtra("familyCode");
        if (competitor != null) {
            // The competitor form passes the competitor's shop id as a string next to the selected
            // shop's; with the activity scope, a failure is reported to this screen's error
            // dialog.
            AsyncExecutor.builder().buildForActivityScope(this).execute(new GetProductsOfFamilyTask(lsaId, String.valueOf(competitor.getLsaId()), sectionCode, familyCode));
        } else {
            AsyncExecutor.builder().buildForActivityScope(this).execute(new GetProductsOfFamilyTask(lsaId, sectionCode, familyCode));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name. Each list gets
     * a new adapter, and the grid becomes visible.
     */
    public void onEventMainThread(ProductsOfFamily products) {
        this.products = products;

        productsOfFamilyGridView.setAdapter(new ProductsOfFamilyGridAdapter(this, this.products.getProductsOfFamily()));
        productsOfFamilyGridView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The navbar starts and stops with the activity.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // A successful scan returns the code in "contents". It is passed on as "ean" with scan
            // mode "scan", and its result screen is awaited under REQUEST_SHOW_RESULT.
            case REQUEST_SCAN:
                if (resultCode == RESULT_OK) {
                    Intent resultIntent = new Intent(this, ScanResultActivity.class);
                    resultIntent.putExtra("ean", intent.getStringExtra("contents"));
                    resultIntent.putExtra("scan_mode", "scan");
                    startActivityForResult(resultIntent, REQUEST_SHOW_RESULT);
                }
                break;
            case REQUEST_SHOW_RESULT:
                // When the result screen closes with RESULT_OK but no product was found (no
                // intent, or the flag false or absent), the scanner opens again. The loop ends on
                // a cancel or a found product.
                if (resultCode == RESULT_OK && (intent == null || !intent.getBooleanExtra("ScanResultActivity.result_found", false))) {
                    startActivityForResult(new Intent(this, QelmcScanActivity.class), REQUEST_SCAN);
                }
                break;
            default:
                // Other request codes, such as those of fragments, go to the default handling.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    private void openMainActivity(String start_fragment) {
        // MainActivity is told which screen to open through "start_fragment", here "history" or
        // "lists".
        startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", start_fragment));
    }

    private final AdapterView.OnItemClickListener onProductGridClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int p, long id) {
            // The position counts the header row too. Its item is not a ProductOfFamily, so the
            // instanceof check below ignores a tap on the header.
            Object o = productsOfFamilyGridView.getItemAtPosition(p);

            if (o instanceof ProductOfFamily) {
                Intent intent = new Intent(v.getContext(), ScanResultActivity.class);
                intent.putExtra("ean", ((ProductOfFamily) o).getEan());
                // The "comparablesProducts" mode, together with the whole family list, goes to
                // ScanResultActivity instead of a scanned code's lookup.
                intent.putExtra("scan_mode", "comparablesProducts");
                // products is set here, because product rows exist only once onEventMainThread has
                // stored the list and set the adapter.
                intent.putExtra("productsOfFamily", products);
                startActivity(intent);
            }
        }
    };
}
