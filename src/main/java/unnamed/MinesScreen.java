/*
 * Runs one level of a side-scrolling submarine game on libGDX. The constructor loads every
 * texture, sound, font and particle effect, builds the sprite animations, spreads the mines and
 * sets up the terrain triangles. After that, render drives the whole game each frame. It handles
 * the pause button, shows the intro or end dialog and returns early while one is open. Otherwise
 * it scrolls the camera, steers the player from the accelerometer, flies the torpedo, moves the
 * enemy, tests mines and enemy for hits, and draws the background, sprites, effects, popups and
 * HUD. State is shared through instance fields, fields inherited from BaseScreen (camera,
 * finished, speedScale, font) and the static score, lives and flags on SubmarineGame; once
 * finished is set, the end block of the same frame records stats into game.stats and opens the end
 * dialog.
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
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * One level of the game: the camera scrolls right on its own across a map about ten screens wide.
 * The player dodges mines and must hit the enemy submarine three times with torpedoes. All
 * positions are world units in a fixed 1024 by 680 space, with the camera centre as the middle of
 * the view and camera y held at 0.
 */
public final class MinesScreen extends BaseScreen {

	private TextureRegion currentFrame;
	private float jaquesX;
	/**
	 * Vertical position of the rising Jaques sprite during the player's death sequence. While
	 * alive it is copied from playerY each frame, so the rise starts at the sub's depth.
	 */
	private float jaquesY;
	private float jaques2X;
	private float jaques2Y;
	/**
	 * Vertical position of the sinking enemy wreck. It is copied from the enemy's y while the
	 * enemy is afloat.
	 */
	private float wreck2Y;
	/**
	 * Horizontal position of the enemy wreck, copied from the enemy's x while afloat, so the wreck
	 * starts where the enemy was.
	 */
	private float wreck2X;
	private Polygon hitbox;

	/**
	 * Used only to pick the enemy's vertical targets; mine positions come from MathUtils.random
	 * instead.
	 */
	private Random random = new Random();

	private boolean started = false;
	private boolean torpedoHit = false; // true if the torpedo hits the enemy
										// sub
	private int torpedoesLaunched = 0;
	/**
	 * Counts both enemy hits and mines destroyed; it is compared with torpedoAwardThreshold.
	 */
	private int hitCount = 0;
	private int torpedoAwardThreshold = 0;
	/**
	 * Points for each mine destroyed by a torpedo, shown in the score popup at the mine.
	 */
	private int mineScore = 1500;
	/**
	 * Points for each torpedo hit on the enemy, so the three hits needed to sink it give 75000.
	 */
	private int subScore = 25000;
	/**
	 * Grows by playerX at each death and again at level end.
	 */
	private int distanceTravelled = 0;
	/**
	 * Set by the top-right button or by pause(). While true, render skips every update and the
	 * sprite pass, and only draws the background, HUD, play button, player and wreck.
	 */
	private boolean paused = false;
	private TextureRegion[] regions = new TextureRegion[4];
	/**
	 * Key frames of submarineAnim. The constructor fills them with three sprites, one of them used
	 * twice.
	 */
	private Sprite[] animationFrames = new Sprite[4];
	/**
	 * Vertical point the enemy moves toward; re-picked whenever it is reached.
	 */
	private int enemyTargetY = 0;

	// Is the torpedo in flight?
	private boolean torpedoInFlight = false;

	private boolean sunkAnimDone = false;

	// Intro dialog box visible
	private boolean showingIntro = false;

	/**
	 * While true, render shows the end dialog and returns before any world update. It is set at
	 * level end and cleared when OK is tapped.
	 */
	private boolean gameOver = false;

	private float screenWidth = 0;
	private float screenHeight = 0;

	/**
	 * Picks the flip of the player and wreck sprites, the side the bubbles leave from and the
	 * wreck's tilt. Tilting right sets it to true.
	 */
	private boolean facingRight = true;
	/**
	 * Tilt in degrees for the player sprite. Render resets it to 0 each frame and sets it to plus
	 * or minus 5 while climbing or diving.
	 */
	private float rotation = 0;
	/**
	 * All four slots refer to wreckSprite, and wreckAnim is built from them.
	 */
	private Sprite[] wreckFrames = new Sprite[4];
	private Sprite[] wreck2Frames = new Sprite[4];
	/**
	 * True from mine contact, or from reaching the map end, until the wreck lands. It stops
	 * scrolling, steering, firing and drawing of the player.
	 */
	private boolean playerDestroyed = false;

	/**
	 * Set by the third enemy hit. While set, the enemy and its bubbles are hidden and its wreck
	 * sinks; landing clears it and sets finished.
	 */
	private boolean enemySunk = false;
	/**
	 * All four slots refer to jaquesSprite, and jaquesAnim is built from them.
	 */
	private Sprite[] jaquesFrames = new Sprite[4];
	private Sprite[] jaques2Frames = new Sprite[4];
	/**
	 * Set when an explosion starts. It is cleared inside the mine loop once the effect completes,
	 * and when the enemy wreck lands.
	 */
	boolean explosionActive = false;

	/**
	 * World position of the player; the sprite is drawn 100 units to the left of playerX.
	 */
	float playerX = 0;
	/**
	 * Vertical world position, clamped in render to the band the mines are placed in.
	 */
	float playerY = 0;

	/**
	 * Horizontal step for the current frame, recomputed from the tilt, so no momentum carries over
	 * between frames.
	 */
	float speedX = 0;
	/**
	 * Vertical step for the current frame, always four times speedScale.
	 */
	float speedY = 0;

	/**
	 * Twenty slots; the constructor fills indices 0 to 10.
	 */
	private Polygon[] terrainPolygons = new Polygon[20];
	private int startingLives = 3;
	/**
	 * Counts enemy hits only; three sink the enemy.
	 */
	int torpedoHits = 0;
	int lives = 3;
	int spareCounter = 0;
	/**
	 * Copy of the game-wide subsSunk stat, taken at a level win and compared with
	 * subAwardThreshold.
	 */
	private int subsSunk = 0;
	private int hitStreak = 0;
	/**
	 * Total number of enemy subs sunk across levels that earns subAwardEarned.
	 */
	private int subAwardThreshold = 5;
	private int spareValue = 0;
	/**
	 * Mines the player ran into. The count is added to the minesHit stat at level end.
	 */
	private int minesHit = 0;
	/**
	 * Mines destroyed by torpedoes. It is shown in the end dialog and added to the minesDestroyed
	 * stat.
	 */
	private int minesDestroyed = 0;

	/**
	 * Scrolling speed, derived from the difficulty.
	 */
	private int baseSpeed;

	/**
	 * Number of mines for this screen (depends on difficulty).
	 */
	private int mineCount;

	/**
	 * Score popups shown where points were earned.
	 */
	private List scorePopups;

	/**
	 * Falling wreck of the player's submarine.
	 */
	private float wreckFallY;
	/**
	 * Horizontal position of the sinking player wreck, copied from playerX while alive. The sub
	 * sprite is drawn at playerX - 100, so the wreck starts 100 units right of the drawn sub.
	 */
	private float wreckX;

	/**
	 * The single batch for every draw. Render begins and ends it many times so that each
	 * background section can use its own projection matrix.
	 */
	private SpriteBatch batch;
	private Texture submarineTexture;
	private Texture enemySubmarineTexture;
	private Texture jaquesTexture;
	private Texture wreckTexture;
	private Texture wreckAltTexture;
	private Texture submarineAnimTexture;
	private Texture submarineAnim2Texture;
	private Texture torpedoTexture;
	private Texture mineTexture;
	private Texture coralVerticalTexture;
	private Texture waterTexture;
	private Texture coralTexture;
	private Texture coralFlipTexture;
	/**
	 * Background panel behind both the intro dialog and the end dialog.
	 */
	private Texture popupBackgroundTexture;
	private Texture okButtonTexture;
	private Texture pauseTexture;
	private Texture playTexture;
	/**
	 * Three fonts scaled 3x (dialog titles), 2x (dialog text and the OK label) and 4x (HUD score).
	 */
	private BitmapFont titleFont;
	private BitmapFont bodyFont;
	private BitmapFont scoreFont;
	private String titleText;
	private String instructionsText;
	/**
	 * Labels of the end dialog. Each line pairs with one line of the stats string built in render,
	 * which is drawn at camera x + 100.
	 */
	private String statsLabelText;
	/**
	 * Played when OK closes a dialog, if sound is enabled.
	 */
	private Sound toggleSound;
	/**
	 * The OK button shared by the intro dialog and the end dialog. Render moves it each time it is
	 * drawn.
	 */
	private Sprite okButton;
	/**
	 * Reused for every touch, which is turned from screen pixels into world units with
	 * camera.unproject.
	 */
	private Vector3 touchPoint;
	private Texture wreckFrame0Texture;
	private Texture wreckFrame1Texture;
	private Texture wreckFrame2Texture;
	private Texture wreckFrame3Texture;
	/**
	 * Render replaces this every frame with the current key frame of submarineAnim. All
	 * positioning, flipping and rotation code then works on whichever of the three frame sprites
	 * is current.
	 */
	private Sprite submarineSprite;
	/**
	 * HUD life icons. One is drawn for each remaining life, up to three.
	 */
	private Sprite lifeIcon1;
	private Sprite lifeIcon2;
	private Sprite lifeIcon3;
	/**
	 * The enemy submarine. Render sets its x from the camera each frame and moves its y toward
	 * enemyTargetY.
	 */
	private Sprite enemySprite;
	/**
	 * The player's wreck. It is the shared sprite behind every entry of wreckFrames and is drawn
	 * every frame, dead or alive.
	 */
	private Sprite wreckSprite;
	private Sprite jaquesSprite;
	private Sprite jaques2Sprite;
	private Sprite wreck2Sprite;
	private Sprite submarineAnimSprite;
	private Sprite submarineAnim2Sprite;
	/**
	 * Pause and play buttons take the same top-right spot. Render draws one of them, depending on
	 * paused, and moves it with the camera every frame.
	 */
	private Sprite pauseButton;
	private Sprite playButton;
	/**
	 * The player's one torpedo, flipped to point right. While not in use it is parked at (-1000,
	 * 1000) or kept attached to the sub.
	 */
	private Sprite torpedoSprite;
	private Sprite torpedo2Sprite;

	/**
	 * Propeller animation of the player sub, looped from stateTime.
	 */
	private Animation submarineAnim;
	/**
	 * Animations whose key frames are all the same shared sprite, so getKeyFrame returns that
	 * sprite at any time.
	 */
	private Animation jaquesAnim;
	private Animation jaques2Anim;
	private Animation wreckAnim;
	private Animation wreck2Anim;
	/**
	 * Seconds of unpaused, dialog-free play since the screen was built. It drives every animation
	 * and is also passed to explosionEffect.update when an explosion starts.
	 */
	float stateTime;
	/**
	 * Mine sprites, sorted by ascending x. Entries are removed when a mine is hit or touched.
	 */
	private List mines;
	/**
	 * One explosion effect shared by mines and the enemy. Starting a new explosion moves it and
	 * restarts it, cutting off any explosion still playing.
	 */
	private ParticleEffect explosionEffect;
	private Sound explosionSound;
	/**
	 * Played when a level is won by sinking the enemy.
	 */
	private Sound sinkSound;
	/**
	 * Bubble trail of the player sub. The same object also serves as enemyBubblesEffect.
	 */
	private ParticleEffect bubblesEffect;
	private ParticleEffect enemyBubblesEffect;
	private ParticleEffect wreckBubblesEffect;
	private ParticleEffect wreckBubbles2Effect;
	/**
	 * Bubble trail behind a flying torpedo.
	 */
	private ParticleEffect torpedoTrailEffect;
	private ParticleEffect wreckBubbles3Effect;
	private Sound torpedoSound;
	/**
	 * Looping background track. Render starts it when music is enabled; the pause button and
	 * pause() pause it, and the end dialog stops it.
	 */
	Music backgroundMusic;

	/**
	 * Builds the whole level up front: assets, sprites and animations, mines, particle effects,
	 * terrain triangles and music. The music is created here but never started here.
	 */
	public MinesScreen(final SubmarineGame game) {

		super();

		// game is kept for game.advanceScreen and for the shared stats map written at level end.
		this.game = game;

		// Also added to scroll, torpedo and enemy speeds each frame.
		baseSpeed = SubmarineGame.round * 1;

		// Example: difficulty 2 gives baseSpeed 2, mineCount 60 and torpedoAwardThreshold 45.
		mineCount =  baseSpeed*10 + 40;
		// Three quarters of mineCount, rounded down by integer division. hitCount must reach this
		// value at level end for the torpedo award.
		torpedoAwardThreshold = mineCount * 3 / 4;
		// These measured sizes are overwritten just below.
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();

		// The fixed 1024 by 680 size replaces the measured screen size. Every layout value below
		// uses these world units on any device.
		screenWidth = 1024;
		screenHeight = 680;

		// Score popups are HashMaps, added by the hit code in render and drawn for 750 ms.
		scorePopups = new ArrayList();

		playerDestroyed = false;

		wreckFallY = 0;
		wreckX = 0;

		// The camera is built for the fixed world size, and the input handler wraps that same
		// camera.
		camera = new GameCamera(this, screenWidth, screenHeight);
		inputHandler = new InputHandler(camera);
		// Setting the input processor replaces any processor that was set earlier.
		Gdx.input.setInputProcessor(inputHandler);

		batch = new SpriteBatch();
		// Every game texture uses Nearest filtering, so scaled pixel art keeps hard edges instead
		// of being blurred.
		submarineTexture = new Texture(
				Gdx.files.internal("data/sousmarin200.png"));

		submarineTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		enemySubmarineTexture = new Texture(
				Gdx.files.internal("data/enemysubmarine200.png"));
		enemySubmarineTexture.setFilter(TextureFilter.Nearest,
				TextureFilter.Nearest);
		wreckTexture = new Texture(
				Gdx.files.internal("data/sousmarinwreck200.png"));
		wreckTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		wreckAltTexture = new Texture(
				Gdx.files.internal("data/sousmarinwreck2-200.png"));
		wreckAltTexture
				.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		// The Jaques texture is shared by the player's and the enemy's Jaques sprites.
		jaquesTexture = new Texture(Gdx.files.internal("data/jaques.png"));
		jaquesTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		submarineAnimTexture = new Texture(
				Gdx.files.internal("data/sousmarinanim2200.png"));
		submarineAnimTexture.setFilter(TextureFilter.Nearest,
				TextureFilter.Nearest);
		submarineAnim2Texture = new Texture(
				Gdx.files.internal("data/sousmarinanim3200.png"));
		submarineAnim2Texture.setFilter(TextureFilter.Nearest,
				TextureFilter.Nearest);

		torpedoTexture = new Texture(Gdx.files.internal("data/torpedo.png"));
		torpedoTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		mineTexture = new Texture(Gdx.files.internal("data/mine.png"));
		mineTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		coralVerticalTexture = new Texture(
				Gdx.files.internal("data/coralgrass-vertical-1024.png"));
		coralVerticalTexture.setFilter(TextureFilter.Nearest,
				TextureFilter.Nearest);
		waterTexture = new Texture(Gdx.files.internal("data/water.jpg"));
		waterTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		coralTexture = new Texture(Gdx.files.internal("data/coralgrass-1024.png"));
		coralTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		// Both names refer to the same texture object; the mirrored look comes from the draw call.
		coralFlipTexture = coralTexture;
		// The dialog background is drawn stretched to 512 by 510 units in both dialogs.
		popupBackgroundTexture = new Texture(Gdx.files.internal("data/popupbg.png"));
		popupBackgroundTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		// The OK button reuses the torpedo image, mirrored and stretched to 175 by 60 below.
		okButtonTexture = new Texture(Gdx.files.internal("data/torpedo.png"));
		okButtonTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		pauseTexture = new Texture(Gdx.files.internal("data/pause.png"));
		pauseTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		playTexture = new Texture(Gdx.files.internal("data/play.png"));
		playTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		// The three fonts are libGDX's built-in default bitmap font. Linear filtering smooths the
		// glyphs once they are scaled up.
		titleFont = new BitmapFont();
		bodyFont = new BitmapFont();
		scoreFont = new BitmapFont();
		titleFont.setColor(Color.YELLOW);
		titleFont.getData().setScale(3f);
		titleFont.getRegion().getTexture()
				.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		bodyFont.setColor(Color.YELLOW);
		bodyFont.getData().setScale(2f);
		bodyFont.getRegion().getTexture()
				.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// Heading of the intro dialog. The end dialog reuses it when lives remain and shows Game
		// Over otherwise.
		titleText = "The chase";
		instructionsText = "\n Avoid the mines and sink\n the polluting submarine.\n 3 torpedo hits required.\n Tap screen to launch a torpedo.";
		// It begins with two newlines, as the stats string in render does, so each label lines up
		// with its value.
		statsLabelText = "\n\nDistance travelled\nScore\nMines destroyed\nTorpedoes launched/hits";
		toggleSound = Gdx.audio.newSound(Gdx.files.internal("data/toggle.ogg"));
		// The OK sprite is mirrored and sized here, while its position is set in render for each
		// dialog.
		okButton = new Sprite(okButtonTexture);


		okButton.flip(true, false);
		okButton.setSize(175, 60);
		scoreFont.setColor(Color.YELLOW);
		scoreFont.getData().setScale(4f);
		scoreFont.getRegion().getTexture()
				.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// One Vector3 is reused for every touch test, so no new vector is made for each tap.
		touchPoint = new Vector3();

		wreckFrame0Texture = new Texture(Gdx.files.internal("data/wreck0.png"));
		wreckFrame1Texture = new Texture(Gdx.files.internal("data/wreck1.png"));
		wreckFrame2Texture = new Texture(Gdx.files.internal("data/wreck2.png"));
		wreckFrame3Texture = new Texture(Gdx.files.internal("data/wreck3.png"));

		wreckFrame0Texture.setFilter(TextureFilter.Nearest,
				TextureFilter.Nearest);
		wreckFrame1Texture.setFilter(TextureFilter.Nearest,
				TextureFilter.Nearest);
		wreckFrame2Texture.setFilter(TextureFilter.Nearest,
				TextureFilter.Nearest);
		wreckFrame3Texture.setFilter(TextureFilter.Nearest,
				TextureFilter.Nearest);
		submarineTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		submarineAnimTexture.setFilter(TextureFilter.Nearest,
				TextureFilter.Nearest);

		// This sprite is key frame 0, so the size and position set on it below are also those of
		// frame 0.
		submarineSprite = new Sprite(submarineTexture);
		lifeIcon1 = new Sprite(submarineTexture);
		lifeIcon1.flip(true, false);
		// 64 by about 56.7 units for the 1024 by 680 space.
		lifeIcon1.setSize(screenWidth / 16, screenHeight / 12);
		// The Sprite copy constructor brings over the flip and size, so all three life icons
		// match.
		lifeIcon2 = new Sprite(lifeIcon1);
		lifeIcon3 = new Sprite(lifeIcon1);
		enemySprite = new Sprite(enemySubmarineTexture);
		jaquesSprite = new Sprite(jaquesTexture);
		// Both wreck sprites draw the wreckAltTexture image.
		wreckSprite = new Sprite(wreckAltTexture);
		wreckSprite.setX(0);
		jaques2Sprite = new Sprite(jaquesTexture);
		wreck2Sprite = new Sprite(wreckAltTexture);
		wreck2Sprite.setX(-100);
		submarineAnimSprite = new Sprite(submarineAnimTexture);
		submarineAnim2Sprite = new Sprite(submarineAnim2Texture);
		// Both buttons start at (412, 240). Render moves them to the top right of the current view
		// every frame.
		pauseButton = new Sprite(pauseTexture);
		pauseButton.setSize(128, 128);
		pauseButton.setPosition(screenWidth / 2 - 100,
				screenHeight / 2 - 100);
		playButton = new Sprite(playTexture);
		playButton.setPosition(screenWidth / 2 - 100,
				screenHeight / 2 - 100);
		playButton.setSize(128, 128);

		// Flipped so the torpedo points right, the direction it flies.
		torpedoSprite = new Sprite(torpedoTexture);
		torpedoSprite.flip(true, false);
		torpedo2Sprite = new Sprite(torpedoTexture);

		// The player starts at x -256 and y 340. The clamp in render pulls it down to 113.3 once
		// steering runs.
		playerX = -screenWidth / 4;
		playerY = screenHeight / 2;
		submarineSprite.setX(-screenWidth / 4); // Initial position
		submarineSprite.setY(screenHeight / 2);
		// The enemy starts about 341 units right of world x 0, and render then keeps that offset
		// from the camera.
		enemySprite.setX(screenWidth / 3); // Initial position
		enemySprite.setY(0);
		enemySprite.flip(true, false);
		submarineAnimSprite.setX(0);
		submarineAnimSprite.setY(0);
		submarineAnim2Sprite.setX(0);
		submarineAnim2Sprite.setY(0);
		// 128 by about 113.3 units; the bounds and hit tests in render use this size.
		submarineSprite.setSize(screenWidth / 8, screenHeight / 6);
		enemySprite.setSize(screenWidth / 8, screenHeight / 6);
		wreckSprite.setSize(screenWidth / 8, screenHeight / 6);
		wreck2Sprite.setSize(screenWidth / 8, screenHeight / 6);
		jaquesSprite.setSize(screenWidth / 8, screenHeight / 6);
		jaques2Sprite.setSize(screenWidth / 8, screenHeight / 6);
		submarineAnimSprite.setSize(screenWidth / 8, screenHeight / 6);
		submarineAnim2Sprite.setSize(screenWidth / 8, screenHeight / 6);
		// Frames cycle base, anim, anim2, anim at 0.2 s each, giving a 0.8 s loop. Render casts
		// key frames back to Sprite, so these entries must stay Sprite instances.
		animationFrames[0] = submarineSprite; // now put the frames in the
												// animation
		animationFrames[1] = submarineAnimSprite;
		animationFrames[2] = submarineAnim2Sprite;
		animationFrames[3] = submarineAnimSprite;
		submarineAnim = new Animation(.20f, animationFrames);

		// Every array slot refers to the same sprite object, so each setX and setY in this loop
		// moves that one sprite. Only the last call's values remain.
		for (int i = 0; i < 4; i++) {
			jaquesFrames[i] = jaquesSprite;
			jaquesFrames[i].setY(i - 100);
			jaquesFrames[i].setX(-1000);
			wreckFrames[i] = wreckSprite;
			wreckFrames[i].setY(i - 100);
			wreckFrames[i].setX(-1000);
		}

		for (int i = 0; i < 4; i++) {
			jaques2Frames[i] = jaques2Sprite;
			jaques2Frames[i].setY(i - 100);
			jaques2Frames[i].setX(-1000);
			wreck2Frames[i] = wreck2Sprite;
			wreck2Frames[i].setY(i - 100);
			wreck2Frames[i].setX(-1000); // Out of screen bounds
		}

		// jaquesFrames[3] is the shared sprite, so this parks it at (-1000, -1000) for every frame
		// of the animation.
		jaquesFrames[3].setY(-1000);
		jaquesFrames[3].setX(-1000);

		// Half-second frames. Because every frame is the same sprite, render gets that sprite back
		// from getKeyFrame whatever the time.
		jaquesAnim = new Animation(.50f, jaquesFrames);
		jaques2Anim = new Animation(.50f, jaques2Frames);

		// wreckFrames[3] is the shared wreck sprite, so this parks it for every frame until a
		// death moves it.
		wreckFrames[3].setY(-1000);
		wreckFrames[3].setX(-1000);

		wreckAnim = new Animation(.50f, wreckFrames);
		wreck2Anim = new Animation(.50f, wreck2Frames);

		// Animations start from time zero when the first unpaused frame runs.
		stateTime = 0f;

		// Mines are spread evenly over the level, one per slot
		mines = new ArrayList();
		// Slot width for spreading the mines. It is integer division, so mineCount must stay
		// positive; that holds while baseSpeed is above -4. Example: difficulty 1 gives 50 mines
		// and x = 200. Mine t then gets a whole-number x between 200t and 200t + 200.
		int slotWidth = (10000 / mineCount);

		// The loop starts at t = 1, so mineCount - 1 mines are made and none sits in the first
		// slot. Slots rise with t, so the list is sorted by ascending x. The mine loop in render
		// relies on that order to stop early.
		for (int t = 1; t < mineCount; t++) {

			// Each mine has its own Sprite, so a hit removes only that mine.
			Sprite s = new Sprite(mineTexture);

			// The vertical range matches the player's clamp. With a height of 680 and a sprite
			// height of 113.3, it runs from -226.7 to 113.3.
			s.setPosition(
					MathUtils.random(t * slotWidth, t * slotWidth + slotWidth),
					MathUtils.random(screenHeight / -2 + submarineSprite.getHeight(), screenHeight
							/ 2 - submarineSprite.getHeight() * 2));
			// Mines are 85 by 85 units, one eighth of the screen height.
			s.setSize(screenHeight/8, screenHeight/8);

			mines.add(s);
		}

		// The explosion is loaded with its images resolved from the data folder and parked at
		// (-500, -500) until the first explosion.
		explosionEffect = new ParticleEffect();
		explosionEffect.load(Gdx.files.internal("effects/fire.p"),
				Gdx.files.internal("data"));
		explosionEffect.setPosition(-500, -500);
		explosionSound = Gdx.audio.newSound(Gdx.files
				.internal("data/explosionandrumble.mp3"));
		// The sink sound plays once, when the enemy wreck has landed and the level is won.
		sinkSound = Gdx.audio.newSound(Gdx.files.internal("data/juhuu.ogg"));

		// Player bubbles. The emitters are flipped below through the second name.
		bubblesEffect = new ParticleEffect();
		bubblesEffect.load(Gdx.files.internal("effects/bubbles2.p"),
				Gdx.files.internal("data"));
		bubblesEffect.setPosition(-500, -500);
		// enemyBubblesEffect is the same object as bubblesEffect. The emitter flips below, and
		// every later setPosition, update and draw on either name, act on that one effect.
		enemyBubblesEffect = bubblesEffect;
		enemyBubblesEffect.getEmitters().get(0).setFlip(true, false);
		enemyBubblesEffect.getEmitters().get(1).setFlip(true, false);
		enemyBubblesEffect.getEmitters().get(2).setFlip(true, false);

		wreckBubblesEffect = new ParticleEffect();
		wreckBubblesEffect.load(Gdx.files.internal("effects/wreckbubbles.p"),
				Gdx.files.internal("data"));
		// Particle counts are capped at 0 for emitters 0 and 2 and at 0 to 10 for emitter 1. After
		// the removals below, the one emitter left keeps the 0 to 10 limit.
		wreckBubblesEffect.getEmitters().get(0).setMinParticleCount(0);
		wreckBubblesEffect.getEmitters().get(0).setMaxParticleCount(0);
		wreckBubblesEffect.getEmitters().get(1).setMinParticleCount(0);
		wreckBubblesEffect.getEmitters().get(1).setMaxParticleCount(10);
		wreckBubblesEffect.getEmitters().get(2).setMinParticleCount(0);
		wreckBubblesEffect.getEmitters().get(2).setMaxParticleCount(0);
						
		// Index 2 is removed before index 0 so the first removal does not shift the other index.
		// Only the emitter originally at index 1 remains. The effect file must define at least
		// three emitters, or the get calls above fail.
		wreckBubblesEffect.getEmitters().removeIndex(2);
		wreckBubblesEffect.getEmitters().removeIndex(0);

		// wreckBubbles2Effect is the same object as wreckBubblesEffect, not a second effect.
		wreckBubbles2Effect = wreckBubblesEffect;

		// Built from the same file with the same trimming as the wreck bubbles, but the kept
		// emitter runs 25 to 75 particles, for a denser trail.
		torpedoTrailEffect = new ParticleEffect();
		torpedoTrailEffect.load(Gdx.files.internal("effects/wreckbubbles.p"),
				Gdx.files.internal("data"));
		torpedoTrailEffect.getEmitters().get(0).setMinParticleCount(0);
		torpedoTrailEffect.getEmitters().get(0).setMaxParticleCount(0);
		torpedoTrailEffect.getEmitters().get(1).setMinParticleCount(25);
		torpedoTrailEffect.getEmitters().get(1).setMaxParticleCount(75);
		torpedoTrailEffect.getEmitters().get(2).setMinParticleCount(0);
		torpedoTrailEffect.getEmitters().get(2).setMaxParticleCount(0);
						
		torpedoTrailEffect.getEmitters().removeIndex(2);
		torpedoTrailEffect.getEmitters().removeIndex(0);

		
		// The trail waits off screen until a torpedo is fired.
		torpedoTrailEffect.setPosition(-1000, 0);

		// Loaded and trimmed the same way as the torpedo trail, with 25 to 75 particles.
		wreckBubbles3Effect = new ParticleEffect();
		wreckBubbles3Effect.load(Gdx.files.internal("effects/wreckbubbles.p"),
				Gdx.files.internal("data"));
		wreckBubbles3Effect.getEmitters().get(0).setMinParticleCount(0);
		wreckBubbles3Effect.getEmitters().get(0).setMaxParticleCount(0);
		wreckBubbles3Effect.getEmitters().get(1).setMinParticleCount(25);
		wreckBubbles3Effect.getEmitters().get(1).setMaxParticleCount(75);
		wreckBubbles3Effect.getEmitters().get(2).setMinParticleCount(0);
		wreckBubbles3Effect.getEmitters().get(2).setMaxParticleCount(0);
		wreckBubbles3Effect.setPosition(-1000, 0);
						
		wreckBubbles3Effect.getEmitters().removeIndex(2);
		wreckBubbles3Effect.getEmitters().removeIndex(0);

		
		// Played at volume 2 each time a torpedo is launched.
		torpedoSound = Gdx.audio.newSound(Gdx.files
				.internal("data/torpedowoosh.ogg"));

		// Each terrain polygon is a triangle given as three x,y pairs. Example: index 2 spans
		// (1536, 340) to (2560, 340), with its tip at (2048, -13.3) for a height of 680.
		float[] vertices = new float[] { screenWidth / 2 - coralTexture.getWidth()/3,
				-screenHeight / 2 + 20, screenWidth / 2, -(screenHeight / 2),
				screenWidth / 2 + screenWidth, -(screenHeight / 2) + 20 };

		// Index 0 is the only triangle along the bottom edge. Its corners sit at y -320, -340 and
		// -320, and it ends at x 1536.
		terrainPolygons[0] = new Polygon(vertices);
		// From index 1 on, each triangle hangs from the top edge at y 340. Its base spans one
		// screen width around a multiple of 1024, and its tip points down at that multiple.
		// Example: index 1 runs from (512, 340) to (1536, 340) with its tip at (1024, 100).
		vertices = new float[] { screenWidth / 2, screenHeight / 2,
				screenWidth / 2 + screenWidth, screenHeight / 2,
				screenWidth, 100 };

		terrainPolygons[1] = new Polygon(vertices);
		vertices = new float[] { screenWidth + screenWidth/2, screenHeight / 2,  screenWidth + screenWidth +
				screenWidth/2, screenHeight / 2,  screenWidth + screenWidth,
				screenHeight / 2 - screenHeight / 1.5f + 100 };

		terrainPolygons[2] = new Polygon(vertices);

		vertices = new float[] { screenWidth * 2 + screenWidth/2, screenHeight / 2,  3 * screenWidth +
				screenWidth/2, screenHeight / 2,  3 * screenWidth,
				screenHeight / 2 - screenHeight / 1.8f + 100 };
		// Index 3 has its tip at (3072, 62.2), since 680 / 1.8 is 377.8 and 340 - 377.8 + 100 =
		// 62.2.
		terrainPolygons[3] = new Polygon(vertices);

		vertices = new float[] { 3 * screenWidth + screenWidth/2, screenHeight / 2,  4 * screenWidth +
				screenWidth/2, screenHeight / 2,  4 * screenWidth,
				screenHeight / 2 - screenHeight / 1.8f + 100 };
		terrainPolygons[4] = new Polygon(vertices);
		vertices = new float[] { 4 * screenWidth + screenWidth/2, screenHeight / 2,  5 * screenWidth +
				screenWidth/2, screenHeight / 2,  5 * screenWidth,
				screenHeight / 2 - screenHeight / 2.8f + 50 };
		// Index 5 uses a +50 offset, so its tip sits at (5120, 147.1).
		terrainPolygons[5] = new Polygon(vertices);
		vertices = new float[] { 5 * screenWidth + screenWidth/2, screenHeight / 2,  6 * screenWidth +
				screenWidth/2, screenHeight / 2,  6 * screenWidth,
				screenHeight / 2 - screenHeight / 2 + 100 }; 
		// Index 6 reaches down to (6144, 100).
		terrainPolygons[6] = new Polygon(vertices);

		// Pause/play button in the upper right corner
		if (Gdx.input.justTouched()) {
			touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			camera.unproject(touchPoint);
			// The tap area is world x above 924 and y above 240, tested against fixed values
			// instead of the camera position used in render.
			if (touchPoint.x > screenWidth - 100
					&& touchPoint.y > screenHeight / 2 - 100) {
				paused = !paused;
				if (paused) {
					if (backgroundMusic.isPlaying()) {
						backgroundMusic.pause();
					}
				} else if (!backgroundMusic.isPlaying()) {
					backgroundMusic.play();
				}
			}
		}

		vertices = new float[] { 6 * screenWidth + screenWidth/2, screenHeight / 2,  7 * screenWidth +
				screenWidth/2, screenHeight / 2,  7 * screenWidth,
				screenHeight / 2 - screenHeight / 1.8f + 100 };
		// Index 7 repeats the shape of index 3, with its tip at (7168, 62.2).
		terrainPolygons[7] = new Polygon(vertices);
		vertices = new float[] { 7 * screenWidth + screenWidth/2, screenHeight / 2,  8 * screenWidth +
				screenWidth/2, screenHeight / 2,  8 * screenWidth,
				screenHeight / 2 - screenHeight / 3f + 100  };
		// Indices 8 to 10 are shallower, with their tips at y 213.3 under x 8192, 9216 and 10240.
		terrainPolygons[8] = new Polygon(vertices);
		vertices = new float[] { 8 * screenWidth + screenWidth/2, screenHeight / 2,  9 * screenWidth +
				screenWidth/2, screenHeight / 2,  9 * screenWidth,
				screenHeight / 2 - screenHeight / 3 + 100 };
		terrainPolygons[9] = new Polygon(vertices);
		vertices = new float[] { 9 * screenWidth + screenWidth/2, screenHeight / 2,  10 * screenWidth +
				screenWidth/2, screenHeight / 2,  10 * screenWidth,
				screenHeight / 2 - screenHeight / 3 + 100 };
		// Slots 11 to 19 of the array stay null.
		terrainPolygons[10] = new Polygon(vertices);

		// The enemy's first vertical target, in -340 to 339.
		enemyTargetY = random.nextInt((int) screenHeight);
		enemyTargetY = (int) (enemyTargetY - screenHeight / 2);

		// The track is created here, and render only starts it when SubmarineGame.musicEnabled is
		// set.
		backgroundMusic = Gdx.audio.newMusic(Gdx.files
				.internal("data/WavesLowQ.mp3"));
		backgroundMusic.setLooping(true);
		backgroundMusic.setVolume(1.0f);
		// font is the inherited field. Render uses it for the score popups and sets it to orange
		// before each popup.
		font = new BitmapFont();
		font.setColor(Color.DARK_GRAY);
		font.getData().setScale(2f);
		// Set last, so the first render call draws the intro dialog and skips every game update.
		showingIntro = true;
		
	}

	/**
	 * Called once per frame. The body reads Gdx.graphics.getDeltaTime() itself and never uses
	 * deltaTime. The order is pause toggle, world update, background sections, one sprite and HUD
	 * pass, then level-end bookkeeping.
	 */
	@Override
	public final void render(float deltaTime) {

		// Pause/play button in the upper right corner
		if (Gdx.input.justTouched()) {
			// Touch pixels are unprojected into world units, so the tap can be tested against the
			// right edge of the view, where the pause button is drawn.
			touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			camera.unproject(touchPoint);
			// The area is x above camera x + 412 and y above 240, the top-right corner of the
			// current view.
			if (touchPoint.x > camera.position.x + screenWidth / 2 - 100
					&& touchPoint.y > screenHeight / 2 - 100) {
				paused = !paused;
				if (paused) {
					if (backgroundMusic.isPlaying()) {
						backgroundMusic.pause();
					}
				} else if (SubmarineGame.musicEnabled && !backgroundMusic.isPlaying()) {
					// Unpausing restarts the music only when music is enabled.
					backgroundMusic.play();
				}
			}
		}

		// Everything in this block changes world state. While paused it is skipped entirely, yet
		// the frame still draws the background and HUD below.
		if (!paused) {

			// A negative frame time ends the frame before anything is cleared or drawn.
			if (Gdx.graphics.getDeltaTime() < 0) {
				return;
			}

			// Scale movement up on slow frames
			speedScale = 1.0f;
			// Example: a 0.035 s frame (about 28 fps) gives speedScale 2, so the scroll step is
			// (int) 6 + baseSpeed. Frames of 0.01 s or less keep 1.
			if (Gdx.graphics.getDeltaTime() > 0.04) {
				speedScale = 2.50f;
			} else if (Gdx.graphics.getDeltaTime() > 0.03) {
				speedScale = 2f;
			} else if (Gdx.graphics.getDeltaTime() > 0.02) {
				speedScale = 1.5f;
			} else if (Gdx.graphics.getDeltaTime() > 0.01) {
				speedScale = 1.0f;
			}

			fps = Gdx.graphics.getFramesPerSecond();
			// A white clear. The water texture covers it wherever a background section is drawn.
			Gdx.gl.glClearColor(1, 1, 1, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			
			// The intro dialog returns before any world update, so nothing scrolls or moves until
			// OK is tapped. The batch is ended before the return.
			if (showingIntro) {
				// The intro is drawn at fixed world coordinates around x 0, while the end dialog
				// follows camera.position.x.
				batch.setProjectionMatrix(camera.parallaxMatrix(1.0f));
				
				// The disable and enable pair leaves blending on.
				batch.disableBlending();
				batch.enableBlending();
				batch.begin();
				batch.draw(waterTexture, -screenWidth / 2, -screenHeight / 2, screenWidth,
						screenHeight);
				batch.draw(coralVerticalTexture, -screenWidth / 2, -screenHeight / 2,
						screenWidth, screenHeight);
				// The panel spans x -256 to 256 and y -226.7 to 283.3, which is 512 by 510 units.
				batch.draw(popupBackgroundTexture, -screenWidth / 4, -screenHeight / 3 , screenWidth/2, screenHeight - screenHeight/4);
				// OK sits at (0, -170), with its label offset 60 right and 40 up.
				okButton.setPosition(0, -screenHeight / 2 + screenHeight/4);
				okButton.draw(batch);
				bodyFont.draw(batch, "OK", okButton.getX() + 60 , okButton.getY()+40);
				titleFont.draw(batch, titleText, -screenWidth / 4 + 40, -screenHeight / 3 + screenHeight - screenHeight/4 - 30 );
				bodyFont.draw(batch, instructionsText, -screenWidth / 4 + 40, -screenHeight / 3 + screenHeight - screenHeight/4 - 150);
				// The tap is unprojected the same way as in the pause check.
				if (Gdx.input.justTouched()) {
					touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
					camera.unproject(touchPoint);

					// Check input
					if (touchPoint.x < 200 && touchPoint.y > -screenHeight / 2 + screenHeight/4 && touchPoint.y < -screenHeight / 2 + screenHeight/4 +200) {
						// Within this block showingIntro is true, so the toggle closes the intro,
						// and the next frame starts the game.
						showingIntro = !showingIntro;
						if (SubmarineGame.soundEnabled) {
							toggleSound.play(1.00f);
						}
					}
				}
				// The batch is closed before the early return, because the world pass below would
				// call begin again.
				batch.end();
				return;
			}
			
			
			// The game-over dialog is drawn around the camera x because the camera has already
			// scrolled. Like the intro, it returns before the world update.
			if (gameOver) {

				// stop, unlike pause, rewinds the track, so playing it again starts from the
				// beginning.
				if (backgroundMusic.isPlaying()) {
					backgroundMusic.stop();
				}
				
				// Background and panel are placed from camera.position.x, so the dialog sits in
				// the middle of wherever the level ended.
				batch.setProjectionMatrix(camera.parallaxMatrix(1.0f));
				
				batch.disableBlending(); 
				batch.enableBlending();
				batch.begin();
				batch.draw(waterTexture, camera.position.x - screenWidth / 2, -screenHeight / 2, screenWidth,
						screenHeight);
				batch.draw(popupBackgroundTexture, camera.position.x - screenWidth / 4, -screenHeight / 3 , screenWidth / 2, screenHeight - screenHeight / 4);
				// OK sits at the camera centre, y -170.
				okButton.setPosition(camera.position.x, -screenHeight / 2 + screenHeight / 4);
				okButton.draw(batch);
				bodyFont.draw(batch, "OK", okButton.getX() + 60 ,
						okButton.getY() + 40);
				// Four values line up with the four labels: distance with an m suffix, total
				// score, mines destroyed, and torpedoesLaunched/hitCount. hitCount includes mine
				// hits, so the second number can exceed the enemy hits.
				String stats = "\n\n" + distanceTravelled + "m\n"
						+ SubmarineGame.score + "\n" + minesDestroyed + "\n"
						+ torpedoesLaunched + "" + "/" + "" + hitCount;
				
				if(SubmarineGame.lives<=0) { 
					titleFont.draw(batch, ("Game Over"),
							camera.position.x + -screenWidth / 4 + screenWidth / 8 + 20,
							-screenHeight / 3 + screenHeight - screenHeight
									/ 4 - 30);
				} else {
					titleFont.draw(batch, (titleText),
							camera.position.x + -screenWidth / 4 + screenWidth / 8 + 20,
							-screenHeight / 3 + screenHeight - screenHeight
									/ 4 - 30);
				}
				bodyFont.draw(batch, statsLabelText,
						camera.position.x + -screenWidth / 4 + 20, -screenHeight
								/ 3 + screenHeight - screenHeight / 4 - 150);
				bodyFont.draw(batch, stats, camera.position.x + 100,
						-screenHeight / 3 + screenHeight - screenHeight / 4
								- 150);

				// The OK hit area is x below camera x + 200 and y between -170 and 30.
				if (Gdx.input.justTouched()) {
					touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
					camera.unproject(touchPoint);

					// Check input
					if (touchPoint.x < camera.position.x + 200
							&& touchPoint.y > -screenHeight / 2
									+ screenHeight / 4
							&& touchPoint.y < -screenHeight / 2
									+ screenHeight / 4 + 200) {
						// Closing the dialog with no lives left sets the game-wide restartRequested flag.
						// advanceScreen below is then only called while lives remain.
						gameOver = !gameOver;
						if (SubmarineGame.soundEnabled) {
							toggleSound.play(1.00f);
						}
						
						// The game-wide lives count decides whether closing the dialog requests a
						// restart.
						if(SubmarineGame.lives <= 0) {
							SubmarineGame.restartRequested = true;
						}
					}
				}
				batch.end();

				// This runs in the frame OK is tapped. With lives left the game moves on through
				// advanceScreen; when restartRequested is set, this screen calls nothing.
				if (!gameOver) {
					if(!SubmarineGame.restartRequested) {
						game.advanceScreen();
					}
				}

				// The return skips every world update while the end dialog is open.
				return;
			}

			// Checked every frame, so music stopped elsewhere restarts once play resumes and music
			// is enabled.
			if (SubmarineGame.musicEnabled) {
				if (!backgroundMusic.isPlaying()) {
					backgroundMusic.play();
				}
			}

			// Only unpaused frames with no dialog add time, so animations freeze while paused or
			// while a dialog is open.
			stateTime += Gdx.graphics.getDeltaTime();

			// The same key frame is read twice. The second read replaces submarineSprite, which is
			// why flip, position and rotation are set again every frame.
			currentFrame = (TextureRegion) submarineAnim.getKeyFrame(stateTime, true);

			submarineSprite = (Sprite) submarineAnim.getKeyFrame(stateTime, true);

			// Automatic scrolling
			int step = (int) (3 * speedScale) + baseSpeed;

			// No scrolling while destroyed, so the wreck sinks in place while the view holds
			// still.
			if (!playerDestroyed) {
				// Example: speedScale 1 and baseSpeed 2 give step 5. The camera and playerX
				// advance together, so the player keeps its place on screen.
				camera.translate(step, 0, 0);
				playerX = playerX + step;
			}

			
			// The camera x is clamped to -512 to 10752, the map end at ten and a half screens.
			// Camera y is pinned to 0, so screen-space HUD positions can use fixed y values.
			if (camera.position.x < -camera.viewportWidth / 2) {
				// The int cast keeps the left clamp at exactly -512.
				camera.position.x = (int) (-camera.viewportWidth / 2);
			}
			if (camera.position.x > screenWidth * 10 + screenWidth / 2) {
				camera.position.x = screenWidth * 10 + screenWidth / 2;
			}

			if (camera.position.y < 0) {
				camera.position.y = 0;
			}

			if (camera.position.y > 0) {
				camera.position.y = 0;
			}
		}

		// Parallax background, drawn in screen-wide sections near the camera
		batch.setProjectionMatrix(camera.parallaxMatrix(.80f));

		batch.disableBlending();

		batch.enableBlending();

		// Each block draws one screen-wide section only while the camera is within a window around
		// it. Water uses the 0.8 parallax matrix and coral uses 1.0. The batch is ended before
		// every projection change, so each draw uses the matrix set just before its begin.
		if (camera.position.x < 2 * screenWidth
				&& camera.position.x > -screenWidth) {
			// Section 0 spans x -512 to 512 and is the only one that draws the vertical coral
			// layer. Here the coral is drawn under the same 0.8 matrix as the water, as no other
			// projection is set between end and begin.
			batch.setProjectionMatrix(camera.parallaxMatrix(.80f));
			batch.begin();
			batch.draw(waterTexture, -screenWidth / 2, -screenHeight / 2, screenWidth,
					screenHeight);
			batch.end();
			
			batch.begin();
			batch.draw(coralVerticalTexture, -screenWidth / 2, -screenHeight / 2,
					screenWidth, screenHeight);
			// Long draw form: position (-512, -566.7), origin (512, 340), size 1024 by 340, scale
			// 1, rotation 0, the full texture, then flipX and flipY.
			batch.draw(coralTexture, -screenWidth / 2,
					-screenHeight / 1.2f, screenWidth / 2, screenHeight / 2,
					screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					false);
			batch.end();
		}
		// Section 1 is centred on x 1024. Water spans 512 to 1536, the bottom coral is shifted
		// left by a third of the coral texture width, and a flipped coral strip hangs from y
		// 212.5.
		if (camera.position.x < 3 * screenWidth
				&& camera.position.x > 0) {
			batch.setProjectionMatrix(camera.parallaxMatrix(.80f));
			batch.begin();
			batch.draw(waterTexture, screenWidth / 2, -screenHeight / 2, screenWidth,
					screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();
			// The bottom strip covers y -566.7 to -226.7, matching the lowest depth the player can
			// reach.
			batch.draw(coralTexture, (screenWidth / 2)- coralTexture.getWidth()/3,
					-screenHeight / 1.2f, screenWidth / 2, screenHeight / 2,
					screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					false);
			// coralFlipTexture is the same texture as coralTexture. The mirror comes from the
			// final flipY argument of this draw.
			batch.draw(coralFlipTexture, screenWidth / 2,
					screenHeight / 3.2f, screenWidth / 2,
					screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					true);
			batch.end();
		}

		// Each later section repeats this pattern one screen further right. The camera windows are
		// wide and overlap, so a section is drawn well before and after it is on screen.
		if (camera.position.x < 5 * screenWidth
				&& camera.position.x > screenWidth / 2) {
			batch.setProjectionMatrix(camera.parallaxMatrix(.80f));
			batch.begin();
			batch.draw(waterTexture, screenWidth + screenWidth/2, -screenHeight / 2, screenWidth,
					screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();
			batch.draw(coralTexture, (screenWidth + screenWidth/2)- coralTexture.getWidth()/3,
					-screenHeight / 1.2f, screenWidth / 2, screenHeight / 2,
					screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					false);
			batch.draw(coralFlipTexture, screenWidth + screenWidth/2,
					screenHeight / 3.2f, screenWidth / 2,
					screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					true);				
			
			batch.end();
		}

		
		
		if (camera.position.x < 6 * screenWidth
				&& camera.position.x > screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(.80f));
			batch.begin();
			batch.draw(waterTexture, 2 * screenWidth + screenWidth /2, -screenHeight / 2, screenWidth,
					screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();
			batch.draw(coralTexture, (2 * screenWidth + screenWidth/2) - coralTexture.getWidth()/3,
					-screenHeight / 1.2f, screenWidth / 2, screenHeight / 2,
					screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					false);
			batch.draw(coralFlipTexture, 2 * screenWidth + screenWidth/2,
					screenHeight / 3.2f, screenWidth / 2,
					screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					true);
			batch.end();
		}

		if (camera.position.x < 7 * screenWidth && camera.position.x > 2 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(.80f));
			batch.begin();
			batch.draw(waterTexture, 3 * screenWidth + screenWidth/2, -screenHeight / 2, screenWidth,
					screenHeight);
			batch.end();
			// This begin and end pair draws nothing, and the 0.9 matrix is replaced before the
			// coral.
			batch.setProjectionMatrix(camera.parallaxMatrix(.90f));
			batch.begin();
			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();
			batch.draw(coralTexture, (3 * screenWidth + screenWidth/2) - coralTexture.getWidth()/3,
					-screenHeight / 1.2f, screenWidth / 2, screenHeight / 2,
					screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					false);				
			batch.draw(coralFlipTexture, 3 * screenWidth + screenWidth/2,
					screenHeight / 3.2f, screenWidth / 2,
					screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					true);
			batch.end();
		}

		if (camera.position.x < 8 * screenWidth && camera.position.x > 3 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(.80f));
			batch.begin();
			batch.draw(waterTexture, 4 * screenWidth + screenWidth/2, -screenHeight / 2, screenWidth,
					screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(.90f));
			batch.begin();
			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();
			batch.draw(coralTexture, (4 * screenWidth + screenWidth/2) - coralTexture.getWidth()/3,
					-screenHeight / 1.2f, screenWidth / 2, screenHeight / 2,
					screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					false);	
			batch.draw(coralFlipTexture, 4 * screenWidth + screenWidth/2,
					screenHeight / 3.2f, screenWidth / 2,
					screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					true);						
			batch.end();

		}

		if (camera.position.x < 9 * screenWidth && camera.position.x > 4 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(.80f));
			batch.begin();
			batch.draw(waterTexture, 5 * screenWidth + screenWidth/2, -screenHeight / 2, screenWidth,
					screenHeight);
			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();
			batch.draw(coralTexture, (5 * screenWidth + screenWidth/2) - coralTexture.getWidth()/3,
					-screenHeight / 1.2f, screenWidth / 2, screenHeight / 2,
					screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					false);
			batch.draw(coralFlipTexture, 5 * screenWidth + screenWidth/2,
					screenHeight / 3.2f, screenWidth / 2,
					screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					true);
			batch.end();
		}

		if (camera.position.x < 10 * screenWidth && camera.position.x > 4 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(.80f));
			batch.begin();
			batch.draw(waterTexture, 6 * screenWidth + screenWidth/2, -screenHeight / 2, screenWidth,
					screenHeight);
			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();
			batch.draw(coralTexture, (6 * screenWidth + screenWidth/2) - coralTexture.getWidth()/3,
					-screenHeight / 1.2f, screenWidth / 2, screenHeight / 2,
					screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					false);
			batch.draw(coralFlipTexture, 6 * screenWidth + screenWidth/2,
					screenHeight / 3.2f, screenWidth / 2,
					screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					true);
			batch.end();
		}

		// Sections 7 and 8 are drawn for camera x up to 11264 and 12288, beyond the 10752 camera
		// clamp, so they stay drawn to the end of the map.
		if (camera.position.x < 11 * screenWidth && camera.position.x > 5 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(.80f));
			batch.begin();
			batch.draw(waterTexture, 7 * screenWidth + screenWidth/2, -screenHeight / 2, screenWidth,
					screenHeight);
			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();
			batch.draw(coralTexture, (7 * screenWidth + screenWidth/2) - coralTexture.getWidth()/3,
					-screenHeight / 1.2f, screenWidth / 2, screenHeight / 2,
					screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					false);
			batch.draw(coralFlipTexture, 7 * screenWidth + screenWidth/2,
					screenHeight / 3.2f, screenWidth / 2,
					screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					true);
			batch.end();
		}

		if (camera.position.x < 12 * screenWidth && camera.position.x > 6 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(.80f));
			batch.begin();
			batch.draw(waterTexture, 8 * screenWidth + screenWidth/2, -screenHeight / 2, screenWidth,
					screenHeight);
			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();
			batch.draw(coralTexture, (8 * screenWidth + screenWidth/2) - coralTexture.getWidth()/3,
					-screenHeight / 1.2f, screenWidth / 2, screenHeight / 2,
					screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					false);
			batch.draw(coralFlipTexture, 8 * screenWidth + screenWidth/2,
					screenHeight / 3.2f, screenWidth / 2,
					screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					true);
			batch.end();
		}

		// Section 9 ends at x 10752, the camera's right clamp, and is drawn for any camera x
		// beyond 7168.
		if (camera.position.x > 7 * screenWidth ) {
			batch.setProjectionMatrix(camera.parallaxMatrix(.80f));
			batch.begin();
			batch.draw(waterTexture, 9 * screenWidth + screenWidth/2, -screenHeight / 2, screenWidth,
					screenHeight);
			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(1f));
			batch.begin();
			batch.draw(coralTexture, (9 * screenWidth + screenWidth/2) - coralTexture.getWidth()/3,
					-screenHeight / 1.2f, screenWidth / 2, screenHeight / 2,
					screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					false);
			batch.draw(coralFlipTexture, 9 * screenWidth + screenWidth/2,
					screenHeight / 3.2f, screenWidth / 2,
					screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0,
					coralTexture.getWidth(), coralTexture.getHeight(), false,
					true);
			batch.end();
		}

		// From here to the final end, one batch pass at parallax 1.0 draws every sprite, effect,
		// popup and HUD item in world units.
		batch.setProjectionMatrix(camera.parallaxMatrix(1f));
		batch.begin();

		// Reset each frame, so the sub levels out as soon as the tilt returns to the neutral band.
		rotation = 0;
		if (!paused) {

			// Tap launches a torpedo
			if (Gdx.input.justTouched() && !playerDestroyed && explosionEffect.isComplete()) {
				// A tap while the torpedo is already flying neither counts nor plays a sound. Taps
				// are ignored while the player is destroyed or while an explosion is running.
				if (!torpedoInFlight) {
					torpedoSound.play(2.00f);
					torpedoesLaunched++;
				}
				// The trail jumps to the torpedo's current spot, which is where the attach step
				// last placed it, at the sub.
				torpedoInFlight = true;
				torpedoTrailEffect.setPosition(torpedoSprite.getX(),
						torpedoSprite.getY() + torpedoSprite.getHeight()
						/ 2);
			}
			 
			// Example: speedScale 2 and baseSpeed 1 move the torpedo 21 units per frame.
			if (!playerDestroyed && torpedoInFlight) {
				// Example: speedScale 1 and baseSpeed 2 move the torpedo 12 units per frame,
				// against a scroll of 5.
				torpedoSprite.translateX(speedScale * 10 + baseSpeed);

				// The trail follows the torpedo's middle height every frame of flight.
				torpedoTrailEffect.setPosition(torpedoSprite.getX(),
						torpedoSprite.getY() + torpedoSprite.getHeight()
						/ 2);

				// Leaving the right edge of the view ends the flight, and the next frame
				// reattaches the torpedo to the sub.
				if (torpedoSprite.getX() > camera.position.x + screenWidth / 2) { // Left the screen
					torpedoInFlight = false;
				}
			} else {
				// While no torpedo flies, or while the player is destroyed, the torpedo and its
				// trail are parked far off screen. The attach step further down places the torpedo
				// back at the sub.
				torpedoSprite.setX(-1000);
				torpedoSprite.setY(1000);

				torpedoTrailEffect.setPosition(-1000, 1000);
			}
			
			// The enemy submarine hasn't been sunk yet, and a torpedo is in flight.
			if (!enemySunk && torpedoInFlight) {

				// Bounding rectangles are used for the test, so any overlap of the two boxes
				// counts as a hit.
				Rectangle torpedoBounds = torpedoSprite.getBoundingRectangle();
				Rectangle enemyBounds = enemySprite.getBoundingRectangle();

				// Each enemy hit scores subScore and adds to both hitCount and torpedoHits. The
				// torpedo is parked off screen so the same shot cannot register again on the next
				// frame.
				if (!enemySunk && Intersector.overlaps(torpedoBounds, enemyBounds)) {
					// torpedoHit is consumed later this frame by the enemy-explosion block.
					torpedoHit = true;
					hitCount++;
					SubmarineGame.score += subScore;
					// Popup entries hold Long values under "score", "x", "y" and "time". The popup
					// loop casts them back to Long, so other value types would fail there.
					HashMap popup = new HashMap<Object, Object>();
					popup.put("score", (long) subScore);
					// The popup is placed at the enemy's centre, truncated to whole units.
					popup.put("x", (long) (enemyBounds.getX() + enemyBounds.getWidth() / 2));
					popup.put("y", (long) (enemyBounds.getHeight() / 2 + enemyBounds.getY()));
					// Wall-clock milliseconds. The popup loop compares them with the current time
					// for its 750 ms window.
					popup.put("time", Calendar.getInstance().getTimeInMillis());
					scorePopups.add(popup);
					explosionSound.play(1.0f);
					// torpedoHits counts enemy hits only, unlike hitCount, which also counts
					// mines.
					torpedoHits++;
					
					// Three hits sink the enemy submarine
					if(torpedoHits >= 3) {
						enemySunk = true;
					}
					// The second torpedo sprite is moved off screen here.
					torpedo2Sprite.setX(-1000);
					torpedo2Sprite.setY(-1000);
					
					torpedoSprite.setX(-1000);
					torpedoSprite.setY(1000);
				}

			}

			// Steering with the accelerometer
			if (Gdx.input.getAccelerometerY() != -10) {
				// A Y reading below -1 moves left at speedScale units. The camera slides back only
				// while the player is more than 204.8 units left of its centre. When Y reads
				// exactly -10, this whole steering block, with its clamps and bubbles, is skipped.
				if (!playerDestroyed && Gdx.input.getAccelerometerY() < -1) {
					speedX = speedScale * 1.0f;

					playerX -= speedX;
					if (playerX < camera.position.x + -screenWidth / 5) {
						camera.translate(-speedX, 0, 0);
					}

				} else if (!playerDestroyed && Gdx.input.getAccelerometerY() > 1) {
					// Example: a Y reading of 4 at speedScale 1 moves 5 units.
					facingRight = true;
					// Rightward speed grows with tilt. Example: Y reading 4 at speedScale 1 gives
					// 5 units per frame.
					speedX = (speedScale * 1.0f + Gdx.input
							.getAccelerometerY());

					// Once playerX is right of camera x - 256, the camera moves by the same step,
					// so tilting right speeds up the scroll.
					playerX += speedX;
					if (playerX > camera.position.x + -screenWidth / 4) {
						camera.translate(speedX,
								0, 0);
					}
				}
				// The current frame is flipped whenever its flip state disagrees with facingRight.
				// Frames change from one frame to the next, so each frame sprite gets corrected in
				// turn.
				if ((facingRight && !submarineSprite.isFlipX())
						|| (!facingRight && submarineSprite.isFlipX())) {
					submarineSprite.flip(true, false); // Horizontal

				}

				// An X reading below 3 climbs and one above 6 dives, each at four times
				// speedScale; readings from 3 to 6 hold depth. Example: speedScale 1.5 moves 6
				// units.
				if (!playerDestroyed && Gdx.input.getAccelerometerX() < 3) { // Up

					speedY = speedScale * 4;
					playerY += speedY;
					// Vertical camera moves are undone by the y clamp at the start of the next
					// frame, which pins y to 0.
					if (playerY > camera.position.y + 50) {
						camera.translate(0, 5, 0);
					}

					// The tilt sign depends on the flip, so the nose tips in the direction of
					// travel.
					if (!submarineSprite.isFlipX()) {
						rotation = -5;
					} else {
						rotation = 5;
					}

				} else if (!playerDestroyed && Gdx.input.getAccelerometerX() > 6) { // Down

					// The dive mirrors the climb, with the tilt signs swapped.
					speedY = speedScale * 4;
					playerY -= speedY;
					if (playerY < camera.position.y - 50) {
						camera.translate(0, -5, 0);
					}
					if (submarineSprite.isFlipX()) {
						rotation = -5;
					} else {
						rotation = 5;
					}

				}

				// Keep the player within the map
				if (playerX < -300) {
					// The left limit is x -300. The right limit is 10752 - 128 = 10624, the same
					// value that ends the level further down.
					playerX = -300;
				}
				if (playerX > 10 * screenWidth + screenWidth / 2 - submarineSprite.getWidth()) {
					playerX = 10 * screenWidth + screenWidth / 2 - submarineSprite.getWidth();
				}

				if (playerY < -screenHeight / 2 + submarineSprite.getHeight()) {
					playerY = -screenHeight / 2 + submarineSprite.getHeight();
				}
				if (playerY > screenHeight / 2 - submarineSprite.getHeight() * 2) {
					playerY = screenHeight / 2 - submarineSprite.getHeight() * 2;
				}
				// The sprite is drawn 100 units left of playerX.
				submarineSprite.setX(playerX - 100);
				submarineSprite.setY(playerY);
				// Rotation pivots around the sprite's centre.
				submarineSprite.setOrigin(submarineSprite.getWidth() / 2,
						submarineSprite.getHeight() / 2);

				submarineSprite.setRotation(rotation);

				// Bubbles leave from the rear, a third of the way up: the left edge when facing
				// right, the right edge otherwise.
				if (facingRight) {
					bubblesEffect.setPosition(submarineSprite.getX(),
							submarineSprite.getY()
									+ submarineSprite.getHeight() / 3);
				} else {
					bubblesEffect.setPosition(submarineSprite.getX()
							+ submarineSprite.getWidth(),
							submarineSprite.getY()
									+ submarineSprite.getHeight() / 3);
				}

				if (!playerDestroyed) {
					// start is called after every update, so the bubble effect keeps emitting
					// without running out.
					bubblesEffect.update(Gdx.graphics.getDeltaTime());
					bubblesEffect.start();
					bubblesEffect.draw(batch);
				}

				if (!explosionEffect.isComplete()) {
					explosionEffect.update(Gdx.graphics.getDeltaTime());
					explosionEffect.draw(batch);
				}
				
			} else {

				// stopped
				submarineSprite.setOrigin(submarineSprite.getWidth() / 2,
						submarineSprite.getHeight() / 2);
				// Only the current frame sprite is levelled here. Its position is not updated in
				// this branch.
				submarineSprite.setRotation(0);

			}

			// The enemy moves vertically at the same rate as the scroll.
			int speed = (int) (speedScale * 3 + baseSpeed);

			
			// The check keeps the enemy flipped without toggling it back each frame.
			if (!enemySprite.isFlipX()) {
				enemySprite.flip(true, false); // Horizontal flip
			}

			// The enemy holds a fixed offset of about 341 units right of the camera centre, so it
			// never falls behind.
			enemySprite.setX(camera.position.x + screenWidth/3);

			// The enemy submarine moves vertically towards a random target
			if (enemyTargetY > screenHeight / 2 - submarineSprite.getHeight() * 2) {
				// The target is clamped to the player's band, 113 and -226 after the int cast, so
				// a random pick outside it becomes an edge value.
				enemyTargetY = (int) (screenHeight / 2 - submarineSprite.getHeight() * 2);
			}

			if (enemyTargetY < -screenHeight / 2 + submarineSprite.getHeight()) {
				enemyTargetY = (int) (-screenHeight / 2 + submarineSprite.getHeight());
			}

			// Within 10 units of the target the enemy stays put and a new target is drawn.
			// Example: y 100 with target 105 picks a new target, while target 200 moves it up by
			// speed.
			if (enemySprite.getY() <= enemyTargetY - 10) {
				enemySprite.setY(speed + enemySprite.getY());
			} else if (enemySprite.getY() >= enemyTargetY + 10) {
				enemySprite.setY(enemySprite.getY() - speed);
			} else {
				enemyTargetY = random.nextInt((int) screenHeight);
				enemyTargetY = (int) (enemyTargetY - screenHeight / 2);
			}

			enemySprite
					.setOrigin(enemySprite.getWidth() / 2, enemySprite.getHeight() / 2);
			// This is the player's bubble effect, moved here after its draw above, so the draw
			// below shows it at the enemy's tail.
			enemyBubblesEffect.setPosition(enemySprite.getX() + 10,
					enemySprite.getY() + enemySprite.getHeight() / 3);

			if (!enemySunk) {
				enemyBubblesEffect.update(Gdx.graphics.getDeltaTime());
				enemyBubblesEffect.start();
				enemyBubblesEffect.draw(batch);
			}
			// Player and torpedo are drawn before the enemy, so the enemy overlaps them.
			if (!playerDestroyed) {
				submarineSprite.draw(batch);
				torpedoSprite.draw(batch);
			}
			if (!enemySunk) {
				enemySprite.draw(batch);

			}
			
			// No torpedo in flight: keep it attached to the submarine
			if (!torpedoInFlight && !enemySunk) {
				// The torpedo rides at the sub's horizontal centre, a quarter of the way up, and a
				// launch starts from there.
				torpedoSprite.setPosition(submarineSprite.getX()
						+ submarineSprite.getWidth() / 2,
						submarineSprite.getY()
								+ submarineSprite.getHeight() / 4);
				// A trail still running after a flight ended is played out here without being
				// restarted.
				if (!torpedoTrailEffect.isComplete()) {
					torpedoTrailEffect.update(Gdx.graphics
							.getDeltaTime());
					torpedoTrailEffect.draw(batch);
				}
				if (!playerDestroyed) {
					torpedoSprite.draw(batch);
				}
			} else {
				// During a flight, or after the enemy sinks, the trail is restarted every frame at
				// wherever the torpedo was last placed.
				torpedoTrailEffect.update(Gdx.graphics.getDeltaTime());
				torpedoTrailEffect.start(); 
				torpedoTrailEffect.draw(batch);
			}

			// Death sequence: the wreck sinks 5 units and Jaques rises 8 units per frame, both
			// scaled by speedScale. Example: starting at y 0 with speedScale 1, the wreck reaches
			// the floor at -290 after 58 frames.
			if (playerDestroyed) {
				
				// Each animation returns its one shared sprite, so these assignments keep the same
				// objects.
				wreckSprite = (Sprite) wreckAnim.getKeyFrame(stateTime, true);
				jaquesSprite = (Sprite) jaquesAnim.getKeyFrame(stateTime, true);

				// Wreck and Jaques are flipped together, so they keep the same facing.
				if ((facingRight && !wreckSprite.isFlipX())
						|| (!facingRight && wreckSprite.isFlipX())) {
					wreckSprite.flip(true, false); // Horizontal flip
					jaquesSprite.flip(true, false); // Horizontal flip
				}

				// The wreck sinks while Jaques floats up
				jaquesSprite.setX(wreckX);
				wreckSprite.setX(wreckX);
				// Example: speedScale 2 sinks the wreck 10 units and raises Jaques 16 units per
				// frame.
				wreckFallY -= 5 * speedScale;
				jaquesY += 8 * speedScale;

				jaquesSprite.setY(jaquesY);
				wreckSprite.setY(wreckFallY);

				wreckSprite.setOrigin(wreckSprite.getWidth() / 2,
						wreckSprite.getHeight() / 2);

				// The wreck tilts 25 degrees, nose down on the side it faces.
				if (facingRight) {
					wreckSprite.setRotation(-25);
				} else {
					wreckSprite.setRotation(25);
				}

				// On landing the player respawns at x -256, y 0. The translate by -position.x
				// returns the camera to x 0.
				if (wreckFallY <= -screenHeight / 2 + 50) { // Hit the ground
					// Everything resets, so the next alive frame copies fresh player values into
					// the wreck fields.
					playerDestroyed = false;
					jaquesY = 0;
					jaquesX = 0;
					wreckFallY = 0;
					wreckX = 0;
					playerY = 0;
					playerX = -screenWidth / 4;

					camera.translate(-camera.position.x, 0, 0); // Reset camera

				}

			} else {

				// While alive, the wreck and Jaques positions track the player, so a death
				// sequence starts where the sub was.
				jaquesX = -1000;
				// Jaques is parked at x -1000 while the player is alive, so drawing it below shows
				// nothing in view.
				jaquesSprite.setX(jaquesX);

				jaquesY = playerY;
				wreckX = playerX;
				wreckFallY = playerY;
			}

			// Both are drawn every frame, so they appear only when their positions fall inside the
			// view.
			jaquesSprite.draw(batch);
			wreckSprite.draw(batch);

			// The wreck bubbles follow the wreck's centre every frame, whether or not the player
			// is alive.
			wreckBubblesEffect.setPosition(wreckSprite.getX()
					+ wreckSprite.getWidth() / 2, wreckSprite.getY()
					+ wreckSprite.getHeight() / 2);
			wreckBubblesEffect.update(Gdx.graphics.getDeltaTime());
			wreckBubblesEffect.start();
			wreckBubblesEffect.draw(batch);

			// The hitbox is the sprite's unrotated rectangle. The small steering tilt does not
			// change it.
			float[] vertices = new float[] { submarineSprite.getX(),
					submarineSprite.getY(), submarineSprite.getX(),
					submarineSprite.getY() + submarineSprite.getHeight(),
					submarineSprite.getX() + submarineSprite.getWidth(),
					submarineSprite.getY() + submarineSprite.getHeight(),
					submarineSprite.getX() + submarineSprite.getWidth(),
					submarineSprite.getY() };
			hitbox = new Polygon(vertices);

			// Taken once before the loop, from the torpedo's position after this frame's flight
			// step.
			Rectangle torpedoBoundingRectangle = torpedoSprite
					.getBoundingRectangle();

			// Mines are ordered by x position
			for (int m = 0; m < mines.size(); m++) {
				Sprite mine = (Sprite) mines.get(m);
				int destroyed = 0;

				// Because the list is sorted by x, the first mine more than two screens (2048)
				// right of the camera centre ends the loop. Mines more than a screen behind are
				// skipped but kept.
				if (mine.getX() > camera.position.x + 2 * screenWidth) {
					break;
				}

				if (mine.getX() < (camera.position.x + -screenWidth)) {
					continue;
				}

				float centerX = (mine.getX() + mine.getWidth() / 2);
				float centerY = (mine.getY() + mine.getHeight() / 2);

				// Player submarine close to the mine
				if (!playerDestroyed
						&& submarineSprite.getX() + submarineSprite.getWidth() + 50 > centerX
						&& submarineSprite.getY() + submarineSprite.getHeight() / 2 + 100 > centerY
						&& submarineSprite.getX() + submarineSprite.getWidth() / 2 - 100 < centerX
						&& submarineSprite.getY() + submarineSprite.getHeight() / 2 - 100 < centerY) {
					// The contact box around the mine centre runs from 100 left of the sprite's
					// middle to 50 past its right edge, and 100 above and below its middle.
					// Example: a sprite at x 1000, width 128, touches mines centred between 964
					// and 1178.
					destroyed = 1;
				}
				
				// Reached only for mines inside the loop's range, so the flag stays set on frames
				// where no such mine is found.
				if (explosionEffect.isComplete()) {
					explosionActive = false;
				}

				// A mine contact costs a life and adds the current playerX to distanceTravelled.
				// It removes the mine and starts the wreck sequence. The break ends mine
				// processing for this frame.
				if (destroyed != 0) { 
					
					// The life is taken from the game-wide count, and running out sets finished
					// further down.
					SubmarineGame.lives--;
					distanceTravelled = (int) (distanceTravelled + playerX);
					playerDestroyed = true;
					minesHit++;
					explosionSound.play(1.0f);
					explosionActive = true;

					explosionEffect.setPosition(mine.getX() + mine.getWidth() / 2,
							mine.getY() + mine.getHeight() / 2);
					explosionEffect.update(stateTime);
					explosionEffect.start();
					explosionEffect.draw(batch);
					// The break right after the removal means the shifted list is not walked
					// further this frame.
					mines.remove(m);
					torpedoInFlight = false;
					break;
				}
				
				// Mines are only drawn and tested against the torpedo within 612 units (half a
				// screen plus 100) of the camera centre. Mines further out are still checked for
				// contact with the player above.
				if (camera.position.x < mine.getX() - screenWidth / 2 - 100
						|| camera.position.x > mine.getX() + screenWidth / 2
								+ 100) {
					// These mines are neither drawn nor tested against the torpedo this frame.
					continue;
				} 

				mine.draw(batch);

				// A torpedo hit on a mine scores mineScore and adds to both hitCount and
				// minesDestroyed. The torpedo is parked off screen and the flight ends, so one
				// torpedo destroys at most one mine.
				if (destroyed == 0) {
					// The torpedo test only runs for mines in view that the player is not
					// touching.
					if (torpedoInFlight && Intersector.overlaps(
								torpedoBoundingRectangle,
								mine.getBoundingRectangle())) {

						hitCount++;
						minesDestroyed++;
						SubmarineGame.score += mineScore;
						HashMap popup = new HashMap();
						popup.put("score", (long) mineScore);
						popup.put("x", (long) (mine.getX() + mine.getWidth() / 2));
						popup.put("y", (long) (mine.getY() + mine.getHeight() / 2));
						popup.put("time", Calendar.getInstance().getTimeInMillis());
						scorePopups.add(popup);
						explosionSound.play(1.0f);
						torpedoSprite.setX(-1000);
						torpedoSprite.setY(1000);
						explosionEffect.setPosition(mine.getX() + mine.getWidth() / 2,
								mine.getY() + mine.getHeight() / 2);
						explosionEffect.update(stateTime);
						explosionEffect.start();
						explosionEffect.draw(batch);
						// torpedoInFlight is cleared, so no later mine in this loop can match,
						// even though torpedoBoundingRectangle was taken before the loop.
						mines.remove(m);
						torpedoInFlight = false;

					}
				}
			}

			// A hit or sinking starts the enemy explosion only when no explosion is flagged
			// active. torpedoHit is cleared every frame, so each hit is handled once.
			if (enemySunk || (!enemySunk && torpedoHit)) {
				

				// If a mine explosion is still flagged as active, the enemy hit gets no explosion
				// of its own, though its score and count still apply.
				if (!explosionActive) {
					explosionActive = true;

					explosionEffect.setPosition(enemySprite.getX()
							+ enemySprite.getWidth() / 2,
							enemySprite.getY() + enemySprite.getHeight() / 2);
					explosionEffect.update(stateTime);
					explosionEffect.start();
					explosionEffect.draw(batch);
				}
				// Cleared whether or not an explosion started, so one hit is never handled twice.
				torpedoHit = false;

			}

			// While any explosion plays, the torpedo is held out of flight. Together with the tap
			// check, this stops launches until it completes.
			if (!explosionEffect.isComplete()) {
				// While this runs, torpedoInFlight is forced off, so a torpedo in flight is
				// dropped at the sub on the next frame.
				explosionEffect.update(Gdx.graphics.getDeltaTime());
				explosionEffect.draw(batch);
				torpedoInFlight = false;
			}

			// The enemy wreck sinks 5 units per frame without speedScale and lands at -330.
			// Landing sets finished, which ends the level below.
			if (enemySunk) {
				// Both animations return their single shared sprites.
				wreck2Sprite = (Sprite) wreck2Anim.getKeyFrame(stateTime, true);
				jaques2Sprite = (Sprite) jaques2Anim.getKeyFrame(stateTime, true);

				if (!wreck2Sprite.isFlipX()) {
					wreck2Sprite.flip(true, false); // Horizontal flip
				}

				jaques2Sprite.setX(wreck2X);
				wreck2Sprite.setX(wreck2X);
				// Example: starting from enemy y 100, the wreck lands after 86 frames, since 100 -
				// 5 * 86 = -330.
				wreck2Y -= 5;
				jaques2Y += 8;

				jaques2Sprite.setY(jaques2Y);
				wreck2Sprite.setY(wreck2Y);

				wreck2Sprite.setOrigin(wreck2Sprite.getWidth() / 2,
						wreck2Sprite.getHeight() / 2);
				wreck2Sprite.setRotation(-25);

				if (wreck2Y <= -screenHeight / 2 + 10) { // Hit the ground
					enemySunk = false;
					sunkAnimDone = false;
					jaques2Y = -screenHeight / 2;
					jaques2X = screenHeight / 3;
					wreck2Y = 0;
					wreck2X = 0;
					// The enemy is moved to (226.7, -340) using height-based values, but render
					// sets its x from the camera again on the next frame.
					enemySprite.setX(screenHeight / 3);
					enemySprite.setY(-screenHeight / 2);
					explosionActive = false;
					// finished is read by the end block later in this same frame, since enemySunk
					// is now false.
					finished = true;

				}
			} else {
				// While afloat, the enemy wreck fields follow the enemy, so sinking starts from
				// its position.
				jaques2X = -1000;
				jaques2Sprite.setX(jaques2X);
				jaques2Y = enemySprite.getY();
				wreck2X = enemySprite.getX();
				wreck2Y = enemySprite.getY();
			}

			jaques2Sprite.draw(batch);
			wreck2Sprite.draw(batch);

			// Running out of lives also finishes the level, and the end block below records stats
			// for that case.
			if(SubmarineGame.lives <= 0) {
				finished = true;
			}

			// Score popups are shown for 750 ms and drift upwards
			Iterator popups = scorePopups.iterator();
			// Each popup is shown in orange at its stored position while it is under 750 ms old.
			while (popups.hasNext()) {
				HashMap popup = (HashMap) popups.next();
				if (Calendar.getInstance().getTimeInMillis()
						- (Long) popup.get("time") < 750) {

					font.setColor(Color.ORANGE);
					font.draw(batch, "" + ((Long) popup.get("score")).intValue(),
							(Long) popup.get("x"), (Long) popup.get("y"));
				}
				// The y bump runs for every popup every frame, shown or not.
				popup.put("y", (Long) popup.get("y") + 1);

			}
		}

		
		// The score and life icons are placed from the camera x, so they stay fixed on screen
		// while the world scrolls.
		scoreFont.draw(batch, ""
				+ SubmarineGame.score, camera.position.x - screenWidth / 2 + 20,
				-screenHeight / 2 + 50);

		// Life icons are 70 units apart, and one is drawn per remaining life up to three.
		lifeIcon1.setPosition(camera.position.x - screenWidth / 2 + 20,
				-screenHeight / 2 + 80);

		// Life icons sit 70 units apart, from 20 units inside the left edge of the view.
		lifeIcon2.setPosition(camera.position.x - screenWidth / 2 + 90,
				-screenHeight / 2 + 80);
		lifeIcon3.setPosition(camera.position.x - screenWidth / 2 + 160,
				-screenHeight / 2 + 80);
		// Each icon checks the game-wide life count, so lives beyond three show no extra icon.
		if(SubmarineGame.lives>0) {
			lifeIcon1.draw(batch);
		}
		if(SubmarineGame.lives>1) {	
			lifeIcon2.draw(batch);
		}
		if(SubmarineGame.lives>2) {
			lifeIcon3.draw(batch);
		}
		// While paused, the sprite pass above is skipped, so the player and wreck are drawn again
		// here, on top of the HUD.
		if(paused) {
			playButton.setPosition(camera.position.x + screenWidth / 2 - 100, screenHeight / 2 - 100);
			playButton.draw(batch);
			submarineSprite.draw(batch);
			wreckSprite.draw(batch);
		} else {
			pauseButton.setPosition(camera.position.x + screenWidth / 2 - 100, screenHeight / 2 - 100);
			pauseButton.draw(batch);
		}
		batch.end();
	
		// End-of-level bookkeeping only runs while unpaused.
		if(!paused) {
			// Level finished: record the stats
			if (!playerDestroyed && !enemySunk && finished) {
				
				// Example: with 60 mines the award needs 45 hits. Enemy hits count toward it as
				// well as mines.
				if(hitCount >= torpedoAwardThreshold) {
					// The award flag is written once the threshold is met and is never cleared
					// here.
					game.stats.put("torpedoAwardEarned", 1);
				}
				
				// gameOver makes the following frames show the end dialog and return before any
				// world update.
				finished = true;
				gameOver = true;
				
				// With no lives left the stats are recorded without counting a sunk sub. Otherwise
				// the level was won by sinking the enemy, which plays the sink sound and adds one
				// to subsSunk.
				if(SubmarineGame.lives <= 0) {
					// The final playerX is added on top of the amounts added at each death.
					distanceTravelled = (int) (distanceTravelled + playerX);
					// Each stat is added to the stored total, or stored fresh when its key is
					// absent.
					if (null != game.stats.get("distanceTravelled")) {
						game.stats.put("distanceTravelled", game.stats
								.get("distanceTravelled") + distanceTravelled);
					} else {
						game.stats.put("distanceTravelled", distanceTravelled);
					}

					if (null != game.stats.get("minesDestroyed")) {
						game.stats.put("minesDestroyed", game.stats.get("minesDestroyed") + minesDestroyed);
					} else {
						game.stats.put("minesDestroyed", minesDestroyed);
					}

					if (null != game.stats.get("minesHit")) {
						game.stats.put("minesHit", game.stats.get("minesHit") + minesHit);
					} else {
						game.stats.put("minesHit", minesHit);
					}

					if (null != game.stats.get("torpedoesLaunched")) {
						game.stats.put("torpedoesLaunched", game.stats.get("torpedoesLaunched")
								+ torpedoesLaunched);
					} else {
						game.stats.put("torpedoesLaunched", torpedoesLaunched);
					}

					if (null != game.stats.get("torpedoesOnTarget")) {
						game.stats.put("torpedoesOnTarget", game.stats.get("torpedoesOnTarget") + torpedoHits);
					} else {
						game.stats.put("torpedoesOnTarget", torpedoHits);
					}

					if (null != game.stats.get("totalPoints")) {
						game.stats.put("totalPoints", game.stats.get("totalPoints")
								+ SubmarineGame.score);
					} else {
						game.stats.put("totalPoints", SubmarineGame.score);
					}
	
					if (subsSunk >= subAwardThreshold) {
						game.stats.put("subAwardEarned", 1);
					}
				} else { 
					
					// A win: the enemy wreck has landed with lives remaining.
					sinkSound.play(1.0f);
					distanceTravelled = (int) (distanceTravelled + playerX);

					if (null != game.stats.get("distanceTravelled")) {
						game.stats.put("distanceTravelled", game.stats
								.get("distanceTravelled") + distanceTravelled);
					} else {
						game.stats.put("distanceTravelled", distanceTravelled);
					}
	
					if (null != game.stats.get("subsSunk")) {
						// Exactly one sub is counted per won level.
						game.stats.put("subsSunk", game.stats.get("subsSunk") + 1);
					} else {
						game.stats.put("subsSunk", 1);
					}
					// The running total is copied back, so the award check counts subs sunk across
					// levels. Example: the fifth win reaches subAwardThreshold 5.
					subsSunk = game.stats.get("subsSunk");
	
					if (null != game.stats.get("minesDestroyed")) {
						game.stats.put("minesDestroyed", game.stats.get("minesDestroyed") + minesDestroyed);
					} else {
						game.stats.put("minesDestroyed", minesDestroyed);
					}
	
					if (null != game.stats.get("minesHit")) {
						game.stats.put("minesHit", game.stats.get("minesHit") + minesHit);
					} else {
						game.stats.put("minesHit", minesHit);
					}
	
					if (null != game.stats.get("torpedoesLaunched")) {
						game.stats.put("torpedoesLaunched", game.stats.get("torpedoesLaunched")
								+ torpedoesLaunched);
					} else {
						game.stats.put("torpedoesLaunched", torpedoesLaunched);
					}
	
					if (null != game.stats.get("torpedoesOnTarget")) {
						game.stats.put("torpedoesOnTarget", game.stats.get("torpedoesOnTarget") + torpedoHits);
					} else {
						game.stats.put("torpedoesOnTarget", torpedoHits);
					}
	
					if (null != game.stats.get("totalPoints")) {
						game.stats.put("totalPoints", game.stats.get("totalPoints")
								+ SubmarineGame.score);
					} else {
						game.stats.put("totalPoints", SubmarineGame.score);
					}
	
					if (subsSunk >= subAwardThreshold) {
						game.stats.put("subAwardEarned", 1);
					}
					
					finished = true;
				}
			} else if (!playerDestroyed && playerX >= 10 * screenWidth + screenWidth / 2 - submarineSprite.getWidth()) { // Player reached the end of the map
				// Reaching the right end alive counts as a death: a life is lost, the wreck
				// sequence runs, and on landing the player respawns at the start with the camera
				// back at x 0.
				playerDestroyed = true;
				SubmarineGame.lives--;
			}
		}
	}
	
	  /**
	   * Does nothing, since all layout uses fixed world units rather than the window size.
	   */
	  @Override
	  public final void resize( int width, int height )
	  {
	  }

	  /**
	   * Empty. The input processor is set in the constructor, and render starts the music.
	   */
	  @Override
	  public final void show( )
	  {
		  
	  }

	  /**
	   * Empty, so hiding this screen neither stops the music nor releases assets.
	   */
	  @Override
	  public final void hide( )
	  {
		  
	  }

	  /**
	   * Pausing the app also pauses the game and the music.
	   */
	  @Override
	  public final void pause( )
	  {
		  paused = true;
		  if (backgroundMusic.isPlaying()) {
			  backgroundMusic.pause();
		  }
	  }

	  /**
	   * Unpauses only if the pause button area is being touched at the moment of resuming.
	   */
	  @Override
	  public final void resume( )
	  {
		  // Unpause when the play button is touched
		  if (paused) {
			  // justTouched only reports a touch that began in the latest input frame, so this is
			  // usually false and the game stays paused until the play button is tapped in render.
			  if (Gdx.input.justTouched()) {
				touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
				camera.unproject(touchPoint);
				if (touchPoint.x > camera.position.x + screenWidth / 2 - 100
						&& touchPoint.y > screenHeight / 2 - 100) {
					paused = false;
					if (SubmarineGame.musicEnabled && !backgroundMusic.isPlaying()) {
						backgroundMusic.play();
					}
				}
			  }
		  }
	  }

	  /**
	   * Releases the batch, textures, fonts, particle effects, sounds and music this screen
	   * created.
	   */
	  @Override
	  public final void dispose( )
	  {
		  batch.dispose();
			submarineAnim2Texture.dispose();
			jaquesTexture.dispose();
			wreckTexture.dispose();
			wreckAltTexture.dispose();
			torpedoTexture.dispose();
			waterTexture.dispose();
			submarineTexture.dispose();
			submarineAnimTexture.dispose();
			jaquesTexture.dispose();
			coralVerticalTexture.dispose();
			waterTexture.dispose();
			coralTexture.dispose();
			coralFlipTexture.dispose();

			wreckFrame0Texture.dispose();
			wreckFrame1Texture.dispose();
			wreckFrame2Texture.dispose();
			wreckFrame3Texture.dispose();
			mineTexture.dispose();
			enemySubmarineTexture.dispose();
			popupBackgroundTexture.dispose();
			okButtonTexture.dispose();
			pauseTexture.dispose();
			playTexture.dispose();
			titleFont.dispose();
			bodyFont.dispose();
			scoreFont.dispose();
			// font is the inherited field that was assigned in the constructor.
			font.dispose();
			explosionEffect.dispose();
			bubblesEffect.dispose();
			wreckBubblesEffect.dispose();
			wreckBubbles3Effect.dispose();
			torpedoTrailEffect.dispose();
			explosionSound.dispose();
			backgroundMusic.dispose();
			torpedoSound.dispose();
			sinkSound.dispose();
			toggleSound.dispose();

			// Empties the mine list; all the mines share mineTexture, which is released above.
			while (!mines.isEmpty()) {
				mines.remove(mines.get(0));
			}

	  }

	  
}
