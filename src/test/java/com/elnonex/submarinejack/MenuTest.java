/*
 * Drives the menu of a real SubmarineGame: waits for its buttons to slide in, then taps them and
 * checks the sound settings, the hiscores panel, the website request and the move to the first
 * level. The hiscores test writes records through ScoreStore before the game is created, so the
 * menu reads them back; tearDown deletes that file afterwards.
 */
package com.elnonex.submarinejack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Sprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.MenuScreen;
import unnamed.TunnelScreen;

import java.util.Calendar;
import java.util.HashMap;

public class MenuTest {
	private SubmarineGame game;

	@Before
	public void setUp() {
		// Only Device.start here, not newGame: each test builds its own game in startMenu, after
		// any records are saved.
		Device.start();
	}

	@After
	public void tearDown() {
		Device.SCORE_FILE.delete();
	}

	/** Starts the game and lets the menu's buttons slide in. */
	private void startMenu() {
		game = new SubmarineGame();
		game.create();
		// 150 frames are enough for the slide-in to end, as the first test checks.
		Device.frames(game, 150);
	}

	private String panel() {
		return (String) Device.read(Device.screen(game), "statValues");
	}

	@Test
	public void buttonsSlideInAndComeToRest() {
		startMenu();
		Object menu = Device.screen(game);
		assertTrue(menu instanceof MenuScreen);
		assertFalse((Boolean) Device.read(menu, "menuAnimating"));
		for (String button : new String[] {"newGameButton", "musicButton", "soundButton", "hiscoresButton", "websiteButton"}) {
			// Every button comes to rest at x 199, within 0.01.
			assertEquals(button, 199f, ((Sprite) Device.read(menu, button)).getX(), 0.01f);
		}
	}

	@Test
	public void musicAndSoundButtonsEachFlipOnlyTheirOwnSetting() {
		startMenu();
		// The buttons share one x and differ by y: new game at 250, music 140, sound 30, hiscores
		// -80, website -200.
		Device.tap(game, 300, 140);
		assertFalse(SubmarineGame.musicEnabled);
		assertTrue(SubmarineGame.soundEnabled);
		Device.tap(game, 300, 140);
		assertTrue(SubmarineGame.musicEnabled);

		Device.tap(game, 300, 30);
		assertFalse(SubmarineGame.soundEnabled);
		assertTrue(SubmarineGame.musicEnabled);
		Device.tap(game, 300, 30);
		assertTrue(SubmarineGame.soundEnabled);
	}

	@Test
	public void hiscoresShowTheTotalsThenEachGameNewestFirst() {
		ScoreStore saved = new ScoreStore();
		Calendar older = Calendar.getInstance();
		older.set(2024, Calendar.MARCH, 5, 9, 7);
		Calendar newer = Calendar.getInstance();
		newer.set(2025, Calendar.NOVEMBER, 21, 18, 45);
		saved.getScores().put(older.getTimeInMillis(), record(1200, 300));
		saved.getScores().put(newer.getTimeInMillis(), record(4500, 800));
		saved.save();

		startMenu();
		Device.tap(game, 300, -80);
		assertTrue((Boolean) Device.read(Device.screen(game), "hiscoresVisible"));
		// The first page shows totals over both records: 2 games, 1200 + 4500 = 5700 points, 300 +
		// 800 = 1100 m.
		assertTrue(panel().startsWith(": 2\n: 5700\n: 1100 m\n"));

		// Each tap at (0, -100) pages on: the newest game, then the older one, then back round to
		// the totals. Dates show month and day unpadded and the time as two-digit hours and
		// minutes.
		Device.tap(game, 0, -100);
		assertTrue(panel().startsWith(": 11/21/2025 18:45\n: 4500\n: 800 m\n"));
		Device.tap(game, 0, -100);
		assertTrue(panel().startsWith(": 3/5/2024 09:07\n: 1200\n: 300 m\n"));
		Device.tap(game, 0, -100);
		assertTrue(panel().startsWith(": 2\n: 5700\n"));
	}

	private static HashMap<String, Integer> record(int points, int distance) {
		HashMap<String, Integer> record = new HashMap<String, Integer>();
		record.put("score", points);
		record.put("totalPoints", points);
		record.put("distanceTravelled", distance);
		return record;
	}

	@Test
	public void websiteButtonOpensTheStudiosAddress() {
		startMenu();
		Device.tap(game, 300, -200);
		assertEquals("http://www.nautilab.example", Device.openedUris.get(0));
	}

	@Test
	public void newGameLeavesWithATorpedoThenStartsTheTunnel() {
		startMenu();
		SubmarineGame.score = 999;
		SubmarineGame.lives = 1;
		Device.tap(game, 300, 250);
		Device.frames(game, 50);
		// After 50 frames the menu is still up with the new-game button moved off past x 0; 60
		// more frames lead to the tunnel.
		assertTrue(Device.screen(game) instanceof MenuScreen);
		assertTrue(((Sprite) Device.read(Device.screen(game), "newGameButton")).getX() < 0);
		Device.frames(game, 60);
		assertTrue(Device.screen(game) instanceof TunnelScreen);
		// Starting resets the static score and lives set before the tap, sets round to 1 and
		// empties the stats.
		assertEquals(0, SubmarineGame.score);
		assertEquals(3, SubmarineGame.lives);
		assertEquals(1, SubmarineGame.round);
		assertTrue(game.stats.isEmpty());
	}
}
