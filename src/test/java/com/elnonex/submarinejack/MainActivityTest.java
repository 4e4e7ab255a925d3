/*
 * Boots MainActivity under Robolectric, with the GL ES 2.0 check shadowed, and checks that the
 * window keeps the screen on and that the activity runs a SubmarineGame.
 */
package com.elnonex.submarinejack;

import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The libGDX Android backend package is listed as instrumented so that Robolectric can put the
 * shadow in place of AndroidGraphics' own method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class MainActivityTest {

	/** The device's part: libGDX asks EGL for GL ES 2.0, which Robolectric can't answer. */
	@Implements(AndroidGraphics.class)
	public static class ShadowAndroidGraphics {
		@Implementation
		protected boolean checkGL20() {
			// Always reporting support lets the backend's setup carry on past the check.
			return true;
		}
	}

	@Test
	public void launchKeepsTheScreenOnAndRunsTheGame() {
		// setup() takes the activity through create, start and resume, so the game is already
		// attached when checked.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(activity.getApplicationListener() instanceof SubmarineGame);
	}
}
