/*
 * An orthographic camera that keeps a reference to the game and builds view-projection matrices
 * for parallax layers, reusing its scratch vectors and matrices on every call instead of
 * allocating new ones.
 */
package com.elnonex.submarinejack;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import unnamed.BaseScreen;

public final class GameCamera extends OrthographicCamera {
	final SubmarineGame game;
	Matrix4 tmpMatrix1 = new Matrix4();
	Matrix4 tmpMatrix2 = new Matrix4();
	
	Vector3 tmpVector1 = new Vector3();
	Vector3 tmpVector2 = new Vector3();
	
	public GameCamera(SubmarineGame game, float viewWidth, float viewHeight) {
		super(viewWidth,viewHeight);
		this.game = game;
	}

	public GameCamera(BaseScreen screen, float viewWidth, float viewHeight) {
		this(screen.game, viewWidth, viewHeight);
	}

	// The projection times a view from the camera's position scaled by factor: 1 is the world
	// layer, less than 1 a background layer that scrolls slower.
	public Matrix4 parallaxMatrix(float factor) {
		update();
		tmpVector1.set(position).scl(factor);
		tmpVector2.set(tmpVector1).add(direction);
		tmpMatrix1.setToLookAt(tmpVector1, tmpVector2, up);
		// The result is the shared tmpMatrix2, so the next call overwrites it; use each matrix
		// before asking for another factor.
		return tmpMatrix2.set(projection).mul(tmpMatrix1);
	}
}
