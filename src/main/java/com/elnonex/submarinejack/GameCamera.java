package com.elnonex.submarinejack;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

final class GameCamera extends OrthographicCamera {
	final SubmarineGame game;
	Matrix4 tmpMatrix1 = new Matrix4();
	Matrix4 tmpMatrix2 = new Matrix4();
	
	Vector3 tmpVector1 = new Vector3();
	Vector3 tmpVector2 = new Vector3();
	
	public GameCamera(SubmarineGame game, float viewWidth, float viewHeight) {
		super(viewWidth,viewHeight);
		this.game = game;
	}
}
