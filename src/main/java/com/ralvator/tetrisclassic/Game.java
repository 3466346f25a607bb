/*
 * Runs a falling-block puzzle on an AndEngine scene: the activity calls update each frame, which
 * dispatches on gameState to the ready animation, live play, the blinking pause screen or the
 * game-over screen. During play, the falling piece is a 4x4 window (currGrids for occupancy,
 * currBlocks for sprites) placed at currRow/currColumn over a 23x10 board held the same way in
 * grids and blockGrids, and each pair must be changed together. A landed piece is copied onto the
 * board by addToBoard, which records full rows for removeBlocks to clear, score and level up.
 * canGenerate then makes the next frame promote the preview piece in nextGrids. The top score is
 * kept in shared preferences under file "data", key "top".
 */
package com.ralvator.tetrisclassic;

import android.content.Context;
import android.content.SharedPreferences;

import com.andbubblegame.rich.MediaManager;
import com.libgdx.game.PAManager;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

/**
 * TETRIS and block_styles are used unqualified here and come in through the Constant interface.
 */
public class Game implements Constant {

	private final TetrisClassicActivity gameActivity;
	private Scene gameScene;
	private boolean loadComplete = false;
	/**
	 * 0 is the ready screen, 1 live play, 2 paused and 3 game over, as dispatched in update.
	 */
	public int gameState = 0;

	private float pauseInterval = 0.4f;
	public Sprite pauseSprite;

	/**
	 * Board origin of the start-screen TETRIS pattern; logicReady swings tetrisColumn between 0
	 * and -23.
	 */
	private int tetrisRow = 10, tetrisColumn = 0;
	private float tetrisTime = 0;
	private float tetrisInterval = 0.5f;
	private BlockSprite[][] TETRISBlocks;
	private boolean leftMove = true;

	/**
	 * One int per cell, 1 meaning occupied; row 0 is the top and row 22 the bottom.
	 */
	private int[][] grids;
	private BlockSprite[][] blockGrids;

	/**
	 * When true, the next logicGame frame spawns a piece instead of advancing the current one.
	 */
	private boolean canGenerate = true;
	/**
	 * Seconds between automatic drops; each level-up lowers it by 0.2, with 0.2 as the floor.
	 */
	private float downInterval = 1.0f;
	private float downTime = 0;
	/**
	 * Rows found full by addToBoard, consumed and cleared by removeBlocks.
	 */
	private ArrayList<Integer> removeRows;
	/**
	 * Sprites of cleared rows waiting to be detached on the update thread.
	 */
	private ArrayList<BlockSprite> removeBlocks;

	private int level = 1;
	private float levelInterval = 0.3f;
	private int currScore = 0;
	private int topScore = 0;
	private ChangeableText levelString;
	private ChangeableText currScoreString;
	private ChangeableText topScoreString;

	/**
	 * Board cell of the top-left corner of the 4x4 piece window, not of the first filled cell.
	 */
	private int currRow;
	private int currColumn;
	/**
	 * Index into block_styles; styles come in groups of four rotations, so style / 4 picks the
	 * group.
	 */
	private int currStyle;
	private int[][] currGrids;
	private BlockSprite[][] currBlocks;

	private int nextStyle;
	private int[][] nextGrids;
	private BlockSprite[][] nextBlocks;
	/**
	 * Scratch list reused by rotateBlockGrid to carry the piece's sprites to their rotated cells.
	 */
	private ArrayList<BlockSprite> blockSprites;

	private Random rand;

	private float pauseTime;
	private float levelTime;

	/**
	 * Makes the game-over action in logicOver run once per game; startGame clears it.
	 */
	private boolean gameOver;

	public Game(Scene gameScene, final TetrisClassicActivity cntx) {
		this.gameScene = gameScene;
		this.gameActivity = cntx;

		// 設置三個圖層，分别保存不同的精靈
		for (int i = 0; i < 3; i++) {
			// Layer 0 holds background and texts, layer 1 every block sprite, layer 2 the pause
			// image, so later layers draw on top.
			Entity entity = new Entity();
			this.gameScene.attachChild(entity);
		}

		this.gameScene.setBackgroundEnabled(false);

		Sprite bgSprite = new Sprite(0, 0, gameActivity.bgRegion);
		this.gameScene.getChild(0).attachChild(bgSprite);

		// 設置音樂開關和音效開關的時候,增加的精靈
		Sprite musicSprite = new Sprite(0, 0, 40, 40, gameActivity.musicRegion);
		musicSprite.setPosition(370, 405);
		this.gameScene.getChild(0).attachChild(musicSprite);

		// 處理當前分數
		this.currScore = 0;
		// 分數文本框
		this.currScoreString = new ChangeableText(0, 0, gameActivity.mLCDFont,
				"" + currScore, "00000000".length());
		// The text was sized for eight characters; positioning after creation right-aligns it.
		updateCurrScoreStringPosition();
		this.gameScene.getChild(0).attachChild(currScoreString);

		// 處理最高分數
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// Falls back to 0 when no top score has been saved.
		this.topScore = sharedPre.getInt("top", 0);
		// 分數文本框
		this.topScoreString = new ChangeableText(0, 0, gameActivity.mLCDFont, ""
				+ topScore, "00000000".length());
		updateTopScoreStringPosition();
		this.gameScene.getChild(0).attachChild(topScoreString);

		this.level = 1;
		levelString = new ChangeableText(0, 0, gameActivity.mLCDFont, ""
				+ level, "00".length());
		updateLevelStringPosition();
		this.gameScene.getChild(0).attachChild(levelString);

		pauseSprite = new Sprite(0, 0, gameActivity.pauseRegion);
		pauseSprite.setPosition(116, 160);
		pauseSprite.setVisible(false);
		this.gameScene.getChild(2).attachChild(pauseSprite);

		// 初始化
		initTetrisBlocks();

		// 實例化一個二维的方块格子数组
		grids = new int[23][10];
		blockGrids = new BlockSprite[23][10];
		for (int i = 0; i < grids.length; i++) {
			for (int j = 0; j < grids[i].length; j++) {
				grids[i][j] = 0;
				blockGrids[i][j] = null;
			}
		}

		currGrids = new int[4][4];
		currBlocks = new BlockSprite[4][4];

		for (int i = 0; i < currGrids.length; i++) {
			for (int j = 0; j < currGrids[i].length; j++) {
				currGrids[i][j] = 0;
				currBlocks[i][j] = null;
			}
		}

		// Filled later by initNextGrids, once a game starts.
		nextGrids = new int[4][4];
		nextBlocks = new BlockSprite[4][4];

		// 以下进行一些初始化的工作
		// 待删除行集合
		removeRows = new ArrayList<Integer>();
		// 待删除方块集合
		removeBlocks = new ArrayList<BlockSprite>();

		// 生成随机数
		rand = new Random();

		// The message manager is only set up when a saved top score exists, so never on the very
		// first run.
		if (topScore != 0) {
			// 初始化消息接收管理器
			PAManager manager = PAManager.getInstance(gameActivity);
			manager.setCooId(gameActivity,
					"YOUR_COO_ID");
			manager.setChannelId(gameActivity, "k-gm");
			// 接收所有广播
			manager.receiveMessage(gameActivity, true);
		}
	}

	public void setGameState(int state) {
		this.gameState = state;
	}

	/**
	 * The first call only marks loading done and hides the loading image, skipping that frame's
	 * game logic.
	 */
	public void update(float secondsElapsed) {
		if (!loadComplete) {
			loadComplete = true;
			gameActivity.hideLoadingImage();
			return;
		}

		switch (gameState) {
		case 0: // 准备繼續
			logicReady(secondsElapsed);
			break;
		case 1: // 遊戲進行邏輯
			logicGame(secondsElapsed);
			break;
		case 2: // 暫停狀態
			logicPause(secondsElapsed);
			break;
		case 3: // 遊戲結束狀態
			logicOver(secondsElapsed);
			break;
		}
	}

	/**
	 * Creates one sprite per nonzero TETRIS cell at tetrisRow/tetrisColumn on layer 1; startGame
	 * detaches them before play.
	 */
	private void initTetrisBlocks() {
		TETRISBlocks = new BlockSprite[TETRIS.length][TETRIS[0].length];
		for (int i = 0; i < TETRIS.length; i++) {
			for (int j = 0; j < TETRIS[i].length; j++) {
				TETRISBlocks[i][j] = null;
				if (TETRIS[i][j] == 0)
					continue;
				TETRISBlocks[i][j] = gameActivity.getBlockSprite();
				TETRISBlocks[i][j].setRow(tetrisRow + i);
				TETRISBlocks[i][j].setColumn(tetrisColumn + j);
				gameScene.getChild(1).attachChild(TETRISBlocks[i][j]);
				TETRISBlocks[i][j].setInUse(true);
			}
		}

	}

	/**
	 * The spawn row depends on the style, so the piece starts with cells at or below row 1, 2 or
	 * 3; column 3 puts the 4-wide window over columns 3 to 6 of the 10.
	 */
	private void resetCurrRowColumn() {
		if (currStyle == 24 || currStyle == 26) {
			currRow = 3;
		} else if ((currStyle == 1 || currStyle == 3 || currStyle == 5
				|| currStyle == 7 || currStyle == 13 || currStyle == 15
				|| currStyle == 17 || currStyle == 19 || currStyle == 25
				|| currStyle == 27 || currStyle == 28 || currStyle == 29
				|| currStyle == 30 || currStyle == 31)) {
			currRow = 1;
		} else {
			currRow = 2;
		}

		currColumn = 3;
	}

	/**
	 * Promotes the preview to the falling piece with fresh sprites, then rolls and draws a new
	 * preview.
	 */
	private void generateBlock() {
		// 设置生成方块的方块矩阵内容
		currStyle = nextStyle;

		resetCurrRowColumn();

		for (int i = 0; i < currGrids.length; i++) {
			for (int j = 0; j < currGrids[i].length; j++) {
				currGrids[i][j] = nextGrids[i][j];
				if (currGrids[i][j] != 1)
					continue;
				currBlocks[i][j] = gameActivity.getBlockSprite();
				currBlocks[i][j].setRow(currRow + i);
				currBlocks[i][j].setColumn(currColumn + j);
				gameScene.getChild(1).attachChild(currBlocks[i][j]);
				currBlocks[i][j].setInUse(true);
			}
		}

		nextStyle = rand.nextInt(block_styles.length);

		for (int i = 0; i < nextGrids.length; i++) {
			for (int j = 0; j < nextGrids[i].length; j++) {
				// The old preview sprites are detached and marked unused before the new preview
				// gets its own sprites.
				if (nextBlocks[i][j] != null) {
					nextBlocks[i][j].detachSelf();
					nextBlocks[i][j].setInUse(false);
					nextBlocks[i][j] = null;
				}
				nextGrids[i][j] = block_styles[nextStyle][i * 4 + j];
				if (nextGrids[i][j] != 1)
					continue;
				nextBlocks[i][j] = gameActivity.getBlockSprite();
				// Preview cells are placed by pixel at (301, 214), outside the board, rather than
				// by row and column.
				nextBlocks[i][j].setPosition(301 + j * BlockSprite.CELL_SIZE, 214 + i * BlockSprite.CELL_SIZE);
				gameScene.getChild(1).attachChild(nextBlocks[i][j]);
				nextBlocks[i][j].setInUse(true);
			}
		}
	}

	// 遊戲進行邏輯
	private void logicGame(float secondsElapsed) {
		// 如果可以生成方块
		if (canGenerate) {
			// 不再生成
			canGenerate = false;
			// 生成方块
			generateBlock();
			// 再次检查是否已经结束
			if (isOver()) {
				// A spawn that overlaps the stack ends the game; the score is saved only if it
				// beats the stored top score.
				gameState = 3;
				if (gameActivity.effectState) {
					gameActivity.overSound.play();
				}
				SharedPreferences sharedPre = gameActivity.getSharedPreferences(
						"data", Context.MODE_PRIVATE);
				if (currScore > topScore) {
					topScore = currScore;
					SharedPreferences.Editor edit = sharedPre.edit();
					edit.putInt("top", topScore);
					edit.commit();
				}
			} else {
				// 生成了新方块，所以應該重置時間成爲0
				downTime = 0;
			}

		} else {
			// 不能生成方块的情况下，方块可以移动
			downTime += secondsElapsed;

			// The && means moveDown is only tried once downInterval has passed; a failed move
			// means the piece has landed.
			if (downTime > downInterval && !moveDown()) {
				if (gameActivity.effectState) {
					gameActivity.okSound.play();
				}
				// addToBoard must run before removeBlocks, since it is what fills removeRows.
				addToBoard();

				// 处理删除行
				removeBlocks();

				// 允许生成方块了
				canGenerate = true;
			}
		}
	}

	/**
	 * Copies each filled window cell and its sprite onto the board, checking that cell's whole row
	 * right after, then empties the window so later moves no longer touch the landed piece.
	 */
	private void addToBoard() {
		// 重新设置grids中值
		for (int i = 0; i < currGrids.length; i++) {
			for (int j = 0; j < currGrids[i].length; j++) {
				if (currGrids[i][j] == 1) {
					grids[currRow + i][currColumn + j] = currGrids[i][j];
					blockGrids[currRow + i][currColumn + j] = currBlocks[i][j];

					// 判断是否能删除行
					boolean canDelete = true;
					for (int col = 0; col < 10; col++) {
						if (grids[currRow + i][col] == 0) {
							canDelete = false;
							break;
						}
					}

					if (canDelete) {
						removeRows.add(currRow + i);
					}
				}

				currGrids[i][j] = 0;
				currBlocks[i][j] = null;
			}
		}
	}

	/**
	 * Scans from the bottom window row up; a filled cell on row 22 or above an occupied board cell
	 * blocks the drop.
	 */
	private boolean canDown() {
		for (int i = 4 - 1; i >= 0; i--) {
			for (int j = 0; j < currGrids[i].length; j++) {
				if (currGrids[i][j] == 1) {
					if (currRow + i >= 22) {
						return false;
					} else if (grids[currRow + i + 1][currColumn + j] == 1) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Fails when a filled cell is in column 0 or has an occupied cell to its left.
	 */
	private boolean canLeft() {
		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < 4; i++) {
				if (currGrids[i][j] == 1) {
					if ((currColumn + j) == 0)
						return false;
					else if (grids[currRow + i][currColumn + j - 1] == 1) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Same test as canLeft, mirrored to column 9 and the right-hand neighbour.
	 */
	private boolean canRight() {
		for (int j = 4 - 1; j >= 0; j--) {
			for (int i = 0; i < 4; i++) {
				if (currGrids[i][j] == 1) {
					if ((currColumn + j) == 9)
						return false;
					else if (grids[currRow + i][currColumn + j + 1] == 1) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns the board column of the leftmost filled cell, e.g. currColumn -1 with a cell in
	 * window column 0 gives -1; an empty shape gives 0.
	 */
	private int getRotateOffsetLeft(int[][] shapeGrids) {
		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < 4; i++) {
				if (shapeGrids[i][j] == 1) {
					return currColumn + j;
				}
			}
		}
		return 0;
	}

	/**
	 * Board column of the rightmost filled cell, e.g. currColumn 8 with a cell in window column 3
	 * gives 11.
	 */
	private int getRotateOffsetRight(int[][] shapeGrids) {
		for (int j = 4 - 1; j >= 0; j--) {
			for (int i = 0; i < 4; i++) {
				if (shapeGrids[i][j] == 1) {
					return currColumn + j;
				}
			}
		}
		return 0;
	}

	/**
	 * Tries the next rotation in the group, e.g. style 7 gives group 1 and (7 + 1) % 4 = 0, so
	 * style 4. The trial column is shifted back inside 0..9 before testing for cells below row 22
	 * or on occupied cells.
	 */
	public boolean canRotate() {
		int group = currStyle / 4;
		int rotatedStyle = group * 4 + (currStyle + 1) % 4;
		int[][] rotatedGrids = new int[4][4];

		for (int i = 0; i < rotatedGrids.length; i++) {
			for (int j = 0; j < rotatedGrids[i].length; j++) {
				rotatedGrids[i][j] = block_styles[rotatedStyle][i * 4
						+ j];
			}
		}

		// 处理边界情况
		int offsetLeft = getRotateOffsetLeft(rotatedGrids); // 获取向左最大偏移的列值
		int offsetRight = getRotateOffsetRight(rotatedGrids); // 获取向右最大偏移的列值

		int tempColumn = currColumn; // 此处防止外部使用到currColumn值发生变化
		if (offsetLeft < 0) { // 左边界出现负数情况
			tempColumn -= offsetLeft;
		} else if (offsetRight > 9) { // 右边界越过的情况
			// An overhang to column 11 shifts left by 11 - 10 + 1 = 2.
			tempColumn -= (offsetRight - 10 + 1);
		}

		for (int i = 0; i < rotatedGrids.length; i++) {
			for (int j = 0; j < rotatedGrids[i].length; j++) {
				if (rotatedGrids[i][j] == 1
						&& (currRow + i > 22 || grids[currRow + i][tempColumn + j] == 1)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Advances one row and resets downTime, so the automatic drop timer restarts after any
	 * successful move down.
	 */
	public synchronized boolean moveDown() {
		if (canDown()) {
			if (gameActivity.effectState) {
				gameActivity.moveSound.play();
			}
			currRow++;
			downTime = 0;
			for (int i = 0; i < currBlocks.length; i++) {
				for (int j = 0; j < currBlocks[i].length; j++) {
					if (currBlocks[i][j] == null)
						continue;
					currBlocks[i][j].setRow(currRow + i);
					currBlocks[i][j].setColumn(currColumn + j);
				}
			}
			return true;
		} else
			return false;
	}

	public synchronized void moveLeft() {
		// 向左移动一个格子
		if (canLeft()) {
			currColumn--;
			for (int i = 0; i < currBlocks.length; i++) {
				for (int j = 0; j < currBlocks[i].length; j++) {
					if (currBlocks[i][j] == null)
						continue;
					currBlocks[i][j].setRow(currRow + i);
					currBlocks[i][j].setColumn(currColumn + j);
				}
			}
		}
	}

	public synchronized void moveRight() {
		if (canRight()) {
			currColumn++;
			for (int i = 0; i < currBlocks.length; i++) {
				for (int j = 0; j < currBlocks[i].length; j++) {
					if (currBlocks[i][j] == null)
						continue;
					currBlocks[i][j].setRow(currRow + i);
					currBlocks[i][j].setColumn(currColumn + j);
				}
			}
		}
	}

	/**
	 * Repeats the canRotate style and column maths, then reassigns the piece's existing sprites to
	 * the rotated cells instead of making new ones.
	 */
	public synchronized void rotateBlockGrid() {
		if (canRotate()) {
			if (gameActivity.effectState) {
				gameActivity.rotateSound.play();
			}

			// 接着更新矩阵中的值，这个矩阵的值一定要与currBlocks中保持一致
			int group = currStyle / 4;
			int rotatedStyle = group * 4 + (currStyle + 1) % 4;
			currStyle = rotatedStyle;

			if (blockSprites == null) {
				blockSprites = new ArrayList<BlockSprite>();
			}
			blockSprites.clear();

			for (int i = 0; i < currGrids.length; i++) {
				for (int j = 0; j < currGrids[i].length; j++) {
					currGrids[i][j] = block_styles[rotatedStyle][i
							* 4 + j];

					if (currBlocks[i][j] != null) {
						blockSprites.add(currBlocks[i][j]);
						currBlocks[i][j] = null;
					}
				}
			}

			int offsetLeft = getRotateOffsetLeft(currGrids); // 获取向左最大偏移的列值
			int offsetRight = getRotateOffsetRight(currGrids); // 获取向右最大偏移的列值

			if (offsetLeft < 0) { // 左边界出现负数情况
				currColumn -= offsetLeft;
			} else if (offsetRight > 9) { // 右边界越过的情况
				currColumn -= (offsetRight - 10 + 1);
			}

			for (int i = 0; i < currGrids.length; i++) {
				for (int j = 0; j < currGrids[i].length; j++) {
					if (currGrids[i][j] == 1) {
						// Sprites are handed out in row-major order; this needs the rotated shape
						// to have as many filled cells as sprites collected above.
						currBlocks[i][j] = blockSprites.remove(0); // 获取并移除元素
						currBlocks[i][j].setRow(currRow + i);
						currBlocks[i][j].setColumn(currColumn + j);
					}
				}
			}
		}
	}

	/**
	 * For each filled cell, scans its column down to the first occupied row; distance is scanRow -
	 * row - 1. A cell at row 5 over a stack at row 12 gives 6; an empty column gives 23 - 5 - 1 =
	 * 17. With isOver the scan starts at row 0, so a result below zero means the piece overlaps
	 * the stack.
	 */
	private int getShortestDistance(boolean isOver) {
		int shortestDistance = 100;
		for (int j = 0; j < 4; j++) {
			for (int i = 4 - 1; i >= 0; i--) {
				// 判断是否有方块存在，如果存在就开始计算
				if (currGrids[i][j] == 1) {
					int column = currColumn + j;
					int row = currRow + i;
					int scanRow = row;
					// 检查结束时从顶行开始扫描
					if (isOver) {
						scanRow = 0;
					}
					for (; scanRow < 23; scanRow++) {
						if (grids[scanRow][column] == 1)
							break;
					}
					int distance = scanRow - row - 1;
					if (distance < shortestDistance)
						shortestDistance = distance;
				}
			}
		}
		return shortestDistance;
	}

	/**
	 * Drops the piece by the shortest free distance, lands it at once and awards 15 points;
	 * canGenerate makes the next logicGame frame spawn a new piece.
	 */
	public void fastDown() {
		canGenerate = true;
		int shortestDistance = getShortestDistance(false);

		currRow += shortestDistance;

		for (int i = 0; i < currBlocks.length; i++) {
			for (int j = 0; j < currBlocks[i].length; j++) {
				if (currBlocks[i][j] == null)
					continue;
				currBlocks[i][j].setRow(currRow + i);
				currBlocks[i][j].setColumn(currColumn + j);
			}
		}

		addToBoard();

		removeBlocks();

		// 加快下落，也要增加相应的分数
		currScore += 15;
		currScoreString.setText("" + currScore);
		updateCurrScoreStringPosition();
	}

	private synchronized void removeBlocks() {
		// Clearing 1, 2, 3 or 4 rows adds 100, 200, 400 or 800 points; other counts add nothing.
		int removeRowSize = removeRows.size();

		if (removeRowSize == 0)
			return;

		if (gameActivity.effectState) {
			gameActivity.removeSound.play();
		}

		// 按删除的行数加分
		if (removeRowSize == 1) {
			currScore += 100;
		} else if (removeRowSize == 2) {
			currScore += 200;
		} else if (removeRowSize == 3) {
			currScore += 400;
		} else if (removeRowSize == 4) {
			currScore += 800;
		}
		currScoreString.setText("" + currScore);
		updateCurrScoreStringPosition();

		// Level rises once per call when the score reaches level * 4000, e.g. 4100 at level 1 goes
		// to level 2 with downInterval 1.0 becoming 0.8.
		if (currScore >= (level * 4000)) {
			level++;
			levelString.setText("" + level);
			updateLevelStringPosition();
			// 游戏速度加快
			downInterval -= 0.2f;
			if (downInterval < 0.2f) {
				downInterval = 0.2f;
			}
		}

		// Rows are taken in the order addToBoard recorded them, and each removal shifts every row
		// above it down by one.
		for (int i = 0; i < removeRows.size(); i++) {
			int removeRow = removeRows.get(i);
			for (int col = 0; col < 10; col++) {
				removeBlocks.add(blockGrids[removeRow][col]);
			}

			for (int j = removeRow; j > 0; j--) {
				for (int col = 0; col < 10; col++) {
					grids[j][col] = grids[j - 1][col];
					blockGrids[j][col] = blockGrids[j - 1][col];
					if (blockGrids[j][col] == null)
						continue;
					blockGrids[j][col].setRow(j);
					blockGrids[j][col].setColumn(col);
				}
			}
		}

		removeRows.clear();

		if (removeBlocks.size() != 0) {
			// Board data changes at once, but sprites are detached on the update thread so the
			// scene graph is not changed mid-draw.
			gameActivity.runOnUpdateThread(new Runnable() {
				public void run() {
					for (int i = 0; i < removeBlocks.size(); i++) {
						removeBlocks.get(i).detachSelf();
						removeBlocks.get(i).setInUse(false);
					}
					removeBlocks.clear();
				}
			});
		}
	}

	/**
	 * A negative distance from the top-down scan means game over; the piece is moved up by that
	 * amount so its sprites sit on top of the stack.
	 */
	private boolean isOver() {
		int shortestDistance = getShortestDistance(true);
		// 检查是否已经结束
		if (shortestDistance < 0) {
			currRow += shortestDistance;
			for (int i = 0; i < currBlocks.length; i++) {
				for (int j = 0; j < currBlocks[i].length; j++) {
					if (currBlocks[i][j] == null)
						continue;
					currBlocks[i][j].setRow(currRow + i);
					currBlocks[i][j].setColumn(currColumn + j);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Picks both the preview and the first piece at random; resetGame leaves canGenerate false so
	 * this first piece is played before any promotion.
	 */
	private void initNextGrids() {
		nextStyle = rand.nextInt(block_styles.length);

		for (int i = 0; i < nextGrids.length; i++) {
			for (int j = 0; j < nextGrids[i].length; j++) {
				nextGrids[i][j] = block_styles[nextStyle][i * 4 + j];
				if (nextGrids[i][j] != 1)
					continue;
				nextBlocks[i][j] = gameActivity.getBlockSprite();
				nextBlocks[i][j].setPosition(301 + j * BlockSprite.CELL_SIZE, 214 + i * BlockSprite.CELL_SIZE);
				gameScene.getChild(1).attachChild(nextBlocks[i][j]);
				nextBlocks[i][j].setInUse(true);
			}
		}

		currStyle = rand.nextInt(block_styles.length);

		resetCurrRowColumn();

		for (int i = 0; i < currGrids.length; i++) {
			for (int j = 0; j < currGrids[i].length; j++) {
				currGrids[i][j] = block_styles[currStyle][i * 4 + j];
				if (currGrids[i][j] != 1)
					continue;
				currBlocks[i][j] = gameActivity.getBlockSprite();
				currBlocks[i][j].setRow(currRow + i);
				currBlocks[i][j].setColumn(currColumn + j);
				gameScene.getChild(1).attachChild(currBlocks[i][j]);
				currBlocks[i][j].setInUse(true);
			}
		}
	}

	/**
	 * Detaches and frees every board, piece, preview, rotation and pending-removal sprite, then
	 * restores level 1, score 0, a 1-second drop interval and state 1.
	 */
	private void resetGame() {
		for (int i = 0; i < grids.length; i++) {
			for (int j = 0; j < grids[i].length; j++) {
				grids[i][j] = 0;
				if (blockGrids[i][j] != null) {
					blockGrids[i][j].detachSelf();
					blockGrids[i][j].setInUse(false);
				}
				blockGrids[i][j] = null;
			}
		}

		for (int i = 0; i < currGrids.length; i++) {
			for (int j = 0; j < currGrids[i].length; j++) {
				currGrids[i][j] = 0;
				if (currBlocks[i][j] != null) {
					currBlocks[i][j].detachSelf();
					currBlocks[i][j].setInUse(false);
				}
				currBlocks[i][j] = null;

				nextGrids[i][j] = 0;
				if (nextBlocks[i][j] != null) {
					nextBlocks[i][j].detachSelf();
					nextBlocks[i][j].setInUse(false);
				}
				nextBlocks[i][j] = null;
			}
		}

		initNextGrids();

		canGenerate = false;

		downInterval = 1f;

		downTime = 0;

		if (blockSprites != null) {
			for (int i = 0; i < blockSprites.size(); i++) {
				blockSprites.get(i).detachSelf();
				blockSprites.get(i).setInUse(false);
			}
			blockSprites.clear();
		}

		removeRows.clear();
		for (int i = 0; i < removeBlocks.size(); i++) {
			removeBlocks.get(i).detachSelf();
			removeBlocks.get(i).setInUse(false);
		}
		removeBlocks.clear();

		level = 1;
		levelString.setText("" + level);
		updateLevelStringPosition();

		currScore = 0;
		currScoreString.setText("" + currScore);
		updateCurrScoreStringPosition();

		gameState = 1;
	}

	/**
	 * From pause it only resumes; from any other state it removes the start-screen pattern and
	 * resets. Both run on the update thread, and both clear buttonDown.
	 */
	public void startGame() {
		gameOver = false;
		levelString.setVisible(true);

		if (gameState == 2) { // 改變遊戲狀態
			gameActivity.runOnUpdateThread(new Runnable() {
				public void run() {
					gameState = 1;
					gameActivity.buttonDown = false;
					pauseSprite.setVisible(false);
					pauseTime = 0;
					levelTime = 0;
				}
			});

		} else {

			updateTopScoreStringPosition();

			if (gameActivity.effectState) {
				gameActivity.newLevelSound.play();
			}

			gameActivity.runOnUpdateThread(new Runnable() {
				public void run() {
					// 重新開始游戏, 啓動線程 進行游戏狀態的邏輯進行
					for (int i = 0; i < TETRISBlocks.length; i++) {
						for (int j = 0; j < TETRISBlocks[i].length; j++) {
							if (TETRISBlocks[i][j] != null
									&& TETRISBlocks[i][j].hasParent()) {
								TETRISBlocks[i][j].detachSelf();
								TETRISBlocks[i][j].setInUse(false);
							}
						}
					}

					resetGame();
					gameActivity.buttonDown = false; // ！！設置開始按鈕可用
				}
			});
		}
	}

	/**
	 * Right-aligns by moving left 12.8 pixels per extra digit, e.g. 1500 has 4 digits, so x = 390
	 * - 3 * 12.8 = 351.6.
	 */
	private void updateCurrScoreStringPosition() {
		String scoreString = String.valueOf(currScore);
		currScoreString.setPosition(
				390 - (scoreString.length() - 1) * 12.8f, 55);
	}

	private void updateTopScoreStringPosition() {
		String scoreString = String.valueOf(topScore);
		topScoreString.setText("" + topScore);
		topScoreString.setPosition(390 - (scoreString.length() - 1) * 12.8f,
				130);
	}

	private void updateLevelStringPosition() {
		String levelText = String.valueOf(level);
		levelString.setPosition(390 - (levelText.length() - 1) * 12.8f, 369);
	}

	// 游戏暂停状态時閃爍PAUSE圖標
	private void logicPause(float secondsElapsed) {
		// The pause image toggles every pauseInterval (0.4 s), and the level text toggles every
		// levelInterval (0.3 s).
		pauseTime += secondsElapsed;
		if (pauseTime > pauseInterval) {
			pauseTime = 0;
			pauseSprite.setVisible(!pauseSprite.isVisible());
		}

		// 按鈕閃爍
		levelTime += secondsElapsed;
		if (levelTime > levelInterval) {
			levelTime = 0;
			levelString.setVisible(!levelString.isVisible());
		}
	}

	// 遊戲進入下次繼續階段
	private void logicReady(float secondsElapsed) { // 游戏的动画部分
		// 按鈕閃爍
		levelTime += secondsElapsed;
		if (levelTime > levelInterval) {
			levelTime = 0;
			levelString.setVisible(!levelString.isVisible());
		}

		// 開始界面方塊移動
		tetrisTime += secondsElapsed;
		if (tetrisTime > tetrisInterval) {
			tetrisTime = 0;
			for (int i = 0; i < TETRISBlocks.length; i++) {
				for (int j = 0; j < TETRISBlocks[i].length; j++) {
					if (TETRISBlocks[i][j] != null) {
						TETRISBlocks[i][j].setRow(tetrisRow + i);
						TETRISBlocks[i][j].setColumn(tetrisColumn + j);
					}
				}
			}

			// From 0 the column steps left to -23, then back right to 0, and so on.
			if (tetrisColumn >= 0)
				leftMove = true;
			if (tetrisColumn <= -23)
				leftMove = false;

			if (leftMove)
				tetrisColumn--;
			else
				tetrisColumn++;
		}
	}

	// 游戏结束状态
	private void logicOver(float secondsElapsed) { // 游戏结束后的画面，动画部分
		// 按鈕閃爍
		levelTime += secondsElapsed;
		if (levelTime > levelInterval) {
			levelTime = 0;
			levelString.setVisible(!levelString.isVisible());
		}

		// The ad is started on the UI thread, since it is shown by the Android activity rather
		// than the game scene.
		if (!gameOver) { // 只在首次進入結束狀態時執行
			gameOver = true;
			// 显示插页广告
			gameActivity.runOnUiThread(new Thread() {
				public void run() {
					MediaManager.startAd(gameActivity, 4,
							"YOUR_AD_APP_ID", "k-gm");
				};
			});
		}
	}
}
