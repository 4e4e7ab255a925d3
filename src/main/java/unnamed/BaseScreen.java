/*
 * Holds fields that every screen shares and leaves all Screen callbacks to subclasses, which read
 * and write these fields from their own render loops.
 */
package unnamed;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.elnonex.submarinejack.GameCamera;
import com.elnonex.submarinejack.InputHandler;
import com.elnonex.submarinejack.SubmarineGame;

/**
 * What every screen shares: the game it belongs to, its camera and input, its font, whether it
 * has finished, and the frame-time speed scale with the frame rate behind it.
 */
public abstract class BaseScreen implements Screen {
	/**
	 * BattleScreen reaches the game's stats map and advanceScreen through this reference.
	 */
	public SubmarineGame game;
	protected GameCamera camera;
	protected InputHandler inputHandler;
	protected BitmapFont font;
	/**
	 * Set once a duel is decided. BattleScreen keeps it set after that.
	 */
	protected boolean finished;
	// A frame of 10 ms or less keeps the previous value, so it starts at the neutral one.
	protected float speedScale = 1f;
	/**
	 * Refreshed each unpaused frame from the backend's frame counter. It is only stored, never
	 * read.
	 */
	protected int fps;
}
