/*
 * Shows one leaderboard row: the constructor inflates item_topplayer and keeps its position and
 * nickname views, and setRank writes a Rank's position and display name into them.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanex.ezauth.json.Rank;
import com.pelsanex.qelmc.R;

import java.util.Locale;

public class TopPlayerView extends RelativeLayout {
    private final TextView positionText;
    private final TextView nicknameText;

    public TopPlayerView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_topplayer, this);

        positionText = (TextView) findViewById(R.id.position_text);
        nicknameText = (TextView) findViewById(R.id.nickname_text);
    }

    public void setRank(Rank rank) {
        // %03d zero-pads to at least three digits, so rank 7 shows as 007 and 1234 stays 1234.
        positionText.setText(String.format(Locale.getDefault(), "%03d", rank.getRank()));
        nicknameText.setText(rank.getDispName());
    }
}
