/*
 * Plays each of the five levels through Device, which runs frames, sets the tilt, taps the screen
 * and reads the current screen's fields by name. Each test advances to its level and taps OK past
 * the intro. It then lets the submarine come to harm to check that exactly one life goes. After
 * that it steers with a Pilot or a simple tilt rule until gameOver rises, and checks the score,
 * the stats and the screen that follows. Every loop has a frame cap, so a level that stalls fails
 * its assertions instead of hanging.
 */
package com.elnonex.submarinejack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Polygon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.BattleScreen;
import unnamed.ChestsScreen;
import unnamed.MinesScreen;
import unnamed.TrashScreen;
import unnamed.TunnelScreen;

import java.util.List;

public class LevelsTest {
	private SubmarineGame game;

	@Before
	public void setUp() {
		// A fresh game per test; the tests expect it to open on the tunnel level with three lives.
		game = Device.newGame();
	}

	@After
	public void tearDown() {
		// Deletes the score file a finished game may have saved, so records never carry into the
		// next test.
		Device.SCORE_FILE.delete();
	}

	private Object screen() {
		return Device.screen(game);
	}

	/** Taps the OK button of an intro or end popup, which sits at the camera's x. */
	private void ok() {
		Device.tap(game, Device.cameraX(game) + 100, -100);
	}


	@Test
	public void tunnelCrashCostsOneLifeAndTheEndLeadsToTrash() {
		Object tunnel = screen();
		assertTrue(tunnel instanceof TunnelScreen);
		ok();
		assertFalse(Device.flag(game, "showingInstructions"));

		// Rising into the ceiling's coral crashes the ship.
		Device.tiltX = 0;
		// tiltX 0 climbs, the value Pilot.fly sets for a higher cell; the loop gives up after 600
		// frames.
		for (int i = 0; i < 600 && !Device.flag(game, "exploding"); i++) Device.frame(game);
		assertTrue(Device.flag(game, "exploding"));
		// Three lives drop to two at the crash, and the next check shows no more is lost once the
		// explosion ends.
		assertEquals(2, SubmarineGame.lives);
		for (int i = 0; i < 600 && Device.flag(game, "exploding"); i++) Device.frame(game);
		assertEquals(2, SubmarineGame.lives);

		// The reef's convex hulls are the tunnel's only hazards here; Pilot counts a box
		// overlapping any of them as unsafe.
		final Polygon[] hulls = (Polygon[]) Device.read(tunnel, "reefHulls");
		Pilot.Danger coral = (left, right, bottom, top) -> Pilot.overlaps(hulls, left, right, bottom, top);
		int score = SubmarineGame.score;
		// The ship is 128 wide and 680/6 (about 113.3) high, with its bottom between -340 and 340
		// - 680/6 (about 226.7), moving 4 a frame both ways: round(566.7 / 4) + 1 = 143 depth
		// cells.
		Pilot pilot = new Pilot(128, 680 / 6f, -340, 340 - 680 / 6f, 4, 4, coral);
		for (int i = 0; i < 5000 && !Device.flag(game, "gameOver"); i++) {
			// NaN leaves the depth free, so the pilot only keeps clear of the reef.
			pilot.fly(((Sprite) Device.read(tunnel, "ship")).getX(), Device.number(tunnel, "shipY"), Float.NaN);
			Device.frame(game);
		}
		// The loop ends on gameOver; finished must also be set, so the level was completed, with
		// no second life lost and some points added.
		assertTrue(Device.flag(game, "finished"));
		assertEquals(2, SubmarineGame.lives);
		assertTrue(SubmarineGame.score > score);
		assertEquals(1, (int) game.stats.get("reefCrashes"));
		// The tunnel is the first level, so the run's total equals the whole score.
		assertEquals(SubmarineGame.score, (int) game.stats.get("totalPoints"));
		assertNotNull(game.stats.get("distanceTravelled"));
		ok();
		assertTrue(screen() instanceof TrashScreen);
	}

	@Test
	public void trashCollectedByTiltLeadsToMines() {
		// One advance past the tunnel reaches the trash level.
		game.advanceScreen();
		Object trash = screen();
		assertTrue(trash instanceof TrashScreen);
		ok();
		assertFalse(Device.flag(game, "showingIntro"));

		final List<Sprite> pieces = (List<Sprite>) Device.read(trash, "trashSprites");
		Device.tiltY = 9;
		for (int i = 0; i < 3000 && !Device.flag(game, "showingEnd"); i++) {
			float x = ((Sprite) Device.read(trash, "submarineSprite")).getX(), y = Device.number(trash, "submarineY");
			Sprite next = null;
			for (Sprite piece : pieces) {
				// Takes the nearest piece more than 64 past the submarine's x: with x at 0 and
				// pieces at 60, 150 and 200, 60 is too close, so 150 is chosen.
				if (piece.getX() > x + 64 && (next == null || piece.getX() < next.getX())) next = piece;
			}
			// Aims the submarine's bottom 56 below the piece's bottom; with nothing left ahead it
			// holds its depth.
			float wanted = next == null ? y : next.getY() - 56;
			Device.tiltToward(y, wanted);
			Device.frame(game);
		}
		assertTrue(Device.flag(game, "finished"));
		int collected = (Integer) game.stats.get("trashCollected");
		assertTrue(collected > 0);
		// Every piece is worth 2500 and nothing else scores here, so 4 pieces give 10000.
		assertEquals(2500 * collected, SubmarineGame.score);
		assertEquals(SubmarineGame.score, (int) game.stats.get("totalPoints"));
		ok();
		assertTrue(screen() instanceof MinesScreen);
	}

	@Test
	public void minesCostALifeAndThreeHitsSinkTheEnemy() {
		game.advanceScreen();
		// Two advances: tunnel, then trash, then mines.
		game.advanceScreen();
		final Object mines = screen();
		assertTrue(mines instanceof MinesScreen);
		ok();
		assertFalse(Device.flag(game, "showingIntro"));
		// Four subs sunk in earlier rounds: the fifth earns the award.
		game.stats.put("subsSunk", 4);

		// Holding still, the submarine runs into a mine.
		for (int i = 0; i < 3000 && SubmarineGame.lives == 3; i++) Device.frame(game);
		// Holding still must cost exactly one life and count one mine hit.
		assertEquals(2, SubmarineGame.lives);
		assertEquals(1, Device.number(mines, "minesHit"), 0);

		final List<Sprite> field = (List<Sprite>) Device.read(mines, "mines");
		Pilot pilot = minesPilot(field);
		for (int i = 0; i < 20000 && !Device.flag(game, "gameOver"); i++) {
			// playerX less 100 is the left edge that Pilot and the firing test take as x.
			float x = Device.number(mines, "playerX") - 100, y = Device.number(mines, "playerY");
			float enemy = ((Sprite) Device.read(mines, "enemySprite")).getY();
			// Fires when a mine is in the torpedo's path or the enemy is within 40 of the player's
			// depth; the pilot meanwhile steers toward the enemy's y.
			boolean aimed = minesMove(pilot, field, x, y, enemy) || Math.abs(y - enemy) < 40;
			// One torpedo at a time and none while the player is destroyed; otherwise a plain
			// frame runs.
			if (aimed && !Device.flag(game, "torpedoInFlight") && !Device.flag(game, "playerDestroyed")) Device.tap(game, Device.cameraX(game), 0);
			else Device.frame(game);
		}
		assertEquals(3, Device.number(mines, "torpedoHits"), 0);
		// Three hits must bring at least 75000, leaving room for points from mines shot on the
		// way.
		assertTrue(SubmarineGame.score >= 75000);
		assertTrue(SubmarineGame.lives > 0);
		// The four preset plus this sinking make five, which sets subAwardEarned to 1.
		assertEquals(5, (int) game.stats.get("subsSunk"));
		assertEquals(1, (int) game.stats.get("subAwardEarned"));
		assertTrue(game.stats.get("minesHit") >= 1);
		assertEquals(SubmarineGame.score, (int) game.stats.get("totalPoints"));
		ok();
		assertTrue(screen() instanceof BattleScreen);
	}

	@Test
	public void battleHitCostsALifeAndThreeHitsSinkTheEnemy() {
		// Three advances: tunnel, trash, mines, then battle.
		for (int i = 0; i < 3; i++) game.advanceScreen();
		Object battle = screen();
		assertTrue(battle instanceof BattleScreen);
		ok();
		assertFalse(Device.flag(game, "showingHelp"));
		game.stats.put("subsSunk", 4);

		// Sitting level with the enemy draws its torpedo.
		for (int i = 0; i < 5000 && SubmarineGame.lives == 3; i++) {
			float y = Device.number(battle, "playerY");
			float enemy = ((Sprite) Device.read(battle, "enemySprite")).getY();
			// While the enemy's torpedo flies the target is the current y, so the submarine holds
			// still in its path; otherwise it follows the enemy.
			Device.tiltToward(y, Device.flag(game, "enemyTorpedoInFlight") ? y : enemy);
			Device.frame(game);
		}
		assertEquals(2, SubmarineGame.lives);

		for (int i = 0; i < 20000 && !Device.flag(game, "gameOver"); i++) {
			battleMove(battle);
			float y = Device.number(battle, "playerY");
			float enemy = ((Sprite) Device.read(battle, "enemySprite")).getY();
			// Fires only from 10 to 70 above the enemy, the band battleMove keeps by aiming 40
			// above it.
			if (y - enemy > 10 && y - enemy < 70 && !Device.flag(game, "torpedoInFlight") && !Device.flag(game, "playerExploding")) Device.tap(game, Device.cameraX(game), 0);
			else Device.frame(game);
		}
		assertEquals(3, Device.number(battle, "hits"), 0);
		// Exactly 75000: three hits and nothing else scoring on this level.
		assertEquals(75000, SubmarineGame.score);
		assertEquals(5, (int) game.stats.get("subsSunk"));
		assertEquals(1, (int) game.stats.get("subAwardEarned"));
		// Hits received equal the lives lost, the forced one included.
		assertEquals(3 - SubmarineGame.lives, (int) game.stats.get("torpedoHitsReceived"));
		assertEquals(3, (int) game.stats.get("torpedoesOnTarget"));
		assertEquals(SubmarineGame.score, (int) game.stats.get("totalPoints"));
		ok();
		assertTrue(screen() instanceof ChestsScreen);
	}

	@Test
	public void chestsCrashCostsALifeAndFiveChestsReachTheEnd() {
		for (int i = 0; i < 4; i++) game.advanceScreen();
		Object chests = screen();
		assertTrue(chests instanceof ChestsScreen);
		ok();
		assertFalse(Device.flag(game, "inMenu"));

		// Holding level, the submarine runs into the first wreck or a mine.
		for (int i = 0; i < 3000 && SubmarineGame.lives == 3; i++) Device.frame(game);
		assertEquals(2, SubmarineGame.lives);

		Pilot pilot = chestsPilot(chests);
		for (int i = 0; i < 20000 && !Device.flag(game, "gameOver"); i++) {
			// Fires when chestsMove sees a mine ahead, one torpedo at a time and not while
			// sinking.
			if (chestsMove(chests, pilot) && !Device.flag(game, "torpedoInFlight") && !Device.flag(game, "sinking")) Device.tap(game, Device.cameraX(game), 0);
			else Device.frame(game);
		}
		assertTrue(SubmarineGame.lives > 0);
		assertTrue(Device.number(chests, "chestsCollected") >= 5);
		// Five chests must bring at least 5 * 13750 = 68750 points.
		assertTrue(SubmarineGame.score >= 5 * 13750);
		assertEquals(SubmarineGame.score, (int) game.stats.get("totalPoints"));
		assertNotNull(game.stats.get("distanceTravelled"));
		ok();
		// After the chests level play returns to the tunnel, now round 2 with speedBase 2.
		assertTrue(screen() instanceof TunnelScreen);
		assertEquals(2, SubmarineGame.round);
		assertEquals(2, Device.number(screen(), "speedBase"), 0);
	}

	/**
	 * Same ship and depth range as the tunnel's pilot, but moving 5 a frame vertically:
	 * round(566.7 / 5) + 1 = 114 cells. A mine counts when its centre is more than 20 inside the
	 * box horizontally and within 104 of its mid-height; wrecks count by hull overlap.
	 */
	private static Pilot chestsPilot(Object chests) {
		final List<Sprite> field = (List<Sprite>) Device.read(chests, "mines");
		final Polygon[] wrecks = (Polygon[]) Device.read(chests, "wreckHulls");
		return new Pilot(128, 680 / 6f, -340, 340 - 680 / 6f, 4, 5, (left, right, bottom, top) -> {
			float middle = (bottom + top) / 2;
			for (Sprite mine : field) {
				float x = mine.getX() + mine.getWidth() / 2, y = mine.getY() + mine.getHeight() / 2;
				if (x > left + 20 && x < right - 20 && y > middle - 104 && y < middle + 104) return true;
			}
			return Pilot.overlaps(wrecks, left, right, bottom, top);
		});
	}

	/** Steers for the next chest ahead; returns whether a torpedo now would hit a mine ahead. */
	private static boolean chestsMove(Object chests, Pilot pilot) {
		// Aims 20 above the bottom of the nearest chest more than 20 ahead of the left edge; with
		// none ahead, NaN leaves depth free.
		float x = Device.number(chests, "submarineX") - 100, y = Device.number(chests, "submarineY");
		Sprite next = null;
		for (Sprite chest : (List<Sprite>) Device.read(chests, "chests")) {
			if (chest.getX() > x + 20 && (next == null || chest.getX() < next.getX())) next = chest;
		}
		float wanted = next == null ? Float.NaN : next.getY() + 20;
		pilot.fly(x, y, wanted);
		for (Sprite mine : (List<Sprite>) Device.read(chests, "mines")) {
			// A mine, taken as an 85 square, is in the line of fire when it reaches past x + 64,
			// starts before x + 700 and overlaps y + 28 to y + 92: at y 0, a mine with bottom 10
			// spans 10 to 95 and counts.
			if (mine.getX() + 85 > x + 64 && mine.getX() < x + 700 && mine.getY() < y + 92 && mine.getY() + 85 > y + 28) return true;
		}
		return false;
	}

	/** Keeps just above the enemy, out of its line of fire, and clears a torpedo on its way. */
	private static void battleMove(Object battle) {
		float y = Device.number(battle, "playerY");
		// Aims 40 above the enemy, out of its line of fire.
		float wanted = ((Sprite) Device.read(battle, "enemySprite")).getY() + 40;
		if ((Boolean) Device.read(battle, "enemyTorpedoInFlight")) {
			// A torpedo from 30 below to 140 above the player's y is dodged to 10 above it in two
			// cases: when the player is already above torpedo - 56 and that target stays below 340
			// - 680/6, or when going 125 below would pass -340. Otherwise the target is 125 below.
			// At y 0 with the torpedo at 20, the target is 30.
			float torpedo = ((Sprite) Device.read(battle, "enemyTorpedoSprite")).getY();
			// Out of its way by the nearer side: the hit test reads where the sprite was placed
			// up to half a second before, so the submarine must be clear early.
			if (torpedo > y - 30 && torpedo < y + 140) wanted = y > torpedo - 56 && torpedo + 10 < 340 - 680 / 6f || torpedo - 125 < -340 ? torpedo + 10 : torpedo - 125;
		}
		Device.tiltToward(y, wanted);
	}

	/** A pilot for the submarine scrolling 4 units a frame, clear of the mines' reach. */
	static Pilot minesPilot(final List<Sprite> field) {
		// Bottom y is kept between -340 + 680/6 and 340 - 680/3 (about -226.7 to 113.3), giving
		// 340 / 4 + 1 = 86 cells. A mine counts from 40 before the box's left to 60 past its
		// right, within 104 of its mid-height.
		return new Pilot(128, 680 / 6f, -340 + 680 / 6f, 340 - 680 / 3f, 4, 4, (left, right, bottom, top) -> {
			float middle = (bottom + top) / 2;
			for (Sprite mine : field) {
				float x = mine.getX() + mine.getWidth() / 2, y = mine.getY() + mine.getHeight() / 2;
				if (x > left - 40 && x < right + 60 && y > middle - 104 && y < middle + 104) return true;
			}
			return false;
		});
	}

	/** Steers toward the wanted depth; returns whether a torpedo now would hit a mine ahead. */
	static boolean minesMove(Pilot pilot, List<Sprite> field, float x, float y, float wanted) {
		pilot.fly(x, y, wanted);
		for (Sprite mine : field) {
			// The same firing box as in chestsMove.
			if (mine.getX() + 85 > x + 64 && mine.getX() < x + 700 && mine.getY() < y + 92 && mine.getY() + 85 > y + 28) return true;
		}
		return false;
	}
}
