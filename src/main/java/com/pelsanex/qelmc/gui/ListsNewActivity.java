/*
 * Asks for a name, stores a new empty shopping list under it and returns its id to the caller; an
 * empty name brings up an error dialog and the screen stays open.
 */
package com.pelsanex.qelmc.gui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.ShoppingList;
import com.pelsanex.qelmc.util.ErrorDialog;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class ListsNewActivity extends AppCompatActivity {

	private EditText titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lists_new);
		titleText = (EditText) findViewById(R.id.title_text);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(null);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

		// Cancelled is the default result, so leaving without confirming returns no list id.
		setResult(RESULT_CANCELED);
	}

	public void confirm(View view) {

		String title = titleText.getText().toString();

		// Only an empty string is rejected; a name made only of spaces passes.
		if( TextUtils.isEmpty(title) ) {
			ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_invalidlistname), false);
		}
		else {
			ShoppingList newList = new ShoppingList(title);

			SQLiteDatabase db = CupboardDbHelper.from(this);
			cupboard().withDatabase(db).put(newList);
			db.close();

			Intent data = new Intent();
			// The id is read after put, so the caller receives the id of the stored row;
			// ListsFragment uses it to add a waiting scan to the new list.
			data.putExtra("shopping_list_id", newList.getID());
			setResult(RESULT_OK,data);
			finish();
		}
	}
}
