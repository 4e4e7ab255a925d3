/*
 * An input processor tied to a camera that refuses every touch event by returning false, so libGDX
 * passes each touch on to any later processor; none of these methods reads the vector fields or
 * the camera.
 */
package com.elnonex.submarinejack;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

public final class InputHandler extends InputAdapter {
	final Vector3 touchPosition = new Vector3();
	final Vector3 lastTouch = new Vector3(-1, -1, -1);
	final Vector3 tmp = new Vector3();
	final OrthographicCamera camera;
	
	public InputHandler(OrthographicCamera camera) {
		this.camera = camera;
	}

	// Touch events are not consumed here.
	@Override
	public final boolean touchDown(int x, int y, int pointer, int button) {
		return false;
    }

	@Override
	public final boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public final boolean touchDragged(int x, int y, int pointer) {
		return false;
	}
	

}
