/*
 * Looks up the session player through EZPlayer using the given Preferences and posts either that
 * player or a NoSession marker, so subscribers get one of the two events unless the lookup throws.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.json.Player;
import com.pelsanex.qelmc.network.EZPlayer;
import com.pelsanex.qelmc.util.Preferences;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class GetSessionPlayerTask implements AsyncExecutor.RunnableEx
{
	private final Preferences preferences;

	// Constructor and functions
	public GetSessionPlayerTask(Preferences preferences) {
		this.preferences = preferences;
	}



	// Get EZ-Auth Session player with EventBus
	@Override
	public void run() throws Exception
	{
		final Player p = EZPlayer.instance().getSessionPlayer(preferences);

		// A null player means there is no session, and only the empty NoSession marker is posted.
		if (p == null)
			EventBus.getDefault().post(new NoSession());
		else
			EventBus.getDefault().post(p);
	}



	// Classes to send with the EventBus
	public static class NoSession {
	}

}
