package com.pelsanex.qelmc.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.ListsPredefinedListActivity;
import com.pelsanex.qelmc.activities.ListsShoppingListActivity;
import com.pelsanex.qelmc.adapters.ListsAdapter;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.dialogs.AddNewListDialog;
import com.pelsanex.qelmc.model.PredefinedList;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.model.ShoppingList;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.GetPredefinedListsTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.ConfirmDialog;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

/**
 * Shows predefined lists and custom shopping lists. When built with a saved scan ID, tapping or
 * creating a custom list also stores that scan in the list.
 */
public class ListsFragment extends Fragment {
	private List<PredefinedList> predefinedLists = null;
	private List<ShoppingList> customLists = null;
	private ShoppingList historyList = null;

	private ProgressBar loadingProgress;
	private ListView listsList;

	// Are we in the process of adding a scan to a list
	private SavedScan scanResultToAddToList = null;


	/**
	 * -1 means there is no scan to add. build(-1) behaves the same as this method.
	 */
	public static ListsFragment build() {
		return build(-1);
	}

	public static ListsFragment build(long addToList) {
		ListsFragment fragment = new ListsFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("add_to_list", addToList);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lists, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		loadingProgress = (ProgressBar) view.findViewById(R.id.loading_progress);
		listsList = (ListView) view.findViewById(R.id.lists_list);

		view.findViewById(R.id.see_history_text).setOnClickListener(v -> {
			if (historyList != null) {
				startActivity(new Intent(getActivity(), ListsShoppingListActivity.class)
						.putExtra("shopping_list_id", historyList.getID())
						.putExtra("shopping_list_name", getString(R.string.menu_history)));
			}
		});


		// Must be registered before the task below starts, so its result event is not missed. It
		// is unregistered in onDestroy.
		EventBus.getDefault().register(this);


		// Only one of two inputs is loaded. In add-to-list mode it is the saved scan; otherwise it
		// is the predefined lists. The list view waits for the custom lists plus that one input.
		if (getArguments() != null && getArguments().containsKey("add_to_list") && getArguments().getLong("add_to_list") != -1) {
			long scanResultId = getArguments().getLong("add_to_list");

			SQLiteDatabase db = CupboardDbHelper.from(getActivity());
			scanResultToAddToList = SavedScan.fromDb(CupboardFactory.cupboard().withDatabase(db), scanResultId);
			db.close();

		} else {
			// We are not adding an item to a list, but creating a new list, so we need the list of predefined lists
			Long shopId = Preferences.from(getActivity()).getSelectedShopId();
			AsyncExecutor.create().execute(new GetPredefinedListsTask(shopId));
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.menu_lists), ListsFragment.class.getSimpleName()));

		// We need to reload the custom list each time we come back to this screen, so we can update the products count
		AsyncExecutor.create().execute(new LoadCustomListsTask());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_add_new_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_add_new_list) {
			AddNewListDialog.createAndShowDialog(getActivity(), name -> createNewList(name));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Creates and saves a new {@link ShoppingList}.
	 * If we are adding an item to that list, adds the item as well.
	 * Reloads the custom shopping list.
	 *
	 * @param label {@link ShoppingList} label
	 */
	private void createNewList(String label) {
		ShoppingList list = new ShoppingList(label);

		SQLiteDatabase db = CupboardDbHelper.from(getContext());
		// put returns the new row ID, which lets the pending scan be attached to the new list.
		Long newListId = CupboardFactory.cupboard().withDatabase(db).put(list);
		db.close();

		if (scanResultToAddToList != null) {
			// We are adding an item to that list
			addProductToList(newListId, scanResultToAddToList);
		}

		// Reload the custom shopping lists
		AsyncExecutor.create().execute(new LoadCustomListsTask());
	}


	/**
	 * Subscribed by EventBus
	 * Called by {@link GetPredefinedListsTask}
	 */
	public void onEventMainThread(List<PredefinedList> loaded) {
		// EventBus subscribes to Lists, because we can't be sure which type that List contains after type erasure

		// If the result is empty or the first item of the list is a PredefinedList then it is the result we want
		if (loaded.isEmpty() || loaded.get(0) instanceof PredefinedList) {
			// An empty result is accepted as predefined lists, because its element type cannot be
			// checked.
			predefinedLists = loaded;
		} else {
			return;
		}

		// The list is built by whichever result arrives last, predefined lists or custom lists.
		if (customLists != null && historyList != null) {
			initListView();
		}
	}

	/**
	 * Subscribed by EventBus
	 * Called by {@link LoadCustomListsTask}
	 */
	public void onEventMainThread(ShoppingListsLoaded loaded) {
		// Every reload replaces both values and rebuilds the adapter, so product counts stay up to
		// date after returning to this screen.
		customLists = loaded.customLists;
		historyList = loaded.historyList;

		// Ensure predefined lists or add to list result was loaded before we display the list
		if (predefinedLists != null || scanResultToAddToList != null) {
			initListView();
		}
	}

	private void initListView() {
		// predefinedLists is still null here in add-to-list mode.
		ListsAdapter adapter = new ListsAdapter(getActivity(), predefinedLists, customLists);
		listsList.setAdapter(adapter);
		listsList.setOnItemClickListener(onListSelected);
		listsList.setOnItemLongClickListener(onListLongSelected);
		Animations.fadeFlip(listsList, loadingProgress);
	}


	private final AdapterView.OnItemClickListener onListSelected = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = listsList.getItemAtPosition(position);

			if (item instanceof PredefinedList) {

				// If we click on a predefined list, we show its content
				startActivity(new Intent(getActivity(), ListsPredefinedListActivity.class).putExtra("predefined_list", (PredefinedList) item));


			} else if (item instanceof ShoppingList) {

				ShoppingList list = (ShoppingList) item;

				// Do not open empty shopping lists. Unless there is a scan to add to the list
				if (list.getProductsCount() == 0 && scanResultToAddToList == null) {
					return;
				}

				// We have clicked on a custom shopping list
				// Add the item to that selected list if adding an item from the scan result screen
				if (scanResultToAddToList != null) {
					// scanResultToAddToList is never cleared, so each tap on a list adds another
					// entry for the same scan.
					addProductToList(list.getID(), scanResultToAddToList);
				}

				// Show the List content
				startActivity(new Intent(getActivity(), ListsShoppingListActivity.class)
						.putExtra("shopping_list_id", list.getID())
						.putExtra("shopping_list_name", list.getName()));
			}
		}
	};


	private final AdapterView.OnItemLongClickListener onListLongSelected = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = listsList.getItemAtPosition(position);
			if (item instanceof ShoppingList) {
				// Only custom lists can be removed. A long press on any other item returns false
				// and is not consumed. The list ID goes into the dialog and comes back in
				// ConfirmDialogResult.
				ConfirmDialog.showDialog(getFragmentManager(), ((ShoppingList) item).getID(), getString(R.string.lists_removelist));
				return true;
			}
			return false;
		}
	};

	public void onEventMainThread(ConfirmDialog.ConfirmDialogResult result) {
		if (result.isConfirmed()) {
			// Every confirmed ConfirmDialogResult received here is treated as the removal of the
			// list with that ID.
			removeList(result.getId());
		}
	}


	/**
	 * The custom shopping lists management task class
	 * It loads all custom shopping list from the DB, then sorts out the 'History' one, which is peculiar
	 */
	private class LoadCustomListsTask implements AsyncExecutor.RunnableEx {

		/**
		 * Runs off the main thread and reports back through a ShoppingListsLoaded event. It
		 * creates the 'History' list if no list matches the stored history ID.
		 */
		@Override
		public void run() throws Exception {
			SQLiteDatabase db = CupboardDbHelper.from(getActivity());
			DatabaseCompartment cb = CupboardFactory.cupboard().withDatabase(db);

			List<ShoppingList> customLists = new ArrayList<>();
			ShoppingList historyList = null;
			Long historyListId = Preferences.from(getActivity()).getHistoryListId();

			// Perform a basic SQL query to get the number of products for all the shopping lists at once
			Cursor productsCursor = db.rawQuery("select shoppingListId, count(*) from " + CupboardFactory.cupboard().getTable(ShoppingList.ShoppingListEntry.class) + " group by shoppingListId order by shoppingListId", null);

			// The counts come back grouped by list ID in ascending order, and the lists are read
			// in _id order. The loop below only moves the cursor forward and never goes back to a
			// row it has passed.
			if (productsCursor != null) {
				productsCursor.moveToFirst();

				for (ShoppingList list : cb.query(ShoppingList.class).orderBy("_id").query()) {

					// Iterate through all query results. Either products cursor or list cursor is finished first.
					while (!productsCursor.isAfterLast() && productsCursor.getLong(0) < list.getID()) {
						productsCursor.moveToNext();
					}

					// Once the counts cursor is exhausted, every remaining list gets a count of 0.
					if (!productsCursor.isAfterLast() && productsCursor.getLong(0) == list.getID()) {
						// We found a matching column. Set the number of products
						list.setProductsCount(productsCursor.getInt(1));
					} else {
						// This list has no products
						list.setProductsCount(0);
					}


					// Add list to custom lists or assign it to history list accordingly
					if (list.getID().equals(historyListId)) {
						// This the 'History' list
						historyList = list;
					} else {
						customLists.add(list);
					}

				}

				productsCursor.close();
			}


			// This is also reached when the counts cursor is null, because then no list is read at
			// all. The new list's ID is saved as the history list ID for later reloads.
			if (historyList == null) {
				// The history list has not been created
				// Create the 'History' list
				historyList = new ShoppingList(getString(R.string.menu_history));
				cb.put(historyList);

				// Update the history list ID
				Preferences.from(getActivity()).setHistoryListId(historyList.getID());
			}

			// The database is closed before the event is posted. Subscribers get only the loaded
			// objects.
			db.close();

			ShoppingListsLoaded loaded = new ShoppingListsLoaded();
			loaded.customLists = customLists;
			loaded.historyList = historyList;
			// The event is posted from the worker thread. The onEventMainThread handler receives
			// it on the main thread.
			EventBus.getDefault().post(loaded);
		}

	}

	/**
	 * A dedicated event type, so the List<PredefinedList> handler never receives custom list
	 * results.
	 */
	private static class ShoppingListsLoaded {
		List<ShoppingList> customLists;
		ShoppingList historyList;
	}


	private void removeList(long listId) {
		SQLiteDatabase db = CupboardDbHelper.from(getActivity());
		DatabaseCompartment cb = CupboardFactory.cupboard().withDatabase(db);
		// The list's entries are deleted before the list row itself, so no entry is left pointing
		// at a deleted list.
		cb.delete(ShoppingList.ShoppingListEntry.class, "shoppingListId = ?", Long.toString(listId));
		cb.delete(ShoppingList.class, listId);
		db.close();

		// Reload the custom shopping lists
		AsyncExecutor.create().execute(new LoadCustomListsTask());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Save the scan result to the selected shopping list
	 *
	 */
	protected void addProductToList(Long shoppingListId, SavedScan savedScan) {
		SQLiteDatabase db = CupboardDbHelper.from(getActivity());
		// Each call adds a new entry stamped with the current time. An existing entry for the same
		// scan is not checked first.
		CupboardFactory.cupboard().withDatabase(db).put(new ShoppingList.ShoppingListEntry(shoppingListId.longValue(), savedScan, new Date()));
		db.close();
	}

}
