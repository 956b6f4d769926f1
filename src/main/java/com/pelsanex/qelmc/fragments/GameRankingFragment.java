/*
 * Lists the top players and the player's own rank from a Ranking that is handed in through
 * setRanking rather than through arguments.
 */
package com.pelsanex.qelmc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelsanex.ezauth.json.Ranking;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.adapters.TopPlayersAdapter;

public class GameRankingFragment extends Fragment {

    /**
     * Set only by setRanking and read whenever the views are built.
     */
    private Ranking ranking;

    public GameRankingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_ranking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView yourPositionText = (TextView) view.findViewById(R.id.yourposition_text);
        ListView playersList = (ListView) view.findViewById(R.id.players_list);

        // Without a ranking, the position text and the list stay as inflated. Otherwise the rank
        // is formatted into game_yourposition and the ranking entries feed TopPlayersAdapter.
        if (ranking != null) {
            yourPositionText.setText(getString(R.string.game_yourposition, ranking.getRank()));
            playersList.setAdapter(new TopPlayersAdapter(getActivity(), ranking.getRanking()));
        }
    }

    /**
     * Fluent setter. A fragment kept by the manager already has its views, so they show the new
     * ranking too.
     */
    public GameRankingFragment setRanking(Ranking ranking) {
        this.ranking = ranking;
        if (getView() != null) {
            onViewCreated(getView(), null);
        }
        return this;
    }
}
