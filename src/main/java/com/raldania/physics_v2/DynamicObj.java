/*
 * Moves one bike as a circle, using fixed-point integer vectors. Steering, brake and gear calls
 * only set state, which update reads once per step to work out engine force, air and rolling
 * resistance, acceleration, velocity, heading and position. After each step, update rebuilds a
 * swept bounding box from the old position to the new one, and a look-ahead box further along the
 * velocity. applyImpulse lets outside code change the velocity between steps. While a waypoint has
 * been entered, update does nothing.
 */
package com.raldania.physics_v2;

import com.raldania.math.MathFP;
import com.raldania.math.Vec2D;

import game.Bike;

public class DynamicObj {
	/**
	 * This is the base power. setGear multiplies it by the gear ratio to get enginePower, the
	 * value update actually uses.
	 */
	private int normEnginePower = MathFP.toFP("75");
	private int turnSpeed = MathFP.toFP("4");
	private int turnRestoreSpeed = MathFP.toFP("12");
	private int brakeResistFactor = MathFP.toFP("5");
	/**
	 * The gear number is the index. Entry 0 is zero, so gear 0 gives no power; gear 1 with the
	 * default power gives 75 * 1.23 = 92.25.
	 */
	public int[] gearRatios = {
			MathFP.toFP("0"),
			MathFP.toFP("1.23"),
			MathFP.toFP("1.15"),
			MathFP.toFP("1.10"),		
			MathFP.toFP("1"),
			MathFP.toFP("0.95"),
			MathFP.toFP("0.90"),
	};
	/**
	 * This is the top speed for each gear. The motor force is refreshed only while speed is below
	 * the entry for the current gear.
	 */
	public int[] gearSpeeds = {
			MathFP.toFP("0"),
			MathFP.toFP("16"),
			MathFP.toFP("23"),
			MathFP.toFP("29"),		
			MathFP.toFP("36"),
			MathFP.toFP("43"),
			MathFP.toFP("48")
	};
	
	private Bike bike;
	/**
	 * Each step, update rebuilds the rolling factor from this base, adding brakeResistFactor when
	 * braking and the sand factor in sand. Both together give 0.696 + 5 + 6 = 11.696.
	 */
	private final int NormalResistFactor = MathFP.toFP("0.696");
	private final int SandResistFactor = MathFP.toFP("6.0");
	private int rollingResistanceFactor = NormalResistFactor;
	private boolean isInSand = false;
	private boolean isBraking = false;
	/**
	 * Air drag is this factor times speed squared. At speed 10 that is 100 * 0.0161 = 1.61 against
	 * the heading.
	 */
	private final int AirResistanceFactor = MathFP.toFP("0.0161");
	private int spring = MathFP.toFP("0.1");

	private ShapeCircle shape = new ShapeCircle();
	private float xFloat, yFloat;
	protected AABB aabb = new AABB();
	protected AABB lookAheadAABB = new AABB();
	protected Vec2D lookAheadDelta = new Vec2D();
	
	private int reactionTimeToEdge = MathFP.toFP(6);
	protected Vec2D lastCenter = new Vec2D();
	private int z, lastZ;
	private int height;

	/**
	 * update divides the summed force by this to get the acceleration for one step.
	 */
	private int mass = MathFP.toFP(200);
	private int gear;
	private Vec2D wheelDir = new Vec2D(MathFP.ONE, 0);//wheel.direction
	private Vec2D dir = new Vec2D(MathFP.ONE, 0);//physics dir
	/**
	 * Steering angle in fixed point, clamped to plus or minus MaxTurnAngle. Negative values come
	 * from turnLeft.
	 */
	private int turnAngle;
	/**
	 * Each step, velocity turns by this fraction of the steering angle. Full 45 lock turns it by
	 * 11.25 per step.
	 */
	private float wheelTurnSpeed = 0.25f;
	private  static int MaxTurnAngle = MathFP.toFP(45);
	private int enginePower;
	private Vec2D force = new Vec2D();
	private Vec2D velocity = new Vec2D();
	/**
	 * Cached length of velocity, refreshed by update and by both applyImpulse methods.
	 */
	private int speed;
	private Vec2D acc = new Vec2D();
	
	private boolean isInWayPoint = false;
	private Vec2D deltaUnit = new Vec2D();
	private boolean isGhost = false;
	private short id;
	/**
	 * The index is stored as a short, so values above 32767 wrap.
	 */
	public DynamicObj(int index) {
		id = (short) index;
	}
	
	public void setBike(Bike bike) {
		this.bike = bike;
	}

	public Bike getBike() {
		return bike;
	}
	
	public void setEnginePower(int enginePowerFP) {
		normEnginePower = enginePowerFP;
	}
	
	public int getNormEnginePower() {
		return normEnginePower;
	}
	
	
	/**
	 * The array is copied, so later changes to the caller's array have no effect. setGear and
	 * update index this array and gearSpeeds by gear, so both need an entry for every gear used.
	 */
	public void setGearRatios(int[] ratios) {
		gearRatios = new int[ratios.length];
		System.arraycopy(ratios, 0, gearRatios, 0, ratios.length);
	}
	
	public void setGearSpeeds(int[] speeds) {
		gearSpeeds = new int[speeds.length];
		System.arraycopy(speeds, 0, gearSpeeds, 0, speeds.length);
	}
	
	public int getSpring() {
		return spring;
	}
	
	public int getRadius() {
		return shape.getRadius();
	}
	
	public void setRadius(int radius) {
		shape.setRadius(radius);
	}
	
	public float getXf() {
		return xFloat;
	}
	
	public float getYf() {
		return yFloat;
	}
	
	public int getXFP() {
		return shape.getCenter().X;
	}
	
	
	public int getYFP() {
		return shape.getCenter().Y;
	}
	
	public void setGhost(boolean isGhost) {
		this.isGhost = isGhost; 
	}
	
	public boolean isGhost() {
		return isGhost;
	}
	
	public int getZ() {
		return z;
	}
	
	public int getLastZ() {
		return lastZ;
	}
	
	public int getHeight() {
		return height;
	}	
	
	public void setHeight(int height) {
		this.height = height;
	}	
	
	public void setCenter(Vec2D c) {
		setCenter(c.X, c.Y);
	}
	
	/**
	 * lastCenter is set to the new point as well, so no motion is recorded. The swept AABB is left
	 * unchanged.
	 */
	public void setCenter(int x, int y) {
		// fixed point to float (1 / 4096)
		xFloat = x * 0.00024414062F;
		yFloat = y * 0.00024414062F;
		
		lastCenter.set(x, y);
		shape.setCenter(x, y);
		updateZ();
		updateDeltaUnit();
	}
	
	public Vec2D getCenter() {
		return shape.getCenter();
	}
	
	public void resetDir(Vec2D newDir) {
		wheelDir.set(newDir);
		dir.set(newDir);
		turnAngle = 0;
	}
	
	/**
	 * setCenter overwrote lastCenter, so it is put back to the start point, and the AABB then
	 * sweeps the whole jump. Example: x moving from 10 to 4 with radius 2 gives left 2, right 12.
	 */
	public void moveTo(Vec2D dest) {
		Vec2D from = new Vec2D(shape.getCenter());
		setCenter(dest);
		lastCenter.set(from);
		
		if (lastCenter.X < shape.getCenter().X) {//moving right
			aabb.left = lastCenter.X - shape.getRadius();
			aabb.right = shape.getCenter().X + shape.getRadius();
		} else {
			aabb.left = shape.getCenter().X - shape.getRadius();			
			aabb.right = lastCenter.X + shape.getRadius();		
		}
		if (lastCenter.Y < shape.getCenter().Y) {//moving down
			aabb.top = lastCenter.Y - shape.getRadius();
			aabb.bottom = shape.getCenter().Y + shape.getRadius();
		} else {
			aabb.top = shape.getCenter().Y - shape.getRadius();			
			aabb.bottom = lastCenter.Y + shape.getRadius();		
		}					
	}
	
	public Vec2D getLastCenter() {
		return lastCenter;
	}	
	
	public AABB getAABB() {
		return aabb;
	}
	
	public AABB getLookAheadAABB() {
		return lookAheadAABB;
	}
	
	public Vec2D getLookAheadDelta() {
		return lookAheadDelta;
	}
	
	public int getReactionTime() {
		return reactionTimeToEdge;
	}

	/**
	 * Clears motion, gear, steering, brake, motor and waypoint state, and collapses the AABB to
	 * zero. enginePower keeps its old value until the next setGear.
	 */
	public void resetToPosition(Vec2D pos, Vec2D dir) {
		rollingResistanceFactor = NormalResistFactor;
		isBraking = false;
		setCenter(pos);
		lastCenter.set(pos);
		
		aabb.right = aabb.left = aabb.top = aabb.bottom = 0;

		gear = 0;
		motor.set(0, 0);
		wheelDir.set(dir);
		this.dir.set(dir);
		turnAngle = 0;
		velocity.set(0, 0);
		speed = 0;
		acc.set(0, 0);
		isInWayPoint = false;
	}

	/**
	 * Type 2 only divides velocity by RaceWorld.CONST_2. Otherwise velocity is reflected about
	 * impulseNormal, which must be unit length, and then (1 - spring) of the new normal part is
	 * removed. Example: v (3,0), n (1,0), spring 0.5 reflects to (-3,0), then (-1.5,0) is
	 * subtracted, leaving (-1.5,0). Spring 0 leaves only the part along the surface.
	 */
	public void applyImpulse(int collideType, int spring, Vec2D impulseNormal) {
		if (collideType == 2) {//parallel to line
			velocity.div(RaceWorld.CONST_2);
		} else {//vertical
			//elastic bounce
			int tmp = MathFP.mul(velocity.X, impulseNormal.X) + MathFP.mul(velocity.Y, impulseNormal.Y);
			int nx = -MathFP.mul(tmp, impulseNormal.X);
			int ny = -MathFP.mul(tmp, impulseNormal.Y);
			
			velocity.set(velocity.X + nx + nx, velocity.Y + ny + ny);
			
			//reduce speed only		
			int normalVelLength = Vec2D.dotProduct(velocity, impulseNormal);
			normalVelLength = MathFP.mul(normalVelLength, (MathFP.ONE - spring));

			Vec2D normalVector = new Vec2D(impulseNormal);
			normalVector.mul(normalVelLength);			
			velocity.sub(normalVector);
		}
		speed = velocity.magnitude();
	}
	
	public void applyImpulse(Vec2D impulseVel) {
		velocity.add(impulseVel);
		speed = velocity.magnitude();
	}
	
	public Vec2D getVelocity() {
		return velocity;
	}
	

	public int getSpeedFP() {
		return speed;
	}

	public int getGear() {
		return gear;
	}

	/**
	 * enginePower is fixed when this is called, so a later setEnginePower takes effect only after
	 * the next setGear.
	 */
	public void setGear(int newGear) {
		gear = newGear;
		enginePower = MathFP.mul(normEnginePower, gearRatios[gear]);
	}

	/**
	 * Returns the heading of dir in whole degrees from 0 to 359. atan covers only -90 to 90, so
	 * 180 is added when x is negative and 360 when only y is negative. Example: dir (1,-1) gives
	 * atan -45, which becomes 315. If atan throws, the angle is taken as 0.
	 */
	public int getAngle() {
		int atan = 0;
		int x = dir.X;
		int y = dir.Y;
		if (x == 0) {
			if (y > 0) {
				return 90;
			} else if (y < 0) {
				return 270;
			}
			return 0;
		}
		
		//avoid atan limitation
		if (Math.abs(x) < 8) {
			if (x < 0) {
				x = -8;
			} else {
				x = 8;
			}
		}
		
		try {
			atan = MathFP.atan(MathFP.div(y, x));
		} catch (Exception e) {
			e.printStackTrace();
		}

		int degree = MathFP.toInt(MathFP.div(atan * 180, MathFP.PI));
		if (dir.X < 0) {
			return degree + 180;
		} else if (dir.Y < 0) {
			return degree + 360;
		}
		return degree;
	}	

	public int getTurnAngle() {
		return MathFP.toInt(turnAngle);
	}	
	
	public int getTurnAngleFP() {
		return turnAngle;
	}
	
	public int getMaxTurnAngleFP() {	
		return MaxTurnAngle;
	}	

	public Vec2D getDir() {
		return dir;
	}

	public Vec2D getTurnDir() {
		return wheelDir;
	}

	public void setTurnSpeed(int speedFP) {
		turnSpeed = speedFP;
	}	
	
	public int getTurnSpeedFP() {
		return turnSpeed;
	}	

	public void setTurnRestoreSpeed(int restoreSpeedFP) {
		turnRestoreSpeed = restoreSpeedFP;
	}
	
	/**
	 * Each call moves the angle by one turnSpeed step. With the defaults, 12 calls reach full lock
	 * (48, clamped to 45), and restoreTurn brings it back in 4 calls: 33, 21, 9, 0.
	 */
	public void turnLeft() {
		turnAngle -= turnSpeed;
		if (turnAngle < -MaxTurnAngle) {
			turnAngle = -MaxTurnAngle;
		}
	}

	public void turnRight() {
		turnAngle += turnSpeed;
		if (turnAngle > MaxTurnAngle) {
			turnAngle = MaxTurnAngle;
		}
	}

	public void restoreTurn() {
		if (turnAngle > 0) {
			turnAngle -= turnRestoreSpeed;
			if (turnAngle < 0) {
				turnAngle = 0;
			}
		} else if (turnAngle < 0) {
			
			turnAngle += turnRestoreSpeed;
			if (turnAngle > 0) {
				turnAngle = 0;
			}
		}
	}

	public void setBrakeResistFactor(int factorFP) {
		brakeResistFactor = factorFP;
	}	
	
	public int getBrakeResistFactor() {
		return brakeResistFactor;
	}	
	
	/**
	 * Takes effect at the next update: the motor is zeroed, brake resistance is added, and the
	 * bike stops once below MinSpeed.
	 */
	public void brake() {
		isBraking = true;		
	}

	public void restoreBrake() {
		isBraking = false;
	}

	public boolean isBraking() {
		return isBraking;
	}

	public void intoSand() {
		isInSand = true;
	}

	public void inToRoad() {
		isInSand = false;
	}

	public boolean isInSand() {
		return isInSand;
	}
	
	
	/**
	 * Persists between steps. When speed is at or above the gear limit, the vector is not
	 * refreshed and keeps its last value.
	 */
	Vec2D motor = new Vec2D();
	
	public void update() {
		if (isInWayPoint)
			return; 

			// The start position of the step, kept for the swept AABB.
			int oldx = shape.getCenter().X;
			int oldy = shape.getCenter().Y;
			lastCenter.set(oldx, oldy);
			// wheelDir is rebuilt from the current heading each step, so turnAngle is relative to
			// the heading, not added up over steps.
			wheelDir.set(dir);
			wheelDir.rotate2Dfast(turnAngle);

			int maxSpeedFP = 0;
			if (gear > 0) {
				maxSpeedFP = gearSpeeds[gear];	
			}

			// Gear 0 leaves the limit at 0, so the motor vector is never refreshed in neutral.
			if (speed < maxSpeedFP) {
				motor.set(wheelDir);
				motor.mul(enginePower);
			}
			
			Vec2D resistance = new Vec2D();
			
			Vec2D airResistance = new Vec2D();
			if (speed > 0) {
				airResistance.set(dir);
				airResistance.reverse();
				int v2 = MathFP.mul(speed, speed);
				airResistance.mul(v2);
				airResistance.mul(AirResistanceFactor);
			}
			
			Vec2D roadResistance = new Vec2D();
			// Example: speed 10 on road gives 0.696 * 10 = 6.96 against the heading. With the
			// brake on it gives 5.696 * 10 = 56.96.
			if (speed > 0) {
				rollingResistanceFactor = NormalResistFactor;
				if (isBraking)
					rollingResistanceFactor += brakeResistFactor;
				// The sand state is read from the attached bike, so setBike must be called before
				// any update with nonzero speed.
				if (bike.isInSand())			
					rollingResistanceFactor += SandResistFactor;
				roadResistance.set(dir);
				roadResistance.reverse();
				roadResistance.mul(MathFP.mul(rollingResistanceFactor, speed));
			}			
			
			resistance.set(airResistance);
			resistance.add(roadResistance);

		

			// The motor is zeroed after it was set above, so braking overrides throttle for this
			// step and for later steps until the motor is refreshed.
			if (isBraking) {
				motor.set(0,0);
			}
			
			force.set(motor);
			force.add(resistance);
			acc.set(force);
			// Example: gear 1 motor 92.25 with mass 200 adds about 0.46 to velocity per step,
			// before resistance.
			acc.div(mass);
			
			velocity.add(acc);

			velocity.rotate2Dfast((int)(turnAngle * wheelTurnSpeed));
		
			// normalize turns the copy into a unit vector and returns the length, so velocity
			// itself keeps its size.
			Vec2D tmp = new Vec2D(velocity);
			speed = tmp.normalize();
			// Below MinSpeed the heading is kept, not taken from a near-zero vector, and only
			// braking brings the bike to a full stop.
			if (speed < RaceWorld.MinSpeed) {
				if (isBraking) {
					speed = 0;
					velocity.set(0, 0);					
				}
			} else {
				dir.set(tmp);
			}

			// getCenter returns the live center, so this moves the circle in place.
			shape.getCenter().add(velocity);
			updateZ();
			updateDeltaUnit();

			xFloat = shape.getCenter().X * 0.00024414062F;
			yFloat = shape.getCenter().Y * 0.00024414062F;
			
			int newx = shape.getCenter().X;
			int newy = shape.getCenter().Y;
			int radius = shape.getRadius();
			// The swept box covers the start and end positions plus the radius. Example: x from 10
			// to 14 with radius 3 gives left 7, right 17.
			if (oldx < newx) {//moving right
				aabb.left = oldx - radius;
				aabb.right = newx + radius;
			} else {
				aabb.left = newx - radius;			
				aabb.right = oldx + radius;		
			}
			if (oldy < newy) {//moving down
				aabb.top = oldy - radius;
				aabb.bottom = newy + radius;
			} else {
				aabb.top = newy - radius;			
				aabb.bottom = oldy + radius;		
			}					


			// The look-ahead box reaches reactionTimeToEdge steps of the current velocity ahead.
			// Example: velocity (2,0) with the default 6 reaches 12 ahead.
			lookAheadDelta.set(velocity);
			lookAheadDelta.mul(reactionTimeToEdge);
			// The look-ahead box starts at the new position, not the start of the step.
			oldx = shape.getCenter().X;
			oldy = shape.getCenter().Y;
			newx = shape.getCenter().X + lookAheadDelta.X;
			newy = shape.getCenter().Y + lookAheadDelta.Y;
			if (oldx < newx) {//moving right
				lookAheadAABB.left = oldx - radius;
				lookAheadAABB.right = newx + radius;
			} else {
				lookAheadAABB.left = newx - radius;			
				lookAheadAABB.right = oldx + radius;		
			}
			if (oldy < newy) {//moving down
				lookAheadAABB.top = oldy - radius;
				lookAheadAABB.bottom = newy + radius;
			} else {
				lookAheadAABB.top = newy - radius;			
				lookAheadAABB.bottom = oldy + radius;		
			}					
	}
	
	private void updateZ() {
	}
	
	/**
	 * update calls this only after dir has been refreshed, so the copy matches the final heading
	 * of the step.
	 */
	private void updateDeltaUnit() {
		deltaUnit.set(dir);
	}
	
	public Vec2D getDeltaUnit() {
		return deltaUnit;
	}
	
	/**
	 * This freezes update until exitWayPoint is called.
	 */
	public void enterWayPoint() {
		if (isInWayPoint)
			return;
		isInWayPoint = true;
	}
	
	public boolean isInWayPoint() {
		return isInWayPoint;
	}
	
	public void exitWayPoint() {
		isInWayPoint = false;
	}	
	
	/**
	 * Both this object and the other one need a bike set.
	 */
	public void collideOtherDyn(DynamicObj dynObj) {
		bike.collideOtherBike(dynObj.getBike());
	}
}
