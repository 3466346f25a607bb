package com.ralvator.tetrisclassic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command. Robolectric plays Android's part: the game is launched through the
 * manifest's launcher intent and runs for a second. Then each word of -Dpress is done in turn: a
 * button's word (play, sound, pause, rotate, drop, down, left, right) clicks it, and a number lets
 * the engine run that many seconds. Its name is outside surefire's test patterns, so a plain
 * mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		TetrisClassicActivity activity = Launch.game();
		Launch.run(1);
		System.out.println("started: " + Launch.status(activity));
		for (String word : System.getProperty("press", "").split(",")) {
			word = word.trim();
			if (word.isEmpty()) {
				continue;
			}
			if (Character.isDigit(word.charAt(0))) {
				Launch.run(Double.parseDouble(word));
			} else {
				Launch.press(activity, word);
			}
			System.out.println(word + ": " + Launch.status(activity));
		}
	}
}
