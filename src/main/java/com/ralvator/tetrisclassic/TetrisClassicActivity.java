/*
 * Hosts an AndEngine game inside an Android layout. onCreate looks up the on-screen buttons and
 * hides them; the engine callbacks then choose the camera size, load the font, textures and
 * sounds, and build a Scene whose update handler passes each frame's elapsed time to Game. Clicks
 * go through one listener that calls Game methods, which are gated on Game.gameState. effectState
 * is stored in the "data" preferences under "effect"; it decides both whether click sounds play
 * and which music icon is shown. getBlockSprite keeps a growing pool of block sprites for Game to
 * reuse.
 */
package com.ralvator.tetrisclassic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

public class TetrisClassicActivity extends LayoutGameActivity {
	/**
	 * Set true by the first play click; once true, later play clicks do not call startGame again
	 * until something clears it.
	 */
	public boolean buttonDown=false;//button state
	public boolean effectState=true;//effect state
	/**
	 * Static defaults that onLoadEngine may overwrite; CAMERA_HEIGHT also picks the background
	 * asset, for example "bg720.jpg" or "bg800.jpg".
	 */
	public static int CAMERA_WIDTH = 480;
	public static int CAMERA_HEIGHT = 720;
	public Game game;//game logic manager
	public LinearLayout setLayout;//ui button layout
	public FrameLayout buttonLayout;//ui control layout
	public Button playButton;//start button
	public Button soundButton;//sound button
	public Button pauseButton;//pause button
	public Button enterButton;//rotate button
	public Button upButton;//fast down button
	public Button downButton;//move down button
	public Button leftButton;//move left button
	public Button rightButton;//move right button
	public Random rand;//random instance
	
	private Camera mCamera;//camera
	
	public BitmapTextureAtlas mLCDTexture;
	public Font mLCDFont;/**The LCD font*/
	
	/**
	 * Pool behind getBlockSprite; sprites are only added here, never removed.
	 */
	private ArrayList<BlockSprite> blocks;
	
	public BitmapTextureAtlas bgTexture;//background bitmap
	public BitmapTextureAtlas blockTexture;//block bitmap
	public BitmapTextureAtlas musicTexture;//music button bitmap
	public BitmapTextureAtlas pauseTexture;//pause bitmap
	
	public TextureRegion bgRegion;//background image resource
	public TextureRegion blockRegion;//block image resource
	public TextureRegion musicRegion;//music button image resource
	public TextureRegion pauseRegion;//pause image resource
	
	//sound resource
	public Sound buttonSound;//button sound
	public Sound overSound;/**The overSound*/
	public Sound removeSound;/**The removeSound*/
	public Sound newLevelSound;
	public Sound rotateSound;/**The rotateSound*/
	public Sound moveSound;
	public Sound okSound;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		  //get the layout id
		  setLayout=(LinearLayout)findViewById(R.id.setlayout);
		  buttonLayout=(FrameLayout)findViewById(R.id.buttonlayout);
		  //init the layout visibility is gone,when the game resouce is complete,set layout will be visable
		  setLayout.setVisibility(View.GONE);
		  buttonLayout.setVisibility(View.GONE);
		  
		  // Each button is looked up inside its own parent layout rather than the whole window.
		  playButton=(Button)setLayout.findViewById(R.id.playbutton);
		  soundButton=(Button)setLayout.findViewById(R.id.soundbutton);
		  pauseButton=(Button)setLayout.findViewById(R.id.pausebutton);
		  
		  enterButton=(Button)buttonLayout.findViewById(R.id.enterbutton);
		  upButton=(Button)buttonLayout.findViewById(R.id.upbutton);
		  downButton=(Button)buttonLayout.findViewById(R.id.downbutton);
		  leftButton=(Button)buttonLayout.findViewById(R.id.leftbutton);
		  rightButton=(Button)buttonLayout.findViewById(R.id.rightbutton);
		  
		  // A single listener serves every button and tells them apart by view id in onClick.
		  ButtonListener buttonListener=new ButtonListener();
		  playButton.setOnClickListener(buttonListener);
		  soundButton.setOnClickListener(buttonListener);
		  pauseButton.setOnClickListener(buttonListener);
		  
		  enterButton.setOnClickListener(buttonListener);
		  upButton.setOnClickListener(buttonListener);
		  downButton.setOnClickListener(buttonListener);
		  leftButton.setOnClickListener(buttonListener);
		  rightButton.setOnClickListener(buttonListener);
		  blocks=new ArrayList<BlockSprite>();
		 }
	@Override
	public void onLoadComplete() {

	}
	@Override
	public Engine onLoadEngine() {
		DisplayMetrics dm=new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		  // An 800x480 display in either orientation switches to a 480x800 camera; any other
		  // display keeps the current static values.
		  if((dm.widthPixels==800&&dm.heightPixels==480)||(dm.widthPixels==480&&dm.heightPixels==800))
		  {
			   CAMERA_WIDTH=480;
			   CAMERA_HEIGHT=800;
		  }
		mCamera=new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// RatioResolutionPolicy keeps the camera's aspect ratio; enabling sound is what lets
		// onLoadResources use getSoundManager.
		return new Engine(new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mCamera).setNeedsSound(true).setNeedsMusic(true));
	}
	@Override
	public void onLoadResources() {
		FontFactory.setAssetBasePath("font/");
		// Glyph atlas for the LCD font at size 25, antialiased and black.
		mLCDTexture=new BitmapTextureAtlas(512,512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mLCDFont=FontFactory.createFromAsset(mLCDTexture, this,
				"lcd.ttf",25,true,Color.BLACK);
		mEngine.getTextureManager().loadTexture(mLCDTexture);
		mEngine.getFontManager().loadFont(mLCDFont);
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		// The 512x1024 atlas is tall enough for either background height, 720 or 800.
		bgTexture=new BitmapTextureAtlas(512,1024,TextureOptions.DEFAULT);
		bgRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgTexture, this, "bg"+CAMERA_HEIGHT+".jpg", 0,0);
		blockTexture=new BitmapTextureAtlas(32, 32, TextureOptions.DEFAULT);
		blockRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(blockTexture, this, "block.png", 0, 0);
		pauseTexture=new BitmapTextureAtlas(128, 128, TextureOptions.DEFAULT);
		pauseRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(pauseTexture, this, "pause.png", 0, 0);
		// The saved setting is read before the music atlas is filled, so the icon matches it; on
		// first run the default is true ("musicon.png").
		SharedPreferences sharedPre=getSharedPreferences("data", Context.MODE_PRIVATE);
		effectState=sharedPre.getBoolean("effect", true);
		musicTexture=new BitmapTextureAtlas(128, 128, TextureOptions.DEFAULT);
		musicRegion=BitmapTextureAtlasTextureRegionFactory.createFromAsset(musicTexture, this, effectState?"musicon.png":"musicoff.png", 0, 0);
		mEngine.getTextureManager().loadTextures(bgTexture, blockTexture,musicTexture,pauseTexture);
		SoundFactory.setAssetBasePath("audio/");
		// The sounds load in order, so an IOException leaves the failing sound and every sound
		// after it null.
		try{
			okSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "ok.ogg");
			overSound=SoundFactory.createSoundFromAsset(getSoundManager(), this, "over.ogg");
			newLevelSound=SoundFactory.createSoundFromAsset(getSoundManager(), this, "newlevel.ogg");
			buttonSound=SoundFactory.createSoundFromAsset(getSoundManager(), this, "button.ogg");
			moveSound=SoundFactory.createSoundFromAsset(getSoundManager(), this, "move.ogg");
			removeSound=SoundFactory.createSoundFromAsset(getSoundManager(), this, "remove.ogg");
			rotateSound=SoundFactory.createSoundFromAsset(getSoundManager(), this, "rotate.ogg");
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public Scene onLoadScene() {
		final Scene scene=new Scene();
		// Game receives the scene and this activity, which gives it access to the regions, sounds
		// and getBlockSprite.
		game=new Game(scene, this);
		scene.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void onUpdate(float pSecondsElapsed) {
				// Each frame's elapsed seconds are passed straight to Game, which owns all timing.
				game.update(pSecondsElapsed);
			}
			@Override
			public void reset() {
				
			}
		});
		return scene;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.main;
	}
	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.andengine_surface;
	}
	/**
	 * hide the loading image shown when game resource loading
	 */
	public void hideLoadingImage(){
		// runOnUiThread only calls this object's run method on the UI thread; the Thread itself is
		// never started. The views must be changed there, because the caller may be on the engine
		// thread.
		runOnUiThread(new Thread(){
			public void run(){
				findViewById(R.id.loadingImage).setVisibility(View.GONE);
				setLayout.setVisibility(View.VISIBLE);
				buttonLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * get the BlockSprite, reusing one that is not in use or creating a new one
	 */
	public BlockSprite getBlockSprite()
	{
	  // Returns the first pooled sprite that reports not in use, after making it visible again; it
	  // does not mark the sprite as used.
	  for(int i=0;i<blocks.size();i++)
	  {
	   if(!blocks.get(i).isInUse())
	   {
	      blocks.get(i).setVisible(true);
	      return blocks.get(i);
	   }
	  }
	  // With no free sprite, a new CELL_SIZE square is built at the origin, marked not in use,
	  // added to the pool and returned.
	  BlockSprite block=new BlockSprite(0, 0, BlockSprite.CELL_SIZE, BlockSprite.CELL_SIZE, blockRegion);
	  block.setInUse(false);
	  blocks.add(block);
	  block.setVisible(true);
	  return block;
	 }
	/**
	 * the button listener
	 */
	class ButtonListener implements View.OnClickListener{

		public void onClick(View v) {
			// The click sound plays before dispatch for every button, including those ignored
			// because the game is not running.
			if(effectState){
				buttonSound.play();
			}
			switch(v.getId()){
			case R.id.playbutton:
				if(!buttonDown){
					buttonDown=true;
					game.startGame();
				}
				break;
			case R.id.soundbutton:
				SharedPreferences sharedPre=getSharedPreferences("data", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit=sharedPre.edit();
				// The atlas sources are cleared first so that the replacement icon below takes the
				// same 0,0 slot that musicRegion already covers.
				musicTexture.clearTextureAtlasSources();
				// Flips the setting; commit writes it synchronously, so the next onLoadResources
				// reads the new value.
				effectState=effectState?false:true;
				edit.putBoolean("effect", effectState);
				edit.commit();
				// The region returned here is discarded; only the atlas contents change, and the
				// existing musicRegion displays them.
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(musicTexture, TetrisClassicActivity.this, effectState?"musicon.png":"musicoff.png", 0, 0);
				break;
			case R.id.pausebutton:
				//1 is running, 2 is paused
				if(game.gameState==1){
					game.gameState=2;
					game.pauseSprite.setVisible(true);
				}
				break;
			case R.id.enterbutton:
				// As with every movement branch below, the click is ignored unless the game is
				// running.
				if(game.gameState==1){
					game.rotateBlockGrid();
				}
				break;
			case R.id.upbutton:
				if(game.gameState==1){
					game.fastDown();
				}
				break;
			case R.id.downbutton:
				if(game.gameState==1){
					game.moveDown();
				}
				break;
			case R.id.leftbutton:
				if(game.gameState==1){
					game.moveLeft();
				}
				break;
			case R.id.rightbutton:
				if(game.gameState==1){
					game.moveRight();
				}
				break;
			}
		}
		
	}
}
