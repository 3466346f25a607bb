package com.ralvator.tetrisclassic;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * One block on the board, which is a 10x23 grid of 27 px cells. Sprites are pooled by the
 * activity, so each one tells whether it is in use.
 */
public class BlockSprite extends Sprite {
	private static final int BOARD_LEFT = 20;
	private static final int BOARD_TOP = 60;
	static final int CELL_SIZE = 27;
	private boolean inUse;

	public BlockSprite(float x, float y, float width, float height, TextureRegion region) {
		super(x, y, width, height, region);
	}

	public void setRow(int row) {
		setPosition(getX(), BOARD_TOP + row * CELL_SIZE);
	}

	public void setColumn(int column) {
		setPosition(BOARD_LEFT + column * CELL_SIZE, getY());
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
}
