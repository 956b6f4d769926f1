/*
 * Shows the products of one shopping list in a sticky-header list that can switch between a row
 * layout and a grid layout. It deletes a product from the database when the user swipes it away or
 * picks remove from the context menu. The host must pass the products and shop names through
 * setProducts before the fragment's activity is created. init then builds the adapter for the
 * current displayMode, and it runs again whenever the options menu toggles the mode. Each removal
 * updates the adapter first and then deletes the scan and its shopping list entries from the
 * database.
 */
package com.pelsanex.qelmc.gui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.android.swipedismiss.SwipeDismissListViewTouchListener;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.lists.ShoppingListProductsGridAdapter;
import com.pelsanex.qelmc.lists.ShoppingListProductsListAdapter;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.model.ShoppingList;

import java.util.List;
import java.util.Map;

import nl.nl2312.mimicry.library.OnMimicryItemClickedListener;
import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ListsShoppingListFragment extends Fragment {
	public static final int MODE_LIST = 0;
	public static final int MODE_GRID = 1;
	
	private StickyListHeadersListView productsList;
	/**
	 * Null until setProducts is called; while it is null, init does nothing and the list stays
	 * empty.
	 */
	private List<SavedScan> products;
	private ShoppingListProductsListAdapter productsListAdapter;
	/**
	 * Starts in list mode and is changed only by onOptionsItemSelected, which always follows the
	 * change with init.
	 */
	private int displayMode = MODE_LIST;
	private Map<Long, String> shopNames;
	
	public ListsShoppingListFragment() {
		// Without this the framework would not call onCreateOptionsMenu or onPrepareOptionsMenu
		// for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lists_shoppinglist, container, false);  
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The lookup has to wait until here, because getView returns the layout inflated in
		// onCreateView.
		productsList = (StickyListHeadersListView)getView().findViewById(R.id.products_list);
		
		init();
	}

	private void init() {
		if (products != null) {
			// List mode wires row clicks, swipe-to-dismiss and the context menu, and all three act
			// on productsListAdapter.
			if (displayMode == MODE_LIST) {
				productsListAdapter = new ShoppingListProductsListAdapter(getActivity(), products, shopNames);
				productsList.setAdapter(productsListAdapter);
				productsList.setOnItemClickListener(onProductListClicked);
				productsList.setDividerHeight((int)getResources().getDimension(R.dimen.listdivider_height));			
				
				// The dismiss listener watches the inner ListView wrapped by the sticky-header
				// view. The same listener is installed on the outer view and also gets its scroll
				// events.
				SwipeDismissListViewTouchListener touchListener =
						new SwipeDismissListViewTouchListener(
								productsList.getWrappedList(),
								new SwipeDismissListViewTouchListener.OnDismissCallback() {
									@Override
									public void onDismiss(ListView listView, int[] reverseSortedPositions) {
										// Positions arrive highest first, so removing one never
										// shifts the ones still to come: for [5, 2], row 5 is
										// removed first and index 2 still points at the same
										// product.
										for (int position : reverseSortedPositions) {
											Object product = productsListAdapter.getItem(position);
											// Entries that are not a SavedScan are skipped and
											// stay in the list.
											if (product instanceof SavedScan) {
												productsListAdapter.remove(product);
												removeProductFromDb((SavedScan)product);
											}
										}
										// One notify after the loop refreshes the view for all
										// dismissed rows together.
										productsListAdapter.notifyDataSetChanged();
									}
								});
				productsList.setOnTouchListener(touchListener);
				productsList.setOnScrollListener(touchListener.makeScrollListener());
				
				registerForContextMenu(productsList);
				
			} else {
				// Grid mode clears the row click, touch and scroll listeners and the context menu,
				// which turns off swiping and long-press removal. Taps reach onProductGridClicked
				// through the grid adapter instead.
				ShoppingListProductsGridAdapter productsGridAdapter = new ShoppingListProductsGridAdapter(getActivity(), products, shopNames);
				productsList.setAdapter(productsGridAdapter);
				productsList.setOnItemClickListener(null);
				productsList.setOnTouchListener(null);
				productsList.setOnScrollListener(null);
				productsList.setDividerHeight(0);
				
				unregisterForContextMenu(productsList);
				
				productsGridAdapter.setOnMimicryItemClicked(onProductGridClicked);
			}
			// Rebuilds the options menu so onPrepareOptionsMenu can show the toggle for the mode
			// not in use.
			getActivity().supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Returns this so the call can be chained onto construction. It must run before
	 * onActivityCreated, because only that callback starts init.
	 */
	public ListsShoppingListFragment setProducts(List<SavedScan> products, Map<Long, String> shopNames) {
		this.products = products;
		this.shopNames = shopNames;
		return this;
	}
	

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
 		inflater.inflate(R.menu.menu_listmode, menu);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only the item that leads to the other mode is visible: the grid toggle in list mode, the
        // list toggle in grid mode.
        menu.findItem(R.id.menu_listmode).setVisible(displayMode == MODE_GRID);
        menu.findItem(R.id.menu_gridmode).setVisible(displayMode == MODE_LIST);
    } 
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass is asked first, but both toggle items are handled here and return true
		// whatever it answers; other items get its result.
		boolean super_selected = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.menu_listmode:
				displayMode = MODE_LIST;
				init();
				return true;

			case R.id.menu_gridmode:
				displayMode = MODE_GRID;
				init();
				return true;
		}
		return super_selected;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.menu_remove, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean super_selected = super.onContextItemSelected(item);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		switch (item.getItemId()) {
		case R.id.menu_remove:
			// Context item selections can be delivered to fragments that are not on screen.
			// Returning false lets another fragment handle the click, so a hidden list does not
			// delete a product.
			if (!getUserVisibleHint()) {
				return false;
			}
			// info.position indexes the list the menu was opened on, so the item is read back from
			// productsList.
			Object product = productsList.getItemAtPosition(info.position);
			if (product instanceof SavedScan) {
				productsListAdapter.remove(product);
				productsListAdapter.notifyDataSetChanged();
				removeProductFromDb((SavedScan)product);
			}
			return true;
		}
		
		return super_selected;
	}
	
	 private AdapterView.OnItemClickListener onProductListClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// productsListAdapter exists here because this listener is set only in list mode.
			Object product = productsListAdapter.getItem(position);				
			if (product instanceof SavedScan) {
				// The result screen receives the scan's database ID under saved_scan_id.
				startActivity(new Intent(getActivity(), ScanResultActivity.class).putExtra("saved_scan_id", ((SavedScan)product).getID()));
			}
		}
	};
	
	private OnMimicryItemClickedListener onProductGridClicked = new OnMimicryItemClickedListener() {
		@Override
		public void onItemClicked(Object product) {
			startActivity(new Intent(getActivity(), ScanResultActivity.class).putExtra("saved_scan_id", ((SavedScan)product).getID()));
		}	
	};
	
	/**
	 * Opens a database handle for this call only and closes it at the end. The scan is deleted
	 * first, then every ShoppingListEntry whose savedScan column holds its ID. getID must not be
	 * null, since its longValue is taken.
	 */
	protected void removeProductFromDb(SavedScan product) {
		//Remove shopping list entry
		SQLiteDatabase db = CupboardDbHelper.from(getActivity());		
		DatabaseCompartment dbc = CupboardFactory.cupboard().withDatabase(db);
		
		//Remove in-depth from db
		SavedScan.deleteInDb(dbc, product);
		dbc.delete(ShoppingList.ShoppingListEntry.class, "savedScan = ?", Long.toString(product.getID().longValue()));
		
		db.close();
	}
}
