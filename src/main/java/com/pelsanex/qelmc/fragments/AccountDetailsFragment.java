/*
 * Shows the signed-in player's account summary: display name, selected shop, chance or ticket
 * count and the next draw date. onViewCreated binds the views. onResume registers on the EventBus
 * and sends the host to history when nobody is logged in. Otherwise it fills the views from the
 * in-memory player and the local Cupboard database, then starts a background draw task. Draw dates
 * reach the view only through the two onEventMainThread handlers, which receive events only
 * between onResume and onPause. Whether the game v2 or v4 preference is on decides which count,
 * plural strings and buttons are shown.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelsanex.ezauth.json.Draw;
import com.pelsanex.ezauth.json.DrawsCmd;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.AccountProfileActivity;
import com.pelsanex.qelmc.activities.DrawResultActivity;
import com.pelsanex.qelmc.activities.GameGiftcardsActivity;
import com.pelsanex.qelmc.activities.GameTop100Activity;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.pelsanex.qelmc.model.Shop;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.GetDrawsListTask;
import com.pelsanex.qelmc.tasks.GetNextDrawV4Task;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.util.QLog;
import com.pelsanex.qelmc.views.NavbarView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

public class AccountDetailsFragment extends Fragment {
    private TextView playerText;
    private TextView selectedshopText;
    private TextView numberOfChanceText;
    private TextView nextDrawDateText;
    private TextView gameChancesWonText;
    private Button top100Button;
    private Button mygiftcardsButton;
    private Button drawResultButton;
    /**
     * Formats a day, the full month name and a four-digit year in the device locale. It is only
     * used from the main-thread event handlers.
     */
    private DateFormat drawDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

    /**
     * Opens the profile in edit mode through the "edit_profile" extra. Both the name text and the
     * shop text use this listener.
     */
    private final View.OnClickListener onPlayerNameClicked = view -> {
        startActivity(new Intent(getActivity(), AccountProfileActivity.class).putExtra("edit_profile", true));
    };

    private final View.OnClickListener onTop100Clicked = view -> {
        startActivity(new Intent(getActivity(), GameTop100Activity.class));
    };

    private final View.OnClickListener onMygiftsClicked = view -> {
        startActivity(new Intent(getActivity(), GameGiftcardsActivity.class));
    };

    public AccountDetailsFragment() { }

    public static AccountDetailsFragment build() {
        return new AccountDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account_details, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playerText = (TextView)view.findViewById(R.id.player_text);
        selectedshopText = (TextView)view.findViewById(R.id.selectedshop_text);
        nextDrawDateText = (TextView)view.findViewById(R.id.nextdraw_date_text);
        numberOfChanceText = (TextView)view.findViewById(R.id.number_of_chance_text);
        gameChancesWonText = (TextView)view.findViewById(R.id.game_chances_won);
        top100Button = (Button)view.findViewById(R.id.top100_button);
        mygiftcardsButton = (Button)view.findViewById(R.id.mygiftcards_button);
        drawResultButton = (Button)view.findViewById(R.id.draw_result_button);

        // Records an "/account" tracking hit off the main thread, once for each time the view is
        // created.
        AsyncExecutor.create().execute(new RegisterTrackingTask("/account"));

        // With the game disabled, the whole next-draw block is hidden, although onResume still
        // writes to its texts.
        if (!Preferences.from(getContext()).isGameEnabled()) {
            view.findViewById(R.id.nextdraw_content).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Tells other bus subscribers which screen now has focus, giving the menu title and this
        // class's simple name.
        EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.menu_myaccount), AccountDetailsFragment.class.getSimpleName()));

        // With no logged-in player, the host navigates to history if it implements NavbarNavigator
        // and is not finishing. The early return leaves the views unfilled, and the bus
        // registration is still undone in onPause.
        if (!EZPlayer.instance().isLoggedIn()) {
            if (getActivity() != null && getActivity() instanceof NavbarView.NavbarNavigator && !getActivity().isFinishing()) {
                ((NavbarView.NavbarNavigator) getActivity()).openHistory();
            }
            return;
        }

        Player player = EZPlayer.instance().getPlayerFromMemory();

        // The database is closed in finally, so it is released whether or not the shop lookup
        // succeeds.
        SQLiteDatabase db = CupboardDbHelper.from(getActivity());
        DatabaseCompartment cb = CupboardFactory.cupboard().withDatabase(db);
        try {
            // The player's panonceau is parsed as the shop's numeric row id. Any failure, such as
            // a non-numeric value or a shop absent from the local table, is caught and logged, and
            // the shop text is left as it was.
            Shop selectedShop = cb.get(Shop.class, Long.parseLong(player.getPanonceau()));
            selectedshopText.setText(selectedShop.getLabel());
        } catch (Exception e) {
            QLog.e(this, "Server reports a player with shop "+player.getPanonceau() + " but we can't find that shop in our database");
        } finally {
            db.close();
        }

        // The name is chosen in this order: the nickname; else the first name and name joined by a
        // space; else the first name alone when the name is empty.
        if (TextUtils.isEmpty(player.getNickname())) {
            if (TextUtils.isEmpty(player.getName())) {
                playerText.setText(player.getFirstname());
            } else {
                playerText.setText(player.getFirstname() + " " + player.getName());
            }
        } else {
            playerText.setText(player.getNickname());
        }

        // v2 wins if both flags are set. If neither is set, the count texts keep their layout
        // values and no draw task starts. In each getQuantityString pair, the first call picks the
        // plural form and also inserts the number, while the second only picks the form.
        if (Preferences.from(getActivity()).isGameV2Enabled()) {
            numberOfChanceText.setText(getResources().getQuantityString(R.plurals.game_chances, player.getCurrentPoints().intValue(), player.getCurrentPoints().intValue()));
            gameChancesWonText.setText(getResources().getQuantityString(R.plurals.game_chances_won, player.getCurrentPoints().intValue()));
            // The next-draw date is filled later, only when a Draw or DrawsCmd event reaches the
            // handlers below.
            AsyncExecutor.create().execute(new GetDrawsListTask());
        } else if (Preferences.from(getActivity()).isGameV4Enabled()) {
            numberOfChanceText.setText(getResources().getQuantityString(R.plurals.blue_tickets, player.getNTickets().intValue(), player.getNTickets().intValue()));
            gameChancesWonText.setText(getResources().getQuantityString(R.plurals.game_chances_won_masculine, player.getNTickets().intValue()));
            AsyncExecutor.create().execute(new GetNextDrawV4Task());
        }

        playerText.setOnClickListener(onPlayerNameClicked);
        selectedshopText.setOnClickListener(onPlayerNameClicked);
        mygiftcardsButton.setOnClickListener(onMygiftsClicked);

        // The draw-result and top-100 buttons exist only for game v2 and are hidden for every
        // other configuration.
        if (Preferences.from(getContext()).isGameV2Enabled()) {
            drawResultButton.setOnClickListener(view -> {
                startActivity(new Intent(getActivity().getApplicationContext(), DrawResultActivity.class));
            });
            drawResultButton.setVisibility(View.VISIBLE);
            top100Button.setOnClickListener(onTop100Clicked);
            top100Button.setVisibility(View.VISIBLE);
        } else {
            top100Button.setVisibility(View.GONE);
            drawResultButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the register call in onResume, so no bus events reach this fragment while it is
        // paused.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Draw nextDraw) {
        // Shows the end date of the posted draw as the next draw date.
        nextDrawDateText.setText(drawDateFormat.format(nextDraw.getEndDate()));
    }

    public void onEventMainThread(DrawsCmd drawsCmd) {
        // An empty list leaves the current text unchanged. Otherwise the first draw is taken as
        // the next one, and it is skipped if its date is null.
        if (drawsCmd.getDraws().isEmpty()) {
            return;
        }

        if (drawsCmd.getDraws().get(0).getDate() != null) {
            nextDrawDateText.setText(drawDateFormat.format(drawsCmd.getDraws().get(0).getDate()));
        }
    }
}
