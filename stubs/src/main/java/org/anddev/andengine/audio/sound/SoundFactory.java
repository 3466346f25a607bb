/* Stand-in for AndEngine's SoundFactory: opens the sound asset, so a missing file fails as it would on a device. */
package org.anddev.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

public class SoundFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
		final String fileName = sAssetBasePath + pAssetPath;
		pContext.getAssets().open(fileName).close();
		return new Sound(fileName);
	}
}
