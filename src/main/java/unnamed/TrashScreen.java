/*
 * Runs one side-scrolling level in which a submarine collects trash, using libGDX. The constructor
 * loads every texture, sound, font and particle effect, builds the sprites and animations, and
 * scatters the trash to the right of the start. It then opens the intro popup. render runs each
 * frame in a fixed order: the pause toggle, then the intro or end popup (each returns early), then
 * auto-scroll and camera clamping, parallax background tiles chosen by camera x, accelerometer
 * movement, trash collision and recycling, the wreck, score popups and the HUD, and last the
 * level-end check. Reaching the end writes totals into game.stats and shows the end popup.
 * Dismissing that popup calls game.advanceScreen unless a restart was requested.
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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import com.elnonex.submarinejack.GameCamera;
import com.elnonex.submarinejack.InputHandler;
import com.elnonex.submarinejack.SubmarineGame;

/**
 * The game screen.
 *
 */
public final class TrashScreen extends BaseScreen {

	/**
	 * Jaques's position during sinking. jaquesY starts at the submarine's y and rises each sinking
	 * frame, and both are reset to 0 when sinking ends.
	 */
	private float jaquesX;
	private float jaquesY;

	/**
	 * Set by the top-right icon toggle in render and by pause(). While true, stateTime, scrolling,
	 * movement and trash updates all stop, but the HUD is still drawn.
	 */
	private boolean paused = false;

	/**
	 * Points added to SubmarineGame.score for each collected piece, and shown in that piece's
	 * popup.
	 */
	private int trashPoints = 2500;

	/**
	 * Receives the int-truncated final submarineX when the level ends, and is shown in metres on
	 * the end popup.
	 */
	private int distance = 0;

	/**
	 * Frames for submarineAnim. Index 3 reuses animSprite2 so the cycle runs back and forth.
	 */
	private Sprite[] submarineFrames = new Sprite[4];
	/**
	 * Each flag makes render draw only its popup and return before any world movement.
	 * showingIntro is set true at the end of the constructor.
	 */
	private boolean showingIntro = false;
	private boolean showingEnd = false;
	/**
	 * Overwritten with the fixed 1024 x 680 world size in the constructor.
	 */
	private float screenWidth = 0f;
	private float screenHeight = 0f;

	/**
	 * Chooses which way the submarine and wreck are flipped, the sign of the wreck's rotation, and
	 * the side the bubbles come from.
	 */
	private boolean facingRight = true;

	/**
	 * Submarine rotation in degrees, reset to 0 each frame and set to 5 or -5 while moving
	 * vertically.
	 */
	private float tilt = 0f;

	/**
	 * Frame arrays for the wreck and Jaques animations. Every entry of each array refers to one
	 * shared Sprite.
	 */
	private Sprite[] wreckFrames = new Sprite[4];
	private Sprite[] jaquesFrames = new Sprite[4];

	/**
	 * Guards the start of the milk splash so a new collection does not restart it while it is
	 * still running.
	 */
	boolean splashShown = false;

	// game state data
	float submarineX = 0.0f;
	/**
	 * Submarine world position. The sprite is drawn 100 units left of submarineX.
	 */
	float submarineY = 0.0f;
	/**
	 * Last applied per-frame speeds. speedX adds to the automatic scroll step.
	 */
	float speedX = 0f;
	float speedY = 0f;
	/**
	 * Equals SubmarineGame.round. It adds to the scroll step, to the forward speed and to the
	 * trash count.
	 */
	private int baseSpeed;
	/**
	 * Trash count basis, collected count, and the count needed for the cleaning award.
	 */
	private int trashTotal;
	private int trashCollected;
	private int awardThreshold;
	/**
	 * Score popup records. Each is a HashMap with Long values under the keys score, x, y and time.
	 */
	private List scoreEntries;
	/**
	 * When true, the submarine is hidden and the wreck sinks while Jaques rises, until the wreck
	 * passes y -290.
	 */
	private boolean sinking;
	/**
	 * While not sinking these follow the submarine each frame, so a sinking starts from its last
	 * position.
	 */
	private float sinkY;
	private float sinkX;

	/**
	 * Reused for every touch conversion from screen to world coordinates.
	 */
	private Vector3 touchPoint;

	/**
	 * Single batch for all drawing. Its projection matrix is switched between parallax layers
	 * between begin/end pairs.
	 */
	private SpriteBatch batch; // background and game objects
	private Texture submarineTexture;
	private Texture wreckTexture;
	private Texture wreckAltTexture;

	private Texture jaquesTexture;
	private Texture animTexture2;
	private Texture animTexture3;

	private Texture plasticBagTexture;
	private Texture milkBottleTexture;
	private Texture juiceBottleTexture;
	private Texture waterBottleTexture;

	private Texture grassTexture;
	private Texture sandTexture;
	private Texture coralTexture;
	private Texture coral4Texture;
	private Texture coral5Texture;
	private Texture waterTexture;
	private Texture bottomCoralTexture;
	private Texture popupTexture;
	private Texture torpedoTexture;
	private Texture pauseTexture;
	private Texture playTexture;

	/**
	 * Default bitmap fonts scaled 3 (title), 2 (body) and 4 (score).
	 */
	private BitmapFont titleFont;
	private BitmapFont bodyFont;
	private BitmapFont scoreFont;

	private String titleText;

	private String introText;
	private String endText;

	/**
	 * Played when a popup OK is accepted, if sound is enabled.
	 */
	private Sound toggleSound;

	/**
	 * OK button of both popups, drawn from the torpedo image mirrored horizontally.
	 */
	private Sprite okButton;

	private Texture wreck0Texture;
	private Texture wreck1Texture;
	private Texture wreck2Texture;
	private Texture wreck3Texture;
	private Texture wreckPipesTexture;

	/**
	 * Reassigned each unpaused frame to the current submarineAnim frame, so setters called on it
	 * affect only that frame object.
	 */
	private Sprite submarineSprite;
	/**
	 * Three HUD icons showing remaining lives. They are repositioned each frame relative to the
	 * camera.
	 */
	private Sprite lifeIcon1;
	private Sprite lifeIcon2;
	private Sprite lifeIcon3;
	private Sprite jaquesSprite;
	private Sprite wreckSprite;
	private Sprite animSprite2;
	private Sprite animSprite3;
	private Sprite pauseButton;
	private Sprite playButton;

	/**
	 * Animations built from the frame arrays. Key frames are looked up with stateTime and looping
	 * on.
	 */
	private Animation submarineAnim;
	private Animation jaquesAnim;
	private Animation wreckAnim;

	/**
	 * Seconds of unpaused play, used to pick animation frames.
	 */
	float stateTime;

	/**
	 * Live trash pieces. Collected pieces are removed and passed pieces are moved ahead and
	 * appended at the end.
	 */
	private List trashSprites;

	/**
	 * Splash played at a collected piece. It is drawn only while not complete.
	 */
	private ParticleEffect milkSplashEffect;
	private Sound explosionSound;

	private Sound slurpSound;
	private Sound cheerSound;
	private ParticleEffect bubbleEffect;
	private ParticleEffect wreckBubbleEffect;

	/**
	 * Looping background music. It is started in render when music is enabled, paused by pausing
	 * and stopped on the end popup.
	 */
	Music sonarMusic;

	// constructor

	/**
	 * Constructs a new game screen.
	 *
	 * @param game
	 *            the game
	 */
	public TrashScreen(SubmarineGame game) {
		// game is the inherited field used for stats and for advancing to the next screen.
		this.game = game;
		// If round is 2, baseSpeed is 2 and every frame's scroll step gains 2 units.
		baseSpeed = 1 * SubmarineGame.round;

		// If round is 1, this is 60, and 2 gives 70 as in the example below.
		trashTotal = 10 * baseSpeed + 50;

		trashCollected = 0;

		// Integer math rounds down. With round 2, trashTotal is 70 and the threshold is 70 *
		// 95 / 100 = 66.
		awardThreshold = trashTotal * 95 / 100;

		// The device size read here is discarded two lines later.
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();

		// These fixed 1024 x 680 values replace the device size read above. Every position and
		// size below is in these units.
		screenWidth = 1024f;
		screenHeight = 680f;

		// Starts empty and only grows. Each collection adds one popup record.
		scoreEntries = new ArrayList();

		// The level starts afloat, with the sink position at the origin until render copies the
		// submarine's position in.
		sinking = false;
		sinkY = 0;

		sinkX = 0;

		touchPoint = new Vector3();

		// camera
		camera = new GameCamera(this, screenWidth, screenHeight);

		// The handler is installed as the input processor, yet render also polls Gdx.input
		// directly for touches and the accelerometer.
		inputHandler = new InputHandler(camera);
		Gdx.input.setInputProcessor(inputHandler);

		// First let's create our spriteBatch
		batch = new SpriteBatch();

		// Load some textures
		submarineTexture = new Texture(
				Gdx.files.internal("data/sousmarin200.png"));
		// Nearest filtering keeps scaled images sharp. The fonts below use Linear because they are
		// scaled 2 to 4 times.
		submarineTexture
				.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		// Wreck and animation frame textures for the submarine and Jaques, all with Nearest
		// filtering.
		wreckTexture = new Texture(
				Gdx.files.internal("data/sousmarinwreck200.png"));
		wreckTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		wreckAltTexture = new Texture(
				Gdx.files.internal("data/sousmarinwreck2-200.png"));
		wreckAltTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		jaquesTexture = new Texture(Gdx.files.internal("data/jaques.png"));
		jaquesTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		animTexture2 = new Texture(
				Gdx.files.internal("data/sousmarinanim2200.png"));
		animTexture2.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		animTexture3 = new Texture(
				Gdx.files.internal("data/sousmarinanim3200.png"));
		animTexture3.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		// The four trash images, chosen at random for each piece below.
		plasticBagTexture = new Texture(
				Gdx.files.internal("data/plasticbag.png"));
		plasticBagTexture
				.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		milkBottleTexture = new Texture(
				Gdx.files.internal("data/milkbottle.png"));
		milkBottleTexture
				.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		juiceBottleTexture = new Texture(
				Gdx.files.internal("data/juicebottle.png"));
		juiceBottleTexture.setFilter(TextureFilter.Nearest,
				TextureFilter.Nearest);

		waterBottleTexture = new Texture(
				Gdx.files.internal("data/waterbottle.png"));
		waterBottleTexture.setFilter(TextureFilter.Nearest,
				TextureFilter.Nearest);

		// Background layer textures.
		grassTexture = new Texture(Gdx.files.internal("data/grass2.png"));

		grassTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		sandTexture = new Texture(Gdx.files.internal("data/sand.png"));
		sandTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		coralTexture = new Texture(Gdx.files.internal("data/coral1024.jpg"));
		coralTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		coral4Texture = new Texture(Gdx.files.internal("data/coral4.jpg"));
		coral4Texture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		coral5Texture = new Texture(Gdx.files.internal("data/coral5.png"));
		coral5Texture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		waterTexture = new Texture(Gdx.files.internal("data/water.jpg"));

		waterTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		bottomCoralTexture = new Texture(
				Gdx.files.internal("data/bottomcoral.png"));

		bottomCoralTexture.setFilter(TextureFilter.Nearest,
				TextureFilter.Nearest);

		// Popup background and button images. The torpedo image serves as the OK button.
		popupTexture = new Texture(Gdx.files.internal("data/popupbg.png"));
		popupTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		torpedoTexture = new Texture(Gdx.files.internal("data/torpedo.png"));
		torpedoTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		pauseTexture = new Texture(Gdx.files.internal("data/pause.png"));
		pauseTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		playTexture = new Texture(Gdx.files.internal("data/play.png"));
		playTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		// Three separate default fonts so each can keep its own colour and scale.
		titleFont = new BitmapFont();

		bodyFont = new BitmapFont();

		scoreFont = new BitmapFont();

		titleFont.setColor(Color.YELLOW);
		titleFont.getData().setScale(3);
		titleFont.getRegion().getTexture()
				.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		bodyFont.setColor(Color.YELLOW);
		bodyFont.getData().setScale(2);
		bodyFont.getRegion()
				.getTexture()
				.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		// Title shown on both the intro and the end popup.
		titleText = "The Cleaner";

		introText = "The ocean is dirty. \n Collect the trash.";

		// Three lines. The end popup draws scoreText beside the second and third lines.
		endText = "Thank you for cleaning!\nDistance travelled\nScore";

		// Sound handles are created here and released in dispose.
		toggleSound = Gdx.audio.newSound(Gdx.files.internal("data/toggle.ogg"));

		// Mirrored and sized once here. Its position is set again each frame the popup is drawn.
		okButton = new Sprite(torpedoTexture);

		okButton.flip(true, false);

		okButton.setSize(175, 60);

		// The score font is the largest at scale 4 and draws the running score bottom-left.
		scoreFont.setColor(Color.YELLOW);
		scoreFont.getData().setScale(4);
		scoreFont.getRegion()
				.getTexture()
				.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		touchPoint = new Vector3();

		// Background decoration tiles drawn behind given windows of the level in render.
		wreck0Texture = new Texture(Gdx.files.internal("data/wreck0-opt.png"));
		wreck1Texture = new Texture(Gdx.files.internal("data/wreck1-opt.png"));
		wreck2Texture = new Texture(Gdx.files.internal("data/wreck2-opt.png"));
		wreck3Texture = new Texture(Gdx.files.internal("data/wreck3.png"));
		wreckPipesTexture = new Texture(
				Gdx.files.internal("data/wreckpipes3.png"));
		wreck0Texture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		wreck1Texture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		wreck2Texture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		wreck3Texture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		wreckPipesTexture
				.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		// Starts as the first submarine frame. render replaces it with the current key frame.
		submarineSprite = new Sprite(submarineTexture);

		lifeIcon1 = new Sprite(submarineTexture);

		lifeIcon1.flip(true, false);

		// Icons are 64 x about 56.7 units. They are placed 70 apart below, leaving a 6 unit gap
		// between them.
		lifeIcon1.setSize(screenWidth / 16, screenHeight / 12);

		// The copies are made after lifeIcon1 is flipped and sized, so they share that flip and
		// size.
		lifeIcon2 = new Sprite(lifeIcon1);

		lifeIcon3 = new Sprite(lifeIcon1);

		// Jaques and the wreck use single images. The wreck uses the alternate wreck texture.
		jaquesSprite = new Sprite(jaquesTexture);

		wreckSprite = new Sprite(wreckAltTexture);

		wreckSprite.setX(0);

		animSprite2 = new Sprite(animTexture2);

		animSprite3 = new Sprite(animTexture3);

		// Both buttons are 128 x 128. render moves them to the camera's top-right corner each
		// frame.
		pauseButton = new Sprite(pauseTexture);

		pauseButton.setSize(128, 128);

		pauseButton.setPosition(screenWidth / 2 - 100, screenHeight / 2 - 100);

		playButton = new Sprite(playTexture);

		playButton.setPosition(screenWidth / 2 - 100, screenHeight / 2 - 100);

		playButton.setSize(128, 128);

		// -256, so with the 100-unit draw offset the sprite starts at x -356.
		submarineX = -screenWidth / 4;

		// All submarine frames start at the origin. render sets the position of the current frame
		// every movement frame.
		submarineSprite.setX(0);
		submarineSprite.setY(0);
		animSprite2.setX(0);
		animSprite2.setY(0);
		animSprite3.setX(0);
		animSprite3.setY(0);
		// Each frame is 128 x about 113.3 units, the size used by the collision test and the end
		// limits.
		submarineSprite.setSize(screenWidth / 8, screenHeight / 6);
		wreckSprite.setSize(screenWidth / 8, screenHeight / 6);
		animSprite2.setSize(screenWidth / 8, screenHeight / 6);
		animSprite3.setSize(screenWidth / 8, screenHeight / 6);

		// Frames 0, 1, 2, 1 play back and forth. At 0.2 s per frame, one cycle takes 0.8 s.
		submarineFrames[0] = submarineSprite;
		submarineFrames[1] = animSprite2;
		submarineFrames[2] = animSprite3;
		submarineFrames[3] = animSprite2;

		// Looping playback with stateTime picks the frame. Index = (int)(stateTime / 0.2) mod 4.
		submarineAnim = new Animation(0.2f, submarineFrames);

		// All four entries of each frame array refer to one shared Sprite. Each setX/setY call in
		// this loop, and the calls after it, overwrites the one before. Whatever position was set
		// last applies to every frame.
		for (int i = 0; i < 4; ++i) {
			jaquesFrames[i] = jaquesSprite;
			jaquesFrames[i].setY(i - 100);
			jaquesFrames[i].setX(-1000f);
			wreckFrames[i] = wreckSprite;
			wreckFrames[i].setY(i - 100);
			wreckFrames[i].setX(-1000f);
		}

		// Because the frames share one Sprite, these calls leave Jaques and the wreck off-screen
		// at (-1000, -1000) until render moves them.
		jaquesFrames[3].setY(-1000f);
		jaquesFrames[3].setX(-1000f);

		// All four frames are the same Sprite, so the Jaques and wreck animations always return
		// that one object.
		jaquesAnim = new Animation(0.5f, jaquesFrames);

		wreckFrames[3].setY(-1000f);
		wreckFrames[3].setX(-1000f);

		wreckAnim = new Animation(0.5f, wreckFrames);

		// Starts at zero so the first submarine frame is index 0.
		stateTime = 0f;

		// Filled below in order of increasing x, but later recycling appends passed pieces out of
		// order.
		trashSprites = new ArrayList();

		// The loop below runs i = 1 .. trashTotal - 1, so it creates trashTotal - 1 pieces (69
		// when trashTotal is 70).
		Sprite newTrash = null;

		// add the trash
		for (int i = 1; i < trashTotal; ++i) {

			// Place the trash in random location to the right of screen

			int thisRandom = MathUtils.random(1, 5);

			// The int random includes both ends, so 2, 3 and 4 pick bottles and 1 or 5 pick the
			// bag. Bags come up about 2 in 5 times.
			if (thisRandom == 2) {

				newTrash = new Sprite(milkBottleTexture);

			} else if (thisRandom == 3) {

				newTrash = new Sprite(juiceBottleTexture);

			} else if (thisRandom == 4) {

				newTrash = new Sprite(waterBottleTexture);

			} else {
				newTrash = new Sprite(plasticBagTexture);

			}

			// The upper y bound uses the texture's own height, because setSize runs afterwards.
			// The lower bound is -680 + 550 = -130. The first piece starts between x 1084 and
			// 1284, and each later piece is shifted 60 further right.
			newTrash.setPosition(
					MathUtils.random(screenWidth + i * 60, screenWidth + i * 60
							+ 200),
					MathUtils.random(-(screenHeight) + 550, screenHeight / 2
							- newTrash.getHeight()));

			// 85 x 85 units, the size the collision midpoint uses.
			newTrash.setSize(screenHeight / 8, screenHeight / 8);

			// The list owns the only reference. Collection removes the piece for good.
			trashSprites.add(newTrash);

		}

		// Effects load their particle images from the data folder.
		milkSplashEffect = new ParticleEffect();

		milkSplashEffect.load(Gdx.files.internal("effects/milkblow.p"),
				Gdx.files.internal("data"));

		// The effect is parked off-screen at (-500, -500) until the first collection positions it.
		milkSplashEffect.setPosition(-500, -500);

		explosionSound = Gdx.audio.newSound(Gdx.files
				.internal("data/explosionandrumble.mp3"));

		slurpSound = Gdx.audio.newSound(Gdx.files.internal("data/slurp2.ogg"));

		cheerSound = Gdx.audio.newSound(Gdx.files.internal("data/juhuu.ogg"));

		bubbleEffect = new ParticleEffect();

		bubbleEffect.load(Gdx.files.internal("effects/bubbles2.p"),
				Gdx.files.internal("data"));

		// Parked off-screen. render moves it behind the submarine each movement frame.
		bubbleEffect.setPosition(-500, -500);

		wreckBubbleEffect = new ParticleEffect();

		wreckBubbleEffect.load(Gdx.files.internal("effects/wreckbubbles.p"),
				Gdx.files.internal("data"));

		// The effect file must define at least three emitters, or get(2) throws. Emitters 0 and 2
		// are limited to zero particles, and emitter 1 to at most 10.
		wreckBubbleEffect.getEmitters().first().setMinParticleCount(0);

		wreckBubbleEffect.getEmitters().first().setMaxParticleCount(0);

		wreckBubbleEffect.getEmitters().get(1).setMinParticleCount(0);

		wreckBubbleEffect.getEmitters().get(1).setMaxParticleCount(10);

		wreckBubbleEffect.getEmitters().get(2).setMinParticleCount(0);

		wreckBubbleEffect.getEmitters().get(2).setMaxParticleCount(0);

		// Looping is set once here, and render decides when to start it.
		sonarMusic = Gdx.audio.newMusic(Gdx.files.internal("data/sonar1.ogg"));

		sonarMusic.setLooping(true);
		sonarMusic.setVolume(1.0f);

		// Inherited font used for the points popups. render sets it to orange before each popup is
		// drawn.
		font = new BitmapFont();
		font.setColor(Color.DARK_GRAY);
		font.getData().setScale(2);

		// Gotta clean
		Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
		// Clears to white once before the first render.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// The first render therefore shows the intro popup, and the world starts moving only after
		// OK.
		showingIntro = true;

	}

	/**
	 * Renders everything on screen.
	 *
	 * @param deltaTime
	 *            time since last frame
	 */
	@Override
	public final void render(final float deltaTime) {

		// touch input
		if (Gdx.input.justTouched()) {

			// unproject turns window coordinates, which count y from the top, into world
			// coordinates for the current camera.
			touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			camera.unproject(touchPoint);

			// The toggle region is the icon's: world x beyond the camera x + 412 and y above 240.
			if (touchPoint.x > camera.position.x + screenWidth / 2 - 100
					&& touchPoint.y > screenHeight / 2 - 100) {

				// The toggle runs before the popup checks, so it also works while a popup is
				// showing.
				paused = !paused;

				// Pausing only pauses the music, and resuming restarts it only if music is
				// enabled.
				if (paused == true) {

					if (sonarMusic.isPlaying()) {
						sonarMusic.pause();
					}
				} else {

					if (SubmarineGame.musicEnabled && !sonarMusic.isPlaying()) {
						sonarMusic.play();
					}
				}

			}
		}

		// While paused this whole block is skipped, popups included. The world is still drawn
		// below but does not move.
		if (paused == false) {

			// Frame time picks the movement multiplier: over 40 ms gives 2.5, over 30 ms gives 2,
			// over 20 ms gives 1.5, over 10 ms gives 1. At 10 ms or less, speedScale keeps its
			// previous value.
			if (Gdx.graphics.getDeltaTime() > 0.04) {
				speedScale = 2.5f;
			} else if (Gdx.graphics.getDeltaTime() > 0.03) {
				speedScale = 2f;
			} else if (Gdx.graphics.getDeltaTime() > 0.02) {
				speedScale = 1.5f;
			} else if (Gdx.graphics.getDeltaTime() > 0.01) {
				speedScale = 1f;
			}

			// fps is an inherited field, refreshed each unpaused frame.
			fps = Gdx.graphics.getFramesPerSecond();

			// Clear the screen

			Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
			// Clearing sits inside the unpaused branch, so paused frames draw over the last
			// cleared frame.
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			// stateTime advances only while unpaused, so all animations freeze during pause.
			stateTime += Gdx.graphics.getDeltaTime();

			// The submarine sprite is replaced by the current animation frame every frame. Flip,
			// position and rotation below act only on that frame's Sprite, so each frame object is
			// flipped when it becomes current.
			submarineSprite = (Sprite) submarineAnim.getKeyFrame(stateTime,
					true);

			if (showingIntro) {

				// The popups use the 1 layer, the same one used for the submarine and HUD.
				batch.setProjectionMatrix(camera.parallaxMatrix(1));

				// The net effect is blending on before begin, which the popup images need.
				batch.disableBlending();
				batch.enableBlending();
				batch.begin();

				// The intro scene is drawn at the first tile's fixed coordinates: water, sand on
				// the lower half, then the first wreck.
				batch.draw(waterTexture, -screenWidth / 2, -screenHeight / 2,
						screenWidth, screenHeight);

				batch.draw(sandTexture, -screenWidth / 2, -screenHeight / 2,
						screenWidth, screenHeight / 2);

				batch.draw(wreck0Texture, -screenWidth / 2, -screenHeight / 2,
						screenWidth, screenHeight);

				// The popup is 512 x 510 with its lower-left corner at (-256, about -226.7).
				batch.draw(popupTexture, -screenWidth / 4, -screenHeight / 3,
						screenWidth / 2, screenHeight - screenHeight / 4);

				// Places the button at (0, -170).
				okButton.setPosition(0, -screenHeight / 2 + screenHeight
						/ 4);

				okButton.draw(batch);

				// The label is offset 60 right and 40 up inside the 175 x 60 button.
				bodyFont.draw(batch, "OK", okButton.getX() + 60,
						okButton.getY() + 40);

				// The title baseline is at about 253.3 (-226.7 + 680 - 170 - 30). The intro text
				// sits 120 units lower, at about 133.3.
				titleFont.draw(batch, titleText, -screenWidth / 4 + 40,
						-screenHeight / 3 + screenHeight - screenHeight / 4
								- 30);

				bodyFont.draw(batch, introText, -screenWidth / 4 + 40,
						-screenHeight / 3 + screenHeight - screenHeight / 4
								- 150);

				// justTouched stays true for the whole frame, so the same touch was already tested
				// against the pause icon above.
				if (Gdx.input.justTouched()) {

					touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
					camera.unproject(touchPoint);

					// The OK region is x below 200 and y between -170 and 30. It is larger than
					// the 175 x 60 OK button drawn at (0, -170).
					if (touchPoint.x < 200
							&& touchPoint.y > -screenHeight / 2 + screenHeight
									/ 4
							&& touchPoint.y < -screenHeight / 2 + screenHeight
									/ 4 + 200) {
						// This always turns showingIntro off, since the branch runs only while it
						// is on.
						showingIntro = (showingIntro) ? false : true;

						if (SubmarineGame.soundEnabled) {
							toggleSound.play(1f);
						}
					}

				}

				// The batch must be ended before the early return, or the next begin would fail.
				batch.end();

				// The return skips world movement and drawing while the intro shows.
				return;

			}

			if (showingEnd) {

				// Music is stopped, not paused, so this level does not restart it from where it
				// left off.
				if (sonarMusic.isPlaying()) {
					sonarMusic.stop();
				}

				batch.setProjectionMatrix(camera.parallaxMatrix(1));

				batch.disableBlending();
				batch.enableBlending();
				batch.begin();

				// Everything on the end popup is placed relative to camera.position.x, because the
				// camera has scrolled far right by now.
				batch.draw(waterTexture,
						camera.position.x - screenWidth / 2, -screenHeight / 2,
						screenWidth, screenHeight);

				batch.draw(popupTexture, camera.position.x - screenWidth / 4,
						-screenHeight / 3, screenWidth / 2, screenHeight
								- screenHeight / 4);

				// The button sits at the camera's centre x and at y -170.
				okButton.setPosition(camera.position.x, -screenHeight / 2
						+ screenHeight / 4);

				okButton.draw(batch);

				bodyFont.draw(batch, "OK", okButton.getX() + 60,
						okButton.getY() + 40);

				// The leading newline lines distance and score up with the second and third lines
				// of endText.
				String scoreText = "\n" + distance + "m\n" + SubmarineGame.score;

				// The title is shifted a further 128 units right compared with the intro layout.
				titleFont.draw(batch, titleText, camera.position.x
						- screenWidth / 4 + screenWidth / 8 + 40,
						-screenHeight / 3 + screenHeight - screenHeight / 4
								- 30);

				bodyFont.draw(batch, endText, camera.position.x
						- screenWidth / 4 + 40, -screenHeight / 3
						+ screenHeight - screenHeight / 4 - 150);

				// The value column starts 20 right of the camera centre, on the same baseline as
				// endText.
				bodyFont.draw(batch, scoreText,
						camera.position.x + 20, -screenHeight / 3
								+ screenHeight - screenHeight / 4 - 150);

				if (Gdx.input.justTouched()) {

					touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
					camera.unproject(touchPoint);

					// Only the right bound and the y band are tested, so any touch left of camera
					// x + 200 within y -170 to 30 dismisses the popup.
					if (touchPoint.x < camera.position.x + 200
							&& touchPoint.y > -screenHeight / 2 + screenHeight
									/ 4
							&& touchPoint.y < -screenHeight / 2 + screenHeight
									/ 4 + 200) {
						// This can only turn showingEnd off, since the branch runs only while it
						// is on.
						showingEnd = !showingEnd;

						if (SubmarineGame.soundEnabled) {
							toggleSound.play(1f);
						}

						// With no lives left, the restart flag is set and the advance below is
						// skipped.
						if (SubmarineGame.lives <= 0) {
							SubmarineGame.restartRequested = true;
						}
					}

				}

				batch.end();

				// The next screen is shown only after the end popup is dismissed and the game is
				// not over.
				if (SubmarineGame.restartRequested == false && showingEnd == false) {
					// Called on the frame the popup is dismissed, just before the return.
					game.advanceScreen();
				}

				return;

			}

			// Music restarts on any unpaused play frame where it has stopped, as long as music is
			// enabled.
			if (SubmarineGame.musicEnabled) {
				if (!sonarMusic.isPlaying()) {
					sonarMusic.play();
				}
			}

			// The camera and the submarine both advance by step every frame, giving constant
			// auto-scroll. With speedScale 1.5 and baseSpeed 2, (int) 6.5 gives 6.
			int step = (int) (3 * speedScale + baseSpeed);

			// The camera and the submarine both move by step. For example, speedScale 2 and
			// baseSpeed 1 give step 7.
			camera.translate(step, 0, 0);

			submarineX += step;

			// The left clamp is x -512, half the viewport width.
			if (camera.position.x < -camera.viewportWidth / 2) {
				camera.position.x = (int) (-camera.viewportWidth / 2);
			}

			// The right clamp is 12.5 screens, x 12800.
			if (camera.position.x > 12 * screenWidth + screenWidth / 2) {
				camera.position.x = 12 * screenWidth + screenWidth / 2;
			}

			// Together these two checks pin the camera to y = 0 on every unpaused frame. This
			// undoes the vertical translate applied during the previous frame's movement.
			if (camera.position.y < 0) {
				camera.position.y = 0;
			}

			if (camera.position.y > 0) {
				camera.position.y = 0;
			}

		}

		// Tiles below are drawn even while paused, using the camera's last position.
		batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));

		batch.disableBlending();
		batch.enableBlending();

		// Each block draws one screen-wide tile only while the camera x is inside that block's
		// window. Tile n starts at x = (n - 0.5) * screenWidth. Water uses the 0.8 layer and sand
		// or wreck the 0.9 layer.
		if (camera.position.x < screenWidth + screenWidth / 2) {
			batch.begin();

			batch.draw(waterTexture, -screenWidth / 2, -screenHeight / 2,
					screenWidth, screenHeight);

			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));

			batch.begin();

			batch.draw(sandTexture, -screenWidth / 2, -screenHeight / 2,
					screenWidth, screenHeight / 2);

			batch.draw(wreck0Texture, -screenWidth / 2, -screenHeight / 2,
					screenWidth, screenHeight);

			batch.end();
		}

		// The windows overlap, so several tiles can be drawn in one frame. Later tiles are drawn
		// over earlier ones.
		if (camera.position.x < 2 * screenWidth + screenWidth / 2
				&& camera.position.x > 0) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));

			batch.begin();

			batch.draw(waterTexture, screenWidth / 2, -screenHeight / 2,
					screenWidth, screenHeight);

			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));

			batch.begin();

			batch.draw(sandTexture, screenWidth / 2, -screenHeight / 2,
					screenWidth, screenHeight / 2);

			batch.end();
		}

		// This tile adds the pipes wreck over its sand.
		if (camera.position.x < 4 * screenWidth + screenWidth / 2
				&& camera.position.x > screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));

			batch.begin();

			batch.draw(waterTexture, screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));

			batch.begin();

			batch.draw(sandTexture, screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight / 2);

			batch.draw(wreckPipesTexture, screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

		}

		// The third tile carries the wreck1 decoration.
		if (camera.position.x < 5 * screenWidth + screenWidth / 2
				&& camera.position.x > 2 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));

			batch.begin();

			batch.draw(waterTexture, 2 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));

			batch.begin();

			batch.draw(sandTexture, 2 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight / 2);

			batch.draw(wreck1Texture, 2 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

		}

		if (camera.position.x < 7 * screenWidth + screenWidth / 2
				&& camera.position.x > 3 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));

			batch.begin();

			batch.draw(waterTexture, 3 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));

			batch.begin();

			batch.draw(sandTexture, 3 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight / 2);

			batch.end();

		}

		if (camera.position.x < 9 * screenWidth + screenWidth / 2
				&& camera.position.x > 4 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));

			batch.begin();

			batch.draw(waterTexture, 4 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));

			batch.begin();

			batch.draw(sandTexture, 4 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight / 2);

			batch.end();

		}

		if (camera.position.x < 11 * screenWidth + screenWidth / 2
				&& camera.position.x > 5 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));

			batch.begin();

			batch.draw(waterTexture, 5 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));

			batch.begin();

			batch.draw(sandTexture, 5 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight / 2);

			batch.draw(wreckPipesTexture, 5 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

		}

		// The wreck2 decoration appears only in this tile.
		if (camera.position.x < 12 * screenWidth + screenWidth / 2
				&& camera.position.x > 6 * screenWidth) { // wreck2
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));

			batch.begin();

			batch.draw(waterTexture, 6 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));

			batch.begin();

			batch.draw(sandTexture, 6 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight / 2);

			batch.draw(wreck2Texture, 6 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

		}

		if (camera.position.x < 13 * screenWidth + screenWidth / 2
				&& camera.position.x > 7 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));

			batch.begin();

			batch.draw(waterTexture, 7 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));

			batch.begin();

			batch.draw(sandTexture, 7 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight / 2);
			batch.end();
		}

		// This tile repeats the wreck1 decoration further along the level.
		if (camera.position.x < 14 * screenWidth
				&& camera.position.x > 8 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));

			batch.begin();

			batch.draw(waterTexture, 8 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));

			batch.begin();

			batch.draw(sandTexture, 8 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight / 2);

			batch.draw(wreck1Texture, 8 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

		}

		if (camera.position.x < 15 * screenWidth
				&& camera.position.x > 9 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));

			batch.begin();

			batch.draw(waterTexture, 9 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));

			batch.begin();

			batch.draw(sandTexture, 9 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight / 2);
			batch.end();
		}

		// The last tile repeats the pipes decoration.
		if (camera.position.x < 13 * screenWidth + screenWidth / 2
				&& camera.position.x > 10 * screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));

			batch.begin();

			batch.draw(waterTexture, 10 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));

			batch.begin();

			batch.draw(sandTexture, 10 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight / 2);

			batch.draw(wreckPipesTexture, 10 * screenWidth + screenWidth / 2,
					-screenHeight / 2, screenWidth, screenHeight);

			batch.end();

		}

		//
		// Draw the submarine
		//
		batch.setProjectionMatrix(camera.parallaxMatrix(1));

		// This begin opens one batch that covers the submarine, trash, effects, popups and HUD, up
		// to the end call after the buttons.
		batch.begin();

		touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);

		// Tilt is cleared each frame, so the submarine rotates only on frames with vertical input.
		tilt = 0;

		if (paused == false) {

			Gdx.input.justTouched();

			// Movement, trash and effects run only when the accelerometer Y reading is not exactly
			// -10. Otherwise the else branch levels the submarine.
			if (Gdx.input.getAccelerometerY() != -10f) {

				if (!sinking) {
					// Only Y above 1 adds forward speed. Readings of 1 or less leave just the
					// automatic scroll.
					if (Gdx.input.getAccelerometerY() > 1f) {

						facingRight = true;

						// This speed is added on top of the automatic step already applied. With
						// speedScale 1, accelerometer 5 and baseSpeed 2, the extra movement is 10
						// per frame.
						speedX = 3 * speedScale + Gdx.input.getAccelerometerY()
								+ baseSpeed;
						submarineX += speedX;

						// Scroll once the submarine gets ahead of the camera
						if (submarineX > camera.position.x - screenWidth / 4) {
							// The camera follows only once the submarine is past a quarter screen
							// left of the camera centre.
							camera.translate(speedX, 0f, 0f);
						}

					}
				}

				// The flip is checked every frame, because each new animation frame object carries
				// its own flip state.
				if (facingRight && !submarineSprite.isFlipX()
						|| !facingRight && submarineSprite.isFlipX()) {
					submarineSprite.flip(true, false);

				}

				if (!sinking) {
					// Accelerometer X between 3 and 6 is a dead zone, where no vertical movement
					// or tilt happens.
					if (Gdx.input.getAccelerometerX() < 3) {
						// User tilted up
						speedY = 4 * speedScale;
						submarineY += speedY;
						// Scroll
						if (submarineY > camera.position.y + 50) {
							// The camera moves 5 up, and the y clamp at the start of the next
							// unpaused frame puts it back to 0.
							camera.translate(0f, 5f, 0f);
						}

						// The tilt sign follows the flip so the nose points the same way in either
						// direction.
						if (submarineSprite.isFlipX() == false) {
							tilt = -5;
						} else {
							tilt = 5;
						}

					} else if (Gdx.input.getAccelerometerX() > 6) {
						// User tilted down
						speedY = 4 * speedScale;
						submarineY -= speedY;
						// Scroll
						if (submarineY < camera.position.y - 50) {
							camera.translate(0f, -5f, 0f);
						}

						if (submarineSprite.isFlipX() == false) {
							tilt = 5;
						} else {
							tilt = -5;
						}

					}
				}

				// Limit to way left of screen
				if (submarineX < -300) {
					// Lets the submarine drift at most to x -300, behind the camera start.
					submarineX = -300;

				}

				// Limit to the end of the level
				if (submarineX > 12 * screenWidth + screenWidth / 2
						- submarineSprite.getWidth()) {
					// With a 128-wide sprite the submarine stops at 12672.
					submarineX = 12 * screenWidth + screenWidth / 2
							- submarineSprite.getWidth();

				}

				// Limit Y position to the screen

				if (submarineY < -screenHeight / 2) {
					// The bottom limit is -340 and the top limit is about 226.7.
					submarineY = -screenHeight / 2;

				}

				if (submarineY > screenHeight / 2 - submarineSprite.getHeight()) {
					submarineY = screenHeight / 2 - submarineSprite.getHeight();

				}

				// The sprite is drawn 100 units left of submarineX, and collision uses this drawn
				// position.
				submarineSprite.setX(submarineX - 100);
				// The position is set before the collision loop, which reads the sprite's bounds.
				submarineSprite.setY(submarineY);

				// Rotation about the centre keeps the tilted sprite in place.
				submarineSprite.setOrigin(submarineSprite.getWidth() / 2,
						submarineSprite.getHeight() / 2);

				submarineSprite.setRotation(tilt);

				// Bubbles come from the rear of the submarine, one third up from its bottom: the
				// left edge when facing right, the right edge otherwise.
				if (facingRight) {
					// The effect's position must be set before update and draw in the same frame.
					bubbleEffect.setPosition(submarineSprite.getX(),
							submarineSprite.getY()
									+ submarineSprite.getHeight() / 3);
				} else {
					bubbleEffect.setPosition(submarineSprite.getX()
							+ submarineSprite.getWidth(), submarineSprite
							.getY() + submarineSprite.getHeight() / 3);
				}

				if (sinking == false) {
					// The effect is started again every frame, so the trail never runs out while
					// afloat.
					bubbleEffect.update(Gdx.graphics.getDeltaTime());
					bubbleEffect.start();
					bubbleEffect.draw(batch);
				}

				// size() is re-read each pass because the branches below remove entries.
				for (int i = 0; i < trashSprites.size(); ++i) {
					boolean hit = false;

					Sprite trashSprite = (Sprite) trashSprites.get(i);

					// Trash more than 1.5 screens right of the camera is neither tested nor drawn.
					if (trashSprite.getX() > camera.position.x + screenWidth
							+ screenWidth / 2) {
						// Too far right
					} else if (trashSprite.getX() < camera.position.x
							- screenWidth / 2 - 200) {

						// Passed trash is moved ahead again
						trashSprite.setX(MathUtils.random(camera.position.x
								+ screenWidth, 10 * screenWidth));

						// Removing at i shifts the next entry into slot i. The loop's ++i then
						// passes over that entry until the next frame.
						trashSprites.remove(i);
						trashSprites.add(trashSprite);

					} else {

						// A piece is collected only when its left edge lies strictly inside the
						// submarine's horizontal span and its vertical midpoint lies inside the
						// submarine's vertical span. With the submarine at x 0..128, trash at x 50
						// counts. Trash at x -10 does not, even if the images overlap.
						if (submarineSprite.getX() + submarineSprite.getWidth() > trashSprite
								.getX()
								&& submarineSprite.getY()
										+ submarineSprite.getHeight() > trashSprite
										.getY() + trashSprite.getHeight()
										/ 2
								&& submarineSprite.getX() < trashSprite.getX()
								&& submarineSprite.getY() < trashSprite.getY()
										+ trashSprite.getHeight() / 2) {

							hit = true;

						}

						if (hit) {

							// The score is a shared static on SubmarineGame, so it carries across
							// screens.
							SubmarineGame.score += trashPoints;

							++trashCollected;

							// The slurp plays for every collection, regardless of the sound
							// setting.
							slurpSound.play();

							// The splash is started only when splashShown is false. It is cleared
							// below on every frame the splash is still running.
							if (!splashShown) {

								splashShown = true;

								// The splash is centred on the collected piece.
								milkSplashEffect.setPosition(trashSprite.getX()
										+ trashSprite.getWidth() / 2,
										trashSprite.getY()
												+ trashSprite.getHeight() / 2);

								milkSplashEffect.update(stateTime);

								milkSplashEffect.start();
								milkSplashEffect.draw(batch);

							}

							// Remember the points popup for this piece of trash
							HashMap indivPoints = new HashMap();

							// All values are stored as Long because the popup loop casts every
							// value back to Long.
							indivPoints.put("score", Long.valueOf(trashPoints));
							indivPoints.put("x",
									Long.valueOf((long) (trashSprite.getX() + trashSprite
											.getWidth() / 2)));
							indivPoints.put("y",
									Long.valueOf((long) (trashSprite.getY() + trashSprite
											.getHeight() / 2)));
							// Wall-clock milliseconds, compared with the current time to expire
							// the popup.
							indivPoints
									.put("time", Calendar.getInstance()
											.getTimeInMillis());

							scoreEntries.add(indivPoints);

							// The break stops the loop after one collection. At most one piece is
							// collected per frame, and pieces later in the list are neither moved
							// nor drawn in that frame.
							trashSprites.remove(i);
							break;
						} else {

							// The int version of random includes both ends, so this gives 0, 1 or
							// 2. The piece turns that many degrees and drifts that many units left
							// each frame.
							float tiltSpeed = MathUtils.random(0, 2);

							// Rotation adds up over frames, so pieces keep spinning at their
							// random rate.
							trashSprite.setRotation(trashSprite.getRotation()
									+ tiltSpeed);

							trashSprite.setPosition(trashSprite.getX()
									- tiltSpeed, trashSprite.getY());

							trashSprites.set(trashSprites.indexOf(trashSprite),
									trashSprite);

							// Only pieces in range that were not collected are drawn.
							trashSprite.draw(batch);
						}
					}
				}

			} else {
				// Without movement input the submarine is only levelled, and trash is neither
				// tested nor drawn this frame.
				submarineSprite.setOrigin(submarineSprite.getWidth() / 2,
						submarineSprite.getHeight() / 2);
				submarineSprite.setRotation(0f);
			}

			if (!milkSplashEffect.isComplete()) {

				// The running splash advances by real frame time.
				milkSplashEffect.update(Gdx.graphics.getDeltaTime());
				milkSplashEffect.draw(batch);

				splashShown = false;

			}

			if (sinking == false) {
				// Hidden while sinking, when the wreck is drawn in its place.
				submarineSprite.draw(batch);

			}
			// Draw submarine wreck / jaques
			if (sinking == true) {
				// Draw wreck
				wreckSprite = (Sprite) wreckAnim.getKeyFrame(stateTime, true);
				// Both lookups return the single shared Sprite, so these reassignments keep the
				// same objects.
				jaquesSprite = (Sprite) jaquesAnim.getKeyFrame(stateTime, true);

				if (facingRight && !wreckSprite.isFlipX() || !facingRight
						&& wreckSprite.isFlipX()) {
					// Jaques is flipped together with the wreck so both face the same way.
					wreckSprite.flip(true, false);
					jaquesSprite.flip(true, false);
				}

				// Both start at the submarine x captured in sinkX on the last frame afloat.
				jaquesSprite.setX(sinkX);
				wreckSprite.setX(sinkX);
				// The wreck sinks 5 * speedScale per frame while Jaques rises 8 * speedScale.
				// From sinkY 0 at speedScale 1, the wreck reaches -290 after 58 frames.
				sinkY = sinkY - 5f * speedScale;
				jaquesY = jaquesY + 8f * speedScale;
				jaquesSprite.setY(jaquesY);
				wreckSprite.setY(sinkY);

				wreckSprite.setOrigin(wreckSprite.getWidth() / 2,
						wreckSprite.getHeight() / 2);

				if (facingRight) {
					// The wreck tilts 25 degrees nose-down toward the direction it faced.
					wreckSprite.setRotation(-25f);
				} else {
					wreckSprite.setRotation(25f);
				}

				// The threshold is -340 + 50 = -290. Reaching it resets all sink and Jaques values
				// and ends the sinking.
				if (sinkY <= -screenHeight / 2f + 50) {
					sinking = false;
					jaquesY = 0f;
					jaquesX = 0f;
					sinkY = 0f;
					sinkX = 0f;
					// After sinking, the submarine restarts at the top limit, 340 minus its
					// height.
					submarineY = screenHeight / 2 - submarineSprite.getHeight();
				}

			} else {
				// Keep the wreck animation with the submarine
				jaquesX = -1000f;
				// Off-screen at x -1000 while afloat. The wreck keeps whatever x it last had.
				jaquesSprite.setX(jaquesX);
				jaquesY = submarineY;
				sinkX = submarineX;
				sinkY = submarineY;
			}

			// Both are drawn every play frame. While afloat, Jaques is off-screen and the wreck
			// stays at its last position.
			jaquesSprite.draw(batch);
			wreckSprite.draw(batch);

			// Wreck bubbles follow the wreck's centre. The constructor limits them to the middle
			// emitter.
			wreckBubbleEffect.setPosition(wreckSprite.getX()
					+ wreckSprite.getWidth() / 2, wreckSprite.getY()
					+ wreckSprite.getHeight() / 2);

			wreckBubbleEffect.update(Gdx.graphics.getDeltaTime());
			wreckBubbleEffect.start();
			wreckBubbleEffect.draw(batch);

			// A popup is drawn for 750 ms after collection. Expired entries are still iterated and
			// moved every frame.
			for (Object obj : scoreEntries) {

				// Records hold Long values only, as stored at collection.
				HashMap indiv = (HashMap) obj;

				// A popup is drawn while less than 750 ms have passed since it was collected.
				if (Calendar.getInstance().getTimeInMillis()
						- ((Long) indiv.get("time")).longValue() < 750) {

					font.setColor(Color.ORANGE);
					// The popup shows the stored points at the piece's centre, rising as y grows.
					font.draw(
							batch,
							"" + ((Long) indiv.get("score")).intValue(),
							((Long) indiv.get("x")).longValue(),
							((Long) indiv.get("y")).longValue());

				}

				// Adding 1l keeps the stored value a Long for the casts above, and raises the
				// popup 1 unit per frame.
				indiv.put("y", ((Long) indiv.get("y")) + 1l);

			}
		}
		// Show the score
		scoreFont.draw(batch, "" + SubmarineGame.score, camera.position.x
				- screenWidth / 2 + 20, -screenHeight / 2 + 50);

		// Icons sit at y -260, 70 units apart, starting 20 units in from the left edge of the
		// view.
		lifeIcon1.setPosition(camera.position.x - screenWidth / 2 + 20,
				-screenHeight / 2 + 80);
		lifeIcon2.setPosition(camera.position.x - screenWidth / 2 + 90,
				-screenHeight / 2 + 80);
		lifeIcon3.setPosition(camera.position.x - screenWidth / 2 + 160,
				-screenHeight / 2 + 80);

		// One icon is drawn per life up to three; more lives still show three icons.
		if (SubmarineGame.lives > 0) {
			// Checks use the shared static life count directly.
			lifeIcon1.draw(batch);
		}
		if (SubmarineGame.lives > 1) {
			lifeIcon2.draw(batch);
		}
		if (SubmarineGame.lives > 2) {
			lifeIcon3.draw(batch);
		}
		if (paused == true) {

			// The play button is placed in the top-right corner, where the touch toggle region is.
			playButton.setPosition(
					camera.position.x + screenWidth / 2 - 100, screenHeight / 2
							- 100);
			playButton.draw(batch);

			// While paused, the block above that draws the submarine and wreck is skipped, so
			// their current frames are drawn here instead.
			submarineSprite.draw(batch);
			wreckSprite.draw(batch);

		} else {
			pauseButton.setPosition(
					camera.position.x + screenWidth / 2 - 100, screenHeight / 2
							- 100);
			// The pause button shares that corner position while playing.
			pauseButton.draw(batch);
		}

		// Finish up
		batch.end();

		if (!paused) {
			// Check for completion
			if (submarineX >= 11f * screenWidth + screenWidth / 2
					- submarineSprite.getWidth()) {

				// The cheer plays once, because showingEnd stops later frames from reaching this
				// check.
				cheerSound.play(1);

				// The compound assignment truncates the float position to int. Once showingEnd is
				// set, render returns before reaching this block, so the stats are added once
				// while the end screen shows.
				distance += submarineX;

				// The stats map is read back as Integer, so values must stay Integer. The int
				// counters autobox to Integer.
				if (game.stats.get("trashCollected") != null) {
					// Adds this level's count to any total already stored.
					game.stats.put("trashCollected",
							game.stats.get("trashCollected") + trashCollected);
				} else {
					game.stats.put("trashCollected", trashCollected);
				}

				if (game.stats.get("totalPoints") != null) {
					// Adds the current shared score to the running points total.
					game.stats.put("totalPoints",
							game.stats.get("totalPoints")
									+ SubmarineGame.score);
				} else {
					game.stats.put("totalPoints", SubmarineGame.score);
				}

				// For example, with trashTotal 70 the threshold is 66 of the 69 pieces created.
				if (trashCollected >= awardThreshold) {
					game.stats.put("cleaningAwardEarned", 1);
				}

				// finished is an inherited flag, set together with showingEnd.
				finished = true;

				showingEnd = true;

			}
		}
	}

	/**
	 * Called when the game is resized.
	 *
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 */
	@Override
	public final void resize(final int width, final int height) {
	}

	/**
	 * Called when just before the screen is shown.
	 */
	@Override
	public final void show() {
	}

	/**
	 * Called when just before the screen is hidden.
	 */
	@Override
	public final void hide() {
	}

	/**
	 * Called when the game is paused.
	 */
	@Override
	public final void pause() {

		// Sets the same flag as the in-game toggle, so render skips movement until it is cleared.
		paused = true;

		if (sonarMusic.isPlaying()) {
			// The music is only paused, so it can continue from the same point.
			sonarMusic.pause();
		}

	}

	/**
	 * Called when the game continues after pausing.
	 */
	@Override
	public final void resume() {

		// Unpause when the play button is touched
		if (paused) {
			// Only a touch on the top-right icon region at the moment this runs clears the pause.
			// Otherwise the game stays paused until the in-game toggle is touched.
			if (Gdx.input.justTouched()) {

				touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
				camera.unproject(touchPoint);

				if (touchPoint.x > camera.position.x + screenWidth / 2 - 100
						&& touchPoint.y > screenHeight / 2 - 100) {

					// The music restarts only when it is enabled and not already playing.
					paused = false;

					if (SubmarineGame.musicEnabled && !sonarMusic.isPlaying()) {
						sonarMusic.play();
					}

				}
			}
		}

	}

	/**
	 * Release resources.
	 *
	 */
	@Override
	public final void dispose() {

		// Every texture, effect, sound, music and font created in the constructor is released
		// here. None may be used after this.
		batch.dispose();
		submarineTexture.dispose();
		animTexture2.dispose();
		animTexture3.dispose();
		jaquesTexture.dispose();
		wreckTexture.dispose();
		wreckAltTexture.dispose();
		waterTexture.dispose();
		sandTexture.dispose();
		grassTexture.dispose();
		coralTexture.dispose();
		coral4Texture.dispose();
		coral5Texture.dispose();
		bottomCoralTexture.dispose();
		popupTexture.dispose();
		torpedoTexture.dispose();
		pauseTexture.dispose();
		playTexture.dispose();

		wreck0Texture.dispose();
		wreck1Texture.dispose();
		wreck2Texture.dispose();
		wreck3Texture.dispose();
		wreckPipesTexture.dispose();

		plasticBagTexture.dispose();
		milkBottleTexture.dispose();
		juiceBottleTexture.dispose();
		waterBottleTexture.dispose();

		milkSplashEffect.dispose();

		bubbleEffect.dispose();

		wreckBubbleEffect.dispose();

		sonarMusic.dispose();
		explosionSound.dispose();
		cheerSound.dispose();
		slurpSound.dispose();
		toggleSound.dispose();
		titleFont.dispose();
		bodyFont.dispose();
		scoreFont.dispose();
		font.dispose();

		// The list is emptied by removing the first element until none remain. The sprites'
		// textures were already disposed above.
		while (!trashSprites.isEmpty()) {
			trashSprites.remove(trashSprites.get(0));

		}

	}

}
