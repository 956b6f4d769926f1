/*
 * Lists the signed-in player's gift cards in a grid with their count and total value, or shows a
 * no-cards message with chance counts when there are none. Each onResume posts background tasks
 * for the session player, the gift cards and the draw list, and their results arrive through
 * EventBus on the main thread while the activity is resumed. init needs both the player and the
 * gift cards, so whichever of the two arrives second triggers it, while a draw list only sets the
 * next draw date. Tapping a card opens GameGiftcardActivity with that card's fields as extras.
 */
package com.pelsanex.qelmc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsanex.ezauth.json.Card;
import com.pelsanex.ezauth.json.DrawsCmd;
import com.pelsanex.ezauth.json.GiftCards;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.adapters.GiftcardsAdapter;
import com.pelsanex.qelmc.tasks.GetDrawsListTask;
import com.pelsanex.qelmc.tasks.GetGiftCardsTask;
import com.pelsanex.qelmc.tasks.GetSessionPlayerTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Activity to view the gift cards won in the game !
 */
public class GameGiftcardsActivity extends AppCompatActivity {

    private TextView hasgiftsText, stateText, nextDrawDateText, giftcardsCountText, totalText, numberOfChanceText, gameChancesWonText;
    private View loadingProgress, giftcardsFrame, nextdrawWrapper;
    private View totalLayout;
    private GridView giftcardsList;

    /**
     * Both fields stay set after the first load, so on later resumes each new Player or GiftCards
     * event can run init again, using the other field's earlier value.
     */
    private GiftCards loadedGiftCards;
    private Player loadedPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Set the ErrorDialog configuration
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(
                new ErrorDialogConfig(getResources(), R.string.error_noconnectiontitle, R.string.error_noconnectiontext));

        super.onCreate(savedInstanceState);

        //Layout
        setContentView(R.layout.activity_game_giftcards);

        //Find references
        loadingProgress = findViewById(R.id.loading_progress);
        giftcardsFrame = findViewById(R.id.giftcards_frame);
        hasgiftsText = (TextView) findViewById(R.id.hasgifts_text);
        stateText = (TextView) findViewById(R.id.state_text);
        giftcardsList = (GridView) findViewById(R.id.giftcards_list);
        nextdrawWrapper = findViewById(R.id.nextdraw_content);
        nextDrawDateText = (TextView) findViewById(R.id.nextdraw_date_text);
        numberOfChanceText = (TextView) findViewById(R.id.number_of_chance_text);
        gameChancesWonText = (TextView) findViewById(R.id.game_chances_won);
        totalText = (TextView) findViewById(R.id.total_text);
        giftcardsCountText = (TextView) findViewById(R.id.giftcards_count_text);
        totalLayout = findViewById(R.id.total_layout);

        //Remove the icon
        ActionBar ab = getSupportActionBar();
        ab.setIcon(null);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        // With the game V2 preference off, the state, next draw and chance views start hidden;
        // init's no-cards path later shows stateText again.
        if(!Preferences.from(this).isGameV2Enabled()){
            stateText.setVisibility(View.GONE);
            nextdrawWrapper.setVisibility(View.GONE);
            numberOfChanceText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
        ErrorDialogManager.attachTo(this, true);

        //Ask for the player, the gift cards and the draws
        AsyncExecutor.create().execute(new GetSessionPlayerTask(Preferences.from(this)));
        // These fetches run again on every resume and may finish in any order; the handlers below
        // work with either order.
        AsyncExecutor.create().execute(new GetGiftCardsTask());
        AsyncExecutor.create().execute(new GetDrawsListTask());

        AsyncExecutor.create().execute(new RegisterTrackingTask("/account/giftCards"));
    }

    /**
     * A NoSession result means no player is logged in, so the screen closes itself.
     */
    public void onEventMainThread(GetSessionPlayerTask.NoSession result) {
        //No session ended here ? We should be logged
        finish();
    }

    public void onEventMainThread(Player p) {
        loadedPlayer = p;

        if (loadedGiftCards != null)
            init();
    }

    public void onEventMainThread(GiftCards giftCards) {
        loadedGiftCards = giftCards;

        // A null GiftCards event is stored but does not start init.
        if (loadedPlayer != null && giftCards != null)
            init();
    }

    public void onEventMainThread(DrawsCmd d) {
        // An empty draw list leaves the date text as it was; otherwise the first draw's date is
        // shown as day, full month name and four-digit year in the device locale.
        if (d.getDraws().isEmpty())
            return;

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        nextDrawDateText.setText(sdf.format(d.getDraws().get(0).getDate()));
    }

    /**
     * Runs only once both loadedPlayer and loadedGiftCards are non-null; a null or empty card list
     * counts as no cards.
     */
    private void init() {
        //Setup the cards into the list or show there is no cards to show
        if (loadedGiftCards.getCards() == null || loadedGiftCards.getCards().isEmpty()) {
             if(Preferences.from(this).isGameV2Enabled()) {
                nextdrawWrapper.setVisibility(View.VISIBLE);
                numberOfChanceText.setText(loadedPlayer.getCumulatedPoints().toString());
                hasgiftsText.setText(getResources().getString(R.string.giftcards_nocards));
                // The current points count both chooses the plural form and fills the chances
                // text, so 1 and 3 points can select different strings.
                numberOfChanceText.setText(getResources().getQuantityString(R.plurals.game_chances, loadedPlayer.getCurrentPoints().intValue(),
                        loadedPlayer.getCurrentPoints()));
                gameChancesWonText.setText(getResources().getQuantityString(R.plurals.game_chances_won, loadedPlayer.getCurrentPoints().intValue()));
            }else {
                hasgiftsText.setText(getResources().getString(R.string.giftcards_nocards));
                stateText.setVisibility(View.VISIBLE);
                nextdrawWrapper.setVisibility(View.GONE);
            }
        }else {
            nextdrawWrapper.setVisibility(View.GONE);

            //Calculate the total
            int total = 0, count=0;
            // Sums each card's value and counts the cards: cards worth 10 and 20 give a total of
            // 30 and a count of 2, shown as the amount and a pluralized count.
            for (Card c : loadedGiftCards.getCards()) {
                total += c.getValue();
                count++;
            }
            totalText.setText(getString(R.string.giftcards_amount, total));
            //Show the number of gift cards you got
            giftcardsCountText.setText(getResources().getQuantityString(R.plurals.giftcards_giftcards, count, count));
            totalLayout.setVisibility(View.VISIBLE);
            hasgiftsText.setText(R.string.giftcards_thanks);
            stateText.setText(R.string.giftcards_thanks_description);

            // The adapter holds the same card list, and onCardClicked reads cards back from it by
            // position.
            giftcardsList.setAdapter(new GiftcardsAdapter(this, loadedGiftCards.getCards()));
            giftcardsList.setVisibility(View.VISIBLE);
            giftcardsList.setOnItemClickListener(onCardClicked);
        }

        //Show the entire content
        Animations.fadeFlip(giftcardsFrame, loadingProgress);
    }


    //Fires that an item from the grid has been clicked
    private final AdapterView.OnItemClickListener onCardClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long put) {
            // The clicked card's fields are sent under the keys GameGiftcardActivity reads. A
            // missing validity date is sent as -1, which that screen treats as no date, and the
            // value is narrowed with intValue to match the int extra read there.
            Card c = (Card) giftcardsList.getAdapter().getItem(position);

            GameGiftcardsActivity.this.startActivity(new Intent(GameGiftcardsActivity.this, GameGiftcardActivity.class)
                    .putExtra("card_shortcode", c.getShortCode())
                    .putExtra("card_gencode", c.getGencod())
                    .putExtra("card_validity", c.getValidityDate() == null ? -1 : c.getValidityDate().getTime())
                    .putExtra("card_value", c.getValue().intValue())
                    .putExtra("card_status", c.getStatus()));
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

}
