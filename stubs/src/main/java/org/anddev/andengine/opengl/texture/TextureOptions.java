/* Stand-in for AndEngine's TextureOptions: nothing is rendered here, so the options are only names. */
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions DEFAULT = new TextureOptions();
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();
}
