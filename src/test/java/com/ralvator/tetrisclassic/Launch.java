package com.ralvator.tetrisclassic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.text.ChangeableText;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Launches the game as Android's launcher does and drives it; the start example and the tests share it. */
final class Launch {
	private Launch() {
	}

	static TetrisClassicActivity game() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
		return (TetrisClassicActivity) Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the engine run for so many seconds of the main looper's clock. */
	static void run(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(seconds * 1000)));
	}

	/** Clicks the layout's button that shows this word, then lets the engine take one frame. */
	static void press(TetrisClassicActivity activity, String word) {
		Button button = find(activity.findViewById(R.id.andengine_surface).getRootView(), word);
		if (button == null) {
			throw new IllegalArgumentException("no button " + word);
		}
		button.performClick();
		run(0.02);
	}

	static void press(TetrisClassicActivity activity, String word, int times) {
		for (int i = 0; i < times; i++) {
			press(activity, word);
		}
	}

	private static Button find(View view, String word) {
		if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(word)) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button button = find(((ViewGroup) view).getChildAt(i), word);
			if (button != null) {
				return button;
			}
		}
		return null;
	}

	/** The scene's first layer: background, sound icon, score, best score and level texts. */
	static String text(TetrisClassicActivity activity, int index) {
		Entity layer = activity.getEngine().getScene().getChild(0);
		return ((ChangeableText) layer.getChild(index)).getText();
	}

	static String status(TetrisClassicActivity activity) {
		return "state " + activity.game.gameState + ", score " + text(activity, 2) + ", best " + text(activity, 3)
				+ ", level " + text(activity, 4) + ", pause sign " + (activity.game.pauseSprite.isVisible() ? "shown" : "hidden");
	}

	/** Reads one of the game's own fields. */
	@SuppressWarnings("unchecked")
	static <T> T field(Game game, String name) throws ReflectiveOperationException {
		Field field = Game.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(game);
	}

	static void setField(Game game, String name, Object value) throws ReflectiveOperationException {
		Field field = Game.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(game, value);
	}

	/** Makes the game draw these styles in turn, the last one again and again. */
	static void pieces(Game game, final int... styles) throws ReflectiveOperationException {
		setField(game, "rand", new Random() {
			private int next;

			@Override
			public int nextInt(int bound) {
				return styles[Math.min(next++, styles.length - 1)];
			}
		});
	}

	/** Sets a settled block on the board, as a locked piece leaves it. */
	static void settle(TetrisClassicActivity activity, int row, int... columns) throws ReflectiveOperationException {
		int[][] grids = field(activity.game, "grids");
		BlockSprite[][] blockGrids = field(activity.game, "blockGrids");
		for (int column : columns) {
			BlockSprite block = activity.getBlockSprite();
			block.setInUse(true);
			block.setRow(row);
			block.setColumn(column);
			activity.getEngine().getScene().getChild(1).attachChild(block);
			grids[row][column] = 1;
			blockGrids[row][column] = block;
		}
	}

	/** The sprites of the falling piece. */
	static List<BlockSprite> piece(Game game) throws ReflectiveOperationException {
		List<BlockSprite> sprites = new ArrayList<BlockSprite>();
		for (BlockSprite[] row : Launch.<BlockSprite[][]>field(game, "currBlocks")) {
			for (BlockSprite sprite : row) {
				if (sprite != null) {
					sprites.add(sprite);
				}
			}
		}
		return sprites;
	}

	/** The y at which a block on this board row is drawn. */
	static float rowY(int row) {
		BlockSprite probe = new BlockSprite(0, 0, 27, 27, null);
		probe.setRow(row);
		return probe.getY();
	}

	/** The x at which a block in this board column is drawn. */
	static float columnX(int column) {
		BlockSprite probe = new BlockSprite(0, 0, 27, 27, null);
		probe.setColumn(column);
		return probe.getX();
	}

	/** The file names of the sounds played so far, in order. */
	static List<String> sounds() {
		List<String> names = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sound")) {
			names.add(item.msg);
		}
		return names;
	}
}
