/* Stand-in for AndEngine's Sound: no audio device here, so play() writes the sound's file name to the Android log. */
package org.anddev.andengine.audio.sound;

import android.util.Log;

public class Sound {
	private final String mFileName;

	public Sound(final String pFileName) {
		this.mFileName = pFileName;
	}

	public void play() {
		Log.i("Sound", this.mFileName);
	}
}
