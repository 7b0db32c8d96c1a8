/*
 * Runs the race game's main state machine and draws each in-race frame. update(gameTick) handles
 * cheat keys and pending messages, then switches on gameState to start loading, wait for loading,
 * run the level, show results or return from suspend; it changes state through setGameState.
 * draw(g) paints in layers: a scrolling 2D background, a 3D scene rendered through the shared g3d,
 * the HUD for the current race type, and then overlays. The win/fail callbacks set earnedPoints
 * and isWin, which the finishing states and drawLevelResult read later. initLevelCustom must run
 * before STATE_LoadLevel_Init, which reads its circuit, and the camera is created in
 * STATE_LoadStaticRes_Init before any level is drawn.
 */
package game;

import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.LQBufferedTexture;
import com.raldania.lq3d.LQFactory;
import com.raldania.lq3d.LQGraphics3D;
import com.raldania.lq3d.LQPrimitive;
import com.raldania.lq3d.LQTexture;
import com.raldania.lq3d.LQTransform;
import com.raldania.math.LQMath;
import com.raldania.math.MathFP;
import com.raldania.math.Vec2D;
import com.raldania.text.LQFont;
import com.raldania.util.LQGfx;
import com.raldania.util.LQKey;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主游戏类。
 */
public class GameMain {

	private MainCanvas main = null;
	/**
	 * Message queue. While it holds a message, update lets keys 5 or M advance it and then returns
	 * early unless the game is suspended; draw paints it on top of everything except the suspend
	 * screen.
	 */
	public MessageTeam msgt = new MessageTeam();
	public boolean isFirstClew_QuickRace = true;
	public boolean isFirstClew_Champion = true;
	public static int debug = 0;
	/**
	 * Key sequence checked with LQKey.IsKeyCombo in updateCheating: while in STATE_Level it jumps
	 * straight to STATE_LevelFinishing_Init.
	 */
	private final int[] Cheating_FinishLevel = {LQKey.GK_STAR, LQKey.GK_POUND, LQKey.GK_NUM1, LQKey.GK_POUND};
	/**
	 * Key sequence checked in any state: it stores the current bike points in ui.tmpBikePoints and
	 * then adds 20.
	 */
	private final int[] Cheating_AddBikePoints = {LQKey.GK_STAR, LQKey.GK_POUND, LQKey.GK_NUM3, LQKey.GK_POUND};
	private Res res = Res.instance();
	public Effects effects = Effects.instance();
	private Effects.RainEffect2D rainEff2D;
	private Effects.ThunderEffect2D thunderEff2D;
	private Effects.WaterDropEffect2D waterDropEff2D;
	public UI ui;
	public Level level;
	private Level.LevelCustom levelCustom;
	/**
	 * Static map of the current circuit. This class only reads it: its ground count bounds the
	 * bike clipping window and the AI overlay, and its bounding box places bikes on the minimap.
	 */
	public static LevelMap levelMap;
	/**
	 * Copied from levelCustom.circuit in STATE_LoadLevel_Init and replaced by the profile's level
	 * in champNextRaceDay. It indexes AgainstClockTime and ghost records, and is the circuit a
	 * zigzag round restarts on.
	 */
	private int levelIndex = 0;
	/**
	 * When true, STATE_LoadMenu_Init goes straight to the main menu and clears the flag, and the
	 * result screen shows completed/failed text instead of point totals.
	 */
	public boolean isMiniGame = false;
	/**
	 * Set only by the win/fail callbacks below. It chooses the finishing sound for most race
	 * types, the result text, and how the ghost result screen handles keys.
	 */
	private boolean isWin;

	// mini game
	public int smallGameName;

	private int zigzagRound;//连续之字绕字的次数。

	/**
	 * Points from the race that just ended. normalRaceWin, miniCircuitWin, wheelieWin and
	 * brakeGameWin set it; accelerationGameWin adds whatever value it already holds. Acceleration,
	 * wheelie and mini circuit use its sign to choose the win or lose sound.
	 */
	public int earnedPoints;

	// wheelie 小游戏
	public float wheelieAngle;
	public float destWheelieAngle;
	/**
	 * wheelieX shifts the bike along its length after the wheelie rotation; wheelieZ is the height
	 * of the pivot the rotation turns about.
	 */
	public float wheelieX;
	public float wheelieZ;

	// 刹车挑战赛
	public float brakeBikeInitPos;
	public boolean brakeHasHit;

	/**
	 * Frame window that drawAccelerationGameUI maps onto the height of the bar: accDrawMinFrame
	 * sits at the bottom and accDrawMaxFrame at the top.
	 */
	public int accDrawMinFrame;
	public int accDrawMaxFrame;

	private Bike.BikeCustom playerBikeCustom;

	public boolean enableMeshDataBuffer = false;

	public static final int MapGridHalfW = 10 * 16;
	public static final int MapGridHalfH = 10 * 16;

	public static final int FPS = 10;
	private LQGraphics3D g3d = LQFactory.LQGraphics3D();
	public Camera camera;

	public static final int ShowGroundNum = 6;

	/**
	 * Set only by initVibrate. vibrate dereferences it, so initVibrate must run before any
	 * vibration while vibration is enabled.
	 */
	private static Display display;// 震动

	private static boolean isVibrateEnabled = true;

	public RoadEventHandler roadEventHandler = new RoadEventHandler(this);

	// 画面质量等级
	public static final byte Graphics_Fastest = 0;
	public static final byte Graphics_Normal = 1;
	public static final byte Graphics_Debug = 2;
	public static final byte GraphicsQualityNum = 3;
	/**
	 * Cycled Fastest, Normal, Debug and back to Fastest by the # + 9 key pair in a level;
	 * drawDebug(LQGraphics3D) renders the collision lines only at Graphics_Debug.
	 */
	public static byte GraphicsQuality = Graphics_Normal;

	// 游戏状态

	public static final int STATE_Logo_Init = 1;
	public static final int STATE_Logo = 2;
	public static final int STATE_Logo_Exit = 3;

	// 音效开关
	public static final int STATE_EnableSound_Init = 4;
	public static final int STATE_EnableSound = 5;

	// 主界面
	public static final int STATE_Cover_Init = 11;
	public static final int STATE_Cover = 12;
	public static final int STATE_MainMenu_Init = 21;
	public static final int STATE_MainMenu = 22;

	// 加载资源
	// Static resources
	public static final int STATE_LoadStaticRes_Init = 101;
	public static final int STATE_LoadStaticRes = 102;
	public static final int STATE_LoadStaticRes_Exit = 103;
	// Level
	public static final int STATE_LoadLevel_Init = 104;
	public static final int STATE_LoadLevel = 105;
	public static final int STATE_LoadLevel_Exit = 106;
	// Menu
	public static final int STATE_LoadMenu_Init = 107;
	public static final int STATE_LoadMenu = 108;
	public static final int STATE_LoadMenu_Exit = 109;

	// 选车，选对手，Quick Race 挑战赛模式
	public static final int STATE_ChooseBike_Init = 111;
	public static final int STATE_ChooseBike = 112;
	public static final int STATE_ChooseBike_Exit = 113;
	public static final int STATE_ChooseQuickRace_Init = 114;
	public static final int STATE_ChooseQuickRace = 115;
	public static final int STATE_ChooseQuickRace_Exit = 116;
	public static final int STATE_ChooseQuickRace_Ghost = 117;

	// HighScore
	public static final int STATE_HighScore_Init = 121;
	public static final int STATE_HighScore = 122;
	public boolean isGhostDataFromOnLine;

	// 主要游戏模式
	public static final int STATE_RaceDay_Init = 131;
	public static final int STATE_RaceDay = 132;
	public static final int STATE_RaceDay_Exit = 133;

	// 摩托车提升
	public static final int STATE_MotoEnhance_Init = 141;
	public static final int STATE_MotoEnhance = 142;
	public static final int STATE_MotoEnhance_Exit = 143;

	// 用户训练模式
	public static final int STATE_Training_Init = 151;
	public static final int STATE_Training = 152;
	public static final int STATE_Training_Exit = 153;

	// tire Config
	public static final int STATE_TireConfig_Init = 161;
	public static final int STATE_TireConfig = 162;
	public static final int STATE_TireConfig_Exit = 163;

	// 暂停，结果
	public static final int STATE_Pause_Init = 201;
	public static final int STATE_Pause = 202;
	public static final int STATE_Pause_Help = 203;
	public static final int STATE_Pause_Exit = 204;
	// Level Result
	public static final int STATE_LevelResult_Init = 301;
	public static final int STATE_LevelResult = 302;
	public static final int STATE_LevelResult_Exit = 303;
	// Championship Result
	public static final int STATE_ChampionshipResult_Init = 311;
	public static final int STATE_ChampionshipResult = 312;
	public static final int STATE_ChampionshipResult_Exit = 313;
	// Congratulations
	public static final int STATE_Congratulations = 321;

	// 确认框
	public static final int STATE_Confirm_Init = 401;
	public static final int STATE_Confirm = 402;
	public static final int STATE_Confirm_Exit = 403;
	public static final int STATE_Confirm_ExitAll = 404;

	// 说明页
	public static final int STATE_Help_Init = 411;
	public static final int STATE_Help = 412;

	// 关于页
	public static final int STATE_About_Init = 421;
	public static final int STATE_About = 422;

	// 成就信息页
	public static final int STATE_Achievement = 451;
	public static final int STATE_AchievementDisplay = 452;
	// 成就点
	public static final int[] POINT_Achievement = { 100, 150, 200, 300, 400, 500, 50, 150, 250, 350, 550, 50, 100, 200,
			300, 400, 500, 500 };

	// Level
	public static final int STATE_Level = 501;

	// LevelFinishing
	public static final int STATE_LevelFinishing_Init = 541;
	public static final int STATE_LevelFinishing = 542;
	public static final int STATE_LevelFinishing_Exit = 543;

	// REPLAY
	public static final int STATE_REPLAY_Init = 551;
	public static final int STATE_REPLAY = 552;

	// mini game
	public static final int STATE_SmallGame_Init = 561;
	public static final int STATE_SmallGame = 562;
	public static final int STATE_SmallGame_Exit = 563;

	// SUSPEND
	public static final int STATE_SUSPEND = 601;
	/**
	 * Starts at the logo state. copy_gameState holds the state to restore when leaving
	 * STATE_SUSPEND; it is -1 until suspend() first stores one.
	 */
	public int gameState = STATE_Logo_Init;
	public int copy_gameState = -1;

	/**
	 * The UI shares this class's g3d. Rain covers the top five sixths of the screen and water
	 * drops cover the centred three-quarter area: on a 240x320 screen at origin 0 that is 240x266
	 * for rain, and 180x240 at (30,40) for drops.
	 */
	public GameMain(MainCanvas main) {
		this.main = main;
		ui = new UI(this, g3d);
		rainEff2D = new Effects.RainEffect2D(res.ScreenX, res.ScreenY, res.ScreenW, res.ScreenH * 5 / 6);
		thunderEff2D = new Effects.ThunderEffect2D();
		waterDropEff2D = new Effects.WaterDropEffect2D(res.ScreenX + res.ScreenW / 8, res.ScreenY + res.ScreenH / 8, res.ScreenW * 3 / 4, res.ScreenH * 3 / 4);
	}

	/**
	 * Builds the Level for the given index from the current levelCustom, so initLevelCustom and
	 * the level map must already be set. The setLoading numbers mark how far it has got. It fills
	 * the ground and tree render lists from levelMap, then reads the normal and effect textures
	 * for the circuit's ground group.
	 */
	public void initLevel(int levelIndex) {

		setLoading(22);

		// The ground group, not the circuit index itself, names the texture files, so circuits in
		// one group load the same map_<group> textures.
		int mapr = Design.getGroundGroup(levelIndex);
		String normTexFile = Res.DIR_3D + "map_" + mapr;
		String effTexFile = Res.DIR_3D + "map_" + mapr + "_effect";

		// 释放上个关卡资源
		setLoading(23);
		// The old Level is dropped and the collector is run before the new Level is allocated, so
		// both never have to fit in memory together.
		level = null;
		System.gc();

		// 创建新关卡
		level = new Level(this, levelCustom.opponentNum, levelIndex);

		// Uses the camera built in STATE_LoadStaticRes_Init; this call fails if static resources
		// were never loaded.
		getCamera().setType(Camera.Type_OpeningShow);

		// 创建场景渲染列表
		setLoading(24);
		res.groundRenderList.setNodeList(levelMap.getGroundRenderNodes());
		// Trees are skipped entirely on isSBmemory targets; drawLevel3D and updateLevel apply the
		// same guard, so the tree list is never drawn or updated there.
		if (!res.isSBmemory()) {
			res.treeRenderList.setNodeList(levelMap.getTreeRenderNodes());
		}

		// 载入贴图
		setLoading(25);
		DataInputStream normTexStream = new DataInputStream(getClass().getResourceAsStream(normTexFile + ".tex"));
		System.out.println("normTexFile:" + normTexFile);
		if (normTexStream == null) {
			System.out.println("Error:::::normTexStream==null");
		}

		// Each texture is decoded from its stream and the stream is then closed; a failure to
		// close is only printed and loading goes on.
		LQBufferedTexture normalTex = LQFactory.LQBufferedTexture(normTexStream);
		setLoading(26);
		try {
			normTexStream.close();
		} catch (IOException ex1) {
			ex1.printStackTrace();
		}

		setLoading(27);
		DataInputStream effTexStream = new DataInputStream(getClass().getResourceAsStream(effTexFile + ".tex"));
		LQBufferedTexture effectTex = LQFactory.LQBufferedTexture(effTexStream);
		try {
			effTexStream.close();
		} catch (IOException ex2) {
			ex2.printStackTrace();
		}

		// 天气变化
		setLoading(28);
		// In rain both textures switch to their "_rain" palettes, and the same value
		// turns on the thunder and rain effects while drawing.
		if (levelCustom.weather == Level.LevelCustom.WeatherRain) {
			Res.changePalette(normalTex, normTexFile + "_rain.pal");
			Res.changePalette(effectTex, effTexFile + "_rain.pal");
		}

		setLoading(29);

		setLoading(31);
	}

	public Level getLevel() {
		return level;
	}

	public int getLevelIndex() {
		return levelIndex;
	}

	/**
	 * 根据用户设置，初始化关卡数据。<br>
	 * 关卡由很多参数决定，具体参考LevelCustom类。<br>
	 * 
	 * @param gameMode
	 *            比赛模式，如锦标赛、快速赛等；
	 * @param typeOfRace
	 *            关卡的种类，如普通、竞速、淘汰赛等；
	 * @param circuit
	 *            比赛的地形；
	 * @param lapNum
	 *            比赛的圈数；
	 * @param opponentNum
	 *            对手的数目；
	 * @param weatherType
	 *            天气类型。
	 */
	public void initLevelCustom(int gameMode, int typeOfRace, int circuit, int lapNum, int opponentNum, int weatherType) {

		// Always replaces levelCustom with a new object. gameMode, typeOfRace and weather are
		// narrowed to byte, so a value outside -128..127 would wrap.
		levelCustom = new Level.LevelCustom();

		levelCustom.gameMode = (byte) gameMode;
		levelCustom.typeOfRace = (byte) typeOfRace;

		levelCustom.circuit = circuit;
		levelCustom.lapNum = lapNum;
		levelCustom.opponentNum = opponentNum;
		levelCustom.weather = (byte) weatherType;
	}

	/**
	 * 释放关卡数据。
	 */
	public void releaseLevelCustom() {

		levelCustom = null;
	}

	public Level.LevelCustom getLevelCustom() {
		return levelCustom;
	}

	private Level.LevelCustom oldLevelCustom;

	// mini game
	public void initSmallGameLevelCustom(int gameMode, int typeOfRace, int circuit, int lapNum, int opponentNum, int weatherType) {
		// Saves only one level: a second call before releaseSmallGameLevelCustom overwrites the
		// saved custom, and the earlier one can no longer be restored.
		oldLevelCustom = levelCustom;
		initLevelCustom(gameMode, typeOfRace, circuit, lapNum, opponentNum, weatherType);
	}

	public void releaseSmallGameLevelCustom() {
		// Restores the custom saved by initSmallGameLevelCustom. If that method never ran,
		// oldLevelCustom is null and levelCustom becomes null too.
		levelCustom = oldLevelCustom;
	}

	// motorcycle configure
	public void initBikeCustom(byte tireType, byte tireHardness) {
		playerBikeCustom = new Bike.BikeCustom();
		playerBikeCustom.tireType = tireType;
		playerBikeCustom.tireHardness = tireHardness;
	}

	public Bike.BikeCustom getPlayerBikeCustom() {
		return playerBikeCustom;
	}

	// 切换游戏主状态
	public void setGameState(int state) {
		// Only records the new state after a collection; no exit or init work runs here. The new
		// state's case is handled on the next update tick.
		System.gc();// 先释放
		gameState = state;
	}

	/**
	 * STATE_LevelFinishing paints the background and the 3D scene and then the result box over
	 * them. Level and both pause states use drawLevel, which paints its own HUD. Only states under
	 * 500 get ui.draw. Messages come last so they cover everything, except on the suspend screen.
	 */
	public void draw(Graphics g) {
		switch (gameState) {
		case STATE_LevelFinishing:
			Res.resetClip(g);
			drawBG2D(g);

			drawLevel3D(g);
			drawLevelResult(g);
			break;
		case STATE_Level:
		case STATE_Pause:
		case STATE_Pause_Help:
			drawLevel(g);
			break;
		case STATE_SUSPEND:
			drawSuspend(g);
			break;
		}

		// UI
		// Level状态下的UI在drawLevel中绘制
		if (gameState < 500) {
			ui.draw(g);
		}

		// Message
		if (gameState != STATE_SUSPEND && msgt.isHaveMessage()) {
			msgt.draw(g);
		}
	}

	public static String errMessage = null;
	public static String errMessage2 = null;
	public static String errMessage3 = null;

	/**
	 * Stores a loading step number in the static loading field; initLevel calls it between stages.
	 */
	public static void setLoading(int a) {
		loading = a;
	}

	public static int loading = 0;

	// 临时测试信息
	public void drawDebug(Graphics g) {

		// The counter wraps at 100000, so the on-screen time value restarts from 0.
		debugTime++;
		debugTime %= 100000;

		g.setClip(0, 0, 600, 600);
		g.setColor(0xff0000);
		g.drawString("state:" + gameState, 4, 50, 0);
		g.drawString("time:" + debugTime, 4, 70, 0);
	}

	public static int debugTime = 0;

	// 暂停
	private void drawSuspend(Graphics g) {

		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);

		res.loadFontBig();
		res.fontWhiteBig.drawString(g, res.txt[Txt.Pause], 120, 160, Graphics.HCENTER | Graphics.VCENTER, true);

		ui.drawButtons(g, Txt.ReturnToGame, -1);
	}

	/**
	 * Draws in order: background, thunder (rain only), 3D scene, rain streaks, HUD, then the
	 * full-screen blackout (skipped while paused). The notify icon appears only when the game is
	 * not paused, no message is showing and the opening camera show is over.
	 */
	private void drawLevel(Graphics g) {
		// 绘制BG
		Res.resetClip(g);

		drawBG2D(g);

		if (levelCustom.weather == Level.LevelCustom.WeatherRain) {
			thunderEff2D.draw(g);
		}

		// 3D
		drawLevel3D(g);

		// 雨效
		if (levelCustom.weather == Level.LevelCustom.WeatherRain) {
			// Streak slant is minus the turn angle times the speed, and the fall amount is the
			// speed: turn 10 at speed 30 passes -300 and 30.
			int vSpeed = MathFP.toInt(level.getPlayerBike().getSpeedFP());
			rainEff2D.update(-level.getPlayerBike().getTurnAngle() * vSpeed, vSpeed);
			rainEff2D.draw(g);
		}

		// 绘制UI
		drawUI(g);

		// 全屏效果
		if (gameState != STATE_Pause) {
			Res.resetClip(g);
			drawFullScreenEffect(g);
		}

		Res.resetClip(g);
		if (gameState != STATE_Pause && gameState != STATE_Pause_Help && !msgt.isHaveMessage()) {
			if (!camera.isOpeningShow()) {
				// 提示图标
				g.drawImage(res.notifyIconImg, 2, res.ScreenH - 2, Graphics.LEFT | Graphics.BOTTOM);
			}
		}

	}

	/**
	 * Transforms reused on every frame. The player's shadow, spark, smoke and sand transforms are
	 * copied right after the heading rotation, the back light after the tilt and world
	 * translation, and bikeSavedTrans after every step, so each holds the pose as it stood at that
	 * point.
	 */
	LQTransform bikeTrans = LQFactory.LQTransform();
	LQTransform bikeShadowTrans = LQFactory.LQTransform();
	LQTransform bikeSparkTrans = LQFactory.LQTransform();
	LQTransform bikeSandTrans = LQFactory.LQTransform();
	LQTransform bikeSmokeTrans = LQFactory.LQTransform();
	LQTransform bikeBackLightTrans = LQFactory.LQTransform();
	LQTransform bikeSavedTrans = LQFactory.LQTransform();

	/**
	 * Binds g3d to the 2D Graphics and clears it, draws and flushes the ground, then each visible
	 * bike, then trees and the debug lines, and flushes again. The finally block releases the
	 * target even when rendering throws, so the next bindTarget starts clean.
	 */
	public void drawLevel3D(Graphics g) {

		try {

			// 设置渲染目标
			g3d.bindTarget(g);
			g3d.clear();

			// 绘制地面
			res.groundRenderList.draw(g3d, res.groundTrans);
			g3d.flush();

			// 绘制摩托车
			for (int bikeIndex = 0; bikeIndex < level.getBikes().length; bikeIndex++) {

				Bike bike = level.getBikes()[bikeIndex];

				// 裁减
				int bikeGroundID = bike.getGroundID();
				int startGroundID = RaceMapClipper.GroundStartIndex;
				int endGroundID = RaceMapClipper.GroundEndIndex;
				if (endGroundID >= levelMap.getGrounds().length) {
					endGroundID -= levelMap.getGrounds().length;
					if ((bikeGroundID >= startGroundID && bikeGroundID <= levelMap.getGrounds().length - 1) || (bikeGroundID <= endGroundID && bikeGroundID >= 0)) {
						// visible
					} else {
						continue;
					}
				} else {
					if (bikeGroundID >= startGroundID && bikeGroundID <= endGroundID) {
						// visible
					} else {
						continue;
					}
				}

				// The pose is rebuilt from identity for each bike: heading about world Z first,
				// then the wheelie, the lean, the world position and a fixed 90-degree model turn.
				bikeTrans.identity();

				int bikeDrawAngle = bike.getAngle();// 车头朝向角度
				bikeTrans.rotateWorldZ(bikeDrawAngle);

				// Copied before the wheelie and lean are applied, so the player's shadow and
				// particle transforms follow the heading only.
				if (bike == level.getPlayerBike()) {
					bikeShadowTrans.set(bikeTrans);
					bikeSparkTrans.set(bikeTrans);
					bikeSmokeTrans.set(bikeTrans);
					bikeSandTrans.set(bikeTrans);
				}

				// wheelie 小游戏
				if (levelCustom.typeOfRace == Level.LevelCustom.RaceTypeWheelie && bike.getSpeedFP() > 0) {

					wheelieAngle += (destWheelieAngle - wheelieAngle) * 0.5f;

					// Moves to the pivot height, pitches by the eased angle, then moves back and
					// shifts by wheelieX, so the bike lifts about a point wheelieZ high instead of
					// about its origin.
					bikeTrans.translate(0, 0, wheelieZ);
					bikeTrans.rotateY(-wheelieAngle);
					bikeTrans.translate(wheelieX, 0, -wheelieZ);

				}

				// 车手模型的选择
				int modelID = 0;
				// Rider pose from turn angle: up to 10 gives 0, above 10 and below 25 gives 1, 25
				// or more gives 2, negated for left turns. Adding 2 gives mesh index 0..4; turn
				// -30 gives index 0 and turn 15 gives index 3. Crash later overrides it to 7 and
				// standing still to 5.
				if (Math.abs(bike.getTurnAngle()) > 10) {
					if (Math.abs(bike.getTurnAngle()) < 25) {
						modelID = 1;// 小拐弯
					} else {
						modelID = 2;// 大拐弯
					}
				}
				if (bike.getTurnAngle() < 0) {
					modelID = -modelID;
				}

				// 转为模型索引
				modelID = 2 + modelID;

				// 车身倾斜
				bikeTrans.rotateX(-bike.getDrawTurnAngle());

				float mx = bike.getXf();
				float my = bike.getYf();
				float mz = bike.getZf();

				// The world translation comes after the local rotations, so the heading, wheelie
				// and lean all turn about the bike's own origin.
				bikeTrans.translateWorld(mx, my, mz);

				if (bike == level.getPlayerBike()) {
					bikeBackLightTrans.set(bikeTrans);
				}

				// Applied after the back-light copy, so that transform does not include this model
				// turn.
				bikeTrans.rotateZ(90.0f);

				// 摩托车摔倒
				if (bike.getMode() == Bike.ModeCrash) {

					// 选择人物模型为摔倒
					modelID = 7;

					// The crashed rider is drawn at a transform rebuilt every frame, offset 20
					// units in X and Y from the bike. bikeCrashRotTrans is never reset here, so
					// the bike keeps spinning by a quarter of its speed (as an integer) each
					// frame, and the shadow spins with it.
					bike.humanCrashTrans.identity();
					bike.humanCrashTrans.translateWorld(mx - 20, my - 20, mz);

					bike.bikeCrashRotTrans.rotateWorldZ(MathFP.toInt(bike.getSpeedFP() >> 2));

					bikeTrans.mul(bike.bikeCrashRotTrans);
					bikeShadowTrans.mul(bike.bikeCrashRotTrans);

				}

				// A bike that stands still and has not crashed uses rider mesh 5 and is tipped 5
				// degrees about X.
				if (bike.getMode() != Bike.ModeCrash && bike.getSpeedFP() == 0) {
					modelID = 5;// 停车
					bikeTrans.rotateX(5);
				}

				// 鬼魂效果
				if (bike.isGhost()) {
					res.humanMeshes[modelID].setAppearance(res.humanAddApp);
					res.bikeMesh.setAppearance(res.bikeAddApp);
				} else {
					res.humanMeshes[modelID].setAppearance(res.humanReplaceApp);
					res.bikeMesh.setAppearance(res.bikeReplaceApp);
				}

				// 绘制摩托车
				if (bike != level.getPlayerBike() && getLevelCustom().typeOfRace != Level.LevelCustom.RaceTypeGhost) {
					// 绘制其他选手
					int bikeType = bike.getRiderInfo().bikeType;
					res.bikeMeshSimple.setAppearance(res.bikeReplaceAppSimple[bikeType]);
					g3d.render(res.bikeMeshSimple, bikeTrans);
				} else {
					bikeSavedTrans.set(bikeTrans);
					g3d.render(res.bikeMesh, bikeTrans);

					if (bike.getMode() == Bike.ModeCrash) {
						// A crashed rider uses its own crash transform, so the rider lies apart
						// from the spinning bike.
						g3d.render(res.humanMeshes[modelID], bike.humanCrashTrans);

					} else {
						g3d.render(res.humanMeshes[modelID], bikeTrans);
					}

				}
			}

			// 绘制树木
			if (!res.isSBmemory()) {
				res.treeRenderList.draw(g3d, res.groundTrans);
			}

			// debug绘制
			drawDebug(g3d);

			g3d.flush();

		} finally {

			// 释放目标
			g3d.releaseTarget();
		}
	}

	// 临时2D背景图片
	private float bg_offset_x = 0, last_bg_offset_x = 0;
	private float bgScrollX = 0;
	private int playerBikeThumbTick;
	private int brakeGameTick;

	/**
	 * Fills a fixed 240x320 area with the ground colour. On isSBmemory targets without isK700 that
	 * fill is the whole background. Otherwise an image scrolls 5 pixels for each degree the
	 * camera's second angle turns.
	 */
	public void drawBG2D(Graphics g) {

		g.setColor(0x5F673A);
		g.fillRect(0, 0, 240, 320);

		if (res.isSBmemory() && !res.isK700()) {
			return;
		}

		if (res.isHI()) {
		}

		// The previous angle is kept so only the change since the last frame moves the scroll.
		last_bg_offset_x = bg_offset_x;

		Image bgImg = null;

		if (levelCustom.weather == Level.LevelCustom.WeatherRain) {
			bgImg = res.gameBgImg_Rain;
		} else {
			bgImg = res.gameBgImg_Dry;
		}

		bg_offset_x = camera.getAngle2();

		float off = bg_offset_x - last_bg_offset_x;

		// 角度跨越0/360时修正偏移
		if (Math.abs(off) > 180) {

			if (last_bg_offset_x < 90 && bg_offset_x > 270) {
				off = -360 + bg_offset_x - last_bg_offset_x;
			}

			if (bg_offset_x < 90 && last_bg_offset_x > 270) {
				off = 360 + bg_offset_x - last_bg_offset_x;
			}

		}
		bgScrollX += off * 5f;
		// Java's % keeps the sign, so bg_x ranges over minus to plus image width. A negative value
		// draws a second copy one width to the right; a positive value draws one right-anchored at
		// bg_x to fill the gap on the left.
		int bg_x = LQMath.round(bgScrollX) % bgImg.getWidth();
		g.drawImage(bgImg, bg_x, 0, 0);
		// isK700 and isSBmemory targets tile extra copies at fixed offsets after the first one.
		if (res.isK700()) {
			g.drawImage(bgImg, bg_x + 44, 0, 0);
			g.drawImage(bgImg, bg_x + 88, 0, 0);
			g.drawImage(bgImg, bg_x + 132, 0, 0);
		} else if (res.isSBmemory()) {
			g.drawImage(bgImg, bg_x + 120, 0, 0);
		}

		if (bg_x < 0) {
			g.drawImage(bgImg, bg_x + bgImg.getWidth(), 0, 0);
		}

		if (bg_x > 0) {
			g.drawImage(bgImg, bg_x, 0, Graphics.RIGHT | Graphics.TOP);
		}

	}

	/**
	 * Wheelie, brake and acceleration each draw their own HUD and return. Other race types get the
	 * instrument panel, time panel, minimap, start countdown and opening blackout.
	 */
	public void drawUI(Graphics g) {

		Res.resetClip(g);

		if (levelCustom.typeOfRace == Level.LevelCustom.RaceTypeWheelie) {

			drawWheelieGameUI(g);
			return;

		} else if (levelCustom.typeOfRace == Level.LevelCustom.RaceTypeBrake) {
			drawBrakeGameUI(g);
			return;
		} else if (levelCustom.typeOfRace == Level.LevelCustom.RaceTypeAcceleration) {
			drawAccelerationGameUI(g);
			return;
		}

		Res.resetClip(g);

		// 仪表盘
		drawInstrumentPanel(g);

		// 时间面板
		drawTimePanel(g);

		// 小地图
		drawSmallMapPng(g);

		// 开始倒计时
		if (level.getState() == Level.StateCounting) {

			// Each count lasts 10 ticks: showTick/10 picks the digit frame 0..2, and ticks 2-7 of
			// the ten show it big, 0-1 small and 8-9 not at all. At tick 14 frame 1 is drawn big.
			// The text fallback shows 3 minus the frame, giving 3, 2, 1.
			int countingNum = level.getShowTick() / 10;
			if (countingNum < 3) {
				int lerpShowTick = level.getShowTick() % 10;
				boolean bigNum = lerpShowTick > 1 && lerpShowTick < 8;
				boolean showNum = lerpShowTick < 8;

				if (showNum) {

					LQGfx numGfx = res.countingBigGfx;
					if (!bigNum) {
						numGfx = res.countingSmallGfx;
					}
					if (!res.isSBmemory() && !res.isW128()) {
						// The count sprite holds three frames side by side; the source rectangle
						// picks one third of the width.
						numGfx.draw(g, res.ScreenX + res.ScreenW / 2, res.ScreenY + res.ScreenH / 2, countingNum * numGfx.getWidth() / 3, 0, numGfx.getWidth() / 3, numGfx.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.setClip(0, 0, 600, 600);
						if (!msgt.isHaveMessage()) {
							if (res.fontWhiteSmall == null) {
								res.loadFontSmall();
							}
							res.fontWhiteSmall.drawString(g, "" + (3 - countingNum), res.ScreenX + res.ScreenW / 2, res.ScreenY + res.ScreenH / 2, Graphics.HCENTER | Graphics.VCENTER);
						}
					}

				}

			} else {
				// After the count, GO holds in place until tick 35 and then slides 20 pixels per
				// tick: at tick 38 the offset is 60. The top half of the image moves right and the
				// bottom half moves left.
				int offset = (level.getShowTick() - 35) * 20;
				if (offset < 0) {
					offset = 0;
				}

				if (res.isSBmemory()) {

					String GO = "GO";

					if (!msgt.isHaveMessage()) {
						res.fontWhiteSmall.drawString(g, GO, res.ScreenX + res.ScreenW / 2 + offset, res.ScreenY + res.ScreenH / 2, Graphics.HCENTER | Graphics.VCENTER);
						res.fontWhiteSmall.drawString(g, GO, res.ScreenX + res.ScreenW / 2 - offset, res.ScreenY + res.ScreenH / 2, Graphics.HCENTER | Graphics.VCENTER);
					}

				} else {

					LQGfx countingGoGfx = res.countingGoGfx;
					countingGoGfx.draw(g, res.ScreenX + res.ScreenW / 2 + offset, res.ScreenY + res.ScreenH / 2, 0, 0, res.countingGoGfx.getWidth(), res.countingGoGfx.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					countingGoGfx.draw(g, res.ScreenX + res.ScreenW / 2 - offset, res.ScreenY + res.ScreenH / 2, 0, res.countingGoGfx.getHeight() / 2, res.countingGoGfx.getWidth(), res.countingGoGfx.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

				}
			}

		}

		// 全黑效果
		if (level.getState() == Level.StateOpeningShow) {
			if (gameState != STATE_Pause) {

				Effects.FullScreenBlackOutEff.instance().draw(g);

			}
		}

	}

	/**
	 * A vertical timing bar: 4/5 across the screen, 1/6 down, 1/10 of the width wide and 2/5 of
	 * the height tall. A moving arrow marks the current frame against a striped target band for
	 * the next gear change. Gear 0 is treated as gear 1.
	 */
	private void drawAccelerationGameUI(Graphics g) {

		drawInstrumentPanel(g);

		int acc_BX = res.ScreenX + res.ScreenW * 4 / 5;
		int acc_BY = res.ScreenY + res.ScreenH / 6;
		int acc_BW = res.ScreenW / 10;
		int acc_BH = res.ScreenH * 2 / 5;

		int gear = level.getPlayerBike().getGear();

		if (gear == 0) {
			gear = 1;
		}

		int frame = level.getFrame();

		// At the first gear-change frame the window is the first two change times. At each later
		// change frame it is rebuilt from this gear's time to the next one, each end widened by a
		// random 0..5 frames, so the target does not sit at a fixed place.
		if (frame == Design.AccChangeGearTime[0]) {
			accDrawMinFrame = Design.AccChangeGearTime[0];
			accDrawMaxFrame = Design.AccChangeGearTime[1];
		} else if (frame == Design.AccChangeGearTime[1]
				|| frame == Design.AccChangeGearTime[2]
				|| frame == Design.AccChangeGearTime[3]
				|| frame == Design.AccChangeGearTime[4]
				|| frame == Design.AccChangeGearTime[5]) {
			accDrawMinFrame = Design.AccChangeGearTime[gear]
					- Math.abs(res.rand.nextInt()) % 6;
			accDrawMaxFrame = Design.AccChangeGearTime[gear + 1]
					+ Math.abs(res.rand.nextInt()) % 6;

		}

		// Maps the frame onto the bar from bottom to top. With height 128 and window 20..60, frame
		// 40 gives 128 - 64 = 64, halfway up.
		int currPos2D = acc_BH
				- LQMath.round(1F * (frame - accDrawMinFrame) * acc_BH
						/ (accDrawMaxFrame - accDrawMinFrame));
		// Created once at half alpha and kept until STATE_LevelFinishing_Exit clears it.
		if (res.accGameAlphaBar == null) {
			res.accGameAlphaBar = Res.createFixedMsgBox(acc_BW, acc_BH,
					0, 0);
			res.accGameAlphaBar.setAlpha(0x7f);
		}
		res.accGameAlphaBar.draw(g, acc_BX, acc_BY, Graphics.LEFT | Graphics.TOP);

		Res.resetClip(g);

		g.setColor(0xffffff);
		// The outline turns green when the frame is within AccPerfectScale of this gear's perfect
		// time, yellow within the acceptable margin beyond that, and stays white otherwise.
		if (gear < 6) {
			int perfectHitTime = Design.AccChangeGearTime[gear]
					- Design.AccPerfectOffset[gear];
			if (frame >= perfectHitTime - Design.AccPerfectScale && frame <= perfectHitTime + Design.AccPerfectScale) {
				g.setColor(0x00ff00);
			} else if (frame >= perfectHitTime - Design.AccPerfectScale - Design.AccAcceptableScale
					&& frame <= perfectHitTime + Design.AccPerfectScale + Design.AccAcceptableScale) {
				g.setColor(0xffff00);
			}
		}

		g.drawRect(acc_BX - 1, acc_BY - 1, acc_BW + 1, acc_BH + 1);

		if (gear < 6) {
			// The perfect point sits AccPerfectOffset frames below the window top. Band heights
			// are one and two frames' worth of pixels: height 128 over a 40-frame window gives 3
			// and 6 pixels, a 18-pixel target split into 2-pixel stripes.
			int perfectFrame = accDrawMaxFrame - Design.AccPerfectOffset[gear];
			int perfectPos2D = acc_BH
					- LQMath.round(1F * (perfectFrame - accDrawMinFrame)
							* acc_BH
							/ (accDrawMaxFrame - accDrawMinFrame));
			int perfectScale2D = LQMath.round(1.0F * acc_BH
					/ (accDrawMaxFrame - accDrawMinFrame));
			int acceptableScale2D = LQMath.round(2.0F * acc_BH
					/ (accDrawMaxFrame - accDrawMinFrame));
			// Seven stripes centred on the perfect point: red in the middle, then three fading
			// colours outward on each side.
			int[] fadeColors = { 0xff0000, 0xff6600, 0xaf7d36, 0x5d552d };

			int targetBarH = (perfectScale2D + acceptableScale2D) * 2;
			int targetBarStep = targetBarH / 7;
			g.setColor(fadeColors[0]);
			g.fillRect(acc_BX,
					acc_BY + perfectPos2D - targetBarStep / 2,
					acc_BW, targetBarStep);

			g.setColor(fadeColors[1]);
			g.fillRect(acc_BX,
					acc_BY + perfectPos2D - targetBarStep / 2 - targetBarStep,
					acc_BW, targetBarStep);
			g.fillRect(acc_BX, acc_BY + perfectPos2D + targetBarStep / 2,
					acc_BW, targetBarStep);
			g.setColor(fadeColors[2]);
			g.fillRect(acc_BX, acc_BY + perfectPos2D - targetBarStep / 2
					- targetBarStep * 2, acc_BW, targetBarStep);
			g.fillRect(acc_BX, acc_BY + perfectPos2D + targetBarStep / 2
					+ targetBarStep * 1, acc_BW, targetBarStep);
			g.setColor(fadeColors[3]);
			g.fillRect(acc_BX, acc_BY + perfectPos2D - targetBarStep / 2
					- targetBarStep * 3, acc_BW, targetBarStep);
			g.fillRect(acc_BX, acc_BY + perfectPos2D + targetBarStep / 2
					+ targetBarStep * 2, acc_BW, targetBarStep);

			// Outlines: cyan for the acceptable zones above and below, pink for the perfect zone
			// around the point.
			g.setColor(0x33ffff);
			g.drawRect(acc_BX, acc_BY + perfectPos2D - perfectScale2D
					- acceptableScale2D, acc_BW, acceptableScale2D);
			g.drawRect(acc_BX, acc_BY + perfectPos2D + perfectScale2D,
					acc_BW, acceptableScale2D);
			g.setColor(0xffaaff);
			g.drawRect(acc_BX, acc_BY + perfectPos2D - perfectScale2D,
					acc_BW, perfectScale2D * 2);
		}

		// 箭头
		if (res.menuArrowGfx == null) {
			res.menuArrowGfx = new LQGfx(Res.DIR + "aaaa.png");
		}
		ui.drawArrow(g, 3, acc_BX - 3, acc_BY + currPos2D, Graphics.RIGHT | Graphics.VCENTER);
		ui.drawArrow(g, 2, acc_BX + acc_BW + 3, acc_BY
				+ currPos2D, Graphics.LEFT | Graphics.VCENTER);

		Res.resetClip(g);
		g.setColor(0xffffff);
		g.fillRect(acc_BX - 2, acc_BY + currPos2D, acc_BW + 4, 1);
		g.setColor(0xff0000);
		g.drawRect(acc_BX - 3, acc_BY + currPos2D - 1, acc_BW + 5, 2);
	}

	/**
	 * Letterbox bars for the first 60 frames, the instrument panel, then a ruler that scrolls
	 * under a fixed bike marker as the bike covers distance, with the target stop zone drawn on
	 * it.
	 */
	private void drawBrakeGameUI(Graphics g) {

		drawMovieScreenEffect(g, res.ScreenH / 6, level.getFrame(), 60);

		drawInstrumentPanel(g);

		// 标尺

		LQGfx gfx = res.meterGfx;
		int x = res.ScreenX + res.ScreenW * 4 / 5;
		int y = 0;

		int baseY = res.ScreenY + res.ScreenH * 3 / 4;

		float meter2dScale = 0.3f;

		// 已行驶距离
		float distant = level.getPlayerBike().getXf() - brakeBikeInitPos;

		// World units become pixels at 0.3 per unit. Adding distLedNum to each Y moves the ruler
		// down as the bike moves forward.
		float distLedNum = distant * meter2dScale;

		int meterLength = LQMath.round(Design.BrakeTrackLength * meter2dScale);
		float cof = meterLength;

		// Ruler tiles are stacked over three times the scaled track length, so the ruler stays
		// covered while it scrolls.
		for (int xx = 0; xx < meterLength * 3; xx += gfx.getHeight()) {
			gfx.draw(g, x, LQMath.round(-meterLength + y + baseY - cof + distLedNum + xx), Graphics.HCENTER | Graphics.TOP);
		}

		// 刻度数字
		int dlx = x - gfx.getWidth() / 2;
		// The four labels sit 500 world units apart and scroll with the ruler.
		int dlY1500 = LQMath.round(y + baseY - 120 * meter2dScale + distLedNum);
		int dlY1250 = LQMath.round(y + baseY - 620 * meter2dScale + distLedNum);
		int dlY1000 = LQMath.round(y + baseY - 1120 * meter2dScale + distLedNum);
		int dlY750 = LQMath.round(y + baseY - 1620 * meter2dScale + distLedNum);
		res.fontNumWhiteMid.drawString(g, "1500", dlx, dlY1500, Graphics.RIGHT | Graphics.VCENTER);
		res.fontNumWhiteMid.drawString(g, "1250", dlx, dlY1250, Graphics.RIGHT | Graphics.VCENTER);
		res.fontNumWhiteMid.drawString(g, "1000", dlx, dlY1000, Graphics.RIGHT | Graphics.VCENTER);
		res.fontNumWhiteMid.drawString(g, "750", dlx, dlY750, Graphics.RIGHT | Graphics.VCENTER);

		Res.resetClip(g);
		// 目标停车区域
		int labelWidth = 28;
		// The green box spans BrakePerfectScale on each side of the perfect position; a yellow box
		// of BrakeAcceptableScale height is added beyond each end.
		float perfectPos2D = Design.BrakePerfectPos * meter2dScale;
		int perfectH2D = LQMath.round(Design.BrakePerfectScale * meter2dScale);
		int acceptableH2D = LQMath.round(Design.BrakeAcceptableScale * meter2dScale);
		g.setColor(0x00ff00);
		g.fillRect(x - labelWidth / 2, LQMath.round(y + baseY - perfectPos2D + distLedNum) - perfectH2D, labelWidth, perfectH2D * 2);// 完美
		g.setColor(0xffff00);
		g.fillRect(x - labelWidth / 2, LQMath.round(y + baseY - perfectPos2D + distLedNum) - perfectH2D - acceptableH2D, labelWidth, acceptableH2D);
		g.fillRect(x - labelWidth / 2, LQMath.round(y + baseY - perfectPos2D + distLedNum) + perfectH2D, labelWidth, acceptableH2D);

		// 闪烁
		if (distant >= Design.BrakePerfectPos - Design.BrakePerfectScale && distant <= Design.BrakePerfectPos + Design.BrakePerfectScale) {
			if (brakeGameTick++ % 2 == 0) {
				g.setColor(0x00ff00);
				g.fillRect(x - gfx.getWidth() / 2 - 2, 0, 2, res.ScreenH);
				g.fillRect(x + gfx.getWidth() / 2, 0, 2, res.ScreenH);
			}
		} else if (distant >= Design.BrakePerfectPos - (Design.BrakePerfectScale + Design.BrakeAcceptableScale) && distant <= Design.BrakePerfectPos + (Design.BrakePerfectScale + Design.BrakeAcceptableScale)) {
			if (brakeGameTick++ % 2 == 0) {
				g.setColor(0xffff00);
				g.fillRect(x - gfx.getWidth() / 2 - 2, 0, 2, res.ScreenH);
				g.fillRect(x + gfx.getWidth() / 2, 0, 2, res.ScreenH);
			}
		}
		if (brakeGameTick > 20000) {
			brakeGameTick = 0;
		}

		// 车身位置
		res.circuitThumbBikesGfx.draw(g, x, baseY, 9, 0, 9, 9, Graphics.HCENTER | Graphics.VCENTER);

		drawTimePanel(g);
	}

	private void drawWheelieGameUI(Graphics g) {

		drawTimePanel(g);

		drawMovieScreenEffect(g, res.ScreenH / 6, level.getFrame(), 60);
	}

	// 电影画面效果
	private void drawMovieScreenEffect(Graphics g, int totalHeight, int currTick, int totalTick) {

		Res.resetClip(g);

		g.setColor(0x000000);
		int step = totalTick / 3;
		float stepPos = (float) totalHeight / (float) step;

		if (currTick <= step) {
			int showH = LQMath.round(currTick * stepPos);
			g.fillRect(res.ScreenX, res.ScreenY, res.ScreenW, showH);
			g.fillRect(res.ScreenX, res.ScreenY + res.ScreenH - showH, res.ScreenW, showH);
		} else if (currTick <= 2 * step) {
			int showH = totalHeight;
			g.fillRect(res.ScreenX, res.ScreenY, res.ScreenW, showH);
			g.fillRect(res.ScreenX, res.ScreenY + res.ScreenH - showH, res.ScreenW, showH);

		} else if (currTick <= totalTick) {
			int showH = LQMath.round((totalTick - currTick) * stepPos);
			g.fillRect(res.ScreenX, res.ScreenY, res.ScreenW, showH);
			g.fillRect(res.ScreenX, res.ScreenY + res.ScreenH - showH, res.ScreenW, showH);
		}
	}

	// 显示AI
	private void drawAiInfo(Graphics g, int cx, int cy) {

		LevelMap.Ground[] grounds = levelMap.getGrounds();

		for (int groupIndex = RaceMapClipper.GroundStartIndex; groupIndex <= RaceMapClipper.GroundEndIndex; groupIndex++) {

			int id = groupIndex;

			if (groupIndex < 0) {
				id += grounds.length;
			}
			if (groupIndex > grounds.length - 1) {
				id = groupIndex - grounds.length;
			}

			// 绘制
			int x = level.getPhyWorld().toDrawX(grounds[id].drivingPointFP.X);
			int y = level.getPhyWorld().toDrawY(grounds[id].drivingPointFP.Y);

			g.setColor(0x00ffff);
			g.fillRect(x - 1, y - 1, 3, 3);
			g.setColor(0xffff00);
			g.drawRect(x - 2, y - 2, 4, 4);

		}
	}

	/**
	 * Fixed-point 6.667, one factor in turning internal speed into the displayed number.
	 */
	private final int CONST_667 = MathFP.toFP("6.667");

	private int flickTick;

	/**
	 * Needle angle is speed times 270 over this gear's top speed, minus 90: standstill points to
	 * -90, top speed to 180, and half speed to 45. With a zero top speed the needle stays at -90.
	 * Below -90 it is held at -90, and above 185 it is set to 180.
	 */
	private void drawInstrumentPanel(Graphics g) {

		// 速度转角度
		int speed = level.getPlayerBike().getSpeedFP();

		int MaxSpeed = level.getPlayerBike().getMaxSpeedFPGear();
		int angle = -90;
		if (MaxSpeed > 0) {
			angle = MathFP.toInt(MathFP.div(MathFP.mul(speed, MathFP.toFP(270)), MaxSpeed)) - 90;
		}

		if (angle < -90) {
			angle = -90;
		}

		if (angle > 185) {
			angle = 180;
		}

		int sin = MathFP.lookupSin(angle);
		int cos = MathFP.lookupCos(angle);

		int radius = 20;
		int posx = 40;
		int posy = res.ScreenH - 48;
		if (res.isW176()) {
			radius = 13;
			posx = 29;
			posy = res.ScreenH - 48 + 11;
		}

		// The needle's tip is radius units from the dial centre along the angle.
		int x = posx - MathFP.toInt(MathFP.mul(MathFP.toFP(radius), cos));
		int y = posy - MathFP.toInt(MathFP.mul(MathFP.toFP(radius), sin));

		Res.resetClip(g);
		g.drawImage(res.dashboardImg, 6, res.ScreenH - 16, Graphics.LEFT | Graphics.BOTTOM);
		if (!res.isW128() && !res.isSBmemory()) {
			g.setColor(0xff4400);
			g.drawLine(posx, posy, x, y);

		}

		// Displayed speed is the fixed-point speed times 8/5 (only when positive) times 6.667: an
		// internal 15 becomes 24 and then shows as 160.
		if (speed > 0) {
			speed = speed * 8 / 5;
		}
		speed = MathFP.mul(speed, CONST_667);
		int speedx = 64;
		int speedy = res.ScreenH - 26;
		if (!res.isW128() && !res.isSBmemory()) {
			if (res.isW176()) {
				speedx = 44;
				speedy = res.ScreenH - 26 + 9;
			}
			if (res.isW240()) {
				speedy += 3;
			}
		} else {
			speedx = 30;
			speedy = 320 - 16;
		}
		res.fontNumWhiteMid.drawString(g, "" + MathFP.toInt(speed), speedx, speedy, Graphics.HCENTER | Graphics.BOTTOM);

		// 档位
		int gearx = 16;
		int geary = res.ScreenH - 22;
		if (!res.isW128() && !res.isSBmemory()) {
			if (res.isW176()) {
				gearx = 12;
				geary = 305;
			}
			if (res.isW240()) {
				geary += 3;
			}
		} else {
			gearx = 11;
			geary = 320 - 16;
		}
		res.fontNumWhiteMid.drawString(g, "" + level.getPlayerBike().getGear(), gearx, geary, Graphics.HCENTER | Graphics.BOTTOM);

	}

	/**
	 * On larger screens three top images frame the HUD and their centre row is 2/5 of the centre
	 * image's height; small and isSBmemory screens use row 18 and stacked labels instead. The
	 * panel shows lap, time and rank, plus a blinking wrong-way warning.
	 */
	private void drawTimePanel(Graphics g) {

		Res.resetClip(g);

		int Y = 18;

		if (!res.isW128()&&!res.isSBmemory()) {
			Y = res.topCenterUiImg.getHeight() * 2 / 5;
			g.drawImage(res.topCenterUiImg, res.ScreenW / 2, 0, Graphics.HCENTER | Graphics.TOP);
			g.drawImage(res.topLeftUiImg, 0, Y, Graphics.LEFT | Graphics.VCENTER);
			g.drawImage(res.topRightUiImg, res.ScreenW, Y, Graphics.RIGHT | Graphics.VCENTER);

		}

		// 时间
		int time = 0;
		boolean isTimeFlick = true;
		// Against clock, zigzag, mini circuit and brake show time remaining rather than time used.
		// Against clock's limit is the per-lap AgainstClockTime multiplied by the lap count, and
		// the others use ZigzagTime, MiniCircuitTime and 380.
		if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeAgainstClock) {
			time = getLevelCustom().lapNum * Design.AgainstClockTime[getLevelIndex()] - getLevel().getPlayerBike().getTotalUsedTime();
			// Below 30 remaining, every other call hides the time, which makes it blink. flickTick
			// is shared with the wrong-way warning and the result screen.
			if (time < 30) {// blink
				if (flickTick++ % 2 == 0) {
					isTimeFlick = false;
				}
			}
		} else if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeZigZag) {
			time = Design.ZigzagTime - getLevel().getPlayerBike().getTotalUsedTime();
			if (time < 30) {// blink
				if (flickTick++ % 2 == 0) {
					isTimeFlick = false;
				}
			}
		} else if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeMiniCircuit) {
			time = Design.MiniCircuitTime - getLevel().getPlayerBike().getTotalUsedTime();
			if (time < 30) {// blink
				if (flickTick++ % 2 == 0) {
					isTimeFlick = false;
				}
			}
		} else if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeBrake) {
			time = 380 - getLevel().getPlayerBike().getTotalUsedTime();
			if (time < 30) {// blink
				if (flickTick++ % 2 == 0) {
					isTimeFlick = false;
				}
			}
		} else {
			time = getLevel().getPlayerBike().getTotalUsedTime();
		}

		// Shows finished laps plus one as the current lap; the zero case gives 1, which is the
		// same value.
		int lapNum = getLevel().getPlayerBike().getFinishedLaps();
		if (lapNum == 0) {
			lapNum = 1;
		} else {
			lapNum += 1;
		}

		int totalLap = getLevelCustom().lapNum;

		g.setColor(0xffffff);
		int x_lap = res.ScreenW / 2 + 51 - 8;
		int y_lap = Y;

		if (res.isW128()||res.isSBmemory()) {
			x_lap -= 12;
			y_lap = 4;
			res.fontNumWhiteMid.drawString(g, res.txt[Txt.Laps].toLowerCase(), x_lap, y_lap, Graphics.LEFT | Graphics.VCENTER);
			y_lap += res.fontNumWhiteMid.getFontHeight() + 4;
		} else if (res.is352x416()) {
			x_lap = 286;
		} else if (res.is320x240()) {
			x_lap = 246;
		} else if (res.isW176()) {
			x_lap = res.ScreenW / 2 + 51 - 8;
			y_lap = Y - 1;
		}

		res.fontNumWhiteMid.drawString(g, "" + lapNum + "/" + totalLap, x_lap, y_lap, Graphics.LEFT | Graphics.VCENTER);

		if (isTimeFlick) {

			// The value is capped at Design.MAX_TIME before formatting, so the display cannot
			// overflow its field.
			if (time > Design.MAX_TIME) {
				time = Design.MAX_TIME;
			}

			String timeStr = getTimeString(time);

			if (res.isW128() || res.isSBmemory()) {
				res.fontNumWhiteMid.drawString(g, res.txt[Txt.Time].toLowerCase(), res.ScreenW / 2, 4, Graphics.HCENTER | Graphics.VCENTER);
			}
			res.fontNumWhiteMid.drawString(g, timeStr, res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.VCENTER);
		}

		// 名次
		int[] ranks = getLevel().getBikeRanks();
		// getRank is zero-based, so the first place shows as 1/N, where N is the number of ranked
		// bikes.
		int Ranknum = getLevel().getPlayerBike().getRank() + 1;

		int x_rank = res.ScreenW / 2 - 47;
		int y_rank = Y;

		if (res.isW128() || res.isSBmemory()) {
			x_rank += 12;
			y_rank = 4;
			res.fontNumWhiteMid.drawString(g, res.txt[Txt.Pos], x_rank - 4, y_rank, Graphics.HCENTER | Graphics.VCENTER);
			y_rank += res.fontNumWhiteMid.getFontHeight() + 4;
		} else if (res.is352x416()) {
			x_rank = 66;
		} else if (res.is320x240()) {
			x_rank = 74;
		} else if (res.isW176()) {
			x_rank = res.ScreenW / 2 - 47 + 5;
			y_rank = Y - 1;
		}

		res.fontNumWhiteMid.drawString(g, "" + Ranknum + "/" + ranks.length, x_rank, y_rank, Graphics.RIGHT | Graphics.VCENTER);

		// 逆向警告
		if (level.getPlayerBike().isDirWrong()) {

			Res.resetClip(g);
			// The wrong-way image shows on ticks whose remainder mod 10 is 4..9, so it blinks.
			if (flickTick++ % 10 > 3) {
				g.drawImage(res.wrongWayImg, res.ScreenX + res.ScreenW / 2, res.ScreenY + 106, Graphics.HCENTER | Graphics.TOP);
			}
		}

		if (flickTick >= 20000) {
			flickTick = 0;
		}
		
	}

	/**
	 * Skipped in zigzag and when no minimap image is loaded. Each bike's world X/Y becomes a
	 * thumbnail offset using the map bounding box and a scale rate. At scale 6 bikes use 9x9
	 * sprites, with the player alternating two frames every 4 ticks; at other scales 2x2 dots are
	 * drawn, red/green for the player and blue for opponents.
	 */
	private void drawSmallMapPng(Graphics g) {

		if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeZigZag) {
			return;
		}

		if (res.smap == null) {
			return;
		}

		int offset_X = 4;
		int offset_Y = 20;
		int thumbX = res.ScreenW - offset_X - res.smap.getWidth();
		int thumbY = res.ScreenH - offset_Y - res.smap.getHeight();

		// 小地图
		if ((res.is320x240() || res.is352x416() || res.isW240()) && !res.isSBmemory()) {
			thumbY = 42;
		}

		Res.resetClip(g);
		g.drawImage(res.smap, thumbX, thumbY, Graphics.LEFT | Graphics.TOP);

		Bike[] bike2 = getLevel().getBikes();

		Res.resetClip(g);

		// 车绘制
		int scaleRate = res.getScaleSmallMap();
		for (int i = 0; i < bike2.length; i++) {

			int x = thumbX + res.drawX2Thumb((int) bike2[i].getXf(), scaleRate, levelMap.getBoundingBox());
			int y = thumbY + res.drawY2Thumb((int) bike2[i].getYf(), scaleRate, levelMap.getBoundingBox());

			if (bike2[i] == getLevel().getPlayerBike()) {

				playerBikeThumbTick++;
				if (playerBikeThumbTick % 8 < 4) {
					if (scaleRate == 6) {
						res.circuitThumbBikesGfx.draw(g, x, y, 9, 0, 9, 9, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.setColor(0xff0000);
						g.fillRect(x, y, 2, 2);
					}
				} else {
					if (scaleRate == 6) {
						res.circuitThumbBikesGfx.draw(g, x, y, 0, 0, 9, 9, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.setColor(0x00ff00);
						g.fillRect(x, y, 2, 2);
					}
				}

			} else {
				{

					if (scaleRate == 6) {
						res.circuitThumbBikesGfx.draw(g, x, y, 18, 0, 9, 9, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.setColor(0x0000ff);
						g.fillRect(x, y, 2, 2);
					}
				}
			}
		}

	}

	/**
	 * Same bike placement as drawSmallMapPng, but on the circuitThumbGfx image and always with the
	 * 9x9 sprites, whatever the scale rate.
	 */
	private void drawSmallMapLQGfx(Graphics g) {

		if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeZigZag) {
			return;
		}

		int offset_Y = 20;
		res.circuitThumbGfx.draw(g, res.ScreenW - 8, res.ScreenH - offset_Y, Graphics.RIGHT | Graphics.BOTTOM);

		int thumbX = res.ScreenW - res.circuitThumbGfx.getWidth() - 8;
		int thumbY = res.ScreenH - offset_Y - res.circuitThumbGfx.getHeight();

		Bike[] bike2 = getLevel().getBikes();

		Res.resetClip(g);

		// 车绘制
		int scaleRate = res.getScaleSmallMap();
		for (int i = 0; i < bike2.length; i++) {

			int x = thumbX + res.drawX2Thumb((int) bike2[i].getXf(), scaleRate, levelMap.getBoundingBox());
			int y = thumbY + res.drawY2Thumb((int) bike2[i].getYf(), scaleRate, levelMap.getBoundingBox());

			if (bike2[i] == getLevel().getPlayerBike()) {

				playerBikeThumbTick++;
				if (playerBikeThumbTick % 8 < 4) {
					res.circuitThumbBikesGfx.draw(g, x, y, 9, 0, 9, 9, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					res.circuitThumbBikesGfx.draw(g, x, y, 0, 0, 9, 9, Graphics.HCENTER | Graphics.VCENTER);
				}

			} else {
				res.circuitThumbBikesGfx.draw(g, x, y, 18, 0, 9, 9, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	private int levelResultBoxW;
	private int levelResultBoxH;

	/**
	 * Centres a translucent box whose height comes from STATE_LevelFinishing_Init (plus 20, or
	 * minus 12 on isSB240_29X); narrow screens use a near full-screen box at Y 4. The body depends
	 * on race type. Ghost draws its own Next button; every other type gets one at the end.
	 */
	private void drawLevelResult(Graphics g) {

		int h_resultBack = levelResultBoxH;
		if (res.isSB240_29X()) {
			h_resultBack += 20 - 32;
		} else {
			h_resultBack += 20;
		}
		int wSpace = levelResultBoxW;
		int y_resultBack = (res.ScreenH - h_resultBack) / 2;

		if (res.isW128() || res.isW176() || res.isSB240()) {

			wSpace = res.ScreenW - 4;
			h_resultBack = 300;
			y_resultBack = 4;

		}

		ui.drawMessageBox(g, res.menuWhiteBar, (res.ScreenW - wSpace) / 2, y_resultBack, wSpace, h_resultBack, 0, 0, 0);

		int drawX = res.ScreenW / 4;
		int drawY = (res.ScreenH - levelResultBoxH) / 2 + (res.ScreenH / 16);
		// title
		if (!res.isW128()) {
			res.fontWhiteBig.drawString(g, res.txt[Txt.RaceResults], res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP, true);
		}
		drawY += 20;

		// 淘汰赛
		if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeElimination) {
			// Elimination and against clock show bikes[0]'s time and a fixed "5" as points earned;
			// zigzag outside a mini game shows a fixed "2".
			if (isWin) {
				res.fontWhiteMid.drawString(g, res.txt[Txt.Time], res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
				drawY += 15;
				res.fontWhiteSmall.drawString(g, getTimeString(level.getBikes()[0].getTotalUsedTime()), res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
				drawY += 20;

				res.fontWhiteMid.drawString(g, res.txt[Txt.PointsEarned], 10, drawY, res.ScreenW - 10 * 2, res.ScreenH, Graphics.HCENTER | Graphics.TOP);
				drawY += 15;
				res.fontWhiteSmall.drawString(g, "5", res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
			} else {
				drawYouFailed(g, drawY);
			}
		} // Ghost
		else if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeGhost) {
			if (isWin) {
				res.fontWhiteMid.drawString(g, res.txt[Txt.Time], res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
				drawY += 15;
				res.fontWhiteSmall.drawString(g, getTimeString(level.getPlayerBike().getTotalUsedTime()), res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
				drawY += 20;

				// 闪烁文字
				if (flickTick++ % 10 > 2) {
					res.fontWhiteBig.drawString(g, res.txt[Txt.NewRecord], res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP, true);
				}
				if (flickTick >= 20000) {
					flickTick = 0;
				}
				ui.drawButtons(g, Txt.Next, -1);
			} else {
				drawYouFailed(g, drawY);
				ui.drawButtons(g, Txt.Next, -1);
			}
		} // 挑战赛
		else if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeAgainstClock) {
			if (isWin) {
				res.fontWhiteMid.drawString(g, res.txt[Txt.Time], res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
				drawY += 15;
				res.fontWhiteSmall.drawString(g, getTimeString(level.getBikes()[0].getTotalUsedTime()), res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
				drawY += 20;

				res.fontWhiteMid.drawString(g, res.txt[Txt.PointsEarned], 10, drawY, res.ScreenW - 10 * 2, res.ScreenH, Graphics.HCENTER | Graphics.TOP);
				drawY += 15;
				res.fontWhiteSmall.drawString(g, "5", res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
			} else {
				drawYouFailed(g, drawY);
			}
		} else if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeZigZag) {

			if (isWin) {

				// win
				if (isMiniGame) {
					drawYouWin(g, drawY);
				} else {
					res.fontWhiteMid.drawString(g, res.txt[Txt.Time], res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
					drawY += 15;
					res.fontWhiteSmall.drawString(g, getTimeString(level.getBikes()[0].getTotalUsedTime()), res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
					drawY += 20;

					res.fontWhiteMid.drawString(g, res.txt[Txt.PointsEarned], 10, drawY, res.ScreenW - 10 * 2, res.ScreenH, Graphics.HCENTER | Graphics.TOP);
					drawY += 15;
					res.fontWhiteSmall.drawString(g, "2", res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
				}

			} else {

				drawYouFailed(g, drawY);

			}
		}

		// 刹车挑战赛
		else if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeBrake) {

			if (isWin) {

				// win
				if (isMiniGame) {
					drawYouWin(g, drawY);
				} else {
					res.fontWhiteMid.drawString(g, res.txt[Txt.PointsEarned], 10, drawY, res.ScreenW - 10 * 2, res.ScreenH, Graphics.HCENTER | Graphics.TOP);
					drawY += 15;
					res.fontWhiteSmall.drawString(g, "" + earnedPoints, res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
				}

			} else {

				drawYouFailed(g, drawY);

			}
		}

		else if (getLevelCustom().typeOfRace != Level.LevelCustom.RaceTypeMiniCircuit && getLevelCustom().typeOfRace != Level.LevelCustom.RaceTypeWheelie && getLevelCustom().typeOfRace != Level.LevelCustom.RaceTypeAcceleration) {

			if (res.isW128() || res.isW176()) {
				if (isQuickRaceMode()) {
					drawRaceResultRanks(g, drawX, drawY);
				} else {
					res.fontWhiteMid.drawString(g, res.txt[Txt.PointsEarned], res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
					drawY += 15;
					res.fontWhiteSmall.drawString(g, "" + earnedPoints, res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
					drawY += 15;

					res.fontWhiteMid.drawString(g, res.txt[Txt.SkillPoints], res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);

					drawY += 15;
					res.fontWhiteSmall.drawString(g, "" + res.userProfile.getBikeProperty(Profile.BikePoints), res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
				}

			} else {

				int offsetY = drawRaceResultRanks(g, drawX, drawY);

				// 非快速赛显示赛点
				if (!isQuickRaceMode()) {
					drawY += offsetY;

					res.fontWhiteMid.drawString(g, res.txt[Txt.PointsEarned], res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
					drawY += 15;
					res.fontWhiteSmall.drawString(g, "" + earnedPoints, res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
					drawY += 15;

					res.fontWhiteMid.drawString(g, res.txt[Txt.SkillPoints], res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);

					drawY += 15;
					res.fontWhiteSmall.drawString(g, "" + res.userProfile.getBikeProperty(Profile.BikePoints), res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);

				}
			}
		}

		else {

			// Mini circuit, wheelie and acceleration land here. As a mini game they show completed
			// or failed by whether any points were earned; otherwise they show the points.
			if (isMiniGame) {

				if (earnedPoints == 0) {
					drawYouFailed(g, drawY);
				} else {
					// win
					drawYouWin(g, drawY);
				}
			} else {
				res.fontWhiteMid.drawString(g, res.txt[Txt.PointsEarned], 10, drawY, res.ScreenW - 10 * 2, res.ScreenH, Graphics.HCENTER | Graphics.TOP);
				drawY += 15;
				res.fontWhiteSmall.drawString(g, "" + earnedPoints, res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
			}

		}

		if (getLevelCustom().typeOfRace != Level.LevelCustom.RaceTypeGhost) {
			ui.drawButtons(g, Txt.Next, -1);
		}
	}

	private void drawYouWin(Graphics g, int drawY) {

		res.fontWhiteBig.drawString(g, res.txt[Txt.COMPLETED], 10, drawY, res.ScreenW - 10 * 2, res.ScreenH, Graphics.HCENTER | Graphics.TOP, true);
	}

	private void drawYouFailed(Graphics g, int drawY) {

		res.fontWhiteBig.drawString(g, res.txt[Txt.YouFailed], 10, drawY, res.ScreenW - 10 * 2, res.ScreenH, Graphics.HCENTER | Graphics.TOP, true);
	}

	/**
	 * Builds three newline-joined columns (position, name, time) for the bikes that have finished,
	 * in rank order, and draws them with the small font. The returned height is 15 per ranked bike
	 * plus 30, whether or not every bike finished.
	 */
	public int drawRaceResultRanks(Graphics g, int drawX, int y) {

		res.loadFontSmall();
		res.loadFontMid();

		// The width of "00:00:00" in the mid font sets the wrap width of the time column; isW128
		// replaces it with 200.
		int timeStrLen = res.fontWhiteMid.getLineWidth("00:00:00".toCharArray());

		if (!res.isW128() && !res.isW176()) {
			res.fontWhiteMid.drawString(g, res.txt[Txt.Time],
					120, y, Graphics.HCENTER | Graphics.TOP, true);
		}

		int[] ranks = level.getBikeRanks();
		Bike[] bikes = level.getBikes();

		String posStr = "";
		String namesStr = "";
		String timesStr = "";

		for (int i = 0; i < ranks.length; i++) {

			if (bikes[ranks[i]].hasFinishedRace()) {
				posStr += "" + (i + 1) + '\n';
				if (res.isW128()) {
					// On isW128, names of 12 or more characters are cut at the first space and get
					// "...": "Ann Lee Smith" becomes "Ann...". A long name with no space keeps its
					// full text and gets "..." added.
					if (bikes[ranks[i]].getRiderInfo().name.length() < 12) {
						namesStr += bikes[ranks[i]].getRiderInfo().name + '\n';
					} else {
						int index1 = bikes[ranks[i]].getRiderInfo().name.indexOf(" ");
						if (index1 == -1) {
							index1 = bikes[ranks[i]].getRiderInfo().name.length();
						}
						namesStr += bikes[ranks[i]].getRiderInfo().name.substring(0, index1) + "..." + '\n';
					}
				} else {
					namesStr += bikes[ranks[i]].getRiderInfo().name + '\n';
				}

				timesStr += getTimeString(bikes[ranks[i]].getTotalUsedTime()) + '\n';
			}
		}

		int drawX1 = 32;
		int drawX2 = drawX1 + 20;
		int drawX3 = 3 * drawX;

		if (res.isW128()) {
			drawX1 = 1;
			drawX2 = drawX1 + 10;
			drawX3 = 240 - 154;
			y = 16;

			timeStrLen = 200;
		} else if (res.isW176()) {
			drawX1 = 8;
			drawX2 = drawX1 + 12;
		} else {
			y += 15;
		}

		res.fontWhiteSmall.drawString(g, posStr, drawX1, y, res.ScreenW, res.ScreenH, Graphics.LEFT | Graphics.TOP);
		res.fontWhiteSmall.drawString(g, namesStr, drawX2, y, res.ScreenW, res.ScreenH, Graphics.LEFT | Graphics.TOP);
		res.fontWhiteSmall.drawString(g, timesStr, drawX3, y, timeStrLen, res.ScreenH, Graphics.LEFT | Graphics.TOP);

		return 15 * ranks.length + 15 * 2;
	}

	/**
	 * Once the player's crash has lasted 18 ticks, the blackout is started with 24 (30 - 18 + 12)
	 * on every frame, unless the game is paused. The effect is drawn on every call, so a fade
	 * already running continues after the crash ends.
	 */
	private void drawFullScreenEffect(Graphics g) {
		if (level.getPlayerBike().getMode() == Bike.ModeCrash) {
			int crashTick = level.getPlayerBike().getCrashTick();
			int crashShowS = 18;
			if (crashTick >= crashShowS && gameState != STATE_Pause) {
				Effects.FullScreenBlackOutEff.instance().begin(30 - crashShowS + 12);
			}
		}

		Effects.FullScreenBlackOutEff.instance().draw(g);
	}

	/**
	 * This check and the three below all read getLevelCustom(), so they need a custom to be set.
	 */
	public boolean isChampionshipMode() {
		if (getLevelCustom().gameMode == Level.LevelCustom.GameModeChampionship) {
			return true;
		}

		return false;
	}

	public boolean isQuickRaceMode() {
		if (getLevelCustom().gameMode == Level.LevelCustom.GameModeQuickRace) {
			return true;
		}

		return false;
	}

	public boolean isRaceTypeNormal() {
		if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeNormal) {
			return true;
		}

		return false;
	}

	public boolean isGhost() {
		if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeGhost) {
			return true;
		}

		return false;
	}

	/**
	 * Restart is allowed for training types, ghost races, quick race and championship; any other
	 * mode returns false.
	 */
	public boolean isCanRestart() {
		if (isTrainingMode()) {
			return true;
		}
		if (isGhost()) {
			return true;
		}
		if (isQuickRaceMode() || isChampionshipMode()) {
			return true;
		}
		return false;
	}

	public boolean isDraw = true;

	public int levelIndexRaceDay;

	/**
	 * Each tick: cheats first, then messages. A pending message takes the tick unless the game is
	 * suspended. States up to 500 also update the UI before the switch below.
	 */
	public void update(int gameTick) {
		isDraw = true;
		updateCheating();
		// Message
		if (msgt.isHaveMessage()) {
			if (LQKey.IsKeyPressed(LQKey.GK_NUM5) || LQKey.IsKeyPressed(LQKey.GK_M)) {
				msgt.nextMessage();
				Res.menuWhiteBar.initFade(800, 50, 120);
			}
			msgt.update();
			if (gameState != STATE_SUSPEND) {
				return;
			}
		}

		if (gameState <= 500) {
			ui.update(gameTick);
		}

		switch (gameState) {

		/** LoadStaticRes Resources */
		case STATE_LoadStaticRes_Init:
			// The camera is created here and its data handed to g3d; initLevel and drawing need
			// both. initDebugData must run before any debug line is updated or drawn.
			camera = new Camera(this);
			g3d.setCamera(camera.getData());
			initDebugData();
			res.initLoadingRes();
			res.startLoadStaticRes(this);
			setGameState(STATE_LoadStaticRes);
			break;
		case STATE_LoadStaticRes:
			// Loading is polled each tick until the counter reaches 100 and the loader reports it
			// is done.
			if (res.loadingTick == 100 && res.isLoadOver) {
				setGameState(STATE_Cover_Init);
			}

			break;

		case STATE_LoadStaticRes_Exit:
			res.releaseLoadingRes();
			break;

		/** LoadLevel Resources */
		case STATE_LoadLevel_Init:

			// 停止音乐
			if (UI.SOUND_OPEN) {
				if (Res.audioManager != null) {
					Res.audioManager.StopCurrentSound();
				}

			}

			// 释放菜单资源
			res.releaseMainMenuRes();

			levelIndex = getLevelCustom().circuit;

			res.initLoadingRes();

			Res.instance().startLoadLevel(this);

			setGameState(STATE_LoadLevel);

			break;
		case STATE_LoadLevel:
			if (res.loadingTick == 100 && res.isLoadOver) {
				setGameState(STATE_LoadLevel_Exit);
			}
			break;
		case STATE_LoadLevel_Exit:

			res.releaseLoadingRes();
			setGameState(STATE_Level);
			// isDraw is cleared for the tick that enters STATE_Level.
			isDraw = false;
			break;

		/** LoadMenu Resources */
		case STATE_LoadMenu_Init:
			// A mini game returning to the menu sets the main menu as the next state, starts the
			// menu load, and then goes straight to STATE_MainMenu_Init without waiting on the
			// loading screen.
			if (isMiniGame) {
				res.loadMenuNextState = STATE_MainMenu_Init;
			}
			res.initLoadingRes();
			Res.instance().startLoadMenu(this);
			if (isMiniGame) {
				isMiniGame = false;
				res.initMainMenuResForMiniGame();
				setGameState(STATE_MainMenu_Init);
			} else {
				setGameState(STATE_LoadMenu);
			}
			break;
		case STATE_LoadMenu:
			if (res.loadingTick == 100 && res.isLoadOver) {
				setGameState(STATE_LoadMenu_Exit);
			}
			break;
		case STATE_LoadMenu_Exit:
			res.releaseLoadingRes();
			break;

		/** Level Game */
		case STATE_Level:
			// Left soft pauses the level, but not during the opening camera show.
			if (LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT) && !camera.isOpeningShow()) {
				level.pause();
			}

			updateLevel(gameTick);

			break;
		case STATE_LevelFinishing_Init:
			res.initLevelResultsRes();
			// Box width is 5/6 of the screen, at least 128. Height is 50 for acceleration, brake,
			// wheelie and mini circuit, 80 for zigzag, clock, elimination and ghost. For ordinary
			// races it is 20+45+15 per opponent+60, which is 215 with 6 opponents. ScreenH/8 is
			// then added (40 on a 320-high screen, giving 255), capped at the screen height.
			levelResultBoxW = res.ScreenW * 5 / 6;
			if (levelResultBoxW < 128) {
				levelResultBoxW = 128;
			}

			if (levelCustom.typeOfRace == Level.LevelCustom.RaceTypeAcceleration
					|| levelCustom.typeOfRace == Level.LevelCustom.RaceTypeBrake
					|| levelCustom.typeOfRace == Level.LevelCustom.RaceTypeWheelie
					|| levelCustom.typeOfRace == Level.LevelCustom.RaceTypeMiniCircuit) {

				levelResultBoxH = 20 + 15 + 15;

			} else if (levelCustom.typeOfRace == Level.LevelCustom.RaceTypeZigZag
					|| levelCustom.typeOfRace == Level.LevelCustom.RaceTypeAgainstClock
					|| levelCustom.typeOfRace == Level.LevelCustom.RaceTypeElimination
					|| levelCustom.typeOfRace == Level.LevelCustom.RaceTypeGhost) {

				levelResultBoxH = 20 + (15 + 15) * 2;

			} else {
				levelResultBoxH = 20 + 15 * 3 + 15 * levelCustom.opponentNum
						+ (15 + 15) * 2;
			}

			levelResultBoxH += res.ScreenH / 8;
			if (levelResultBoxH > res.ScreenH) {
				levelResultBoxH = res.ScreenH;
			}

			res.menuWhiteBar.setAlpha(0x7f);

			// Acceleration, wheelie and mini circuit choose the win or lose sound by whether points
			// were earned.
			// Every other type uses isWin.
			if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeAcceleration
					|| getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeWheelie
					|| getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeMiniCircuit) {
				if (earnedPoints > 0) {
					Res.audioManager.PlaySound(Res.SND_WIN, 1);
				} else {
					Res.audioManager.PlaySound(Res.SND_LOSE, 1);
				}
			} else {
				if (isWin) {
					Res.audioManager.PlaySound(Res.SND_WIN, 1);
				} else {
					Res.audioManager.PlaySound(Res.SND_LOSE, 1);
				}
			}

			setGameState(STATE_LevelFinishing);
			break;
		case STATE_LevelFinishing:

			// The level keeps updating behind the result box, so the scene still moves.
			updateLevel(gameTick);

			// Ghost 胜利时只响应确认键
			if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeGhost && isWin) {
				if (LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)) {
					if (levelCustom.typeOfRace != Level.LevelCustom.RaceTypeElimination && levelCustom.typeOfRace != Level.LevelCustom.RaceTypeGhost) {
						level.finishRace();
					}

					setGameState(STATE_LevelFinishing_Exit);
				}
				break;
			}

			if (LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)
					|| LQKey.IsKeyPressed(LQKey.GK_M)) {

				// Championship days (not training) add this race's points to every rider's total
				// and then advance to the next race day.
				if (isChampionshipMode() && !isTrainingMode()) {
					champFinishRaceDay();

					champNextRaceDay();
				}

				if (levelCustom.typeOfRace == Level.LevelCustom.RaceTypeElimination
						|| levelCustom.typeOfRace == Level.LevelCustom.RaceTypeGhost) {

				} else {
					level.finishRace();
				}

				setGameState(STATE_LevelFinishing_Exit);
			}
			break;

		// Bike points are saved first. Training types clear the acceleration bar, may restart
		// zigzag, release the level, restore the saved custom and load the menu for the race-day
		// screen. Clock, elimination and ghost load the menu with STATE_LevelResult_Exit as the
		// next state. Other races go to the result screen, loading its background image if needed.
		case STATE_LevelFinishing_Exit:

			// 保存摩托车升级点
			res.userProfile.saveBikeProperty();

			if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeZigZag
					|| getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeWheelie
					|| getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeMiniCircuit
					|| getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeBrake
					|| getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeAcceleration) {

				if (res.accGameAlphaBar != null) {
					res.accGameAlphaBar = null;
				}

				// Zigzag restarts the same level until zigzagRound reaches 2. Starting from
				// 0, the player runs three rounds before the results menu loads.
				if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeZigZag
						&& zigzagRound < 2) {
					zigzagRound++;
					level.reset(Level.StateCounting, getLevelIndex());
					setGameState(STATE_Level);
					break;
				}

				if (isMiniGame) {
					ui.setBackMiniGame();
				}

				// 释放关卡资源
				res.releaseLevel();
				res.releaseLevelResultsRes();
				releaseSmallGameLevelCustom();
				res.loadMenuNextState = STATE_RaceDay_Init;
				setGameState(STATE_LoadMenu_Init);

			} else if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeAgainstClock
					|| getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeElimination
					|| getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeGhost) {

				// 释放关卡资源
				res.releaseLevel();
				res.releaseLevelResultsRes();

				res.loadMenuNextState = STATE_LevelResult_Exit;
				setGameState(STATE_LoadMenu_Init);
			} else {
				// 释放关卡资源
				res.releaseLevel();
				res.releaseLevelResultsRes();
				if (res.menuBgGfx == null) {
					res.menuBgGfx = new LQGfx(Res.DIR + "menu_bg.png");
				}
				setGameState(STATE_LevelResult_Init);
			}
			break;

		/** SmallGame */
		case STATE_SmallGame_Init:

		case STATE_SmallGame:
		case STATE_SmallGame_Exit:

			updateSmallGame(gameState, gameTick);
			break;

		/** SUSPEND */
		case STATE_SUSPEND:

			// Left soft returns to the saved state. Keys are cleared before and after, so the
			// press is not seen by the restored state. Audio resumes unless the saved state was
			// the main menu's settings page or a confirm box opened from pause.
			if (LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)) {
				LQKey.ClearKey();
				setGameState(copy_gameState);
				boolean isSound = true;

				switch (copy_gameState) {
				case STATE_MainMenu:
					if (ui.isStateSetting()) {
						isSound = false;
					}
					break;
				case STATE_Confirm_Init:
				case STATE_Confirm:
				case STATE_Confirm_Exit:

					if (ui.confirmBoxLastGameState == STATE_Pause) {
						isSound = false;
					}
					break;
				}

				if (isSound) {
					if (Res.audioManager != null) {
						Res.audioManager.Resume();
					}
				}

				LQKey.ClearKey();
			}
			break;
		}

	}

	/** SmallGame */
	private void updateSmallGame(int smallGameState, int gameTick) {

		switch (smallGameState) {
		case STATE_SmallGame_Init:
			// 初始化参数
			levelCustom = null;
			if (levelCustom == null) {
				initLevelCustom(Level.LevelCustom.GameModeChampionship, Level.LevelCustom.RaceTypeNormal,
						levelIndex, Design.ChampionshipCircuitLaps[0], 6, Level.LevelCustom.WeatherDry);
			}

			// 初始化摩托车参数
			initBikeCustom(Bike.BikeCustom.TireTypeSlick, Bike.BikeCustom.TireHardnessMedium);

			switch (smallGameName) {

			case Txt.TrainingAcc:
				initSmallGameLevelCustom(Level.LevelCustom.GameModeChampionship,
						Level.LevelCustom.RaceTypeAcceleration, 3, 1, 0, levelCustom.weather);

				setGameState(STATE_LoadLevel_Init);
				break;
			case Txt.TrainingBrake:
				initSmallGameLevelCustom(Level.LevelCustom.GameModeChampionship,
						Level.LevelCustom.RaceTypeBrake, 3, 1, 0, levelCustom.weather);
				setGameState(STATE_LoadLevel_Init);
				break;
			case Txt.TrainingWheelies:
				wheelieAngle = 0;
				destWheelieAngle = 0;
				wheelieX = 0;
				wheelieZ = 0;
				initSmallGameLevelCustom(Level.LevelCustom.GameModeChampionship,
						Level.LevelCustom.RaceTypeWheelie, 3, 1, 0, levelCustom.weather);
				setGameState(STATE_LoadLevel_Init);
				break;
			case Txt.TrainingZigzaging:
				zigzagRound = 0;
				initSmallGameLevelCustom(Level.LevelCustom.GameModeChampionship,
						Level.LevelCustom.RaceTypeZigZag, 16, 1, 0, levelCustom.weather);

				setGameState(STATE_LoadLevel_Init);
				break;
			case Txt.TrainingMiniCircuit:
				initSmallGameLevelCustom(Level.LevelCustom.GameModeChampionship,
						Level.LevelCustom.RaceTypeMiniCircuit, 15, Design.MiniCircuitLapNum, 0, levelCustom.weather);

				setGameState(STATE_LoadLevel_Init);

				break;

			}
			break;
		}
	}

	/**
	 * 普通模式 赢
	 */
	public void normalRaceWin() {

		earnedPoints = 0;

		Bike playerBike = getLevel().getPlayerBike();

		int playerRank = playerBike.getRank();

		int[] crashPerLap = playerBike.getCrashPerLap();
		for (int i = 0; i < crashPerLap.length; i++) {
			if (crashPerLap[i] == 0) {
				earnedPoints += 1;
			}
		}

		// 超越赛点
		earnedPoints += playerBike.getPassNum();
		// 名次赛点
		if (playerRank < 3) {
			earnedPoints += 3 - playerRank;
		}
		earnedPoints += playerBike.getRankBonus();

		// 超速
		earnedPoints += playerBike.getSpeedBonus();
		
		earnedPoints += playerBike.getDraftBonus();

		// 保存赛点
		if (getLevelCustom().gameMode != Level.LevelCustom.GameModeQuickRace) {
			res.userProfile.addBikePoints(earnedPoints);
			res.userProfile.add_racesFinishChampionshipMode();
		}

		res.userProfile.add_OverTake(playerBike.getPassNum());

		// 胜利次数
		if (playerRank < 3) {
			isWin = true;
			res.userProfile.add_racesWon();
		} else {
			isWin = false;
		}

		// 单人单圈
		if (getLevelCustom().opponentNum == 0 && getLevelCustom().lapNum == 1) {

			// 如果打破了记录，就保存到Ghost中
			if (res.userProfile.isNewRecord(getLevelIndex(), getLevel().getPlayerBike().getTotalUsedTime())) {
				res.userProfile.saveGhostData(getLevel().getPlayerBike(), getLevelIndex(), getLevel().getPlayerBike().getTotalUsedTime());
			}
		}

	}

	// 连续之字 赢
	public void zigzagWin() {
		res.userProfile.addBikePoints(Design.ZigZagWinPoints);
		isWin = true;
	}

	// 连续之字 失败
	public void zigzagFail() {
		isWin = false;
	}

	/**
	 * Points are finished laps minus one, never below 0: 4 laps give 3.
	 */
	public void miniCircuitWin() {
		earnedPoints = level.getPlayerBike().getFinishedLaps() - 1;
		if (earnedPoints < 0) {
			earnedPoints = 0;
		}
		res.userProfile.addBikePoints(earnedPoints);
	}

	/**
	 * Points are grounds passed minus 4, never below 0: 10 grounds give 6.
	 */
	public void wheelieWin() {
		earnedPoints = level.getPlayerBike().getFinishedGround() - 4;
		if (earnedPoints < 0) {
			earnedPoints = 0;
		}
		res.userProfile.addBikePoints(earnedPoints);
	}

	// 刹车挑战赛 赢
	public void brakeGameWin() {
		isWin = true;
		// 停止点
		float stopPoint = level.getPlayerBike().getXf() - brakeBikeInitPos;

		// Scoring measures distance from the 3120-unit stop point: within 100 (the green band)
		// gives 5 points, within 250 (the yellow bands) gives 3, anything else gives 0. isWin is
		// still set to true in every case.
		float fixPos = Design.BrakePerfectPos;
		float distant = Math.abs(stopPoint - fixPos);
		earnedPoints = 0;
		if (distant <= Design.BrakePerfectScale) {
			earnedPoints = Design.BrakePerfectWinPoint;
		} else if (distant <= Design.BrakePerfectScale + Design.BrakeAcceptableScale) {
			earnedPoints = Design.BrakeAcceptableWinPoint;
		}
		res.userProfile.addBikePoints(earnedPoints);
	}

	public void brakeGameFail() {
		isWin = false;
	}

	/**
	 * Banks earnedPoints as it already stands; no score is computed here.
	 */
	public void accelerationGameWin() {
		res.userProfile.addBikePoints(earnedPoints);
	}

	// 挑战赛 胜利
	public void againstClockWin() {
		isWin = true;
		res.userProfile.addBikePoints(Design.AgainstClockWinPoints);
	}

	// 挑战赛 失败
	public void againstClockFail() {
		isWin = false;
	}

	// 淘汰赛 胜利
	public void eliminationWin() {

		isWin = true;
		res.userProfile.addBikePoints(Design.EliminationWinPoints);

	}

	// 淘汰赛 失败
	public void eliminationFail() {

		isWin = false;
	}

	// ghost模式 胜利
	public void ghostModeWin() {

		isWin = true;
		// 保存数据
		res.userProfile.saveGhostData(getLevel().getPlayerBike(), getLevelIndex(), getLevel().getPlayerBike().getTotalUsedTime());
	}

	public void ghostModeFail() {
		isWin = false;
	}

	/**
	 * Physics advances only while the physics world is not paused. Render lists and effects update
	 * on every call, so scenery and effects keep running during a pause.
	 */
	private void updateLevel(int gameTick) {
		if (!level.getPhyWorld().isPause()) {
			level.update();
		}
		res.groundRenderList.update();
		if (!Res.isSBmemory()) {
			res.treeRenderList.update();
		}
		effects.update(level);
	}

	/**
	 * In STATE_Level, with # held: 1 switches the camera type, 9 cycles the graphics quality, and
	 * * enters replay mode and releases effects.
	 */
	private void updateCheating() {
		if (LQKey.IsKeyCombo(Cheating_AddBikePoints)) {
			ui.tmpBikePoints = res.userProfile.getBikeProperty(Profile.BikePoints);
			res.userProfile.addBikePoints(20);
		}

		if (gameState == STATE_Level) {

			// Finish Level
			if (LQKey.IsKeyCombo(Cheating_FinishLevel)) {
				setGameState(STATE_LevelFinishing_Init);// 进入结束
			}

			// FlyCam
			if (LQKey.IsKeyHold(LQKey.GK_POUND)
					&& LQKey.IsKeyPressed(LQKey.GK_NUM1)) {
				camera.changeType();
			}

			// graphics quality
			if (LQKey.IsKeyHold(LQKey.GK_POUND) && LQKey.IsKeyPressed(LQKey.GK_NUM9)) {
				if (++GraphicsQuality >= GraphicsQualityNum) {
					GraphicsQuality = Graphics_Fastest;
				}
			}

			// REPLAY VIEW
			if (LQKey.IsKeyHold(LQKey.GK_POUND) && LQKey.IsKeyPressed(LQKey.GK_STAR)) {
				level.enterReplayMode();
				effects.release();
			}
		}

	}

	/**
	 * The profile advances first, then levelIndex is read back from it, so the next load uses the
	 * new day's level.
	 */
	public void champNextRaceDay() {
		res.userProfile.champNextRaceDay();
		ui.champYet();
		levelIndex = res.userProfile.getChampLevel();
	}

	// 按本场名次为每位车手累计积分
	public void champFinishRaceDay() {
		int[] totalRanks = res.userProfile.getChampTotalRanks();
		int[] ranks = level.getBikeRanks();
		for (int i = 0; i < totalRanks.length; i++) {
			int rank = 0;
			for (int j = 0; j < ranks.length; j++) {
				if (ranks[j] == i) {
					rank = j;
					break;
				}
			}
			int points = ranks.length - rank;
			totalRanks[i] += points;
		}
		res.userProfile.setChampTotalRanks(totalRanks);
	}

	public boolean isTrainingMode() {
		if (getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeAcceleration || getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeBrake || getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeMiniCircuit || getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeWheelie
				|| getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeZigZag)// Training
		{
			return true;
		}

		return false;
	}

	/**
	 * Splits the value into whole sixties and a remainder and pads each to two digits with a dot
	 * between: 125 gives "02.05". 100 or more in the first part prints three digits.
	 */
	public static String getTimeString(int frame) {

		int time = frame;
		int min = time / 60;
		int sec = time - min * 60;

		String minStr = "" + min;
		if (min < 10) {
			minStr = "0" + minStr;
		}

		String secStr = "" + sec;
		if (sec < 10) {
			secStr = "0" + secStr;
		}
		return minStr + "." + secStr;
	}

	public Camera getCamera() {
		return camera;
	}

	/** Debug Objects */

	private void initDebugData() {

		int MaxLineNum = 150;
		String fileName = null;
		LQAppearance app = LQFactory.LQAppearance(LQAppearance.SHADING_SMOOTH, fileName, LQTexture.TEX_BLEND_REPLACE, LQAppearance.PIXEL_BLEND_REPLACE, LQAppearance.CULL_BACK);

		debugPrim = LQFactory.LQPrimitive(LQPrimitive.PRIMITIVE_TRIANGLES, app, MaxLineNum * 9);

		debugPrimIndices = new int[MaxLineNum];

		for (int i = 0; i < MaxLineNum; i++) {

			debugPrimIndices[i] = addDebugLine(0, 0, 0, 0);

		}

	}

	LQPrimitive debugPrim;
	int[] debugPrimIndices;
	LQPrimitive debugArrow;
	short[] debugArrowVertices;

	/**
	 * Rewrites slots in order for every activated static object that has a line start. Slots after
	 * the last one written keep their earlier geometry.
	 */
	private void updateDebugData() {
		Vec2D lineStart = new Vec2D();
		Vec2D lineEnd = new Vec2D();
		int objCount = level.getPhyWorld().debugGetStaticObjCount();

		int count = 0;
		for (int i = 0; i < objCount; i++) {
			if (level.getPhyWorld().getStaticObj(i).isActivated()) {
				// 只有激活的静态物体才画线
				Vec2D tmp = level.getPhyWorld().debugGetLineStart(i);
				if (tmp != null) {
					lineStart.set(tmp);
					tmp = level.getPhyWorld().debugGetLineEnd(i);
					lineEnd.set(tmp);
					updateDebugLine(debugPrimIndices[count], lineStart.X, lineStart.Y, lineEnd.X, lineEnd.Y);
					count++;
				}
			}
		}
	}

	/**
	 * Converts the fixed-point 2D end points to integers and rewrites one slot's 9 vertices at
	 * depth 2, as three thin triangles along the line, 10 units wide. Each coordinate is cut to
	 * short.
	 */
	private void updateDebugLine(int index, int x2d_1, int y2d_1, int x2d_2, int y2d_2) {

		int z = 2;
		int lineSize = 10;
		int x3d_1 = MathFP.toInt(x2d_1);
		int y3d_1 = MathFP.toInt(y2d_1);
		int x3d_2 = MathFP.toInt(x2d_2);
		int y3d_2 = MathFP.toInt(y2d_2);
		int[] v = new int[] {
				x3d_1 + lineSize, y3d_1, z - 10, x3d_2, y3d_2, z, x3d_1 - lineSize, y3d_1, z + 10, x3d_1, y3d_1, z, x3d_2, y3d_2 - lineSize, z + 10, x3d_2, y3d_2 + lineSize, z - 10, x3d_1, y3d_1, z, x3d_2 - lineSize, y3d_2
						+ lineSize, z, x3d_2 + lineSize, y3d_2 - lineSize, z };
		short[] vertices = new short[v.length];
		for (int i = 0; i < v.length; i++) {
			vertices[i] = (short) v[i];
		}

		byte[] c = new byte[] { -1, 0, -1, (byte) 255 };
		// The same four colour bytes are repeated for each of the 9 vertices.
		byte[] colors = new byte[c.length * 9];
		for (int i = 0; i < colors.length; i += c.length) {
			for (int j = 0; j < c.length; j++) {
				colors[i + j] = c[j];
			}
		}

		debugPrim.fastUpdateVert(index, vertices);
		debugPrim.fastUpdateColors(index, colors);

	}

	private int addDebugLine(int x2d_1, int y2d_1, int x2d_2, int y2d_2) {

		int z = 100;
		int lineSize = 10;

		int x3d_1 = x2d_1;
		int y3d_1 = y2d_1;
		int x3d_2 = x2d_2;
		int y3d_2 = y2d_2;
		int[] v = new int[] {
				x3d_1 + lineSize, y3d_1, z - 10, x3d_2, y3d_2, z, x3d_1 - lineSize, y3d_1, z + 10, x3d_1, y3d_1, z, x3d_2, y3d_2 - lineSize, z + 10, x3d_2, y3d_2 + lineSize, z - 10, x3d_1, y3d_1, z, x3d_2 - lineSize, y3d_2
						+ lineSize, z, x3d_2 + lineSize, y3d_2 - lineSize, z,

		};

		short[] vertices = new short[v.length];
		for (int i = 0; i < v.length; i++) {
			vertices[i] = (short) v[i];
		}

		byte[] c = new byte[] { -1, 0, -1, (byte) 255 };
		byte[] colors = new byte[c.length * 9];
		for (int i = 0; i < colors.length; i += c.length) {
			for (int j = 0; j < c.length; j++) {
				colors[i + j] = c[j];
			}
		}

		return debugPrim.addSubPrim(vertices, null, colors, null);

	}

	/**
	 * Renders only at Graphics_Debug quality, with an identity transform, so the lines use world
	 * coordinates.
	 */
	private void drawDebug(LQGraphics3D g3d) {
		if (GraphicsQuality < Graphics_Debug) {
			return;
		}
		g3d.render(debugPrim, LQFactory.LQTransform());
	}

	/** SwitchSound/Vibration */
	public void soundSwitch() {
		LQSound.SOUND_ON = !LQSound.SOUND_ON;
		if (LQSound.SOUND_ON && gameState == STATE_Pause) {
			Res.audioManager.PlaySound(Res.SND_SOUND_ON, 1);
		}
	}

	public boolean isSoundEnabled() {
		return LQSound.SOUND_ON;
	}

	/**
	 * Turning vibration on gives a 100 ms pulse as feedback.
	 */
	public void vibrationSwitch() {
		isVibrateEnabled = !isVibrateEnabled;
		if (isVibrateEnabled) {
			vibrate(100);
		}
	}

	public static boolean isVibrateEnabled() {
		return isVibrateEnabled;
	}

	/**
	 * Vibrates only when UI.VIBRATION_OPEN and the user setting both allow it. Display.vibrate
	 * takes milliseconds.
	 */
	public static void vibrate(int duration) {
		if (!UI.VIBRATION_OPEN) {
			return;
		}

		if (isVibrateEnabled()) {
			display.vibrate(duration);
		}
	}

	public static void initVibrate() {
		display = Display.getDisplay(MainMIDlet.getInstance());
	}

	public int stateOnLine = -1;

	public static final int STATE_UpLoad = 0;
	public static final int STATE_DownLoad = STATE_UpLoad + 1;
	public static final int STATE_DownLoadList = STATE_DownLoad + 1;

	/**
	 * In STATE_Level, a running level is paused and no suspend state is entered. Otherwise, unless
	 * already suspended or in a pause state, the current state is saved in copy_gameState and
	 * STATE_SUSPEND is entered. A level that is already paused is also saved and suspended.
	 */
	public void suspend() {
		boolean isPause = false;
		switch (gameState) {
		case STATE_Level:
			if (level != null) {
				if (!level.isPause()) {
					level.pause();
					isPause = true;
				}
			}
			break;
		}

		if (!isPause && gameState != STATE_SUSPEND && gameState != STATE_Pause && gameState != STATE_Pause_Init && gameState != STATE_Pause_Help) {
			copy_gameState = gameState;
			setGameState(STATE_SUSPEND);
		}
	}

	/**
	 * True only on the main menu when the UI reports it.
	 */
	public boolean isGMG() {
		if (gameState == STATE_MainMenu && ui.isGMG()) {
			return true;
		}
		return false;
	}
}
