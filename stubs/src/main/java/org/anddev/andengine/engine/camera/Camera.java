/* Stand-in for AndEngine's Camera: nothing is rendered here, so it only takes its bounds. */
package org.anddev.andengine.engine.camera;

public class Camera {
	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
	}
}
