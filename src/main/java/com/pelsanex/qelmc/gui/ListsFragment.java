/*
 * Lists screen that shows predefined lists, custom shopping lists and a history row, or, when
 * given a saved scan, lets the user pick or create a list to add that scan to. Two loads feed it:
 * a predefined-lists task started once when the activity is created (skipped in add-to-list mode),
 * and LoadCustomListsTask started on every resume. Each result comes back as an EventBus event on
 * the main thread and is stored in a field. initListView runs only once the needed results are
 * present, so the order in which they arrive does not matter. Events are received only between
 * onResume and onPause.
 */
package com.pelsanex.qelmc.gui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.lists.ListsAdapter;
import com.pelsanex.qelmc.model.PredefinedList;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.model.ShoppingList;
import com.pelsanex.qelmc.tasks.GetPredefinedListsTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.DatabaseCompartment;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class ListsFragment extends Fragment {

	/**
	 * Request code that onActivityResult uses to recognise the result coming back from
	 * ListsNewActivity.
	 */
	protected static final int REQUEST_NEWLIST = 0;

	private View historyView;
	private TextView historyCountText;
	private ListView listsList;
	private ProgressBar loadingProgress;

	private List<PredefinedList> predefinedLists = null;
	private List<ShoppingList> customLists = null;
	/**
	 * These three stay null until their load arrives; the event handlers check them to decide when
	 * initListView can run.
	 */
	private ShoppingList historyList = null;

	/**
	 * Non-null only in add-to-list mode; then choosing or creating a custom list stores this scan
	 * in it.
	 */
	private SavedScan scanResultToAddToList = null;

	public static ListsFragment build() {
		// -1 means there is no scan to add; onActivityCreated checks for this value.
		return build(-1L);
	}
	public static ListsFragment build(long scanResultToAddToList) {
		ListsFragment f = new ListsFragment();
		Bundle args = new Bundle();
		args.putLong("add_to_list", scanResultToAddToList);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_lists, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		historyView = getView().findViewById(R.id.history_view);
		historyCountText = (TextView) historyView.findViewById(R.id.count_text);
		TextView historyNameText = (TextView) historyView.findViewById(R.id.name_text);
		historyNameText.setText(R.string.menu_history);
		historyNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_history, 0, 0, 0);

		View newlistView = getView().findViewById(R.id.newlist_view);
		TextView newlistNameText = (TextView) newlistView.findViewById(R.id.name_text);
		newlistView.setOnClickListener(onStartNewList);
		newlistNameText.setText(R.string.lists_newlist);
		newlistNameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_add, 0, 0, 0);

		loadingProgress = (ProgressBar) getView().findViewById(R.id.loading_progress);
		listsList = (ListView) getView().findViewById(R.id.lists_list);

		/*	If this is called with 'add_to_list' argument, use this to populate scan to be added to list.
		 *	Retrieve the scan from the DB and skip the 'predefined list' sync task.
		 */
		if( getArguments()!=null && getArguments().containsKey("add_to_list") && getArguments().getLong("add_to_list")!=-1L ) {
			long scanResultToAddToListId = getArguments().getLong("add_to_list");
			// The scan is read on the calling thread and the database closed right after; it is
			// set before onResume starts the custom-list load, so ShoppingListsLoaded alone can
			// trigger initListView.
			SQLiteDatabase db = CupboardDbHelper.from(getActivity());
			DatabaseCompartment dbc = cupboard().withDatabase(db);
			scanResultToAddToList = SavedScan.fromDb(dbc,scanResultToAddToListId);
			db.close();
		}
		else {
			// The selected shop id from preferences picks the predefined lists; a list of them is
			// handled by onEventMainThread(List<PredefinedList>).
			Long shopId = Preferences.from(getActivity()).getSelectedShopId(101, false);
			AsyncExecutor.create().execute(new GetPredefinedListsTask(shopId));
		}

	}

	/**
	 * Runs off the main thread: reads every shopping list with its product count, separates the
	 * history list (creating it if missing), and posts the result as ShoppingListsLoaded.
	 */
	public class LoadCustomListsTask implements AsyncExecutor.RunnableEx {

		@Override
		public void run() throws Exception {

			SQLiteDatabase db = CupboardDbHelper.from(getActivity());
			DatabaseCompartment dbc = cupboard().withDatabase(db);

			List<ShoppingList> customLists = new ArrayList<ShoppingList>();
			ShoppingList historyList = null;
			// The history list is the one whose id is stored in preferences; a null id matches no
			// list, so the list is then created below.
			Long historyListId = Preferences.from(getActivity()).getHistoryListId();

			// Fetch the number of products stored for each shopping list
			String query = "select shoppingListId, count(*) from "+ cupboard().getTable(ShoppingList.ShoppingListEntry.class) + " group by shoppingListId order by shoppingListId";
			Cursor c = db.rawQuery(query, null);
			// On an empty entry table the cursor is already after its last row, so every list
			// below gets a count of 0.
			c.moveToFirst();

			// Browse all lists. Build the list with orderBy and then iterate on the product counts (both lists are ordered).
			for( ShoppingList shoppingList : dbc.query(ShoppingList.class).orderBy("_id").query() ) {

				// Both sequences are sorted by list id, so the cursor only moves forward, and
				// count rows whose list id is below the current list are skipped. Example: count
				// rows (1,3),(4,2) and lists 1,2,4 give list 1 → 3, list 2 → 0 because the cursor
				// stops at 4, and list 4 → 2.
				while( !c.isAfterLast() && c.getLong(0)<shoppingList.getID() ) {
					c.moveToNext();
				}
				
				shoppingList.setProductsCount(c.isAfterLast() || c.getLong(0)!=shoppingList.getID() ? 0 : c.getInt(1));

				// Split category (customs and history are separated)
				if( shoppingList.getID().equals(historyListId) ) {
					historyList = shoppingList;
				}
				else {
					customLists.add(shoppingList);
				}

			}

			c.close();

			// Create the history list lazy if not existing.
			if( historyList==null ) {
				// Created on the first load; its id is stored so later loads recognise it and keep
				// it out of customLists.
				historyList = new ShoppingList(getString(R.string.menu_history));
				dbc.put(historyList);
				Preferences.from(getActivity()).setHistoryListId(historyList.getID());
			}

			db.close();

			ShoppingListsLoaded result = new ShoppingListsLoaded();
			result.customLists = customLists; result.historyList = historyList;
			// Delivered to onEventMainThread(ShoppingListsLoaded) only while the fragment is
			// registered.
			EventBus.getDefault().post(result);
		}

	}

	/**
	 * Event carrying one load of the custom lists and the history list from the background task to
	 * the main thread.
	 */
	public static class ShoppingListsLoaded {
		public List<ShoppingList> customLists;
		public ShoppingList historyList;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		EventBus.getDefault().register(this);
		// Registration comes before the task starts so its result can be delivered; the lists
		// reload on every resume, which picks up lists and entries added elsewhere.
		EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.menu_lists), ListsFragment.class.getSimpleName()));
		AsyncExecutor.create().execute(new LoadCustomListsTask());
	}

	/**
	 * EventBus matches handlers by the event's runtime class and generic type arguments are
	 * erased, so any posted List arrives here; the check on the first element keeps only lists of
	 * PredefinedList, and an empty list is accepted as an empty result.
	 */
	public void onEventMainThread(List<PredefinedList> predefinedLists) {

		if( predefinedLists.isEmpty() || predefinedLists.get(0) instanceof PredefinedList ) {

			this.predefinedLists = predefinedLists;

			// Builds the view only once the custom lists have also arrived.
			if( customLists!=null && historyList!=null ) {
				initListView();
			}

		}

	}

	public void onEventMainThread(ShoppingListsLoaded result) {

		customLists = result.customLists;
		historyList = result.historyList;
		// In add-to-list mode no predefined lists are loaded, so a set scan is enough to build the
		// view.
		if( predefinedLists!=null || scanResultToAddToList!=null ) {
			initListView();
		}
	}

	/**
	 * Fills the list view with the predefined lists (null in add-to-list mode) and the custom
	 * lists, shows the history row only when predefined lists are present, then passes the list
	 * and progress bar to Animations.fadeFlip.
	 */
	private void initListView() {

		listsList.setAdapter( new ListsAdapter( getActivity(), predefinedLists, customLists) );

		listsList.setOnItemClickListener(onListSelected);

		if( predefinedLists!=null ) {
			historyView.setOnClickListener(onOpenHistory);
			// The count shown is the history list's product count computed in LoadCustomListsTask.
			historyCountText.setText(getString(R.string.lists_products, historyList.getProductsCount()));
		}
		else {
			historyView.setVisibility(View.GONE);
		}

		Animations.fadeFlip(listsList, loadingProgress);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Results that arrive while the fragment is paused are not delivered; onResume starts a
		// fresh load.
		EventBus.getDefault().unregister(this);
	}

	private View.OnClickListener onStartNewList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivityForResult(new Intent(getActivity(), ListsNewActivity.class), REQUEST_NEWLIST);
		}
	};

	private View.OnClickListener onOpenHistory = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores clicks made before the first load has set historyList.
			if( historyList!=null ) {
				startActivity( new Intent(getActivity(), ListsShoppingListActivity.class)
					.putExtra("shopping_list_id", historyList.getID())
					.putExtra("shopping_list_name", getString(R.string.menu_history)) );
			}
		}
	};

	private AdapterView.OnItemClickListener onListSelected = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Object item = listsList.getItemAtPosition(position);

			// Adapter items are either predefined or custom lists, told apart by their type.
			if( item instanceof PredefinedList ) {
				startActivity( new Intent(getActivity(), ListsPredefinedListActivity.class)
					.putExtra("predefined_list", (PredefinedList)item) );
			}
			else if( item instanceof ShoppingList ) {

				Long customId = ((ShoppingList)item).getID();

				// In add-to-list mode the scan is stored in the chosen list before that list is
				// opened, so it already appears there.
				if( scanResultToAddToList != null ) {
					addProductToList(customId,scanResultToAddToList);
				}
				startActivity( new Intent(getActivity(), ListsShoppingListActivity.class)
					.putExtra("shopping_list_id", customId)
					.putExtra("shopping_list_name", ((ShoppingList)item).getName()) );
			}

		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a list created while a scan is waiting receives the scan; the lists themselves are
		// reloaded by the next onResume.
		switch( requestCode ) {
			case REQUEST_NEWLIST:
				if( scanResultToAddToList!=null && data!=null && data.hasExtra("shopping_list_id") ) {
					// The id comes from ListsNewActivity's result; the -1 fallback cannot occur
					// because hasExtra was checked.
					addProductToList( data.getLongExtra("shopping_list_id",-1L), scanResultToAddToList );
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Writes one entry linking the scan to the list, stamped with the current time, on the calling
	 * thread; both callers run on the main thread.
	 */
	protected void addProductToList(Long shoppingListId, SavedScan scanResult) {

		SQLiteDatabase db = CupboardDbHelper.from(getActivity());
		DatabaseCompartment dbc = cupboard().withDatabase(db);

		dbc.put(new ShoppingList.ShoppingListEntry(shoppingListId,scanResult,new Date()));

		db.close();
	}
}
