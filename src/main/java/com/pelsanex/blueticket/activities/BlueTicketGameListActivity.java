/*
 * Lists the player's blue tickets in a paged view: the current ticket comes first, followed by up
 * to nine past tickets from the Preferences history. A create button, shown only when the current
 * ticket is registered, archives that ticket, stores a fresh one and rebuilds the pager. While
 * resumed, the screen listens on the EventBus for ticket updates, which re-check the button, and
 * for Player data, which sets the chances text. It also starts a player-info task in the
 * background on each resume.
 */
package com.pelsanex.blueticket.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelsanex.blueticket.BlueTicketGameInfoView;
import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.events.BlueTicketUpdated;
import com.pelsanex.qelmc.fragments.BlueTicketGameDetailFragment;
import com.pelsanex.qelmc.model.BlueTicket;
import com.pelsanex.qelmc.tasks.GetPlayerInfoTask;
import com.pelsanex.qelmc.util.Preferences;
import com.github.jrejaud.viewpagerindicator2.CirclePageIndicator;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

public class BlueTicketGameListActivity extends AppCompatActivity {

    private BlueTicketGameInfoView blueTicketGameInfoView;
    private View createNewTicketView;
    private TextView chancesText;
    private ViewPager viewPager;
    private CirclePageIndicator circlePageIndicator;
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_ticket_game_list);

        // Finding views
        blueTicketGameInfoView = findViewById(R.id.blue_ticket_game_info_view);
        createNewTicketView = findViewById(R.id.create_new_ticket_image);
        chancesText = findViewById(R.id.chances_text);
        viewPager = findViewById(R.id.view_pager);
        circlePageIndicator = findViewById(R.id.indicator);

        createNewTicketView.setOnClickListener(this::createNewTicket);

        // Setting view pager
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.ticket_page_margin));
        init();
    }

    private void increaseLives(View view) {
        Preferences.from(this).getCurrentBlueTicket().increaseLives(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Visibility is recomputed on each resume because the stored ticket may have changed while
        // the screen was hidden.
        createNewTicketView.setVisibility(Preferences.from(this).getCurrentBlueTicket().isRegistered() ? View.VISIBLE : View.GONE);
        AsyncExecutor.create().execute(new GetPlayerInfoTask());
        blueTicketGameInfoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        blueTicketGameInfoView.onPause();
    }

    /**
     * Any ticket update re-reads the stored ticket, so the create button follows the ticket's
     * registered state.
     */
    public void onEventMainThread(BlueTicketUpdated blueTicketUpdated) {
        createNewTicketView.setVisibility(Preferences.from(this).getCurrentBlueTicket().isRegistered() ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(Player p) {
        // A null or zero ticket count clears the text. Otherwise the count chooses the plural form
        // and also fills its placeholder; for example, 1 selects the singular form.
        if (p.getNTickets() != null && p.getNTickets().intValue() != 0)
            chancesText.setText(getResources().getQuantityString(R.plurals.blue_ticket_chances, p.getNTickets().intValue(), p.getNTickets()));
        else
            chancesText.setText("");
    }

    /**
     * Builds a new adapter on each call, so calling it again after a ticket change replaces every
     * page instead of appending to them. Page 0 is the current ticket flagged true, and the
     * history follows in list order.
     */
    private void init() {
        Preferences preferences = Preferences.from(this);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());

        // Fill with current ticket
        pagerAdapter.addFragment(BlueTicketGameDetailFragment.build(preferences.getCurrentBlueTicket(), true));
        // And history
        List<BlueTicket> blueTicketHistory = preferences.getTicketsHistory();
        // History is capped at nine entries, so the pager never has more than ten pages; an empty
        // history leaves only the current ticket.
        for (int i = 0; i < blueTicketHistory.size() && i < 9; i++) {
            pagerAdapter.addFragment(BlueTicketGameDetailFragment.build(blueTicketHistory.get(i), false));
        }
        viewPager.setAdapter(pagerAdapter);

        // Indicator
        circlePageIndicator.setViewPager(viewPager);
    }

    private void createNewTicket(View view) {
        // Retrieve current ticket
        Preferences preferences = Preferences.from(this);
        BlueTicket currentBlueTicket = preferences.getCurrentBlueTicket();
        // Adding to history
        preferences.addBlueTicketToHistory(currentBlueTicket);
        // Creating new one and storing it
        new BlueTicket().save(this);
        // Updating view
        createNewTicketView.setVisibility(View.GONE);
        init();
    }

    /**
     * Holds prebuilt fragments in insertion order and returns the same instances from getItem. Its
     * name shadows the androidx PagerAdapter inside this class.
     */
    private static class PagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();

        private PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
