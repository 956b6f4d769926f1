/*
 * Loads the last draw on every resume through a background task, then shows its date and winners
 * when EventBus delivers the DrawResult on the main thread. The subscription lasts from onResume
 * to onPause, so results reach this screen only while it is resumed.
 */
package com.pelsanex.qelmc.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.ezauth.json.DrawResult;
import com.pelsanex.ezauth.json.DrawWinner;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.GetDrawResultTask;
import com.pelsanex.qelmc.util.Animations;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows the result of the last draw: its date and the winners with their scan counts.
 */
public class DrawResultActivity extends AppCompatActivity {

    /**
     * Formats the date as day, full month name and year in the default locale at creation, for
     * example "02 March 2015".
     */
    private final DateFormat drawDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

    private View loadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_result);
        setTitle(R.string.draw_result_title);

        loadingProgress = findViewById(R.id.loading_progress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers before the task starts, so its result cannot be posted before this activity
        // subscribes.
        EventBus.getDefault().register(this);

        // The task always posts a DrawResult, with an empty winner list when there is none.
        AsyncExecutor.create().execute(new GetDrawResultTask());
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds the date line and the winner list on each delivery, and hides the date line when
     * the result carries no date.
     */
    public void onEventMainThread(DrawResult drawResult) {
        TextView dateText = (TextView) findViewById(R.id.draw_date_text);
        if (drawResult.getDate() != null) {
            dateText.setText(getString(R.string.draw_result_date, drawDateFormat.format(drawResult.getDate())));
            dateText.setVisibility(View.VISIBLE);
        } else {
            dateText.setVisibility(View.GONE);
        }

        ListView winnersList = (ListView) findViewById(R.id.winners_list);
        // The ListView shows empty_text in place of the rows when the adapter has no winners.
        winnersList.setEmptyView(findViewById(R.id.empty_text));
        // Uses the platform two-line row. super.getView inflates or reuses the row and sets text1
        // from the item's toString, and the text is then replaced below.
        winnersList.setAdapter(new ArrayAdapter<DrawWinner>(this, android.R.layout.simple_list_item_2, android.R.id.text1, drawResult.getWinnerList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // getQuantityString picks the plural form for the scan count and also passes that
                // count as the format argument.
                DrawWinner winner = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(winner.getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(getResources().getQuantityString(R.plurals.draw_result_scans, winner.getScans(), winner.getScans()));
                return row;
            }
        });

        // Shown once per screen; a later refresh only replaces the content.
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            Animations.fadeFlip(findViewById(R.id.content_layout), loadingProgress);
        }
    }
}
