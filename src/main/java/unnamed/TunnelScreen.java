/*
 * Runs one side-scrolling tunnel level in a fixed 1024x680 world. The constructor loads every
 * texture, sound, font and particle effect, builds the ship and sink animations, and lays out
 * twenty fixed triangular collision hulls along ten segments. Each render frame handles the corner
 * pause tap, then either shows the instructions or game-over popup and returns early, or
 * auto-scrolls the camera and ship. It then draws the segments near the camera, applies
 * accelerometer steering, tests the ship rectangle against every hull, runs the sinking sequence
 * after a crash and draws the HUD. When lives run out or the ship reaches the right end, it adds
 * this run's figures to game.stats. The flags showingInstructions, gameOver, paused and exploding,
 * together with the static SubmarineGame score, lives and round, decide which of these paths a
 * frame takes.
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
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector3;

import com.elnonex.submarinejack.GameCamera;
import com.elnonex.submarinejack.InputHandler;
import com.elnonex.submarinejack.SubmarineGame;

/**
 * Tunnel level: ten segments of screenWidth each, coral floor and ceiling triangles to avoid,
 * accelerometer steering, three lives. The level ends at x 10.5*screenWidth.
 */
public final class TunnelScreen extends BaseScreen {

	/**
	 * Level-derived term added both to the auto-scroll step and to the tilt boost step in render;
	 * it is read once from SubmarineGame.round in the constructor.
	 */
	private int speedBase;
	
	/**
	 * Single batch for every draw in render; each draw group opens and closes it, and both popup
	 * branches end it before returning.
	 */
	private SpriteBatch batch;

	private Texture shipTexture;
	private Texture wreckTexture;
	private Texture wreck2Texture;
	private Texture jaquesTexture;
	private Texture animTexture2;
	private Texture animTexture3;
	private Texture coralTexture;
	private Texture waterTexture;
	/**
	 * Drawn for both floor and ceiling; the ceiling draws pass flipY true in the long draw call.
	 */
	private Texture bottomCoralTexture;
	/**
	 * Assigned the same Texture object as bottomCoralTexture in the constructor, not a separate
	 * load.
	 */
	private Texture bottomCoralFlipTexture;
	/**
	 * Background panel for both the instructions popup and the game-over popup.
	 */
	private Texture popupTexture;
	/**
	 * Only used as the OK button image, flipped on X.
	 */
	private Texture torpedoTexture;
	private Texture pauseTexture;
	private Texture playTexture;
	
	private BitmapFont titleFont;
	private BitmapFont bodyFont;
	private BitmapFont scoreFont;

	/**
	 * Header of the instructions popup, and of the game-over popup when lives remain.
	 */
	private String title;
	private String instructions;
	/**
	 * Two lines drawn on the left of the game-over popup; scoreString supplies the matching two
	 * values on the right.
	 */
	private String statsLabel;

	private Sound toggleSound;

	/**
	 * Repositioned every frame inside the popup branches; the tap tests there use a wider box
	 * reaching 200 px above its y rather than the sprite's own bounds.
	 */
	private Sprite okButton;

	/**
	 * Reused for each screen-to-world unproject, so its contents are only valid right after the
	 * set and unproject calls that precede each hit test.
	 */
	private Vector3 touchPoint;

	private Texture wreckTexture0;
	private Texture wreckTexture1;
	private Texture wreckTexture2;
	private Texture wreckTexture3;

	/**
	 * Reassigned every render to the current shipAnimation frame, so after the first frame it
	 * points at one of the ship, anim2Sprite or anim3Sprite objects rather than always at the
	 * first Sprite built.
	 */
	private Sprite ship;
	/**
	 * The three life icons are copies of one sprite; one is drawn per remaining life, up to three.
	 */
	private Sprite lifeIcon1;
	private Sprite lifeIcon2;
	private Sprite lifeIcon3;
	/**
	 * A single sprite held in all four sinkFrames slots, so sinkAnimation always returns this same
	 * object.
	 */
	private Sprite jaquesSprite;
	/**
	 * A single sprite held in all four sinkFramesB slots; after a sink ends it stays where it
	 * stopped, since the alive branch only moves the figure aside.
	 */
	private Sprite wreckSprite;
	private Sprite anim2Sprite;
	private Sprite anim3Sprite;
	/**
	 * Pause and play icons share the top-right 100x100 hit region tested in render and resume.
	 */
	private Sprite pauseSprite;
	private Sprite playSprite;

	private Animation shipAnimation;
	private Animation sinkAnimation;
	private Animation wreckAnimation;

	/**
	 * Rebuilt from the current ship sprite every unpaused frame before the collision test.
	 */
	private Polygon shipHull;
	
	/**
	 * X used to park the figure off-screen while the ship is alive (-1000); it is reset to 0 when
	 * a sink ends.
	 */
	private float hiddenX;
	/**
	 * Figure y during a sink; it starts at the ship's y and rises each frame.
	 */
	private float ejectY;

	/**
	 * Set true at the end of the constructor, so the first renders show the popup until OK is
	 * tapped.
	 */
	private boolean showingInstructions = false;
	/**
	 * Set when lives run out or the end is reached; the OK tap clears it.
	 */
	private boolean gameOver = false;

	/**
	 * Accumulates only unpaused frame time and drives all three animations.
	 */
	float stateTime;

	private float pauseTimer = 0f;
	private boolean paused = false;
	/**
	 * Four frame slots holding three distinct sprites; anim2Sprite fills slots 1 and 3.
	 */
	private Sprite[] shipFrames = new Sprite[4];
	/**
	 * Both dimensions are fixed to 1024x680 in the constructor and size all layout, clamps and
	 * hulls.
	 */
	private float screenWidth = 0;
	private float screenHeight = 0;
	/**
	 * Decides which way the ship and wreck are flipped and on which side the bubble trail is
	 * emitted.
	 */
	private boolean facingRight = true;
	/**
	 * Rotation in degrees: ±5 in a frame with a vertical move, otherwise 0.
	 */
	private float tilt = 0;
	private Sprite[] sinkFramesB = new Sprite[4];
	private Sprite[] sinkFrames = new Sprite[4];
	boolean dirty = false;
	
	/**
	 * Started at the ship centre on a crash, then updated and drawn while not complete.
	 */
	private ParticleEffect fireEffect;
	private Sound explosionSound;
	private Sound juhuuSound;
	/**
	 * Bubble trail placed behind the ship each frame and drawn only while not exploding.
	 */
	private ParticleEffect bubblesEffect;
	/**
	 * Follows the centre of wreckSprite every frame, including while the wreck is parked
	 * off-screen.
	 */
	private ParticleEffect wreckBubblesEffect;
	/**
	 * screenWidth is still 0 when field initializers run, so this is -0. The constructor sets the
	 * real start, -screenWidth/4 = -256.
	 */
	float shipX = -screenWidth / 4;
	/**
	 * Bottom edge of the ship in world y; 0 is the vertical middle of the screen.
	 */
	float shipY = 0;

	/**
	 * Last boost step from tilting right; both shipX and the camera move by it.
	 */
	float scrollStep = 0;
	/**
	 * Vertical move for the current frame, 4*speedScale px up or down.
	 */
	float verticalStep = 0;

	/**
	 * True from a crash until the wreck nears the bottom; meanwhile auto-scroll, steering, ship
	 * drawing and further collisions stop.
	 */
	private boolean exploding;
	/**
	 * Wreck y during a sink; it follows shipY while alive and falls after a crash.
	 */
	private float sinkY;
	/**
	 * Wreck and figure x during a sink, copied from shipX while alive.
	 */
	private float sinkX;
	/**
	 * Filled once in the constructor; render tests all twenty every unpaused frame.
	 */
	private Polygon[] reefHulls = new Polygon[20];
	/**
	 * Looping music; it is started only when SubmarineGame.musicEnabled is set, and stopped on
	 * game over.
	 */
	Music music;
	/**
	 * Integer sum of the x reached at each crash and at the finish, shown as metres on the
	 * game-over popup.
	 */
	private int distance = 0;
	/**
	 * Crashes in this run; at the finish it also counts as subs lost.
	 */
	private int reefCrashes = 0;
	
	/**
	 * SubmarineGame.round must already hold the current level when this runs, as speedBase reads
	 * it only here.
	 */
	public TunnelScreen(SubmarineGame game) {

		this.game = game;


		// Each level adds that many px per frame to every scroll step.
		speedBase = SubmarineGame.round * 1;
		
		// The device size is read, then replaced by a fixed 1024x680 world, so all layout below is
		// in those units whatever the display.
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
		screenWidth = 1024;
		screenHeight = 680;

		// Crash state starts clear, so the first unpaused frame takes the alive branch and copies
		// the ship position into the sink fields.
		exploding = false;
		sinkY = 0;
		sinkX = 0;

		// The camera is built before InputHandler, which takes it; setInputProcessor routes input
		// events to the handler, while render also polls Gdx.input directly.
		camera = new GameCamera(this, screenWidth, screenHeight);
		inputHandler = new InputHandler(camera);
		Gdx.input.setInputProcessor(inputHandler);

		batch = new SpriteBatch();
		// Assets load from internal files; a missing file makes the constructor throw.
		shipTexture = new Texture(Gdx.files.internal("data/sousmarin200.png"));
		shipTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		wreckTexture = new Texture(Gdx.files.internal("data/sousmarinwreck200.png"));
		wreckTexture.setFilter(TextureFilter.Linear, TextureFilter.Nearest);

		wreck2Texture = new Texture(Gdx.files.internal("data/sousmarinwreck2-200.png"));
		wreck2Texture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		jaquesTexture = new Texture(Gdx.files.internal("data/jaques.png"));
		jaquesTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		animTexture2 = new Texture(Gdx.files.internal("data/sousmarinanim2200.png"));
		animTexture2.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		animTexture3 = new Texture(Gdx.files.internal("data/sousmarinanim3200.png"));
		animTexture3.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		coralTexture = new Texture(Gdx.files.internal("data/coralTunnel.png"));
		coralTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		waterTexture = new Texture(Gdx.files.internal("data/water.jpg"));
		waterTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		bottomCoralTexture = new Texture(Gdx.files.internal("data/bottomcoral.png"));
		bottomCoralTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		// Aliasing keeps one texture for floor and ceiling; the vertical flip happens only in the
		// draw calls.
		bottomCoralFlipTexture = bottomCoralTexture;
		
		popupTexture = new Texture(Gdx.files.internal("data/popupbg.png"));
		popupTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		torpedoTexture = new Texture(Gdx.files.internal("data/torpedo.png"));
		torpedoTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		pauseTexture = new Texture(Gdx.files.internal("data/pause.png"));
		pauseTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		playTexture = new Texture(Gdx.files.internal("data/play.png"));
		playTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		// Three default fonts scaled separately: title 3x, body 2x, score 4x.
		titleFont = new BitmapFont();
		bodyFont = new BitmapFont();
		scoreFont = new BitmapFont();

		titleFont.setColor(Color.YELLOW);
		titleFont.getData().setScale(3);
		// The fonts use linear filtering because they are drawn scaled 2 to 4 times.
		titleFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

		bodyFont.setColor(Color.YELLOW);
		bodyFont.getData().setScale(2f);
		bodyFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

		title = "Tunnel";

		// The embedded line breaks give a multi-line block that bodyFont draws downward from the
		// given y.
		instructions = "Avoid the coral. \n\nTilt right to move faster\n and earn more points.";
		statsLabel = "Distance travelled\n" + "Points acquired";

		toggleSound = Gdx.audio.newSound(Gdx.files.internal("data/toggle.ogg"));

		// The OK button is the torpedo image flipped horizontally and sized 175x60.
		okButton = new Sprite(torpedoTexture);
		okButton.flip(true, false);
		okButton.setSize(175, 60);
		scoreFont.setColor(Color.YELLOW);
		scoreFont.getData().setScale(4);
		scoreFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

		touchPoint = new Vector3();
		wreckTexture0 = new Texture(Gdx.files.internal("data/wreck0.png"));
		wreckTexture1 = new Texture(Gdx.files.internal("data/wreck1.png"));
		wreckTexture2 = new Texture(Gdx.files.internal("data/wreck2.png"));
		wreckTexture3 = new Texture(Gdx.files.internal("data/wreck3.png"));
		wreckTexture0.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		wreckTexture1.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		wreckTexture2.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		wreckTexture3.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		shipTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		animTexture2.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);

		ship = new Sprite(shipTexture);

		lifeIcon1 = new Sprite(shipTexture);
		lifeIcon1.flip(true, false);
		// Life icons are 64 x 56.7 at 1024x680, placed 70 px apart below.
		lifeIcon1.setSize(screenWidth / 16, screenHeight / 12);
		// The copies take lifeIcon1's texture, size and flip, so only their positions differ.
		lifeIcon2 = new Sprite(lifeIcon1);
		lifeIcon3 = new Sprite(lifeIcon1);

		jaquesSprite = new Sprite(jaquesTexture);
		wreckSprite = new Sprite(wreck2Texture);
		wreckSprite.setX(0);

		anim2Sprite = new Sprite(animTexture2);
		anim3Sprite = new Sprite(animTexture3);

		pauseSprite = new Sprite(pauseTexture);
		pauseSprite.setSize(128, 128);
		// This centred position is temporary; render moves the pause and play icons to the
		// top-right corner every frame.
		pauseSprite.setPosition(screenWidth / 2 - 100, screenHeight / 2 - 100);

		playSprite = new Sprite(playTexture);
		playSprite.setPosition(screenWidth / 2 - 100, screenHeight / 2 - 100);
		playSprite.setSize(128, 128);

		// The real start, -256 at width 1024, replacing the -0 given by the field initializer.
		shipX = -screenWidth / 4;
		ship.setX(-screenWidth / 4);
		ship.setY(0);

		anim2Sprite.setX(-screenWidth / 4);
		anim2Sprite.setY(0);

		anim3Sprite.setX(-screenWidth / 4);
		anim3Sprite.setY(0);

		// Ship, wreck and animation frames are all 128 x 113.3 at 1024x680; the clamps and the end
		// test use this width.
		ship.setSize(screenWidth / 8, screenHeight / 6);
		wreckSprite.setSize(screenWidth / 8, screenHeight / 6);
		anim2Sprite.setSize(screenWidth / 8, screenHeight / 6);
		anim3Sprite.setSize(screenWidth / 8, screenHeight / 6);
		
		shipFrames[0] = ship;
		shipFrames[1] = anim2Sprite;
		shipFrames[2] = anim3Sprite;
		shipFrames[3] = anim2Sprite;

		// Frames loop ship, anim2, anim3, anim2 at 0.2 s each, a 0.8 s cycle in which anim2
		// appears twice.
		shipAnimation = new Animation(0.2f, shipFrames);

		// Because every slot holds the same sprite, each setY(i - 100) overwrites the last; after
		// the setY(-1000) calls below, both sprites sit at (-1000, -1000) off-screen.
		for (int i = 0; i < 4; i++) {

			sinkFrames[i] = jaquesSprite;
			sinkFrames[i].setY(i - 100);
			sinkFrames[i].setX(-1000);

			sinkFramesB[i] = wreckSprite;
			sinkFramesB[i].setY(i - 100);
			sinkFramesB[i].setX(-1000);

		}

		sinkFrames[3].setY(-1000);
		sinkFrames[3].setX(-1000);

		// Half-second frames, but every frame is jaquesSprite, so only its position and flip
		// change during a sink.
		sinkAnimation = new Animation(0.5f, sinkFrames);

		sinkFramesB[3].setY(-1000);
		sinkFramesB[3].setX(-1000);

		wreckAnimation = new Animation(0.5f, sinkFramesB);

		// Reset so the ship animation starts at its first frame.
		stateTime = 0f;

		// Effects start at (-500, -500), off-screen, until a crash or the ship places them.
		fireEffect = new ParticleEffect();
		// ParticleEffect.load reads the effect file and loads its images from the given data
		// directory.
		fireEffect.load(Gdx.files.internal("effects/fire.p"), Gdx.files.internal("data"));
		fireEffect.setPosition(-500, -500);
	
		// Crash and finish sounds are loaded once and played in render.
		explosionSound = Gdx.audio.newSound(Gdx.files.internal("data/explosionandrumble.mp3"));
		juhuuSound = Gdx.audio.newSound(Gdx.files.internal("data/juhuu.ogg"));

		bubblesEffect = new ParticleEffect();
		bubblesEffect.load(Gdx.files.internal("effects/bubbles2.p"), Gdx.files.internal("data"));
		bubblesEffect.setPosition(-500, -500);

		wreckBubblesEffect = new ParticleEffect();
		wreckBubblesEffect.load(Gdx.files.internal("effects/wreckbubbles.p"), Gdx.files.internal("data"));
		// Emitters 0 and 2 are silenced and emitter 1 allows up to 10 particles. The effect file
		// must define at least three emitters, or get(2) throws.
		wreckBubblesEffect.getEmitters().first().setMinParticleCount(0);
		wreckBubblesEffect.getEmitters().first().setMaxParticleCount(0);
		wreckBubblesEffect.getEmitters().get(1).setMinParticleCount(0);
		wreckBubblesEffect.getEmitters().get(1).setMaxParticleCount(10);
		wreckBubblesEffect.getEmitters().get(2).setMinParticleCount(0);
		wreckBubblesEffect.getEmitters().get(2).setMaxParticleCount(0);



		// Collision uses ten floor triangles (hulls 0 to 9) and ten ceiling triangles (hulls 10 to
		// 19), built once in world coordinates and never moved. Floor hull i spans x from
		// i*screenWidth + screenWidth/2 minus a third of the coral texture width to
		// (i+1)*screenWidth + screenWidth/2, with a base at y = -screenHeight/2 + 20. For hull 0
		// at 1024x680 that gives a base from 512 - w/3 to 1536 at y -320, with the apex at (512,
		// -100). The width division is integer division because getWidth() returns an int.
		float[] vertices = {
			screenWidth / 2 - bottomCoralTexture.getWidth() / 3,
			-screenHeight / 2 + 20,
			// top
			screenWidth / 2, -100f,
			// right
			screenWidth / 2 + screenWidth, -screenHeight / 2 + 20
		};
		// Each floor apex sits below the top of the coral drawn for that segment: 100 px below for
		// segment 0 (drawn top at y 0, apex at -100) and 175 px below for segment 4. Ceiling
		// apexes sit about 100 px above the drawn edge. A brush with the drawn coral edge
		// therefore doesn't crash the ship.
		reefHulls[0] = new Polygon(vertices);

		// Hull 1 apex: -340 + 226.7 - 100 = -213.3, which is 100 px below the drawn floor top of
		// -113.3 for segment 1.
		float[] vertices1 = {
			screenWidth + screenWidth / 2 - bottomCoralTexture.getWidth() / 3,
			-screenHeight / 2 + 20,
			// top
			screenWidth + screenWidth / 2, -screenHeight / 2 + screenHeight / 3 - 100,
			// right
			screenWidth + screenWidth / 2 + screenWidth, -screenHeight / 2 + 20
		};
		reefHulls[1] = new Polygon(vertices1);

		// Hulls 2 and 3 have their apex at -100; their floors are drawn screenHeight/2 tall, with
		// the top at 0.
		float[] vertices2 = {
			screenWidth * 2 + screenWidth / 2 - bottomCoralTexture.getWidth() / 3,
			-screenHeight / 2 + 20,
			// top
			screenWidth * 2 + screenWidth / 2, -screenHeight / 2 + screenHeight / 2 - 100,
			// right
			screenWidth * 2 + screenWidth / 2 + screenWidth, -screenHeight / 2 + 20
		};
		reefHulls[2] = new Polygon(vertices2);

		float[] vertices3 = {
			screenWidth * 3 + screenWidth / 2 - bottomCoralTexture.getWidth() / 3,
			-screenHeight / 2 + 20,
			// top
			screenWidth * 3 + screenWidth / 2, -screenHeight / 2 + screenHeight / 2 - 100,
			// right
			screenWidth * 3 + screenWidth / 2 + screenWidth, -screenHeight / 2 + 20
		};
		reefHulls[3] = new Polygon(vertices3);

		float[] vertices4 = {
			screenWidth * 4 + screenWidth / 2 - bottomCoralTexture.getWidth() / 3,
			-screenHeight / 2 + 20,
			// top
			screenWidth * 4 + screenWidth / 2, -screenHeight / 2 + screenHeight / 1.5f - 175,
			// right
			screenWidth * 4 + screenWidth / 2 + screenWidth, -screenHeight / 2 + 20
		};
		reefHulls[4] = new Polygon(vertices4);

		// Hulls 5 and 6 have their apex at -125, 125 px below a drawn floor top of 0.
		float[] vertices5 = {
			screenWidth * 5 + screenWidth / 2 - bottomCoralTexture.getWidth() / 3,
			-screenHeight / 2 + 20,
			// top
			screenWidth * 5 + screenWidth / 2, -screenHeight / 2 + screenHeight / 2 - 125,
			// right
			screenWidth * 5 + screenWidth / 2 + screenWidth, -screenHeight / 2 + 20
		};
		reefHulls[5] = new Polygon(vertices5);

		float[] vertices6 = {
			screenWidth * 6 + screenWidth / 2 - bottomCoralTexture.getWidth() / 3,
			-screenHeight / 2 + 20,
			// top
			screenWidth * 6 + screenWidth / 2, -screenHeight / 2 + screenHeight / 2 - 125,
			// right
			screenWidth * 6 + screenWidth / 2 + screenWidth, -screenHeight / 2 + 20
		};
		reefHulls[6] = new Polygon(vertices6);

		// Hulls 7 to 9 have their apex at -340 + 425 - 125 = -40, 125 px below a drawn floor top
		// of 85.
		float[] vertices7 = {
			screenWidth * 7 + screenWidth / 2 - bottomCoralTexture.getWidth() / 3,
			-screenHeight / 2 + 20,
			// top
			screenWidth * 7 + screenWidth / 2, -screenHeight / 2 + screenHeight / 1.6f - 125,
			// right
			screenWidth * 7 + screenWidth / 2 + screenWidth, -screenHeight / 2 + 20
		};
		reefHulls[7] = new Polygon(vertices7);

		float[] vertices8 = {
			screenWidth * 8 + screenWidth / 2 - bottomCoralTexture.getWidth() / 3,
			-screenHeight / 2 + 20,
			// top
			screenWidth * 8 + screenWidth / 2, -screenHeight / 2 + screenHeight / 1.6f - 125,
			// right
			screenWidth * 8 + screenWidth / 2 + screenWidth, -screenHeight / 2 + 20
		};
		reefHulls[8] = new Polygon(vertices8);

		float[] vertices9 = {
			screenWidth * 9 + screenWidth / 2 - bottomCoralTexture.getWidth() / 3,
			-screenHeight / 2 + 20,
			// top
			screenWidth * 9 + screenWidth / 2, -screenHeight / 2 + screenHeight / 1.6f - 125,
			// right
			screenWidth * 9 + screenWidth / 2 + screenWidth, -screenHeight / 2 + 20
		};
		// In every floor hull the apex lies a third of the coral texture width right of the left
		// base corner, so the right slope runs the rest of the segment.
		reefHulls[9] = new Polygon(vertices9);

		// Ceiling hulls point down from y = screenHeight/2. Hull 11 at 1024x680 has corners (1536,
		// 340) and (2560, 340) and an apex at (2048, 340 - 453.3 + 100) = (2048, -13.3). Hull 10
		// ends at an apex of (1024, 100).
		float[] vertices10 = {
			screenWidth / 2 , screenHeight / 2,
			screenWidth / 2 + screenWidth, screenHeight / 2,
			screenWidth, 100f
		};
		reefHulls[10] = new Polygon(vertices10);

		// Each ceiling hull i spans x from i*W + W/2 to (i+1)*W + W/2, with its apex at the
		// middle, (i+1)*W.
		float[] vertices11 = {
			screenWidth + screenWidth / 2 , screenHeight / 2,
			screenWidth + screenWidth + screenWidth / 2, screenHeight / 2,
			screenWidth + screenWidth, screenHeight / 2 -screenHeight/1.5f + 100
		};
		reefHulls[11] = new Polygon(vertices11);

		// Hulls 12 and 13 have their apex at 340 - 377.8 + 100 = 62.2, 100 px above the drawn
		// ceiling edge of -37.8.
		float[] vertices12 = {
			screenWidth * 2 + screenWidth / 2 , screenHeight / 2,
			screenWidth * 3 + screenWidth / 2, screenHeight / 2,
			screenWidth * 3, screenHeight / 2 -screenHeight/1.8f + 100
		};
		reefHulls[12] = new Polygon(vertices12);

		float[] vertices13 = {
			screenWidth * 3 + screenWidth / 2 , screenHeight / 2,
			screenWidth * 4 + screenWidth / 2, screenHeight / 2,
			screenWidth * 4, screenHeight / 2 -screenHeight/1.8f + 100
		};
		reefHulls[13] = new Polygon(vertices13);
		
		// Hull 14 apex: 340 - 242.9 + 50 = 147.1, 50 px above the drawn edge of 97.1 for segment
		// 4.
		float[] vertices14 = {
			screenWidth * 4 + screenWidth / 2 , screenHeight / 2,
			screenWidth * 5 + screenWidth / 2, screenHeight / 2,
			screenWidth * 5, screenHeight / 2 -screenHeight/2.8f + 50
		};
		reefHulls[14] = new Polygon(vertices14);
		
		// Hull 15 apex at 125, against a drawn ceiling edge of 0 for segment 5.
		float[] vertices15 = {
			screenWidth * 5 + screenWidth / 2 , screenHeight / 2,
			screenWidth * 6 + screenWidth / 2, screenHeight / 2,
			screenWidth * 6, screenHeight / 2 -screenHeight/2f + 125
		};
		reefHulls[15] = new Polygon(vertices15);

		// Hull 16 apex: 340 - 377.8 + 125 = 87.2.
		float[] vertices16 = {
			screenWidth * 6 + screenWidth / 2 , screenHeight / 2,
			screenWidth * 7 + screenWidth / 2, screenHeight / 2,
			screenWidth * 7, screenHeight / 2 -screenHeight/1.8f + 125
		};
		reefHulls[16] = new Polygon(vertices16);
		
		// Hull 17 apex: 340 - 226.7 + 125 = 238.3, at x 8192.
		float[] vertices17 = {
			screenWidth * 7 + screenWidth / 2 , screenHeight / 2,
			screenWidth * 8 + screenWidth / 2, screenHeight / 2,
			screenWidth * 8, screenHeight / 2 -screenHeight/3f + 125
		};
		reefHulls[17] = new Polygon(vertices17);
		
		// Hull 18 apex at 100 and hull 19 apex at 125, at x 9216 and 10240.
		float[] vertices18 = {
			screenWidth * 8 + screenWidth / 2 , screenHeight / 2,
			screenWidth * 9 + screenWidth / 2, screenHeight / 2,
			screenWidth * 9, screenHeight / 2 -screenHeight/2f + 100
		};
		reefHulls[18] = new Polygon(vertices18);
		
		float[] vertices19 = {
			screenWidth * 9 + screenWidth / 2 , screenHeight / 2,
			screenWidth * 10 + screenWidth / 2, screenHeight / 2,
			screenWidth * 10, screenHeight / 2 -screenHeight/2f + 125
		};
		reefHulls[19] = new Polygon(vertices19);
		
		// Looping is set once here; render and resume call play, and pause or game over halts it.
		music = Gdx.audio.newMusic(Gdx.files.internal("data/WavesLowQ.mp3"));
		music.setLooping( true );
		music.setVolume(1);

		// font isn't declared in this class; it is created here and disposed in dispose().
		font = new BitmapFont();
		font.setColor(Color.DARK_GRAY);
		font.getData().setScale(2);
		
		// Makes the first render frames show the instructions popup.
		showingInstructions = true;
	}

	/**
	 * The delta parameter isn't read; every timing step uses Gdx.graphics.getDeltaTime() instead.
	 */
	@Override
	public final void render(float delta) {

		// justTouched is true only in the frame of a new touch, so the popup checks below test the
		// same tap again; a tap in the top-right corner toggles pause even while a popup is shown.
		if (Gdx.input.justTouched()) {
			touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			camera.unproject(touchPoint);
			// The touch is unprojected into world coordinates before the hit test.
			if (touchPoint.x > camera.position.x + screenWidth / 2 - 100 && touchPoint.y > screenHeight / 2f - 100) {
				paused = !paused;
				pauseTimer = 2f;
				if (paused) {
					if (music.isPlaying()) {
						music.pause();
					}
				} else {
					if (SubmarineGame.musicEnabled && !music.isPlaying()) {
						music.play();
					}					
				}
			}
		}

		pauseTimer += Gdx.graphics.getDeltaTime();
		pauseTimer = 0;
		// While paused, the screen isn't cleared and no movement runs, but the segment draws and
		// HUD below still execute.
		if (!paused) {
			// A negative frame time skips the whole frame, drawing included.
			if (Gdx.graphics.getDeltaTime() < 0) {
				return;
			}
			// speedScale scales per-frame movement by frame time, so slow frames move further.
			// Over 40 ms gives 2.5, over 30 ms gives 2.0, over 20 ms gives 1.5, and over 10 ms
			// gives 1. At 10 ms or less it keeps its previous value.
			if (Gdx.graphics.getDeltaTime() > 0.04) {
				speedScale = 2.5f;
			} else if (Gdx.graphics.getDeltaTime() > 0.03) {
				speedScale = 2.0f;
			} else if (Gdx.graphics.getDeltaTime() > 0.02) {
				speedScale = 1.5f;
			} else if (Gdx.graphics.getDeltaTime() > 0.01) {
				speedScale = 1f;
			}

			// fps and speedScale are inherited fields.
			fps = Gdx.graphics.getFramesPerSecond();

			Gdx.gl.glClearColor(1, 1, 1, 1);

			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			// Animation time stops while paused, so the ship frame freezes.
			stateTime += Gdx.graphics.getDeltaTime();

			// ship is reassigned to the current key frame every render, and the frames are
			// separate Sprite objects. Position, origin, rotation and flip are therefore set again
			// on whichever frame is current each time.
			ship = (Sprite) shipAnimation.getKeyFrame(stateTime, true);

			// The camera x stays within [-512, 10752] at 1024 width, the span covered by the
			// segments.
			if (camera.position.x < -camera.viewportWidth / 2f) {
				camera.position.x = (int) (-camera.viewportWidth / 2);
			}
			if (camera.position.x > (screenWidth * 10) + (screenWidth / 2)) {
				camera.position.x = (screenWidth * 10) + (screenWidth / 2);
			}
			// The camera y is pinned to 0 every frame, so the vertical translates done while
			// steering last only until the next render. The HUD below relies on y being 0.
			if (camera.position.y < 0) {
				camera.position.y = 0;
			}
			if (camera.position.y > 0) {
				camera.position.y = 0;
			}
			// The instructions popup replaces the whole frame and returns early, so nothing moves
			// until OK is tapped. The batch is ended before the return.
			if (showingInstructions) {
				batch.setProjectionMatrix(camera.parallaxMatrix(1));
				// Disabling then enabling leaves blending on for the popup's transparent parts.
				batch.disableBlending();
				batch.enableBlending();
				batch.begin();
				batch.draw(coralTexture, -screenWidth / 2f, -screenHeight / 2, screenWidth, screenHeight);
				batch.draw(popupTexture, -screenWidth / 4f, -screenHeight / 3f, screenWidth / 2f, screenHeight - screenHeight / 4f);
				okButton.setPosition(0, -screenHeight / 2 + (screenHeight / 4));
				okButton.draw(batch);
				bodyFont.draw(batch, "OK", okButton.getX() + 60, okButton.getY() + 40);

				titleFont.draw(batch, title, -screenWidth / 4f + (screenWidth / 8) + 40, -screenHeight / 3f + screenHeight - screenHeight / 4f - 30);
				titleFont.draw(batch, "Level " + SubmarineGame.round, -screenWidth / 4f + 40, -screenHeight / 3f + screenHeight - screenHeight / 4f - 100);
				bodyFont.draw(batch, instructions, -screenWidth / 4f + 40, -screenHeight / 3f + screenHeight - screenHeight / 4f - 200);

				if (Gdx.input.justTouched()) {
					touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
					camera.unproject(touchPoint);
					// The OK box is x below 200 and y from -170 to 30 in world units; it has no
					// left bound.
					if (touchPoint.x < 200 && touchPoint.y > -screenHeight / 2 + (screenHeight / 4) && touchPoint.y < -screenHeight / 2 + (screenHeight / 4) + 200) {
						// Cleared here, so from the next frame the level itself runs.
						showingInstructions = !showingInstructions;
						if (SubmarineGame.soundEnabled) {
							toggleSound.play(1f);
						}
					}
				}
				batch.end();
				return;
			}
			
			// This branch persists until the OK tap, and music is stopped each frame it runs.
			if (gameOver) {
				if (music.isPlaying()) {
					music.stop();
				}
				batch.setProjectionMatrix(camera.parallaxMatrix(1));
				batch.disableBlending();
				batch.enableBlending();
				batch.begin();
				// The popup is placed relative to camera.position.x, because the camera sits at
				// the level end or at the crash point.
				batch.draw(waterTexture, camera.position.x - screenWidth / 2f, -screenHeight / 2, screenWidth, screenHeight);
				batch.draw(popupTexture, camera.position.x - screenWidth / 4f, -screenHeight / 3f, screenWidth / 2f, screenHeight - screenHeight / 4f);
				okButton.setPosition(camera.position.x, -screenHeight / 2 + (screenHeight / 4));
				okButton.draw(batch);
				bodyFont.draw(batch, "OK", okButton.getX() + 60, okButton.getY() + 40);

				// The distance line and the score line sit beside the two lines of statsLabel.
				String scoreString = distance + "m\n" + SubmarineGame.score;
				if (SubmarineGame.lives <= 0) {
					titleFont.draw(batch, "Game Over", camera.position.x - screenWidth / 4f + (screenWidth / 8) + 20, -screenHeight / 3f + screenHeight - screenHeight / 4f - 30);
				} else {
					titleFont.draw(batch, title,camera. position.x - screenWidth / 4f + (screenWidth / 8) + 20, -screenHeight / 3f + screenHeight - screenHeight / 4f - 30);
				}

				bodyFont.draw(batch, statsLabel, camera.position.x - screenWidth / 4f + 40, -screenHeight / 3f + screenHeight - screenHeight / 4f - 150);
				bodyFont.draw(batch, scoreString, camera.position.x + 50, -screenHeight / 3f + screenHeight - screenHeight / 4f - 150);

				if (Gdx.input.justTouched()) {
					touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
					camera.unproject(touchPoint);
					// Same box as the instructions OK, shifted by the camera x.
					if (touchPoint.x < camera.position.x + 200 && touchPoint.y > -screenHeight / 2 + (screenHeight / 4) && touchPoint.y < -screenHeight / 2 + (screenHeight / 4) + 200) {
						gameOver = !gameOver;
						if (SubmarineGame.soundEnabled) {
							toggleSound.play(1f);
						}
						if (SubmarineGame.lives <= 0) {
							// With no lives left, advancing is left to whatever reads
							// restartRequested.
							SubmarineGame.restartRequested = true;
						}
					}
				}
				batch.end();
				// gameOver was just toggled off by the OK tap. The screen moves on to the next level
				// itself only when lives remain. With no lives, SubmarineGame.restartRequested is set
				// instead and this call is skipped. batch.end() must come first so the batch is
				// not left open.
				if (!gameOver && !SubmarineGame.restartRequested) {
					game.advanceScreen();
				}
				return;
			}
			// Music restarts in any playing frame where it is off, so it also resumes after a
			// lifecycle pause.
			if (SubmarineGame.musicEnabled) {
				if (!music.isPlaying()) {
					music.play();					
				}
			}
			// Auto-scroll per frame is the int part of 3*speedScale plus the level. For level 2
			// at 2.5 that is 7 + 2 = 9 px. It stops while the wreck sinks.
			int step = (int) (3 * speedScale) + speedBase;
			// The ship moves with the camera, keeping its screen position during auto-scroll.
			if (!exploding) {
				camera.translate(step, 0, 0);
				shipX += step;
			}
		}
	
		// Each block draws one tunnel segment only while the camera x is inside a window around
		// it, so off-screen segments are skipped. The parallax 0.8 layers are background only. The
		// parallax 1 coral is drawn in the same world coordinates as the collision hulls, so
		// changing its size or position here without changing the matching hull makes the visuals
		// and collisions disagree.
		if (camera.position.x < screenWidth * 3 && camera.position.x > -screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));
			batch.disableBlending();
			batch.enableBlending();
			batch.begin();
			batch.draw(coralTexture, -screenWidth / 2f, -screenHeight / 2, screenWidth, screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));
			batch.begin();
			batch.draw(waterTexture, screenWidth / 2f, -screenHeight / 2, screenWidth, screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(1));
			batch.begin();
			// The long draw form takes position, origin, size, scale, rotation, source region and
			// flips; the floor is drawn from x 512 minus a third of the texture width,
			// screenHeight/2 tall, starting at the bottom edge.
			batch.draw(bottomCoralTexture, screenWidth / 2f - (bottomCoralTexture.getWidth() / 3), -screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, false);
			// The ceiling reuses the texture flipped on Y, its top edge at screenHeight/2; here y
			// is 0 and its height is 340.
			batch.draw(bottomCoralFlipTexture, screenWidth / 2f, screenHeight / 2 - screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, true);
			batch.end();
		}

		// Each window spans several screen widths, so neighbouring segments overlap and the seam
		// between them stays covered.
		if (camera.position.x < screenWidth * 4 && camera.position.x > screenWidth / 2) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));
			batch.begin();
			batch.draw(waterTexture, screenWidth + screenWidth / 2f, -screenHeight / 2, screenWidth, screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(1));
			batch.begin();
			// Floor height screenHeight/3 and ceiling height screenHeight/1.5 here match the apex
			// heights of hulls 1 and 11.
			batch.draw(bottomCoralTexture, (screenWidth + (screenWidth / 2f)) - (bottomCoralTexture.getWidth() / 3), -screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 3, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, false);
			batch.draw(bottomCoralFlipTexture, (screenWidth + (screenWidth / 2f)), screenHeight / 2 - screenHeight / 1.5f, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 1.5f, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, true);
			batch.end();
		}

		if (camera.position.x < screenWidth * 6 && camera.position.x > screenWidth) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));
			batch.begin();
			batch.draw(waterTexture, (screenWidth * 2) + screenWidth / 2f, -screenHeight / 2, screenWidth, screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(1));
			batch.begin();
			batch.draw(bottomCoralTexture, ((screenWidth * 2) + screenWidth / 2f) - (bottomCoralTexture.getWidth() / 3), -screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, false);
			batch.draw(bottomCoralFlipTexture, (screenWidth * 2) + screenWidth / 2f, screenHeight / 2 - screenHeight / 1.8f, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 1.8f, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, true);
			batch.end();
		}
		
		if(camera.position.x < screenWidth * 7 && camera.position.x > screenWidth * 2) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));
			batch.begin();
			batch.draw(waterTexture, (screenWidth * 3) + screenWidth / 2f, -screenHeight / 2, screenWidth, screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
			batch.begin();
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(1));
			batch.begin();
			batch.draw(bottomCoralTexture, ((screenWidth * 3) + screenWidth / 2f) - (bottomCoralTexture.getWidth() / 3), -screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, false);
			batch.draw(bottomCoralFlipTexture, (screenWidth * 3) + screenWidth / 2f, screenHeight / 2 - screenHeight / 1.8f, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 1.8f, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, true);
			batch.end();
		}
		
		if(camera.position.x < screenWidth * 8 && camera.position.x > screenWidth * 3) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));
			batch.begin();
			batch.draw(waterTexture, (screenWidth * 4) + screenWidth / 2f, -screenHeight / 2, screenWidth, screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(0.9f));
			batch.begin();
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(1));
			batch.begin();
			// The floor here is screenHeight/1.5 tall, with its top at 113.3, and the ceiling
			// screenHeight/2.8 tall, with its edge at 97.1.
			batch.draw(bottomCoralTexture, ((screenWidth * 4) + screenWidth / 2f) - (bottomCoralTexture.getWidth() / 3), -screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 1.5f, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, false);
			batch.draw(bottomCoralFlipTexture, (screenWidth * 4) + screenWidth / 2f, screenHeight / 2 - screenHeight / 2.8f, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 2.8f, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, true);
			batch.end();
		}

		if(camera.position.x < screenWidth * 10 && camera.position.x > screenWidth * 4) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));
			batch.begin();
			batch.draw(waterTexture, (screenWidth * 5) + screenWidth / 2f, -screenHeight / 2, screenWidth, screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(1));
			batch.begin();
			batch.draw(bottomCoralTexture, ((screenWidth * 5) + screenWidth / 2f) - (bottomCoralTexture.getWidth() / 3), -screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, false);
			batch.draw(bottomCoralFlipTexture, (screenWidth * 5) + screenWidth / 2f, screenHeight / 2 - screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, true);
			batch.end();
		}
		
		if(camera.position.x < screenWidth * 11 && camera.position.x > screenWidth * 5) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));
			batch.begin();
			batch.draw(waterTexture, (screenWidth * 6) + screenWidth / 2f, -screenHeight / 2, screenWidth, screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(1));
			batch.begin();
			batch.draw(bottomCoralTexture, ((screenWidth * 6) + screenWidth / 2f) - (bottomCoralTexture.getWidth() / 3), -screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, false);
			batch.draw(bottomCoralFlipTexture, (screenWidth * 6) + screenWidth / 2f, screenHeight / 2 - screenHeight / 1.8f, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 1.8f, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, true);
			batch.end();
		}
		
		if(camera.position.x < screenWidth * 12 && camera.position.x > screenWidth * 6) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));
			batch.begin();
			batch.draw(waterTexture, (screenWidth * 7) + screenWidth / 2f, -screenHeight / 2, screenWidth, screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(1));
			batch.begin();
			// Segments 7 to 9 use a floor screenHeight/1.6 tall, with its top at 85.
			batch.draw(bottomCoralTexture, ((screenWidth * 7) + screenWidth / 2f) - (bottomCoralTexture.getWidth() / 3), -screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 1.6f, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, false);
			batch.draw(bottomCoralFlipTexture, (screenWidth * 7) + screenWidth / 2f, screenHeight / 2 - screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, true);
			batch.end();
		}
		
		if(camera.position.x < screenWidth * 13 && camera.position.x > screenWidth * 6) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));
			batch.begin();
			batch.draw(waterTexture, (screenWidth * 8) + screenWidth / 2f, -screenHeight / 2, screenWidth, screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(1));
			batch.begin();
			batch.draw(bottomCoralTexture, ((screenWidth * 8) + screenWidth / 2f) - (bottomCoralTexture.getWidth() / 3), -screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 1.6f, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, false);
			batch.draw(bottomCoralFlipTexture, (screenWidth * 8) + screenWidth / 2f, screenHeight / 2 - screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 2, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, true);
			batch.end();
		}

		if(camera.position.x < screenWidth * 14 && camera.position.x > screenWidth * 7) {
			batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));
			batch.begin();
			batch.draw(waterTexture, (screenWidth * 9) + screenWidth / 2f, -screenHeight / 2, screenWidth, screenHeight);
			batch.end();
			batch.setProjectionMatrix(camera.parallaxMatrix(1));
			batch.begin();
			batch.draw(bottomCoralTexture, ((screenWidth * 9) + screenWidth / 2f) - (bottomCoralTexture.getWidth() / 3), -screenHeight / 2, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 1.6f, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, false);
			// The last ceiling is screenHeight/3 tall, with its bottom edge at 113.3.
			batch.draw(bottomCoralFlipTexture, (screenWidth * 9) + screenWidth / 2f, screenHeight / 2 - screenHeight / 3, screenWidth / 2, screenHeight / 2, screenWidth, screenHeight / 3, 1, 1, 0, 0, 0, bottomCoralTexture.getWidth(), bottomCoralTexture.getHeight(), false, true);
			batch.end();
		}
		
		// One batch span covers the ship, effects, wreck and HUD, and closes at the end of render.
		batch.setProjectionMatrix(camera.parallaxMatrix(1));
		batch.begin();

			// Tilt returns to 0 unless a vertical move happens this frame.
			tilt = 0;
		if (!paused) {
			Gdx.input.justTouched();
			// Steering only runs when the Y reading is not exactly -10; otherwise the ship is
			// repositioned with no rotation and no movement from input.
			if (Gdx.input.getAccelerometerY() != -10) {

				// Tilting right (Y above 1) adds a boost and points. At speedScale 1, level 1 and
				// Y 4, the ship moves 3 + 4 + 1 = 8 px and scores 3 + 40 = 43 that frame. Without
				// the boost, each frame still scores 3. The camera only follows once the ship is
				// past a quarter screen left of the camera centre.
				if (!exploding && Gdx.input.getAccelerometerY() > 1) {
					facingRight = true;
					scrollStep = 3 * speedScale + Gdx.input.getAccelerometerY() + speedBase;
					shipX += scrollStep;
					SubmarineGame.score += 3 + Gdx.input.getAccelerometerY() * 10;
					if (shipX > camera.position.x - screenWidth / 4) {
						camera.translate(scrollStep, 0, 0);
					}
				} else {
					SubmarineGame.score += 3;
				}

				// Each frame object keeps its own flip, and ship now points at whichever frame is
				// current, so the flip is brought in line with facingRight every frame; with
				// facingRight true the current frame ends up flipped on X.
				if ((facingRight && !ship.isFlipX()) || (!facingRight && ship.isFlipX())) {
					ship.flip(true, false);
				}
			
				// X below 3 raises the ship and X above 6 lowers it; readings from 3 to 6 hold
				// depth. The sign of the tilt depends on the flip so that the nose points the way
				// it moves.
				if (!exploding && Gdx.input.getAccelerometerX() < 3) {

					verticalStep = 4 * speedScale;
					shipY += verticalStep;

					// The vertical camera nudge lasts only until the next frame, when the y clamp
					// above pins the camera back to 0.
					if (shipY > camera.position.y + 50) {
						camera.translate(0, 5, 0);
					}
					if (!ship.isFlipX()) {
						tilt = -5;
					} else {
						tilt = 5;
					}
				} else {
					if (!exploding && Gdx.input.getAccelerometerX() > 6) {

						verticalStep = 4 * speedScale;
						shipY -= verticalStep;

						if (shipY < camera.position.y - 50) {
							camera.translate(0, -5, 0);
						}
						if (ship.isFlipX()) {
							tilt = -5;
						} else {
							tilt = 5;
						}
					}

				}
				// The ship x is clamped to [-300, 10.5*screenWidth - ship width] and y to
				// [-screenHeight/2, screenHeight/2 - ship height]. At 1024x680 that is x up to
				// 10752 - 128 = 10624 and y from -340 to about 226.7.
				if (shipX < -300) {
					shipX = -300;
				}
			
				if (shipX > (screenWidth * 10) + (screenWidth / 2) - ship.getWidth()) {
					shipX = (screenWidth * 10) + (screenWidth / 2) - ship.getWidth();
				}
				if (shipY < -screenHeight / 2) {
					shipY = -screenHeight / 2;
				}
			
				if (shipY > screenHeight / 2 - ship.getHeight()) {
					shipY = screenHeight / 2 - ship.getHeight();
				}
				
				// The sprite, and so the hull, sits 100 px left of shipX.
				ship.setX(shipX - 100);
				
				ship.setY(shipY);
				// The centre origin makes the ±5 degree tilt pivot about the middle of the sprite.
				ship.setOrigin(ship.getWidth() / 2, ship.getHeight() / 2);
				ship.setRotation(tilt);
				if (facingRight) {
					// Facing right, the bubbles start at the left edge, a third of the way up, so
					// they trail behind the ship.
					bubblesEffect.setPosition(ship.getX(), ship.getY() + ship.getHeight() / 3);
				} else {
					bubblesEffect.setPosition(ship.getX() + ship.getWidth(), ship.getY() + ship.getHeight() / 3);
				}
				if (!exploding) {
					bubblesEffect.update(Gdx.graphics.getDeltaTime());
					bubblesEffect.start();
					bubblesEffect.draw(batch);
					
				} 
				if (!fireEffect.isComplete()) {
					fireEffect.update(Gdx.graphics.getDeltaTime());
					fireEffect.draw(batch);
				}
			} else {

				// With Y exactly -10 the ship is only placed, so no steering, bubbles or fire
				// drawing happen that frame.
				ship.setX(shipX - 100);
				ship.setY(shipY);
				ship.setOrigin(ship.getWidth() / 2, ship.getHeight() / 2);
				ship.setRotation(0);
			}

			// The ship is hidden during a sink; the wreck and figure take its place.
			if (!exploding) {
				ship.draw(batch);
			}

			// Once crashed, the wreck sinks 5*speedScale px and the figure rises 8*speedScale px
			// per frame until the wreck reaches within 50 px of the bottom. From y 0 at
			// speedScale 1, that takes 58 frames. The level then restarts from the left, with the
			// camera sent back to x 0.
			if (exploding) {

				// Both key frames are always the same two objects, so this only re-reads them.
				wreckSprite = (Sprite) wreckAnimation.getKeyFrame(stateTime, true);
				jaquesSprite = (Sprite) sinkAnimation.getKeyFrame(stateTime, true);
				if ((facingRight && !wreckSprite.isFlipX()) || (!facingRight && wreckSprite.isFlipX())) {
					wreckSprite.flip(true, false);
					jaquesSprite.flip(true, false);
				}

				jaquesSprite.setX(sinkX);
				wreckSprite.setX(sinkX);

				// At speedScale 1 the wreck falls 5 px and the figure rises 8 px per frame.
				sinkY -= 5 * speedScale;
				ejectY += 8 * speedScale;
				jaquesSprite.setY(ejectY);

				wreckSprite.setY(sinkY);

				wreckSprite.setOrigin(wreckSprite.getWidth() / 2, wreckSprite.getHeight() / 2);

				if (facingRight) {
					wreckSprite.setRotation(-25);
				} else {
					wreckSprite.setRotation(25);
				}

				// The sink ends at y -290 at 680 height; the ship then restarts at (-256, 0) with
				// the camera x set to 0.
				if (sinkY <= -screenHeight / 2 + 50) {

					exploding = false;
					ejectY = 0;
					hiddenX = 0;
					sinkY = 0;
					sinkX = 0;
					shipY = 0;
					shipX = -screenWidth / 4;
					// Translating by minus the current x sets the camera x to exactly 0.
					camera.translate(-camera.position.x, 0, 0);
					
				}

			} else {
				// While the ship is alive, sinkX, sinkY and ejectY follow it every frame. This
				// branch must run before the collision test below, so that on a crash the wreck
				// starts from where the ship was rather than from the reset spawn point.
				hiddenX = -1000;
				jaquesSprite.setX(hiddenX);
				ejectY = shipY;
				sinkX = shipX;
				sinkY = shipY;
			}

			// The figure is drawn every frame; while alive it sits at x -1000, off-screen.
			jaquesSprite.draw(batch);
			wreckSprite.draw(batch);
			

			// The wreck bubbles are centred on the wreck sprite whether it is sinking, resting or
			// parked off-screen.
			wreckBubblesEffect.setPosition(wreckSprite.getX() + (wreckSprite.getWidth() / 2), wreckSprite.getY() + wreckSprite.getHeight() / 2);
			wreckBubblesEffect.update(Gdx.graphics.getDeltaTime());
			wreckBubblesEffect.start();
			wreckBubblesEffect.draw(batch);

			// The ship hull is an axis-aligned rectangle taken from the sprite's x, y, width and
			// height. It ignores the tilt rotation, so a tilted ship collides as if it were level.
			float[] vertices = {
				ship.getX(), ship.getY(),
				// top
				ship.getX(), ship.getY() + ship.getHeight(),
				// right
				ship.getX() + ship.getWidth(), ship.getY() + ship.getHeight(),
				// right
				ship.getX() + ship.getWidth(), ship.getY()
			};
			// The hull is built from the sprite position set above, which is 100 px left of shipX.
			shipHull = new Polygon(vertices);

			// overlapConvexPolygons needs convex input; triangles and rectangles always are. The
			// !exploding guard means a sinking wreck can't cost a second life.
			if (!exploding
				&& (Intersector.overlapConvexPolygons(shipHull, reefHulls[0]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[1]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[2]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[3]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[4]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[5]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[6]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[7]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[8]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[9]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[10]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[11]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[12]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[13]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[14]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[15]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[16]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[17]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[18]) ||
					Intersector.overlapConvexPolygons(shipHull, reefHulls[19])
					)) {
						
				// distance is an int, so += shipX truncates the float x reached; a crash at x
				// 3000.7 adds 3000. The ship jumps back to x -screenWidth/4, but the wreck keeps
				// the position saved above.
				SubmarineGame.lives--;
				reefCrashes++;
				distance += shipX;
				exploding = true;
				explosionSound.play(1f);
				// The fire position is taken from the sprite before it is moved back to the spawn
				// point two lines later.
				fireEffect.setPosition(ship.getX() + (ship.getWidth() / 2), ship.getY() + (ship.getHeight() / 2));
				fireEffect.update(stateTime);
				fireEffect.start();
				fireEffect.draw(batch);
				// This sprite is replaced by the current key frame next frame anyway; shipX and
				// shipY carry the reset.
				ship.setX(-screenWidth / 4);
				ship.setY(0);
				shipX = -screenWidth / 4;
				shipY =  0;
			}

			if (!fireEffect.isComplete()) {
				fireEffect.update(Gdx.graphics.getDeltaTime());
				fireEffect.draw(batch);
			}
		}

		// HUD positions use the camera x so they stay fixed on screen; y can be fixed because the
		// camera y is always 0.
		scoreFont.draw(batch, "" + SubmarineGame.score, camera.position.x - screenWidth / 2 + 20, -screenHeight / 2 + 50);

		lifeIcon1.setPosition(camera.position.x - screenWidth / 2 + 20, -screenHeight / 2 + 80);
		lifeIcon2.setPosition(camera.position.x - screenWidth / 2 + 90, -screenHeight / 2 + 80);
		lifeIcon3.setPosition(camera.position.x - screenWidth / 2 + 160, -screenHeight / 2 + 80);

		// Lives above three still show three icons; zero or fewer show none.
		if (SubmarineGame.lives > 0) {
			lifeIcon1.draw(batch);			
		}
		if (SubmarineGame.lives > 1) {
			lifeIcon2.draw(batch);				
		}
		if (SubmarineGame.lives > 2) {
			lifeIcon3.draw(batch);				
		}

		// While paused, the ship and wreck are drawn again after the play icon.
		if (paused) {
			// Both icons are moved to the top-right corner every frame, at camera x + 412 and y
			// 240.
			playSprite.setPosition(camera.position.x + screenWidth / 2 - 100, screenHeight / 2 - 100);
			playSprite.draw(batch);
			ship.draw(batch);
			wreckSprite.draw(batch);
		} else {
			pauseSprite.setPosition(camera.position.x + screenWidth / 2 - 100, screenHeight / 2 - 100);
			pauseSprite.draw(batch);
		}
		// Closes the span opened before steering; every frame that reaches here leaves the batch
		// ended.
		batch.end();
		// Stats are added once. Setting gameOver makes every later render return in the game-over
		// branch before this point. A null from stats means no value yet, so the first run stores
		// the value instead of adding to it.
		if (!paused) {
			// On the crash that takes the last life, gameOver is set in the same frame, so the
			// next render returns in the game-over branch and the sink sequence for that crash is
			// never shown.
			if (SubmarineGame.lives <= 0) {
				gameOver = true;
				if (game.stats.get("distanceTravelled") != null) {
					game.stats.put("distanceTravelled", game.stats.get("distanceTravelled") + distance);
				} else {
					game.stats.put("distanceTravelled", distance);
				}
				if (game.stats.get("reefCrashes") != null) {
					game.stats.put("reefCrashes", game.stats.get("reefCrashes") + reefCrashes);
				} else {
					game.stats.put("reefCrashes", reefCrashes);
				}
				
				if (game.stats.get("subsLost") != null) {
					// Losing all lives always records 3 subs lost; finishing records one per reef
					// crash.
					game.stats.put("subsLost", game.stats.get("subsLost") + 3);
				} else {
					game.stats.put("subsLost", 3);
				}
				
				if (game.stats.get("totalPoints") != null) {
					game.stats.put("totalPoints", game.stats.get("totalPoints") + SubmarineGame.score);
				} else {
					game.stats.put("totalPoints", SubmarineGame.score);
				}
				
			}
		
			// This uses the same right limit as the clamp, so a ship clamped to the end always
			// counts as finished.
			if(shipX >= (screenWidth * 10) + (screenWidth / 2) - ship.getWidth()) {			
				// Adds the final x to the crash distances; for example, one crash at 3000 and the
				// finish at 10624 give 13624.
				distance += shipX;
				juhuuSound.play(1f);

				if (game.stats.get("distanceTravelled") != null) {
					game.stats.put("distanceTravelled", game.stats.get("distanceTravelled") + distance);
				} else {
					game.stats.put("distanceTravelled", distance);
				}
				if (game.stats.get("reefCrashes") != null) {
					game.stats.put("reefCrashes", game.stats.get("reefCrashes") + reefCrashes);
				} else {
					game.stats.put("reefCrashes", reefCrashes);
				}
				
				if (game.stats.get("subsLost") != null) {
					game.stats.put("subsLost", game.stats.get("subsLost") + reefCrashes);
				} else {
					game.stats.put("subsLost", reefCrashes);
				}
				
				if (game.stats.get("totalPoints") != null) {
					game.stats.put("totalPoints", game.stats.get("totalPoints") + SubmarineGame.score);
				} else {
					game.stats.put("totalPoints", SubmarineGame.score);
				}
				finished = true;
				// gameOver brings up the popup with the level title; its OK tap calls
				// game.advanceScreen() while lives remain.
				gameOver = true;
			}
		}
	
	}

	/**
	 * Resize does nothing here; layout stays in the fixed 1024x680 world set in the constructor.
	 */
	@Override
	public final void resize(int width, int height) {

	}

	/**
	 * No work is done on show or hide; setup is in the constructor and teardown in dispose().
	 */
	@Override
	public final void show() {

	}

	@Override
	public final void hide() {

	}

	/**
	 * Called by the application lifecycle; music is paused only if it was playing.
	 */
	@Override
	public final void pause() {
		paused = true;
		if (music.isPlaying()) {
			music.pause();
		}
	}

	/**
	 * Unpauses only if a new touch on the play icon is already pending when this is called;
	 * otherwise the player unpauses through the corner tap in render.
	 */
	@Override
	public final void resume() {
		if (paused) {
			if (Gdx.input.justTouched()) {
				touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
				camera.unproject(touchPoint);
				// Same corner region as the pause toggle in render.
				if (touchPoint.x > camera.position.x + screenWidth / 2 - 100 && touchPoint.y > screenHeight / 2f - 100) {
					paused = false;
					if (SubmarineGame.musicEnabled && !music.isPlaying()) {
						music.play();					
					}
				}
			}
		}
	}

	/**
	 * Releases every texture, effect, sound, music and font loaded in the constructor, so the
	 * screen must not render after this call.
	 */
	@Override
	public final void dispose() {
		batch.dispose();
		shipTexture.dispose();
		animTexture2.dispose();
		animTexture3.dispose();
		jaquesTexture.dispose();
		wreckTexture.dispose();
		wreck2Texture.dispose();
		animTexture2.dispose();
		coralTexture.dispose();
		waterTexture.dispose();
		bottomCoralTexture.dispose();
		bottomCoralFlipTexture.dispose();
		popupTexture.dispose();
		torpedoTexture.dispose();
		pauseTexture.dispose();
		playTexture.dispose();
		wreckTexture0.dispose();
		wreckTexture1.dispose();
		wreckTexture2.dispose();
		wreckTexture3.dispose();
		fireEffect.dispose();
		bubblesEffect.dispose();
		wreckBubblesEffect.dispose();
		explosionSound.dispose();
		juhuuSound.dispose();
		music.dispose();
		toggleSound.dispose();
		titleFont.dispose();
		bodyFont.dispose();
		scoreFont.dispose();
		font.dispose();
	}
}
