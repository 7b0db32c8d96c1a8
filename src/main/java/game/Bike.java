/*
 * Drives one racing bike frame by frame. The update method picks a control source by mode: AI
 * steering, player keys with locked or manual gearing, a replay list, the win-show autopilot, a
 * crash timer or one of three mini-games. That source packs its choice into a byte of bit flags,
 * and doControl turns those bits into steering, braking and gear calls on the physics object.
 * Around this the class tracks which ground square of the level map the bike occupies, counts
 * grounds, laps and per-lap frame times, and collects rank, speed and draft bonuses for the
 * player's bike. Player and AI control changes are appended to a replay list that a ghost bike
 * later plays back, and collision callbacks enter crash mode, saving enough state for updateCrash
 * to respawn the bike.
 */
package game;

import com.raldania.lq3d.LQFactory;
import com.raldania.lq3d.LQTransform;
import com.raldania.math.MathFP;
import com.raldania.math.Vec2D;
import com.raldania.physics_v2.DynamicObj;
import com.raldania.physics_v2.RaceWorld;
import com.raldania.physics_v2.ShapeLine;
import com.raldania.physics_v2.StaticObj;
import com.raldania.util.LQConsole;
import com.raldania.util.LQKey;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Bike {
	private Res res = Res.instance();

	public static final byte ModePlayer = 0;
	public static final byte ModeReplay = 1;
	public static final byte ModeAI = 2;
	public static final byte ModeWinShow = 3;
	public static final byte ModeCrash = 4;
	public static final byte ModeSmallGame = 5;

	private DynamicObj physicsObj;
	private GameMain game;
	private RiderInfo riderInfo;

	private boolean isGearLocked = false; // 当前是否手动锁档
	private int gear;
	private int groundID;
	private int lastGroundID;
	private int angle; // 角度，这里是Java角度
	/**
	 * A new bike is AI-driven until setMode, enterGhostMode or crash changes this.
	 */
	private byte mode = ModeAI;
	private boolean isDisabled = false;

	/**
	 * Grounds passed in the current lap, moved by one per ground change in updateGroundID; starts
	 * at -1, and update counts a lap once it reaches the number of grounds.
	 */
	private int finishedGround = -1;
	private int currentLap;
	/**
	 * Frames spent in each lap, indexed by lap and sized to the level's lap count, so indices run
	 * from 0 to lapNum - 1.
	 */
	private int[] usedFrameNum;
	private boolean isFinished = false;
	/**
	 * Crash count per lap, with the same indexing as usedFrameNum.
	 */
	private int[] crashPerLap;
	private int passNum;

	// 统计数据，用于最终统计
	private int rankBonus;
	/**
	 * Incremented by updateSpeedBonus while the player's bike stays above highSpeedThreshold.
	 */
	private int speedBonus;
	private int highSpeedTime;
	/**
	 * Set in setPerformance to three quarters of the top gear speed.
	 */
	private int highSpeedThreshold;
	private int draftBonus;
	private int draftTime;
	private int draftThreshold;

	// 用于平滑绘制的数据
	private int drawTurnAngle;
	private int rank; // 当前排名, 0为第一
	private int offsetFromDrivingDir;
	private int offsetFromGroundDir;

	// 撞车时数据
	private Vec2D crashPos = new Vec2D();
	/**
	 * Mode, ground pair, sand state and position saved by crash so updateCrash can restore them on
	 * respawn.
	 */
	private byte crashLastMode;
	private int crashGroundID;
	private int crashLastGroundID;
	private boolean crashIsInSand;
	private int crashTick;
	public static final int CrashTime = 30; // 撞车时间[fr]

	private BikeCustom bikeCustom;

	public LQTransform bikeCrashRotTrans = LQFactory.LQTransform();
	public LQTransform humanCrashTrans = LQFactory.LQTransform();
	public LQTransform humanCrashRotTrans = LQFactory.LQTransform();

	// 控制代码
	private final byte ControlAcc = 1;
	/**
	 * Control flags are single bits OR-ed into one byte, so any mix can be held at once and stored
	 * in a replay node; 64 is the highest bit that keeps the byte positive.
	 */
	private final byte ControlBrake = 2;
	private final byte ControlSteerLeft = 4;
	private final byte ControlSteerRight = 8;
	private final byte ControlLockGear = 16;
	private final byte ControlGearUp = 32;
	private final byte ControlGearDown = 64;
	/**
	 * Control byte for the current frame; in player, mini-game and replay modes it carries over
	 * from the previous frame and is edited bit by bit.
	 */
	private byte control = 0;
	/**
	 * Value of control before this frame's update, compared with the new value to decide whether a
	 * replay node is recorded.
	 */
	private byte lastControl = 0;
	private int controlNum = 0;

	// 记录车子控制
	public static class ReplayNode {
		/**
		 * A node holds the control byte that takes effect at its frame and stays in force until
		 * the next node's frame.
		 */
		public int frame;
		public byte control;
		public ReplayNode nextNode;
	}

	/**
	 * Head and tail make appending O(1); updateReplay advances the head as it plays, so the list
	 * is consumed.
	 */
	private ReplayNode replayListHead;
	private ReplayNode replayListTail;

	Random rand = new Random();
	
	public boolean wasInSand = false;
	
	/**
	 * Countdown in isInSand calls; it is reset to MAX_TIME_SAND on entering sand.
	 */
	public int timeSand = 0 ;
	public int MAX_TIME_SAND = 300;

	/**
	 * Reports sand only for a limited time after entry: entering sets the counter to 300, each
	 * further call while still in sand counts down one, and leaving resets it to 0. For example,
	 * after the entry call and 300 more calls in sand the counter hits 0 and this returns false
	 * even though the physics object is still in sand. Every caller advances the countdown,
	 * including getZf and crash.
	 */
	public boolean isInSand(){
		boolean isNow = physicsObj.isInSand();
		if (isNow && ! wasInSand){
			timeSand = MAX_TIME_SAND;
		}else if (!isNow){
			timeSand = 0;
		}else{		
			if (timeSand > 0)
				--timeSand;
		}

		wasInSand = isNow;
		return timeSand != 0;
	}
	/**
	 * The physics object must be set before findGroundID, which reads its position; setBike links
	 * the physics object back to this bike.
	 */
	public Bike(GameMain game, DynamicObj phyObj) {
		this.game = game;
		this.physicsObj = phyObj;
		phyObj.setBike(this);
		this.crashPerLap = new int[game.getLevelCustom().lapNum];
		findGroundID();
		this.usedFrameNum = new int[game.getLevelCustom().lapNum];

		updateDrawData();
	}

	/**
	 * Rescans every ground for the new position and drops to gear 0, so automatic shifting starts
	 * again from the bottom.
	 */
	public void resetToPos(Vec2D pos, Vec2D dir) {
		physicsObj.resetToPosition(pos, dir);
		findGroundID();
		updateDrawData();
		gear = 0;
	}

	/**
	 * 设置当前是否是锁档
	 */
	public void lockGear(boolean isLock) {
		this.isGearLocked = isLock;
	}

	public void setRiderInfo(RiderInfo info) {
		this.riderInfo = info;
	}

	/**
	 * 根据当前车手提供的属性设置车子性能
	 * 
	 * @param acc
	 *            加速
	 * @param speed
	 *            极速
	 * @param handling
	 *            操控
	 * @param brake
	 *            刹车
	 */
	public void setPerformance(int acc, int speed, int handling, int brake) {
		// Each parameter is interpolated over a 0..20 point scale. Acceleration points shape both
		// gear ratios and per-gear top speeds, speed points set engine power, handling points set
		// turn and turn-restore speed, and brake points set brake resistance.
		int[] gearRatios = new int[physicsObj.gearRatios.length];
		for (int i = 0; i < gearRatios.length; i++) {
			gearRatios[i] = performParamInterp(Design.GearRatioMinLevels[i],
					Design.GearRatioMaxLevels[i], acc, 20);
		}

		int[] gearSpeeds = new int[physicsObj.gearSpeeds.length];
		for (int i = 0; i < gearSpeeds.length; i++) {
			gearSpeeds[i] = performParamInterp(Design.GearSpeedsMinLevels[i],
					Design.GearSpeedsMaxLevels[i], acc, 20);
		}
		physicsObj.setGearRatios(gearRatios);
		physicsObj.setGearSpeeds(gearSpeeds);

		// Speed above 3/4 of the top gear's speed counts toward speedBonus.
		highSpeedThreshold = gearSpeeds[gearSpeeds.length - 1] * 3 / 4;

		int enginePower = performParamInterp(Design.EnginePowerMinLevel,
				Design.EnginePowerMaxLevel, speed, 20);
		physicsObj.setEnginePower(enginePower);

		int turnSpeed = performParamInterp(Design.TurnSpeedMinLevel,
				Design.TurnSpeedMaxLevel, handling, 20);
		physicsObj.setTurnSpeed(turnSpeed);

		int turnRestoreSpeed = performParamInterp(
				Design.TurnRestoreSpeedMinLevel,
				Design.TurnRestoreSpeedMaxLevel, handling, 20);
		physicsObj.setTurnRestoreSpeed(turnRestoreSpeed);

		// Turning harder than half the maximum turn angle counts toward draftBonus.
		draftThreshold = physicsObj.getMaxTurnAngleFP() * 1 / 2;

		int brakeFactor = performParamInterp(Design.BrakeMinLevel,
				Design.BrakeMaxLevel, brake, 20);
		physicsObj.setBrakeResistFactor(brakeFactor);
	}

	/**
	 * 按照属性性能曲线计算对应属性的返回值
	 * 
	 * @param minFP
	 *            属性最小值[FP]
	 * @param maxFP
	 *            属性最大值[FP]
	 * @param time
	 *            属性点数（当前）
	 * @param totalTime
	 *            属性总点数（满级）
	 * @return 属性值[FP]
	 */
	private int performParamInterp(int minFP, int maxFP, int time, int totalTime) {
		// Linear interpolation, multiplying before dividing to keep integer precision; for
		// example, min 100, max 300 and 10 of 20 points give 100 + 200 * 10 / 20 = 200. At 0
		// points it returns minFP and at totalTime it returns maxFP.
		return minFP + (maxFP - minFP) * time / totalTime;
	}

	/**
	 * 记录撞车位置
	 */
	public void setCrashPos(Vec2D pos) {
		this.crashPos.set(pos);
	}

	public BikeCustom getBikeCustom() {
		return bikeCustom;
	}

	public void setBikeCustom(BikeCustom bikeCustom) {
		// Scales the values already held by the physics object, so it must run after
		// setPerformance; a second call compounds the scaling.
		this.bikeCustom = bikeCustom;

		// 晴天使用雨胎时暂无处理
		if (game.getLevelCustom().weather == Level.LevelCustom.WeatherDry)
			if (this.bikeCustom.tireType == BikeCustom.TireTypeWet) {

			}

		// Soft tires cut every gear speed by 1/8, raise brake resistance by 1/8 and turn 10%
		// faster; hard tires do the reverse with a 1/8 speed gain, 1/8 less brake resistance and
		// 10% slower turning. Medium hardness falls through with no change.
		switch (this.bikeCustom.tireHardness) {
		case BikeCustom.TireHardnessSoft:
			for (int i = 0; i < physicsObj.gearSpeeds.length; i++) {
				physicsObj.gearSpeeds[i] = physicsObj.gearSpeeds[i] * 7 / 8;
			}

			physicsObj.setBrakeResistFactor(physicsObj.getBrakeResistFactor() * 9 / 8);

			physicsObj.setTurnSpeed(physicsObj.getTurnSpeedFP() * 11 / 10);
			break;
		case BikeCustom.TireHardnessHard:
			for (int i = 0; i < physicsObj.gearSpeeds.length; i++) {
				physicsObj.gearSpeeds[i] = physicsObj.gearSpeeds[i] * 9 / 8;
			}

			physicsObj.setBrakeResistFactor(physicsObj.getBrakeResistFactor() * 7 / 8);

			physicsObj.setTurnSpeed(physicsObj.getTurnSpeedFP() * 9 / 10);
			break;
		}
	}

	/**
	 * Tire choice for a bike, using the type and hardness constants below.
	 */
	public static class BikeCustom {
		public static final byte TireTypeSlick = 0;
		public static final byte TireTypeWet = 1;

		public static final byte TireHardnessSoft = 0;
		public static final byte TireHardnessMedium = 1;
		public static final byte TireHardnessHard = 2;

		public byte tireType;
		public byte tireHardness;
	}

	/**
	 * 当前车子是否可以与其他车子产生碰撞，撞毁、播放动画等禁止碰撞
	 * 
	 * @return
	 */
	public boolean canCollideOtherBike() {
		// 冲刺状态，以及撞毁等情况
		return getMode() != ModeWinShow && getMode() != ModeCrash
				&& !isDisabled();
	}

	public boolean isDisabled() {
		return isDisabled;
	}

	public void disable() {
		isDisabled = true;
	}

	public RiderInfo getRiderInfo() {
		return riderInfo;
	}

	/**
	 * 返回物理引擎内部对象
	 */
	public DynamicObj getPhysicsObj() {
		return physicsObj;
	}

	public int getDrawTurnAngle() {
		// While crashed the wheel is drawn at a fixed lean chosen by the sign of the last smoothed
		// angle: 85 when it was positive, otherwise -65, including when it was zero.
		if (mode == ModeCrash) {
			if (drawTurnAngle > 0)
				return 85;
			return -65;
		}
		return drawTurnAngle;
	}

	public int getTurnAngle() {
		return physicsObj.getTurnAngle();
	}

	public int getAngle() {
		return angle;
	}

	public int getVelX() {
		return physicsObj.getVelocity().X;
	}

	public int getVelY() {
		return physicsObj.getVelocity().Y;
	}

	public float getXf() {
		return physicsObj.getXf();
	}

	public float getYf() {
		return physicsObj.getYf();
	}

	/**
	 * Offsets the physics centre along the heading by RaceWorld.CONST_5 and returns a new vector
	 * each call; getSandPos below does the same with CONST_2.
	 */
	public Vec2D getSmokePos() {
		Vec2D pos = new Vec2D(physicsObj.getDir());
		pos.mul(RaceWorld.CONST_5);
		pos.add(physicsObj.getCenter());
		return pos;
	}

	public Vec2D getSandPos(){
		Vec2D pos = new Vec2D(physicsObj.getDir());
		pos.mul(RaceWorld.CONST_2);
		pos.add(physicsObj.getCenter());
		return pos;
	}
	
	/**
	 * Draw height starts at 3 and rises by 3 while crashed.
	 */
	public int getZf() {
		int normZ = 3;
		int result = 0;

		// 在沙地上
		if (isInSand() && getSpeedFP() > RaceWorld.CONST_2 
				&& !game.getLevel().isPause()) {
			int randValue = rand.nextInt();
			// nextInt may be negative, so randValue % 4 ranges from -3 to 3 and only a remainder
			// of 3 passes. That remainder means randValue is positive and odd, so randValue % 2 is
			// 1 and the jolt height is always 4. For the player's bike it also vibrates.
			if (randValue % 4 > 2) {
				if(this == game.getLevel().getPlayerBike())
					GameMain.vibrate(100);
				result = normZ + (randValue % 2);
			} else {
				result = normZ;
			}
		} else {
			result = normZ;
		}
		
		if(getMode() == ModeCrash){
			result += 3;
		}
		return result;
	}

	public int getDirX_FP() {
		return physicsObj.getDir().X;
	}

	public int getDirY_FP() {
		return physicsObj.getDir().Y;
	}

	public int getTurnDirX_FP() {
		return physicsObj.getTurnDir().X;
	}

	public int getTurnDirY_FP() {
		return physicsObj.getTurnDir().Y;
	}

	public int getGroundID() {
		return groundID;
	}

	public int getGear() {
		return gear;
	}

	public int getMaxSpeedFP() {
		return physicsObj.gearSpeeds[physicsObj.gearSpeeds.length - 1];
	}

	/**
	 * Reads the physics object's gear, which doControl sets to 0 whenever the gear is unlocked and
	 * acceleration is off.
	 */
	public int getMaxSpeedFPGear() {
		return physicsObj.gearSpeeds[physicsObj.getGear()];
	}

	public int getSpeedFP() {
		return physicsObj.getSpeedFP();
	}

	public boolean isBraking() {
		return physicsObj.isBraking();
	}

	

	public ReplayNode getReplayList() {
		return replayListHead;
	}

	/**
	 * updateReplay walks this list from its head and drops nodes as they are played.
	 */
	public void setReplayList(ReplayNode listHead) {
		replayListHead = listHead;
	}

	/**
	 * Clearing the tail too makes the next addReplayNode start a fresh list.
	 */
	public void clearReplayList() {
		replayListHead = null;
		replayListTail = null;
	}

	/**
	 * 进入Ghost模式，控制代码由录像决定，不接收玩家控制
	 */
	public void enterGhostMode() {
		// The ghost plays back the recorded list. Locking the gear stops doControl from shifting
		// on its own, so gears change only through recorded gear bits.
		physicsObj.setGhost(true);
		setMode(ModeReplay);
		lockGear(true);
	}

	public boolean isGhost() {
		return physicsObj.isGhost();
	}

	public void setMode(byte newMode) {
		mode = newMode;
	}

	public byte getMode() {
		return mode;
	}

	public int getFinishedLaps() {
		return currentLap;
	}

	public int getFinishedGround() {
		return finishedGround;
	}

	public boolean hasFinishedRace() {
		return isFinished;
	}
	
	public void setFinished(boolean finished){
		isFinished = finished; 
	}

	/**
	 * 得到当前车子在某一圈所用的总时长
	 */
	public int getUsedTime(int lapNum) {
		// lapNum must be below the level's lap count.
		return usedFrameNum[lapNum];
	}
	
	public int getTotalUsedTime(){
		int total = 0;
		for (int i = 0; i < usedFrameNum.length; i++) {
			total += usedFrameNum[i]; 
		}
		return total;
	}
	
	/**
	 * Adds amount to every lap, so the total grows by amount times the lap count; for example, 3
	 * laps and amount 10 add 30.
	 */
	public void setTotalUseTime(int amount){
		for (int i = 0; i < usedFrameNum.length; ++i)
			usedFrameNum[i] += amount;
	}

	/**
	 * 得到当前车子行驶方向是否是逆的
	 */
	public boolean isDirWrong() {
		// Both offsets must be negative. offsetFromGroundDir is only updated for the player's
		// bike, so for other bikes it keeps its initial 0 and this stays false.
		return offsetFromDrivingDir < 0 && offsetFromGroundDir < 0;
	}

	public int getCrashTick() {
		return crashTick;
	}

	public int[] getCrashPerLap() {
		return crashPerLap;
	}

	public int getPassNum() {
		return passNum;
	}

	public int getRankBonus() {
		return rankBonus;
	}

	public int getSpeedBonus() {
		return speedBonus;
	}

	public int getDraftBonus() {
		return draftBonus;
	}

	public void update(int frame) {
		// Ground tracking runs first so the mode handlers and the lap check below see this frame's
		// groundID and finishedGround.
		updateGroundID();
		
		if(isInSand()){
		}
		
		if (mode == ModeAI)
			updateAI(frame);
		else if (mode == ModePlayer) {
			if (isGearLocked)
				updateKey_AutoAcc(frame); // 如果是锁档模式
			else
				updateKey_ManualAcc(frame);
		}else if (mode == ModeCrash)
			updateCrash(frame);
		else if (mode == ModeReplay)
			updateReplay(frame);
		else if (mode == ModeWinShow)
			updateWinShow(frame);
		else if (mode == ModeSmallGame)
			updateSmallGame(frame);

		// Once finishedGround reaches the ground count it wraps to 0 and a lap is added; the race
		// is finished once the lap count reaches lapNum. After that, frame timing stops, because
		// currentLap would equal lapNum and be past the end of usedFrameNum, and the bike is put
		// into ModeWinShow every frame.
		if (!hasFinishedRace() && mode != ModeCrash) {
			if (finishedGround >= game.levelMap.getGrounds().length) {
				finishedGround = 0;
				currentLap++;
				if (currentLap >= game.getLevelCustom().lapNum)
					isFinished = true;
			}
		}

		// 记录比赛数据
		if (!hasFinishedRace())
			usedFrameNum[currentLap]++; // 记录时间
		else
			setMode(ModeWinShow);

		// Bonus counters and the smoothed draw angle are refreshed after the mode handler has
		// applied this frame's controls.
		updateSpeedBonus();
		updateDraftBonus();
		
		updateDrawData();
	}

	/**
	 * 拖车奖励数据统计
	 */
	private void updateDraftBonus() {
		// Only the player's bike collects bonuses.
		if (this != game.getLevel().getPlayerBike())
			return;

		// Counts consecutive frames past draftThreshold: the 30th frame earns one bonus and the
		// 50th earns another and restarts the count, so a sustained turn earns two bonuses per 50
		// frames. Any frame under the threshold resets the count.
		if (Math.abs(physicsObj.getTurnAngleFP()) > draftThreshold) {
			if (draftTime == 0)
				draftTime++;
			else {
				draftTime++;
				if (draftTime == 30)
					draftBonus++;
				else if (draftTime == 50) {
					draftTime = 0;
					draftBonus++;
				}
			}
		} else {
			draftTime = 0;
		}
	}

	/**
	 * 高速奖励数据统计
	 */
	private void updateSpeedBonus() {
		if (this != game.getLevel().getPlayerBike())
			return;

		// Same 30 and 50 frame scheme as updateDraftBonus, applied to frames above
		// highSpeedThreshold.
		if (getSpeedFP() > highSpeedThreshold) {
			if (highSpeedTime == 0)
				highSpeedTime++;
			else {
				highSpeedTime++;
				if (highSpeedTime == 30)
					speedBonus++;
				else if (highSpeedTime == 50) {
					highSpeedTime = 0;
					speedBonus++;
				}
			}
		} else {
			highSpeedTime = 0;
		}
	}

	private void updateDrawData() {
		// Also called from the constructor and resetToPos so that angle and drawTurnAngle are
		// valid before the first update.
		angle = physicsObj.getAngle();
		// 计算车轮方向，平滑过渡
		int maxDestTurn = 50;
		if (getSpeedFP() < RaceWorld.CONST_10) {
			maxDestTurn = 20;
		} else if (getSpeedFP() < RaceWorld.CONST_20) {
			maxDestTurn = 35;
		}

		// The target is twice the physics turn angle, clamped to ±20 below CONST_10 speed, ±35
		// below CONST_20 and ±50 otherwise.
		int destBikeTurnAngle = getTurnAngle() * 2;
		if (destBikeTurnAngle < -maxDestTurn)
			destBikeTurnAngle = -maxDestTurn;
		if (destBikeTurnAngle > maxDestTurn)
			destBikeTurnAngle = maxDestTurn;
		// Moves a quarter of the gap per call. For example, from 0 toward 40 it steps to 10 and
		// then 17. The arithmetic shift rounds toward negative infinity, so positive gaps of 1 to
		// 3 stop moving while negative gaps always move at least one.
		drawTurnAngle += (destBikeTurnAngle - drawTurnAngle) >> 2;
	}

	private void findGroundID() {
		// Full linear scan that takes the first ground square containing the position; if none
		// contains it, groundID keeps its previous value.
		float x = getXf();
		float y = getYf();
		LevelMap.Ground[] grounds = game.levelMap.getGrounds();
		for (int i = 0; i < grounds.length; i++) {
			float left = grounds[i].x - LevelMap.HalfGroundSize;
			float right = grounds[i].x + LevelMap.HalfGroundSize;
			float top = grounds[i].y + LevelMap.HalfGroundSize;
			float bottom = grounds[i].y - LevelMap.HalfGroundSize;
			if (x >= left && x <= right && y <= top && y >= bottom) {
				groundID = i;
				break;
			}
		}
	}

	public void setRank(int newRank) {
		// rank 0 is first. Any move to a smaller rank counts as one pass, however many places were
		// gained. Entering first from any other rank adds 2 bonus, and entering rank 1 or 2 from
		// any different rank adds 1.
		if (newRank < rank)
			passNum++;

		// 落后后排名变为第一
		if (rank != 0 && newRank == 0)
			rankBonus += 2;

		// 落后后排名变为二、三
		if ((rank != 1 && newRank == 1) || (rank != 2 && newRank == 2))
			rankBonus++;

		rank = newRank;
	}

	public int getRank() {
		return rank;
	}

	/**
	 * Static scratch vectors are shared by every Bike and hold values only within a single call.
	 */
	private static Vec2D tmpGroundDir = new Vec2D();
	private int winShowDist;

	/**
	 * 更新当前所在地形
	 */
	public void updateGroundID() {
		// The previous ground is saved so the progress step and updateWinShow can compare against
		// it.
		lastGroundID = groundID;

		int x = (int) getXf();
		int y = (int) getYf();
		LevelMap.Ground[] grounds = game.levelMap.getGrounds();
		int left = grounds[groundID].x - LevelMap.HalfGroundSize;
		int right = grounds[groundID].x + LevelMap.HalfGroundSize;
		int top = grounds[groundID].y + LevelMap.HalfGroundSize;
		int bottom = grounds[groundID].y - LevelMap.HalfGroundSize;
		// Only when the bike has left its current square are the neighbours checked: the previous,
		// current and next grounds, wrapping indices past either end of the array. If none of them
		// contains the bike, groundID stays unchanged.
		if (x < left || x > right || y > top || y < bottom) {
			for (int i = groundID - 1; i <= groundID + 1; i++) {
				int id = i;
				
				if (i < 0) {
					id = i + grounds.length;
				}
				if (i > grounds.length - 1) {
					id = i - grounds.length;
				}
				left = grounds[id].x - LevelMap.HalfGroundSize;
				right = grounds[id].x + LevelMap.HalfGroundSize;
				top = grounds[id].y + LevelMap.HalfGroundSize;
				bottom = grounds[id].y - LevelMap.HalfGroundSize;
				if (x >= left && x <= right && y <= top && y >= bottom) {
					groundID = id;
					break;
				}
			}
		}

		// 更新通过点数
		if (!isFinished && mode != ModeCrash) {
			// A wrap across the array end is turned into one step of the opposite sign. With 10
			// grounds, moving from 9 to 0 gives -9, counted as +1, and moving from 0 to 9 gives 9,
			// counted as -1. Progress is frozen while crashed or finished.
			int dist = groundID - lastGroundID;
			if (Math.abs(dist) > 1) {
				if (dist > 0)
					dist = -1;
				else
					dist = 1;
			}
			finishedGround += dist;
		}

		// The sign of the dot product with the ground's driving direction tells whether the bike
		// faces along the track.
		offsetFromDrivingDir = Vec2D.dotProduct(
				physicsObj.getTurnDir(), grounds[groundID].drivingDir); // 与drivingDir点乘得到方向信息，是否行反了路

		// Only the player's bike gets the second check, against the vector from this ground's
		// centre to the next ground's centre, which isDirWrong also needs.
		if (this == game.getLevel().getPlayerBike()) {
			int nextID = game.levelMap.getNextGroundID(groundID);
			tmpGroundDir.set(grounds[nextID].x, grounds[nextID].y);
			tmpGroundDir.sub(new Vec2D(grounds[groundID].x, grounds[groundID].y));
			offsetFromGroundDir = Vec2D.dotProduct(physicsObj.getTurnDir(),
					tmpGroundDir);
		}

	}

	private static Vec2D tmpDrivingPoint = new Vec2D();
	private static Vec2D tmpTurnDir = new Vec2D();
	private static Vec2D tmpDestDir = new Vec2D();
	private static Vec2D tmpSelf2other = new Vec2D();

	private void updateWinShow(int frame) {
		// A stopped bike keeps its previous control unchanged.
		if (physicsObj.getSpeedFP() <= 0)
			return;

		lastControl = control;
		control = 0;
		LevelMap.Ground[] grounds = game.levelMap.getGrounds();
		int showGroundID = groundID;
		// winShowDist is not assigned in this class, so it stays 0 and the ground in use is the
		// current one.
		if (winShowDist < 0) {
			showGroundID = lastGroundID - 1;
			if (showGroundID < 0)
				showGroundID += grounds.length;
		}
		Vec2D drivingPoint = new Vec2D(grounds[showGroundID].drivingPointFP);
		Vec2D turnDir = new Vec2D(physicsObj.getTurnDir());
		int escapeBikeSteer = 0;
		int escapeEdgeSteer = 0;
		int drivePointSteer = 0;
		int decisionPriority = 0;
		boolean needToTurn = false;

		control &= ~ControlBrake;

		// The steering target is the midpoint between this ground's driving point and the next
		// ground's driving point. The sign of the heading's cross product with the vector to it
		// chooses left or right.
		Vec2D destDir = new Vec2D(drivingPoint);
		int nextID = groundID + 1;
		if (nextID > grounds.length - 1) {
			nextID = 0;
		} else if (nextID < 0) {
			nextID = grounds.length - 1;
		}
		Vec2D nextDrivingPoint = new Vec2D(grounds[nextID].drivingPointFP);
		destDir.add(nextDrivingPoint);
		destDir.div(RaceWorld.CONST_2);
		destDir.sub(physicsObj.getCenter());

		drivePointSteer = turnDir.crossProduct(destDir);

		// Brakes when fast and poorly aligned with the driving direction, treating it as a corner.
		if (physicsObj.getSpeedFP() > RaceWorld.CONST_10
				&& offsetFromDrivingDir <= RaceWorld.CONST_0_8) {
			LQConsole.println("减速过弯");
			control |= ControlBrake;
		}

		// 下面用于判断: 避免碰撞障碍物
		StaticObj staticObj = game.getLevel().getPhyWorld()
				.willCollideBallStaticObj(physicsObj);
		// The contact time and normal are read from RaceWorld.nearestContact right after the query
		// that found the object.
		if (staticObj != null) {
			int time = RaceWorld.nearestContact.time;
			if (time < RaceWorld.CONST_0_5) {
				LQConsole.println("减速躲避边界");
				control |= ControlBrake;
			}
			if (!staticObj.isEventOnly() || !isInSand()) {
				// 对边界的处理
				Vec2D normal = new Vec2D(RaceWorld.nearestContact.normal);
				escapeEdgeSteer = turnDir.crossProduct(normal);
				LQConsole.println("need to turn "
						+ (escapeEdgeSteer > 0 ? "left" : "right"));

				decisionPriority = 1;
				needToTurn = true;
			}
		}

		// 根据优先级做出决定
		if (decisionPriority == 1) {
			// Escape directions of opposite sign cannot both be met, so the bike brakes instead;
			// otherwise avoiding another bike takes precedence over avoiding an edge. With no
			// obstacle the bike steers to the target with a CONST_5 dead band.
			if ((escapeEdgeSteer > 0 && escapeBikeSteer < 0)
					|| (escapeEdgeSteer < 0 && escapeBikeSteer > 0)) {
				LQConsole.println("减速，躲避边缘和其它车辆");
				control |= ControlBrake;
			} else {
				int steer = escapeBikeSteer != 0 ? escapeBikeSteer
						: escapeEdgeSteer;
				aiSteer(steer, 0);
			}
		} else {
			aiSteer(drivePointSteer, RaceWorld.CONST_5);
		}

		// Only accelerates below CONST_10, then sets the brake bit regardless before handing off
		// to doControl.
		if ((control & ControlBrake) <= 0) {
			if (physicsObj.getSpeedFP() < RaceWorld.CONST_10) {
				control |= ControlAcc;
			}
		}

		// 冲刺状态下强制
		control |= ControlBrake;

		doControl(control);
	}

	private void updateSmallGame(int frame) {
		// Mini-game handlers edit the previous control bits rather than starting from 0, and
		// nothing is recorded for replay.
		lastControl = control;

		// 首先清除掉一些标识，再根据小游戏的不同增加标识
		control &= ~ControlLockGear;

		// 根据不同的小游戏分发不同的控制
		switch (game.getLevelCustom().typeOfRace) {
		// Wheelie: gear up once at frame 0, and brake on DOWN held, UP pressed or when going
		// faster than the current gear's top speed.
		case Level.LevelCustom.RaceTypeWheelie:
			if (frame == 0)
				control |= ControlGearUp;
			else {
				control &= ~ControlLockGear;
				control &= ~ControlGearUp;
			}

			if (LQKey.IsKeyHold(LQKey.GK_DOWN) || LQKey.IsKeyPressed(LQKey.GK_UP)
					|| physicsObj.getSpeedFP() > physicsObj.gearSpeeds[gear]) {
				control |= ControlBrake;
			} else if ((control & ControlBrake) > 0) {
				control &= ~ControlBrake;
			}

			// For the first WheelieAnimFrame frames the target angle ramps up by WheelieInitAngle
			// / WheelieAnimFrame per frame until it reaches WheelieInitAngle, while the wheelie
			// offsets drift.
			if (frame <= Design.WheelieAnimFrame) {
				// 最开始一段时间不改变角度
				if (game.destWheelieAngle < Design.WheelieInitAngle) {
					game.destWheelieAngle += Design.WheelieInitAngle / (float) Design.WheelieAnimFrame;
					game.wheelieX += 10f / 60;
					game.wheelieZ += 8f / 60;
				}
			} else {
				// Changes are proportional to the current target, so a target of 0 stays 0.
				// Holding M grows it by 30% per frame, for example 10 to 13 to 16.9. Past
				// WheelieMaxAngle it grows 10% per frame, and otherwise it shrinks 30% per frame
				// until it is at or below WheelieMinAngle, where it snaps to 0.
				float changeSpeed = 0.3f;
				if (game.wheelieAngle > Design.WheelieMaxAngle) {
					// 抬到必定角度时开始下落
					game.destWheelieAngle += game.destWheelieAngle * (changeSpeed / 3);
				} else if (LQKey.IsKeyHold(LQKey.GK_M)) {
					// 抬头
					game.destWheelieAngle += game.destWheelieAngle * changeSpeed;
				} else if (game.destWheelieAngle > Design.WheelieMinAngle) {
					// 压下
					game.destWheelieAngle -= game.destWheelieAngle * changeSpeed;
				} else {
					// 到达0度以后保持不变
					game.destWheelieAngle = 0;
				}
			}
			break;
		case Level.LevelCustom.RaceTypeAcceleration:
			// Acceleration: shifts up at frame 0 and at the frame in each of AccChangeGearTime[1]
			// to [5], and each shift re-arms one scored key press.
			if (frame == 0 || frame == Design.AccChangeGearTime[1]
					|| frame == Design.AccChangeGearTime[2]
					|| frame == Design.AccChangeGearTime[3]
					|| frame == Design.AccChangeGearTime[4]
					|| frame == Design.AccChangeGearTime[5]) {
				control |= ControlGearUp;

				game.brakeHasHit = false; // 刹车点通过重置
			} else {
				control &= ~ControlLockGear;
				control &= ~ControlGearUp;
			}

			if (physicsObj.getSpeedFP() > physicsObj.gearSpeeds[gear]) {
				control |= ControlBrake;
			} else if ((control & ControlBrake) > 0) {
				control &= ~ControlBrake;
			}

			if (!game.brakeHasHit && gear < 6
					&& (LQKey.IsKeyPressed(LQKey.GK_M) || LQKey.IsKeyPressed(LQKey.GK_UP))) {
				// The scored frame is the upcoming shift frame minus its offset, taken at the
				// current gear because the frame-0 shift has already raised the gear. For example,
				// if AccChangeGearTime[1] were 60, the offset 5, the perfect scale 3 and the
				// acceptable scale 4, a press in frames 52 to 58 scores perfect, a press in 48 to
				// 51 or 59 to 62 scores acceptable, and any other press scores nothing but still
				// uses up the attempt.
				int perfectHitTime = Design.AccChangeGearTime[gear]
						- Design.AccPerfectOffset[gear];

				if (frame >= perfectHitTime - Design.AccPerfectScale && frame <= perfectHitTime + Design.AccPerfectScale) {
					// 正好命中
					game.earnedPoints += Design.AccPerfectWinPoint;
				} else if (frame >= perfectHitTime - Design.AccPerfectScale - Design.AccAcceptableScale
						&& frame <= perfectHitTime + Design.AccPerfectScale + Design.AccAcceptableScale) {
					// 稍微偏
					game.earnedPoints += Design.AccAcceptableWinPoint;
				}
				game.brakeHasHit = true;
			}

			break;
		case Level.LevelCustom.RaceTypeBrake:
			// Brake mini-game: shifts up every 12 frames from frame 0 to frame 60.
			int timeStep = 12;
			if (frame == 0 || frame == timeStep * 1 || frame == timeStep * 2
					|| frame == timeStep * 3 || frame == timeStep * 4
					|| frame == timeStep * 5) {
				control |= ControlGearUp;
			} else {
				control &= ~ControlLockGear;
				control &= ~ControlGearUp;
			}

			// Until frame 60 only overspeed brakes. After that, holding M or pressing DOWN also
			// brakes, and the brake is released otherwise.
			if ((!LQKey.IsKeyHold(LQKey.GK_M) && !LQKey.IsKeyPressed(LQKey.GK_DOWN) || frame <= 60)
					&& physicsObj.getSpeedFP() <= physicsObj.gearSpeeds[gear]) {
				if ((control & ControlBrake) > 0) {
					control &= ~ControlBrake;
				}
			} else {
				control |= ControlBrake;
			}

			break;
		default:
			break;
		}


		doControl(control);
	}

	/**
	 * 根据事件优先级更新AI控制
	 */
	private void updateAI(int frame) {
		// The AI builds its control from 0 each frame, using the same target-point steering as
		// updateWinShow.
		lastControl = control;
		control = 0;

		LevelMap.Ground[] grounds = game.levelMap.getGrounds();
		tmpDrivingPoint.set(grounds[groundID].drivingPointFP);
		tmpTurnDir.set(physicsObj.getTurnDir());
		int escapeBikeSteer = 0;
		int escapeEdgeSteer = 0;
		int drivePointSteer = 0;
		int decisionPriority = 0;
		boolean needToTurn = false;

		control &= ~ControlBrake;

		tmpDestDir.set(tmpDrivingPoint);
		int nextID = groundID + 1;
		if (nextID > grounds.length - 1) {
			nextID = 0;
		} else if (nextID < 0) {
			nextID = grounds.length - 1;
		}
		tmpDestDir.add(grounds[nextID].drivingPointFP);
		tmpDestDir.div(RaceWorld.CONST_2);
		tmpDestDir.sub(physicsObj.getCenter());
		drivePointSteer = tmpTurnDir.crossProduct(tmpDestDir);

		// A predicted collision with another bike gives a steering sign from the heading's cross
		// product with the vector to that bike, and raises the decision priority.
		DynamicObj otherBikeObj = game.getLevel().getPhyWorld()
				.willCollideBallBall(physicsObj);
		if (otherBikeObj != null) {
			tmpSelf2other.set(otherBikeObj.getCenter());
			tmpSelf2other.sub(physicsObj.getCenter());
			escapeBikeSteer = tmpTurnDir.crossProduct(tmpSelf2other);
			decisionPriority = 1;
			needToTurn = true;
		}

		if (physicsObj.getSpeedFP() > RaceWorld.CONST_10
				&& offsetFromDrivingDir <= RaceWorld.CONST_0_8) {
			LQConsole.println("减速过弯");
			control |= ControlBrake;
		}

		// 下面用于判断: 避免碰撞障碍物
		StaticObj staticObj = null;
		if (staticObj != null) {
			int time = RaceWorld.nearestContact.time;
			if (physicsObj.getSpeedFP() > RaceWorld.CONST_3
					&& time < RaceWorld.CONST_0_5) {
				LQConsole.println("减速躲避边界");
				control |= ControlBrake;
			}
			if (!staticObj.isEventOnly() || !isInSand()) {
				// 对边界的处理
				escapeEdgeSteer = tmpTurnDir
						.crossProduct(RaceWorld.nearestContact.normal);
				LQConsole.println("need to turn "
						+ (escapeEdgeSteer > 0 ? "left" : "right"));

				decisionPriority = 1;
				needToTurn = true;
			}
		}

		// 根据优先级做出决定
		if (decisionPriority == 1) {
			if ((escapeEdgeSteer > 0 && escapeBikeSteer < 0)
					|| (escapeEdgeSteer < 0 && escapeBikeSteer > 0)) {
				LQConsole.println("减速，躲避边缘和其它车辆");
				control |= ControlBrake;
			} else {
				int steer = escapeBikeSteer != 0 ? escapeBikeSteer
						: escapeEdgeSteer;
				aiSteer(steer, 0);
			}
		} else {
			aiSteer(drivePointSteer, RaceWorld.CONST_5);
		}

		// The AI accelerates whenever it is not braking.
		if ((control & ControlBrake) <= 0) {
			control |= ControlAcc;
		}

		// Only changes are recorded, so a replay holds each control byte from its frame until the
		// next node.
		if (control != lastControl)
			addReplayNode(control, frame);

		doControl(control);
	}

	private void aiSteer(int leftRight, int threshold) {
		// A positive value steers left and a negative value steers right, but only beyond
		// ±threshold. Exactly one steer bit, or neither, is set.
		if (leftRight > threshold) {
			control |= ControlSteerLeft;
			control &= ~ControlSteerRight;
		} else if (leftRight < -threshold) {
			control |= ControlSteerRight;
			control &= ~ControlSteerLeft;
		} else {
			control &= ~ControlSteerLeft;
			control &= ~ControlSteerRight;
		}
	}

	/**
	 * 锁档情况下用户控制
	 */
	private void updateKey_AutoAcc(int frame) {
		// ControlAcc is never set here. doControl first sets the physics gear to 0, but because
		// the gear is locked it then sets the held gear, so the bike still drives.
		lastControl = control;

		control &= ~ControlLockGear;
		if (LQKey.IsKeyPressed(LQKey.GK_UP))
			control |= ControlGearUp;
		else
			control &= ~ControlGearUp;

		if (LQKey.IsKeyPressed(LQKey.GK_DOWN))
			control |= ControlGearDown;
		else
			control &= ~ControlGearDown;

		// Braking also caps speed at the current gear's top speed.
		if (LQKey.IsKeyHold(LQKey.GK_DOWN) || physicsObj.getSpeedFP() > physicsObj.gearSpeeds[gear]) {
			control |= ControlBrake;
		} else if ((control & ControlBrake) > 0) {
			control &= ~ControlBrake;
		}

		if (LQKey.IsKeyHold(LQKey.GK_LEFT))
			control |= ControlSteerLeft;
		else if ((control & ControlSteerLeft) > 0)
			control &= ~ControlSteerLeft;

		if (LQKey.IsKeyHold(LQKey.GK_RIGHT))
			control |= ControlSteerRight;
		else if ((control & ControlSteerRight) > 0)
			control &= ~ControlSteerRight;

		if (control != lastControl)
			addReplayNode(control, frame);

		doControl(control);
	}

	/**
	 * 未锁档情况下的用户控制信息
	 */
	private void updateKey_ManualAcc(int frame) {
		lastControl = control;

		// The "else if" branches simply clear bits that are no longer held.
		if (LQKey.IsKeyHold(LQKey.GK_UP))
			control |= ControlAcc;
		else if ((control & ControlAcc) > 0)
			control &= ~ControlAcc;

		if (LQKey.IsKeyHold(LQKey.GK_DOWN))
			control |= ControlBrake;
		else if ((control & ControlBrake) > 0)
			control &= ~ControlBrake;

		if (LQKey.IsKeyHold(LQKey.GK_LEFT))
			control |= ControlSteerLeft;
		else if ((control & ControlSteerLeft) > 0)
			control &= ~ControlSteerLeft;

		if (LQKey.IsKeyHold(LQKey.GK_RIGHT))
			control |= ControlSteerRight;
		else if ((control & ControlSteerRight) > 0)
			control &= ~ControlSteerRight;

		// A double press of UP drops acceleration for this frame and sets the lock bit, which
		// doControl uses to toggle the gear lock.
		if (LQKey.IsKeyDblPressed(LQKey.GK_UP)) {
			control &= ~ControlAcc;
			control |= ControlLockGear;
		} else
			control &= ~ControlLockGear;

		if (control != lastControl)
			addReplayNode(control, frame);

		doControl(control);
	}

	/**
	 * 摔车
	 */
	private boolean updateCrash(int frame) {
		// crashTick counts up from 0, so the bike respawns on the call after it passes CrashTime,
		// the 32nd crash frame. The saved ground pair is restored because progress counting was
		// frozen during the crash.
		if (crashTick > CrashTime) {
			groundID = crashGroundID;
			lastGroundID = crashLastGroundID;
			LevelMap.Ground[] grounds = game.levelMap.getGrounds();
			// The bike respawns facing from the crash point toward the saved ground's driving
			// point. resetToPos rescans the grounds, so groundID may change to whichever square
			// holds crashPos.
			Vec2D dir = new Vec2D(grounds[groundID].drivingPointFP);
			dir.sub(crashPos);
			dir.normalize();
			resetToPos(crashPos, dir);
			setMode(crashLastMode);
			if (crashIsInSand)
				physicsObj.intoSand();
			else
				physicsObj.inToRoad();
			crashTick = 0;
			return true;
		} else {
			crashTick++;
			return false;
		}
	}

	/**
	 * 录像更新控制
	 */
	private boolean updateReplay(int frame) {
		// Returns true once the list is used up, and in that case does not call doControl.
		if (replayListHead == null) {
			return true;
		}
		// At most one node is applied per frame, and only on an exact frame match; between nodes
		// the last control repeats.
		if (replayListHead.frame == frame) {
			control = replayListHead.control;
			replayListHead = replayListHead.nextNode;
			controlNum++;
		}
		doControl(control);
		return false;
	}

	/**
	 * 根据控制关键字发送到物理引擎
	 * 
	 * @param controlType
	 */
	private void doControl(byte controlType) {
		// The order matters: gear, steering and brake are applied first, then gear-up, gear-down
		// and lock bits change the lock state, and finally a locked gear overrides the physics
		// gear set at the start.
		if ((controlType & ControlAcc) > 0)
			physicsObj.setGear(gear);
		else
			physicsObj.setGear(0);

		// Left wins if both steer bits are set; with neither set the turn springs back.
		if ((controlType & ControlSteerLeft) > 0)
			physicsObj.turnLeft();
		else if ((controlType & ControlSteerRight) > 0)
			physicsObj.turnRight();
		else
			physicsObj.restoreTurn();

		if ((controlType & ControlBrake) > 0)
			physicsObj.brake();
		else
			physicsObj.restoreBrake();

		// Either manual shift bit locks the gear and moves it one step within 0 to
		// gearRatios.length - 1.
		if ((controlType & ControlGearUp) > 0) {
			isGearLocked = true;
			if (gear < physicsObj.gearRatios.length - 1)
				gear++;
		}

		if ((controlType & ControlGearDown) > 0) {
			isGearLocked = true;
			if (gear > 0)
				gear--;
		}

		if ((controlType & ControlLockGear) > 0)
			isGearLocked = !isGearLocked;

		// 记录当前档位
		if (isGearLocked)
			physicsObj.setGear(gear);
		else {
			// Automatic shifting moves one step per frame and only affects the physics gear from
			// the next call. While accelerating, gear 0 goes to 1 and gear n goes up once speed
			// exceeds gearSpeeds[n - 1]; for example, gear 2 shifts to 3 above gearSpeeds[1].
			if ((controlType & ControlAcc) > 0) {
				if (gear == 0)
					gear++;
				else if (gear < physicsObj.gearRatios.length - 1
						&& getSpeedFP() > physicsObj.gearSpeeds[gear - 1])
					gear++;
			} else {
				// Without acceleration the gear drops one step when speed falls below the previous
				// gear's top speed.
				if (gear > 0 && getSpeedFP() < physicsObj.gearSpeeds[gear - 1])
					gear--;
			}
		}
	}

	/**
	 * 添加录像点，根据当前帧数
	 * 
	 * @param control
	 *            当前车子控制代码
	 * @param frame
	 *            当前帧数
	 */
	private void addReplayNode(byte control, int frame) {
		// Counts recorded changes, and appends at the tail so the head stays the earliest frame.
		controlNum++;
		ReplayNode node = new ReplayNode();
		node.frame = frame;
		node.control = control;
		if (replayListTail == null) {
			replayListTail = node;
			replayListHead = node;
		} else {
			replayListTail.nextNode = node;
			replayListTail = node;
		}
	}

	private String controlToString(byte control) {
		// Each set flag adds a name with a trailing ", ", and a zero control gives an empty
		// string.
		String str = "";
		if ((control & ControlAcc) > 0)
			str += "acc, ";
		if ((control & ControlBrake) > 0)
			str += "braking, ";
		if ((control & ControlSteerRight) > 0)
			str += "steerRight, ";
		if ((control & ControlSteerLeft) > 0)
			str += "steerLeft, ";
		if ((control & ControlLockGear) > 0)
			str += "lockGear, ";
		if ((control & ControlGearUp) > 0)
			str += "gearUp, ";
		if ((control & ControlGearDown) > 0)
			str += "gearDown, ";

		return str;
	}

	public int toDrawX(int num) {
		// Converts a fixed-point value to an integer and halves it, with the cast truncating
		// toward zero (5 gives 2, -5 gives -2). toDrawY negates the result for screen coordinates
		// that grow downward.
		return (int) (MathFP.toInt(num) * 0.5f);
	}

	public int toDrawY(int num) {
		return -(int) (MathFP.toInt(num) * 0.5f);
	}

	public int toDrawLen(int num) {
		return (int) (MathFP.toInt(num) * 0.5f);
	}
	
	public void draw(Graphics g, int cam2DX, int cam2DY) {
		// Draws the heading scaled to 20 units in green and the turn direction scaled to 10 units
		// in yellow, both from the bike's centre shifted by the camera offset.
		int x = toDrawX(physicsObj.getCenter().X) + cam2DX;
		int y = toDrawY(physicsObj.getCenter().Y) + cam2DY;
		int dirX = physicsObj.getDir().X;
		int dirY = physicsObj.getDir().Y;
		dirX = MathFP.mul(dirX, MathFP.toFP(20));
		dirY = MathFP.mul(dirY, MathFP.toFP(20));
		g.setColor(0x00FF00);
		g.drawLine(x, y, x + toDrawX(dirX), y + toDrawY(dirY));

		int turnDirX = physicsObj.getTurnDir().X;
		int turnDirY = physicsObj.getTurnDir().Y;
		turnDirX = MathFP.mul(turnDirX, MathFP.toFP(10));
		turnDirY = MathFP.mul(turnDirY, MathFP.toFP(10));
		g.setColor(0xFFFF00);
		g.drawLine(x, y, x + toDrawX(turnDirX), y + toDrawY(turnDirY));
	}

	/**
	 * 与对方车辆产生碰撞事件
	 */
	public void collideOtherBike(Bike otherBike) {
		// Only this bike's state is changed; the other bike reacts through its own call.
		Vec2D relativeVel = new Vec2D(physicsObj.getVelocity());
		relativeVel.sub(otherBike.getPhysicsObj().getVelocity());
		// The value returned by normalize is used as the relative speed, and the bike crashes
		// above CONST_20.
		int relativeSpeed = relativeVel.normalize();
		if (relativeSpeed > RaceWorld.CONST_20)
			crash();
	}

	/**
	 * 与墙壁产生碰撞事件
	 */
	public void collideWithWall(StaticObj staticObj) {
		// 计算车子和墙的方向的点积，不能太小，否则摔车
		int degree = Math.abs(Vec2D.dotProduct(physicsObj.getDir(),
				((ShapeLine) staticObj.getShape()).getUnit()));
		// 避免有时碰撞到沿着墙的路牙而摔车
		if (degree < RaceWorld.CONST_0_7 && getSpeedFP() > RaceWorld.CONST_5) {
			// The wall's shape must be a ShapeLine, or the cast throws ClassCastException. A small
			// absolute dot product of the heading with the wall direction means the bike hit the
			// wall nearly head-on; the bike crashes only then and above CONST_5 speed, while
			// glancing hits along the wall are ignored.
			crash();
		}
	}

	private void crash() {
		// Repeated collisions during a crash are ignored, so the saved state is not overwritten.
		if (mode == ModeCrash)
			return;

		control = 0;
		physicsObj.setGear(0);

		// The crash transforms start lowered by the current draw height; getZf runs before the
		// mode changes, so it does not yet add the crash lift.
		bikeCrashRotTrans.identity();
		bikeCrashRotTrans.translateWorld(0, 0, -getZf());

		humanCrashRotTrans.identity();
		humanCrashRotTrans.translateWorld(0, 0, -getZf());

		// Saved before setMode so crashLastMode holds the mode to return to, not ModeCrash.
		crashLastMode = mode;
		crashGroundID = groundID;
		crashLastGroundID = lastGroundID;
		crashIsInSand = isInSand();
		setCrashPos(physicsObj.getLastCenter());
		setMode(ModeCrash);
		// A finished bike has no lap left to count in.
		if (!hasFinishedRace())
			crashPerLap[currentLap]++;
	}

}
