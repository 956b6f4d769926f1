/*
 * Shows the survey prompt layout; close just finishes, while start opens SurveyWrapperActivity and
 * then finishes, so the prompt never stays on the back stack.
 */
package com.pelsanex.qelmc.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelsanex.qelmc.R;

/**
 * Survey asking modal activity
 */
public class SurveyAskActivity extends Activity {

	private final View.OnClickListener onCloseClicked = v -> finish();

	private final View.OnClickListener onStartClicked = v -> {
		startActivity(new Intent(SurveyAskActivity.this, SurveyWrapperActivity.class));
		finish();
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_startsurvey);

		findViewById(R.id.close_button).setOnClickListener(onCloseClicked);
		findViewById(R.id.start_button).setOnClickListener(onStartClicked);
	}

}
