/*
 * Intro screen for the blue ticket game: it shows the current draw's date range, a two-page pager
 * of game principles, a rules menu entry and a start button. Start sends logged-in players to the
 * game list and everyone else to the main activity's account screen, and this screen finishes
 * either way. The navbar's scan action starts a loop: the scanner opens, then the scan result
 * screen, then the scanner again for as long as no product is found. The screen is registered on
 * the bus from onResume to onPause, and each resume launches a next-draw task in the background.
 */
package com.pelsanex.blueticket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelsanex.ezauth.json.Draw;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.activities.QelmcScanActivity;
import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.GetNextDrawV4Task;
import com.pelsanex.qelmc.views.NavbarView;
import com.github.jrejaud.viewpagerindicator2.CirclePageIndicator;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BlueTicketGameInfoActivity extends AppCompatActivity implements NavbarView.NavbarNavigator {

    /**
     * These request codes let onActivityResult tell the scanner's answer apart from the scan
     * result screen's answer.
     */
    private static final int REQUEST_SCAN  = 0;
    private static final int REQUEST_SHOW_RESULT = 1;

    private NavbarView navbarView;
    private TextView gameDatesText;
    private ViewPager gamePrinciplePager;
    private CirclePageIndicator gamePrinciplePageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_ticket_game_info);

        // Finding views
        navbarView = findViewById(R.id.navbar_view);
        navbarView.setNavigator(this);
        gameDatesText = findViewById(R.id.game_dates_text);
        gamePrinciplePager = findViewById(R.id.view_pager);
        gamePrinciplePageIndicator = findViewById(R.id.indicator);

        // Setting pager
        gamePrinciplePager.setAdapter(new GamePrincipleAdapter());
        gamePrinciplePageIndicator.setViewPager(gamePrinciplePager);

        // Setting click listener
        findViewById(R.id.start_game_button).setOnClickListener((View.OnClickListener) view -> startGame());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SCAN:
                // The scanner returns the scanned code in the contents extra, which is passed on
                // as ean with scan mode set to scan. A cancelled scan ends the loop.
                if (resultCode == RESULT_OK) {
                    // Process scan
                    Intent showScanResultIntent = new Intent(this, ScanResultActivity.class)
                            .putExtra("ean", data.getStringExtra("contents"))
                            .putExtra("scan_mode", "scan");
                    startActivityForResult(showScanResultIntent, REQUEST_SHOW_RESULT);
                }
                return;
            case REQUEST_SHOW_RESULT:
                if (resultCode == RESULT_OK) {
                    // A missing result intent or a false result_found flag reopens the scanner, so
                    // the player keeps scanning until a product is found or a screen is cancelled.
                    if (data == null || !data.getBooleanExtra("ScanResultActivity.result_found", false)) {
                        startActivityForResult(new Intent(this, QelmcScanActivity.class), REQUEST_SCAN);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_game_rules, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Super runs first so standard items keep their handling; the rules entry then reports the
        // selection as consumed.
        boolean success = super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_game_rules) {
            startActivity(new Intent(this, BlueTicketGameRulesActivity.class));
            success = true;
        }
        return success;
    }

    @Override
    protected void onStart() {
        super.onStart();
        navbarView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Registration happens before the task is launched, so any event posted after this point
        // reaches this activity's handlers.
        AsyncExecutor.create().execute(new GetNextDrawV4Task());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        navbarView.onStop();
    }

    // NavbarNavigator
    @Override
    public void openScan() {
        startActivityForResult(new Intent(this, QelmcScanActivity.class), REQUEST_SCAN);
    }

    @Override
    public void openHistory() {
        openMainActivity("history");
    }

    @Override
    public void openLists() {
        openMainActivity("lists");
    }
    // END NavbarNavigator

    public void onEventMainThread(Draw d) {
        // Builds "DU <start> AU <end>", where each date has the day, the full month name and the
        // year in the device locale, uppercased.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        gameDatesText.setText("DU " + sdf.format(d.getStartDate()).toUpperCase() +
                " AU " + sdf.format(d.getEndDate()).toUpperCase());
    }

    /**
     * Passes the fragment name in the start_fragment extra, then finishes so this screen leaves
     * the back stack.
     */
    private void openMainActivity(String fragmentToOpen) {
        startActivity(new Intent(this, MainActivity.class).putExtra("start_fragment", fragmentToOpen));
        finish();
    }

    private void startGame() {
        // A user who is not logged in is sent to the main activity's sign-in screen instead of the
        // game list.
        if (EZPlayer.instance().isLoggedIn()) {
            // Finishing removes this intro from the back stack once a logged-in player moves on to
            // the list.
            startActivity(new Intent(this, BlueTicketGameListActivity.class));
            finish();
        }
        else
            openMainActivity("account");
    }

    /**
     * Adapter over two fixed principle strings; each page is a centered blue TextView, and that
     * TextView also serves as the page's key.
     */
    private static class GamePrincipleAdapter extends PagerAdapter {

        private static final int[] principles = {R.string.blue_ticket_game_principles_1, R.string.blue_ticket_game_principles_2};

        @Override
        public int getCount() {
            return principles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            TextView pagerItemText = new TextView(container.getContext());
            pagerItemText.setText(principles[position]);
            pagerItemText.setTextColor(ContextCompat.getColor(container.getContext(), R.color.blue));
            pagerItemText.setGravity(Gravity.CENTER_HORIZONTAL);

            // ViewPager passes the returned TextView back to destroyItem and isViewFromObject,
            // which is why isViewFromObject compares by identity.
            container.addView(pagerItemText, 0);
            return pagerItemText;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
