/*
 * Plans the submarine's moves over a grid. Depth is split into cells one vertical step apart, and
 * x into the positions reached in each of the next 120 frames. fly works back from the furthest
 * frame, counting for each cell how many frames in a row can stay clear when moving at most one
 * cell per frame. It then takes the neighbouring cell with the longest run and sets Device.tiltX
 * to match. Columns of clear cells are cached by rounded x, so a Pilot only suits a field whose
 * dangers stay where they were when first checked.
 */
package com.elnonex.submarinejack;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays a level as a player would: looks two seconds ahead along the submarine's course at what
 * the screen shows, and tilts by the move that keeps clear of every danger longest, toward the
 * wanted depth among moves that do equally well.
 */
final class Pilot {
	/** Whether anything dangerous touches a submarine in the box [left, right] x [bottom, top]. */
	interface Danger {
		boolean in(float left, float right, float bottom, float top);
	}

	private static final int AHEAD = 120;

	/** Whether the box [left, right] x [bottom, top] overlaps any of the hulls. */
	static boolean overlaps(Polygon[] hulls, float left, float right, float bottom, float top) {
		Polygon box = new Polygon(new float[] {left, bottom, left, top, right, top, right, bottom});
		for (Polygon hull : hulls) if (Intersector.overlapConvexPolygons(box, hull)) return true;
		return false;
	}

	private final float width;
	private final float height;
	private final float lowest;
	private final float speedX;
	private final float speedY;
	private final int cells;
	private final Danger danger;
	private final Map<Integer, boolean[]> clear = new HashMap<Integer, boolean[]>();

	/** A submarine of the given size, between the lowest and highest bottom y, moving so fast per frame. */
	Pilot(float width, float height, float lowest, float highest, float speedX, float speedY, Danger danger) {
		this.width = width;
		this.height = height;
		this.lowest = lowest;
		this.speedX = speedX;
		this.speedY = speedY;
		// Cells are one speedY apart with both ends included: highest 226.7, lowest -340 and
		// speedY 4 give round(141.7) + 1 = 143.
		this.cells = Math.round((highest - lowest) / speedY) + 1;
		this.danger = danger;
	}

	/**
	 * Tilts for the next frame, with the submarine's left x and bottom y, toward wanted (NaN:
	 * anywhere) by a move that stays clear longest.
	 */
	void fly(float x, float y, float wanted) {
		int[] frames = new int[cells];
		for (int k = AHEAD; k >= 1; k--) {
			boolean[] column = clearAt(x + speedX * k);
			int[] before = new int[cells];
			for (int j = 0; j < cells; j++) {
				// A cell can move into itself or either neighbour next frame, so its count is the
				// best of those three plus one if it is clear now; a blocked cell gets 0, and a
				// missing neighbour at the edge counts as 0.
				int after = Math.max(frames[j], Math.max(j > 0 ? frames[j - 1] : 0, j < cells - 1 ? frames[j + 1] : 0));
				before[j] = column[j] ? after + 1 : 0;
			}
			frames = before;
		}
		// The choice is limited to staying or moving one cell; a tie goes to the cell nearer the
		// goal, and a full tie keeps here, since best starts there.
		int here = cell(y);
		int goal = Float.isNaN(wanted) ? here : cell(wanted);
		int best = here;
		for (int next = Math.max(0, here - 1); next <= Math.min(cells - 1, here + 1); next++) {
			if (frames[next] > frames[best] || frames[next] == frames[best] && Math.abs(next - goal) < Math.abs(best - goal)) best = next;
		}
		// tiltX 0 moves up a cell, 9 moves down and 4.5 holds.
		Device.tiltX = best > here ? 0 : best < here ? 9 : 4.5f;
	}

	private int cell(float y) {
		// Clamped, so a y outside the range maps to the nearest end cell.
		return Math.max(0, Math.min(cells - 1, Math.round((y - lowest) / speedY)));
	}

	private boolean[] clearAt(float left) {
		// Keyed by rounded x, so positions within half a unit share one column.
		boolean[] column = clear.get(Math.round(left));
		if (column == null) {
			column = new boolean[cells];
			for (int j = 0; j < cells; j++) {
				float bottom = lowest + j * speedY;
				// Adds a margin of 2 on every side of the submarine's box.
				column[j] = !danger.in(left - 2, left + width + 2, bottom - 2, bottom + height + 2);
			}
			clear.put(Math.round(left), column);
		}
		return column;
	}
}
