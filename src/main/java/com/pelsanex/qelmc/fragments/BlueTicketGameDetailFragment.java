/*
 * Shows one blue ticket in one of two ways: as a four-game chooser, or, once the ticket is
 * registered, as a completed card that flips to reveal the time for each game. onResume rebuilds
 * the screen from the ticket through setBlueTicket, registers for bus events and starts a
 * player-info task; while the fragment is resumed, BlueTicketUpdated and Player events refresh the
 * ticket or the rank text. Tile clicks pass through canPlay, which either starts a game or offers
 * the scanner. The scan result then flows through onActivityResult into ScanResultActivity, and
 * back to the scanner until a match is found.
 */
package com.pelsanex.qelmc.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelsanex.blueticket.activities.BlueTicketGameLauncherActivity;
import com.pelsanex.blueticket.activities.BlueTicketScanActivity;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.ScanResultActivity;
import com.pelsanex.qelmc.dialogs.BlueTicketDialog;
import com.pelsanex.qelmc.events.BlueTicketUpdated;
import com.pelsanex.qelmc.model.BlueTicket;
import com.pelsanex.qelmc.tasks.GetPlayerInfoTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BlueTicketGameDetailFragment extends Fragment {

    /**
     * Tiles for the four games, in the order of the game keys used by onGame1Click to
     * onGame4Click; setBlueTicket sets or clears their click listeners.
     */
    private RelativeLayout game1Layout;
    private RelativeLayout game2Layout;
    private RelativeLayout game3Layout;
    private RelativeLayout game4Layout;

    private ImageView checkGame1Image;
    private ImageView checkGame2Image;
    private ImageView checkGame3Image;
    private ImageView checkGame4Image;

    /**
     * setBlueTicket hides all three panels, then shows the completed panel for a registered ticket
     * or the chooser otherwise; the detail panel appears only through the flip in
     * showHideGameDetail.
     */
    private View gameCompletedView;
    private View gameChooserView;
    private View gameDetailView;

    private TextView drawingDateText;
    private TextView totalTimeText, game1TimeText, game2TimeText, game3TimeText, game4TimeText, totalTime2Text;
    private TextView playerRankText;

    private static final String ARG_BLUE_TICKET = "blue_ticket";
    private static final String ARG_IS_CURRENT_TICKET = "is_current_ticket";

    /**
     * Let onActivityResult tell a scanner result from the scan-result screen returning.
     */
    private static final int REQUEST_SCAN = 0;
    private static final int REQUEST_SHOW_RESULT = 1;

    /**
     * For the current ticket this is replaced from Preferences on every setBlueTicket call, so the
     * copy from the arguments matters only for other tickets.
     */
    private BlueTicket blueTicket;
    private boolean isCurrentTicket;

    /**
     * Stores both values in the arguments so onCreate can restore them when the system recreates
     * the fragment.
     */
    public static BlueTicketGameDetailFragment build(BlueTicket blueTicket, boolean isCurrentTicket) {
        BlueTicketGameDetailFragment fragment = new BlueTicketGameDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BLUE_TICKET, blueTicket);
        args.putBoolean(ARG_IS_CURRENT_TICKET, isCurrentTicket);
        fragment.setArguments(args);
        return fragment;
    }

    public BlueTicketGameDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment has to be created
        // through build; the flag defaults to false when absent.
        blueTicket = (BlueTicket) getArguments().getSerializable(ARG_BLUE_TICKET);
        isCurrentTicket = getArguments().getBoolean(ARG_IS_CURRENT_TICKET, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blue_ticket_game_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Caches every view that setBlueTicket and showHideGameDetail touch; onResume runs after
        // this, so the fields are filled before the first refresh.
        game1Layout = (RelativeLayout) view.findViewById(R.id.game1_layout);
        game2Layout = (RelativeLayout) view.findViewById(R.id.game2_layout);
        game3Layout = (RelativeLayout) view.findViewById(R.id.game3_layout);
        game4Layout = (RelativeLayout) view.findViewById(R.id.game4_layout);

        checkGame1Image = (ImageView) view.findViewById(R.id.check_game1_image);
        checkGame2Image = (ImageView) view.findViewById(R.id.check_game2_image);
        checkGame3Image = (ImageView) view.findViewById(R.id.check_game3_image);
        checkGame4Image = (ImageView) view.findViewById(R.id.check_game4_image);

        gameCompletedView = view.findViewById(R.id.game_completed_layout);
        gameChooserView = view.findViewById(R.id.game_chooser_layout);
        gameDetailView = view.findViewById(R.id.game_detail_layout);

        drawingDateText = (TextView) view.findViewById(R.id.drawing_date_text);
        totalTimeText = (TextView) view.findViewById(R.id.total_time_text);
        playerRankText = (TextView) view.findViewById(R.id.player_rank_text);
        // The detail link flips the completed card over to the per-game times; the close button
        // below flips it back.
        view.findViewById(R.id.detail_text).setOnClickListener(v -> showHideGameDetail(true));

        totalTime2Text = (TextView) view.findViewById(R.id.total_time2_text);
        game1TimeText = (TextView) view.findViewById(R.id.game1_time_text);
        game2TimeText = (TextView) view.findViewById(R.id.game2_time_text);
        game3TimeText = (TextView) view.findViewById(R.id.game3_time_text);
        game4TimeText = (TextView) view.findViewById(R.id.game4_time_text);
        view.findViewById(R.id.close_button).setOnClickListener(v -> showHideGameDetail(false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so progress made while a game activity was in front shows on
        // return, even though bus events are not received while paused.
        setBlueTicket();
        EventBus.getDefault().register(this);
        // Runs GetPlayerInfoTask on a background thread; Player events that arrive on the bus are
        // handled by onEventMainThread(Player).
        AsyncExecutor.create().execute(new GetPlayerInfoTask());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chains the two screens. A successful scan opens ScanResultActivity with the scanned
        // contents as "ean". When that screen returns OK without its found flag, or with no data
        // at all, the scanner opens again, so the loop ends only on a match or a cancel.
        switch (requestCode) {
            case REQUEST_SCAN:
                if (resultCode == Activity.RESULT_OK) {
                    startActivityForResult(new Intent(getActivity(), ScanResultActivity.class)
                            .putExtra("ean", data.getStringExtra("contents"))
                            .putExtra("scan_mode", "scan"), REQUEST_SHOW_RESULT);
                }
                // The scan case returns before super.onActivityResult; only the result-screen case
                // and unknown codes reach it.
                return;
            case REQUEST_SHOW_RESULT:
                if (resultCode == Activity.RESULT_OK && (data == null || !data.getBooleanExtra("ScanResultActivity.result_found", false))) {
                    startActivityForResult(new Intent(getActivity(), BlueTicketScanActivity.class), REQUEST_SCAN);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onEventMainThread(BlueTicketUpdated event) {
        if (blueTicket != null && event.id.equals(blueTicket.getId())) {
            setBlueTicket();
        }
    }

    public void onEventMainThread(Player player) {
        // A null or zero national rank counts as no rank. Otherwise the rank picks the plural
        // form: rank 1, for example, selects the quantity string for 1. That string is embedded in
        // blue_ticket_ranking and parsed as HTML.
        if (player.getNatRank() == null || player.getNatRank().intValue() == 0) {
            playerRankText.setText(getString(R.string.blue_ticket_rank_not_available));
        } else {
            playerRankText.setText(Html.fromHtml(getString(R.string.blue_ticket_ranking, getResources().getQuantityString(R.plurals.blue_ticket_rank, player.getNatRank().intValue(), player.getNatRank()))));
        }
    }

    /**
     * Each branch sets visibility, listeners and backgrounds explicitly, because the same views
     * are reused on every refresh.
     */
    private void setBlueTicket() {
        if (isCurrentTicket) {
            blueTicket = Preferences.from(getActivity()).getCurrentBlueTicket();
        }

        gameCompletedView.setVisibility(View.GONE);
        gameChooserView.setVisibility(View.GONE);
        gameDetailView.setVisibility(View.GONE);

        if (blueTicket.isRegistered()) {
            gameCompletedView.setVisibility(View.VISIBLE);
            // Undoes any scale or rotation left on the two flip faces, so after a refresh the
            // completed face is shown square-on.
            gameCompletedView.setScaleX(1f);
            gameCompletedView.setScaleY(1f);
            gameCompletedView.setRotationY(0f);

            gameDetailView.setScaleX(1f);
            gameDetailView.setScaleY(1f);
            gameDetailView.setRotationY(0f);

            // A registered ticket is not played any more, so the tiles lose their click handlers.
            game1Layout.setOnClickListener(null);
            game2Layout.setOnClickListener(null);
            game3Layout.setOnClickListener(null);
            game4Layout.setOnClickListener(null);

            // The draw date is formatted as day, full month name and year in the device locale.
            drawingDateText.setText(getString(R.string.blue_ticket_draw_date, new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(blueTicket.drawDate)));
            totalTimeText.setText(getString(R.string.blue_ticket_time_completed, blueTicket.totalTimeDisplay()));
            totalTime2Text.setText(getString(R.string.blue_ticket_time, blueTicket.totalTimeDisplay()));
            game1TimeText.setText(getString(R.string.blue_ticket_time, blueTicket.cuistoGameTimeDisplay()));
            game2TimeText.setText(getString(R.string.blue_ticket_time, blueTicket.laTaupeGameTimeDisplay()));
            game3TimeText.setText(getString(R.string.blue_ticket_time, blueTicket.regionsGameTimeDisplay()));
            game4TimeText.setText(getString(R.string.blue_ticket_time, blueTicket.caddieGameTimeDisplay()));

        } else {
            gameChooserView.setVisibility(View.VISIBLE);
            game1Layout.setOnClickListener(view -> onGame1Click());
            game2Layout.setOnClickListener(view -> onGame2Click());
            game3Layout.setOnClickListener(view -> onGame3Click());
            game4Layout.setOnClickListener(view -> onGame4Click());

            // A completed game gets its filled corner background and a check mark; an open one
            // gets the outline background with the mark hidden.
            if (blueTicket.isCuistoGameCompleted()) {
                game1Layout.setBackgroundResource(R.drawable.haut_gauche_full);
                checkGame1Image.setVisibility(View.VISIBLE);
            } else {
                game1Layout.setBackgroundResource(R.drawable.ticket_contour_haut_gauche);
                checkGame1Image.setVisibility(View.GONE);
            }

            if (blueTicket.isLaTaupeGameCompleted()) {
                game2Layout.setBackgroundResource(R.drawable.haut_droit_full);
                checkGame2Image.setVisibility(View.VISIBLE);
            } else {
                game2Layout.setBackgroundResource(R.drawable.ticket_contour_haut_droit);
                checkGame2Image.setVisibility(View.GONE);
            }

            if (blueTicket.isRegionsGameCompleted()) {
                game3Layout.setBackgroundResource(R.drawable.bas_gauche_full);
                checkGame3Image.setVisibility(View.VISIBLE);
            } else {
                game3Layout.setBackgroundResource(R.drawable.ticket_contour_bas_gauche);
                checkGame3Image.setVisibility(View.GONE);
            }

            if (blueTicket.isCaddieGameCompleted()) {
                game4Layout.setBackgroundResource(R.drawable.bas_droit_full);
                checkGame4Image.setVisibility(View.VISIBLE);
            } else {
                game4Layout.setBackgroundResource(R.drawable.ticket_contour_bas_droit);
                checkGame4Image.setVisibility(View.GONE);
            }
        }

        // The result is ignored; this call only shows the no-life dialog when the ticket has no
        // lives, on every refresh, registered or not.
        canPlay();
    }


    /**
     * Each tile passes its own game key to BlueTicketGameLauncherActivity.buildIntent. When
     * canPlay refuses, it has already shown its dialog.
     */
    private void onGame1Click() {
        if (canPlay()) {
            Intent intent = BlueTicketGameLauncherActivity.buildIntent(getActivity(), "gameChefCuisto");
            startActivity(intent);
        }
    }

    private void onGame2Click() {
        if (canPlay()) {
            Intent intent = BlueTicketGameLauncherActivity.buildIntent(getActivity(), "gameLaTaupeDesPrix");
            startActivity(intent);
        }
    }

    private void onGame3Click() {
        if (canPlay()) {
            Intent intent = BlueTicketGameLauncherActivity.buildIntent(getActivity(), "gameLeTourDeNosRegions");
            startActivity(intent);
        }
    }

    private void onGame4Click() {
        if (canPlay()) {
            Intent intent = BlueTicketGameLauncherActivity.buildIntent(getActivity(), "gameCaddieARemplir");
            startActivity(intent);
        }
    }

    /**
     * Returns true when the ticket has lives. Otherwise it returns false and shows a dialog:
     * confirming opens the scanner under REQUEST_SCAN, which feeds onActivityResult, and
     * cancelling does nothing. The context is cast to Activity, so the fragment must be attached
     * to one.
     */
    private boolean canPlay() {
        if (!blueTicket.hasLive()) {
            BlueTicketDialog.createAndShowDialog((Activity) getContext(), R.string.blue_ticket_no_life_title, R.string.blue_ticket_no_life_message, R.string.blue_ticket_lets_go, R.string.blue_ticket_stop, new BlueTicketDialog.DialogListener() {

                @Override
                public void onConfirmation() {
                    startActivityForResult(new Intent(getActivity(), BlueTicketScanActivity.class), REQUEST_SCAN);
                }

                @Override
                public void onCancellation() {
                    // do nothing
                }
            });
            return false;
        } else {
            return true;
        }
    }


    /**
     * Feeds Animations.FlipListener a fraction from 0 to 1 over one second. Calling reverse on a
     * fresh animator plays it from 1 back to 0, so showing and hiding share one listener and one
     * duration.
     */
    private void showHideGameDetail(boolean show) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(new Animations.FlipListener(gameCompletedView, gameDetailView));
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (show) {
            valueAnimator.start();
        } else {
            valueAnimator.reverse();
        }
    }
}
