/*
 * Runs a whole submarine duel from a single render method. Each frame it reads touches and tilt,
 * moves the player, the enemy and both torpedoes, tests hits, sinks any wreck, draws the scene and
 * HUD, and then checks whether the round is over. Mode flags pick what runs: showingHelp draws
 * only the intro popup, gameOver only the stats popup, and paused skips the update but still draws
 * the HUD. All motion is in fixed 1024 by 680 world units centred on the origin, scaled by a step
 * factor taken from the frame time. Score, lives, difficulty and sound settings are static
 * SubmarineGame fields shared with the rest of the game, and the duel's tallies are added into the
 * game's stats map when it ends.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.elnonex.submarinejack.GameCamera;
import com.elnonex.submarinejack.InputHandler;
import com.elnonex.submarinejack.SubmarineGame;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * One duel between the player's submarine, kept in the left half of the view, and an enemy
 * submarine. Three player torpedo hits sink the enemy, and each enemy hit costs a shared life. The
 * screen runs in three modes: the intro popup, play, and a stats popup once the duel is decided.
 */
public final class BattleScreen extends BaseScreen
{
	/**
	 * True from the third hit until the enemy wreck reaches the bottom. While it is set the enemy
	 * is not drawn, does not fire and cannot be hit.
	 */
	private boolean enemySunk;
	private float jaquesX;
	/**
	 * The jaques sprite over the player wreck uses this height. It follows playerY until a hit,
	 * then climbs 8 * speedScale per frame.
	 */
	private float jaquesY;
	private float jaquesX2;
	private float jaquesY2;
	/**
	 * Position of the enemy wreck. While the enemy is afloat it copies the enemy's x and y, and it
	 * sinks from there once enemySunk is set.
	 */
	private float wreckY2;
	private float wreckX2;
	private Rectangle hitRect;
	private Random random = new Random();
	private boolean playerHit = false;
	/**
	 * Raised by a player hit and cleared by the explosion block later in the same render, so it is
	 * only ever true within one frame.
	 */
	private boolean enemyHitPending = false;
	/**
	 * Height the enemy steers toward, in world units. It is clamped to the player's vertical range
	 * and redrawn at random whenever the enemy reaches it.
	 */
	private int enemyY = 0;
	/**
	 * Set by a touch in the top-right corner or by the pause callback. While set, nothing moves,
	 * but the HUD and the play button are still drawn.
	 */
	private boolean paused = false;
	/**
	 * The frames of the player's looping animation. Entries 1 and 3 are the same sprite object.
	 */
	private Sprite[] playerFrames = new Sprite[4];
	/**
	 * Awarded on every torpedo hit, not only on the sinking one, so three hits add 75000.
	 */
	private int sinkScore = 25000;
	private boolean showingHelp = false;
	/**
	 * Stats popup mode. It is set when the duel is decided and cleared when that popup's OK is
	 * touched.
	 */
	private boolean gameOver = false;
	/**
	 * Only one player torpedo exists. While this is false it rides with the hull and a touch
	 * launches it.
	 */
	private boolean torpedoInFlight = false;
	/**
	 * Only one enemy torpedo exists. It is launched by a depth match and ends when it leaves the
	 * left edge.
	 */
	private boolean enemyTorpedoInFlight = false;
	private float screenWidth = 0;  
	private float screenHeight = 0;
	/**
	 * Drives the hull flip, the side the bubbles come from, and the tilt of the wreck.
	 */
	private boolean facingRight = true;
	/**
	 * Rotation in degrees for the hull. It is reset to 0 every frame and set to plus or minus 5
	 * only while climbing or diving.
	 */
	private float tilt = 0;
	private Sprite[] sinkFrames = new Sprite[4];
	private Sprite[] sinkFrames2 = new Sprite[4];
	private Sprite[] jaquesFrames = new Sprite[4];
	private Sprite[] jaquesFrames2 = new Sprite[4];
	/**
	 * Stops a single hit from starting the explosion effect more than once.
	 */
	boolean explosionPlayed = false;
	/**
	 * playerX and playerY hold the hull position that is clamped and then copied onto whichever
	 * animation frame is current. moveStep and stepY are per-frame step sizes.
	 */
	float playerX = 0, playerY = 0, moveStep = 0, stepY = 0;
	int torpedoesLeft = 3;
	/**
	 * Player torpedo hits in this duel. Reaching 3 sinks the enemy and finishes the round.
	 */
	int hits = 0;
	/**
	 * This counter and the three below it are the round's tallies. They are shown on the stats
	 * popup and added into game.stats when the duel ends.
	 */
	int torpedoesLaunched = 0;
	int torpedoesAvoided = 0;
	int enemyTorpedoesLaunched = 0;
	int hitsReceived = 0;
	/**
	 * Stays 0 unless this duel was won. After a win it holds the game-wide subsSunk total, which
	 * is compared with awardThreshold.
	 */
	private int sunkCount = 0;
	private int awardCounter = 0;
	/**
	 * Once five submarines have been sunk across games, the subAwardEarned stat is set.
	 */
	private int awardThreshold = 5;
	private int bonusCounter = 0;
	private int baseSpeed;
	@SuppressWarnings("rawtypes")
	private List scoreEntries;
	/**
	 * True from an enemy hit until the player wreck reaches the bottom. While set it blocks
	 * movement, firing and the hit test on the player.
	 */
	private boolean playerExploding;
	/**
	 * Start point of the player wreck, and then its sinking height. While the player is alive it
	 * follows the player.
	 */
	private float playerExplodeY;
	private float playerExplodeX;
	
	/**
	 * Every texture, font, sound and effect below is created in the constructor and released in
	 * dispose.
	 */
	private SpriteBatch       batch;
	private Texture           playerTexture;
	private Texture           enemyTexture;
	private Texture           wreckTexture;
	private Texture           wreckTexture2;
	private Texture           jaquesTexture;
	private Texture           animTexture2;
	private Texture           animTexture3;
	private Texture           torpedoTexture;
	private Texture           pauseTexture;
	private Texture           playTexture;
	private Texture           coralTexture;
	private Texture           waterTexture;
	private Texture           popupTexture;
	private Texture           torpedoTexture2;
	private BitmapFont        titleFont;
	private BitmapFont        textFont;
	private BitmapFont        scoreFont;
	private String            titleText;
	private String            descriptionText;
	private String            statsLabels;
	private Sound             toggleSound;
	/**
	 * A horizontally flipped torpedo sprite, used as the OK button on both popups.
	 */
	private Sprite            okButton;
	/**
	 * Reused for every touch. Screen coordinates go in, and unproject turns them into world units.
	 */
	private Vector3           touchPoint;
	private Sprite            playerSprite;
	private Sprite            lifeIcon1;
	private Sprite            lifeIcon2;
	private Sprite            lifeIcon3;
	private Sprite            enemySprite;
	private Sprite            wreckSprite;
	private Sprite            jaquesSprite;
	private Sprite            wreckSprite2;
	private Sprite            jaquesSprite2;
	private Sprite            animSprite2;
	private Sprite            animSprite3;
	private Sprite            torpedoSprite;
	private Sprite            enemyTorpedoSprite;
	private Sprite            pauseButton;
	private Sprite            playButton;
	private Animation         playerAnimation;
	private Animation         jaquesAnimation;
	private Animation         jaquesAnimation2;
	private Animation         wreckAnimation;
	private Animation         wreckAnimation2;
	/**
	 * Seconds of unpaused play. It drives every animation's key frame, so animations freeze while
	 * a popup shows or the game is paused.
	 */
	float                     stateTime;
	private ParticleEffect    explosionEffect;
	private Sound             explosionSound;
	private Sound             victorySound;
	private ParticleEffect    bubblesEffect;
	private ParticleEffect    enemyBubblesEffect;
	private ParticleEffect    wreckBubblesEffect;
	private ParticleEffect    wreckBubblesEffect2;
	private ParticleEffect    torpedoTrailEffect;
	private ParticleEffect    enemyTorpedoTrailEffect;
	private Sound             torpedoSound;
	/**
	 * Looping background track. It only starts when SubmarineGame.musicEnabled is set, pauses with
	 * the game, and stops when the stats popup shows.
	 */
	Music                     wavesMusic;
	
	/**
	 * Builds the whole scene at once: it loads every asset, lays out the sprites in world units,
	 * wires up the camera and input, and picks the enemy's first target height. It reads the
	 * static SubmarineGame.round, so that must be set before construction.
	 */
	public BattleScreen(final SubmarineGame game)
	{
		this.game = game;
		// The difficulty is added to the per-frame torpedo speeds and to the enemy's vertical
		// speed.
		this.baseSpeed = SubmarineGame.round * 1;
		this.screenWidth = Gdx.graphics.getWidth();  
		this.screenHeight = Gdx.graphics.getHeight();
		
		// The fixed 1024 by 680 replaces the device size read just above. Every position below is
		// in these world units, centred on the origin, whatever the display.
		this.screenWidth = 1024;  
		this.screenHeight = 680;
		this.scoreEntries = new ArrayList();
		this.playerExploding = false;
		this.playerExplodeY = 0;
		this.playerExplodeX = 0;
		
		// The camera gets this screen and the fixed world size. The input handler drives that
		// camera and is installed as the global input processor, replacing whatever was set
		// before.
		camera = new GameCamera(this, screenWidth, screenHeight);
		inputHandler = new InputHandler(camera);
		Gdx.input.setInputProcessor(inputHandler);
		
		this.batch = new SpriteBatch();
		// Every texture uses Nearest filtering, so scaled sprites keep hard pixel edges.
		this.playerTexture = new Texture(Gdx.files.internal("data/sousmarin200.png"));
		this.playerTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.enemyTexture = new Texture(Gdx.files.internal("data/enemysubmarine200.png"));
		this.enemyTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.wreckTexture = new Texture(Gdx.files.internal("data/sousmarinwreck200.png"));
		this.wreckTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.wreckTexture2 = new Texture(Gdx.files.internal("data/sousmarinwreck2-200.png"));
		this.wreckTexture2.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.jaquesTexture = new Texture(Gdx.files.internal("data/jaques.png"));
		this.jaquesTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.animTexture2 = new Texture(Gdx.files.internal("data/sousmarinanim2200.png"));
		this.animTexture2.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.animTexture3 = new Texture(Gdx.files.internal("data/sousmarinanim3200.png"));
		this.animTexture3.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.torpedoTexture = new Texture(Gdx.files.internal("data/torpedo.png"));
		this.torpedoTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.pauseTexture = new Texture(Gdx.files.internal("data/pause.png"));
		this.pauseTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.playTexture = new Texture(Gdx.files.internal("data/play.png"));
		this.playTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.coralTexture = new Texture(Gdx.files.internal("data/coral5.png"));
		this.coralTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.waterTexture = new Texture(Gdx.files.internal("data/water.jpg"));
		this.waterTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.popupTexture = new Texture(Gdx.files.internal("data/popupbg.png"));
		this.popupTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		// This loads the same image as torpedoTexture again, as a separate texture. It backs only
		// the OK button.
		this.torpedoTexture2 = new Texture(Gdx.files.internal("data/torpedo.png"));
		this.torpedoTexture2.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		// Create goal popup objects
		this.titleFont = new BitmapFont();
		this.textFont = new BitmapFont();
		this.scoreFont = new BitmapFont();
		this.titleFont.setColor(Color.YELLOW);
		this.titleFont.getData().setScale(3f);
		this.titleFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		this.textFont.setColor(Color.YELLOW);
		this.textFont.getData().setScale(2f);
		this.textFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		this.titleText = "The Duel";
		this.descriptionText = "Sink the enemy submarine. \n 3 torpedo hits required.";
		this.statsLabels = "\nScore\nTorpedoes launched/hits\nTorpedoes avoided";
		this.toggleSound = Gdx.audio.newSound(Gdx.files.internal("data/toggle.ogg"));
		// The button is 175 by 60. Both popups draw OK 60 units right of its x and 40 up from its
		// y.
		this.okButton = new Sprite(torpedoTexture2);
		this.okButton.flip(true, false);
		this.okButton.setSize(175, 60);
		this.scoreFont.setColor(Color.YELLOW);
		this.scoreFont.getData().setScale(4f);
		this.scoreFont.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		this.touchPoint = new Vector3();
		
		this.playerTexture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.animTexture2.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		this.playerSprite = new Sprite(playerTexture);
		this.lifeIcon1 = new Sprite(playerTexture);
		this.lifeIcon1.flip(true, false);
		// 1024 / 16 by 680 / 12 gives about 64 by 56.7 units.
		this.lifeIcon1.setSize(screenWidth / 16, screenHeight / 12);
		// Copies of the flipped, resized icon, so all three share its size and flip.
		this.lifeIcon2 = new Sprite(lifeIcon1);
		this.lifeIcon3 = new Sprite(lifeIcon1);
		this.enemySprite = new Sprite(enemyTexture);
		this.jaquesSprite = new Sprite(jaquesTexture);
		this.wreckSprite = new Sprite(wreckTexture2);
		this.wreckSprite.setX(0);
		this.jaquesSprite2 = new Sprite(jaquesTexture);
		this.wreckSprite2 = new Sprite(wreckTexture2);
		this.wreckSprite2.setX(-100);
		this.animSprite2 = new Sprite(animTexture2);
		this.animSprite3 = new Sprite(animTexture3);
		this.torpedoSprite = new Sprite(torpedoTexture);
		this.torpedoSprite.flip(true, false);
		this.enemyTorpedoSprite = new Sprite(torpedoTexture);
		
		// Set up sprites
		playerX = -screenWidth / 4;
		playerY = (screenHeight / 2);
		playerSprite.setX(-screenWidth / 4);
		playerSprite.setY(screenHeight / 2);
		enemySprite.setX(screenWidth / 3);
		enemySprite.setY(-screenHeight / 2);
		enemySprite.flip(false, false);
		animSprite2.setX(0);
		animSprite2.setY(0);
		animSprite3.setX(0);
		animSprite3.setY(0);
		
		// 1024 / 8 by 680 / 6 gives 128 by about 113.3 units for every hull-sized sprite.
		playerSprite.setSize(screenWidth / 8, screenHeight / 6);
		enemySprite.setSize(screenWidth / 8, screenHeight / 6);
		wreckSprite.setSize(screenWidth / 8, screenHeight / 6);
		wreckSprite2.setSize(screenWidth / 8, screenHeight / 6);
		jaquesSprite.setSize(screenWidth / 8, screenHeight / 6);
		jaquesSprite2.setSize(screenWidth / 8, screenHeight / 6);
		animSprite2.setSize(screenWidth / 8, screenHeight / 6);
		animSprite3.setSize(screenWidth / 8, screenHeight / 6);
		
		// Set up animated sprites
		
		this.pauseButton = new Sprite(pauseTexture);
		// Both buttons take the same 128 by 128 spot, x 412 and y 240 from the centre. This
		// matches the corner that render tests for the pause toggle.
		this.pauseButton.setSize(128, 128);
		this.pauseButton.setPosition(screenWidth / 2 - 100, screenHeight / 2 - 100);
		this.playButton = new Sprite(playTexture);
		this.playButton.setPosition(screenWidth / 2 - 100, screenHeight / 2 - 100);
		this.playButton.setSize(128, 128);
		// Four frames at 0.2 s give a 0.8 s looping cycle. render replaces playerSprite with the
		// current frame every frame, so position, flip and rotation are applied to whichever of
		// these sprites is current. That is why all of them get the same 128 by about 113 size.
		this.playerFrames[0] = playerSprite;
		this.playerFrames[1] = animSprite2;
		this.playerFrames[2] = animSprite3;
		this.playerFrames[3] = animSprite2;
		this.playerAnimation = new Animation(0.2f, playerFrames);
		// All four entries are the same Sprite object, so each setX/setY overwrites the last.
		// After the loop that one sprite sits at (-1000, -97), and every key frame of the
		// animation returns it.
		for(int i = 0; i < 4; i++)
		{
			jaquesFrames[i] = jaquesSprite;
			jaquesFrames[i].setY(i - 100);
			jaquesFrames[i].setX(-1000);
			sinkFrames[i] = wreckSprite;
			sinkFrames[i].setY(i - 100);
			sinkFrames[i].setX(-1000);
		}
		for(int i = 0; i < 4; i++)
		{
			jaquesFrames2[i] = jaquesSprite2;
			jaquesFrames2[i].setY(i - 100);
			jaquesFrames2[i].setX(-1000);
			sinkFrames2[i] = wreckSprite2;
			sinkFrames2[i].setY(i - 100);
			sinkFrames2[i].setX(-1000);
		}
		// Because the frames share one Sprite, this moves the sprite every frame returns, to
		// (-1000, -1000).
		jaquesFrames[3].setY(-1000);
		jaquesFrames[3].setX(-1000);
		jaquesAnimation = new Animation(0.5f, jaquesFrames);
		jaquesAnimation2 = new Animation(0.5f, jaquesFrames2);
		sinkFrames[3].setY(-1000);
		sinkFrames[3].setX(-1000);
		wreckAnimation = new Animation(0.5f, sinkFrames);
		wreckAnimation2 = new Animation(0.5f, sinkFrames2);
		stateTime = 0f;
		
		// Set up particle effects and sounds
		this.explosionEffect = new ParticleEffect();
		// The second argument is the folder the effect's images are loaded from.
		explosionEffect.load(Gdx.files.internal("effects/fire.p"), Gdx.files.internal("data"));
		// Parked off-view until a hit places it.
		explosionEffect.setPosition(-500, -500);
		this.explosionSound = Gdx.audio.newSound(Gdx.files.internal("data/explosionandrumble.mp3"));
		this.victorySound = Gdx.audio.newSound(Gdx.files.internal("data/juhuu.ogg"));
		// Parked at (-500, -500) like the explosion. render places it behind the hull every frame.
		this.bubblesEffect = new ParticleEffect();
		bubblesEffect.load(Gdx.files.internal("effects/bubbles2.p"), Gdx.files.internal("data"));
		bubblesEffect.setPosition(-500, -500);
		// This is the same ParticleEffect object as bubblesEffect, not a second copy. The flips
		// below change the player's bubbles too, and each setPosition in render moves that one
		// effect.
		this.enemyBubblesEffect = bubblesEffect;
		enemyBubblesEffect.getEmitters().first().setFlip(true, false);
		enemyBubblesEffect.getEmitters().get(1).setFlip(true, false);
		enemyBubblesEffect.getEmitters().get(2).setFlip(true, false);
		this.wreckBubblesEffect = new ParticleEffect();
		this.wreckBubblesEffect.load(Gdx.files.internal("effects/wreckbubbles.p"), Gdx.files.internal("data"));
		// These counts are set to zero first, and the emitters at index 0 and index 2 are then
		// removed below.
		wreckBubblesEffect.getEmitters().first().setMinParticleCount(0);
		wreckBubblesEffect.getEmitters().first().setMaxParticleCount(0);
		wreckBubblesEffect.getEmitters().get(1).setMinParticleCount(0);
		wreckBubblesEffect.getEmitters().get(1).setMaxParticleCount(10);
		wreckBubblesEffect.getEmitters().get(2).setMinParticleCount(0);
		wreckBubblesEffect.getEmitters().get(2).setMaxParticleCount(0);
		// Index 2 is removed before index 0 so that index 2 still names the original third
		// emitter. Removing 0 first would shift the list and drop the wrong one. Only the original
		// second emitter is left, capped here at 10 particles.
		wreckBubblesEffect.getEmitters().removeIndex(2);
		wreckBubblesEffect.getEmitters().removeIndex(0);
		// The same object as wreckBubblesEffect, so both wrecks' bubble calls in render reposition
		// and advance one effect.
		this.wreckBubblesEffect2 = wreckBubblesEffect;
		// Built from the same effect file as the wreck bubbles, but its middle emitter is allowed
		// 25 to 75 particles so the trail is denser. It is parked at x -1000 until a launch.
		this.torpedoTrailEffect = new ParticleEffect();
		this.torpedoTrailEffect.load(Gdx.files.internal("effects/wreckbubbles.p"), Gdx.files.internal("data"));
		torpedoTrailEffect.getEmitters().first().setMinParticleCount(0);
		torpedoTrailEffect.getEmitters().first().setMaxParticleCount(0);
		torpedoTrailEffect.getEmitters().get(1).setMinParticleCount(25);
		torpedoTrailEffect.getEmitters().get(1).setMaxParticleCount(75);
		torpedoTrailEffect.getEmitters().get(2).setMinParticleCount(0);
		torpedoTrailEffect.getEmitters().get(2).setMaxParticleCount(0);
		torpedoTrailEffect.getEmitters().removeIndex(2);
		torpedoTrailEffect.getEmitters().removeIndex(0);
		torpedoTrailEffect.setPosition(-1000, 0);
		// The enemy trail is built the same way. Its position is set before the emitters are
		// trimmed instead of after, which leaves the same emitter and position.
		this.enemyTorpedoTrailEffect = new ParticleEffect();
		this.enemyTorpedoTrailEffect.load(Gdx.files.internal("effects/wreckbubbles.p"), Gdx.files.internal("data"));
		enemyTorpedoTrailEffect.getEmitters().first().setMinParticleCount(0);
		enemyTorpedoTrailEffect.getEmitters().first().setMaxParticleCount(0);
		enemyTorpedoTrailEffect.getEmitters().get(1).setMinParticleCount(25);
		enemyTorpedoTrailEffect.getEmitters().get(1).setMaxParticleCount(75);
		enemyTorpedoTrailEffect.getEmitters().get(2).setMinParticleCount(0);
		enemyTorpedoTrailEffect.getEmitters().get(2).setMaxParticleCount(0);
		enemyTorpedoTrailEffect.setPosition(-1000, 0);
		enemyTorpedoTrailEffect.getEmitters().removeIndex(2);
		enemyTorpedoTrailEffect.getEmitters().removeIndex(0);
		
		// The first target height is random in the range -340 to 339.
		enemyY = random.nextInt((int) screenHeight);
		enemyY = (int) (enemyY - screenHeight / 2);
		this.torpedoSound = Gdx.audio.newSound(Gdx.files.internal("data/torpedowoosh.ogg"));
		// Looping is set here, but playback only starts in render when music is enabled.
		this.wavesMusic = Gdx.audio.newMusic(Gdx.files.internal("data/WavesLowQ.mp3"));
		this.wavesMusic.setLooping(true);
		this.wavesMusic.setVolume(1f);
		// This is the hover-text font. render turns it orange before each draw, so the red set
		// here is never shown.
		this.font = new BitmapFont();
		this.font.setColor(Color.RED);
		this.font.getData().setScale(2f);
		// The first render shows the intro popup.
		this.showingHelp = true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void render(final float delta)
	{
		// Touches are tested before the paused check, so the same corner both pauses and resumes.
		if(Gdx.input.justTouched())
		{
			touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			// Turns the touch's screen pixels, whose y runs downward, into world units at the
			// camera's current position.
			camera.unproject(touchPoint);
			
			// The toggle area is the icon's: x above the camera x + 412 and y above 240 in world units.
			if(touchPoint.x > camera.position.x + screenWidth / 2 - 100 && touchPoint.y > (screenHeight / 2) - 100)
			{
				paused = !paused;
				if(paused)
				{
					// Music is paused only if it is playing. A track disabled in settings stays
					// silent.
					if(wavesMusic.isPlaying())
					{
						wavesMusic.pause();
					}
				}
				else
				{
					// Resuming restarts the music only when the music setting allows it.
					if(SubmarineGame.musicEnabled && !wavesMusic.isPlaying())
					{
						wavesMusic.play();
					}
				}
			}
		}
		
		if(!paused)
		{
			// Exit method (return), if seeing abnormal delta time
			if(Gdx.graphics.getDeltaTime() < 0)
			{
				// A negative frame time skips the whole frame, including drawing.
				return;
			}
			
			// Per-frame steps are multiplied by speedScale so slower frames move things further.
			// Over 40 ms gives 2.5, over 30 ms gives 2.0, over 20 ms gives 1.5, and over 10 ms
			// gives 1.0. At 10 ms or less the previous value is kept.
			if(Gdx.graphics.getDeltaTime() > 0.04)
			{
				speedScale = 2.5f;
			}
			else if(Gdx.graphics.getDeltaTime() > 0.03)
			{
				speedScale = 2.0f;
			}
			else if(Gdx.graphics.getDeltaTime() > 0.02)
			{
				speedScale = 1.5f;
			}
			else if(Gdx.graphics.getDeltaTime() > 0.01)
			{
				speedScale = 1.0f;
			}
			// Stored for the shared field and not used on this screen.
			this.fps = Gdx.graphics.getFramesPerSecond();
			
			// The intro popup returns before any game update, so nothing moves until OK is
			// touched.
			if(showingHelp)
			{
				// The intro reuses the mirrored coral backdrop from the play view, but draws it
				// with parallax factor 1 instead of 0.8.
				batch.setProjectionMatrix(camera.parallaxMatrix(1f));
		        batch.disableBlending();
		        batch.enableBlending();
		        batch.begin();
		        batch.draw(coralTexture, -screenWidth / 2, -screenHeight / 2, 0, 0, screenWidth / 2, screenHeight, 1f, 1f, 0, 200, 0, coralTexture.getWidth() / 2,
		                coralTexture.getHeight(), false, false);
		        batch.draw(coralTexture, 0, -screenHeight / 2, 0, 0, screenWidth / 2, screenHeight, 1f, 1f, 0, 200, 0, coralTexture.getWidth() / 2,
		                coralTexture.getHeight(), true, false);
		        // The popup panel is 512 wide and 510 high, from x -256 and y about -226.7. That
		        // puts the title at y about 253.3 and the description 120 lower.
		        batch.draw(popupTexture, -screenWidth / 4, -screenHeight / 3, screenWidth / 2, (screenHeight) - (screenHeight / 4));
		        // The OK button sits at x 0 and y -170, which is -340 + 170.
		        okButton.setPosition(0, -(screenHeight / 2) + (screenHeight / 4));
		        okButton.draw(batch);
		        textFont.draw(batch, "OK", okButton.getX() + 60, okButton.getY() + 40);
		        titleFont.draw(batch, titleText, ((-screenWidth / 4) + 40), ((-screenHeight / 3) + screenHeight - (screenHeight / 4) - 30));
		        textFont.draw(batch, descriptionText, ((-screenWidth / 4) + 40), ((-screenHeight / 3) + screenHeight - (screenHeight / 4) - 150));
		        // The popup tests touches on its own. Any touch outside the OK area is ignored,
		        // and the popup stays up.
		        if(Gdx.input.justTouched())
		        {
		            this.touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
		            camera.unproject(touchPoint);
		            // The OK hit area is x below 200 and y from -170 to 30.
		            if(this.touchPoint.x < 200 && this.touchPoint.y > -(screenHeight / 2) + (screenHeight / 4)
		                      && this.touchPoint.y < (-(screenHeight / 2) + (screenHeight / 4)) + 200)
		            {
		                // Clearing the flag lets play start on the next frame.
		                showingHelp = !showingHelp;
		                if(SubmarineGame.soundEnabled)
		                {
		                    toggleSound.play(1f);
		                }
		            }
		            
		        }
		        batch.end();
		        
		        // Returning here skips the background pass and the whole game update below.
		        return;
			}
			else if(gameOver)
			{
				// stop rather than pause, so if the track plays again it starts from the
				// beginning.
				if(wavesMusic.isPlaying())
				{
					wavesMusic.stop();
				}
				
				batch.setProjectionMatrix(camera.parallaxMatrix(1f));
		        batch.disableBlending();
		        batch.enableBlending();
		        batch.begin();
		        // Unlike the intro, this popup draws plain water centred on the camera's x, so it
		        // appears wherever the camera sits.
		        batch.draw(waterTexture, camera.position.x - (screenWidth / 2), -screenHeight / 2, screenWidth, screenHeight);
		        batch.draw(popupTexture, (camera.position.x) - (screenWidth / 4), -screenHeight / 3, screenWidth / 2, (screenHeight) - (screenHeight / 4));
		        // OK sits at the camera's x and y -170. The hit test below uses x below camera x +
		        // 200 and the same y band.
		        okButton.setPosition(camera.position.x, -(screenHeight / 2) + (screenHeight / 4));
		        okButton.draw(batch);
		        textFont.draw(batch, "OK", okButton.getX() + 60, okButton.getY() + 40);
		        
		        String statsText;
		        // The leading newline lines these values up with statsLabels, whose first line is
		        // blank: score, launched/hits, then avoided.
		        statsText = "\n" + SubmarineGame.score + "\n" + this.torpedoesLaunched + "/" + this.hits + "\n" + this.torpedoesAvoided;
		        
		        // The title reads Game Over when no lives remain, and keeps the duel title
		        // otherwise.
		        if(SubmarineGame.lives <= 0)
		        {
		            titleFont.draw(batch, "Game Over", ((camera.position.x) - (screenWidth / 4)) + (screenWidth / 8) + 20, ((-screenHeight / 3) + screenHeight - (screenHeight / 4) - 30));
		        }
		        else
		        {
		            titleFont.draw(batch, titleText, ((camera.position.x) - (screenWidth / 4)) + (screenWidth / 8) + 20, ((-screenHeight / 3) + screenHeight - (screenHeight / 4) - 30));
		        }
		        
		        // The labels start at camera x - 236, and the values at camera x + 100, each on
		        // the same line spacing.
		        textFont.draw(batch, statsLabels, ((camera.position.x) - (screenWidth / 4)) + 20, ((-screenHeight / 3) + screenHeight - (screenHeight / 4) - 150));
		        textFont.draw(batch, statsText, (camera.position.x + 100), ((-screenHeight / 3) + screenHeight - (screenHeight / 4) - 150));
		        if(Gdx.input.justTouched())
		        {
		            this.touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
		            camera.unproject(touchPoint);
		            if(this.touchPoint.x < camera.position.x + 200 && this.touchPoint.y > -(screenHeight / 2) + (screenHeight / 4)
		                      && this.touchPoint.y < (-(screenHeight / 2) + (screenHeight / 4)) + 200)
		            {
		                // Dismissing the popup clears gameOver. With lives left, the round-end
		                // callback below runs. With none, the game-wide flag is set and the
		                // callback is skipped.
		                gameOver = !gameOver;
		                if(SubmarineGame.soundEnabled)
		                {
		                    toggleSound.play(1f);
		                }
		                
		                if(SubmarineGame.lives <= 0)
		                {
		                	// Once this is set, the check below never calls advanceScreen from
		                	// this screen.
		                	SubmarineGame.restartRequested = true;
		                }
		            }
		        }
		        batch.end();
		        
		        // This runs every frame after dismissal while both flags stay false, not only
		        // once.
		        if(!gameOver && !SubmarineGame.restartRequested)
		        {
		        	game.advanceScreen();
		        }
		        return;
			}
			
			// Restarted every play frame while it is off, so play after a popup or a pause brings
			// the track back.
			if(SubmarineGame.musicEnabled && !wavesMusic.isPlaying())
			{
				 wavesMusic.play();
			}
			
			// Advances only during play, so every animation below keys off play time.
			stateTime += Gdx.graphics.getDeltaTime();
			// From here on playerSprite may be any frame of the animation. Every bound and clamp
			// below uses the frame returned here.
			playerSprite = (Sprite) playerAnimation.getKeyFrame(stateTime, true);
			
			 // Keep camera from moving out of left of screen
	        if(camera.position.x < -camera.viewportWidth / 2)
	        {
	            // Keeps the camera's x at or above -512.
	            camera.position.x = (int) (-camera.viewportWidth / 2);
	        }
	        
	        // Keep camera from moving past the right end of the level
	        if(camera.position.x > (screenWidth * 10) + (screenWidth / 2))
	        {
	            // The right limit is 10.5 screen widths, or 10752 units.
	            camera.position.x = (screenWidth * 10) + (screenWidth / 2);
	        }
	        
	         // Lock camera vertically
	        if(camera.position.y < (0))
	        {
	            // Together with the check below, this pins the camera's y to 0.
	            camera.position.y = (0);
	        }
	        if(camera.position.y > (0))
	        {
	            camera.position.y = (0);
	        }
		}
		
		/*********************************************************
	       *
	       * RENDER SCENE (W/ PSEUDO-PARALLAX BACKGROUND)
	       * 
	       ********************************************************/
		
		// Render background
		// The following is a pseudo parallax background effect.
        // A parallax effect could be made if the bg image was a one-row
        // strip of image that was
        // scrolled sideways by a factor less than half the speed of the
        // gameplay camera.
        
        // Begin batch, determine camera perspective
		batch.setProjectionMatrix(camera.parallaxMatrix(0.8f));
        batch.disableBlending();
        batch.enableBlending();
        batch.begin();
        // The left half of the coral texture, read from source y 200, fills the left 512 units.
        // The next call mirrors it to fill the right half.
        batch.draw(coralTexture, -screenWidth / 2, -screenHeight / 2, 0, 0, screenWidth / 2, screenHeight, 1f, 1f, 0, 200, 0, coralTexture.getWidth() / 2,
                coralTexture.getHeight(), false, false);
        batch.draw(coralTexture, 0, -screenHeight / 2, 0, 0, screenWidth / 2, screenHeight, 1f, 1f, 0, 200, 0, coralTexture.getWidth() / 2,
                coralTexture.getHeight(), true, false);
        batch.end();
        
        batch.setProjectionMatrix(camera.parallaxMatrix(1f));
        
        batch.begin();
        // Reset each frame so the hull levels out unless it is climbing or diving this frame.
        this.tilt = 0;

        // When paused, the update and most drawing below are skipped. Only the HUD and the play
        // button are drawn, along with the player and wreck sprites.
        if(!paused)
        {
        	// Check for player submarine collision
	        if(!playerExploding && enemyTorpedoInFlight)
	        {
	            playerSprite.getBoundingRectangle();
	            // Only the torpedo sprite's bottom-left point is tested. It must lie inside the
	            // player's width minus 50 on the right and inside the height with 10 trimmed top
	            // and bottom. For a player at x -400 and 128 wide, a hit needs a torpedo x between
	            // -400 and -322.
	            if(playerSprite.getX() < enemyTorpedoSprite.getX()
	                      && (playerSprite.getX() + playerSprite.getWidth()) - 50 > enemyTorpedoSprite.getX())
	            {
	                if(playerSprite.getY() + 10 < enemyTorpedoSprite.getY()
	                          && playerSprite.getY() + playerSprite.getHeight() - 10 > enemyTorpedoSprite.getY())
	                {
	                    // A life is lost once per hit. Both torpedoes are parked off-view below,
	                    // and playerExploding stops this test until the wreck has sunk.
	                    SubmarineGame.lives--; // Hit, lose a life
	                    // Only this hit sets playerHit.
	                    playerHit = true;
	                    this.hitsReceived++;
	
	                    playerExploding = true; // Hit, trigger explosion
	                    explosionSound.play(1f);
	                    
	                    // Send torpedoes out of view
	                    torpedoSprite.setX(1000);
	                    torpedoSprite.setY(1000);
	                    enemyTorpedoSprite.setX(-1000);
	                    enemyTorpedoSprite.setY(-1000);
	                }
	            }
	        }
	        
	        // Check for player torpedo collision
	        if(!enemySunk && torpedoInFlight)
	        {
	            // The player's torpedo is tested with full bounding-box overlap, unlike the
	            // single-point test used for the enemy's torpedo.
	            Rectangle torpedoBounds = torpedoSprite.getBoundingRectangle();
	            Rectangle enemyBounds = enemySprite.getBoundingRectangle();
	            if(!enemySunk && Intersector.overlaps(torpedoBounds, enemyBounds))
	            {
	                SubmarineGame.score += sinkScore; // Award sink points
	                
	                // Set up floating hover text
	                HashMap scoreEntry = new HashMap();
	                // Every value is boxed as Long because the hover-text loop casts each one back
	                // to Long. Storing another type would fail there with a ClassCastException.
	                scoreEntry.put("score", (long) sinkScore);
	                // The text is anchored at the centre of the enemy, with wall-clock
	                // milliseconds as its birth time.
	                scoreEntry.put("x", (long) (enemyBounds.getX() + (enemyBounds.getWidth() / 2)));
	                scoreEntry.put("y", (long) ((enemyBounds.getHeight() / 2) + enemyBounds.getY()));
	                scoreEntry.put("time", Calendar.getInstance().getTimeInMillis());
	                scoreEntries.add(scoreEntry);
	                // Set for one frame so the explosion block places the blast on the enemy
	                // instead of the player.
	                enemyHitPending = true;
	                
	                this.hits++;
	                // The third hit starts the enemy wreck. The round only ends after that wreck
	                // has finished sinking.
	                if(this.hits >= 3)
	                {
	                    enemySunk = true; // Hit, trigger explosion
	                }
	                
	                explosionSound.play(1f);
	                torpedoesLeft--;
	                
	                // Send torpedoes out of view
	                enemyTorpedoSprite.setX(-1000);
	                enemyTorpedoSprite.setY(-1000);
	                // The launch code later in this same frame finds it past x 512 and ends the
	                // flight. If a touch lands this frame, the flight ends on the next one
	                // instead.
	                torpedoSprite.setX(1000);
	                torpedoSprite.setY(1000);
	            }
	        }
	        
	        // Check if enemy is in range to launch a torpedo
	        if(!enemySunk)
	        {
	            if(!enemyTorpedoInFlight)
	            {
	                // The enemy fires only when the player's bottom edge is less than 10 above and
	                // less than 30 below its own. Only one enemy torpedo is in flight at a time.
	                if(playerSprite.getY() - enemySprite.getY() < 10)
	                {
	                    if(playerSprite.getY() - enemySprite.getY() > -30)
	                    {
	                        // Launch torpedo
	                        enemyTorpedoInFlight = true;
	                        enemyTorpedoesLaunched++;
	                        hitRect = playerSprite.getBoundingRectangle();
	                    }
	                }
	            }
	        }
        
	        // Launch torpedo
	        if(Gdx.input.justTouched())
	        {
	            // Sound and the launch count happen only on the touch that starts a flight. A
	            // touch during a flight adds one more forward step.
	            if(!playerExploding)
	            {
	                if(!torpedoInFlight)
	                {
	                	this.torpedoSound.play(2f);
	                	this.torpedoesLaunched++;
	                }
	                
	                torpedoInFlight = true;
	                // The step is 8 * speedScale + baseSpeed units per frame. For example, at
	                // speedScale 1.5 and difficulty 2 the torpedo moves 14 units.
	                torpedoSprite.translateX((8 * speedScale) + baseSpeed);
	                torpedoTrailEffect.setPosition(torpedoSprite.getX(), torpedoSprite.getY() + (torpedoSprite.getHeight() / 2));
	            }
	            
	        }
	        else if(!playerExploding && torpedoInFlight)
	        {
	            torpedoSprite.translateX((8 * speedScale) + baseSpeed);
	            torpedoTrailEffect.setPosition(torpedoSprite.getX(), torpedoSprite.getY() + (torpedoSprite.getHeight() / 2));
	            
	            // Allow moving torpedo sprite to move off-screen
	            if(torpedoSprite.getX() > screenWidth / 2)
	            {
	                // Flight ends once the torpedo passes x 512, the right edge of the view when
	                // the camera is at x 0.
	                torpedoInFlight = false;
	            }
	        }
	        else
	        {
	            torpedoSprite.setX(1000); // Send torpedo out of view
	            torpedoTrailEffect.setPosition(-1000, 0);
	        }
	        
	        // While the enemy wreck sinks, its torpedo is parked every frame and cannot move or
	        // hit.
	        if(!enemySunk)
	        {
	            if(enemyTorpedoInFlight)
	            {
	                // Moves left by 10 * speedScale + baseSpeed per frame.
	                enemyTorpedoSprite.translateX(speedScale * (-10) - baseSpeed);
	                enemyTorpedoTrailEffect.setPosition(enemyTorpedoSprite.getX() + enemyTorpedoSprite.getWidth(), enemyTorpedoSprite.getY() + (enemyTorpedoSprite.getHeight() / 2));
	                
	                // Allow moving torpedo to move off-screen
	                if(enemyTorpedoSprite.getX() < (-screenWidth / 2) - (enemyTorpedoSprite.getWidth()))
	                {
	                    // Ending off the left edge, fully past x -512 minus its width, is what
	                    // counts as an avoided torpedo; one that hit the player, parked there while
	                    // the wreck sinks, or parked there by a hit on the enemy, is not.
	                    enemyTorpedoInFlight = false;
	                    if(!playerExploding && !enemyHitPending)
	                    {
	                        this.torpedoesAvoided++;
	                    }
	                }
	            }
	            else
	            {
	                // Parked every frame while idle. Further down, the enemy torpedo is put back
	                // ahead of the enemy unless the player is exploding.
	                enemyTorpedoSprite.setX(-1000); // Send torpedo out of view
	                enemyTorpedoSprite.setY(-1000);
	                enemyTorpedoTrailEffect.setPosition(-1000, 0);
	            }
	        }
	        else
	        {
	            // Send torpedo out of view
	            enemyTorpedoSprite.setX(-1000);
	            enemyTorpedoSprite.setY(-1000);
	            enemyTorpedoTrailEffect.setPosition(-1000, 0);
	        }
	        
	        // Allow movement with accelerometer
	        if(Gdx.input.getAccelerometerY() != -10)
	        {
	            // The whole movement block is skipped when the Y reading is exactly -10.
	            if(!this.playerExploding && Gdx.input.getAccelerometerY() < -1)
	            {
	                // The computed value is replaced at once. Leftward steps are a flat 3 units
	                // per frame, while rightward steps scale with speedScale.
	                this.moveStep = 3 - Gdx.input.getAccelerometerY();
	                this.moveStep = 3;
	                playerX -= this.moveStep;
	            }
	            else if(!this.playerExploding && Gdx.input.getAccelerometerY() > 1)
	            {
	                // This is the only place facingRight is assigned.
	                facingRight = true;
	                this.moveStep = 3 + Gdx.input.getAccelerometerY();
	                this.moveStep = (3 * speedScale);
	                playerX += this.moveStep;
	            }
	        
	        // Flips only when the sprite's flip state disagrees with facingRight, so repeated
	        // frames do not toggle it back and forth.
	        if((facingRight && !playerSprite.isFlipX()) || (!facingRight && playerSprite.isFlipX()))
	        {
	            playerSprite.flip(true, false);
	        }
	        
	        // Check bounds and enforce submarine view boundaries
	        if(!playerExploding && Gdx.input.getAccelerometerX() < 3)
	        {
	            // An X reading below 3 moves up and one above 6 moves down. Readings from 3 to 6
	            // hold depth. The tilt sign depends on the sprite's flip state so the nose points
	            // the way it travels.
	            this.stepY = (4 * speedScale); // Move up
	            this.moveStep = ((4 * speedScale) + baseSpeed);
	            playerY += stepY;
	            // Climbing more than 50 above the camera's y nudges the camera up 5. The y lock
	            // near the top of render sets it back to 0 on the next play frame.
	            if(playerY > camera.position.y + 50)
	            {
	                camera.translate(0, 5, 0);
	            }
	            if(!playerSprite.isFlipX())
	            {
	                this.tilt = -5;
	            }
	            else
	            {
	                this.tilt = 5;
	            }
	            
	        }
	        else if(!playerExploding && Gdx.input.getAccelerometerX() > 6)
	        {
	            this.stepY = (4 * speedScale); // Move down
	            this.moveStep = ((4 * speedScale) + baseSpeed);
	            playerY -= stepY;
	            if(playerY < camera.position.y - 50)
	            {
	                // The same nudge applies going down. It too is undone by the y lock on the
	                // next play frame.
	                camera.translate(0, -5, 0);
	            }
	            if(playerSprite.isFlipX())
	            {
	                this.tilt = -5;
	            }
	            else
	            {
	                this.tilt = 5;
	            }
	        }
	        
	        // The player is held between x -462 and minus its own width, which is -128 at 1024
	        // wide, so it never crosses into the enemy's half.
	        if(playerX < - (screenWidth / 2) + 50)
	        {
	            playerX = - (screenWidth / 2) + 50;
	        }
	        if(this.playerX > -playerSprite.getWidth())
	        {
	            this.playerX = -playerSprite.getWidth();
	        }
	        // Vertical limits are -340 to 340 minus the sprite height, so the hull stays fully in
	        // view.
	        if(playerY < -screenHeight / 2)
	        {
	            playerY = -screenHeight / 2;
	        }
	        if(playerY > (screenHeight / 2) - playerSprite.getHeight())
	        {
	            playerY = (screenHeight / 2) - playerSprite.getHeight();
	        }
	        
	        // Advance player sprite
	        playerSprite.setX(playerX);
	        playerSprite.setY(playerY);
	        // The origin is at the centre so the 5-degree tilt turns the hull about its middle.
	        playerSprite.setOrigin(playerSprite.getWidth() / 2, playerSprite.getHeight() / 2);
	        playerSprite.setRotation(this.tilt);
	        
	        /*
	         *
	         * MOVE ENEMY UP AND DOWN
	         */
	        int speed = (int) (4 * speedScale) + baseSpeed;
	        // While the player is exploding, the speed of -10 reverses both branches below, so the
	        // enemy moves away from its target height.
	        if(playerExploding)
	        {
	            speed = -10;
	        }
	        random.nextInt(4);
	        
	        // The target is clamped to the same vertical range the player uses.
	        if(this.enemyY > (screenHeight / 2) - playerSprite.getHeight())
	        {
	            this.enemyY = (int) ((screenHeight / 2) - playerSprite.getHeight());
	        }
	        if(this.enemyY < -screenHeight / 2)
	        {
	            this.enemyY = (int) (-screenHeight / 2);
	        }
	        
	        // A dead zone of 10 units either side of the target stops the enemy jittering around
	        // it. Inside the zone a new target is drawn in the range -340 to 339.
	        if(enemySprite.getY() <= enemyY - 10)
	        {
	            // Example: with a target of 100, an enemy at 50 and a speed of 8, the enemy moves
	            // to 58. Once it sits above 90 and below 110, the else branch picks a new target.
	            enemySprite.setY(speed + enemySprite.getY());  // Move up
	        }
	        else if(enemySprite.getY() >= enemyY + 10)
	        {
	            enemySprite.setY(enemySprite.getY() - speed);  // Move down
	        }
	        else
	        {
	            // Target reached, pick a new random height
	            this.enemyY = random.nextInt((int) screenHeight);
	            this.enemyY = (int) (enemyY - screenHeight / 2);
	        }
	        enemySprite.setOrigin(enemySprite.getWidth() / 2, enemySprite.getHeight() / 2);
	        
	        /* Draw bubble effects */
	        if(facingRight)
	        {
	            // Bubbles start at the hull's stern side, a third of the way up.
	            bubblesEffect.setPosition(playerSprite.getX(), playerSprite.getY() + (playerSprite.getHeight() / 3));
	        }
	        else
	        {
	            bubblesEffect.setPosition(playerSprite.getX() + playerSprite.getWidth(), playerSprite.getY() + (playerSprite.getHeight() / 3));
	        }
	        
	        if(!playerExploding)
	        {
	            bubblesEffect.update(Gdx.graphics.getDeltaTime());
	            bubblesEffect.start();
	            bubblesEffect.draw(batch);
	        }
	        // enemyBubblesEffect is bubblesEffect, so while both submarines are afloat that one
	        // effect is moved, updated and drawn twice each frame.
	        enemyBubblesEffect.setPosition(enemySprite.getX() + enemySprite.getWidth(), enemySprite.getY() + (enemySprite.getHeight() / 3));
	        if(!enemySunk)
	        {
	            enemyBubblesEffect.update(Gdx.graphics.getDeltaTime());
	            enemyBubblesEffect.start();
	            enemyBubblesEffect.draw(batch);
	        }
	        
	        /* Draw explosion */
	        if(!enemySunk && !enemyHitPending)
	        {
	            // explosionPlayed makes sure the effect is started only once per hit. It is
	            // cleared when the effect completes or a wreck finishes sinking.
	            if(playerExploding && !explosionPlayed)
	            {
	                explosionPlayed = true;
	                explosionEffect.setPosition(playerSprite.getX() + (playerSprite.getWidth() / 2), playerSprite.getY() + (playerSprite.getHeight() / 2));
	                explosionEffect.update(stateTime);
	                explosionEffect.start();
	                explosionEffect.draw(batch);
	            }
	        }
	        else
	        {
	            // While enemySunk stays set this branch runs every frame, but explosionPlayed
	            // limits it to a single start.
	            if(!explosionPlayed)
	            {
	                explosionPlayed = true;
	                explosionEffect.setPosition(enemySprite.getX() + (enemySprite.getWidth() / 2), enemySprite.getY() + (enemySprite.getHeight() / 2));
	                explosionEffect.update(stateTime);
	                explosionEffect.start();
	                explosionEffect.draw(batch);
	            }
	            // Cleared after this frame so the next explosion defaults to the player again.
	            enemyHitPending = false;
	        }
	        // Keeps an explosion that started on an earlier frame running until the effect reports
	        // it is complete.
	        if(!explosionEffect.isComplete())
	        {
	            explosionEffect.update(Gdx.graphics.getDeltaTime());
	            explosionEffect.draw(batch);
	        }
	        }
	        else
	        {
	            // The paused branch zeroes the hull's rotation, so the hull drawn with the play
	            // button shows level.
	            playerSprite.setOrigin(playerSprite.getWidth() / 2, playerSprite.getHeight() / 2);
	            playerSprite.setRotation(0);
	        }
	        
	        /* Draw player and enemy */
	        if(!playerExploding)
	        {
	            playerSprite.draw(batch);
	            torpedoSprite.draw(batch);
	        }
	        
	        if(!enemySunk)
	        {            
	            enemySprite.draw(batch);
	            enemyTorpedoSprite.draw(batch);
	        }
	        
	        if(!torpedoInFlight && !enemySunk)
	        {
	            // While no torpedo is in flight, it rides at the player's centre x and quarter
	            // height, so a launch starts from the hull.
	            torpedoSprite.setPosition(playerSprite.getX() + (playerSprite.getWidth() / 2), playerSprite.getY() + (playerSprite.getHeight() / 4));
	            // Update and draw torpedo trail
	            if(!torpedoTrailEffect.isComplete())
	            {
	                torpedoTrailEffect.update(Gdx.graphics.getDeltaTime());
	                torpedoTrailEffect.draw(batch);
	            }
	            if(!playerExploding)
	            {
	                torpedoSprite.draw(batch);
	            }
	        }
	        else
	        {
	            // Draw particle effect
	            torpedoTrailEffect.update(Gdx.graphics.getDeltaTime());
	            torpedoTrailEffect.start();
	            torpedoTrailEffect.draw(batch);
	        }
	        
	        if(!enemyTorpedoInFlight && !playerExploding)
	        {
	            // The enemy torpedo waits 10 units ahead of the enemy's left edge. Its height uses
	            // the player sprite's height, which is the same 113-unit size.
	            enemyTorpedoSprite.setPosition(enemySprite.getX() - 10, enemySprite.getY() + (playerSprite.getHeight() / 4));
	            // Update and draw torpedo trail
	            if(!enemyTorpedoTrailEffect.isComplete())
	            {
	                enemyTorpedoTrailEffect.update(Gdx.graphics.getDeltaTime());
	                enemyTorpedoTrailEffect.draw(batch);
	            }
	            if(!enemySunk)
	            {
	                enemyTorpedoSprite.draw(batch);
	            }
	        }
	        else
	        {
	            // Draw particle effect
	            enemyTorpedoTrailEffect.update(Gdx.graphics.getDeltaTime());
	            enemyTorpedoTrailEffect.start();
	            enemyTorpedoTrailEffect.draw(batch);
	        }
	        
	        /*********************************************************
	         *
	         * PLAYER WRECK
	         *
	         ********************************************************/
	        
	        if(playerExploding)
	        {
	            // Start wreck sprite animation and sinking
	            this.wreckSprite = (Sprite) wreckAnimation.getKeyFrame(stateTime, true);
	            this.jaquesSprite = (Sprite) jaquesAnimation.getKeyFrame(stateTime, true);
	            
	            // The wreck and the figure above it are flipped together so they both follow the
	            // player's facing.
	            if((facingRight && !wreckSprite.isFlipX()) || (!facingRight && wreckSprite.isFlipX()))
	            {
	                wreckSprite.flip(true, false);
	                jaquesSprite.flip(true, false);
	            }
	            
	            // x stays fixed at the hit point, and only y changes while sinking.
	            jaquesSprite.setX(playerExplodeX);
	            wreckSprite.setX(playerExplodeX);
	            // The wreck sinks 5 * speedScale per frame while the figure rises 8 * speedScale,
	            // from the same starting point.
	            playerExplodeY -= 5 * speedScale;
	            jaquesY += 8 * speedScale;
	            jaquesSprite.setY(jaquesY);
	            wreckSprite.setY(playerExplodeY);
	            wreckSprite.setOrigin(wreckSprite.getWidth() / 2, wreckSprite.getHeight() / 2);
	            if(facingRight)
	            {
	                // The wreck leans 25 degrees, nose down on the side it faced.
	                wreckSprite.setRotation(-25);
	            }
	            else
	            {
	                wreckSprite.setRotation(25);
	            }
	            
	            // The wreck is done once within 10 units of the bottom, at -330. The enemy
	            // restarts at the vertical edge opposite the player, at -340 if the player is
	            // above centre, otherwise at 340.
	            if(playerExplodeY <= - (screenHeight / 2) + 10)
	            {
	                this.playerExploding = false;
	                // Clearing torpedoInFlight means the next shot starts from the hull. The
	                // player reappears at playerX and playerY, where it was hit.
	                this.torpedoInFlight = false;
	                this.jaquesY = 0;
	                // These zeroes last one frame. From the next frame the alive branch copies the
	                // player's position back in.
	                playerExplodeY = 0;
	                explosionPlayed = false;
	                
	                if(playerY > 0)
	                {
	                    enemySprite.setY(-screenHeight / 2);
	                }
	                else
	                {
	                    enemySprite.setY(screenHeight / 2);
	                }
	            }
	        }
	        else
	        {
	            // Reset sinking wreck positions
	            jaquesX = -1000;
	            // Only the jaques sprite is moved off view here. The wreck sprite keeps whatever
	            // position it last had.
	            jaquesSprite.setX(jaquesX);
	            jaquesY = playerY;
	            // While alive, the wreck start point tracks the player so a later hit sinks the
	            // wreck from where the player was.
	            playerExplodeX = playerX;
	            playerExplodeY = playerY;
	        }
	        
	        /*********************************************************
	         *
	         * ENEMY WRECK
	         *
	         ********************************************************/
	        
	        if(enemySunk)
	        {
	            // Start wreck sprite animation and sinking
	            wreckSprite2 = (Sprite) wreckAnimation2.getKeyFrame(stateTime, true);
	            // Mirrors the player wreck, with the figure rising and the wreck sinking by the
	            // same per-frame amounts.
	            this.jaquesSprite2 = (Sprite) jaquesAnimation2.getKeyFrame(stateTime, true);
	            
	            jaquesSprite2.setX(wreckX2);
	            wreckSprite2.setX(wreckX2);
	            wreckY2 -= 5 * speedScale;
	            jaquesY2 += 8 * speedScale;
	            jaquesSprite2.setY(jaquesY2);
	            wreckSprite2.setY(wreckY2);
	            wreckSprite2.setOrigin(wreckSprite2.getWidth() / 2, wreckSprite2.getHeight() / 2);
	            
	            // Unlike the player's wreck, the enemy wreck always leans 25 degrees.
	            wreckSprite2.setRotation(25);
	            
	            if(wreckY2 <= - (screenHeight / 2) + 10)
	            {
	                this.enemySunk = false;
	                this.enemyTorpedoInFlight = false;
	                // The enemy comes back at x 680 / 3, about 226.7, and at the bottom edge,
	                // -340.
	                jaquesX2 = screenHeight / 3;
	                jaquesY2 = -screenHeight / 2;
	                wreckY2 = 0;
	                wreckX2 = 0;
	                // The x and y of -340 set here are where the enemy starts its next approach.
	                // Clearing enemySunk lets it be hit and fire again.
	                enemySprite.setX(screenHeight / 3);
	                enemySprite.setY(-screenHeight / 2);
	                // Clearing explosionPlayed lets the next hit start a fresh explosion.
	                explosionPlayed = false;
	            }
	        }
	        else
	        {
	            // Reset sinking wreck positions
	            jaquesX2 = -1000;
	            // While afloat, the wreck start point tracks the enemy for the same reason as the
	            // player's.
	            jaquesSprite2.setX(jaquesX2);
	            jaquesY2 = enemySprite.getY();
	            wreckX2 = enemySprite.getX();
	            wreckY2 = enemySprite.getY();
	        }
	        
	        /*********************************************************
	         *
	         * RENDER AND MOVEMENT SPRITES FOR NEW WRECKS
	         *
	         ********************************************************/
	        
	        jaquesSprite.draw(batch);
	        wreckSprite.draw(batch);
	        
	        jaquesSprite2.draw(batch);
	        wreckSprite2.draw(batch);
	        
	        // The player wreck's bubbles come from its centre, the enemy's from a third of its
	        // width and height. These are one shared effect, so the later call moves it last.
	        wreckBubblesEffect.setPosition(wreckSprite.getX() + (wreckSprite.getWidth() / 2), wreckSprite.getY() + (wreckSprite.getHeight() / 2));
	        wreckBubblesEffect.update(Gdx.graphics.getDeltaTime());
	        wreckBubblesEffect.start();
	        wreckBubblesEffect.draw(batch);
	        
	        wreckBubblesEffect2.setPosition(wreckSprite2.getX() + (wreckSprite2.getWidth() / 3), wreckSprite2.getY() + (wreckSprite2.getHeight() / 3));
	        wreckBubblesEffect2.update(Gdx.graphics.getDeltaTime());
	        wreckBubblesEffect2.start();
	        wreckBubblesEffect2.draw(batch);
	        
	        // Clearing the flag here allows the next hit to start a fresh explosion.
	        if(explosionEffect.isComplete())
	        {
	            explosionPlayed = false;
	        }
	        
	        /*********************************************************
	         *
	         * DRAW AND MOVE HOVER SCORE TEXT AS NEEDED
	         *
	         ********************************************************/
	        
	        for(HashMap scoreEntry : (List<HashMap>) this.scoreEntries)
	        {
	            // Each entry's text is drawn for 750 ms after the hit, measured against wall-clock
	            // milliseconds.
	            Long time = Calendar.getInstance().getTimeInMillis() - (Long) scoreEntry.get("time");
	            // Example: a hit at y 50 shows its 25000 rising to about y 95 by the 750 ms cutoff
	            // at 60 frames a second.
	            if(time < 750)
	            {
	                 font.setColor(Color.ORANGE);
	                 // The stored longs are passed as float coordinates. The score is drawn as a
	                 // whole number.
	                 font.draw(batch, "" + ((Long) scoreEntry.get("score")).intValue(), ((Long) scoreEntry.get("x")), ((Long) scoreEntry.get("y")));
	            }
	            // The entry rises one unit per frame, so the drift speed depends on frame rate.
	            scoreEntry.put("y", ((Long) scoreEntry.get("y")) + 1);
	        }
	        
	        } // END GAME PAUSED CHECK
        
	        // Draw user interface text and pause button
	        
	        scoreFont.draw(batch, "" + SubmarineGame.score, camera.position.x - (screenWidth / 2) + 20, -screenHeight / 2 + (50));
	        lifeIcon1.setPosition(camera.position.x - (screenWidth / 2) + 20, -(screenHeight / 2) + 80);
	        lifeIcon2.setPosition(camera.position.x - (screenWidth / 2) + 90, -(screenHeight / 2) + 80);
	        lifeIcon3.setPosition(camera.position.x - (screenWidth / 2) + 160, -(screenHeight / 2) + 80);
	        
	        // Icons are spaced 70 units apart, and at most three are shown however many lives
	        // remain.
	        if(SubmarineGame.lives > 0)
	        {
	            lifeIcon1.draw(batch);
	        }
	        if(SubmarineGame.lives > 1)
	        {
	            lifeIcon2.draw(batch);
	        }
	        if(SubmarineGame.lives > 2)
	        {
	            lifeIcon3.draw(batch);
	        }
	        
	        if(paused)
	        {
	        	// The play button takes the pause button's corner. The player and wreck stay
	        	// visible, and the enemy is not drawn.
	        	playButton.setPosition(camera.position.x + (screenWidth / 2) - 100, screenHeight / 2 - 100);
	        	playButton.draw(batch);
	        	
	            playerSprite.draw(batch);
	            wreckSprite.draw(batch);
	        }
	        else
	        {
	            pauseButton.setPosition(camera.position.x + (screenWidth / 2) - 100, screenHeight / 2 - 100);
	            pauseButton.draw(batch);
	        }
        
        batch.end();
        
        // Skipped while paused. The popup modes return before reaching here, so the check cannot
        // repeat while gameOver is set.
        if(!paused)
        {
	        // finished alone does not end the round. The summary below waits until neither wreck
	        // is still sinking.
	        if(SubmarineGame.lives <= 0)
	        {
	        	finished = true;
	        }
	        
	        if(this.hits >= 3)
	        {
	        	finished = true;
	        }
	        
	        // Game has finished
	        if(!enemySunk && !playerExploding && finished)
	        {
	        	if(this.hits >= 3)
	        	{
	        		// Only a win plays this sound. A loss by lives goes straight to the tallies.
	        		victorySound.play(1f);
	
	        		// Populate game stats for achievements: a sub counts as sunk only after its
	        		// three hits.
	        		if(this.game.stats.get("subsSunk") != null)
	        		{
	        			// Missing keys start at the round's value.
	        			this.game.stats.put("subsSunk", this.game.stats.get("subsSunk") + 1);
	        		}
	        		else
	        		{
	        			this.game.stats.put("subsSunk", 1);
	        		}
	        		this.sunkCount = this.game.stats.get("subsSunk");
	        	}
	        	
	        	if(this.game.stats.get("subsLost") != null)
	        	{
	        		// subsLost grows by hits received, the same amount added to
	        		// torpedoHitsReceived below.
	        		this.game.stats.put("subsLost", this.game.stats.get("subsLost") + this.hitsReceived);
	        	}
	        	else
	        	{
	        		this.game.stats.put("subsLost", this.hitsReceived);
	        	}
	        	
	        	if(this.game.stats.get("torpedoesLaunched") != null)
	        	{
	        		this.game.stats.put("torpedoesLaunched", this.game.stats.get("torpedoesLaunched") + this.torpedoesLaunched);
	        	}
	        	else
	        	{
	        		this.game.stats.put("torpedoesLaunched", this.torpedoesLaunched);
	        	}
	        	
	        	if(this.game.stats.get("torpedoesAvoided") != null)
	        	{
	        		this.game.stats.put("torpedoesAvoided", this.game.stats.get("torpedoesAvoided") + this.torpedoesAvoided);
	        	}
	        	else
	        	{
	        		this.game.stats.put("torpedoesAvoided", this.torpedoesAvoided);
	        	}
	        	
	        	if(this.game.stats.get("torpedoesOnTarget") != null)
	        	{
	        		this.game.stats.put("torpedoesOnTarget", this.game.stats.get("torpedoesOnTarget") + this.hits);
	        	}
	        	else
	        	{
	        		this.game.stats.put("torpedoesOnTarget", this.hits);
	        	}
	        	
	        	if(this.game.stats.get("torpedoHitsReceived") != null)
	        	{
	        		this.game.stats.put("torpedoHitsReceived", this.game.stats.get("torpedoHitsReceived") + this.hitsReceived);
	        	}
	        	else
	        	{
	        		this.game.stats.put("torpedoHitsReceived", this.hitsReceived);
	        	}
	        	
	        	if(this.game.stats.get("totalPoints") != null)
	        	{
	        		// Adds the whole current SubmarineGame.score. This screen only ever adds to
	        		// that score, so the total includes whatever it held when this duel began.
	        		this.game.stats.put("totalPoints", this.game.stats.get("totalPoints") + SubmarineGame.score);
	        	}
	        	else
	        	{
	        		this.game.stats.put("totalPoints", SubmarineGame.score);
	        	}
	        	
	        	// Example: the fifth win brings subsSunk to 5, which is at least 5, and sets the
	        	// flag. A loss leaves sunkCount at 0.
	        	if((this.sunkCount) >= this.awardThreshold)
	        	{
	        		 this.game.stats.put("subAwardEarned", 1);
	        	}
	        	
	        	// Setting gameOver switches the next render to the stats popup.
	        	gameOver = true;
	            // finished stays set, so the stats popup has its summary ready.
	            finished = true;
	        }
        }
	}

	/**
	 * Nothing is done here because the constructor fixes the world size at 1024 by 680.
	 */
	@Override
	public final void resize(final int width, final int height)
	{
	}
	
	/**
	 * All setup, including the input processor, happens in the constructor.
	 */
	@Override
	public final void show()
	{
		
	}
	
	@Override
	public final void hide()
	{
		
	}
	
	/**
	 * libGDX calls this when the app loses focus or goes to the background. render then shows the
	 * play button until the corner is touched.
	 */
	@Override
	public final void pause()
	{
		// Music is paused with the game so it does not play in the background.
		paused = true;
        if(wavesMusic.isPlaying())
        {
            wavesMusic.pause();
        }
	}
	
	@Override
	public final void resume()
	{
		// Unpauses only if a corner touch is reported at the moment resume runs. Otherwise the
		// game stays paused until the corner is touched in render.
		if(paused)
		{
			if(Gdx.input.justTouched())
			{
			    this.touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			    camera.unproject(touchPoint);
			    if(this.touchPoint.x > camera.position.x + screenWidth / 2 - 100 && this.touchPoint.y > (screenHeight / 2) - 100)
			    {
			        paused = false;
			        if(SubmarineGame.musicEnabled && !wavesMusic.isPlaying())
			        {
			            wavesMusic.play();
			        }
			    }
			}
		}
	}
	
	@Override
	public final void dispose()
	{
		// Releases everything the constructor created. enemyBubblesEffect and wreckBubblesEffect2
		// are the same objects as bubblesEffect and wreckBubblesEffect, so each of those is
		// disposed once, under the other name.
		batch.dispose();
        this.playerTexture.dispose();
        this.animTexture2.dispose();
        this.jaquesTexture.dispose();
        this.coralTexture.dispose();
        this.waterTexture.dispose();
        this.enemyTexture.dispose();
        this.wreckTexture.dispose();
        this.wreckTexture2.dispose();
        this.animTexture2.dispose();
        this.animTexture3.dispose();
        this.torpedoTexture.dispose();
        this.torpedoTexture2.dispose();
        this.pauseTexture.dispose();
        this.playTexture.dispose();
        this.popupTexture.dispose();
        this.titleFont.dispose();
        this.textFont.dispose();
        this.scoreFont.dispose();
        this.font.dispose();
        this.explosionEffect.dispose();
        this.bubblesEffect.dispose();
        this.torpedoTrailEffect.dispose();
        this.enemyTorpedoTrailEffect.dispose();
        this.wreckBubblesEffect.dispose();
        this.torpedoSound.dispose();
        this.explosionSound.dispose();
        this.victorySound.dispose();
        this.toggleSound.dispose();
        this.wavesMusic.dispose();
	}
}
