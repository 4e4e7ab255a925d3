/*
 * Runs the main menu. The constructor fixes a 1024 by 680 logical layout, loads the textures,
 * fonts, sounds and bubble effects, and takes a snapshot of lifetime statistics and the per-game
 * score map from the game's score store. Each render call clamps the camera, draws the background,
 * handles at most one fresh touch against five horizontal button bands, then slides the torpedo
 * buttons in from the right with trailing bubbles. The hiscores popup shares two strings,
 * headerText and statValues, which switch between lifetime totals and one saved game at a time
 * through an iterator. Choosing New game flies that button off to the left, then resets the game
 * and marks the screen finished.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.elnonex.submarinejack.GameCamera;
import com.elnonex.submarinejack.InputHandler;
import com.elnonex.submarinejack.SubmarineGame;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;

/**
 * Screen state lives in fields because render runs once per frame and has to remember animation
 * progress, the current popup page and whether a game start is under way.
 */
public final class MenuScreen extends BaseScreen {

    /**
     * Logical view size; the constructor ends up setting it to 1024 by 680, and every position and
     * hit band below is computed from these two values.
     */
    private float viewWidth = 0;
    private float viewHeight = 0;

    /**
     * Left column of the popup; it holds either statLabels or hiscoreLabels, each 13 lines long,
     * so it lines up row for row with statValues.
     */
    private String headerText = "";
    private String statLabels = "";
    /**
     * Right column, one ": value" line per label row, rebuilt either from lifetime totals or from
     * a single saved game.
     */
    private String statValues = "";
    private boolean showIntro = true;

    private String hiscoreLabels = "";
    /**
     * Set once New game is tapped; it blocks all further touch handling and, once gameStarting
     * goes false, ends the screen.
     */
    private boolean newGameStarted = false;
    /**
     * True while the New game button is flying off to the left after being tapped.
     */
    private boolean gameStarting = false;
    /**
     * True until the website button, the last one, has slid into place; while it is true the
     * bubble emitters are moved and restarted every frame.
     */
    private boolean menuAnimating = false;
    /**
     * Controls both whether the hiscores popup is drawn and whether taps on the next arrow page
     * through records.
     */
    private boolean hiscoresVisible = false;

    /**
     * Saved games in descending key order; the keys are read back as millisecond timestamps, so
     * the newest game comes first.
     */
    private NavigableMap hiscoreMap;
    /**
     * Cursor for paging through hiscoreMap; it is rewound whenever the pages run out or the popup
     * is closed.
     */
    private Iterator hiscoreIterator;

    /**
     * Reused for every touch: it holds screen coordinates first, then world coordinates after
     * unproject.
     */
    private Vector3 touchPoint;

    private SpriteBatch batch;

    private Texture waterTexture;
    private Texture wreckTexture;
    private Texture grassTexture;
    private Texture torpedoTexture;
    private Texture nextTexture;
    private Texture popupTexture;

    private Sprite newGameButton;
    private Sprite musicButton;
    private Sprite soundButton;
    private Sprite hiscoresButton;
    private Sprite websiteButton;
    private Sprite buttonShadow;
    private Sprite nextIcon;

    private ParticleEffect bubblesNewGame;
    private ParticleEffect bubblesMusic;
    private ParticleEffect bubblesSound;
    private ParticleEffect bubblesHiscores;
    private ParticleEffect bubblesWebsite;

    private BitmapFont smallFont;

    private Sound newGameSound;
    private Sound toggleSound;

    public MenuScreen(SubmarineGame game) {

        this.game = game;

        viewWidth = Gdx.graphics.getWidth();
        viewHeight = Gdx.graphics.getHeight();

        // These fixed values replace the screen size read just above, so the layout does not
        // depend on the display size.
        viewWidth = 1024f;
        viewHeight = 680f;

        // Thirteen rows in the same order as the statValues lines built below; the two orders must
        // stay in step or labels and values misalign.
        statLabels += "Games played\n";
        statLabels += "Total points\n";
        statLabels += "Total travel\n";
        statLabels += "Subs sunk\n";
        statLabels += "Subs lost\n";
        statLabels += "Reef crashes\n";
        statLabels += "Mines hit\n";
        statLabels += "Torpedo hits\n";
        statLabels += "Torpedoes avoided\n";
        statLabels += "Mines destroyed\n";
        statLabels += "Torpedoes launched\n";
        statLabels += "Torpedoes on target\n";
        statLabels += "Trash collected\n";

        headerText = statLabels;

        // Per-game labels; the first row is the game's date in place of the games-played count, so
        // the list still has 13 rows.
        hiscoreLabels += "Date\n";
        hiscoreLabels += "Score\n";
        hiscoreLabels += "Distance \n";
        hiscoreLabels += "Subs sunk\n";
        hiscoreLabels += "Subs lost\n";
        hiscoreLabels += "Reef crashes\n";
        hiscoreLabels += "Mines hit\n";
        hiscoreLabels += "Torpedo hits\n";
        hiscoreLabels += "Torpedoes avoided\n";
        hiscoreLabels += "Mines destroyed\n";
        hiscoreLabels += "Torpedoes launched\n";
        hiscoreLabels += "Torpedoes on target\n";
        hiscoreLabels += "Trash collected\n";

        // Lifetime totals are read once here; the same 13 lines are rebuilt in render when paging
        // wraps and when the popup closes, so a change to one copy needs the other two.
        statValues += ": " + this.game.scoreStore.getRecordCount() + "\n";
        statValues += ": " + this.game.scoreStore.getTotalPoints() + "\n";
        statValues += ": " + this.game.scoreStore.getDistanceTravelled() + " m\n";
        statValues += ": " + this.game.scoreStore.getSubsSunk() + "\n";
        statValues += ": " + this.game.scoreStore.getSubsLost() + "\n";
        statValues += ": " + this.game.scoreStore.getReefCrashes() + "\n";
        statValues += ": " + this.game.scoreStore.getMinesHit() + "\n";
        statValues += ": " + this.game.scoreStore.getTorpedoHitsReceived() + "\n";
        statValues += ": " + this.game.scoreStore.getTorpedoesAvoided() + "\n";
        statValues += ": " + this.game.scoreStore.getMinesDestroyed() + "\n";
        statValues += ": " + this.game.scoreStore.getTorpedoesLaunched() + "\n";
        statValues += ": " + this.game.scoreStore.getTorpedoesOnTarget() + "\n";
        statValues += ": " + this.game.scoreStore.getTrashCollected() + "\n";

        // descendingMap gives a reverse-ordered view, so the iterator yields the largest key
        // first.
        hiscoreMap = this.game.scoreStore.getScores().descendingMap();
        hiscoreIterator = hiscoreMap.entrySet().iterator();

        touchPoint = new Vector3();

        // The input handler is built on the camera and installed as the global input processor,
        // while render itself still polls Gdx.input for taps.
        camera = new GameCamera(this, viewWidth, viewHeight);
        inputHandler = new InputHandler(camera);
        Gdx.input.setInputProcessor(inputHandler);

        batch = new SpriteBatch();

        waterTexture = new Texture(Gdx.files.internal("data/water.jpg"));
        waterTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        wreckTexture = new Texture(Gdx.files.internal("data/wreck1.png"));
        wreckTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        grassTexture = new Texture(Gdx.files.internal("data/grass2.png"));
        grassTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        torpedoTexture = new Texture(Gdx.files.internal("data/torpedo.png"));
        torpedoTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        nextTexture = new Texture(Gdx.files.internal("data/next128.png"));
        nextTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        popupTexture = new Texture(Gdx.files.internal("data/popupbg.png"));
        popupTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Every button is a copy of this 250 by 60 torpedo sprite. They start off-screen to the
        // right, each 345 further out and 113.33 (a sixth of 680) lower, so they arrive one after
        // another in a column at x of about 200.
        newGameButton = new Sprite(torpedoTexture);
        newGameButton.setSize(250f, 60f);
        newGameButton.setPosition(viewWidth, viewHeight / 3f);

        musicButton = new Sprite(newGameButton);
        musicButton.setPosition(viewWidth + 345f, viewHeight / 6f);

        soundButton = new Sprite(newGameButton);
        soundButton.setPosition(viewWidth + 690f, 0f);

        hiscoresButton = new Sprite(newGameButton);
        // -340 + 226.67 gives a base of -113.33; the website row below lands at -226.67.
        hiscoresButton.setPosition(viewWidth + 1035f, -viewHeight / 2f + (viewHeight / 3f));

        websiteButton = new Sprite(newGameButton);
        websiteButton.setPosition(viewWidth + 1380f, -viewHeight / 2f + (viewHeight / 6f));

        buttonShadow = new Sprite(hiscoresButton);
        buttonShadow.setSize(175f, 60);

        nextIcon = new Sprite(nextTexture);
        nextIcon.setSize(96f, 96f);

        // The first emitter loads the effect settings and its image folder and is parked at
        // (-500,-500) until render moves it; the other four are built from it, so all five share
        // one look.
        bubblesNewGame = new ParticleEffect();
        bubblesNewGame.load(Gdx.files.internal("effects/bubbles2.p"), Gdx.files.internal("data"));
        bubblesNewGame.setPosition(-500, -500);

        bubblesMusic = new ParticleEffect(bubblesNewGame);

        bubblesSound = new ParticleEffect(bubblesNewGame);

        bubblesHiscores = new ParticleEffect(bubblesNewGame);

        bubblesWebsite = new ParticleEffect(bubblesNewGame);

        // Large yellow font for button labels; linear filtering keeps the scaled glyphs smooth.
        // The smaller one below is for popup text.
        font = new BitmapFont();
        font.setColor(Color.YELLOW);
        font.getData().setScale(2.0f);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        smallFont = new BitmapFont();
        smallFont.setColor(Color.YELLOW);
        smallFont.getData().setScale(1.5f);
        smallFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        newGameSound = Gdx.audio.newSound(Gdx.files.internal("data/torpedowoosh.ogg"));

        toggleSound = Gdx.audio.newSound(Gdx.files.internal("data/toggle.ogg"));

        // Starts the slide-in; render clears this flag once the website button has stopped.
        menuAnimating = true;
    }

    @Override
    public final void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Keeps the camera centre from going further left than minus half the viewport width; x is
        // truncated to a whole number.
        if (camera.position.x < -camera.viewportWidth / 2f) {
            camera.position.x = (int) (-camera.viewportWidth / 2f);
        }

        // Together these two checks pin camera y at exactly 0 every frame, so vertical panning has
        // no effect on this screen.
        if (camera.position.y < 0f) {
            camera.position.y = 0f;
        }
        if (camera.position.y > 0f) {
            camera.position.y = 0f;
        }
        // With y at 0 this only fires when the viewport is taller than 1360 units, and it then
        // moves the centre to viewHeight minus half the viewport height.
        if (camera.position.y > viewHeight - camera.viewportHeight / 2f) {
            camera.position.y = viewHeight - (int) (camera.viewportHeight / 2f);
        }

        batch.begin();

        batch.setProjectionMatrix(camera.parallaxMatrix(1f));

        batch.disableBlending();

        // Re-enable blending for other elements
        batch.enableBlending();

        // Water and wreck are both stretched over the whole logical view centred on the origin,
        // from (-512,-340) to (512,340).
        batch.draw(waterTexture, -viewWidth / 2f, -viewHeight / 2f, viewWidth, viewHeight);
        batch.draw(wreckTexture, -viewWidth / 2f, -viewHeight / 2f, viewWidth, viewHeight);

        // Touches are handled only until a game is started, and only on the frame a finger goes
        // down, so holding does not repeat an action.
        if ((!newGameStarted) && (Gdx.input.justTouched())) {
            touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0);
            // Converts the window position into world coordinates so it can be compared with the
            // sprite layout.
            camera.unproject(touchPoint);

            // Next-page area around the arrow icon: x below 200 and y between -170 and 30. The
            // button checks below need x above 204.8, so one tap can't hit both.
            if ((hiscoresVisible) && (touchPoint.x < 200f) && (touchPoint.y > -viewHeight / 2f + (viewHeight / 4f)) && (touchPoint.y < -viewHeight / 2f + (viewHeight / 4f) + 200f)) {

                // Each tap shows the next saved game; after the last one the popup returns to
                // lifetime totals and the iterator restarts, so paging cycles through totals, the
                // newest game, older games, then totals again.
                if (hiscoreIterator.hasNext()) {

                    Map.Entry pairs = (Map.Entry) hiscoreIterator.next();

                    HashMap hs = (HashMap) pairs.getValue();

                    // Game date
                    Long val = (Long) pairs.getKey();

                    // The key is used as epoch milliseconds and read in the device's default time
                    // zone.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(val);

                    // Calendar.MONTH counts from 0, hence the +1; month, day and year are not zero
                    // padded.
                    String formattedDate = (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);

                    // Hour and minute are padded to two digits: hour 7 with minute 5 gives "
                    // 07:05", and hour 10 gives " 10".
                    if (cal.get(Calendar.HOUR_OF_DAY) > 9) {
                        formattedDate += " " + cal.get(Calendar.HOUR_OF_DAY);
                    } else {
                        formattedDate += " 0" + cal.get(Calendar.HOUR_OF_DAY);
                    }

                    if (cal.get(Calendar.MINUTE) > 9) {
                        formattedDate += ":" + cal.get(Calendar.MINUTE);
                    } else {
                        formattedDate += ":0" + cal.get(Calendar.MINUTE);
                    }

                    // Assignment rather than append starts a fresh page; each block below appends
                    // one row in label order.
                    statValues = ": " + formattedDate + "\n";

                    // Score
                    if (hs.get("score") != null) {
                        statValues += ": " + hs.get("score") + "\n";
                    } else {
                        // A missing key shows as ": 0" so the rows stay aligned with the 13
                        // labels.
                        statValues += ": 0\n";
                    }

                    // Distance travelled
                    if (hs.get("distanceTravelled") != null) {
                        // Distance carries the " m" unit only when present; the fallback row is a
                        // bare 0.
                        statValues += ": " + hs.get("distanceTravelled") + " m\n";
                    } else {
                        statValues += ": 0\n";
                    }

                    // Subs sunk
                    if (hs.get("subsSunk") != null) {
                        statValues += ": " + hs.get("subsSunk") + "\n";
                    } else {
                        statValues += ": 0\n";
                    }

                    // Subs lost
                    if (hs.get("subsLost") != null) {
                        statValues += ": " + hs.get("subsLost") + "\n";
                    } else {
                        statValues += ": 0\n";
                    }

                    // Reef crashes
                    if (hs.get("reefCrashes") != null) {
                        statValues += ": " + hs.get("reefCrashes") + "\n";
                    } else {
                        statValues += ": 0\n";
                    }

                    // Mines hit
                    if (hs.get("minesHit") != null) {
                        statValues += ": " + hs.get("minesHit") + "\n";
                    } else {
                        statValues += ": 0\n";
                    }

                    // Torpedo hits received
                    if (hs.get("torpedoHitsReceived") != null) {
                        statValues += ": " + hs.get("torpedoHitsReceived") + "\n";
                    } else {
                        statValues += ": 0\n";
                    }

                    // Torpedoes avoided
                    if (hs.get("torpedoesAvoided") != null) {
                        statValues += ": " + hs.get("torpedoesAvoided") + "\n";
                    } else {
                        statValues += ": 0\n";
                    }

                    // Mines destroyed
                    if (hs.get("minesDestroyed") != null) {
                        statValues += ": " + hs.get("minesDestroyed") + "\n";
                    } else {
                        statValues += ": 0\n";
                    }

                    // Torpedoes launched
                    if (hs.get("torpedoesLaunched") != null) {
                        statValues += ": " + hs.get("torpedoesLaunched") + "\n";
                    } else {
                        statValues += ": 0\n";
                    }

                    if (hs.get("torpedoesOnTarget") != null) {
                        statValues += ": " + hs.get("torpedoesOnTarget") + "\n";
                    } else {
                        statValues += ": 0\n";
                    }
                    // Trash collected
                    if (hs.get("trashCollected") != null) {
                        statValues += ": " + hs.get("trashCollected") + "\n";
                    } else {
                        statValues += ": 0\n";
                    }

                    // Switches the left column to per-game labels so the first row reads Date.
                    headerText = hiscoreLabels;
                } else {
                    // Wrap around: rewind the iterator and show lifetime totals again under their
                    // own labels.
                    hiscoreIterator = hiscoreMap.entrySet().iterator();

                    statValues = ": " + game.scoreStore.getRecordCount() + "\n";
                    statValues += ": " + game.scoreStore.getTotalPoints() + "\n";
                    statValues += ": " + game.scoreStore.getDistanceTravelled() + " m\n";
                    statValues += ": " + game.scoreStore.getSubsSunk() + "\n";
                    statValues += ": " + game.scoreStore.getSubsLost() + "\n";
                    statValues += ": " + game.scoreStore.getReefCrashes() + "\n";
                    statValues += ": " + game.scoreStore.getMinesHit() + "\n";
                    statValues += ": " + game.scoreStore.getTorpedoHitsReceived() + "\n";
                    statValues += ": " + game.scoreStore.getTorpedoesAvoided() + "\n";
                    statValues += ": " + game.scoreStore.getMinesDestroyed() + "\n";
                    statValues += ": " + game.scoreStore.getTorpedoesLaunched() + "\n";
                    statValues += ": " + game.scoreStore.getTorpedoesOnTarget() + "\n";
                    statValues += ": " + game.scoreStore.getTrashCollected() + "\n";

                    headerText = statLabels;
                }

                // Confirmation click for either page change, played only when sound effects are
                // on.
                if (SubmarineGame.soundEnabled) {
                    toggleSound.play(1);
                }

            }

            // Menu buttons: x must be right of 204.8 with no right limit, and y picks the row,
            // each band spanning the 60-unit button height above its base: new game 226.67 to
            // 286.67, music 113.33 to 173.33, sound 0 to 60, hiscores -113.33 to -53.33, website
            // -226.67 to -166.67. The bands are tested even while the buttons are still sliding
            // in.
            if (touchPoint.x > viewWidth / 5f) {
                if (touchPoint.y > viewHeight / 3f && touchPoint.y < viewHeight / 3f + 60f) {
                    // gameStarting drives the fly-off animation further down; newGameStarted stops
                    // further input and later ends the screen.
                    gameStarting = true;
                    newGameStarted = true;

                    // Snapping the button to x 204.8 makes the fly-off always take the same time:
                    // moving 10 per frame, it passes -812 after 102 frames.
                    newGameButton.setPosition(viewWidth / 5f, viewHeight / 3f);
                    newGameButton.draw(batch);

                    if (SubmarineGame.soundEnabled) {
                        newGameSound.play(1);
                    }
                } else if (touchPoint.y > viewHeight / 6f && touchPoint.y < viewHeight / 6f + 60f) {
                    // Music and sound flags are static fields on the game class, so the change is
                    // visible to other code at once. Labels drawn in this branch last only for
                    // this frame; the lasting label comes from the flag below.
                    SubmarineGame.musicEnabled = !SubmarineGame.musicEnabled;

                    if (SubmarineGame.musicEnabled) {
                        font.draw(batch, "Music ON", (viewWidth / 5f) + 30, (viewHeight / 6f) + 40f);
                    } else {
                        font.draw(batch, "Music OFF", (viewWidth / 5f) + 30, (viewHeight / 6f) + 40f);
                    }

                    if (SubmarineGame.soundEnabled) {
                        toggleSound.play(1);
                    }
                } else if (touchPoint.y > 0f && touchPoint.y < 60f) {
                    // The flag is flipped first, so the click below plays when sound has just been
                    // turned on and stays silent when it has just been turned off.
                    SubmarineGame.soundEnabled = !SubmarineGame.soundEnabled;
                    if (SubmarineGame.soundEnabled) {
                        font.draw(batch, "Sound FX ON", (viewWidth / 5f) + 30, 40f);
                    } else {
                        font.draw(batch, "Sound FX OFF", (viewWidth / 5f) + 30, 40f);
                    }

                    if (SubmarineGame.soundEnabled) {
                        toggleSound.play(1);
                    }
                } else if (touchPoint.y > -viewHeight / 2f + (viewHeight / 3f) && touchPoint.y < -viewHeight / 2f + (viewHeight / 3f) + 60f) {
                    // Toggles the popup; when it closes, the iterator and both columns are reset
                    // so the next opening starts on lifetime totals.
                    hiscoresVisible = !hiscoresVisible;

                    if (!hiscoresVisible) {
                        hiscoreIterator = hiscoreMap.entrySet().iterator();

                        headerText = statLabels;

                        statValues = ": " + game.scoreStore.getRecordCount() + "\n";
                        statValues += ": " + game.scoreStore.getTotalPoints() + "\n";
                        statValues += ": " + game.scoreStore.getDistanceTravelled() + " m\n";
                        statValues += ": " + game.scoreStore.getSubsSunk() + "\n";
                        statValues += ": " + game.scoreStore.getSubsLost() + "\n";
                        statValues += ": " + game.scoreStore.getReefCrashes() + "\n";
                        statValues += ": " + game.scoreStore.getMinesHit() + "\n";
                        statValues += ": " + game.scoreStore.getTorpedoHitsReceived() + "\n";
                        statValues += ": " + game.scoreStore.getTorpedoesAvoided() + "\n";
                        statValues += ": " + game.scoreStore.getMinesDestroyed() + "\n";
                        statValues += ": " + game.scoreStore.getTorpedoesLaunched() + "\n";
                        statValues += ": " + game.scoreStore.getTorpedoesOnTarget() + "\n";
                        statValues += ": " + game.scoreStore.getTrashCollected() + "\n";
                    }

                    // Drawn only in the tap frame; the lasting popup is drawn further down while
                    // hiscoresVisible is true.
                    batch.draw(popupTexture, (-viewWidth / 8f), (-viewHeight / 4f), viewWidth / 2f, viewHeight / 2f);

                    if (SubmarineGame.soundEnabled) {
                        toggleSound.play(1);
                    }
                } else if (touchPoint.y > -viewHeight / 2f + (viewHeight / 6f) && touchPoint.y < -viewHeight / 2f + (viewHeight / 6f) + 60f) {
                    if (SubmarineGame.soundEnabled) {
                        toggleSound.play(1);
                    }

                    // Hands the address to the platform's URI handler; the click above has already
                    // been played.
                    Gdx.net.openURI("http://www.nautilab.example");
                }

            }

        }

        // Buttons are drawn every frame at their current positions; the slide and the fly-off only
        // change those positions.
        newGameButton.draw(batch);
        musicButton.draw(batch);
        soundButton.draw(batch);
        hiscoresButton.draw(batch);
        websiteButton.draw(batch);

        // Slide-in: each button moves 15 left per frame while at or right of 204.8. The start
        // offsets are multiples of 15 (345 is 23 times 15), so every button stops at 199, New game
        // after 55 frames and website after 147, and a label appears once its button has stopped.
        if (menuAnimating) {
            if (newGameButton.getX() >= viewWidth / 5f) {
                newGameButton.translateX(-15f);
            } else {
                font.draw(batch, "New game", (viewWidth / 5f) + 30, (viewHeight / 3f) + 40f);
            }

            if (musicButton.getX() >= viewWidth / 5f) {
                musicButton.translateX(-15f);
            } else {
                font.draw(batch, SubmarineGame.musicEnabled ? "Music ON" : "Music OFF", (viewWidth / 5f) + 30, (viewHeight / 6f) + 40f);
            }

            if (soundButton.getX() >= viewWidth / 5f) {
                soundButton.translateX(-15f);
            } else {
                font.draw(batch, SubmarineGame.soundEnabled ? "Sound FX ON" : "Sound FX OFF", (viewWidth / 5f) + 30, 40f);
            }

            if (hiscoresButton.getX() >= viewWidth / 5f) {
                hiscoresButton.translateX(-15f);
            } else {
                font.draw(batch, "Hiscores", (viewWidth / 5f) + 30, -viewHeight / 2f + (viewHeight / 3f) + 40f);
            }

            if (websiteButton.getX() >= viewWidth / 5f) {
                websiteButton.translateX(-15f);
            } else {
                // The website button starts farthest out, so its stop ends the whole slide; its
                // label is drawn only in the idle branch.
                menuAnimating = false;
            }

            // Emitters sit at each button's right end (x + 250) and at mid-height; start is called
            // on every frame of the slide so bubbles keep coming while the buttons move.
            bubblesNewGame.setPosition(newGameButton.getX() + 250f, newGameButton.getY() + (newGameButton.getHeight() / 2f));
            bubblesNewGame.update(Gdx.graphics.getDeltaTime());
            bubblesNewGame.start();
            bubblesNewGame.draw(batch);

            bubblesMusic.setPosition(musicButton.getX() + 250f, musicButton.getY() + (musicButton.getHeight() / 2f));
            bubblesMusic.update(Gdx.graphics.getDeltaTime());
            bubblesMusic.start();
            bubblesMusic.draw(batch);

            bubblesSound.setPosition(soundButton.getX() + 250f, soundButton.getY() + (soundButton.getHeight() / 2f));
            bubblesSound.update(Gdx.graphics.getDeltaTime());
            bubblesSound.start();
            bubblesSound.draw(batch);

            bubblesHiscores.setPosition(hiscoresButton.getX() + 250f, hiscoresButton.getY() + (hiscoresButton.getHeight() / 2f));
            bubblesHiscores.update(Gdx.graphics.getDeltaTime());
            bubblesHiscores.start();
            bubblesHiscores.draw(batch);

            bubblesWebsite.setPosition(websiteButton.getX() + 250f, websiteButton.getY() + (websiteButton.getHeight() / 2f));
            bubblesWebsite.update(Gdx.graphics.getDeltaTime());
            bubblesWebsite.start();
            bubblesWebsite.draw(batch);

        } else {

            // Idle menu, with every label taken from current state; the New game label is hidden
            // once tapped so it doesn't stay behind while the button flies off.
            if (!newGameStarted) {
                font.draw(batch, "New game", (viewWidth / 5f) + 30, (viewHeight / 3f) + 40f);
            }
            if (SubmarineGame.musicEnabled) {
                font.draw(batch, "Music ON", (viewWidth / 5f) + 30, (viewHeight / 6f) + 40f);
            } else {
                font.draw(batch, "Music OFF", (viewWidth / 5f) + 30, (viewHeight / 6f) + 40f);
            }
            if (SubmarineGame.soundEnabled) {
                font.draw(batch, "Sound FX ON", (viewWidth / 5f) + 30, 40f);
            } else {
                font.draw(batch, "Sound FX OFF", (viewWidth / 5f) + 30, 40f);
            }
            font.draw(batch, "Hiscores", (viewWidth / 5f) + 30, -viewHeight / 2f + (viewHeight / 3f) + 40f);
            font.draw(batch, "Nautilab", (viewWidth / 5f) + 30, -viewHeight / 2f + (viewHeight / 6f) + 40f);

            // After the slide the emitters are only updated and drawn, no longer moved or
            // restarted.
            bubblesNewGame.update(Gdx.graphics.getDeltaTime());
            bubblesNewGame.draw(batch);

            bubblesMusic.update(Gdx.graphics.getDeltaTime());
            bubblesMusic.draw(batch);

            bubblesSound.update(Gdx.graphics.getDeltaTime());
            bubblesSound.draw(batch);

            bubblesHiscores.update(Gdx.graphics.getDeltaTime());
            bubblesHiscores.draw(batch);

            bubblesWebsite.update(Gdx.graphics.getDeltaTime());
            bubblesWebsite.draw(batch);
        }

        if (hiscoresVisible) {
            // An exception while drawing the popup is dropped, so the frame still reaches
            // batch.end.
            try {
                // The popup frame sits at (-384,-226.67) and measures 512 by 510; both text
                // columns start 30 below its top at y 253.33, labels 40 in from its left and
                // values 200 further right.
                batch.draw(popupTexture, (-viewWidth / 2f) + (viewWidth / 8f), (-viewHeight / 3f), viewWidth / 2f, viewHeight - (viewHeight / 4f));

                // The arrow sits at (-75,-170), inside the tap area checked near the top of
                // render.
                nextIcon.setPosition(-75f, -viewHeight / 2f + (viewHeight / 4f));
                nextIcon.draw(batch);

                smallFont.draw(batch, headerText, (-viewWidth / 2f) + (viewWidth / 8f) + 40f, (-viewHeight / 3f) + viewHeight - (viewHeight / 4f) - 30);

                smallFont.draw(batch, statValues, (-viewWidth / 2f) + (viewWidth / 8f) + 40f + 200f, (-viewHeight / 3f) + viewHeight - (viewHeight / 4f) - 30);
            } catch (Exception e) {

            }

        }

        // Fly-off: the button moves 10 left per frame, with bubbles restarted at its tail.
        if (gameStarting) {
            newGameButton.translateX(-10f);

            bubblesNewGame.setPosition(newGameButton.getX() + 250f, newGameButton.getY() + (newGameButton.getHeight() / 2f));
            bubblesNewGame.update(Gdx.graphics.getDeltaTime());
            bubblesNewGame.start();
            bubblesNewGame.draw(batch);

            newGameButton.draw(batch);
        }

        // The threshold is 300 past the view's left edge (-812), so the 250-wide button is fully
        // out of view before the screen ends.
        if (newGameButton.getX() < (-viewWidth / 2f) - 300f) {
            gameStarting = false;
        }

        batch.end();

        // Runs after batch.end, so the batch is closed before the menu flag is cleared, the game
        // is reset and finished is set.
        if (newGameStarted && !gameStarting) {
            SubmarineGame.menuActive = false;
            game.resetGame();
            finished = true;
        }
    }

    /**
     * Left empty: the layout uses fixed logical coordinates, and no code here reacts to the window
     * size.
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

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    /**
     * Frees the batch and every texture, effect, sound and font made in the constructor; sprites
     * hold no resources of their own and are not disposed.
     */
    @Override
    public final void dispose() {
        batch.dispose();
        wreckTexture.dispose();
        torpedoTexture.dispose();
        nextTexture.dispose();
        popupTexture.dispose();
        waterTexture.dispose();
        grassTexture.dispose();
        bubblesNewGame.dispose();
        bubblesMusic.dispose();
        bubblesSound.dispose();
        bubblesHiscores.dispose();
        bubblesWebsite.dispose();
        newGameSound.dispose();
        toggleSound.dispose();
        font.dispose();
        smallFont.dispose();
    }
}
