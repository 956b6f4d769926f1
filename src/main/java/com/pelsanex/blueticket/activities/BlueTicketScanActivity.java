/*
 * Scan screen for the Blue Ticket game, built on the shared ScanActivity. It inflates its own
 * layout, looks up its views and shows a welcome dialog on how to get a new life, all before
 * calling the superclass onCreate. Each resume refreshes the game info view and shows the stored
 * scan-for-life count out of five. The info view is paused before the superclass pauses. Buttons
 * open manual code entry or the section list for comparable products.
 */
package com.pelsanex.blueticket.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.pelsanex.blueticket.BlueTicketGameInfoView;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.ScanActivity;
import com.pelsanex.qelmc.activities.ScanManualEntryActivity;
import com.pelsanex.qelmc.activities.SelectSectionActivity;
import com.pelsanex.qelmc.dialogs.BlueTicketDialog;
import com.pelsanex.qelmc.util.Preferences;

public class BlueTicketScanActivity extends ScanActivity implements SurfaceHolder.Callback {

    /**
     * Request code that tags the manual-entry launch so its result can be told apart.
     */
    private final static int REQUEST_MANUAL_ENTRY = 0;

    //views
    private BlueTicketGameInfoView blueTicketGameInfoView;
    private TextView scansCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so the superclass starts with this content view
        // already in place.
        setContentView(R.layout.activity_blue_ticket_scan);

        //views
        blueTicketGameInfoView = (BlueTicketGameInfoView)findViewById(R.id.blue_ticket_game_info_view);
        scansCountText = (TextView) findViewById(R.id.scans_count_text);

        //welcome dialog
        BlueTicketDialog.createAndShowDialog(this, true, null, getString(R.string.blue_ticket_how_to_get_a_new_life), getString(R.string.blue_ticket_start), null, null);

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

        blueTicketGameInfoView.onResume();

        //scan for life
        scansCountText.setText(Preferences.from(this).getScanForLife() + "/5");

    }

    @Override
    protected void onPause() {

        blueTicketGameInfoView.onPause();

        super.onPause();

    }

    /**
     * Manual entry click
     * Show ScanManualEntryActivity
     */
    public void onManualClick(View view) {

        //show ScanManualEntryActivity
        Intent intent = new Intent(this, ScanManualEntryActivity.class);
        startActivityForResult(intent, REQUEST_MANUAL_ENTRY);

    }

    /**
     * Comparable products click -> Show sections
     */
    public void onComparableProductsClick(View view) {

        Intent intent = new Intent(this, SelectSectionActivity.class);
        startActivity(intent);

    }

}
