/*
 * Lists the saved scans of one shopping list in a sticky-header list and lets the user open or
 * remove them. The caller must call setProducts before the view is created, because init only
 * builds the adapter when products is set. A tap opens ScanResultActivity for the scan's id. The
 * context menu's remove item drops the scan from the adapter and deletes its entry for this list
 * from the database.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.adapters.ShoppingListProductsListAdapter;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.model.ShoppingList;

import java.util.List;
import java.util.Map;

import nl.qbusict.cupboard.CupboardFactory;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ListsShoppingListFragment extends Fragment {
	private List<SavedScan> products;
	private StickyListHeadersListView productsList;
	private ShoppingListProductsListAdapter productsListAdapter;
	/**
	 * Id of the list whose entries removeProductFromDb deletes; set only through setProducts.
	 */
	private long shoppingListId;
	private Map<Long, String> shopNames;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lists_shoppinglist, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		productsList = (StickyListHeadersListView) view.findViewById(R.id.products_list);
		init();
	}

	/**
	 * Returns early if setProducts was never called, which leaves the list with no adapter, click
	 * handler or context menu.
	 */
	private void init() {
		if (products == null) return;
		productsListAdapter = new ShoppingListProductsListAdapter(getActivity(), products, shopNames);
		productsList.setAdapter(productsListAdapter);
		productsList.setOnItemClickListener(onProductListClicked);

		// Registering makes a long press on an item raise onCreateContextMenu.
		registerForContextMenu(productsList);
	}

	/**
	 * The position goes straight to the adapter's getItem, and the scan id is passed with
	 * scan_mode set to "scan".
	 */
	private final  AdapterView.OnItemClickListener onProductListClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Get the product
			SavedScan  selectedProduct = productsListAdapter.getItem(position);

			// Show the scan result for the selected product
			startActivity(new Intent(getActivity(), ScanResultActivity.class).putExtra("saved_scan_id", selectedProduct.getID()).putExtra("scan_mode", "scan"));
		}

	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.menu_remove, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The value from super is returned unchanged; the removal below does not affect what the
		// host is told.
		boolean super_selected = super.onContextItemSelected(item);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		switch (item.getItemId()) {
			case R.id.menu_remove:
				// Every tab's fragment gets the item; only the one whose list opened the menu acts.
				if (info.targetView.getParent() != productsList.getWrappedList()) break;
				// The item is looked up through the sticky list, and the type check skips anything
				// that is not a SavedScan.
				Object product = productsList.getItemAtPosition(info.position);
				if (product instanceof SavedScan) {
					// The adapter is updated and redrawn first, then the database row is deleted.
					productsListAdapter.remove(product);
					productsListAdapter.notifyDataSetChanged();
					removeProductFromDb((SavedScan)product);
				}
				break;
		}

		return super_selected;
	}

	/**
	 * Returns this so it can be chained after construction; the historyListId argument becomes the
	 * shoppingListId used for deletions.
	 */
	public ListsShoppingListFragment setProducts(long historyListId, List<SavedScan> products, Map<Long, String> shopNames) {
		this.shoppingListId = historyListId;
		this.products = products;
		this.shopNames = shopNames;
		return this;
	}

	/**
	 * Deletes only entries that match both this list's id and the scan's id, so the same scan
	 * stays in other lists, and the SavedScan row itself is kept.
	 */
	private void removeProductFromDb(SavedScan savedScan) {
		SQLiteDatabase db = CupboardDbHelper.from(getActivity());
		CupboardFactory.cupboard().withDatabase(db)
				.delete(
						ShoppingList.ShoppingListEntry.class,
						"shoppingListId = ? and savedScan = ?",
						Long.toString(shoppingListId),
						Long.toString(savedScan.getID().longValue())
				);
		db.close();
	}

}
