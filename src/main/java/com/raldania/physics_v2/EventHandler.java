/*
 * Callbacks the physics code calls when a dynamic object meets a static one, and when a waypoint
 * is reached.
 */
package com.raldania.physics_v2;

public interface EventHandler {
	void fireEvent(byte eventType, DynamicObj dynObj, StaticObj staticObj);
	void fireInstantEvent(byte eventType, DynamicObj dynObj, StaticObj staticObj);
	void fireWaypointEvent(byte eventType, int ballIndex, int wayPointIndex, int terminalIndex);
}
