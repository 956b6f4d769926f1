package com.pelsanex.qelmc.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsanex.ezauth.json.Ranking;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.lists.TopPlayersAdapter;

/**
 * Fragment to show the given top100 {@link Ranking}. Just call #setRanking to setup
 * the linked ranking.
 */
public class GameRankingFragment extends Fragment {

    /* GUI components */
    private TextView yourpositionText;
    private ListView playersList;

    /* Runtime */
    private Ranking ranking;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate layout
        return inflater.inflate(R.layout.fragment_game_ranking, container, false);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize GUI
        yourpositionText = (TextView) getView().findViewById(R.id.yourposition_text);
        // Views are looked up here because getView() only exists once onCreateView has returned.
        playersList = (ListView) getView().findViewById(R.id.players_list);

        // init runtime
        if (ranking != null) {
            yourpositionText.setText(getString(R.string.game_yourposition, ranking.getRank()));
            playersList.setAdapter(new TopPlayersAdapter(getActivity(), ranking.getRanking()));
        }
    }

    /**
     * Set the {@link Ranking} to be shown in the GUI. Allow chaining from the
     * constructor.
     * 
     * @param ranking the ranking to set
     * @return this
     */
    public GameRankingFragment setRanking(Ranking ranking) {
        // A fragment kept by the manager already has its views: they show the new ranking too.
        // Returns this for chaining after the constructor.
        this.ranking = ranking;
        if (getView() != null) {
            onActivityCreated(null);
        }
        
        return this;
    }

}
