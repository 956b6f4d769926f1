/*
 * Shows the credits screen from its layout under an action bar that keeps the title and an up
 * arrow but drops the icon, then registers a tracking hit for the legals path on a background
 * executor.
 */
package com.pelsanex.qelmc.activities;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;

import de.greenrobot.event.util.AsyncExecutor;

public class InfoCreditsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_credits);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(null);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
		AsyncExecutor.create().execute(new RegisterTrackingTask("/infos/legals"));
	}

}
