/* Stand-in for the message SDK's PAManager: no message service here, so receiving is only logged. */
package com.libgdx.game;

import android.content.Context;
import android.util.Log;

public class PAManager {
	private static PAManager instance;
	private String cooId;
	private String channelId;

	public static synchronized PAManager getInstance(final Context context) {
		if (instance == null) {
			instance = new PAManager();
		}
		return instance;
	}

	public void setCooId(final Context context, final String cooId) {
		this.cooId = cooId;
	}

	public void setChannelId(final Context context, final String channelId) {
		this.channelId = channelId;
	}

	public void receiveMessage(final Context context, final boolean all) {
		Log.i("PAManager", "receiving messages for " + cooId + " on channel " + channelId + (all ? ", all" : ""));
	}
}
