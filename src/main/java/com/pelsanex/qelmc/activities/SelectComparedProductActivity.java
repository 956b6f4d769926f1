/*
 * Shows the products compared against one competitor shop in a grid, under a header with that
 * competitor's image, city and product count. onCreate builds the header from the competitor
 * extras. onResume registers with the default EventBus and starts GetComparedProductsTask on an
 * activity-scoped AsyncExecutor. onEventMainThread fills the grid and the count when a
 * ComparedProducts event arrives. Tapping a product opens InfoProductActivity with the competitor
 * extras passed on, and the navbar callbacks chain the scanner and scan-result screens through
 * onActivityResult.
 */
package com.pelsanex.qelmc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.ezauth.json.ComparedProduct;
import com.pelsanex.ezauth.json.ComparedProducts;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.adapters.ComparedProductsGridAdapter;
import com.pelsanex.qelmc.tasks.GetComparedProductsTask;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.views.HeaderGridView;
import com.pelsanex.qelmc.views.NavbarView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

import java.util.Locale;

public class SelectComparedProductActivity extends AppCompatActivity implements NavbarView.NavbarNavigator {

	private NavbarView navbarView;
	private HeaderGridView comparedProductsGridView;
	private ProgressBar progress_bar;

	/**
	 * Latest ComparedProducts received from the bus; null until the first event arrives.
	 */
	private ComparedProducts products;
	private ComparedProductsGridAdapter comparedProductsGridAdapter;
	/**
	 * Kept as a field so onEventMainThread can write the product count into the header after the
	 * load.
	 */
	private View header;

	/**
	 * The two request codes let onActivityResult tell a scanner return (0) from a scan-result
	 * return (1).
	 */
	private static final int REQUEST_SCAN = 0;
	private static final int REQUEST_SHOW_RESULT = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_compared_products);
		ActionBar ab = getSupportActionBar();
		ab.setIcon(null);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		
		navbarView = (NavbarView) findViewById(R.id.navbar_view);
		navbarView.setNavigator(this);
		
		comparedProductsGridView = (HeaderGridView) findViewById(R.id.grid_comparedproducts);
		
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		
		// header
		header = LayoutInflater.from(this).inflate(R.layout.view_rivalshopdetails, null);

        // Builds a drawable name from the callsign extra, e.g. "ABC" gives "callsign_abc";
        // Locale.ROOT keeps the lowercasing the same whatever the device language.
        String callsign_img = "callsign_"+getIntent().getStringExtra("competitor_callsign").toLowerCase(Locale.ROOT);
        // getIdentifier returns 0 when no drawable has that name.
        int resId = getResources().getIdentifier(callsign_img, "drawable", getPackageName());
        ((ImageView) header.findViewById(R.id.rivalshopdetails_image)).setImageResource(resId);

        TextView rivalshopdetails_city_text = ((TextView) header.findViewById(R.id.rivalshopdetails_city_text));
        rivalshopdetails_city_text.setText(getIntent().getStringExtra("competitor_city").toUpperCase(Locale.getDefault()));

		// The header is added here, before any adapter is set in onEventMainThread.
		comparedProductsGridView.addHeaderView(header);
        comparedProductsGridView.setOnItemClickListener(onProductGridClicked);

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		navbarView.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means events posted while the screen is
		// paused are not delivered to it.
		EventBus.getDefault().register(this);
		// A failed load shows the no-connection dialog on this screen, then closes it.
		ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(
		        new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
		// ErrorDialogManager.factory is a static field shared by every screen, so this screen sets
		// it again on each resume before attaching.
		ErrorDialogManager.attachTo(this, true);

		// With no family_code extra the task gets "ALL".
		String family_code = getIntent().getStringExtra("family_code");

		progress_bar.setVisibility(View.VISIBLE);
		// The load starts on every resume, so coming back from another screen reloads the grid;
		// the progress bar stays visible until onEventMainThread hides it.
		AsyncExecutor.builder().buildForActivityScope(this).execute( new GetComparedProductsTask(Preferences.from(this).getSelectedShopLsaId()
																	, getIntent().getStringExtra("competitor_lsaId")
																	, getIntent().getStringExtra("competitor_period")
																	, (family_code == null ? "ALL" : family_code)) );

    }

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		navbarView.onStop();
	}

	/**
	 * Runs on the main thread for each ComparedProducts event posted while registered. It builds a
	 * new adapter each time, so a repeat event replaces the whole grid rather than appending to
	 * it.
	 */
	public void onEventMainThread(ComparedProducts products) {
		this.products = products;
		progress_bar.setVisibility(View.GONE);

        ((TextView) header.findViewById(R.id.rivalshopdetails_productcount_text)).setText("Prix comparés sur " + Integer.toString(products.getComparedProducts().size()) + " produits");

        comparedProductsGridAdapter = new ComparedProductsGridAdapter(this, this.products.getComparedProducts());
		comparedProductsGridView.setAdapter(comparedProductsGridAdapter);
		comparedProductsGridView.setVisibility(View.VISIBLE);
	}

    /**
     * The grid carries a header row, so the item is looked up through the grid and type-checked; a
     * position whose item is not a ComparedProduct does nothing.
     */
    private final AdapterView.OnItemClickListener onProductGridClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int p, long id) {
            Object o = comparedProductsGridView.getItemAtPosition(p);

            if (o instanceof ComparedProduct) {
                ComparedProduct comparedProduct = (ComparedProduct) o;

                Intent intent = new Intent(v.getContext(), InfoProductActivity.class);
                intent.putExtra("ean", comparedProduct.getEan());
                // The competitor and family extras this screen received are copied unchanged, so
                // the product screen sees the same competitor context.
                intent.putExtra("family_code", getIntent().getStringExtra("family_code") );
                intent.putExtra("competitor_period", getIntent().getStringExtra("competitor_period") );
                intent.putExtra("competitor_lsaId", getIntent().getStringExtra("competitor_lsaId") );
                intent.putExtra("competitor_callsign", getIntent().getStringExtra("competitor_callsign") );
                intent.putExtra("competitor_city", getIntent().getStringExtra("competitor_city") );
                startActivity(intent);
            }
        }
    };

	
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
		// Scan flow: a successful scan opens ScanResultActivity with the scanned "contents" as the
		// ean. A successful result without the result_found flag (or with no intent) reopens the
		// scanner, so the loop repeats until a product is found or the user cancels.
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
	 * Opens MainActivity on the named start fragment, "history" or "lists".
	 */
	private void openMainActivity(String start_fragment) {
		startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", start_fragment));
	}
	
}
