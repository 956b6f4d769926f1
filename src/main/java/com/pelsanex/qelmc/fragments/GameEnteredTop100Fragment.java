/*
 * Shows the player's score bar after they enter the top 100, plus a button that opens the top-100
 * list. The points passed to build are shown first. Each time the fragment resumes, it registers
 * on the default EventBus and starts GetPlayerInfoTask, and the Player event it produces replaces
 * the shown points. The fragment unregisters on pause, and a tracking hit is sent each time the
 * activity is created.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.GameTop100Activity;
import com.pelsanex.qelmc.tasks.GetPlayerInfoTask;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.views.ScorebarView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class GameEnteredTop100Fragment extends Fragment {
    private ScorebarView scorebarView;
    private Button viewtop100Button;

    /**
     * playerPoints is shown until the refreshed player arrives; -1 (unknown) shows nothing.
     */
    public static GameEnteredTop100Fragment build(int playerPoints) {
        // The points travel in the arguments Bundle, which the framework keeps when it recreates
        // the fragment.
        GameEnteredTop100Fragment f = new GameEnteredTop100Fragment();
        Bundle args = new Bundle();
        args.putInt("player_points", playerPoints);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_entered100, container, false);
    }
        
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        scorebarView = (ScorebarView) getView().findViewById(R.id.scorebar_view);
        viewtop100Button = (Button) getView().findViewById(R.id.viewtop100_button);

        viewtop100Button.setOnClickListener(onViewtop100Clicked);
        // The null check and the -1 default cover a fragment built without arguments or without
        // this key; a value of 0 is still shown.
        if (getArguments() != null && getArguments().getInt("player_points", -1) >= 0) {
            scorebarView.updatePoints(getArguments().getInt("player_points"));
        }
        
        // send tracking to analytics service
        AsyncExecutor.create().execute(new RegisterTrackingTask("/account/top/enter"));
    }

    private View.OnClickListener onViewtop100Clicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getActivity() returns null once the fragment is detached, and the Intent needs a
            // Context, so a late click is ignored.
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), GameTop100Activity.class));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the task starts lets its Player event reach this fragment; events
        // posted while the fragment is paused are not delivered here.
        EventBus.getDefault().register(this);

        // refresh player's info, especially current points
        // @TODO a single refreshPlayer() method on the EZPlayer would be cleaner
        AsyncExecutor.create().execute(new GetPlayerInfoTask());
    }

    @SuppressWarnings("unused") // called by EventBus
    public void onEventMainThread(Player playerWithInfo) {
        // Runs on the main thread, so the view can be changed directly; the points Number is
        // narrowed to an int.
        scorebarView.updatePoints(playerWithInfo.getCurrentPoints().intValue());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
