/*
 * Lists the products of a predefined list passed as a parcelable extra, titles the screen with the
 * list's name, and opens the scan result screen for a tapped product's EAN.
 */
package com.pelsanex.qelmc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.adapters.HeadedProductsAdapter;
import com.pelsanex.qelmc.model.PredefinedList;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;

import de.greenrobot.event.util.AsyncExecutor;

public class ListsPredefinedListActivity extends AppCompatActivity {

  private PredefinedList predefined = null;
  private HeadedProductsAdapter productsAdapter;
  private ListView productsList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lists_products);
    productsList = (ListView) findViewById(R.id.lists_products);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setIcon(null);
    actionBar.setDisplayOptions(0x0A);

    // The "predefined_list" extra is required: its name is read at once and its products on each
    // resume.
    predefined = getIntent().getParcelableExtra("predefined_list");
    setTitle(predefined.getName());
  }

  @Override
  public void onResume() {
    super.onResume();
    // The adapter and click listener are rebuilt on every resume, and a tracking call is queued
    // each time rather than once per creation.
    productsAdapter = new HeadedProductsAdapter(this, predefined.getProducts(), predefined);
    productsList.setAdapter(productsAdapter);
    productsList.setOnItemClickListener(onProductClicked);
    AsyncExecutor.create().execute(new RegisterTrackingTask("/product/predefinedList"));
  }

  /**
   * Built at construction, before onCreate; it reads productsList only on a click, by which time
   * onCreate has set it.
   */
  private final AdapterView.OnItemClickListener onProductClicked =
          new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              Object listElt = productsList.getItemAtPosition(position);

              // Only PredefinedProduct rows open a result; a tap on any other kind of row does
              // nothing.
              if (listElt instanceof PredefinedList.PredefinedProduct) {
                PredefinedList.PredefinedProduct predefProduct =
                        (PredefinedList.PredefinedProduct) listElt;

                // Explore product
                startActivity(new Intent(ListsPredefinedListActivity.this,
                        ScanResultActivity.class).putExtra("ean", predefProduct.getEan())
                        .putExtra("scan_mode", "scan"));
              }
            }
          };
}
