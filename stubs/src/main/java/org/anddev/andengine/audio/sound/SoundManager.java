/* Stand-in for AndEngine's SoundManager: the stand-in sounds need no mixer, so it holds nothing. */
package org.anddev.andengine.audio.sound;

public class SoundManager {
}
