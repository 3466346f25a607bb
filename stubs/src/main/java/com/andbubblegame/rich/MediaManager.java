/* Stand-in for the ad SDK's MediaManager: no ad service here, so an ad request is only logged and nothing is shown. */
package com.andbubblegame.rich;

import android.content.Context;
import android.util.Log;

public class MediaManager {
	public static void startAd(final Context context, final int type, final String appId, final String channel) {
		Log.i("MediaManager", "startAd type " + type + " app " + appId + " channel " + channel);
	}
}
