/*
 * Fetches the player info from the EZAuth client and posts the player's push options on the
 * EventBus; nothing is posted when the info or its player is missing.
 */
package com.pelsanex.qelmc.tasks;

import com.pelsanex.ezauth.EZAuthClient;
import com.pelsanex.ezauth.json.LoginCmd;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

public class GetPushSettingsTask implements AsyncExecutor.RunnableEx
{
	@Override
	public void run() throws Exception
	{
		final LoginCmd playerInfo = EZAuthClient.sharedInstance().getPlayerInfo();

		// The player info may be missing
		if (playerInfo != null && playerInfo.getPlayer() != null) {
			// The push options object itself is the event, so subscribers register for its type.
			EventBus.getDefault().post(playerInfo.getPlayer().getPushOptions());
		}
	}
}
