/*
 * Runs one side-scrolling submarine level in a fixed 1024 x 680 world. The constructor loads all
 * textures, fonts, sounds and particle effects, and places fourteen chests, an x-sorted random
 * minefield and six trapezoid wreck outlines. It then opens on a help popup. Each render call
 * after that draws the help popup, the results popup, or a playing frame that scrolls the camera,
 * steers from the accelerometer, fires torpedoes on touch, tests chests, mines and wrecks, and
 * runs the sinking sequence. Lives, score, round and the audio switches are static SubmarineGame
 * fields, and run totals are added to game.stats.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import com.elnonex.submarinejack.GameCamera;
import com.elnonex.submarinejack.InputHandler;
import com.elnonex.submarinejack.SubmarineGame;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * camera, game, font, speedScale, fps, inputHandler and finished are not declared here and come
 * from BaseScreen. All per-frame behaviour lives in render, which reads and writes the fields
 * below in a fixed order each frame.
 */
public final class ChestsScreen extends BaseScreen {
	/**
	 * Bubble trail of the submarine. It is moved to the left edge of the current frame when
	 * facingRight and to the right edge otherwise, at a third of its height, and it is only
	 * updated while not sinking.
	 */
	private ParticleEffect bubbleEffect;
	/**
	 * Bubbles that follow the centre of wreckSprite on every unpaused frame. The constructor
	 * limits them to the emitter at index 1.
	 */
	private ParticleEffect wreckBubbleEffect;
	private ParticleEffect screenEdgeEffect;
	/**
	 * Trail behind a launched torpedo. After the constructor removes two emitters, it keeps only
	 * the one that started at index 1, with 25 to 75 particles.
	 */
	private ParticleEffect torpedoBubbleEffect;
	private float jaquesX;
	/**
	 * Height of the diver. It copies submarineY on every unpaused frame without sinking, then
	 * rises by speedScale * 8 per frame while the wreck sinks, starting from the crash height.
	 */
	private float jaquesY;
	/**
	 * Torpedo bounding box, taken once per frame just before the mine scan. Every
	 * torpedo-versus-mine test in that frame uses it.
	 */
	private Rectangle torpedoBounds;
	/**
	 * Rebuilt every frame from the four corners of the current submarine frame, for the convex
	 * overlap test against wreckHulls.
	 */
	private Polygon submarineHull;	
	/**
	 * Set by a touch in the top-right pause area in render, by pause(), and cleared again by the
	 * same touch or by resume(). While true, render skips scrolling, steering and collisions but
	 * still draws the background and HUD.
	 */
	private boolean paused = false;
	/**
	 * Points added to SubmarineGame.score and shown as a popup for each chest collected.
	 */
	private int chestScore = 13750;
	/**
	 * Points added for each mine destroyed by a torpedo.
	 */
	private int mineScore = 1500;
	/**
	 * Accumulates submarineX at each crash and at the level end, so it is a sum of x positions
	 * reached rather than a running odometer. The results popup shows it with an "m" suffix.
	 */
	private int distance = 0;
	/**
	 * Four-entry frame array for submarineAnimation. Index 3 holds the same Sprite object as index
	 * 1.
	 */
	private Sprite [] submarineFrames = new Sprite[4];
	/**
	 * True from a launch until the torpedo leaves the view, hits a mine, or any explosion is
	 * running. While false, the torpedo is docked under the submarine every frame.
	 */
	private boolean torpedoInFlight = false;
	/**
	 * While true, render draws only the help popup and returns early. The OK touch clears it, and
	 * nothing sets it again after the constructor.
	 */
	private boolean inMenu = false;
	/**
	 * While true, render draws only the results popup and returns early. It is set when lives run
	 * out after a sinking ends, or when the level end is reached with enough chests.
	 */
	private boolean gameOver = false;
	/**
	 * Overwritten with 1024 in the constructor. Every layout value, tile position and hit area in
	 * this class is derived from this width.
	 */
	private float screenWidth = 0;
	private float screenHeight = 0;
	/**
	 * Chooses the flip of the submarine, wreck and diver sprites, the side the bubble trail comes
	 * from, and the sign of the wreck's 25 degree roll.
	 */
	private boolean facingRight = true;
	/**
	 * Rotation in degrees for the current submarine frame. It is reset to 0 each frame and becomes
	 * plus or minus 5 only while rising or diving.
	 */
	private float tilt = 0;
	private boolean unusedFlag = false;
	/**
	 * Frame array for wreckAnimation. Every entry is the same wreckSprite object.
	 */
	private Sprite [] wreckFrames = new Sprite[4];
	/**
	 * Frame array for jaquesAnimation. Every entry is the same jaquesSprite object.
	 */
	private Sprite [] jaquesFrames = new Sprite[4];
	/**
	 * Six convex trapezoids on the sea floor, one each in the tiles starting at 512, 1536, 2560,
	 * 4608, 6656 and 8704. Touching any of them while not sinking costs a life.
	 */
	private Polygon [] wreckHulls = new Polygon[6];	
	boolean chestHit = false;
	/**
	 * Logical x of the submarine. It advances with the automatic scroll plus forward tilt and is
	 * clamped to -300 through 11648. The sprite is drawn 100 pixels to its left.
	 */
	float submarineX = 0;
	/**
	 * Logical y of the submarine, clamped so the 113.3-high sprite stays inside -340 to 340.
	 */
	float submarineY = 0;
	/**
	 * Extra forward speed for the current frame. It is only recomputed while the accelerometer Y
	 * is above 1.
	 */
	float accelSpeed = 0.0f;
	/**
	 * Vertical step for the current frame: 4 * speedScale, plus 1 at the steepest tilt.
	 */
	float verticalSpeed = 0.0f;	
	private int spawnCount = 10;	
	/**
	 * Chests picked up in this run. At the level end it is compared with chestsRequired.
	 */
	private int chestsCollected = 0;
	private int spareCount = 9;	
	/**
	 * Minimum chests needed at the level end. It is also built into helpText once, in the
	 * constructor, so changing it later does not update the help text.
	 */
	private int chestsRequired = 5;	
	int hitCount = 0;
	/**
	 * Counts only new launches. A touch while a torpedo is already out does not add to it.
	 */
	int torpedoesLaunched = 0;
	/**
	 * Incremented together with minesDestroyed on every torpedo hit. It is stored in game.stats as
	 * torpedoesOnTarget.
	 */
	int torpedoHits = 0;
	private int crashCount = 0;
	/**
	 * Mines run into by the submarine, as opposed to minesDestroyed by torpedoes.
	 */
	private int minesHit = 0;
	private int minesDestroyed = 0;
	private int wreckCrashes = 0;
	/**
	 * Equals SubmarineGame.round. It is added to the scroll step, the forward speed and the
	 * torpedo speed, and it sets the mine count through spawnLimit.
	 */
	private int baseSpeed;
	/**
	 * Upper bound of the mine loop. Because the loop starts at 1, spawnLimit - 1 mines are placed.
	 */
	private int spawnLimit;
	/**
	 * Raw List of HashMap entries with keys score, x, y and time, all stored as Long. Entries are
	 * added by chest pickups and torpedo hits and are drawn for 750 ms after their time.
	 */
	private List scorePopups;
	/**
	 * While true, steering, torpedoes, collisions and the submarine draw are suspended, and the
	 * wreck and diver animation runs. It is cleared once sinkY reaches -290.
	 */
	private boolean sinking;
	/**
	 * Wreck height during a sinking. It is copied from submarineY on every frame without sinking,
	 * then lowered by speedScale * 5 per frame.
	 */
	private float sinkY;
	/**
	 * Wreck and diver x during a sinking, copied from submarineX on every frame without sinking.
	 */
	private float sinkX;
	/**
	 * One reusable vector for every touch test. Each use first sets it to the raw touch and then
	 * unprojects it into world coordinates.
	 */
	private Vector3 touchPoint;
	/**
	 * Single SpriteBatch for all drawing. render begins and ends it many times per frame because
	 * the projection matrix changes between parallax layers.
	 */
	private SpriteBatch batch;
	private Texture chestTexture;
	private Texture submarineTexture;	
	private Texture torpedoTexture;
	private Texture mineTexture;
	private Texture wreckTexture;
	private Texture wreck2Texture;
	private Texture jaquesTexture;
	private Texture submarineAnimTexture;
	private Texture submarineAnimTexture2;
	private Texture grassTexture;
	private Texture sandTexture;
	private Texture waterTexture;
	private Texture popupTexture;
	private Texture torpedoTexture2;
	private Texture pauseTexture;
	private Texture playTexture;
	/**
	 * Three separate fonts scaled 3x for titles, 2x for body text and 4x for the score, all
	 * yellow.
	 */
	private BitmapFont titleFont;
	private BitmapFont bodyFont;
	private BitmapFont scoreFont;
	/**
	 * Level title shown on the help popup, and on the results popup while lives remain.
	 */
	private String titleText;
	private String helpText;
	/**
	 * Row labels for the results popup. Its two leading newlines and row order must match
	 * statsText in render, or the values land beside the wrong labels.
	 */
	private String statsLabels;
	private Sound toggleSound;	
	/**
	 * OK button for both popups, made from the second torpedo texture, mirrored and sized 175 x
	 * 60. The touch areas in render are larger than the button itself.
	 */
	private Sprite okButton;
	private Texture coralTexture;	
	private Texture coralDoubleTexture;
	private Texture wreckOptTexture;
	private Texture wreck3Texture;	
	private Texture wreckPipesTexture;
	/**
	 * Current submarine frame. render replaces it with the animation key frame each unpaused
	 * frame, and all collision tests read this sprite's position and size.
	 */
	private Sprite submarineSprite;	
	/**
	 * Three life icons. lifeIcon2 and lifeIcon3 are built from lifeIcon1, so they share its
	 * mirroring and size.
	 */
	private Sprite lifeIcon1;
	private Sprite lifeIcon2;
	private Sprite lifeIcon3;
	/**
	 * Diver sprite. It is the only frame of jaquesAnimation and is kept off screen except during a
	 * sinking.
	 */
	private Sprite jaquesSprite;	
	/**
	 * Sunken-wreck sprite. It is the only frame of wreckAnimation. After a sinking ends it keeps
	 * its last floor position, so it stays visible there.
	 */
	private Sprite wreckSprite;
	private Sprite submarineAnimSprite;
	private Sprite submarineAnimSprite2;	
	private Sprite torpedoSprite;
	private Sprite pauseSprite;
	private Sprite playSprite;
	/**
	 * Propeller animation with a 0.2 s frame time, looping on stateTime.
	 */
	private Animation submarineAnimation;
	private Animation jaquesAnimation;
	private Animation wreckAnimation;
	/**
	 * Seconds accumulated over unpaused playing frames. It drives all three animations.
	 */
	float stateTime;
	private Sprite chestSprite;
	/**
	 * Raw List of chest Sprites in the order they were added. A chest is removed when collected.
	 */
	private List chests;	
	/**
	 * Raw List of mine Sprites in ascending x. A mine is removed when hit by the submarine or by a
	 * torpedo.
	 */
	private List mines;
	/**
	 * One explosion shared by chest pickups, mine hits and wreck crashes. While it is running, no
	 * torpedo can be launched, and any torpedo in flight is recalled.
	 */
	private ParticleEffect explosionEffect;	
	/**
	 * Looping background music at half volume. render starts it on playing frames when music is
	 * enabled, pauses it on pause, and stops it on the results popup.
	 */
	Music sonarMusic;
	private Sound explosionSound;
	private Sound coinSound;
	private Sound torpedoSound;
	private Sound victorySound;

	/**
	 * Builds the whole level up front: the camera and input processor, all assets, the chest and
	 * mine layout, the wreck outlines and the music. SubmarineGame.round must already hold the
	 * current round, because it fixes the speeds and mine count for the life of this screen.
	 */
	public ChestsScreen(SubmarineGame game) {
		// Initialize variables
		this.game = game;	
		// spawnLimit sets the mine count. With baseSpeed 2 it is 40.
		baseSpeed = SubmarineGame.round * 1;
		screenWidth =  Gdx.graphics.getWidth();
		screenHeight =  Gdx.graphics.getHeight();

		// For round 1 this gives 1 * 10 + 20 = 30, so the mine loop places 29 mines.
		spawnLimit = (baseSpeed * 10) + 20;
		// Layout uses a fixed 1024 x 680 world whatever the device size, so every position below
		// assumes these values.
		screenWidth = 1024;
		screenHeight = 680;
		scorePopups = new ArrayList();
		sinking = false;
		sinkX = sinkY = 0;		

		// The camera is given the fixed 1024 x 680 world size, not the device size read above.
		camera = new GameCamera(this, screenWidth, screenHeight);
		// Makes an InputHandler on this camera the active libGDX input processor. render itself
		// still polls Gdx.input for touches and the accelerometer each frame.
		inputHandler = new InputHandler(camera);
		Gdx.input.setInputProcessor(inputHandler);
		batch = new SpriteBatch();

		// Every texture created here must also be disposed in dispose(). Sprites built from it
		// keep pointing at the same texture.
		chestTexture = new Texture(Gdx.files.internal("data/chest1.png"));
		// Nearest filtering keeps hard pixel edges when textures are scaled.
		chestTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		submarineTexture = new Texture(Gdx.files.internal("data/sousmarin200.png"));
		submarineTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		torpedoTexture = new Texture(Gdx.files.internal("data/torpedo.png"));
		torpedoTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		mineTexture = new Texture(Gdx.files.internal("data/mine.png"));
		mineTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);	
		wreckTexture = new Texture(Gdx.files.internal("data/sousmarinwreck200.png"));
		wreckTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		wreck2Texture = new Texture(Gdx.files.internal("data/sousmarinwreck2-200.png"));
		wreck2Texture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		jaquesTexture = new Texture(Gdx.files.internal("data/jaques.png"));
		jaquesTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);		
		submarineAnimTexture = new Texture(Gdx.files.internal("data/sousmarinanim2200.png"));
		submarineAnimTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		submarineAnimTexture2 = new Texture(Gdx.files.internal("data/sousmarinanim3200.png"));
		submarineAnimTexture2.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);		
		grassTexture = new Texture(Gdx.files.internal("data/grass2.png"));
		grassTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		sandTexture = new Texture(Gdx.files.internal("data/sand.png"));		
		sandTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		waterTexture = new Texture(Gdx.files.internal("data/water.jpg"));
		waterTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		popupTexture = new Texture(Gdx.files.internal("data/popupbg.png"));		
		popupTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		torpedoTexture2 = new Texture(Gdx.files.internal("data/torpedo.png"));
		torpedoTexture2.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);	
		pauseTexture = new Texture(Gdx.files.internal("data/pause.png"));
		pauseTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);	
		playTexture = new Texture(Gdx.files.internal("data/play.png"));
		playTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		titleFont = new BitmapFont();
		bodyFont = new BitmapFont();
		scoreFont = new BitmapFont();

		titleFont.setColor (Color.YELLOW);
		titleFont.getData().setScale (3.0f);
		// Linear filtering keeps scaled text smooth at the 2x to 4x font sizes.
		titleFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);	
		bodyFont.setColor (Color.YELLOW);
		bodyFont.getData().setScale (2.0f);
		bodyFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);	
		titleText = "The treasure";
		// Built once, so the number shown is the chestsRequired value at construction time, 5.
		helpText = "Collect the treasure chests.\n " + chestsRequired + " chests required.";
		statsLabels = "\n\nDistance travelled\nScore\nChests collected/required\nMines destroyed\nTorpedoes launched/hits";		
		toggleSound = Gdx.audio.newSound(Gdx.files.internal("data/toggle.ogg"));
		// The OK button reuses the torpedo image, mirrored, stretched to 175 x 60 and labelled
		// with bodyFont in render.
		okButton = new Sprite(torpedoTexture2);	
		okButton.flip(true, false);
		okButton.setSize(175, 60);        
		scoreFont.setColor (Color.YELLOW);
		scoreFont.getData().setScale (4.0f);
		scoreFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		touchPoint = new Vector3();
		coralTexture = new Texture(Gdx.files.internal("data/CoralTiltedScrubbed1024.png"));		
		coralDoubleTexture = new Texture(Gdx.files.internal("data/CoralTiltedScrubbedDouble1024.png"));
		wreckOptTexture = new Texture(Gdx.files.internal("data/wreck2-opt.png"));
		wreck3Texture = new Texture(Gdx.files.internal("data/wreck3.png"));
		wreckPipesTexture = new Texture(Gdx.files.internal("data/wreckpipes3.png"));		
		coralTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		coralDoubleTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		wreckOptTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		wreck3Texture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		wreckPipesTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);		
		submarineSprite = new Sprite(submarineTexture);
		lifeIcon1 = new Sprite(submarineTexture);
		lifeIcon1.flip(true, false);
		// The life icons are 64 x 56.7, a sixteenth of the width and a twelfth of the height.
		lifeIcon1.setSize(screenWidth / 16, screenHeight / 12);
		// Copying lifeIcon1 carries over its mirroring and 64 x 56.7 size, so only the positions
		// set in render differ.
		lifeIcon2 = new Sprite(lifeIcon1);	
		lifeIcon3 = new Sprite(lifeIcon1);
		jaquesSprite = new Sprite(jaquesTexture);
		wreckSprite = new Sprite(wreck2Texture);
		wreckSprite.setX(0);
		submarineAnimSprite = new Sprite(submarineAnimTexture);
		submarineAnimSprite2 = new Sprite(submarineAnimTexture2);
		torpedoSprite = new Sprite(torpedoTexture);
		torpedoSprite.flip(true, false);
		// The submarine starts a quarter screen, 256 pixels, left of the world origin. Every reset
		// after a crash returns it to this value.
		submarineX = -screenWidth / 4;
		submarineSprite.setX(0);
		submarineSprite.setY(0);
		submarineAnimSprite.setX(0);
		submarineAnimSprite.setY(0);
		submarineAnimSprite2.setX(0);
		submarineAnimSprite2.setY(0);
		pauseSprite = new Sprite(pauseTexture);
		// Pause and play buttons are 128 square, at camera x + 412, y 240. The toggle area in
		// render and resume() uses the same x > camera x + 412 and y > 240 corner.
		pauseSprite.setSize (128, 128);	
		pauseSprite.setPosition((screenWidth / 2) - 100, (screenHeight / 2) - 100); // top right		
		playSprite = new Sprite(playTexture);
		playSprite.setPosition((screenWidth / 2) - 100, (screenHeight / 2) - 100);
		playSprite.setSize (128, 128);	
		// Submarine frames and the wreck are 128 x 113.3. Every bound below that uses the
		// submarine height depends on this size.
		submarineSprite.setSize (screenWidth / 8, screenHeight / 6);
		wreckSprite.setSize (screenWidth / 8, screenHeight / 6);		
		submarineAnimSprite.setSize (screenWidth / 8, screenHeight / 6);
		submarineAnimSprite2.setSize (screenWidth / 8, screenHeight / 6);
		submarineFrames[0] = submarineSprite;
		submarineFrames[1] = submarineAnimSprite;
		submarineFrames[2] = submarineAnimSprite2;
		// Index 3 repeats the Sprite of index 1, so a flip or position set on that frame affects
		// both slots.
		submarineFrames[3] = submarineAnimSprite;
		// Frames 0, 1, 2, 1 at 0.2 s each. Index 3 reuses the same Sprite as index 1, so the
		// propellers loop back and forth.
		submarineAnimation = new Animation(0.2f, submarineFrames);
		// All four entries are the same Sprite object. Each setX/setY overwrites the previous one,
		// and the animation always returns that single sprite.
		for (int i = 0; i < 4; i++) {
			jaquesFrames[i] = jaquesSprite;
			jaquesFrames[i].setY(i - 100);
			jaquesFrames[i].setX(-1000);		
			wreckFrames[i] = wreckSprite;
			wreckFrames[i].setY(i - 100);
			wreckFrames[i].setX(-1000);
		}
		// After the loop, the shared diver sprite is parked at (-1000, -1000), outside the view,
		// until the first sinking.
		jaquesFrames[3].setY(-1000);
		jaquesFrames[3].setX(-1000);
		jaquesAnimation = new Animation(0.5f, jaquesFrames);
		// The shared wreck sprite is parked off view in the same way, so nothing shows before the
		// first crash.
		wreckFrames[3].setY(-1000);
		wreckFrames[3].setX(-1000);
		wreckAnimation = new Animation(0.5f, wreckFrames);
		stateTime = 0f;
		chestSprite = new Sprite(chestTexture);		
		chests = new ArrayList();
		// Set up chests
		
		Sprite tempSprite0 = new Sprite(chestTexture);			
		// Chests are screenHeight / 8 = 85 square. Half of that width, 42.5, centres some chests
		// on a tile border.
		tempSprite0.setSize(screenHeight / 8, screenHeight / 8);
		// 42.5 here, because the chest was sized just above. Subtracting it centres a chest on a
		// tile border or on a wreck top.
		float halfChestWidth = tempSprite0.getWidth() / 2;
		// This chest sits at x 981.5, y -340 + 85 + 340 - 20 = 65, which is on top of the first
		// wreck.
		tempSprite0.setPosition(1 * screenWidth  - halfChestWidth, (-screenHeight / 2) + (screenHeight / 8)  + (screenHeight / 2) - 20);		
		tempSprite0.setSize(screenHeight / 8, screenHeight / 8);
		chests.add(tempSprite0);	
		
		Sprite tempSprite1 = new Sprite(chestTexture);		
		// Sea-floor chest at x 512, y -340 + 85 - 20 = -275. Most of the floor chests below use
		// this same y.
		tempSprite1.setPosition((screenWidth / 2) , (-screenHeight / 2) + (screenHeight / 8) - 20);		
		tempSprite1.setSize(screenHeight / 8, screenHeight / 8);
		chests.add(tempSprite1);		
		
		Sprite tempSprite = new Sprite(chestTexture);	
		// x 2048 - 42.5 = 2005.5, y -20. That places it on the top of wreckHulls[1], which spans x
		// 1976 to 2126 at y -20.
		tempSprite.setPosition(2 * screenWidth - halfChestWidth, (-screenHeight / 2) + (screenHeight / 2) - 20);			
		tempSprite.setSize(screenHeight / 8, screenHeight / 8);
		chests.add(tempSprite);		
		
		Sprite tempSprite2 = new Sprite(chestTexture);	
		// Floor chest at x 1536, y -275.
		tempSprite2.setPosition(screenWidth + (screenWidth / 2) , (-screenHeight / 2) + (screenHeight / 8) - 20);		
		tempSprite2.setSize(screenHeight / 8, screenHeight / 8);
		chests.add(tempSprite2);		
		
		Sprite tempSprite3 = new Sprite(chestTexture);	
		// Floor chest at x 2560, y -275.
		tempSprite3.setPosition(screenWidth + screenWidth + (screenWidth / 2) , (-screenHeight / 2) + (screenHeight / 8) - 20);		
		tempSprite3.setSize(screenHeight / 8, screenHeight / 8);	
		chests.add(tempSprite3);		
		
		Sprite tempSprite4 = new Sprite(chestTexture);	
		// x 3072 - 42.5 = 3029.5, y 113.3 - 20 = 93.3. This is the top of wreckHulls[2], spanning
		// x 3000 to 3150.
		tempSprite4.setPosition((3 * screenWidth) - halfChestWidth, (-screenHeight / 2) + (screenHeight / 6)  + (screenHeight / 2) - 20);		
		tempSprite4.setSize(screenHeight / 8, screenHeight / 8);	
		chests.add(tempSprite4);		
		
		Sprite tempSprite5 = new Sprite(chestTexture);	
		// x 4096 + 341.3 = 4437.3, y -265. It is 10 pixels higher than the other floor chests.
		tempSprite5.setPosition(4 * screenWidth + (screenWidth / 3) , (-screenHeight / 2) + (screenHeight / 8) - 10);		
		tempSprite5.setSize(screenHeight / 8, screenHeight / 8);	
		chests.add(tempSprite5);
		
		Sprite tempSprite6 = new Sprite(chestTexture);	
		// x 5077.5, y 97.1 - 20 = 77.1. This is the top of wreckHulls[3], spanning x 5048 to 5198.
		tempSprite6.setPosition((4 * screenWidth) + screenWidth - halfChestWidth, (-screenHeight / 2) + (screenHeight / 7)  + (screenHeight / 2) - 20);		
		tempSprite6.setSize(screenHeight / 8, screenHeight / 8);	
		chests.add(tempSprite6);
		
		Sprite tempSprite7 = new Sprite(chestTexture);	
		// Floor chest at x 5120 + 512 + 100 = 5732.
		tempSprite7.setPosition((5 * screenWidth) + (screenWidth / 2) + 100 , (-screenHeight / 2) + (screenHeight / 8) - 20);		
		tempSprite7.setSize(screenHeight / 8, screenHeight / 8);	
		chests.add(tempSprite7);
		
		Sprite tempSprite8 = new Sprite(chestTexture);	
		// x 7125.5, y 93.3. This is the top of wreckHulls[4], spanning x 7096 to 7246.
		tempSprite8.setPosition((6 * screenWidth)  + (screenWidth) - halfChestWidth, (-screenHeight / 2) + (screenHeight / 6)  + (screenHeight / 2) - 20);		
		tempSprite8.setSize(screenHeight / 8, screenHeight / 8);	
		chests.add(tempSprite8);
		
		Sprite tempSprite9 = new Sprite(chestTexture);	
		// Floor chest at x 7680.
		tempSprite9.setPosition((7 * screenWidth) + (screenWidth / 2) , (-screenHeight / 2) + (screenHeight / 8) - 20);		
		tempSprite9.setSize(screenHeight / 8, screenHeight / 8);	
		chests.add(tempSprite9);
		
		Sprite tempSprite10 = new Sprite(chestTexture);	
		// x 9173.5, y 65. This is the top of wreckHulls[5], spanning x 9144 to 9294.
		tempSprite10.setPosition((8 * screenWidth) + screenWidth - halfChestWidth, (-screenHeight / 2) + (screenHeight / 8)  + (screenHeight / 2) - 20);		
		tempSprite10.setSize(screenHeight / 8, screenHeight / 8);	
		chests.add(tempSprite10);
		
		Sprite tempSprite11 = new Sprite(chestTexture);	
		// Floor chest at x 9728.
		tempSprite11.setPosition((9 * screenWidth) + (screenWidth / 2) , (-screenHeight / 2) + (screenHeight / 8) - 20);		
		tempSprite11.setSize(screenHeight / 8, screenHeight / 8);	
		chests.add(tempSprite11);

		
		Sprite tempSprite12 = new Sprite(chestTexture);	
		// Last chest at x 10240, below the level-end x of 10624, so it can still be reached before
		// the level ends.
		tempSprite12.setPosition((9 * screenWidth) + screenWidth, (-screenHeight / 2) + (screenHeight / 8) - 20);			
		tempSprite12.setSize(screenHeight / 8, screenHeight / 8);	
		chests.add(tempSprite12);
				
		
		// Set up mines		
		mines = new ArrayList();		
		// Spacing between mine bands. With baseSpeed 2, spawnLimit is 40 and widthIncrement is
		// 10000 / 40 = 250. The loop starts at 1, so it places 39 mines, and mine n lands
		// somewhere in [512 + n*250, 762 + n*250].
		int widthIncrement = 10000 / spawnLimit;
		// Each mine gets its own band of x values, and the bands do not overlap, so the mines list
		// ends up sorted by ascending x. The early break in the mine scan in render depends on
		// this order.
		for (int mineX = 1; mineX < spawnLimit; mineX++) {
			Sprite tempMine = new Sprite(mineTexture);			
			// Mine y is random in [-170, 340 - 1.8 * 113.3], about [-170, 136], which leaves room
			// above the top mines for the submarine.
			tempMine.setPosition(MathUtils.random((screenWidth / 2) + (mineX * widthIncrement), (screenWidth / 2) + (mineX * widthIncrement) + widthIncrement), 
					MathUtils.random ( -screenHeight / 4, (screenHeight / 2) - (1.8f * submarineSprite.getHeight())));
			// Mines are 85 square, the same size as chests.
			tempMine.setSize(screenHeight / 8, screenHeight / 8);
			mines.add(tempMine);	
		}		
		
		explosionEffect = new ParticleEffect();
		explosionEffect.load(Gdx.files.internal("effects/fire.p"), Gdx.files.internal("data"));
		// The explosion starts off view at (-500, -500) until the first hit positions it.
		explosionEffect.setPosition (-500, -500);
		
		explosionSound = Gdx.audio.newSound(Gdx.files.internal("data/explosionandrumble.mp3"));
		coinSound = Gdx.audio.newSound(Gdx.files.internal("data/coins.ogg"));
		torpedoSound = Gdx.audio.newSound(Gdx.files.internal("data/torpedowoosh.ogg"));	
		victorySound = Gdx.audio.newSound(Gdx.files.internal("data/juhuu.ogg"));		
		bubbleEffect = new ParticleEffect();
		bubbleEffect.load(Gdx.files.internal("effects/bubbles2.p"), Gdx.files.internal("data"));	
		// The submarine bubble trail also starts off view. render moves it to the submarine each
		// frame.
		bubbleEffect.setPosition (-500, -500);
		wreckBubbleEffect = new ParticleEffect();
		wreckBubbleEffect.load(Gdx.files.internal("effects/wreckbubbles.p"), Gdx.files.internal("data"));
		// Only the emitter at index 1 produces wreck bubbles, up to 10 particles.
		wreckBubbleEffect.getEmitters().first().setMinParticleCount(0);
		wreckBubbleEffect.getEmitters().first().setMaxParticleCount(0);
		wreckBubbleEffect.getEmitters().get(1).setMinParticleCount(0);
		wreckBubbleEffect.getEmitters().get(1).setMaxParticleCount(10);
		wreckBubbleEffect.getEmitters().get(2).setMinParticleCount(0);
		wreckBubbleEffect.getEmitters().get(2).setMaxParticleCount(0);
		screenEdgeEffect = new ParticleEffect();
		screenEdgeEffect.load(Gdx.files.internal("effects/screenedgebubbles.p"), Gdx.files.internal("data"));
		torpedoBubbleEffect = new ParticleEffect();
		// The torpedo trail reuses the wreck bubble definition, with emitter 1 raised to 25 to 75
		// particles.
		torpedoBubbleEffect.load(Gdx.files.internal("effects/wreckbubbles.p"), Gdx.files.internal("data"));
		torpedoBubbleEffect.getEmitters().first().setMinParticleCount(0);
		torpedoBubbleEffect.getEmitters().first().setMaxParticleCount(0);
		torpedoBubbleEffect.getEmitters().get(1).setMinParticleCount(25);
		torpedoBubbleEffect.getEmitters().get(1).setMaxParticleCount(75);
		torpedoBubbleEffect.getEmitters().get(2).setMinParticleCount(0);
		torpedoBubbleEffect.getEmitters().get(2).setMaxParticleCount(0);
		// Index 2 is removed before index 0 because each removal shifts the later emitters down.
		// Removing index 0 first would leave two emitters, and index 2 would then be out of range.
		// Only the emitter that started at index 1 is kept for the torpedo trail.
		torpedoBubbleEffect.getEmitters().removeIndex(2);
		torpedoBubbleEffect.getEmitters().removeIndex(0);
		// The trail starts outside the world until the first launch.
		torpedoBubbleEffect.setPosition (-1000, 0);		
		
		// Wreck hulls
		float wreckPointsArray [] = {(screenWidth / 2) + 130, (-screenHeight / 2) + (screenHeight / 8), 
				(screenWidth / 2) + 440, (screenHeight / 8) - 20,
				(screenWidth / 2) + 590, (screenHeight / 8) - 20,
				(screenWidth / 2) + 700, (-screenHeight / 2) + (screenHeight / 8) };
		// Each wreck outline is a trapezoid: a wide base on the sea floor and a narrower top. For
		// the first one the base runs from x 642 to 1212 at y -255, and the top runs from 952 to
		// 1102 at y 65.
		wreckHulls[0] = new Polygon(wreckPointsArray);
		// Second wreck, x 1666 to 2236, base on the world floor at y -340 and top at y -20. Its
		// top carries the chest at 2005.5.
		float wreckPointsArray2 [] = {screenWidth + (screenWidth / 2) + 130, (-screenHeight / 2), 
				screenWidth + (screenWidth / 2) + 440, -20,
				screenWidth + (screenWidth / 2) + 590,  -20,
				(screenWidth / 2) + screenWidth + 700, (-screenHeight / 2) };
		wreckHulls[1] = new Polygon(wreckPointsArray2);
		// Third wreck, x 2690 to 3260, raised by screenHeight / 6: base at -226.7, top at 93.3.
		float wreckPointsArray3 [] = {2 * screenWidth + (screenWidth / 2) + 130, (-screenHeight / 2) + (screenHeight / 6), 
				2 * screenWidth + (screenWidth / 2) + 440, (screenHeight / 6) - 20,
				2 * screenWidth + (screenWidth / 2) + 590, (screenHeight / 6) - 20,
				2 * screenWidth + (screenWidth / 2) + 700, (-screenHeight / 2) + (screenHeight / 6) };
		wreckHulls[2] = new Polygon(wreckPointsArray3);
		// Fourth wreck, x 4738 to 5308, raised by screenHeight / 7: base at -242.9, top at 77.1.
		// The tiles at 3584, 5632 and 7680 have no wreck outline.
		float wreckPointsArray4 [] = {4 * screenWidth + (screenWidth / 2) + 130, (-screenHeight / 2) + (screenHeight / 7), 
				4 * screenWidth + (screenWidth / 2) + 440, (screenHeight / 7) - 20,
				4 * screenWidth + (screenWidth / 2) + 590, (screenHeight / 7) - 20,
				4 * screenWidth + (screenWidth / 2) + 700, (-screenHeight / 2) + (screenHeight / 7) };
		wreckHulls[3] = new Polygon(wreckPointsArray4);
		// Fifth wreck, x 6786 to 7356, with the same heights as the third.
		float wreckPointsArray5 [] = {6 * screenWidth + (screenWidth / 2) + 130, (-screenHeight / 2) + (screenHeight / 6), 
				6 * screenWidth + (screenWidth / 2) + 440, (screenHeight / 6) - 20,
				6 * screenWidth + (screenWidth / 2) + 590, (screenHeight / 6) - 20,
				6 * screenWidth + (screenWidth / 2) + 700, (-screenHeight / 2) + (screenHeight / 6) };
		wreckHulls[4] = new Polygon(wreckPointsArray5);
		// Sixth wreck, x 8834 to 9404, with the same heights as the first. Each outline shares its
		// tile and vertical offset with a coralDoubleTexture draw in render, so moving one means
		// moving the other.
		float wreckPointsArray6 [] = {8 * screenWidth + (screenWidth / 2) + 130, (-screenHeight / 2) + (screenHeight / 8), 
				8 * screenWidth + (screenWidth / 2) + 440, (screenHeight / 8) - 20,
				8 * screenWidth + (screenWidth / 2) + 590, (screenHeight / 8) - 20,
				8 * screenWidth + (screenWidth / 2) + 700, (-screenHeight / 2) + (screenHeight / 8) };
		wreckHulls[5] = new Polygon(wreckPointsArray6);
		
		// Start the game		
		sonarMusic = Gdx.audio.newMusic (Gdx.files.internal("data/sonar1.ogg"));		
		sonarMusic.setLooping(true);
		sonarMusic.setVolume(0.5f);
		// Inherited font used for the orange score popups, scaled 2x.
		font = new BitmapFont();
		font.setColor (Color.DARK_GRAY);
		font.getData().setScale (2.0f);
		// The screen opens on the help popup. render shows nothing else until OK is touched.
		inMenu = true;
	}
	/**
	 * Called once per frame. It first handles the pause toggle, then, when not paused, either
	 * draws a popup and returns, or advances the scroll. Background tiles are drawn on every
	 * frame. One sprite batch then covers steering, torpedoes, chests, the sinking wreck, mines,
	 * wrecks, popups and the HUD. Last come the out-of-lives and level-end checks, which update
	 * game.stats and set gameOver or finished.
	 */
	@Override
	public final void render(float delta) {	
		// The pause toggle is checked before the menu and results branches, so it also works while
		// a popup is shown.
		if (Gdx.input.justTouched()) {
			touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			camera.unproject(touchPoint);		
			// The area is the top-right corner of the view: x beyond camera x + 412 and y above
			// 240. It uses the same numbers as the pause and play sprite positions.
			if (touchPoint.x > camera.position.x + screenWidth / 2 - 100 && touchPoint.y > (screenHeight / 2) - 100) {
				paused = !paused;
				if (paused) {
					// Pausing also pauses the music, and unpausing resumes it only if music is
					// enabled.
					if (sonarMusic.isPlaying())
						sonarMusic.pause();
				}
				else {
					if (SubmarineGame.musicEnabled && !sonarMusic.isPlaying())
						sonarMusic.play();
				}
			} 
		}
		
		// The per-frame movement is scaled up on slow frames. At 60 fps the delta is about 0.0167,
		// giving 1.0. At 30 fps it is about 0.033, giving 2.0. At 0.01 s or less, speedScale keeps
		// its previous value.
		if (!paused) {
			// Scale movement with the frame time
			if (Gdx.graphics.getDeltaTime() > 0.04) {
				speedScale = 2.5f;
			}
			else if (Gdx.graphics.getDeltaTime() > 0.03) {
				speedScale = 2.0f;
			}
			else if (Gdx.graphics.getDeltaTime() > 0.02) {
				speedScale = 1.5f;
			}
			else if (Gdx.graphics.getDeltaTime() > 0.01) {
				speedScale = 1.0f;
			}	
			// Stores the current frame rate in the inherited fps field. Nothing else in this
			// method reads it.
			fps = Gdx.graphics.getFramesPerSecond();	
			// The white clear runs only on unpaused frames. Paused frames draw the background and
			// HUD over the previous frame's image.
			Gdx.gl.glClearColor(1, 1, 1, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);	
			
			// Draw the menu
			if (inMenu) {
				// The help popup is drawn in world coordinates around x 0 and does not follow
				// camera.position.
				batch.setProjectionMatrix(camera.parallaxMatrix(1f));	
				// Disabling and then enabling leaves blending switched on.
				batch.disableBlending();
				batch.enableBlending();
				batch.begin();
				// Water, sand and the coral layer fill the 1024 x 680 world behind the popup,
				// without parallax.
				batch.draw(waterTexture, -screenWidth / 2, -screenHeight / 2, screenWidth, screenHeight);
				batch.draw(sandTexture, -screenWidth / 2, -screenHeight / 2, screenWidth, screenHeight/3);
				batch.draw(coralTexture, -screenWidth / 2, -screenHeight / 2, screenWidth, screenHeight);
				// The popup panel spans x -256 to 256 and y -226.7 to 283.3.
				batch.draw(popupTexture, (-screenWidth / 4),  (-screenHeight / 3), screenWidth / 2, screenHeight - (screenHeight / 4));	
				okButton.setPosition(0, -screenHeight / 2 + screenHeight / 4);
				okButton.draw(batch);
				// The OK label sits 60 right and 40 above the button corner, inside its 175 x 60
				// area.
				bodyFont.draw(batch, "OK", (okButton.getX()) + 60, (okButton.getY()) + 40);
				// Title at y -226.7 + 680 - 170 - 30 = 253.3, about 30 below the panel top. The
				// help text begins 120 pixels lower.
				titleFont.draw(batch, titleText, (-screenWidth / 4) + 40,  (-screenHeight / 3) + screenHeight - (screenHeight / 4) - 30);	
				bodyFont.draw(batch, helpText, (-screenWidth / 4 ) + 40, (-screenHeight / 3) + screenHeight - (screenHeight / 4) - 150);
				
				// Reads the same touch as the pause check. The OK area is near the bottom and the
				// pause area is at the top right, so one touch triggers only one of them.
				if (Gdx.input.justTouched()) {
					touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
					camera.unproject(touchPoint);			
		  			// The OK area covers x below 200 and y from -170 to 30. The OK button sits
		  			// at (0, -170) and is 175 x 60.
		  			if (touchPoint.x < 200 && touchPoint.y > (-screenHeight / 2) + screenHeight / 4 && touchPoint.y < (-screenHeight / 2) + screenHeight / 4 + 200 ) {
		  				// Leaves the menu. Playing starts on the next render call, because this
		  				// one still returns below.
		  				inMenu = !inMenu;	
		  				if (SubmarineGame.soundEnabled) {
		  					toggleSound.play(1);
		  				}
		  			}		  					
				}
								
				// The batch is ended before the return so the next frame can begin it again.
				batch.end();			
				// The early return stops scrolling, collisions and the background drawing while
				// the menu is up.
				return;
			}
			
			// Game over, show the results
			if (gameOver) {
				// Music stops rather than pausing, so it starts from the beginning if play begins
				// again.
				if (sonarMusic.isPlaying())
					sonarMusic.stop();
				batch.setProjectionMatrix(camera.parallaxMatrix(1f));	
				batch.disableBlending();
				batch.enableBlending();
				batch.begin();
				// On the results popup, the water and panel are shifted by camera.position.x so
				// they appear wherever the level ended.
				batch.draw(waterTexture, camera.position.x - (screenWidth / 2), -screenHeight / 2, screenWidth, screenHeight);
				batch.draw(popupTexture, (camera.position.x - (screenWidth / 4)),  (-screenHeight / 3), screenWidth / 2, screenHeight - (screenHeight / 4));
				// The OK button sits at the camera centre x, y -170. The touch test below accepts
				// x up to camera x + 200 with no lower bound.
				okButton.setPosition(camera.position.x , -screenHeight / 2 + screenHeight / 4);
				okButton.draw(batch);
				bodyFont.draw(batch, "OK", (okButton.getX()) + 60, (okButton.getY()) + 40);			
				// Rows are distance, score, chests collected/required, mines destroyed, and
				// torpedoes launched/hits. This order matches statsLabels.
				String statsText = "\n\n" + distance + "m\n" + SubmarineGame.score + "\n" + chestsCollected + "/" + chestsRequired + "\n" + minesDestroyed + "\n" + torpedoesLaunched + "/" + torpedoHits;
				// With no lives left, the title becomes "Game Over". Otherwise the level title is
				// shown.
				if (SubmarineGame.lives <= 0) {
					// The title starts 20 + 128 = 148 pixels right of the panel's left edge.
					titleFont.draw(batch, "Game Over", (camera.position.x - (screenWidth / 4)) + (screenWidth / 8) + 20,  (-screenHeight / 3) + screenHeight - (screenHeight / 4) - 30);	
				}
				else {
					titleFont.draw(batch, titleText, (camera.position.x - (screenWidth / 4)) + (screenWidth / 8) + 20,  (-screenHeight / 3) + screenHeight - (screenHeight / 4) - 30);	
				}
				bodyFont.draw(batch, statsLabels, (camera.position.x - (screenWidth / 4)) + 20,  (-screenHeight / 3) + screenHeight - (screenHeight / 4) - 150);
				// Values are drawn at camera x + 100, to the right of the labels, starting at the
				// same height.
				bodyFont.draw(batch, statsText, camera.position.x + 100,  (-screenHeight / 3) + screenHeight - (screenHeight / 4) - 150);	
				
				if (Gdx.input.justTouched()) {
					touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
					camera.unproject(touchPoint);			
		  			// The touch test mirrors the help popup's OK test, shifted by the camera x.
		  			if (touchPoint.x < camera.position.x + 200 && touchPoint.y > (-screenHeight / 2) + screenHeight / 4 && touchPoint.y < (-screenHeight / 2) + screenHeight / 4 + 200 ) {
		  				// OK closes the results. When out of lives, restartRequested is set and advanceScreen
		  				// is not called from here.
		  				gameOver = !gameOver;	
		  				if (SubmarineGame.soundEnabled) {
		  					toggleSound.play(1);
		  				}
		  				// restartRequested is a static SubmarineGame flag. Once set, it also
		  				// blocks the advanceScreen call below.
		  				if (SubmarineGame.lives <= 0) {
		  					SubmarineGame.restartRequested = true;
		  				}
		  			}		  					
				}			
				
				batch.end();			
				
				// Go on to the next level
				if (!gameOver && !SubmarineGame.restartRequested) {
					// Reached only after OK is touched with lives left.
					game.advanceScreen();
				}
				return;
			}
			// Music restarts on any unpaused frame where it has stopped and music is enabled.
			if (SubmarineGame.musicEnabled) {
				if (!sonarMusic.isPlaying())
					sonarMusic.play();
			}
			
			// Uses the raw frame time, not speedScale, so the animations run at real speed
			// whatever the frame rate.
			stateTime += Gdx.graphics.getDeltaTime();		
			// submarineSprite is replaced by the current animation frame. Any state set on the
			// previous frame object does not carry over.
			submarineSprite = (Sprite) submarineAnimation.getKeyFrame(stateTime, true);

				// Scroll to the right
				int speedIncrement = (int) ((speedScale * 3) + baseSpeed);			
				// Automatic scroll, truncated to whole pixels. With speedScale 1.5 and baseSpeed
				// 2, (int)(4.5 + 2) = 6 pixels per frame.
				camera.translate (speedIncrement, 0, 0);
				// submarineX advances by the same step as the camera, so the submarine keeps its
				// place on screen unless it is steered.
				submarineX += speedIncrement;
				
				// The camera x is held between the left edge of the first tile and 12 * 1024 + 512
				// = 12800.
				if (camera.position.x < -camera.viewportWidth / 2) {				
					camera.position.x = (int) (-camera.viewportWidth / 2);
				}
				// The upper bound 12800 lies past the level end, so the clamp only matters if the
				// level-end check does not stop play.
				if (camera.position.x > (12 * screenWidth) + (screenWidth / 2)) {			
					camera.position.x = (12 * screenWidth) + (screenWidth / 2);
				}	
				// The camera y is pinned to 0 on every unpaused frame, so vertical translations
				// only last until the next frame.
				if (camera.position.y < 0) {	
					camera.position.y = 0;
				}
				if (camera.position.y > 0) {	
					camera.position.y = 0;
				}		
		}		
		
		// Background tiles are 1024 wide and start at -512 + k*1024. Each one is drawn only while
		// the camera x lies in its window. Within a tile, water uses parallax 0.8, sand 0.9 and
		// the foreground 1.0, in that order, so nearer layers cover farther ones.
		if (camera.position.x < (2 * screenWidth) && camera.position.x > -1 * screenWidth) {			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));				
			// Disabling and then enabling leaves blending on for the semi-transparent sand, coral
			// and grass drawn after the water.
			batch.disableBlending();
			batch.enableBlending();		
			batch.begin();			
			batch.draw(waterTexture, -screenWidth / 2, -screenHeight / 2, screenWidth, screenHeight);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
			batch.begin();			
			batch.draw(sandTexture, -screenWidth / 2, -screenHeight / 2, screenWidth, screenHeight/3);	
			batch.draw(coralTexture, -screenWidth / 2, -screenHeight / 2, screenWidth, screenHeight);	
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();							
			batch.draw(grassTexture, -screenWidth / 2, -screenHeight / 2, screenWidth, screenHeight/4);			
			batch.end();
		}
		// Tile 1 starts at 512 and is drawn for camera x in (0, 3072).
		if (camera.position.x < (3 * screenWidth) && camera.position.x > 0) {			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));					
			batch.begin();			
			batch.draw(waterTexture, (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);	
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
			batch.begin();			
			batch.draw(sandTexture, (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/3);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();			
			// This coralDoubleTexture draw is at tile 1, y -255. That matches the base of
			// wreckHulls[0] at x 642, so the collision outline lines up with it.
			batch.draw(coralDoubleTexture, (screenWidth / 2) , -screenHeight / 2 + (screenHeight / 8), screenWidth, screenHeight / 2);	
			batch.draw(grassTexture, (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/4);			
			batch.end();			
		}	
		// Tile 2 starts at 1536 and is drawn for camera x in (512, 5120). Its coral layer sits on
		// the floor at y -340, like wreckHulls[1].
		if (camera.position.x < (5 * screenWidth) && camera.position.x > screenWidth / 2) {			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));					
			batch.begin();			
			batch.draw(waterTexture, screenWidth + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);	
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
			batch.begin();			
			batch.draw(sandTexture, screenWidth + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/3);	
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();			
			batch.draw(coralDoubleTexture, screenWidth + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight / 2);	
			batch.draw(grassTexture, screenWidth + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/4);			
			batch.end();			
		}
		// Tile 3 starts at 2560. Its coral layer is raised by screenHeight / 6, matching
		// wreckHulls[2].
		if (camera.position.x < (6 * screenWidth) && camera.position.x > (screenWidth)) {			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));				
			batch.begin();			
			batch.draw(waterTexture, (screenWidth * 2) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
			batch.begin();			
			batch.draw(sandTexture, (screenWidth * 2) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/3);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();			
			batch.draw(coralDoubleTexture, (screenWidth * 2) + (screenWidth / 2) , -screenHeight / 2 + (screenHeight / 6), screenWidth, screenHeight / 2);	
			batch.draw(grassTexture, (screenWidth * 2) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/4);			
			batch.end();			
		}
		// Tile 4 starts at 3584 and has only water, sand and grass, with no wreck outline.
		if (camera.position.x < (7 * screenWidth) && camera.position.x > (screenWidth * 2)) {			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));				
			batch.begin();			
			batch.draw(waterTexture, (screenWidth * 3) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
			batch.begin();			
			batch.draw(sandTexture, (screenWidth * 3) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/3);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();			
			batch.draw(grassTexture, (screenWidth * 3) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/4);			
			batch.end();			
		}
		// Tile 5 starts at 4608. Its coral layer is raised by screenHeight / 7, matching
		// wreckHulls[3].
		if (camera.position.x < (8 * screenWidth) && camera.position.x > (screenWidth * 3)) {			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));				
			batch.begin();			
			batch.draw(waterTexture, (screenWidth * 4) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
			batch.begin();			
			batch.draw(sandTexture, (screenWidth * 4) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/3);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();			
			batch.draw(coralDoubleTexture, (screenWidth * 4) + (screenWidth / 2) , -screenHeight / 2 + (screenHeight / 7), screenWidth, screenHeight / 2);	
			batch.draw(grassTexture, (screenWidth * 4) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/4);			
			batch.end();			
		}
		// Tile 6 starts at 5632. Its wreckPipesTexture layer is drawn with the 0.9 sand layer and
		// has no collision outline.
		if (camera.position.x < (9 * screenWidth) && camera.position.x > (screenWidth * 4)) {			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));				
			batch.begin();			
			batch.draw(waterTexture, (screenWidth * 5) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
			batch.begin();			
			batch.draw(sandTexture, (screenWidth * 5) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/3);
			batch.draw(wreckPipesTexture, (screenWidth * 5) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();			
			batch.draw(grassTexture, (screenWidth * 5) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/4);			
			batch.end();			
		}
		// Tile 7 starts at 6656 and is drawn for camera x in (4096, 10240). Its coral layer is
		// raised by screenHeight / 6, matching wreckHulls[4].
		if (camera.position.x < (10 * screenWidth) && camera.position.x > (screenWidth * 4)) {			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));				
			batch.begin();			
			batch.draw(waterTexture, (screenWidth * 6) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
			batch.begin();			
			batch.draw(sandTexture, (screenWidth * 6) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/3);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();			
			batch.draw(coralDoubleTexture, (screenWidth * 6) + (screenWidth / 2) , -screenHeight / 2 + (screenHeight / 6), screenWidth, screenHeight / 2);	
			batch.draw(grassTexture, (screenWidth * 6) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/4);			
			batch.end();			
		}
		// Tile 8 starts at 7680. Its wreckOptTexture layer is background only and has no collision
		// outline.
		if (camera.position.x < (11 * screenWidth) && camera.position.x > (screenWidth * 5)) {			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));				
			batch.begin();			
			batch.draw(waterTexture, (screenWidth * 7) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
			batch.begin();			
			batch.draw(sandTexture, (screenWidth * 7) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/3);
			batch.draw(wreckOptTexture, (screenWidth * 7) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);				
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();			
			batch.draw(grassTexture, (screenWidth * 7) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/4);			
			batch.end();			
		}
		// Tile 9 starts at 8704. Its coral layer at screenHeight / 8 matches wreckHulls[5].
		if (camera.position.x < (12 * screenWidth) && camera.position.x > (screenWidth * 6)) {			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));				
			batch.begin();			
			batch.draw(waterTexture, (screenWidth * 8) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
			batch.begin();			
			batch.draw(sandTexture, (screenWidth * 8) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/3);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();			
			batch.draw(coralDoubleTexture, (screenWidth * 8) + (screenWidth / 2) , -screenHeight / 2 + (screenHeight / 8), screenWidth, screenHeight / 2);	
			batch.draw(grassTexture, (screenWidth * 8) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/4);			
			batch.end();			
		}
		// Tile 10 starts at 9728 and has no upper bound on its window, because the camera never
		// goes past 12800.
		if (camera.position.x > (7 * screenWidth)) {			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));				
			batch.begin();			
			batch.draw(waterTexture, (screenWidth * 9) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
			batch.begin();			
			batch.draw(sandTexture, (screenWidth * 9) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/3);
			batch.end();			
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();			
			batch.draw(grassTexture, (screenWidth * 9) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/4);			
			batch.end();			
		}
		// The last two tiles are drawn on every frame, whatever the camera position.
		batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));				
		batch.begin();			
		batch.draw(waterTexture, (screenWidth * 10) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);
		batch.end();			
		batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
		batch.begin();			
		batch.draw(sandTexture, (screenWidth * 10) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/3);
		batch.draw(wreckPipesTexture, (screenWidth * 10) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight);
		batch.end();			
		batch.setProjectionMatrix(camera.parallaxMatrix(1f));
		batch.begin();			
		batch.draw(grassTexture, (screenWidth * 10) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/4);			
		batch.end();			
		
		// Tile 12 at 11776 has grass only. It sits past the 11648 movement limit.
		batch.setProjectionMatrix(camera.parallaxMatrix(1f));
		batch.begin();			
		batch.draw(grassTexture, (screenWidth * 11) + (screenWidth / 2) , -screenHeight / 2, screenWidth, screenHeight/4);			
		batch.end();		
		
		batch.setProjectionMatrix(camera.parallaxMatrix(1f));
		// All game sprites go into this one batch up to the batch.end() near the end of render.
		// Later draws appear on top of earlier ones.
		batch.begin();			
		touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);		
		// tilt starts each frame at 0, so the submarine straightens as soon as the rise or dive
		// input stops.
		tilt = 0;
		
		// Animate submarine
		if (!paused) {
			// Torpedoes
			if (Gdx.input.justTouched() && !sinking && explosionEffect.isComplete()) {						
				// The launch sound and counter only fire for a new launch. A touch while a torpedo
				// is already out only moves its bubble trail.
				if (!torpedoInFlight) {
					torpedoSound.play(2);
					torpedoesLaunched++;
				}
				torpedoInFlight = true;
				// The trail is placed at the torpedo's middle height at the moment of launch,
				// before the torpedo moves.
				torpedoBubbleEffect.setPosition(torpedoSprite.getX(), torpedoSprite.getY() + (torpedoSprite.getHeight() / 2));
			}
			if (!sinking && torpedoInFlight) {			
				// Torpedo speed per frame. At speedScale 1 and baseSpeed 2 it is 14 pixels. The
				// flight ends once the torpedo passes the right edge of the view, at camera x +
				// 512.
				torpedoSprite.translateX(speedScale * 12 + baseSpeed);
				torpedoBubbleEffect.setPosition(torpedoSprite.getX(), torpedoSprite.getY() + (torpedoSprite.getHeight() / 2));
				if (torpedoSprite.getX() > camera.position.x + (screenWidth / 2)) {
					torpedoInFlight = false;
				}
			}
			else {
				// When sinking or with no torpedo in flight, the torpedo and its trail are moved
				// off view. If the torpedo is not in flight, it is re-docked under the submarine
				// later in this frame.
				torpedoSprite.setX(-1000);
				torpedoSprite.setY(1000);		
				torpedoBubbleEffect.setPosition(-1000, 1000);
			}
			// An accelerometer Y of exactly -10 skips all steering and only levels the submarine,
			// in the else branch below.
			if (Gdx.input.getAccelerometerY() != -10) {
				// The accelerometer Y reading, in the device's units, is added directly to the
				// forward speed. Tilting 1 or less only leaves the automatic scroll.
				if (!sinking && Gdx.input.getAccelerometerY() > 1) {
					facingRight = true;
					// Forward speed adds the tilt to the base scroll. Tilting 4 at speedScale 1
					// and baseSpeed 2 gives 3 + 4 + 2 = 9 pixels.
					accelSpeed = (speedScale * 3) + Gdx.input.getAccelerometerY() + baseSpeed;
					submarineX += accelSpeed;

					// The camera only follows the submarine once the submarine is less than a
					// quarter screen (256) left of the camera centre.
					if (submarineX > camera.position.x - screenWidth / 4) {				
						camera.translate(accelSpeed, 0, 0);	
					}
				}
				// Keeps isFlipX equal to facingRight on whichever frame is current. Each frame is
				// a separate Sprite, so the check has to run every frame.
				if ((facingRight && !submarineSprite.isFlipX()) || (!facingRight && submarineSprite.isFlipX())) {
					submarineSprite.flip(true, false);
				}
				// An X reading below 3 makes the submarine rise, and below 1 it rises one pixel
				// faster. Readings from 3 to 6 hold the depth, and above 6 it dives.
				if (!sinking && Gdx.input.getAccelerometerX() < 3) {				
					// At speedScale 1, an X reading of 2 rises 4 pixels and an X reading of 0.5
					// rises 5 pixels per frame.
					verticalSpeed = (speedScale * 4);
					if (Gdx.input.getAccelerometerX() < 1){
						verticalSpeed += 1;
					}
					submarineY += verticalSpeed;
					if (submarineY > camera.position.y + 50) {		
						camera.translate (0, 5, 0);	
					}	
					// The sign of the tilt follows the sprite's flip, so the roll points the same
					// way relative to the heading in either facing.
					if (!submarineSprite.isFlipX()) {
						tilt = - 5;
					}
					else {
						tilt = 5;
					}
				}
				else {
					if (!sinking && Gdx.input.getAccelerometerX() > 6) {
						// The dive step mirrors the climb. Above 8 it adds one extra pixel.
						verticalSpeed = (speedScale * 4);
						if (Gdx.input.getAccelerometerX() > 8){
							verticalSpeed += 1;
						}
						submarineY -= verticalSpeed;
						if (submarineY < camera.position.y - 50) {		
							camera.translate (0, -5, 0);	
						}		
						if (submarineSprite.isFlipX()) {
							tilt = - 5;
						}
						else {
							tilt = 5;
						}
					}	
				}
				// Horizontal range is -300 to 11*1024 + 512 - 128 = 11648. Vertical range is -340
				// to 340 - 113.3, about 226.7, so the sprite stays inside the 680-high world.
				if (submarineX < -300) {
					submarineX = -300;
				}
				if (submarineX > (11 * screenWidth) + (screenWidth / 2) - submarineSprite.getWidth()) {
					submarineX = (11 * screenWidth) + (screenWidth / 2) - submarineSprite.getWidth();
				}
				if (submarineY < -screenHeight / 2) {
					submarineY = -screenHeight / 2;
				}
				if (submarineY > (screenHeight / 2) - (submarineSprite.getHeight())) {
					submarineY = (screenHeight / 2) - (submarineSprite.getHeight());
				}
				// The sprite is drawn 100 pixels left of submarineX. Chest, mine and wreck
				// collisions all use the sprite, not submarineX.
				submarineSprite.setX(submarineX - 100);				
				submarineSprite.setY(submarineY);	
				// Each animation frame is a separate Sprite. Position, origin and rotation are
				// therefore set again on whichever frame is current.
				submarineSprite.setOrigin(submarineSprite.getWidth() / 2, submarineSprite.getHeight() / 2);
				submarineSprite.setRotation(tilt);
				if (facingRight) {
					// With facingRight, bubbles come from the sprite's left edge. Otherwise they
					// come from its right edge, a third of the way up.
					bubbleEffect.setPosition(submarineSprite.getX(), submarineSprite.getY() + (submarineSprite.getHeight() / 3));
				}
				else {
					bubbleEffect.setPosition(submarineSprite.getX() + submarineSprite.getWidth(), submarineSprite.getY() + (submarineSprite.getHeight() / 3));
				}
				if (!sinking) {
					bubbleEffect.update (Gdx.graphics.getDeltaTime());		
					// start() is called every frame so the continuous trail keeps emitting while
					// the submarine is not sinking.
					bubbleEffect.start();
					bubbleEffect.draw (batch);		
				}		
				
				// Collect chests
				int c = 0;			
				// The scan skips chests more than one screen behind the camera and stops at the
				// first one more than two screens ahead. The only out-of-order chest pairs are
				// about 500 apart, well inside that margin.
				for (c = 0; c < chests.size(); c++) {
					// A chest counts only when its left edge lies inside the submarine's
					// horizontal span and the two overlap vertically.
					boolean hitCheck = false;				
					Sprite tempSprite = (Sprite) chests.get(c);		
					// Past current onscreen objects, no need to check any more
					if (tempSprite.getX() > camera.position.x + (2 * screenWidth)) {
						// Chests are added roughly left to right, so the scan stops at the first
						// chest more than two screens ahead of the camera.
						break;
					}
					else {
						// Already passed, off screen to the left
						if (tempSprite.getX() < camera.position.x - (screenWidth)) {
							continue;
						}	
						else {					
							// main body
							if (((submarineSprite.getX() + submarineSprite.getWidth() >  tempSprite.getX()) && (submarineSprite.getY() + submarineSprite.getHeight()  >  tempSprite.getY()) && (submarineSprite.getX() < tempSprite.getX()) && (submarineSprite.getY() < tempSprite.getY() + tempSprite.getHeight()))) {
								hitCheck = true;
							}

							if (explosionEffect.isComplete()) {
								chestHit = false;
							}

							// Hit
							if (hitCheck) { 
								// Collect chest
								coinSound.play(1);	
								chestsCollected++;
								// SubmarineGame.score is shared with the HUD, the results popup
								// and the game.stats totals.
								SubmarineGame.score += chestScore;								
								// All four popup values are stored as Long. The casts in the popup
								// loop depend on that type.
								HashMap popupData = new HashMap();
								popupData.put("score", (long) chestScore);
								popupData.put("x", (long) (tempSprite.getX() + tempSprite.getWidth() / 2));
								popupData.put("y", (long) (tempSprite.getY() + tempSprite.getHeight() / 2));
								// The time stamp is the wall clock in milliseconds, stored as a
								// Long. The popup loop compares it with the current time to decide
								// whether to draw.
								popupData.put("time", Calendar.getInstance().getTimeInMillis());
								scorePopups.add(popupData);
								chestHit = true;
								// The explosion is centred on the chest. While it runs, any
								// torpedo is recalled and no new launch is possible.
								explosionEffect.setPosition ((tempSprite.getX() + tempSprite.getWidth() / 2), tempSprite.getY() + (tempSprite.getHeight() / 2));
								explosionEffect.update (stateTime);				
								explosionEffect.start();
								explosionEffect.draw(batch);	
								// Removing the collected chest ends any further collision with it.
								// The chest is not drawn in this frame.
								chests.remove(c);
							}	
							// Draw chests if not just picked up								
							else {
								tempSprite.draw(batch);	
							}
						}						
					}
				}
			}
			else {
				// With an accelerometer Y of exactly -10, the current frame is only levelled. Its
				// position and flip stay as last set on that Sprite.
				submarineSprite.setOrigin(submarineSprite.getWidth() / 2, submarineSprite.getHeight() / 2);
				submarineSprite.setRotation(0);			
			}
			
			// The explosion is advanced and drawn every unpaused frame until it completes,
			// whatever started it.
			if (!explosionEffect.isComplete()) {
				explosionEffect.update (Gdx.graphics.getDeltaTime());				
				explosionEffect.draw(batch);	
				chestHit = false;
			}
					
			// The submarine is hidden while sinking. The wreck sprite takes its place.
			if (!sinking)
				submarineSprite.draw(batch);
			// torpedo
			if (!sinking) {
				torpedoSprite.draw(batch);
			}
			
			
			// Torpedo docked under the submarine
			if (!torpedoInFlight) {
				// The docked torpedo sits at the submarine's horizontal middle, a quarter of the
				// way up, so a launch starts from there.
				torpedoSprite.setPosition(submarineSprite.getX() + (submarineSprite.getWidth() / 2), submarineSprite.getY() + (submarineSprite.getHeight() / 4));
				// After the torpedo docks, its trail is only advanced until its remaining
				// particles die out.
				if (!torpedoBubbleEffect.isComplete()){
					torpedoBubbleEffect.update (Gdx.graphics.getDeltaTime());		
					torpedoBubbleEffect.draw (batch);
				}
				if (!sinking)
					torpedoSprite.draw(batch);
			}
			else {				
				torpedoBubbleEffect.update (Gdx.graphics.getDeltaTime());		
				// start() is repeated every frame of the flight so the trail keeps emitting behind
				// the moving torpedo.
				torpedoBubbleEffect.start();
				torpedoBubbleEffect.draw (batch);	
			}
			
			// Wreck sinks while the diver rises
			if (sinking) {
				// The wreck sinks while the diver rises from the crash point, tilted 25 degrees
				// against the heading.
				wreckSprite = (Sprite) wreckAnimation.getKeyFrame(stateTime, true);
				jaquesSprite = (Sprite) jaquesAnimation.getKeyFrame(stateTime, true);
				if ((facingRight && !wreckSprite.isFlipX()) || (!facingRight && wreckSprite.isFlipX())) {
					wreckSprite.flip(true, false);
					jaquesSprite.flip(true, false);
				}
				// sinkX holds submarineX, which is 100 pixels right of where the submarine sprite
				// was drawn.
				jaquesSprite.setX(sinkX);
				wreckSprite.setX(sinkX);
				// At speedScale 1 the wreck drops 5 pixels per frame, so from y 0 it reaches -290
				// in 58 frames.
				sinkY -= speedScale * 5;
				// The diver rises 8 pixels per frame at speedScale 1, faster than the wreck sinks.
				jaquesY += speedScale * 8;
				jaquesSprite.setY(jaquesY);
				wreckSprite.setY(sinkY);
				wreckSprite.setOrigin(wreckSprite.getWidth() / 2, wreckSprite.getHeight() / 2);
				if (facingRight) {
					// The wreck is rolled 25 degrees about its centre, with the sign chosen by
					// facingRight.
					wreckSprite.setRotation(-25);
				}
				else {
					wreckSprite.setRotation(25);
				}
				// Wreck reached the bottom, restart from the beginning
				if (sinkY <= (-screenHeight / 2) + 50) {
					// Sinking is over. The submarine goes back to the start, and translating by
					// -camera.position.x puts the camera at x 0.
					sinking = false;
					jaquesY = 0;
					jaquesX = 0;
					sinkY = 0;
					sinkX = 0;
					submarineY = 0;
					submarineX = -screenWidth / 4;
					// Moving the camera by minus its x puts it at x 0. The x clamp in the scroll
					// step then applies from there on the next frame.
					camera.translate(-camera.position.x, 0, 0);
				}
			}
			else {
				// The diver is parked off screen while no wreck is sinking.
				jaquesX = -1000;
				jaquesSprite.setX(jaquesX);
				// While not sinking, the diver's height follows the submarine, so the next sinking
				// starts the diver at the crash height.
				jaquesY = submarineY;
				// sinkX and sinkY are captured here every frame before the collision checks below.
				// A crash therefore sinks the wreck where it happened, even though the wreck
				// collision then moves the submarine back to the start.
				sinkX = submarineX;
				sinkY = submarineY;
			}
			jaquesSprite.draw(batch);
			// Before the first crash, the wreck is still off view at -1000. After a sinking, it
			// stays where it came to rest, at y -290.
			wreckSprite.draw(batch);
			// Wreck bubbles are emitted from the wreck's centre, so after a sinking they keep
			// rising from the resting wreck.
			wreckBubbleEffect.setPosition(wreckSprite.getX() + (wreckSprite.getWidth() / 2), wreckSprite.getY() + (wreckSprite.getHeight() / 2));
			wreckBubbleEffect.update (Gdx.graphics.getDeltaTime());
			wreckBubbleEffect.start();
			wreckBubbleEffect.draw (batch);
			
			// Minefield
			torpedoBounds = torpedoSprite.getBoundingRectangle();
			// Mines that are removed in this loop change the indexes of the mines after them.
			for (int m = 0; m < mines.size(); m++) {
				boolean hitCheck = false;
				Sprite tempMine = (Sprite) mines.get(m);
				// Past current onscreen objects, no need to check any more
				if (tempMine.getX() > camera.position.x + (2 * screenWidth)) {
					// The mines are sorted by x, so once one mine is more than two screens ahead,
					// every later mine is too.
					break;
				}
				// Already passed, off screen to the left
				if (tempMine.getX() < camera.position.x - (screenWidth)) {
					continue;
				}
				// A mine is hit when its centre lies inside the submarine box shrunk by 25 on each
				// side and within 100 of the submarine's vertical middle. For a 128-wide sprite
				// that is a band 78 wide and 200 tall.
				float mineCenterX = tempMine.getX() + (tempMine.getWidth() / 2);
				float mineCenterY = tempMine.getY() + (tempMine.getHeight() / 2);
				// The test uses the submarine sprite and is skipped while sinking, so a wreck that
				// is already going down cannot lose another life to a mine.
				if (!sinking && (submarineSprite.getX() + submarineSprite.getWidth() - 25 > mineCenterX) && (submarineSprite.getY() + (submarineSprite.getHeight() / 2) + 100 > mineCenterY) && (submarineSprite.getX() + 25 < mineCenterX) && (submarineSprite.getY() + (submarineSprite.getHeight() / 2) - 100 < mineCenterY)) {
					hitCheck = true;
				}
				if (explosionEffect.isComplete()) {
					chestHit = false;
				}
				// Submarine ran into a mine
				if (hitCheck) {
					// A mine crash costs a life, adds the current submarineX to distance and
					// starts the sinking sequence. The mine is also removed so it cannot be hit
					// twice.
					SubmarineGame.lives--;
					// Distance grows by the x where the crash happened. Crashes near the start add
					// little, or subtract, because the start is at -256.
					distance = (int) (distance + submarineX);
					sinking = true;
					crashCount++;
					minesHit++;
					explosionSound.play(1);
					chestHit = true;
					explosionEffect.setPosition ((tempMine.getX() + tempMine.getWidth() / 2), tempMine.getY() + (tempMine.getHeight() / 2));
					explosionEffect.update (stateTime);
					explosionEffect.start();
					explosionEffect.draw(batch);
					mines.remove(m);
					// Any torpedo still in flight is recalled when the submarine crashes.
					torpedoInFlight = false;
					// The scan stops after a crash because the list was just changed and the
					// submarine is now sinking.
					break;
				}
				// Mines are drawn, and can be hit by the torpedo, only within 612 of the camera
				// centre.
				if (!(camera.position.x < tempMine.getX() - (screenWidth / 2) - 100) && !(camera.position.x > tempMine.getX() + (screenWidth / 2) + 100)) {
					tempMine.draw(batch);
					// Torpedo hit the mine
					if (torpedoInFlight && Intersector.overlaps(torpedoBounds, tempMine.getBoundingRectangle())) {
						// Only mines inside the drawn window can be destroyed, so a torpedo flying
						// past the view edge does not clear mines farther ahead.
						SubmarineGame.score += mineScore;
						minesDestroyed++;
						torpedoHits++;
						explosionSound.play(1);
						// Moving the torpedo out of the world stops it from hitting other mines in
						// this frame.
						torpedoSprite.setX(-1000);
						torpedoSprite.setY(1000);
						explosionEffect.setPosition ((tempMine.getX() + tempMine.getWidth() / 2), tempMine.getY() + (tempMine.getHeight() / 2));
						explosionEffect.update (stateTime);
						explosionEffect.start();
						explosionEffect.draw(batch);
						// The popup starts at the mine's centre and uses the same Long keys as the
						// chest popups.
						HashMap popupData = new HashMap();
						popupData.put("score", (long) mineScore);
						popupData.put("x", (long) (tempMine.getX() + tempMine.getWidth() / 2));
						popupData.put("y", (long) (tempMine.getY() + tempMine.getHeight() / 2));
						popupData.put("time", Calendar.getInstance().getTimeInMillis());
						scorePopups.add(popupData);
						mines.remove(m);
						torpedoInFlight = false;
					}
				}
			}
			
			// Wrecks on the sea floor
			float submarinePointsArray [] = {submarineSprite.getX(), submarineSprite.getY(),
					submarineSprite.getX(), submarineSprite.getY() + submarineSprite.getHeight(),
					submarineSprite.getX() + submarineSprite.getWidth(), submarineSprite.getY() + submarineSprite.getHeight(),
					submarineSprite.getX() + submarineSprite.getWidth(), submarineSprite.getY() };
			submarineHull = new Polygon(submarinePointsArray);
			// overlapConvexPolygons only gives correct results for convex shapes. The submarine
			// box and the wreck trapezoids are convex, so any new outline has to stay convex as
			// well.
			if (!sinking && (Intersector.overlapConvexPolygons(submarineHull, wreckHulls[0]) || Intersector.overlapConvexPolygons(submarineHull, wreckHulls[1])
					|| Intersector.overlapConvexPolygons(submarineHull, wreckHulls[2]) || Intersector.overlapConvexPolygons(submarineHull, wreckHulls[3])
					|| Intersector.overlapConvexPolygons(submarineHull, wreckHulls[4]) || Intersector.overlapConvexPolygons(submarineHull, wreckHulls[5]))) {
				SubmarineGame.lives--;
				wreckCrashes++;
				distance = (int) (distance + submarineX);
				sinking = true;
				explosionSound.play(1);
				explosionEffect.setPosition (submarineSprite.getX() + (submarineSprite.getWidth() / 2), submarineSprite.getY() + (submarineSprite.getHeight() / 2));
				explosionEffect.update (stateTime);
				explosionEffect.start();
				explosionEffect.draw(batch);
				// The submarine jumps back to its starting spot right away. The wreck animation
				// still uses the sinkX and sinkY recorded earlier in this frame.
				submarineSprite.setX(-screenWidth / 4);
				submarineSprite.setY(0);
				submarineX = -screenWidth / 4;
				submarineY = 0;
			}
			// While any explosion runs, including the brief one from a chest pickup,
			// torpedoInFlight is cleared every frame, so a torpedo in flight is recalled.
			if (!explosionEffect.isComplete()) {
				explosionEffect.update (Gdx.graphics.getDeltaTime());
				explosionEffect.draw(batch);
				torpedoInFlight = false;
			}
			
			// Floating score popups
			for (HashMap popupData : (List<HashMap>) scorePopups) {
				// A popup shows for 750 ms after its time stamp.
				if (Calendar.getInstance().getTimeInMillis() - (Long) popupData.get("time") < 750) {
					font.setColor(Color.ORANGE);
					// The stored x and y are the left and baseline of the text, which starts at
					// the centre of the chest or mine.
					font.draw(batch, "" + ((Long) popupData.get("score")).intValue(), ((Long) popupData.get("x")).longValue(), ((Long) popupData.get("y")).longValue());
				}
				// The y value rises by one pixel each frame, so shown popups drift upward.
				popupData.put("y", (Long) popupData.get("y") + 1L);
			}
		}		
		font.setColor(Color.WHITE);
		// HUD elements are placed relative to the camera so they stay at the lower left of the
		// view.
		scoreFont.draw(batch, "" + SubmarineGame.score, camera.position.x - (screenWidth / 2) + 20, (-screenHeight / 2) + 50);
		// The life icons sit in a row 70 apart at y -260, just above the score.
		lifeIcon1.setPosition(camera.position.x - (screenWidth / 2) + 20, (-screenHeight / 2) + 80);
		lifeIcon2.setPosition(camera.position.x - (screenWidth / 2) + 90, (-screenHeight / 2) + 80);
		lifeIcon3.setPosition(camera.position.x - (screenWidth / 2) + 160, (-screenHeight / 2) + 80);
		// At most three life icons are shown, one for each life above 0, 1 and 2.
		if (SubmarineGame.lives > 0) {
			lifeIcon1.draw(batch);
		}
		if (SubmarineGame.lives > 1) {
			lifeIcon2.draw(batch);
		}
		if (SubmarineGame.lives > 2) {
			lifeIcon3.draw(batch);
		}
		// The sprite section above is skipped while paused, so the submarine and wreck are drawn
		// here to keep them visible.
		if (paused) {
			playSprite.setPosition(camera.position.x + (screenWidth / 2) - 100, (screenHeight / 2) - 100);
			playSprite.draw(batch);
			// Drawn again here because the playing branch above does not run while paused.
			// Otherwise the submarine and wreck would vanish from the paused picture.
			submarineSprite.draw(batch);
			wreckSprite.draw(batch);
		}
		else {
			pauseSprite.setPosition(camera.position.x + (screenWidth / 2) - 100, (screenHeight / 2) - 100);
			pauseSprite.draw(batch);
		}
		// Closes the single sprite batch opened before the playing section.
		batch.end();		
		
		// These end checks run only on unpaused playing frames. The popup branches return before
		// reaching them.
		if (!paused) {
			// Out of lives, store the statistics
			if (!sinking && SubmarineGame.lives <= 0) {
				// The run's counters are added to the totals in game.stats, stored as
				// Integer, or inserted when a key is absent. This only happens once the last wreck
				// has finished sinking.
				if (game.stats.get("distanceTravelled") != null) {
					// The value returned by get is unboxed and added to the int counter, then
					// stored again as Integer. Repeated runs therefore build up lifetime totals.
					game.stats.put("distanceTravelled", game.stats.get("distanceTravelled") + distance);
				}
				else {
					game.stats.put("distanceTravelled", distance);
				}
				if (game.stats.get("minesDestroyed") != null) {
					game.stats.put("minesDestroyed", game.stats.get("minesDestroyed") + minesDestroyed);
				}
				else {
					game.stats.put("minesDestroyed", minesDestroyed);
				}
				if (game.stats.get("minesHit") != null) {
					game.stats.put("minesHit", game.stats.get("minesHit") + minesHit);
				}
				else {
					game.stats.put("minesHit", minesHit);
				}
				if (game.stats.get("torpedoesLaunched") != null) {
					game.stats.put("torpedoesLaunched", game.stats.get("torpedoesLaunched") + torpedoesLaunched);
				}
				else {
					game.stats.put("torpedoesLaunched", torpedoesLaunched);
				}
				if (game.stats.get("torpedoesOnTarget") != null) {
					game.stats.put("torpedoesOnTarget", game.stats.get("torpedoesOnTarget") + torpedoHits);
				}
				else {
					game.stats.put("torpedoesOnTarget", torpedoHits);
				}
				if (game.stats.get("totalPoints") != null) {
					game.stats.put("totalPoints", game.stats.get("totalPoints") + SubmarineGame.score);
				}
				else {
					game.stats.put("totalPoints", SubmarineGame.score);
				}
				// From the next frame on, render returns inside the results branch. These totals
				// are therefore added once per time this check is reached.
				gameOver = true;
			}
			// Reached the end of the level
			if (submarineX >= (10 * screenWidth) + (screenWidth / 2) - submarineSprite.getWidth()) {
				// The level ends at submarineX = 10*1024 + 512 - 128 = 10624, short of the
				// movement limit of 11648.
				if (chestsCollected < chestsRequired) {
					// Arriving with too few chests costs a life and sinks the submarine, which
					// sends it back to the start.
					if (!sinking) {
						// The sinking reuses the crash animation without an explosion or sound.
						// When it ends, the submarine and camera go back to the start.
						sinking = true;
						SubmarineGame.lives--;
						// Guarded by !sinking, so the life is lost only once, even though
						// submarineX stays past the end until the sinking finishes.
						distance = (int) (distance + submarineX);
					}
				}
				else {
					// Completing the level with chestsRequired chests plays the victory sound only
					// if lives remain, then records the same statistics as a lost game.
					if (SubmarineGame.lives > 0) {
						victorySound.play(1);
					}
					// The final position is added to distance before the statistics are stored, so
					// the results popup shows it.
					distance = (int) (distance + submarineX);
					gameOver = true;
					if (game.stats.get("distanceTravelled") != null) {
						game.stats.put("distanceTravelled", game.stats.get("distanceTravelled") + distance);
					}
					else {
						game.stats.put("distanceTravelled", distance);
					}
					if (game.stats.get("minesDestroyed") != null) {
						game.stats.put("minesDestroyed", game.stats.get("minesDestroyed") + minesDestroyed);
					}
					else {
						game.stats.put("minesDestroyed", minesDestroyed);
					}
					if (game.stats.get("minesHit") != null) {
						game.stats.put("minesHit", game.stats.get("minesHit") + minesHit);
					}
					else {
						game.stats.put("minesHit", minesHit);
					}
					if (game.stats.get("torpedoesLaunched") != null) {
						game.stats.put("torpedoesLaunched", game.stats.get("torpedoesLaunched") + torpedoesLaunched);
					}
					else {
						game.stats.put("torpedoesLaunched", torpedoesLaunched);
					}
					if (game.stats.get("torpedoesOnTarget") != null) {
						game.stats.put("torpedoesOnTarget", game.stats.get("torpedoesOnTarget") + torpedoHits);
					}
					else {
						game.stats.put("torpedoesOnTarget", torpedoHits);
					}
					if (game.stats.get("totalPoints") != null) {
						game.stats.put("totalPoints", game.stats.get("totalPoints") + SubmarineGame.score);
					}
					else {
						game.stats.put("totalPoints", SubmarineGame.score);
					}
					// finished is an inherited BaseScreen field. Here it is set together with
					// gameOver, after the totals are stored.
					finished = true;
				}
			}
		}
	}
	/**
	 * Does nothing. The camera keeps the fixed 1024 x 680 world whatever the window size.
	 */
	@Override
	public final void resize(int width, int height) {
	}
	@Override
	public final void show() {
	}
	@Override
	public final void hide() {
	}
	/**
	 * pause also pauses the music. render then only draws until the pause button is touched again.
	 */
	@Override
	public final void pause() {
		paused = true;
		if (sonarMusic.isPlaying())
			sonarMusic.pause();
	}
	/**
	 * Unpauses only if a touch in the top-right pause area is pending when the platform calls
	 * resume(). Otherwise the screen stays paused until render sees that touch.
	 */
	@Override
	public final void resume() {
		if (paused) {
			if (Gdx.input.justTouched()) {
				touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
				camera.unproject(touchPoint);		
				if (touchPoint.x > camera.position.x + screenWidth / 2 - 100 && touchPoint.y > (screenHeight / 2) - 100) {
					paused = false;
					if (SubmarineGame.musicEnabled && !sonarMusic.isPlaying())
						sonarMusic.play();
				}
			}
		}
	}
	/**
	 * Releases every texture, font, sound, music and particle effect created in the constructor.
	 * Render must not run afterwards, because the remaining sprites still refer to these textures.
	 */
	@Override
	public final void dispose() {		
		// The batch is disposed first. Nothing here draws after this point.
		batch.dispose();
		submarineTexture.dispose();
		submarineAnimTexture.dispose();
		submarineAnimTexture2.dispose();
		jaquesTexture.dispose();
		wreckTexture.dispose();		
		wreck2Texture.dispose();
		torpedoTexture.dispose();
		torpedoTexture2.dispose();
		popupTexture.dispose();
		pauseTexture.dispose();
		playTexture.dispose();
		titleFont.dispose();
		bodyFont.dispose();
		scoreFont.dispose();
		font.dispose();
		toggleSound.dispose();
		waterTexture.dispose();				
		sandTexture.dispose();	
		grassTexture.dispose();
		coralTexture.dispose();
		coralDoubleTexture.dispose();
		wreckOptTexture.dispose();
		wreck3Texture.dispose();
		wreckPipesTexture.dispose();
		mineTexture.dispose();
		chestTexture.dispose();
		explosionEffect.dispose();
		bubbleEffect.dispose();
		wreckBubbleEffect.dispose();
		screenEdgeEffect.dispose();
		torpedoBubbleEffect.dispose();
		explosionSound.dispose();	
		coinSound.dispose();
		sonarMusic.dispose();
		explosionSound.dispose();	
		torpedoSound.dispose();
		victorySound.dispose();	
		coinSound.dispose();
		
		// Empties the chest and mine lists from the front, one element at a time, dropping the
		// Sprite references.
		while (chests.isEmpty() == false) {
			chests.remove(chests.get(0));
		}
		while (mines.isEmpty() == false) {
			mines.remove(mines.get(0));
		}
	}

}
