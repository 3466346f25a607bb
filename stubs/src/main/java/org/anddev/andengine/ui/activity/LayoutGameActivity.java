/*
 * Stand-in for AndEngine's LayoutGameActivity, without GL: onCreate makes the engine and sets the
 * layout; the first onResume loads the resources and the scene, and onResume and onPause start and
 * stop the engine.
 */
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;

public abstract class LayoutGameActivity extends Activity {
	protected Engine mEngine;
	protected View mRenderSurfaceView;
	private boolean mGameLoaded;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = this.onLoadEngine();
		this.setContentView(this.getLayoutID());
		this.mRenderSurfaceView = this.findViewById(this.getRenderSurfaceViewID());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!this.mGameLoaded) {
			this.mGameLoaded = true;
			this.onLoadResources();
			this.mEngine.setScene(this.onLoadScene());
			this.onLoadComplete();
		}
		this.mEngine.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mEngine.stop();
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public SoundManager getSoundManager() {
		return this.mEngine.getSoundManager();
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}

	public abstract Engine onLoadEngine();

	public abstract void onLoadResources();

	public abstract Scene onLoadScene();

	public abstract void onLoadComplete();

	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();
}
