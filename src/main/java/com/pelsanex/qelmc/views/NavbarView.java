/*
 * Draws a three-button navigation bar that sends clicks to a host-supplied navigator and recolours
 * itself when EventBus events arrive. The host must call onStart and onStop to register and
 * unregister the view. Under greenrobot EventBus's naming convention, each onEventMainThread
 * overload receives its event type on the main thread. Every event ends in updateState, which does
 * nothing until a ContentFocusChanged event has set screenName. When it runs, it highlights the
 * lists button only while ListsFragment has focus.
 */
package com.pelsanex.qelmc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.fragments.ListsFragment;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.tasks.Events;

import de.greenrobot.event.EventBus;

/**
 * Navbar that can be included in activities.
 * Registers with EventBus in onStart() and unregisters in onStop().
 */
public class NavbarView extends LinearLayout {

    /**
     * Implemented by the host screen; each button calls one of these methods.
     */
    public interface NavbarNavigator {
        void openHistory();
        void openScan();
        void openLists();
    }

    private TextView historyButton, scanButton, listsButton;

    /**
     * Simple class name of the focused content, taken from the last ContentFocusChanged event;
     * while it is null, updateState returns without changing anything.
     */
    private String screenName = null;

    private NavbarNavigator navigator;

    public NavbarView(Context context) {
        super(context);
        init();
    }

    public NavbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.part_navbar, this);

        historyButton = (TextView) findViewById(R.id.historynav_button);
        scanButton = (TextView) findViewById(R.id.scan_button);
        listsButton = (TextView) findViewById(R.id.listnav_button);

        // Clicks made before setNavigator, or after it is given null, are ignored rather than
        // failing.
        historyButton.setOnClickListener(view -> {
            if (navigator != null) {
                navigator.openHistory();
            }
        });

        scanButton.setOnClickListener(view -> {
            if (navigator != null) {
                navigator.openScan();
            }
        });

        listsButton.setOnClickListener(view -> {
            if (navigator != null) {
                navigator.openLists();
            }
        });
    }

    public void setNavigator(NavbarNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * Must be paired with onStop so the bus releases this view once the host stops.
     */
    public void onStart() {
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Events.ContentFocusChanged event) {
        // The focus is stored first so the repaint below, and any later login or logout repaint,
        // uses it.
        screenName = event.getFocussedClassName();
        updateState();
    }

    /**
     * Login state changes only trigger a repaint with the last known screen name; the event
     * payload is not read.
     */
    public void onEventMainThread(EZPlayer.LoggedOut event) {
        updateState();
    }

    public void onEventMainThread(Player event) {
        updateState();
    }

    /**
     * Sets the scan button's orange text and icon and its enter-code label. A later updateState
     * turns the colour and icon back to blue but keeps this label.
     */
    public void scanFocused() {
        scanButton.setText(R.string.scan_entercode);
        scanButton.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
        scanButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.navbar_scan_orange, 0, 0);
    }

    private void updateState() {
        if (screenName == null)
            return;

        // For example, a focused class named "ListsFragment" turns the lists button orange; any
        // other name leaves both buttons blue. The history button is never restyled here.
        boolean focussingList = screenName.equals(ListsFragment.class.getSimpleName());

        int orangeColor = ContextCompat.getColor(getContext(), R.color.orange);
        int blueColor = ContextCompat.getColor(getContext(), R.color.blue);

        // Both buttons are reset to blue before the list check, so leaving the lists screen clears
        // its highlight.
        listsButton.setTextColor(blueColor);
        scanButton.setTextColor(blueColor);

        listsButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.navbar_listicon_blue, 0, 0);
        scanButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.navbar_scan_blue, 0, 0);

        if (focussingList) {
            listsButton.setTextColor(orangeColor);
            listsButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.navbar_listicon_orange, 0, 0);
        }
    }
}
