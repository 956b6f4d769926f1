/*
 * Lets the user type a barcode by hand and returns it to the calling activity in the contents
 * extra with RESULT_OK. Leaving any other way returns RESULT_CANCELED.
 */
package com.pelsanex.qelmc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.util.ErrorDialog;

public class ScanManualEntryActivity extends AppCompatActivity {
	private TextView codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_manualentry);
		codeText = (TextView) findViewById(R.id.code_text);

		ActionBar actbar = getSupportActionBar();
		actbar.setIcon(null);
		actbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

		// Set up front so back, or any exit other than confirm, reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
	}

	/**
	 * Takes a View, the signature of a layout click handler. An empty code keeps the screen open
	 * with an error dialog; any non-empty text is accepted as is.
	 */
	public void confirm(View view) {
		String code = codeText.getText().toString();

		if (TextUtils.isEmpty(code)) {
			ErrorDialog.showDialog(this.getSupportFragmentManager(), getString(R.string.error_invalidbarcode), false);
		} else {
			Intent ret = new Intent();
			// contents is the same key MainActivity reads from scanner results.
			ret.putExtra("contents", code);
			setResult(RESULT_OK, ret);
			finish();
		}
	}
}
