/*
 * Plays whole game sessions through Device and checks the results. Each test gets a freshly
 * started game, drives it with taps, tilt and bounded frame loops, and reads private screen fields
 * and the saved score file. tearDown deletes the score file so the next test's ScoreStore starts
 * empty.
 */
package com.elnonex.submarinejack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.MinesScreen;

import java.util.HashMap;

public class GameTest {
	private SubmarineGame game;

	@Before
	public void setUp() {
		game = Device.newGame();
	}

	@After
	public void tearDown() {
		Device.SCORE_FILE.delete();
	}



	@Test
	public void pauseButtonAndTheAppsPauseStopTheLevel() {
		// A tap at world (100, -100) on the first screen; the frames that follow expect play to be
		// running.
		Device.tap(game, 100, -100);
		Device.tiltX = 4.5f;
		Device.tiltY = 2;
		Device.frames(game, 300);
		// Camera x plus 460 is 52 units left of the right edge of the 1024-wide view.
		Device.tap(game, Device.cameraX(game) + 460, 290);
		assertTrue(Device.flag(game, "paused"));
		int score = SubmarineGame.score;
		float x = Device.number(Device.screen(game), "shipX");
		Device.frames(game, 60);
		assertEquals(score, SubmarineGame.score);
		// A delta of 0 demands that the ship did not move at all while paused.
		assertEquals(x, Device.number(Device.screen(game), "shipX"), 0);

		Device.tap(game, Device.cameraX(game) + 460, 290);
		assertFalse(Device.flag(game, "paused"));
		Device.frames(game, 10);
		assertTrue(SubmarineGame.score > score);

		// The application's own pause must pause the level just as the button does.
		game.pause();
		assertTrue(Device.flag(game, "paused"));
	}

	@Test
	public void gameOverSavesTheRunAndReturnsToTheMenu() {
		Device.tap(game, 100, -100);
		// Rising into the ceiling's coral, three times.
		Device.tiltX = 0;
		// The 3000-frame cap makes a run that never ends fail instead of hanging.
		for (int i = 0; i < 3000 && !Device.flag(game, "gameOver"); i++) Device.frame(game);
		assertEquals(0, SubmarineGame.lives);
		int score = SubmarineGame.score;
		assertTrue(score > 0);
		Device.tap(game, Device.cameraX(game) + 100, -100);
		assertTrue(Device.screen(game) instanceof MenuScreen);

		ScoreStore store = new ScoreStore();
		// Exactly one record, because the score file was deleted before this game started.
		assertEquals(1, store.getRecordCount());
		HashMap run = (HashMap) store.getScores().firstEntry().getValue();
		assertEquals(score, run.get("score"));
		assertEquals(3, run.get("reefCrashes"));
		// The menu's statistics text must open with the run count 1 and then this score.
		assertTrue(((String) Device.read(Device.screen(game), "statValues")).startsWith(": 1\n: " + score + "\n"));
	}

	@Test
	public void leavingMidGameSavesTheRunSoFar() {
		game.advanceScreen();
		Device.tap(game, 100, -100);
		Device.tiltY = 9;
		for (int i = 0; i < 3000 && !Device.flag(game, "showingEnd"); i++) Device.frame(game);
		Device.tap(game, Device.cameraX(game) + 100, -100);
		assertTrue(Device.screen(game) instanceof MinesScreen);
		game.dispose();

		// Saved runs are keyed by the game's startTime, so this finds the run left unfinished when
		// the screen changed.
		HashMap run = (HashMap) new ScoreStore().getScores().get(game.startTime);
		assertNotNull(run);
		assertEquals(game.stats.get("trashCollected"), run.get("trashCollected"));
		assertEquals(game.stats.get("totalPoints"), run.get("totalPoints"));
	}
}
