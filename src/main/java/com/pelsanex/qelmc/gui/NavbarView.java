/*
 * Builds a bottom navigation bar that inflates its buttons into itself, forwards taps to a
 * NavbarNavigator, and changes which buttons show depending on the current screen and the login
 * state. The host sets the navigator and must call onStart and onStop, so the view is registered
 * on EventBus only between them. ContentFocusChanged events store the class name of the focused
 * screen. Those events, logout events and Player events each rerun updateState, which first hides
 * and dims every button and then turns on the set for the current case.
 */
package com.pelsanex.qelmc.gui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.tasks.EZPlayer;

import de.greenrobot.event.EventBus;

public class NavbarView  extends LinearLayout {
	
	/**
	 * Destinations the bar can ask its host to open; MainActivity implements it.
	 */
	public interface NavbarNavigator {
		void openHome();
		void openScan();
		void openAccount();
		void openLists();
	}
	
	//Items
	private ImageButton homenavButton;
	private ImageButton accountButton;
	private ImageButton listnavButton;
	private TextView scanButton;
	private Button participateButton;
	
	private NavbarNavigator navigator;
	/**
	 * Null until the first ContentFocusChanged event; while it is null, updateState changes
	 * nothing, even for login events.
	 */
	private String screenName = null;
	
	public NavbarView(Context context) {
		super(context);
		// Both constructors run init, so the bar works whether it is created in code or inflated
		// from XML.
		init();
	}
	
	public NavbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.part_navbar, this);
		
		homenavButton = (ImageButton)findViewById(R.id.homenav_button);
		accountButton = (ImageButton)findViewById(R.id.accountnav_button);
		scanButton = (TextView)findViewById(R.id.scan_button);
		participateButton = (Button)findViewById(R.id.participate_button);
		listnavButton = (ImageButton)findViewById(R.id.listnav_button);
		
		homenavButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until setNavigator has been called.
				if (navigator != null) {
					navigator.openHome();
				}				
			}
		});
		
		accountButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigator != null) {
					navigator.openAccount();
				}				
			}
		});
		
		scanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigator != null) {
					navigator.openScan();
				}				
			}
		});
		
		participateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The participate button leads to the account screen, just like the account
				// button.
				if (navigator != null) {
					navigator.openAccount();
				}				
			}
		});

		listnavButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigator != null) {
					navigator.openLists();
				}				
			}
		});								
	}
	
	public void setNavigator(NavbarNavigator navigator) {
		this.navigator = navigator;
	}	
	
	public void onStart() {
		EventBus.getDefault().register(this);
	}
	
	public void onStop() {
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(Events.ContentFocusChanged event) {
		screenName = event.getFocussedClassName();
		updateState();
	}	
		
	public void onEventMainThread(EZPlayer.LoggedOut result) {
		updateState();
	}

	public void onEventMainThread(Player playerInfo) {
		updateState();
	}
	
	private void updateState() {
		if (screenName != null) {
			//By default hide all
			homenavButton.setVisibility(View.GONE);
			accountButton.setVisibility(View.GONE);
			scanButton.setVisibility(View.GONE);
			participateButton.setVisibility(View.GONE);
			listnavButton.setVisibility(View.GONE);
			
			homenavButton.setImageResource(R.drawable.ic_action_home_off);
			accountButton.setImageResource(R.drawable.ic_action_account_off);
			listnavButton.setImageResource(R.drawable.ic_action_list_off);

			boolean home = screenName.equals(HomeFragment.class.getSimpleName());
			boolean account = 	screenName.equals(AccountEmptyFragment.class.getSimpleName()) || 
								screenName.equals(AccountDetailsFragment.class.getSimpleName());
			boolean list = screenName.equals(ListsFragment.class.getSimpleName());
			
			
			boolean loggedIn = EZPlayer.instance().isLoggedIn();
			
			// There are three outcomes. Logged in: account, list and the two-line scan-and-game
			// button. Logged out on any other screen: home, list and the plain scan button. Logged
			// out on the home screen: only the large scan and participate buttons.
			if (loggedIn || !home) {
				//If you are logged in, or you are not the home screen, show the normal navbar (account or home, list and barcodescanner)
				if (loggedIn) {
					accountButton.setVisibility(View.VISIBLE);
				} else {
					homenavButton.setVisibility(View.VISIBLE);
				}				
				listnavButton.setVisibility(View.VISIBLE);
				scanButton.setVisibility(View.VISIBLE);
				
				if (loggedIn) {
					SpannableString spannableString = new SpannableString(getContext().getString(R.string.menu_scannerandgame));
					// menu_scannerandgame must contain a line break, because otherwise indexOf
					// gives -1 and setSpan rejects it. The text from the break to the end is drawn
					// at 77% size.
					spannableString.setSpan(new RelativeSizeSpan(0.77f), spannableString.toString().indexOf("\n"), spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					// Tighter line spacing and top alignment fit two lines into the button. The
					// else branch restores the single-line settings, since the same view is reused
					// across updates.
					scanButton.setLineSpacing(0, (float) 0.7);
					scanButton.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					scanButton.setText(spannableString);
				} else {
					scanButton.setLineSpacing(0, 1);
					scanButton.setGravity(Gravity.CENTER);
					scanButton.setText(R.string.menu_scanner);					
				}
				
				//Colour pressed state button
				if (home) {
					// Only the icon of the screen in focus switches to its on image; the rest keep
					// the off images set at the start of this method.
					homenavButton.setImageResource(R.drawable.ic_action_home_on);
				}
				if (account) {
					accountButton.setImageResource(R.drawable.ic_action_account_on);
				}
				if (list) {
					listnavButton.setImageResource(R.drawable.ic_action_list_on);
				}

			} else {
				//Large button variant
				scanButton.setVisibility(View.VISIBLE);
				participateButton.setVisibility(View.VISIBLE);
			}
		}			
	}
}
