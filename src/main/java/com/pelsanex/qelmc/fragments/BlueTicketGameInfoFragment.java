/*
 * Introduces the blue ticket game. It shows the next draw's date range and one button whose label
 * and destination depend on whether a current ticket is stored. onResume sets the label, registers
 * for bus events and starts GetNextDrawV4Task, and a Draw event then fills the date text while the
 * fragment is resumed.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.pelsanex.blueticket.activities.BlueTicketGameInfoActivity;
import com.pelsanex.blueticket.activities.BlueTicketGameListActivity;
import com.pelsanex.ezauth.json.Draw;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.GetNextDrawV4Task;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BlueTicketGameInfoFragment extends Fragment {

    private AppCompatButton nextButton;
    private TextView gameDatesText;

    private static final String ARG_DIALOG = "dialog";

    public static BlueTicketGameInfoFragment build(boolean isDialog) {
        BlueTicketGameInfoFragment fragment = new BlueTicketGameInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_DIALOG, isDialog);
        fragment.setArguments(bundle);
        return fragment;
    }

    public BlueTicketGameInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blue_ticket_game_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(v -> {
            // consume clicks so they don't reach the views underneath
        });
        nextButton = (AppCompatButton) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(v -> onNext());
        gameDatesText = (TextView) view.findViewById(R.id.game_dates_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on each resume, so the label matches the stored ticket after returning from
        // another screen.
        nextButton.setText(Preferences.from(getContext()).hasCurrentBlueTicket() ? R.string.blue_ticket_resume_game : R.string.blue_ticket_learn_more);
        EventBus.getDefault().register(this);
        AsyncExecutor.create().execute(new GetNextDrawV4Task());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so Draw events reach this fragment only while
        // it is resumed.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Draw nextDraw) {
        // The text stays unchanged unless both dates are present. Each date is formatted in the
        // device locale and upper-cased, then placed between the fixed words "DU" and "AU".
        if (nextDraw != null && nextDraw.getStartDate() != null && nextDraw.getEndDate() != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            gameDatesText.setText("DU " + simpleDateFormat.format(nextDraw.getStartDate()).toUpperCase() + " AU " + simpleDateFormat.format(nextDraw.getEndDate()).toUpperCase());
        }
    }

    /**
     * With a stored ticket, a logged-in player goes to the game list and a logged-out player goes
     * to MainActivity on its account fragment; without a ticket, the info activity opens.
     */
    private void onNext() {

        if (Preferences.from(getContext()).hasCurrentBlueTicket()) {

            if (EZPlayer.instance().isLoggedIn()) {
                startActivity(new Intent(getActivity(), BlueTicketGameListActivity.class));
            } else {
                startActivity(new Intent(getActivity(), MainActivity.class).putExtra("start_fragment", "account"));
            }
        } else {
            startActivity(new Intent(getActivity(), BlueTicketGameInfoActivity.class));
        }
    }

}
