/* Stand-in for AndEngine's BitmapTextureAtlas, without GL: keeps the asset paths of its sources. */
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas {
	private final ArrayList<String> mSources = new ArrayList<String>();

	/**
	 * The size and options are ignored in this stub, whereas AndEngine's atlas keeps them for its
	 * texture.
	 */
	public BitmapTextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
	}

	void addTextureAtlasSource(final String pAssetPath) {
		this.mSources.add(pAssetPath);
	}

	public List<String> getTextureAtlasSources() {
		return this.mSources;
	}

	public void clearTextureAtlasSources() {
		this.mSources.clear();
	}
}
