/*
 * Shows one product compared against a competitor shop. onCreate reads the competitor, period,
 * family and EAN from the intent extras. Every onResume runs GetInfoProductTask in the background
 * with those values plus the device id and the selected shop. Its ProductInfoComparison result
 * arrives as an event that fills the label, type, photo, comparison widget and price gap. As a
 * navbar navigator, the scan entry starts a scan-then-result loop handled in onActivityResult.
 */
package com.pelsanex.qelmc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.model.ProductInfoComparison;
import com.pelsanex.qelmc.network.ProductPhotoLoader;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.GetInfoProductTask;
import com.pelsanex.qelmc.util.DeviceSpec;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.QLog;
import com.pelsanex.qelmc.views.ComparatorWidgetView;
import com.pelsanex.qelmc.views.NavbarView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

import java.util.Locale;

public class InfoProductActivity extends AppCompatActivity implements NavbarView.NavbarNavigator {

  /**
   * Request codes that tell onActivityResult whether the scanner or the scan result screen has
   * returned.
   */
  public static final int REQUEST_SCAN = 0;
  public static final int REQUEST_SHOW_RESULT = 1;

  // Private class fields
  private NavbarView navbarView;
  private ComparatorWidgetView comparatorWidgetView;
  private TextView priceGapText;
  private View pricegapLayout;

  private TextView productLabelText;
  private TextView productTypeText;
  private ImageView productImage;
  /**
   * Set only when all four extras are present; otherwise they keep null and are handed to the task
   * as such.
   */
  private String competitorLsaId, period, familyCode, ean;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned into a static field before super.onCreate, so the no-connection title and text
    // become the dialog content for every activity that reports failures through
    // ErrorDialogManager afterwards.
    ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(
            new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle,
                    R.string.error_noconnectiontext));
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info_product);
    navbarView = (NavbarView) findViewById(R.id.navbar_view);
    navbarView.setNavigator(this);
    comparatorWidgetView = (ComparatorWidgetView) findViewById(R.id.productcomparison_view);
    priceGapText = (TextView) findViewById(R.id.comparison_bar_pricegap_text);
    pricegapLayout = findViewById(R.id.pricegap_layout);
    productLabelText = (TextView) findViewById(R.id.label_text);
    productTypeText = (TextView) findViewById(R.id.type_text);
    productImage = (ImageView) findViewById(R.id.photo_image);
    findViewById(R.id.add_button).setVisibility(View.GONE);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setIcon(null);
    actionBar.setDisplayOptions(0x0A);

    if (getIntent() == null || !getIntent().hasExtra("competitor_lsaId") || !getIntent().hasExtra(
            "competitor_period") || !getIntent().hasExtra("ean") || !getIntent().hasExtra("family_code")) {
      QLog.e(this, "ean and familyCode need to be supplied.");
    } else {
      competitorLsaId = getIntent().getStringExtra("competitor_lsaId");
      period = getIntent().getStringExtra("competitor_period");
      familyCode = getIntent().getStringExtra("family_code");
      // Reached only when the key exists, so this covers a key present with a null value; the task
      // then receives "ALL".
      familyCode = familyCode == null ? "ALL" : familyCode;
      ean = getIntent().getStringExtra("ean");
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    navbarView.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registration lasts from onResume to onPause, so a result posted while the activity is paused
    // is not delivered here.
    EventBus.getDefault().register(this);
    // With true, the activity is finished once the error dialog for a failed task is dismissed.
    ErrorDialogManager.attachTo(this, true);
    EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.menu_scanner),
            InfoProductActivity.class.getSimpleName()));
    // Activity scope ties this task's failures to the dialog manager attached above; running in
    // onResume means the product is fetched again each time the screen returns, for example after
    // the scanner closes.
    AsyncExecutor.builder().buildForActivityScope(this).execute(
            new GetInfoProductTask(DeviceSpec.getDeviceId(getApplicationContext()), Preferences.from(
                    this).getSelectedShopLsaId(), competitorLsaId, period, familyCode, ean));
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
   * A successful scan opens the result screen with the scanned code from the "contents" extra; a
   * result screen returning OK without result_found set to true reopens the scanner, so scanning
   * repeats until a product is found or a screen is cancelled.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_SCAN:
        if (resultCode == RESULT_OK) {
          startActivityForResult(new Intent(this, ScanResultActivity.class).putExtra("ean",
                  data.getStringExtra("contents")).putExtra("scan_mode", "scan"), REQUEST_SHOW_RESULT);
        }
        break;
      case REQUEST_SHOW_RESULT:
        if (resultCode == RESULT_OK) {
          if (data == null || !data.getBooleanExtra("ScanResultActivity.result_found", false)) {
            startActivityForResult(new Intent(this, QelmcScanActivity.class), REQUEST_SCAN);
          }
        }
        super.onActivityResult(requestCode, resultCode, data);
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  private void openMainActivity(String fragmentToOpen) {
    // Open the main activity on the requested fragment
    startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", fragmentToOpen));
  }

  /**
   * Called by EventBus on the main thread when GetInfoProductTask posts its result; types other
   * than "MN" and "MP" leave the type text as laid out.
   */
  public void onEventMainThread(ProductInfoComparison productInfoResult) {
    productLabelText.setText(productInfoResult.getLabel());
    if (productInfoResult.getType().equals("MN")) {
      productTypeText.setText(getString(R.string.home_type_mn));
    } else if (productInfoResult.getType().equals("MP")) {
      productTypeText.setText(getString(R.string.home_type_mp));
    }

    ProductPhotoLoader.displayProductPhoto(productInfoResult.getEan(), productImage);

    comparatorWidgetView.setComparisonInfo(productInfoResult);
    comparatorWidgetView.setCompetitorInfo(getIntent().getStringExtra("competitor_callsign"),
            getIntent().getStringExtra("competitor_city"));
    comparatorWidgetView.setLeclercInfo(Preferences.from(this).getSelectedShop().getCity());
    // One decimal in the device locale, e.g. a gap of 4.56 becomes "+ 4.6%", or "+ 4,6%" where the
    // comma is the decimal separator; the gap layout only appears once a result has arrived.
    priceGapText.setText(
            String.format(Locale.getDefault(), "+ %.1f%%", productInfoResult.getPriceGap()));
    pricegapLayout.setVisibility(View.VISIBLE);
  }
}
