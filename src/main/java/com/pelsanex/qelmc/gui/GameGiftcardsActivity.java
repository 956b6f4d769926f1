/*
 * Shows the player's gift cards, or a next-draw panel when there are none, from data loaded in the
 * background each time the screen resumes. onResume registers on the default EventBus and starts
 * four tasks: session player, gift cards, draws list and tracking. Their results come back as
 * onEventMainThread calls. Whichever of the player and gift-card results arrives second calls
 * init, which fills either the empty-state panel or the card grid. The draws result fills the
 * next-draw text on its own. onPause unregisters, so events posted while paused are not delivered
 * here.
 */
package com.pelsanex.qelmc.gui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.devspark.robototextview.RobotoTypefaceManager;
import com.pelsanex.ezauth.json.Card;
import com.pelsanex.ezauth.json.Draw;
import com.pelsanex.ezauth.json.DrawsCmd;
import com.pelsanex.ezauth.json.GiftCards;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.lists.GiftcardsAdapter;
import com.pelsanex.qelmc.tasks.GetDrawsListTask;
import com.pelsanex.qelmc.tasks.GetGiftCardsTask;
import com.pelsanex.qelmc.tasks.GetSessionPlayerTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.Animations;
import com.pelsanex.qelmc.util.CustomTypefaceSpan;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

import java.text.DateFormat;

/**
 * Activity listing the gift cards of the player.
 */
public class GameGiftcardsActivity extends ActionBarActivity {

    /* GUI components */
    private View loadingProgress, giftcardsFrame;
    private TextView hasgiftsText, stateText;
    private GridView giftcardsList;
    private Button howtouseButton;
    private View nextdrawWrapper;
    private TextView ticketsText, gamebetText;
    private View gamebetButton;
    private TextView nextdrawText;

    /* Runtime */
    private Player loadedPlayer;
    /**
     * Both fields stay null until their event arrives, and init reads both. They are not cleared
     * in onPause, so on a later resume the first new event can find the other field already set
     * from the previous load and call init straight away.
     */
    private GiftCards loadedGiftCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_giftcards);

        // Initialize GUI
        loadingProgress = findViewById(R.id.loading_progress);
        giftcardsFrame = findViewById(R.id.giftcards_frame);
        hasgiftsText = (TextView) findViewById(R.id.hasgifts_text);
        stateText = (TextView) findViewById(R.id.state_text);
        giftcardsList = (GridView) findViewById(R.id.giftcards_list);
        howtouseButton = (Button) findViewById(R.id.howtouse_button);
        nextdrawWrapper = findViewById(R.id.nextdraw_wrapper);
        ticketsText = (TextView) findViewById(R.id.tickets_text);
        gamebetButton = findViewById(R.id.gamebet_button);
        gamebetText = (TextView) findViewById(R.id.gamebet_text);
        nextdrawText = (TextView) findViewById(R.id.draw_text);

        // Init actionbar
        getSupportActionBar().setIcon(null);
        // Clears the icon and shows the title with up navigation, the same action-bar setup used
        // by the other game screens.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration happens before any task is started below, so a fast result is not posted
        // while this activity is still off the bus.
        EventBus.getDefault().register(this);

        // Set up crash dlg
        ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(new ErrorDialogConfig(getResources(),
                R.string.error_noconnectiontitle, R.string.error_noconnectiontext));
        // The factory is a static field shared by every screen, so each resume sets it again with
        // this activity's resources. With the flag set to true, the activity closes once the
        // no-connection error dialog is dismissed.
        ErrorDialogManager.attachTo(this, true);

        // Load player basic data
        AsyncExecutor.create().execute(
                new GetSessionPlayerTask(Preferences.from(this)));

        // Load player data
        AsyncExecutor.create().execute(
                new GetGiftCardsTask());
        // The three loads run on separate executors and can finish in any order, which is why the
        // player and gift-card handlers each check for the other.
        AsyncExecutor.create().execute(
                new GetDrawsListTask());
        
        // Register for tracking
        AsyncExecutor.create().execute(new RegisterTrackingTask("/account/giftCards"));
    }

    /**
     * No session is available: close this activity.
     */
    public void onEventMainThread(GetSessionPlayerTask.NoSession message) {
        // Without a session there is nothing to show, so the screen closes.
        finish();
    }

    /**
     * Player data loaded.
     */
    public void onEventMainThread(Player player) {
        // If the gift cards came first, this second arrival completes the pair and builds the
        // screen.
        loadedPlayer = player;

        if (loadedGiftCards != null) {
            init();
        }
    }
    
    /**
     * Gift cards loaded.
     */
    public void onEventMainThread(GiftCards giftcards) {
        // Mirror of the player handler: init runs only once a player is also held.
        loadedGiftCards = giftcards;

        if (loadedPlayer != null) {
            init();
        }
    }
    
    /**
     * Draws list loaded: show the date of the next draw.
     */
    public void onEventMainThread(DrawsCmd draws) {
        // An empty list swaps the date line for a fixed no-draw message.
        if(draws.getDraws().isEmpty()) {
            nextdrawText.setText(R.string.game_nodraw);
        } else {
            // The first draw in the list is taken as the next one, and its date is formatted with
            // the device's locale format. Both spans run from temp.length() to the end, so only
            // the appended date is enlarged by 1.14 and given the other typeface. For example,
            // with a 15-character prefix and an 8-character date, they cover indices 15 to 23.
            String temp = getString(R.string.game_nextdraw) ;
            DateFormat df = android.text.format.DateFormat.getDateFormat(this);
            SpannableString str = new SpannableString(temp +
                    df.format(((Draw) draws.getDraws().get(0)).getDate()));
            str.setSpan(new RelativeSizeSpan(1.14f), temp.length(), str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(new CustomTypefaceSpan(RobotoTypefaceManager.obtaintTypeface(this, 16)), temp.length(), str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            nextdrawText.setText(str);
        }
    }

    /**
     * Initialize the GUI components with the loadedPlayer and
     * loadedGiftCards data.
     */
    private void init() {
        // Get some infos
        if (loadedGiftCards.getCards().isEmpty()) {
            // Empty state: the next-draw panel shows the player's available tickets and tickets
            // bet, and its button opens the betting screen. The how-to button and the grid are not
            // touched in this branch.
            nextdrawWrapper.setVisibility(View.VISIBLE);

            hasgiftsText.setText(R.string.giftcards_nocards);
            stateText.setText(R.string.giftcards_drawsoon);
            
            ticketsText.setText(loadedPlayer.getAvailableTickets().toString());
            gamebetText.setText(loadedPlayer.getTicketsBet().toString());
            gamebetButton.setOnClickListener(onGamebetClicked);
            
            // Show GUI
            Animations.fadeFlip(giftcardsFrame, loadingProgress);
            
        } else {
            // Get numbers
            int cardscount = 0, giftscount = 0;
            // cardscount ends equal to the list size, and giftscount is the sum of the card
            // values. For example, cards worth 5 and 10 give 2 and 15. The compound += narrows
            // each added value to int.
            for (Card g : loadedGiftCards.getCards()) {
                cardscount++;

                giftscount += g.getValue();
            }

            // Set text
            hasgiftsText.setText(R.string.giftcards_thanks);
            // The spans below rely on the formatted text having a space and " pour" after
            // character offset 10, plus a final word after the last space.
            String temp = getString(R.string.giftcards_youhave, cardscount, giftscount);
            SpannableString str = new SpannableString(temp);
            Typeface typeface = RobotoTypefaceManager.obtaintTypeface(this, 16);
            // The run from offset 10 up to " pour" gets the blue colour and the typeface. Only the
            // first word from offset 10, ending at the next space, gets the 1.6 size.
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)),
                    10, temp.indexOf(" pour", 10), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(new RelativeSizeSpan(1.6f), 10, temp.indexOf(" ", 10), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(new CustomTypefaceSpan(typeface),
                    10, temp.indexOf(" pour", 10), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Everything after the last space is styled orange, with the typeface and the 1.6
            // size.
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),
                    temp.lastIndexOf(" ") + 1, temp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(new CustomTypefaceSpan(typeface),
                    temp.lastIndexOf(" ") + 1, temp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            str.setSpan(new RelativeSizeSpan(1.6f), temp.lastIndexOf(" ") + 1, temp.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            stateText.setText(str);
            
            // Prepare cards list
            howtouseButton.setOnClickListener(onHowtouseClicked);
            howtouseButton.setVisibility(View.VISIBLE);
            // The adapter gets the same card list, and onCardClicked reads cards back from it by
            // grid position.
            giftcardsList.setAdapter(new GiftcardsAdapter(this, loadedGiftCards.getCards()));
            giftcardsList.setVisibility(View.VISIBLE);
            giftcardsList.setOnItemClickListener(onCardClicked);

            // Show GUI
            Animations.fadeFlip(giftcardsFrame, loadingProgress);
        }
    }

    /**
     * Pause registering from event bus
     */
    @Override
    protected void onPause() {
        super.onPause();
        
        // Pairs with the register call in onResume. Results that finish while paused are lost, but
        // the next resume starts all loads again.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * On a card was clicked
     */
    private AdapterView.OnItemClickListener onCardClicked = new AdapterView.OnItemClickListener() {
        
        // Passes the card's fields as extras. The validity date goes as epoch milliseconds and the
        // value is cast to int, so the receiver must read them as long and int.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Get the gift clicked
            Card card = (Card) giftcardsList.getAdapter().getItem(position);

            // Go
            startActivity(new Intent(GameGiftcardsActivity.this, GameGiftcardActivity.class)
                    .putExtra("card_shortcode", card.getShortCode())
                    .putExtra("card_gencode", card.getGencod())
                    .putExtra("card_validity", card.getValidityDate().getTime())
                    .putExtra("card_value", (int) card.getValue())
                    .putExtra("card_status", card.getStatus()));
        }
    };

    /**
     * On the how to use button was clicked. Show the how to use activity
     */
    private View.OnClickListener onHowtouseClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(GameGiftcardsActivity.this,
                    GameHowToUseActivity.class));
        }
    };

    /**
     * On the gamebet button was clicked.
     */
    private View.OnClickListener onGamebetClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(GameGiftcardsActivity.this,
                    GameBetTicketsActivity.class));
        }
    };

}
