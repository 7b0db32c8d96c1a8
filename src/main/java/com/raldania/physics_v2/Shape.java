/*
 * Base type that tags a shape as a line or a circle.
 */
package com.raldania.physics_v2;

public class Shape { 

	public static final byte Line = 0;
	public static final byte Circle = 1;
	protected byte type;

	Shape() {
	}
}
