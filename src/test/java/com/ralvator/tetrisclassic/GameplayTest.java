/*
 * Each test launches the activity through the launcher intent under Robolectric. It advances the
 * main looper's clock with run, clicks buttons found by their text with press, and reads or rigs
 * Game's private fields by reflection. Sounds, ad requests and message requests are checked
 * through the lines the stubs log under the tags Sound, MediaManager and PAManager. pieces forces
 * the styles drawn: the first fills the preview and the second falls. Scene child 0 holds the
 * texts, at index 2 the score, 3 the best and 4 the level, and child 1 holds the block sprites.
 */
package com.ralvator.tetrisclassic;

import static com.ralvator.tetrisclassic.Launch.field;
import static com.ralvator.tetrisclassic.Launch.piece;
import static com.ralvator.tetrisclassic.Launch.pieces;
import static com.ralvator.tetrisclassic.Launch.press;
import static com.ralvator.tetrisclassic.Launch.rowY;
import static com.ralvator.tetrisclassic.Launch.run;
import static com.ralvator.tetrisclassic.Launch.settle;
import static com.ralvator.tetrisclassic.Launch.sounds;
import static com.ralvator.tetrisclassic.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;

import org.anddev.andengine.entity.Entity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** One test for each thing the game does, launched as Android launches it. */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {
	/** Launches the game, lets the first frame show the buttons and starts a game of these styles. */
	static TetrisClassicActivity playing(int... styles) throws Exception {
		TetrisClassicActivity activity = Launch.game();
		// The first frame shows the buttons in place of the loading image.
		run(0.1);
		// Set before play, so the draws made when the game starts come from this list.
		pieces(activity.game, styles);
		press(activity, "play");
		return activity;
	}

	static int get(TetrisClassicActivity activity, String name) throws Exception {
		return field(activity.game, name);
	}

	/** Counts how often the entity turns visible or hidden while the engine runs so long. */
	static int blinks(Entity entity, double seconds) {
		// Samples every 0.02 s, so a change counts only when the sampled state differs, and two
		// toggles within one step go unseen.
		int blinks = 0;
		boolean visible = entity.isVisible();
		for (double time = 0; time < seconds; time += 0.02) {
			run(0.02);
			if (entity.isVisible() != visible) {
				blinks++;
				visible = !visible;
			}
		}
		return blinks;
	}

	static Entity level(TetrisClassicActivity activity) {
		return activity.getEngine().getScene().getChild(0).getChild(4);
	}

	static Entity blocks(TetrisClassicActivity activity) {
		return activity.getEngine().getScene().getChild(1);
	}

	@Test
	public void startShowsLoadingImageThenButtons() throws Exception {
		TetrisClassicActivity activity = Launch.game();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingImage).getVisibility());
		assertEquals(View.GONE, activity.setLayout.getVisibility());
		assertEquals(720, TetrisClassicActivity.CAMERA_HEIGHT);
		assertEquals(720, activity.bgRegion.getHeight());
		assertNotNull(activity.mLCDFont);
		assertNotNull(activity.rotateSound);
		run(0.1);
		assertEquals(View.GONE, activity.findViewById(R.id.loadingImage).getVisibility());
		assertEquals(View.VISIBLE, activity.setLayout.getVisibility());
		assertEquals(View.VISIBLE, activity.buttonLayout.getVisibility());
		try {
			// A 480 by 800 dp screen, upright or turned, gives an 800 px background, so a launch
			// rewrites the static CAMERA_HEIGHT.
			for (String qualifiers : new String[] { "w480dp-h800dp", "w800dp-h480dp-land" }) {
				RuntimeEnvironment.setQualifiers(qualifiers);
				assertEquals(800, Launch.game().bgRegion.getHeight());
			}
		} finally {
			// Put back, or later tests in the same JVM would start from 800.
			TetrisClassicActivity.CAMERA_HEIGHT = 720;
		}
	}

	@Test
	public void attractScreenSlidesBannerAndBlinksLevel() throws Exception {
		TetrisClassicActivity activity = Launch.game();
		Entity first = blocks(activity).getChild(0);
		float leftmost = first.getX(), rightmost = first.getX();
		boolean backAgain = false;
		// 9 or 10 toggles in 3 s is about one every 0.3 s; the range allows for where the samples
		// fall.
		int blinks = blinks(level(activity), 3);
		assertTrue("blinks in 3 s: " + blinks, blinks >= 9 && blinks <= 10);
		for (int step = 0; step < 300; step++) {
			run(0.1);
			// True once x rises above the smallest x seen before, so the banner does not only move
			// left.
			backAgain |= first.getX() > leftmost;
			leftmost = Math.min(leftmost, first.getX());
			rightmost = Math.max(rightmost, first.getX());
		}
		assertEquals(rowY(10), first.getY(), 0);
		assertEquals(23 * 27, rightmost - leftmost, 0);
		assertTrue(backAgain);
	}

	@Test
	public void playStartsAGameOnce() throws Exception {
		TetrisClassicActivity activity = Launch.game();
		run(0.1);
		pieces(activity.game, 25, 20);
		// performClick runs no frame, so both clicks land before any frame; one newlevel sound
		// shows the second click did not start another game.
		activity.playButton.performClick();
		activity.playButton.performClick();
		assertEquals(1, Collections.frequency(sounds(), "audio/newlevel.ogg"));
		run(0.02);
		assertEquals(1, activity.game.gameState);
		assertEquals("0", text(activity, 2));
		assertEquals("1", text(activity, 4));
		assertEquals(3, get(activity, "currColumn"));
		assertEquals(8, blocks(activity).getChildCount());
		Entity preview = blocks(activity).getChild(0);
		// The preview is attached before the piece, so child 0 is a preview block, at (301, 268).
		assertEquals(301, preview.getX(), 0);
		assertEquals(214 + 2 * 27, preview.getY(), 0);
	}

	@Test
	public void gravityLocksAndSpawnsNext() throws Exception {
		TetrisClassicActivity activity = playing(20);
		// Gravity's first step comes between 0.9 s and 1.1 s after play, taking currRow from 2 to
		// 3.
		run(0.9);
		assertEquals(2, get(activity, "currRow"));
		run(0.2);
		assertEquals(3, get(activity, "currRow"));
		// 19 s more carry the square to the floor, where it locks on rows 21-22, columns 4-5, and
		// a new piece appears at currRow 2.
		run(19);
		assertTrue(sounds().contains("audio/ok.ogg"));
		int[][] grids = field(activity.game, "grids");
		// With cells of 0 or 1, the four-way & is 1 only when all four are filled.
		assertEquals(1, grids[22][4] & grids[22][5] & grids[21][4] & grids[21][5]);
		assertEquals(2, get(activity, "currRow"));
		assertEquals(12, blocks(activity).getChildCount());
	}

	@Test
	public void movesStopAtWallsAndOnlyWhilePlaying() throws Exception {
		TetrisClassicActivity activity = Launch.game();
		run(0.1);
		// Before play, a move only plays the button sound.
		press(activity, "left");
		assertTrue(sounds().contains("audio/button.ogg"));
		assertEquals(0, activity.game.gameState);
		pieces(activity.game, 20);
		press(activity, "play");
		// The square spawns at currColumn 3 with its cells on columns 4-5, so lefts stop at -1
		// (columns 0-1) and rights stop at 7 (columns 8-9).
		for (int i = 0; i < 6; i++) {
			press(activity, "left");
		}
		assertEquals(-1, get(activity, "currColumn"));
		for (int i = 0; i < 10; i++) {
			press(activity, "right");
		}
		assertEquals(7, get(activity, "currColumn"));
		press(activity, "down");
		assertEquals(3, get(activity, "currRow"));
		assertTrue(sounds().contains("audio/move.ogg"));
		// While paused, left and down leave column 7 and row 3 unchanged.
		press(activity, "pause");
		press(activity, "left");
		press(activity, "down");
		assertEquals(7, get(activity, "currColumn"));
		assertEquals(3, get(activity, "currRow"));
	}

	@Test
	public void rotateStepsThroughTheGroup() throws Exception {
		TetrisClassicActivity activity = playing(8);
		// Style 8 turns through 9, 10 and 11, then back to 8.
		for (int style : new int[] { 9, 10, 11, 8 }) {
			press(activity, "rotate");
			assertEquals(style, get(activity, "currStyle"));
			assertEquals(4, piece(activity.game).size());
		}
		assertEquals(4, Collections.frequency(sounds(), "audio/rotate.ogg"));
	}

	@Test
	public void fastDropLocksScoresAndSpawnsNextFrame() throws Exception {
		TetrisClassicActivity activity = playing(20, 25);
		// The flat I, style 25, lands on row 22 at columns 3-6 and earns 15 points.
		press(activity, "drop");
		assertEquals("15", text(activity, 2));
		int[][] grids = field(activity.game, "grids");
		assertEquals(Arrays.toString(new int[] { 0, 0, 0, 1, 1, 1, 1, 0, 0, 0 }), Arrays.toString(grids[22]));
		// Preview style 20 falls next, with its top block on row 3 within the one frame press
		// runs.
		assertEquals(20, get(activity, "currStyle"));
		assertEquals(rowY(3), piece(activity.game).get(0).getY(), 0);
	}

	@Test
	public void clearingARowScoresMovesRowsDownAndFreesSprites() throws Exception {
		TetrisClassicActivity activity = playing(20, 24);
		Launch.setField(activity.game, "currScore", 3900);
		// Row 22 lacks only column 5, and a lone marker block sits at row 21, column 0.
		settle(activity, 22, 0, 1, 2, 3, 4, 6, 7, 8, 9);
		settle(activity, 21, 0);
		Entity marker = blocks(activity).getChild(blocks(activity).getChildCount() - 1);
		press(activity, "drop");
		// 4015 = 3900 + 100 for one row + 15 for the drop.
		assertEquals("4015", text(activity, 2));
		assertEquals("2", text(activity, 4));
		assertEquals(0.8f, (float) field(activity.game, "downInterval"), 1e-6);
		assertTrue(sounds().contains("audio/remove.ogg"));
		assertEquals(rowY(22), marker.getY(), 0);
		int[][] grids = field(activity.game, "grids");
		// Upright style 24 filled column 5 on rows 19-22; row 22 went and the rest moved down one,
		// leaving column 5 filled on rows 20-22 beside the marker at (22, 0).
		assertEquals(Arrays.toString(new int[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0 }), Arrays.toString(grids[22]));
		assertEquals(Arrays.toString(new int[] { 0, 0, 0, 0, 0, 1, 0, 0, 0, 0 }), Arrays.toString(grids[20]));
		// The piece's three cells left on the board, the marker, the new piece and the preview.
		assertEquals(4 + 8, blocks(activity).getChildCount());
	}

	@Test
	public void pauseBlinksAndPlayResumesTheSameBoard() throws Exception {
		TetrisClassicActivity activity = playing(20);
		press(activity, "right");
		press(activity, "pause");
		assertEquals(2, activity.game.gameState);
		assertTrue(activity.game.pauseSprite.isVisible());
		assertEquals(7, blinks(activity.game.pauseSprite, 3));
		assertTrue(blinks(level(activity), 1) >= 3);
		// Moves are ignored and gravity stops while paused, so after 4 s of blinks the piece is
		// still at row 2, column 4.
		press(activity, "left");
		assertEquals(4, get(activity, "currColumn"));
		assertEquals(2, get(activity, "currRow"));
		press(activity, "play");
		assertEquals(1, activity.game.gameState);
		assertFalse(activity.game.pauseSprite.isVisible());
		assertEquals(4, get(activity, "currColumn"));
		assertEquals(2, get(activity, "currRow"));
	}

	@Test
	public void soundToggleIsSavedAndSilencesTheGame() throws Exception {
		// Platforms refuse world-readable preferences to apps that target SDK 24 or later.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		TetrisClassicActivity activity = Launch.game();
		run(0.1);
		press(activity, "sound");
		assertFalse(activity.effectState);
		assertFalse(activity.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("effect", true));
		assertEquals(Arrays.asList("gfx/musicoff.png"), activity.musicTexture.getTextureAtlasSources());
		// Drops the toggle's own button sound, so only later sounds count.
		ShadowLog.clear();
		press(activity, "play");
		press(activity, "rotate");
		press(activity, "drop");
		run(2);
		assertEquals(Collections.emptyList(), sounds());
		TetrisClassicActivity next = Launch.game();
		assertFalse(next.effectState);
		assertEquals(Arrays.asList("gfx/musicoff.png"), next.musicTexture.getTextureAtlasSources());
		run(0.1);
		press(next, "sound");
		assertEquals(Arrays.asList("gfx/musicon.png"), next.musicTexture.getTextureAtlasSources());
	}

	@Test
	public void gameOverSavesBestAsksForAdOnceAndPlayRestarts() throws Exception {
		TetrisClassicActivity activity = playing(20);
		// Columns 4-5 filled from row 5 to 22 hold the square where it spawned, so its drop ends
		// the game.
		for (int row = 5; row <= 22; row++) {
			settle(activity, row, 4, 5);
		}
		press(activity, "drop");
		run(0.1);
		assertEquals(3, activity.game.gameState);
		assertTrue(sounds().contains("audio/over.ogg"));
		assertEquals(rowY(1), piece(activity.game).get(0).getY(), 0);
		assertEquals(15, activity.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("top", 0));
		// Two seconds after the end, exactly one ad request of type 4 is logged.
		run(2);
		assertEquals(1, ShadowLog.getLogsForTag("MediaManager").size());
		assertTrue(ShadowLog.getLogsForTag("MediaManager").get(0).msg.startsWith("startAd type 4 "));
		press(activity, "play");
		assertEquals(1, activity.game.gameState);
		assertEquals("15", text(activity, 3));
		assertEquals("0", text(activity, 2));
	}

	@Test
	public void storedBestShowsAndStartsMessages() throws Exception {
		Launch.game();
		assertTrue(ShadowLog.getLogsForTag("PAManager").isEmpty());
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("top", 1234).commit();
		TetrisClassicActivity activity = Launch.game();
		assertEquals("1234", text(activity, 3));
		assertEquals(1, ShadowLog.getLogsForTag("PAManager").size());
		assertTrue(ShadowLog.getLogsForTag("PAManager").get(0).msg.contains("k-gm"));
	}
}
