/*
 * Shows one caller-supplied text in the part_gametutorial_drawinfo layout. Each constructor runs
 * init, which inflates the layout and finds the text view, so setDrawInfo works for views created
 * in code or from XML.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsanex.qelmc.R;

public class GameTutorialDrawInfoView extends LinearLayout {
    private TextView nextDrawDateText;

    public GameTutorialDrawInfoView(Context context) {
        super(context);
        init();
    }

    public GameTutorialDrawInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameTutorialDrawInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.part_gametutorial_drawinfo, this);
        nextDrawDateText = findViewById(R.id.tutorial_draw_date_text);
    }


    /**
     * Shows the text exactly as given; any formatting is up to the caller.
     */
    public void setDrawInfo(String drawInfo) {
        nextDrawDateText.setText(drawInfo);
    }
}
