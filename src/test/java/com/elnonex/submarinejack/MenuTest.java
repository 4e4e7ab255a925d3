package com.elnonex.submarinejack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Sprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.MenuScreen;

public class MenuTest {
	private SubmarineGame game;

	@Before
	public void setUp() {
		Device.start();
		game = new SubmarineGame();
		game.create();
	}

	@After
	public void tearDown() {
		Device.SCORE_FILE.delete();
	}

	@Test
	public void buttonsSlideInAndComeToRest() {
		Object menu = Device.screen(game);
		assertTrue(menu instanceof MenuScreen);
		assertTrue((Boolean) Device.read(menu, "menuAnimating"));
		Device.frames(game, 150);
		assertFalse((Boolean) Device.read(menu, "menuAnimating"));
		for (String button : new String[] {"newGameButton", "musicButton", "soundButton", "hiscoresButton", "websiteButton"}) {
			assertEquals(button, 199f, ((Sprite) Device.read(menu, button)).getX(), 0.01f);
		}
	}
}
