/*
 * Fetches the player info from the EZAuth client, updates the session player held by EZPlayer,
 * then posts that player on the EventBus.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.LoginCmd;
import com.pelsanex.qelmc.network.EZPlayer;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class GetPlayerInfoTask implements AsyncExecutor.RunnableEx
{

	@Override
	public void run() throws Exception
	{
		final LoginCmd loginCmd = EZAuthClient.sharedInstance().getPlayerInfo();
		// The session is updated before posting, so subscribers reading EZPlayer see the new
		// player.
		EZPlayer.instance().updateSessionPlayer(loginCmd.getPlayer());
		EventBus.getDefault().post(loginCmd.getPlayer());
	}
}
