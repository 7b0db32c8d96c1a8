/*
 * A line segment. set copies both endpoints and, only when RaceWorld.EnableLineUnitVecCache is on,
 * caches the unit direction and length. Otherwise these keep their earlier values, which start as
 * null and 0.
 */
package com.raldania.physics_v2;

import com.raldania.math.Vec2D;

public class ShapeLine extends Shape {
	private Vec2D start = new Vec2D();
	private Vec2D end = new Vec2D();

	private Vec2D unit;
	private int lineLength;
		
	public ShapeLine() {
		type = Line;
	}

	public Vec2D getStart() {
		return start;
	}

	public Vec2D getEnd() {
		return end;
	}

	public Vec2D getUnit() {
		return unit;
	}

	public int getLineLength() {
		return lineLength;		
	}

	public void set(Vec2D start, Vec2D end) {
		this.start.set(start);
		this.end.set(end);
		if (RaceWorld.EnableLineUnitVecCache) {
			unit = new Vec2D(end);
			unit.sub(start);
			lineLength = unit.normalize();
		}
	}
}
