/*
 * Pins down level behaviours, one test each: the pause icon, losing a life at the end of the mines
 * map, how battle hits are counted, staying paused across an app resume on every level, the path
 * past the last wreck, and textures freed when levels change. Tests reach a level with startLevel
 * and reuse LevelsTest's mines pilot and Device's frame and tap helpers.
 */
package com.elnonex.submarinejack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.BattleScreen;

import java.util.List;

/** The level faults that were mended: each fails on the first commit's behaviour. */
public class SlipsTest {
	private SubmarineGame game;

	@Before
	public void setUp() {
		game = Device.newGame();
	}

	@After
	public void tearDown() {
		Device.SCORE_FILE.delete();
	}

	private void startLevel(int index) {
		for (int i = 0; i < index; i++) game.advanceScreen();
		// Clears the level's intro popup at (100, -100), the spot LevelsTest.ok taps when the
		// camera's x is 0.
		Device.tap(game, 100, -100);
	}


	@Test
	public void pauseIconPausesTheBattleAtItsStart() {
		startLevel(3);
		// The pause icon stands at (460, 290).
		Device.tap(game, 460, 290);
		assertTrue(Device.flag(game, "paused"));
	}

	@Test
	public void reachingTheMinesMapEndCostsOneLife() {
		int lives = 0;
		// A player who arrives with a single life tells nothing: such a try is played again.
		for (int attempt = 0; attempt < 5 && lives < 2; attempt++) {
			game.resetGame();
			startLevel(2);
			Object mines = Device.screen(game);
			List<Sprite> field = (List<Sprite>) Device.read(mines, "mines");
			Pilot pilot = LevelsTest.minesPilot(field);
			while (Device.number(mines, "playerX") < 10624 && SubmarineGame.lives > 0 && !Device.flag(game, "finished")) {
				// Lives are recorded before each step, so after the loop they hold the count from
				// just before the last frame.
				lives = SubmarineGame.lives;
				float x = Device.number(mines, "playerX") - 100, y = Device.number(mines, "playerY");
				float enemy = ((Sprite) Device.read(mines, "enemySprite")).getY();
				if (LevelsTest.minesMove(pilot, field, x, y, enemy) && !Device.flag(game, "torpedoInFlight") && !Device.flag(game, "playerDestroyed")) Device.tap(game, Device.cameraX(game), 0);
				else Device.frame(game);
			}
			// A try that finishes the level never met the map end, so it is discarded by zeroing
			// lives.
			if (Device.flag(game, "finished")) lives = 0;
		}
		assertTrue(lives > 1);
		// Waits up to 200 frames for the destruction to play out before the life is checked.
		for (int i = 0; i < 200 && Device.flag(game, "playerDestroyed"); i++) Device.frame(game);
		assertEquals(lives - 1, SubmarineGame.lives);
	}


	@Test
	public void battleHitsAreNotAvoidedAndALostDuelSinksNoSub() {
		startLevel(3);
		Object battle = Device.screen(game);
		int avoided = -1;
		for (int i = 0; i < 20000 && !Device.flag(game, "gameOver"); i++) {
			// Sits level with the enemy, in its line of fire.
			float y = Device.number(battle, "playerY");
			float enemy = ((Sprite) Device.read(battle, "enemySprite")).getY();
			Device.tiltToward(y, Device.flag(game, "enemyTorpedoInFlight") ? y : enemy);
			int lives = SubmarineGame.lives;
			int before = (int) Device.number(battle, "torpedoesAvoided");
			Device.frame(game);
			// At the first hit the avoided count from just before that frame is kept, and 5 frames
			// later the hit must not also count as avoided.
			if (lives == 3 && SubmarineGame.lives == 2) {
				avoided = before;
				Device.frames(game, 5);
				assertEquals(1, Device.number(battle, "hitsReceived"), 0);
				assertEquals(avoided, Device.number(battle, "torpedoesAvoided"), 0);
			}
		}
		assertTrue(avoided >= 0);
		// Holding in the line of fire loses all three lives, and the lost duel records no sunk
		// sub.
		assertEquals(0, SubmarineGame.lives);
		assertNull(game.stats.get("subsSunk"));
		assertEquals(3, (int) game.stats.get("torpedoHitsReceived"));
	}

	@Test(timeout = 60000)
	public void eachLevelPausesByItsIconAndAnAppResumeKeepsItPaused() {
		for (int level = 0; level < 5; level++) {
			game.resetGame();
			startLevel(level);
			// The same icon spot as in the battle test, measured here from the camera's x.
			Device.tap(game, Device.cameraX(game) + 460, 290);
			assertTrue(Device.flag(game, "paused"));
			Screen screen = (Screen) Device.screen(game);
			// A resume with no finger down must leave the game paused.
			screen.resume();
			assertTrue(Device.flag(game, "paused"));
			// A finger on the play icon as the app comes back plays on.
			Device.touch(game, Device.cameraX(game) + 460, 290);
			screen.resume();
			// Lifted again so the touch does not carry into the next level's taps.
			Device.touched = false;
			assertFalse(Device.flag(game, "paused"));
		}
	}

	@Test
	public void theChestsLastWreckStandsOnTheSeaFloor() {
		startLevel(4);
		Object chests = Device.screen(game);
		// Along the top, above every mine and wreck, past the last wreck area.
		Device.tiltX = 0;
		// tiltX 0 climbs to the top, with tiltY at 9 as in the trash test.
		Device.tiltY = 9;
		// At most 2000 frames to pass x 9600; all three lives must remain.
		for (int i = 0; i < 2000 && Device.number(chests, "submarineX") < 9600; i++) Device.frame(game);
		assertEquals(3, SubmarineGame.lives);
		assertTrue(Device.number(chests, "submarineX") >= 9600);
	}

	@Test
	public void goingRoundTheLevelsLeavesNoTextureBehind() {
		startLevel(3);
		// Count taken on the battle level; five advances go round the five levels back to battle,
		// so the count must match.
		int textures = Texture.getNumManagedTextures();
		for (int i = 0; i < 5; i++) game.advanceScreen();
		assertTrue(Device.screen(game) instanceof BattleScreen);
		assertEquals(textures, Texture.getNumManagedTextures());
	}
}
