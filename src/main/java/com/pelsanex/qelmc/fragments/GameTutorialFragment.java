/*
 * Shows the game rules as a paged tutorial with a dot indicator, plus an optional close button.
 * The first page carries the next draw's date and the other pages are fixed images. onViewCreated
 * builds the pages from draw data cached in the default shared preferences. onResume registers for
 * bus events, announces the rules screen, records a tracking hit and starts GetNextDrawV2Task,
 * whose GetNextDrawDone event refreshes the date and title from the same preferences.
 */
package com.pelsanex.qelmc.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.activities.MainActivity;
import com.pelsanex.qelmc.tasks.Events;
import com.pelsanex.qelmc.tasks.GetNextDrawV2Task;
import com.pelsanex.qelmc.tasks.RegisterTrackingTask;
import com.pelsanex.qelmc.util.Preferences;
import com.pelsanex.qelmc.views.GameTutorialDrawInfoView;
import com.github.jrejaud.viewpagerindicator2.CirclePageIndicator;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.Locale;

public class GameTutorialFragment extends Fragment {
    private static final String ARG_HIDE_CLOSE_BUTTON = "hideCloseButton";

    /**
     * build sets this and also stores it in the arguments. onViewCreated reads the argument back
     * and keeps this value only as the default, so a recreated fragment still knows whether to
     * hide the button.
     */
    private boolean hideCloseButton = false;

    private GameTutorialDrawInfoView gameTutorialDrawInfoView;
    private ViewPager gamePrinciplePager;
    private CirclePageIndicator gamePrinciplePageIndicator;
    private TextView tutorialDrawNameText;


    public static GameTutorialFragment build(boolean hideCloseButton) {
        GameTutorialFragment gameTutorialFragment = new GameTutorialFragment();
        gameTutorialFragment.hideCloseButton = hideCloseButton;
        Bundle args = new Bundle();
        args.putBoolean(ARG_HIDE_CLOSE_BUTTON, hideCloseButton);
        gameTutorialFragment.setArguments(args);
        return gameTutorialFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gametutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            hideCloseButton = getArguments().getBoolean(ARG_HIDE_CLOSE_BUTTON, hideCloseButton);
        }
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
        // One draw-info view is created each time the views are built. It becomes pager page 0 and
        // is kept in a field so GetNextDrawDone can update it in place.
        gameTutorialDrawInfoView = new GameTutorialDrawInfoView(getActivity());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        gameTutorialDrawInfoView.setDrawInfo(Preferences.retrieveNextDrawDate(sharedPreferences).toUpperCase(Locale.getDefault()));
        tutorialDrawNameText = (TextView) view.findViewById(R.id.tutorial_draw_name_text);
        gamePrinciplePager = (ViewPager) view.findViewById(R.id.game_principle_pager);
        gamePrinciplePageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        gamePrinciplePager.setAdapter(new GamePrincipleAdapter(getActivity(), gameTutorialDrawInfoView));
        gamePrinciplePageIndicator.setViewPager(gamePrinciplePager);
        // When the button is hidden no listener is attached; when it is shown, a click returns to
        // MainActivity.
        if (hideCloseButton) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(onCloseClicked);
        }

        tutorialDrawNameText.setText(Preferences.retrieveNextDrawTitle(sharedPreferences).toUpperCase(Locale.getDefault()));
    }

    private final View.OnClickListener onCloseClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is skipped once the activity is detached or already finishing; otherwise
            // MainActivity starts and this activity finishes.
            if (getActivity() != null && !getActivity().isFinishing()) {
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Posts the rules title and this class's simple name as a ContentFocusChanged event.
        EventBus.getDefault().post(new Events.ContentFocusChanged(getString(R.string.menu_game_rules), GameTutorialFragment.class.getSimpleName()));
        AsyncExecutor.create().execute(new RegisterTrackingTask("/infos/game/tutorial"));
        // The task is given the default shared preferences; the handler below reads the draw date
        // and title back from them.
        AsyncExecutor.create().execute(new GetNextDrawV2Task(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())));
    }

    /**
     * Delivered only between onResume and onPause. It re-reads both values and upper-cases them in
     * the device locale, as onViewCreated does.
     */
    public void onEventMainThread(GetNextDrawV2Task.GetNextDrawDone event) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        gameTutorialDrawInfoView.setDrawInfo(Preferences.retrieveNextDrawDate(sharedPreferences).toUpperCase(Locale.getDefault()));
        tutorialDrawNameText.setText(Preferences.retrieveNextDrawTitle(sharedPreferences).toUpperCase(Locale.getDefault()));
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Page 0 is the shared draw-info view, and page n for n ≥ 1 shows pages[n - 1]. With four
     * images there are five pages, and position 3 shows the third image.
     */
    private static class GamePrincipleAdapter extends PagerAdapter {
        private static final int[] pages = {R.drawable.part_gameprinciple1, R.drawable.part_gameprinciple2, R.drawable.part_gameprinciple3, R.drawable.part_gameprinciple4};
        private final Context context;
        private final GameTutorialDrawInfoView gameTutorialDrawInfoView;

        private GamePrincipleAdapter(Context context, GameTutorialDrawInfoView gameTutorialDrawInfoView) {
            this.context = context;
            this.gameTutorialDrawInfoView = gameTutorialDrawInfoView;
        }

        @Override
        public int getCount() {
            return pages.length + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view;
            if (position == 0) {
                view = gameTutorialDrawInfoView;
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.part_gameprinciplepage, container, false);
                ((ImageView) view.findViewById(R.id.game_principle_image)).setImageResource(pages[position - 1]);
            }
            // Position 0 always returns the same view instance; destroyItem removes it from the
            // container, which lets the pager add it again when the page comes back.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
