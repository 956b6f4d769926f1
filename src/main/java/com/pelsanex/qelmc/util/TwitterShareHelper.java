/*
 * Posts a text message to Twitter through twitter4j, first signing in with OAuth inside a WebView
 * laid over the activity's window. share starts either the post or the sign-in on an AsyncExecutor
 * background thread, and every result comes back as an EventBus event handled on the main thread
 * by an onEventMainThread method. Those events reach the helper only while it is registered,
 * between onResume and onPause. Sign-in runs startConnection for a request token, loads its
 * authentication URL in the WebView, catches the callback URL in loadHandler, exchanges the
 * verifier for an access token and then runs shareTask. The client, request token, pending message
 * and sign-in flag are shared across these threads and steps, while a centered ProgressBar shows
 * pending work.
 */
package com.pelsanex.qelmc.util;

import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.pelsanex.qelmc.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterShareHelper {

	private final Window windowContainer;
	private final String consumerKey;
	private final String consumerSecret;
	private final String callbackUrl;

	/**
	 * Written by share and read later by shareTask, so a second share made before the first post
	 * runs replaces the text that gets posted.
	 */
	private String messageToShare;

	/**
	 * Built only in startConnection; shareTask and the token exchange use this same instance, so
	 * sign-in must have run before any post.
	 */
	private Twitter twitter;
	/**
	 * Becomes true only after a token and secret arrive, and goes back to false when a post fails.
	 */
	private boolean isAuthenticated = false;

	/**
	 * Kept from startConnection so loadHandler can exchange it, together with the verifier, for an
	 * access token.
	 */
	private RequestToken requestToken;

	/**
	 * Created on the first authentication URL, then hidden and shown again for later sign-ins.
	 */
	private WebView webview;
	private final ProgressBar progress;

	public TwitterShareHelper(final FragmentActivity activity, final String consumerKey, final String consumerSecret, final String callbackUrl) {
		windowContainer = activity.getWindow();
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.callbackUrl = callbackUrl;

		// Added centered over the window content and kept hidden until share starts work.
		progress = new ProgressBar(activity);
		progress.setVisibility(View.GONE);
		windowContainer.addContentView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * Registration is what lets the onEventMainThread methods receive the events posted from
	 * background threads.
	 */
	public void onResume() {
		EventBus.getDefault().register(this);
	}

	public void onPause() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Posted by shareTask after a successful post; its handler only hides the spinner.
	 */
	public static class OnSharedOnTwitter {}

	/**
	 * Network calls run off the main thread: a signed-in helper posts at once, otherwise an
	 * authentication URL is fetched and handed to the main thread as an event.
	 */
	public void share(final String message) {
		messageToShare = message;
		progress.setVisibility(View.VISIBLE);
		if (isAuthenticated) {
			AsyncExecutor.create().execute(shareTask);
		} else {
			AsyncExecutor.create().execute(() -> {
				String result = startConnection();
                EventBus.getDefault().post(new OnAuthenticationUrlReceived(result));
            });
		}
	}

	/**
	 * Builds a new client on each sign-in, replacing any earlier one, and returns null on
	 * TwitterException, which the URL handler reports as an error.
	 */
	private String startConnection() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(consumerKey);
		builder.setOAuthConsumerSecret(consumerSecret);
		final Configuration configuration = builder.build();
		twitter = new TwitterFactory(configuration).getInstance();
		try {
			requestToken = twitter.getOAuthRequestToken(callbackUrl);
			return requestToken.getAuthenticationURL();
		} catch (final TwitterException e) {
			return null;
		}
	}

	public void onEventMainThread(final OnAuthenticationUrlReceived result) {
		// A failed request-token call gives no URL: the error is shown, as for a failed exchange.
		if (result.getAuthenticationUrl() == null) {
			Toast.makeText(windowContainer.getContext(), R.string.error_twittererror, Toast.LENGTH_LONG).show();
			progress.setVisibility(View.GONE);
			return;
		}
		// On first use the WebView is added full-screen over the content, with loadHandler
		// watching for the callback.
		if (webview == null) {
			webview = new WebView(windowContainer.getContext());
			webview.setWebViewClient(loadHandler);
			windowContainer.addContentView(webview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		} else {
			webview.setVisibility(View.VISIBLE);
		}
		progress.setVisibility(View.GONE);
		webview.loadUrl(result.getAuthenticationUrl());
	}

	/**
	 * Null token or secret comes from a failed exchange or a failed post. The values are only
	 * checked here, because shareTask posts through the client that did the exchange.
	 */
	public void onEventMainThread(final OnAccessTokenReceived result) {
		webview.setVisibility(View.GONE);
		if (result.getAccessToken() != null && result.getAccessSecret() != null) {
			isAuthenticated = true;
			AsyncExecutor.create().execute(shareTask);
		} else {
			Toast.makeText(windowContainer.getContext(), R.string.error_twittererror, Toast.LENGTH_LONG).show();
			progress.setVisibility(View.GONE);
		}
	}

	public void onEventMainThread(final OnSharedOnTwitter result) {
		progress.setVisibility(View.GONE);
	}

	private static class OnAuthenticationUrlReceived {
		private final String authenticationUrl;

		public OnAuthenticationUrlReceived(final String authenticationUrl) {
			this.authenticationUrl = authenticationUrl;
		}

		public String getAuthenticationUrl() {
			return authenticationUrl;
		}
	}

	/**
	 * Runs on an AsyncExecutor thread. OnSharedOnTwitter lets the main thread hide the spinner. A
	 * failed post drops the sign-in, so the next share signs in again, and is reported as a failed
	 * exchange.
	 */
	private final AsyncExecutor.RunnableEx shareTask = () -> {
		try {
			twitter.updateStatus(messageToShare);
		} catch (TwitterException e) {
			Log.e("shareTask", e.getMessage(), e);
			isAuthenticated = false;
			EventBus.getDefault().post(new OnAccessTokenReceived(null, null));
			return;
		}
		EventBus.getDefault().post(new OnSharedOnTwitter());
	};

	/**
	 * onLoadResource runs for each resource the page loads, and only a URL starting with
	 * callbackUrl triggers the exchange.
	 */
	private final WebViewClient loadHandler = new WebViewClient() {

		@Override
		public void onLoadResource(final WebView view, final String url) {
			if (url.startsWith(callbackUrl)) {
				progress.setVisibility(View.VISIBLE);
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// The exchange runs off the main thread; on TwitterException the token and secret
				// stay null, so the handler shows the error.
				AsyncExecutor.create().execute(() -> {
										  String token = null;
										  String secret = null;
										  try {
											  final AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
											  token = accessToken.getToken();
											  secret = accessToken.getTokenSecret();
										  } catch (TwitterException e) {
											  Log.e("loadHandler", e.getMessage(), e);
										  }
										  EventBus.getDefault().post(new OnAccessTokenReceived(token, secret));
									  });
			}
		}


	};

	/**
	 * A null pair signals a failed exchange or post.
	 */
	private static class OnAccessTokenReceived {
		private final String accessToken, accessSecret;

		public OnAccessTokenReceived(final String accessToken, final String accessSecret) {
			this.accessToken = accessToken;
			this.accessSecret = accessSecret;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public String getAccessSecret() {
			return accessSecret;
		}
	}

}
