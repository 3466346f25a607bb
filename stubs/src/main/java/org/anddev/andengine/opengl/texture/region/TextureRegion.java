/* Stand-in for AndEngine's TextureRegion: a rectangle of a texture atlas. */
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureRegion {
	private final BitmapTextureAtlas mTextureAtlas;
	private final int mX;
	private final int mY;
	private final int mWidth;
	private final int mHeight;

	public TextureRegion(final BitmapTextureAtlas pTextureAtlas, final int pX, final int pY, final int pWidth, final int pHeight) {
		this.mTextureAtlas = pTextureAtlas;
		this.mX = pX;
		this.mY = pY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}
}
