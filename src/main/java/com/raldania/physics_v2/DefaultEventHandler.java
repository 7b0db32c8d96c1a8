/*
 * Singleton handler: init stores a world and a global handler in static fields, and only waypoint
 * events reach that global handler. Contact events are ignored here, and waypoint events are
 * dropped while no global handler is set.
 */
package com.raldania.physics_v2;

public class DefaultEventHandler implements EventHandler { 
	private static DefaultEventHandler instance = new DefaultEventHandler();
	
	private static EventHandler globalEventHandler;
	private static RaceWorld world;

	private DefaultEventHandler() {
	}
	
	public static DefaultEventHandler instance() {
		return instance;
	}
	
	/**
	 * Every call overwrites both static fields, so the last call wins for every user of the single
	 * instance.
	 */
	public static void init(RaceWorld w, EventHandler globalHandler) {
		world = w;
		globalEventHandler = globalHandler;
	}
	
	public static EventHandler GlobalHandler() {
		return globalEventHandler;
	}
	
	@Override
	public void fireEvent(byte eventType, DynamicObj dynObj, StaticObj staticObj) {
	}

	@Override
	public void fireWaypointEvent(byte eventType, int ballIndex, int wayPointIndex, int terminalIndex) {
		if (globalEventHandler != null) {
			globalEventHandler.fireWaypointEvent(eventType, ballIndex, wayPointIndex, terminalIndex);
		}
	}

	@Override
	public void fireInstantEvent(byte eventType, DynamicObj dynObj, StaticObj staticObj) {
	}

}
