/*
 * Immovable collision object built from a line or a circle shape, with a bounding box. The
 * constructor computes the box once from the shape. A circle's box is never refreshed later, while
 * setLineShape updates both the line and its box. fireEvent and fireInstantEvent pass the stored
 * event type, the dynamic object and this object to the current handler.
 */
package com.raldania.physics_v2;

import com.raldania.math.MathFP;
import com.raldania.math.Vec2D;

public class StaticObj {
	private Shape shape;
	private AABB aabb;
	private int spring = MathFP.toFP("0");
	private boolean isEventOnly = false;
	/**
	 * Stays -1 until setEvent or setEventHandler is called.
	 */
	private byte eventType = -1;
	private EventHandler eventHandler = DefaultEventHandler.instance();	
	public short groundID;
	private short id;
	private boolean isActivated = false;

	/**
	 * A circle needs its radius and center set before it is passed in. Shapes that are neither a
	 * line nor a circle leave aabb null. The handler passed here replaces the default one from the
	 * field.
	 */
	public StaticObj(int index, Shape shape, DefaultEventHandler defaultEventHandler) {
		id = (short) index;
		this.shape = shape;
		if (this.shape instanceof ShapeLine) {
			aabb = new AABB();
			setLineAABB(((ShapeLine) shape).getStart(), ((ShapeLine) shape).getEnd());
		} else if (this.shape instanceof ShapeCircle) {
			aabb = new AABB();
			int radius = ((ShapeCircle)shape).getRadius();
			Vec2D center = ((ShapeCircle)shape).getCenter();
			aabb.left = center.X - radius;
			aabb.top = center.Y - radius;		
			aabb.right = center.X + radius;
			aabb.bottom = center.Y + radius;						
		}
		eventHandler = defaultEventHandler;
	}
	
	public void activate() {
		isActivated = true;
	}
	
	public void sleep() {
		isActivated = false;
	}
	
	public boolean isActivated() {
		return isActivated;
	}
	
	public void setGroundID(int id) {
		groundID = (short) id;
	}	
	
	public int getSpring() {
		return spring;
	}

	public void setSpring(int spring) {
		this.spring = spring;
	}	
	
	public Shape getShape() {
		return shape;
	}

	/**
	 * The shape must be a ShapeLine, or the cast throws ClassCastException.
	 */
	public void setLineShape(Vec2D start, Vec2D end) {
		((ShapeLine)shape).set(start, end);
		setLineAABB(start, end);
	}
	
	/**
	 * Orders the corners so that left is at most right and top at most bottom. Example: start
	 * (5,1), end (2,4) gives left 2, right 5, top 1, bottom 4.
	 */
	private void setLineAABB(Vec2D start, Vec2D end) {
		if (start.X < end.X) {
			aabb.left = start.X;
			aabb.right = end.X;
		} else {
			aabb.left = end.X;			
			aabb.right = start.X;		
		}
		if (start.Y < end.Y) {
			aabb.top = start.Y;
			aabb.bottom = end.Y;
		} else {
			aabb.top = end.Y;			
			aabb.bottom = start.Y;		
		}	
	}

	public AABB getAABB() {
		return aabb;
	}	
	
	public void setEventHandler(byte eventType, EventHandler handler) {
		this.eventType = eventType;
		eventHandler = handler;
	}
	
	public void setEvent(byte eventType) {
		this.eventType = eventType;
	}
	
	public void setEventOnly(boolean isEventOnly) {
		this.isEventOnly = isEventOnly;
	}
	
	public boolean isEventOnly() {
		return isEventOnly;
	}
	
	public void fireEvent(DynamicObj dynObj) {
		eventHandler.fireEvent(eventType, dynObj, this);
	}
	
	public void fireInstantEvent(DynamicObj dynObj) {
		eventHandler.fireInstantEvent(eventType, dynObj, this);
	}
}
