/*
 * Lets the user pick a shopping list and add a saved scan to it. onCreate shows the product photo
 * and label and wires the add button. initSpinner then loads the lists with their entry counts,
 * leaves out the history list and fills the spinner. The spinner's selection listener stores the
 * chosen list in shoppingList, and the add button reads that field to insert a dated entry. Each
 * database use opens its own connection and closes it before returning.
 */
package com.pelsanex.qelmc.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.adapters.ListsSpinnerAdapter;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.SavedScan;
import com.pelsanex.qelmc.model.ShoppingList;
import com.pelsanex.qelmc.network.ProductPhotoLoader;
import com.pelsanex.qelmc.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.DatabaseCompartment;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class AddProductToListDialog extends Dialog {
    private final SavedScan savedScan;
    private AppCompatSpinner spinner;
    /**
     * Null until the spinner reports a selection, and set back to null when the selection is
     * cleared.
     */
    private ShoppingList shoppingList;

    public AddProductToListDialog(Context context, SavedScan savedScan) {
        super(context);
        this.savedScan = savedScan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_add_product_to_list);

        ProductPhotoLoader.displayProductPhoto(savedScan.getEan(), (ImageView) findViewById(R.id.product_image));
        ((TextView) findViewById(R.id.product_label_text)).setText(savedScan.getLabel());

        findViewById(R.id.add_product_button).setOnClickListener(v -> {
            // With no list selected, for example when the spinner is empty, the click is ignored
            // and the dialog stays open.
            if (shoppingList == null) return;
            SQLiteDatabase db = CupboardDbHelper.from(getContext());
            cupboard().withDatabase(db).put(new ShoppingList.ShoppingListEntry(shoppingList.getID(), savedScan, new Date()));
            db.close();

            dismiss();
        });

        spinner = ((AppCompatSpinner) findViewById(R.id.lists_spinner));
        initSpinner();
    }

    private void initSpinner() {
        SQLiteDatabase db = CupboardDbHelper.from(getContext());
        DatabaseCompartment cupboard = cupboard().withDatabase(db);

        final List<ShoppingList> lists = new ArrayList<>();
        // Counts entries per list id in ascending id order, the same order as the list query
        // below, so the two can be walked together. A list with no entries produces no row.
        String sql = "select shoppingListId, count(*) from " + cupboard().getTable(ShoppingList.ShoppingListEntry.class) + " group by shoppingListId order by shoppingListId";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            // When the history list is the only list, a default list is inserted before the lists
            // are read, and the query is run again for a new cursor.
            if (cupboard.query(ShoppingList.class).list().size() == 1) { // only the history list, create default one
                ShoppingList defaultList = new ShoppingList(getContext().getString(R.string.default_list_name));
                cupboard().withDatabase(db).put(defaultList);
                cursor.close();
                cursor = db.rawQuery(sql, null);
            }
            // Runs after the possible re-query, so the position starts at the first row of
            // whichever cursor is now current.
            cursor.moveToFirst();

            Long exceptListId = Preferences.from(getContext()).getHistoryListId();
            for (ShoppingList shoppingList : cupboard.query(ShoppingList.class).orderBy("_id").query()) {
                // Merge step over two id-ascending sequences: rows for smaller ids are skipped.
                // With rows (1,3) and (4,2) and lists 1, 2 and 4, list 1 gets 3, list 2 gets 0
                // because the cursor already sits at 4, and list 4 gets 2.
                while (!cursor.isAfterLast() && cursor.getLong(0) < shoppingList.getID())
                    cursor.moveToNext();
                shoppingList.setProductsCount(cursor.isAfterLast() || cursor.getLong(0) != shoppingList.getID() ? 0 : cursor.getInt(1));
                // equals copes with a null history id, and in that case every list is kept.
                if (!shoppingList.getID().equals(exceptListId)) // do not add history list
                    lists.add(shoppingList);
            }
            cursor.close();
        }
        db.close();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions match indexes in lists because the adapter is built from that
                // same list in the same order.
                AddProductToListDialog.this.shoppingList = lists.get(position);
                ((AppCompatButton) findViewById(R.id.add_product_button)).setText(getContext().getString(R.string.lists_add_list, AddProductToListDialog.this.shoppingList.getName()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AddProductToListDialog.this.shoppingList = null;
                ((AppCompatButton) findViewById(R.id.add_product_button)).setText(getContext().getString(R.string.lists_add));
            }
        });

        ListsSpinnerAdapter spinnerArrayAdapter = new ListsSpinnerAdapter(getContext(), R.layout.item_spinner_list,
                lists.toArray(new ShoppingList[lists.size()]));
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_list);
        spinner.setAdapter(spinnerArrayAdapter);
    }
}
