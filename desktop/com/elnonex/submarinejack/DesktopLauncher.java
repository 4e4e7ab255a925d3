// Stands in for the phone: runs the real SubmarineGame in a 1024 x 680 window on libGDX's
// desktop backend, paced at 60 frames a second like the phone's display. The arrow keys stand in
// for tilting the phone: Up rises, Down sinks, neither holds the depth; Right goes forward, Left back.
package com.elnonex.submarinejack;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import java.io.File;

/**
 * Runs SubmarineGame in a desktop window and feeds the arrow keys in through the accelerometer
 * readings.
 */
public final class DesktopLauncher {
	public static void main(String[] args) {
		// Android makes the app's data folder at install; ScoreStore writes its file there.
		new File("/data/data/com.elnonex.submarinejack").mkdirs();

		// The window matches the fixed 1024 by 680 world size that BattleScreen sets for itself.
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(1024, 680);
		config.setForegroundFPS(60);
		// The anonymous subclass replaces only the input object. The game keeps calling the usual
		// accelerometer methods and gets key-driven values back.
		new Lwjgl3Application(new SubmarineGame(), config) {
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window) {
				return new DefaultLwjgl3Input(window) {
					@Override
					public float getAccelerometerX() {
						// Up gives 0, below BattleScreen's rise threshold of 3. Down gives 9,
						// above its sink threshold of 6. Neither gives 4.5, inside the 3 to 6 band
						// that holds depth. Up wins when both keys are held.
						return isKeyPressed(Keys.UP) ? 0 : isKeyPressed(Keys.DOWN) ? 9 : 4.5f;
					}

					@Override
					public float getAccelerometerY() {
						// Right gives 4, above the forward threshold of 1. Left gives -4, below
						// -1. Neither gives 0, which leaves the hull still. Right wins when both
						// keys are held.
						return isKeyPressed(Keys.RIGHT) ? 4 : isKeyPressed(Keys.LEFT) ? -4 : 0;
					}
				};
			}
		};
	}
}
