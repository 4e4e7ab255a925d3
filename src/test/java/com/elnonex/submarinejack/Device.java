/*
 * Builds a scripted libGDX device for the game tests. start() boots the headless backend, then
 * replaces Gdx.gl, graphics, input and net with reflection proxies whose answers come from the
 * static fields here. Tests set touch and tilt fields and call frame(), which renders once and
 * then clears the touch, so each touch lasts one frame. touch() and tap() turn world coordinates
 * of the current screen's camera into pixels, and read() reaches the game's private fields for
 * assertions. All state is static and shared, so start() runs before each new game to reset it.
 */
package com.elnonex.submarinejack;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Test-only stand-in for the phone: libGDX's headless backend with a GL20 that hands out handles
 * and reports shaders as compiled and linked, a 1024 x 680 Graphics with a steady 1/60 s frame,
 * an Input that plays scripted touches (screen pixels, y down) and tilt, and a Net that records
 * openURI.
 */
final class Device {
	static final File SCORE_FILE = new File("/data/data/com.elnonex.submarinejack/gameData");
	/**
	 * Every URI passed to Net.openURI, in call order, kept across games.
	 */
	static final List<String> openedUris = new ArrayList<String>();

	/**
	 * Read by the Input proxy on every call; frame() clears touched after each render.
	 */
	static boolean touched;
	static int touchX;
	static int touchY;
	/**
	 * 4.5 is the middle value tiltToward() uses to hold depth, and start() restores it.
	 */
	static float tiltX = 4.5f;
	static float tiltY;
	/**
	 * Last handle given out; because it is pre-incremented, the first created object gets 1 and no
	 * object gets 0.
	 */
	private static int handles;

	static void start() {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// A negative rate keeps the headless loop from rendering on its own, so frames come only
		// from frame().
		config.updatesPerSecond = -1;
		new HeadlessApplication(new ApplicationAdapter() {}, config);
		// Assigned after the application is built, because its constructor installs its own Gdx
		// fields; the reverse order would lose these proxies.
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
			String name = method.getName();
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				int pname = (Integer) args[1];
				// Writing 1 into the status buffer lets shader compile and program link checks
				// pass.
				if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ((IntBuffer) args[2]).put(0, 1);
			}
			// Only int-returning create and gen calls get fresh handles; every other int query
			// answers 0.
			if (method.getReturnType() == int.class) return name.startsWith("glCreate") || name.startsWith("glGen") ? ++handles : 0;
			return defaultValue(method.getReturnType());
		});
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			// 1024 by 680 gives the half sizes 512 and 340 that touch() uses to centre the camera.
			case "getWidth": case "getBackBufferWidth": return 1024;
			case "getHeight": case "getBackBufferHeight": return 680;
			// A fixed 1/60 s step makes the movement in each frame the same on every run.
			case "getDeltaTime": case "getRawDeltaTime": return 1 / 60f;
			case "getFramesPerSecond": return 60;
			case "getGL20": return Gdx.gl20;
			default: return defaultValue(method.getReturnType());
			}
		});
		Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "justTouched": case "isTouched": return touched;
			case "getX": return touchX;
			case "getY": return touchY;
			case "getAccelerometerX": return tiltX;
			case "getAccelerometerY": return tiltY;
			default: return defaultValue(method.getReturnType());
			}
		});
		Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (proxy, method, args) -> {
			if (method.getName().equals("openURI")) openedUris.add((String) args[0]);
			return defaultValue(method.getReturnType());
		});
		// The same mines, trash and bubbles every run.
		MathUtils.random.setSeed(1);
		// Creates the score file's folder, then removes any file left by an earlier run.
		new File("/data/data/com.elnonex.submarinejack").mkdirs();
		SCORE_FILE.delete();
		SubmarineGame.restartRequested = false;
		SubmarineGame.musicEnabled = true;
		SubmarineGame.soundEnabled = true;
		tiltX = 4.5f;
		tiltY = 0;
	}

	/**
	 * A proxy may not return null for a primitive result, so each primitive type gets its zero and
	 * objects get null.
	 */
	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == long.class) return 0L;
		if (type == float.class) return 0f;
		if (type == double.class) return 0d;
		return null;
	}

	/** A game started as the program starts it, with a new game begun from its menu. */
	static SubmarineGame newGame() {
		start();
		SubmarineGame game = new SubmarineGame();
		game.create();
		game.resetGame();
		return game;
	}

	/** Tilts toward the wanted depth: below 3 rises, above 6 sinks, between holds. */
	static void tiltToward(float y, float wanted) {
		// Example: at y 10, wanted 14 is above 13 and gives 0, wanted 6 is below 7 and gives 9,
		// and wanted 12 holds at 4.5.
		tiltX = wanted > y + 3 ? 0 : wanted < y - 3 ? 9 : 4.5f;
	}

	/** One frame of the game. */
	static void frame(SubmarineGame game) {
		game.render();
		// Cleared after render, so a touch set before this frame is not seen again on the next
		// one.
		touched = false;
	}

	static void frames(SubmarineGame game, int count) {
		for (int i = 0; i < count; i++) frame(game);
	}

	/** A tap at world (x, y) of the current screen's camera, played on the next frame. */
	static void tap(SubmarineGame game, float x, float y) {
		touch(game, x, y);
		frame(game);
	}

	/** A finger down at world (x, y) of the current screen's camera, until the next frame. */
	static void touch(SubmarineGame game, float x, float y) {
		OrthographicCamera camera = (OrthographicCamera) read(screen(game), "camera");
		// Shifts by the camera and flips y: with the camera at (0, 0), world (100, -100) becomes
		// pixel (612, 440).
		touchX = Math.round(x - camera.position.x + 512);
		touchY = Math.round(340 - (y - camera.position.y));
		touched = true;
	}

	static Object screen(SubmarineGame game) {
		return read(game, "screen");
	}

	static float cameraX(SubmarineGame game) {
		return ((OrthographicCamera) read(screen(game), "camera")).position.x;
	}

	static boolean flag(SubmarineGame game, String name) {
		return (Boolean) read(screen(game), name);
	}

	/** Reads a field that only the screen's own state shows. */
	static Object read(Object owner, String name) {
		// getDeclaredField sees only one class's own fields, so the search climbs the
		// superclasses; a missing name fails the test.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	static float number(Object owner, String name) {
		// Accepts int and float fields alike, widening them to float.
		return ((Number) read(owner, name)).floatValue();
	}
}
