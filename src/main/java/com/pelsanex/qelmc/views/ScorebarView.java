/*
 * Shows "N chance(s)" followed by a phrase about the next draw, with the count part coloured
 * orange. The constructors differ only in how they are called and all run init, which inflates the
 * layout and builds the draw phrase once from the stored next draw date. updatePoints rebuilds the
 * whole text each time it is called.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.util.Preferences;

import java.util.Locale;

public class ScorebarView extends RelativeLayout {
    private TextView chanceNbText;
    private String drawDateText;

    public ScorebarView(Context context) {
        super(context);
        init();
    }

    public ScorebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScorebarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.part_scorebar, this);
        chanceNbText = (TextView) findViewById(R.id.chance_number_textview);

        // The draw date is read only once, at construction, so a later change is seen only by a
        // newly created view. A null or empty date falls back to a resource string.
        String nextDrawDate = Preferences.retrieveNextDrawDate(PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()));
        if (nextDrawDate != null && !nextDrawDate.isEmpty()) {
            drawDateText = "pour le tirage du " + nextDrawDate.toUpperCase(Locale.getDefault());
        } else {
            drawDateText = getResources().getString(R.string.game_chance_number_title);
        }
    }

    /**
     * Only counts above 1 use the plural word, so 0 and 1 both take the singular. For example, 3
     * gives "3 " + plural + " " + drawDateText, and the orange span covers the characters of "3 "
     * + plural.
     */
    public void updatePoints(int nbPoints) {
        String chances;
        if (nbPoints > 1) {
            chances = nbPoints + " " + getResources().getString(R.string.game_chance_plural);
        } else {
            chances = nbPoints + " " + getResources().getString(R.string.game_chance_singular);
        }

        String text = chances + " " + drawDateText;
        SpannableString spannableString = new SpannableString(text);

        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.orange)), 0, chances.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        chanceNbText.setText(spannableString);

        // The observer is checked with isAlive because adding a listener to a dead
        // ViewTreeObserver throws. The listener removes itself on its first layout callback.
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }
}
