/*
 * Lets the user type a barcode by hand. confirm returns the text as "contents" with RESULT_OK and
 * finishes, or shows an invalid-barcode dialog when the field is empty. Leaving any other way
 * returns RESULT_CANCELED.
 */
package com.pelsanex.qelmc.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.util.ErrorDialog;

public class ScanManualEntryActivity extends ActionBarActivity {

	private TextView codeText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scan_manualentry);
		
		codeText = (TextView) findViewById(R.id.code_text);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(null);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE);
		
		setResult(RESULT_CANCELED);
	}
	
	public void confirm(View v) {
		String code = codeText.getText().toString();
		
		// Only null or zero-length text is refused, so any other text, including spaces alone, is
		// returned as it is.
		if (TextUtils.isEmpty(code)) {
			ErrorDialog.showDialog(getSupportFragmentManager(), getString(R.string.error_invalidbarcode), false);
		}
		else {
			Intent data = new Intent();
			data.putExtra("contents", code);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
