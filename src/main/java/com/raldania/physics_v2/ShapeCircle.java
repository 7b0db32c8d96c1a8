/*
 * A circle given by a radius and a center. getCenter returns the live vector, so callers can move
 * the circle by changing it.
 */
package com.raldania.physics_v2;

import com.raldania.math.Vec2D;

class ShapeCircle extends Shape {
	private Vec2D center = new Vec2D();
	private int radius;

	public ShapeCircle() {
		type = Circle;
	}
	
	public int getRadius() {
		return radius;
	}
	
	public void setRadius(int radius) {
		this.radius = radius;
	}	
	
	public void setCenter(Vec2D c) {
		center.set(c);
	}	

	public void setCenter(int x, int y) {
		center.set(x, y);
	}	
	
	public Vec2D getCenter() {
		return center;
	}
}
