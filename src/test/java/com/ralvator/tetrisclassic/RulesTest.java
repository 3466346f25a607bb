/*
 * Tests the rules on boards rigged with settle, which fills cells and attaches sprites as a locked
 * piece would. pieces forces the styles, the first filling the preview and the second falling.
 * restart starts a new game inside the running one, so one test can try several boards. Positions
 * are traced through currColumn and currRow, the falling piece's origin.
 */
package com.ralvator.tetrisclassic;

import static com.ralvator.tetrisclassic.GameplayTest.get;
import static com.ralvator.tetrisclassic.GameplayTest.playing;
import static com.ralvator.tetrisclassic.Launch.columnX;
import static com.ralvator.tetrisclassic.Launch.field;
import static com.ralvator.tetrisclassic.Launch.piece;
import static com.ralvator.tetrisclassic.Launch.pieces;
import static com.ralvator.tetrisclassic.Launch.press;
import static com.ralvator.tetrisclassic.Launch.rowY;
import static com.ralvator.tetrisclassic.Launch.run;
import static com.ralvator.tetrisclassic.Launch.setField;
import static com.ralvator.tetrisclassic.Launch.settle;
import static com.ralvator.tetrisclassic.Launch.sounds;
import static com.ralvator.tetrisclassic.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The rules that play rests on: collisions, rotation, scoring, levels and the end of a game. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/** Starts a new game of these styles in the running one; the first is the preview, the second the piece. */
	static void restart(TetrisClassicActivity activity, int... styles) throws Exception {
		pieces(activity.game, styles);
		press(activity, "play");
	}

	@Test
	public void settledBlocksStopMovesAndDrops() throws Exception {
		TetrisClassicActivity activity = playing(20);
		// The square's cells are on columns 4-5, rows 3-4, so block (4,3) stops a left move and
		// block (3,6) a right one.
		settle(activity, 4, 3);
		settle(activity, 3, 6);
		settle(activity, 10, 5);
		press(activity, "left");
		press(activity, "right");
		assertEquals(3, get(activity, "currColumn"));
		// At currRow 7 the square fills rows 8-9; one row lower it would meet (10,5).
		press(activity, "down", 6);
		assertEquals(7, get(activity, "currRow"));
		press(activity, "drop");
		int[][] grids = field(activity.game, "grids");
		assertEquals(1, grids[8][4] & grids[8][5] & grids[9][4] & grids[9][5]);
		assertEquals(0, grids[10][4]);
	}

	@Test
	public void rotationIsShiftedInsideWallsAndRefusedWhereBlocked() throws Exception {
		TetrisClassicActivity activity = playing(20, 24);
		// Upright style 24 stops at currColumn -2 with its cells on column 0; flat it would span
		// columns -2 to 1, so it shifts to 0.
		press(activity, "left", 6);
		press(activity, "rotate");
		assertEquals(25, get(activity, "currStyle"));
		assertEquals(0, get(activity, "currColumn"));
		restart(activity, 20, 24);
		// Here it stops at 7; flat it would reach column 10, so it shifts to 6.
		press(activity, "right", 6);
		press(activity, "rotate");
		assertEquals(6, get(activity, "currColumn"));
		for (BlockSprite block : piece(activity.game)) {
			assertTrue(block.getX() >= columnX(0) && block.getX() <= columnX(9));
		}
		restart(activity, 20, 8);
		settle(activity, 5, 4);
		// Lets the assert see that the refused turn played no sound.
		ShadowLog.clear();
		press(activity, "rotate");
		assertEquals(8, get(activity, "currStyle"));
		assertFalse(sounds().contains("audio/rotate.ogg"));
		// A flat I on the floor would turn into a column reaching below the board.
		restart(activity, 20, 25);
		press(activity, "down", 19);
		assertEquals(20, get(activity, "currRow"));
		press(activity, "rotate");
		assertEquals(25, get(activity, "currStyle"));
	}

	@Test
	public void everyStyleSpawnsOnRowThreeAndTurnsRound() throws Exception {
		TetrisClassicActivity activity = playing(20);
		for (int style = 0; style < Constant.block_styles.length; style++) {
			restart(activity, 20, style);
			// The smallest y is the top block, which must be on row 3.
			float top = Float.MAX_VALUE;
			for (BlockSprite block : piece(activity.game)) {
				top = Math.min(top, block.getY());
			}
			assertEquals("style " + style, rowY(3), top, 0);
			press(activity, "rotate", 4);
			assertEquals(style, get(activity, "currStyle"));
			assertEquals(4, piece(activity.game).size());
		}
	}

	@Test
	public void twoToFourRowsScore200To800() throws Exception {
		TetrisClassicActivity activity = playing(20);
		String[] scores = { "215", "415", "815" };
		for (int rows = 2; rows <= 4; rows++) {
			// restart resets the score to 0, so 215, 415 and 815 are 200, 400 and 800 plus 15 for
			// the drop.
			restart(activity, 20, 24);
			for (int row = 22; row > 22 - rows; row--) {
				settle(activity, row, 0, 1, 2, 3, 4, 6, 7, 8, 9);
			}
			press(activity, "drop");
			assertEquals(scores[rows - 2], text(activity, 2));
		}
	}

	@Test
	public void levelRisesOncePerClearAndFallSpeedStopsAtOneFifth() throws Exception {
		TetrisClassicActivity activity = playing(20, 24);
		setField(activity.game, "currScore", 7900);
		// From 0.3 s, the clear brings the interval to 0.2 s and no lower.
		setField(activity.game, "downInterval", 0.3f);
		settle(activity, 22, 0, 1, 2, 3, 4, 6, 7, 8, 9);
		press(activity, "drop");
		assertEquals("2", text(activity, 4));
		assertEquals(0.2f, (float) field(activity.game, "downInterval"), 1e-6);
		// At 0.2 s, 0.25 s is enough for one fall step.
		run(0.25);
		assertEquals(3, get(activity, "currRow"));
	}

	@Test
	public void gameOverKeepsAHigherBest() throws Exception {
		// A stored best of 1000 beats this game's 15, so it is kept.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("top", 1000).commit();
		TetrisClassicActivity activity = playing(20);
		for (int row = 5; row <= 22; row++) {
			settle(activity, row, 4, 5);
		}
		press(activity, "drop");
		assertEquals(3, activity.game.gameState);
		assertEquals(1000, activity.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("top", 0));
		assertEquals("1000", text(activity, 3));
	}
}
