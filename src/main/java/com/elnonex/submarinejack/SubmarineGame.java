/*
 * Drives the game through one active Screen. Screens read and change the shared static round,
 * lives, score and screenIndex. create fixes a 1024x680 view, wires the camera, input and batch,
 * then opens the menu. resetGame starts a session whose stats map is stored under startTime and
 * opens the first level. advanceScreen cycles through the five levels. render delegates to the
 * screen, and when restartRequested is set it saves the session and returns to the menu.
 */
package com.elnonex.submarinejack;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import java.util.Calendar;
import java.util.HashMap;

import unnamed.BattleScreen;
import unnamed.ChestsScreen;
import unnamed.MenuScreen;
import unnamed.MinesScreen;
import unnamed.TrashScreen;
import unnamed.TunnelScreen;

public final class SubmarineGame implements ApplicationListener {

	private Screen screen;
	
	private TextureRegion regions[] = new TextureRegion[4];
	private Sprite sprites[] = new Sprite[4];
	private int gridWidth = 25;
	private int gridHeight = 20;
	private int cellSize = 25;
	private SpriteBatch batch;
	
	public static boolean restartRequested = false;
	public static boolean musicEnabled = true;
	public static boolean soundEnabled = true;
	public static boolean menuActive = true;
	
	private GameCamera camera;
	
	// Control
	private InputHandler inputHandler;

	private boolean active = false;
	
	private Vector3 touchPoint;
	
	public static int screenIndex = 0;
	public static int maxScreenIndex = 4;
	public static int score = 0;
	private String[] screenNames;
	public static int lives = 3;
	public static int round = 1;
	
	// Session trackign for stats
	public ScoreStore scoreStore;
	
	private float viewWidth = 0;
	private float viewHeight = 0;

	private boolean firstRun = true;
	
	private float elapsed = 0;
	private boolean initialized;
	
	private float startX;
    private float startY;

	private boolean transitioning = false;
	
	public long startTime;
	
	public HashMap<String, Integer> stats;
	
	private Sprite iconSprites[] = new Sprite[4];
	private Sprite labelSprites[] = new Sprite[4];

	boolean dragging = false;
	float dragStartX = 0;
	float dragStartY = 0;
	float dragEndX = 0;
	float dragEndY = 0;
	

	@Override
	public final void create() {	
		viewWidth = Gdx.graphics.getWidth();
		viewHeight = Gdx.graphics.getHeight();
		
		// These values replace the window size read above, so the camera's view is the same on
		// every device.
		viewWidth = 1024;
		viewHeight = 680;
		
		startTime = Calendar.getInstance().getTimeInMillis();

		scoreStore = new ScoreStore((byte) 0);
		
		screenNames = new String[5];
		screenNames[0] = "TunnelScreen";
		screenNames[1] = "TrashScreen";
		screenNames[2] = "MinesScreen";
		screenNames[3] = "BattleScreen";
		screenNames[4] = "ChestsScreen";

		initialized = false;
		
		startX = 0;
	    startY = 0;
	    
	    this.touchPoint = new Vector3();

		// Add cameras
		camera = new GameCamera(this,viewWidth,viewHeight);
		
		// input
		inputHandler = new InputHandler(camera);
		Gdx.input.setInputProcessor(inputHandler);
		
		batch = new SpriteBatch();
		
		
		round = 1;
		lives = 3;
		score = 0;
		
		// SET SCREEN
		screen = new MenuScreen(this);

	}

	@Override
	public final void dispose() {
		// Write out the session info
		if (this.stats != null && !this.stats.isEmpty()) {
			// The key is the session's startTime, so saving the same session again replaces its
			// record instead of adding a new one.
			this.scoreStore.getScores().put(this.startTime, stats);
			this.scoreStore.save();
		}
		this.screen.dispose();
		batch.dispose();
	}
	
	public final void resetGame () {
		// Create area to track stats on the session.
		
		this.startTime = Calendar.getInstance().getTimeInMillis();
		// A new store reloads the file, which drops any records that were in memory but never
		// saved.
		this.scoreStore = new ScoreStore((byte) 0);
		
		
		round = 1;
		lives = 3;
		score = 0;
		
		this.screen.dispose();
		this.screen =  null;
		
		this.stats = new HashMap<String, Integer>();
		// stats is stored by reference, so later changes that screens make to it show up in the
		// store.
		this.scoreStore.getScores().put(this.startTime, stats);
		
    	// With screenIndex at 0, the wrap check below does not fire, and the first branch opens
    	// TunnelScreen.
    	screenIndex = 0;
		if (screen == null) {
	    	if (screenIndex > maxScreenIndex){
	    		screenIndex = 0;
	    		round ++;
	    	}

			if (screenIndex ==0){
				screen =  new TunnelScreen(this);
			}
			
			if (screenIndex ==1){
				screen =  new TrashScreen(this);
			}			
			
			if (screenIndex ==2){
				screen =  new MinesScreen(this);
			}
			
			if (screenIndex ==3){
				screen =  new BattleScreen(this);
			}		

			if (screenIndex ==4){
				screen =  new ChestsScreen(this);
			}
		}
	}

	public final void advanceScreen () {
    	this.screen.dispose();
    	this.screen =  null;
    	
    	screenIndex ++;
    	// Example: screenIndex 4 becomes 5, which is over 4, so it resets to 0, round goes up by
    	// one, and TunnelScreen opens.
    	if (screenIndex > this.maxScreenIndex){
    		screenIndex = 0;
    		round ++;
    	}

		if (screenIndex ==0){
			screen =  new TunnelScreen(this);
		}
		
		if (screenIndex ==1){
			screen =  new TrashScreen(this);
		}
		
		if (screenIndex ==2){
			screen =  new MinesScreen(this);
		}
		
		if (screenIndex ==3){
			screen =  new BattleScreen(this);
		}
		
		if (screenIndex ==4){
			screen =  new ChestsScreen(this);
		}
	}
	
	@Override
	public final void render() {
		// A pending restart skips this frame's draw, so the screen is not rendered right before it
		// is disposed.
		if (!SubmarineGame.restartRequested) {
			if (this.screen != null) 
				this.screen.render(Gdx.graphics.getDeltaTime()); 
		}
		
		if (restartRequested) {
			this.screen.dispose();
			
			// Save the records in our run store
			this.stats.put("score", SubmarineGame.score);
			
			this.scoreStore.getScores().put(this.startTime, stats);
			
			// Write out the session info
			this.scoreStore.save();

			// RELOAD THE STORED RECORDS
			this.scoreStore.load();
			
			round = 1;
			lives = 3;
			score = 0;
			// CREATE A NEW MENU SCREEN
			this.screen =  null;
			
	        this.screen = new MenuScreen(this);
			
			// The flag is cleared last, so the next frame renders the new menu.
			restartRequested = false;
		}
		
		if (!restartRequested) {
		}
		
	}

	@Override
	public final void resize(int width, int height) {
	}

	@Override
	public final void pause() {
		this.screen.pause();
	}

	@Override
	public final void resume() {
	}

}
