/*
 * Stand-in for AndEngine's Engine, without GL: its update loop is a Handler on the main Looper
 * that re-posts itself about every 1/60 s. Each tick runs the Runnables queued by
 * runOnUpdateThread, then updates the scene with the seconds elapsed since the last tick.
 */
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

public class Engine {
	private static final long TICK_MILLISECONDS = 16;

	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTick = new Runnable() {
		public void run() {
			onTick();
		}
	};
	private Scene mScene;
	private boolean mRunning;
	private long mLastTick;

	/**
	 * The options are ignored in this stub; AndEngine's Engine keeps them and takes its camera
	 * from them.
	 */
	public Engine(final EngineOptions pEngineOptions) {
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public SoundManager getSoundManager() {
		return this.mSoundManager;
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mUpdateThreadRunnables.add(pRunnable);
	}

	public void start() {
		if (!this.mRunning) {
			this.mRunning = true;
			this.mLastTick = SystemClock.uptimeMillis();
			this.mHandler.postDelayed(this.mTick, TICK_MILLISECONDS);
		}
	}

	public void stop() {
		this.mRunning = false;
		this.mHandler.removeCallbacks(this.mTick);
	}

	private void onTick() {
		final long now = SystemClock.uptimeMillis();
		final ArrayList<Runnable> runnables = new ArrayList<Runnable>(this.mUpdateThreadRunnables);
		this.mUpdateThreadRunnables.clear();
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		if (this.mScene != null) {
			this.mScene.onUpdate((now - this.mLastTick) / 1000f);
		}
		this.mLastTick = now;
		this.mHandler.postDelayed(this.mTick, TICK_MILLISECONDS);
	}
}
