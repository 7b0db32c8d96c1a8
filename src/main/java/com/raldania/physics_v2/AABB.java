package com.raldania.physics_v2;

/**
 * Axis-aligned box in MathFP, top <= bottom.
 */
public class AABB {
	public int left, top, right, bottom;

	public AABB() {
	}

	public boolean intersects(AABB b) {
		return left <= b.right && b.left <= right && top <= b.bottom && b.top <= bottom;
	}
}
