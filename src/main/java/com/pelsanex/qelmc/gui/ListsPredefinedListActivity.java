/*
 * Shows the products of one predefined list passed in by the caller and opens the scan result
 * screen for a product when it is tapped. The list is read from the intent extra once in onCreate.
 * The adapter is rebuilt and a tracking hit registered on each resume.
 */
package com.pelsanex.qelmc.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.lists.HeadedProductsAdapter;
import com.pelsanex.qelmc.model.PredefinedList;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;

import de.greenrobot.event.util.AsyncExecutor;

public class ListsPredefinedListActivity extends ActionBarActivity {

	private ListView productsList;
	private HeadedProductsAdapter productsAdapter;

	private PredefinedList predefined = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lists_products);
		productsList = (ListView) findViewById(R.id.lists_products);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(null);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

		// The extra is required: the name lookup on the next line needs a non-null list, and
		// ListsFragment passes one when it opens this screen.
		predefined = (PredefinedList) getIntent().getParcelableExtra("predefined_list");
		setTitle(predefined.getName());
	}

	@Override
	public void onResume() {
		super.onResume();

		productsAdapter = new HeadedProductsAdapter(this, predefined.getProducts(), predefined);
		productsList.setAdapter(productsAdapter);
		productsList.setOnItemClickListener(onProductClicked);
		AsyncExecutor.create().execute(new RegisterTrackingTask("/product/predefinedList"));
	}

	private AdapterView.OnItemClickListener onProductClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The cast assumes the tapped row holds a PredefinedProduct; its EAN is the only data
			// the scan result screen is given.
			PredefinedList.PredefinedProduct item = (PredefinedList.PredefinedProduct) productsList.getItemAtPosition(position);

			startActivity(new Intent(ListsPredefinedListActivity.this, ScanResultActivity.class).putExtra("ean", item.getEan()));

		}
	};

}
