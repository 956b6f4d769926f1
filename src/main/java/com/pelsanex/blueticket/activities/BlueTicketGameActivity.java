/*
 * Base screen for the blue ticket mini-games: it lays out a title, the ticket info view and a game
 * area, and drives a subclass-provided GameSurfaceView through resume, pause, reset and cleanup. A
 * subclass must call setGamePanel after super.onCreate, because gameLayout is only found there. It
 * must also call setGamePanel before addBackground, because addBackground reconfigures the game
 * view. The screen is kept on only while the activity is resumed.
 */
package com.pelsanex.blueticket.activities;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.blueticket.BlueTicketGameInfoView;
import com.pelsanex.blueticket.gametools.GameSurfaceView;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.util.Util;

public abstract class BlueTicketGameActivity extends AppCompatActivity {

    private BlueTicketGameInfoView blueTicketGameInfoView;
    private RelativeLayout gameLayout;
    private TextView titleText;
    protected GameSurfaceView gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_ticket_game);

        // Finding views
        blueTicketGameInfoView = findViewById(R.id.blue_ticket_game_info_view);
        titleText = findViewById(R.id.title_text);
        gameLayout = findViewById(R.id.game_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The panel is null until the subclass has called setGamePanel.
        if (gameView != null) {
            gameView.resume();
        }
        // Forwarding here and in onPause keeps the info view's bus registration paired with this
        // activity's lifecycle.
        blueTicketGameInfoView.onResume();
        Util.keepScreenOn(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gameView != null) {
            gameView.pause();
        }
        blueTicketGameInfoView.onPause();
        Util.stopKeepScreenOn(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gameView.cleanUp();
        gameView = null;
    }

    protected void setGameTitle(@StringRes int titleId) {
        titleText.setText(titleId);
    }

    protected void setGamePanel(GameSurfaceView gamePanel) {
        this.gameView = gamePanel;
        RelativeLayout.LayoutParams gameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gameParams.addRule(RelativeLayout.BELOW, R.id.title_text);
        // The panel, backgrounds and overlays all fill the area below the title.
        gameLayout.addView(gamePanel, gameParams);
    }

    public void addBackground(View background) {
        RelativeLayout.LayoutParams gameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gameParams.addRule(RelativeLayout.BELOW, R.id.title_text);
        // Index 0 places the background beneath the game panel and under any overlay, since
        // overlays are appended later.
        gameLayout.addView(background, 0, gameParams);

        // Making the SurfaceView transparent so the background shows through
        gameView.setBackgroundColor(Color.TRANSPARENT);
        // A SurfaceView normally draws behind its window. Putting it on top with a transparent
        // pixel format lets the game draw over the background while its empty pixels let the
        // background show.
        gameView.setZOrderOnTop(true);
        gameView.getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    public void addOverlay(View overlay) {
        RelativeLayout.LayoutParams gameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gameParams.addRule(RelativeLayout.BELOW, R.id.title_text);
        // The overlay is appended after the existing children, so it stacks above views added
        // earlier.
        gameLayout.addView(overlay, gameParams);
    }

    protected void retry() {
        gameView.reset();
    }

    /**
     * Subclasses implement this to receive a finished game's outcome, its score, the ean value and
     * the start time.
     */
    protected abstract void onGameFinished(boolean win, int score, String ean, long gameStartedTime);
}
