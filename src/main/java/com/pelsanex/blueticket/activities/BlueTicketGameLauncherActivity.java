/*
 * Pre-game screen that describes one of four mini-games, chosen by a string extra, and then
 * launches it. Callers build the intent with buildIntent and one of the GAME_ constants. onCreate
 * maps that value to a title, a description, an illustration and a target game activity. startGame
 * opens that activity and finishes this one, and the embedded ticket info view is resumed and
 * paused along with the screen.
 */
package com.pelsanex.blueticket.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.blueticket.BlueTicketGameInfoView;
import com.pelsanex.blueticket.cuisto.CuistoGameActivity;
import com.pelsanex.blueticket.lataupe.LaTaupeGameActivity;
import com.pelsanex.blueticket.lecaddie.LeCaddieGameActivity;
import com.pelsanex.blueticket.regions.RegionsGameActivity;
import com.pelsanex.qelmc.R;

public class BlueTicketGameLauncherActivity extends AppCompatActivity {

    /**
     * The key is private, so callers pass a game only through buildIntent.
     */
    private static final String EXTRA_GAME = "extraGame";

    /**
     * These are the accepted values for the game extra, and each one selects a single case in
     * onCreate.
     */
    public static final String GAME_LE_TOUR_DE_NOS_REGIONS = "gameLeTourDeNosRegions";
    public static final String GAME_LA_TAUPE_DES_PRIX = "gameLaTaupeDesPrix";
    public static final String GAME_CHEF_CUISTO = "gameChefCuisto";
    public static final String GAME_CADDIE_A_REMPLIR = "gameCaddieARemplir";

    private BlueTicketGameInfoView blueTicketGameInfoView;

    /**
     * Set in onCreate only when the extra matches a known game; otherwise it stays null and
     * startGame does nothing.
     */
    private Intent gameIntent;

    public static Intent buildIntent(Context context, String game) {
        return new Intent(context, BlueTicketGameLauncherActivity.class).putExtra(EXTRA_GAME, game);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_ticket_game_launcher);

        // Finding views
        blueTicketGameInfoView = findViewById(R.id.blue_ticket_game_info_view);
        TextView gameTitleText = findViewById(R.id.game_title_text);
        TextView gameDescriptionText = findViewById(R.id.game_description_text);
        ImageView gameImage = findViewById(R.id.game_image);

        String game = getIntent().getStringExtra(EXTRA_GAME);
        // A String switch compares with equals, so the extra must match a constant exactly, case
        // included.
        switch (game) {
            case GAME_LE_TOUR_DE_NOS_REGIONS:
                gameTitleText.setText(R.string.blue_ticket_game_regions_title);
                gameDescriptionText.setText(R.string.blue_ticket_game_regions_description);
                gameImage.setImageResource(R.drawable.intro_illustration_regions);
                gameIntent = new Intent(this, RegionsGameActivity.class);
                break;
            case GAME_LA_TAUPE_DES_PRIX:
                gameTitleText.setText(R.string.blue_ticket_game_la_taupe_title);
                gameDescriptionText.setText(R.string.blue_ticket_game_la_taupe_description);
                gameImage.setImageResource(R.drawable.taupe_illustration);
                gameIntent = new Intent(this, LaTaupeGameActivity.class);
                break;
            case GAME_CHEF_CUISTO:
                gameTitleText.setText(R.string.blue_ticket_game_chef_cuisto_title);
                gameDescriptionText.setText(R.string.blue_ticket_game_chef_cuisto_description);
                gameImage.setImageResource(R.drawable.chef_cuisto_art);
                gameIntent = new Intent(this, CuistoGameActivity.class);
                break;
            case GAME_CADDIE_A_REMPLIR:
                gameTitleText.setText(R.string.blue_ticket_game_caddie_title);
                gameDescriptionText.setText(R.string.blue_ticket_game_caddie_description);
                gameImage.setImageResource(R.drawable.caddie_illustration);
                gameIntent = new Intent(this, LeCaddieGameActivity.class);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the info view listens for ticket updates only while this screen
        // is in front.
        blueTicketGameInfoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        blueTicketGameInfoView.onPause();
    }

    /**
     * Takes a View so it can serve as a click handler. Because this screen finishes, pressing back
     * in the game skips past the launcher.
     */
    public void startGame(View view) {
        if (gameIntent != null) {
            startActivity(gameIntent);
            finish();
        }
    }
}
