/*
 * Checks ScoreStore's totals: an empty store when no file exists, and, after a save, sums over
 * every record read back by a second store, with a key absent from every record giving 0.
 */
package com.elnonex.submarinejack;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.HashMap;

public class ScoreStoreTest {
	@Before
	public void setUp() {
		Device.start();
	}

	@After
	public void tearDown() {
		Device.SCORE_FILE.delete();
	}

	@Test
	public void withNoFileThereAreNoGamesAndNoTotals() {
		ScoreStore store = new ScoreStore();
		assertEquals(0, store.getRecordCount());
		assertEquals(0, store.getTotalPoints());
		assertEquals(0, store.getSubsSunk());
	}

	@Test
	public void totalsSumEverySavedRunAndCountAMissingKeyAsNothing() {
		ScoreStore store = new ScoreStore();
		HashMap<String, Integer> first = new HashMap<String, Integer>();
		first.put("totalPoints", 1000);
		first.put("distanceTravelled", 250);
		first.put("subsSunk", 1);
		first.put("minesHit", 2);
		HashMap<String, Integer> second = new HashMap<String, Integer>();
		second.put("totalPoints", 300);
		second.put("torpedoHitsReceived", 3);
		store.getScores().put(1000L, first);
		store.getScores().put(2000L, second);
		store.save();

		// A new store must read back what the first one wrote.
		ScoreStore read = new ScoreStore();
		assertEquals(2, read.getRecordCount());
		// 1000 + 300; each other total comes from a single record, and trashCollected is in
		// neither, so it gives 0.
		assertEquals(1300, read.getTotalPoints());
		assertEquals(250, read.getDistanceTravelled());
		assertEquals(1, read.getSubsSunk());
		assertEquals(2, read.getMinesHit());
		assertEquals(3, read.getTorpedoHitsReceived());
		assertEquals(0, read.getTrashCollected());
	}
}
