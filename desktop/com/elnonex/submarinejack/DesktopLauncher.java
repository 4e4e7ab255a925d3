// Stands in for the phone: runs the real SubmarineGame in a 1024 x 680 window on libGDX's
// desktop backend. There is no accelerometer here, so tilt reads 0.
package com.elnonex.submarinejack;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.io.File;

public final class DesktopLauncher {
	public static void main(String[] args) {
		// Android makes the app's data folder at install; ScoreStore writes its file there.
		new File("/data/data/com.elnonex.submarinejack").mkdirs();

		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(1024, 680);
		new Lwjgl3Application(new SubmarineGame(), config);
	}
}
