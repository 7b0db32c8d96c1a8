/*
 * Sets up and runs one race level: it builds a physics world from the level map's ground, tree and
 * free collision lines, adds one ball-shaped bike per racer, and assigns rider info, performance
 * and tires. Each frame, update() steps a state machine from the opening camera show through a
 * countdown to racing. During racing it steps the bikes, checks the end rule for the current race
 * type, wakes only the ground collisions near each bike, steps the world and re-sorts the ranks.
 * reset() must run before update(), and it reads GameMain.levelMap, which the constructor replaces
 * first.
 */
package game;

import com.raldania.math.LQMath;
import com.raldania.math.MathFP;
import com.raldania.math.Vec2D;
import com.raldania.physics_v2.DynamicObj;
import com.raldania.physics_v2.RaceWorld;
import com.raldania.physics_v2.StaticObj;
import com.raldania.util.LQConsole;

import java.util.Random;

public class Level {
	
	private Res res = Res.instance();
	
	private GameMain game;
	
	/**
	 * Racers in creation order; during a race, the player is always the last entry made by
	 * reset(). Elimination races replace this array with a shorter one as bikes drop out.
	 */
	private Bike[] bikes;
	private Bike playerBike;
	private int aiNum;
	private int[] bikeRanks;			//the value is bike ID ,  the order is rank order a[0] is rank 0 , a[1] is rank 1 ....
	
	private boolean isReplayMode = false;
	
	private boolean isFinished = false;
	
	/**
	 * Frame count saved when replay starts, taken before reset() sets frame back to zero.
	 */
	private int replayFrameNum;
	
	/**
	 * Racing frames since reset; timed race types compare it with their Design limits.
	 */
	private int frame;
	
	//level state
	public final static byte StateOpeningShow = 0;
	public final static byte StateCounting    = 1;
	public final static byte StateRacing      = 2;
	
	private byte levelState = StateOpeningShow;
	
	/**
	 * Frame counter for the opening show and the countdown; acceleration races also reuse it while
	 * racing, as a hold timer for top gear.
	 */
	private int showTick;
	
	private RaceWorld  world;
	
	/**
	 * release all bikes
	 */
	public void releaseBike(){
		// Clears every reference so the old bikes can be collected before reset() allocates new
		// ones.
		playerBike = null;
		if (bikes!=null){
			for (int i=0;i<bikes.length;i++){
				bikes[i] = null;
			}
		}
		bikes = null;
		System.gc();
	}
	
	/**
	 * Replaces the shared level map before reset(), because reset() reads the grounds and start
	 * points from GameMain.levelMap. Any exception is caught, and its message is stored in
	 * game.errMessage3 rather than thrown.
	 */
	public Level(GameMain game , int aiNum , int levelIndex){
		try{
		this.game = game;
		this.aiNum = aiNum;
		GameMain.levelMap = null;
		GameMain.levelMap = new LevelMap(levelIndex);
		reset(StateOpeningShow,levelIndex);
		}
		catch(Exception e){
			game.errMessage3 = e.getMessage();
			e.printStackTrace();
		}
	}
	
	
	/**
	 * reset level , recreate physics world. bikes etc.
	 */
	public void reset(byte state ,int levelIndex){
		GameMain.setLoading(2000);
		// The number of static lines must be known before RaceWorld is built, so the grounds are
		// counted in a first pass and added in a second. getGroundCollisionNum and
		// addGroundCollision must walk the shapes the same way, or the counts will not match.
		int staticObjNum = 0;
		// One dynamic object for each AI plus one for the player; ghost races always use exactly
		// two, the ghost and the player.
		int dynObjNum = aiNum+1;
				
		//other racing
		if (game.getLevelCustom().typeOfRace == LevelCustom.RaceTypeGhost){
			dynObjNum = 2;
		}
		GameMain.setLoading(2001);
		LevelMap.Ground[] grounds = GameMain.levelMap.getGrounds();
		for (int i=0;i<grounds.length;i++){
			staticObjNum+=getGroundCollisionNum(i);
		}
		//physics world
		GameMain.setLoading(2001);
		world = new RaceWorld(dynObjNum , staticObjNum);
		LQConsole.println("create physics world: dyn -> "+dynObjNum+"    static -> "+staticObjNum);
		//load ground collision
		GameMain.setLoading(2002);
		for (int i=0;i<grounds.length;i++){
			addGroundCollision(i);
		}
		GameMain.setLoading(2003);
		// Starts with the identity order, so bikeRanks[i] = i, until updateBikeRanks sorts it.
		bikeRanks = new int[dynObjNum];
		for (int i=0;i<bikeRanks.length;i++){
			bikeRanks[i] = i;
		}
		//bikes
		GameMain.setLoading(2004);
		releaseBike();
		bikes = new Bike[dynObjNum];
		for (int i=0;i<bikes.length;i++){
			// In ghost races both bikes share start point 0, so the ghost retraces the player's
			// line from the same spot.
			int pointIndex = i;
			//other racing
			if (game.getLevelCustom().typeOfRace == LevelCustom.RaceTypeGhost){
				pointIndex = 0;
			}
			int x = game.levelMap.getStartPoint(pointIndex)[0];
			int y = game.levelMap.getStartPoint(pointIndex)[1];
			int dirX = game.levelMap.getStartPoint(pointIndex)[2];
			int dirY = game.levelMap.getStartPoint(pointIndex)[3];
			
			// Each bike is a ball of radius 7 in fixed point, placed at the start point and turned
			// to face its start direction.
			int bikeObjID = world.addBall(new Vec2D(MathFP.toFP(x),MathFP.toFP(y)), MathFP.toFP(7), null);
			DynamicObj bikeObj = world.getDynObj(bikeObjID);
			bikeObj.resetDir(new Vec2D(MathFP.toFP(dirX),MathFP.toFP(dirY)));
			
			bikes[i] = new Bike(game,bikeObj);
			// Every bike starts in AI mode; the last one is switched to player mode below.
			bikes[i].setMode(Bike.ModeAI);
			
		}
		
		GameMain.setLoading(2005);
		//set player bike
		playerBike = bikes[bikes.length - 1];
		playerBike.lockGear(true);
		playerBike.setMode(Bike.ModePlayer);
		// The player gets the last rider info entry, and the AI loop below skips that entry.
		playerBike.setRiderInfo(RiderInfo.infos[RiderInfo.infos.length-1]);
		
		//set rider info for other bikes
		for (int i=0;i<bikes.length;i++){
			if (bikes[i] == playerBike)continue;
			int infoIndex = i;
			// Wraps AI indices so they skip the last entry. For example, with six entries, indices
			// 0 to 4 are used as they are, and index 5 becomes 5 - 5 = 0.
			if (infoIndex > RiderInfo.infos.length-1-1){
				infoIndex-= RiderInfo.infos.length-1;
			}
			bikes[i].setRiderInfo(RiderInfo.infos[infoIndex]);
		}
		
		//set player bike performance		
		GameMain.setLoading(2006);
		Profile profile = Res.instance().userProfile;
		int accLevel = profile.getBikeProperty(Profile.BikeAcc);
		int speedLevel = profile.getBikeProperty(Profile.BikeSpeed);
		int handlingLevel = profile.getBikeProperty(Profile.BikeHandling);
		int brakeLevel = profile.getBikeProperty(Profile.BikeBrake);
		playerBike.setPerformance(accLevel, speedLevel, handlingLevel, brakeLevel);
		//bridge to ai process
		int playerAveragePerform = (accLevel+speedLevel+handlingLevel+brakeLevel) / 4;
				
		playerBike.setBikeCustom(game.getPlayerBikeCustom());
	    GameMain.setLoading(2007);		
		if (game.getLevelCustom().typeOfRace == LevelCustom.RaceTypeGhost){
			// Bike 0 becomes the ghost, and its recorded run is loaded from the network or from
			// the local profile, depending on game.isGhostDataFromOnLine.
			bikes[0].enterGhostMode();
			if (game.isGhostDataFromOnLine){
				Res.instance().userProfile.loadGhostDataFromNet(bikes[0], levelIndex);
			}
			else{
				Res.instance().userProfile.loadGhostData(bikes[0], levelIndex);
			}			
		}				
		else{
			//increase computer performance
			int aiPerform = playerAveragePerform+3;
			for (int i=0;i<bikes.length;i++){
				if (bikes[i] == playerBike)continue;
				bikes[i].setPerformance(aiPerform, aiPerform, aiPerform, aiPerform);
				int oldPower = bikes[i].getPhysicsObj().getNormEnginePower();
				// Scales engine power by the rider level: level 1 gives 100 + 5 * 4 = 120%, level
				// 6 leaves it unchanged, and a level above 6 lowers it.
				int newEnginePower = (oldPower * (100+(6- bikes[i].getRiderInfo().level)*4) )/100;
				bikes[i].getPhysicsObj().setEnginePower(newEnginePower);
			}
			
			//set tire custom for computer bikes
			for (int i=0;i<bikes.length;i++){
				if (bikes[i] == playerBike)continue;
				Bike.BikeCustom custom = new Bike.BikeCustom();
				custom.tireType = Bike.BikeCustom.TireTypeSlick;
				custom.tireHardness = Bike.BikeCustom.TireHardnessMedium;
				// In rain the AI switches to wet tires; otherwise it uses slick tires. Hardness is
				// medium in both cases.
				if (game.getLevelCustom().weather == LevelCustom.WeatherRain){					
					custom.tireType = Bike.BikeCustom.TireTypeWet;
					custom.tireHardness = Bike.BikeCustom.TireHardnessMedium;
				}
				bikes[i].setBikeCustom(custom);
			}
		}
		
		GameMain.setLoading(2008);
		updateBikeRanks();
		isReplayMode = false;
		frame = 0;
		GameMain.setLoading(2009);
		//other racing
		if (game.getLevelCustom().typeOfRace == LevelCustom.RaceTypeWheelie
				|| game.getLevelCustom().typeOfRace == LevelCustom.RaceTypeAcceleration
				|| game.getLevelCustom().typeOfRace == LevelCustom.RaceTypeBrake
				){
			// Single-player challenges move the player to x = -2000, facing +x. Wheelie runs keep
			// the current height, converted to fixed point; acceleration and brake runs use y =
			// 640.
			int playerY = 0;
			if (game.getLevelCustom().typeOfRace == LevelCustom.RaceTypeWheelie)
				playerY = LQMath.round(playerBike.getYf()*MathFP.ONE) ;
			else
				playerY = MathFP.toFP(640) ;
			playerBike.resetToPos(new Vec2D(MathFP.toFP(-2000),playerY),
					new Vec2D(MathFP.ONE,0));
			playerBike.setMode(Bike.ModeSmallGame);
			if (game.getLevelCustom().typeOfRace == LevelCustom.RaceTypeBrake){
				// Stores the brake-run start X, which updateWinLose uses to measure how far the
				// bike has traveled.
				game.brakeBikeInitPos = playerBike.getXf();
			}
			if (game.getLevelCustom().typeOfRace == LevelCustom.RaceTypeAcceleration){
				// Acceleration runs use a fixed engine power of 105 in fixed point, and they reset
				// the points earned for the run.
				playerBike.getPhysicsObj().setEnginePower(MathFP.toFP(105));
				game.earnedPoints = 0;
			}
		}
		
		GameMain.setLoading(2010);
		game.getCamera().setTargetBike(playerBike);
		game.getCamera().setType(getCameraType());
		GameMain.setLoading(2011);
		// Set last, so update() does not act on the new state until every bike is in place.
		levelState = state;
	}
	
	/**
	 * Wheelie runs use the side view; all other race types use the follow camera.
	 */
	private byte getCameraType(){
		if (game.getLevelCustom().typeOfRace == LevelCustom.RaceTypeWheelie){
			return Camera.Type_SideFollow;
		}
		else{
			return Camera.Type_Follow;
		}
	}
	
	public byte getState(){
		return levelState;
	}
	
	/**
	 * Returns the first bike that is not the player, or bikes[0] if the player is the only bike.
	 */
	public Bike getNoPlayerBike(){
		for (int i=0;i<bikes.length;i++){
			if (bikes[i] != playerBike)return bikes[i];
		}
		return bikes[0];
	}

	public Bike getPlayerBike(){
		return playerBike;
	}
	
	public Bike[] getBikes(){
		return bikes;
	}
	
	public int[] getBikeRanks(){
		return bikeRanks;
	}
	
	public RaceWorld getPhyWorld(){
		return world;
	}
	
	public int getFrame(){
		return frame;
	}
	
	/**
	 * Both branches call world.pause(); whether the game goes to the pause screen or back to the
	 * level depends on isPause() before that call.
	 */
	public void pause(){
		if (world.isPause()==false){
		  world.pause();
		  game.setGameState(GameMain.STATE_Pause_Init);
		}
		else{
		  world.pause();
		  game.setGameState(GameMain.STATE_Level);
		}

	}
	
	public boolean isPause(){
		return world.isPause();
	}
	
	/**
	 * The player's replay list and the frame count are saved before reset(), because reset()
	 * replaces every bike. The list is then given to the new player bike, which plays it back in
	 * replay mode.
	 */
	public void enterReplayMode(){
		replayFrameNum = frame;
		Bike.ReplayNode list = playerBike.getReplayList();
		reset(StateOpeningShow, game.getLevelIndex());
		playerBike.setReplayList(list);
		playerBike.setMode(Bike.ModeReplay);
		isReplayMode = true;
		LQConsole.println("--------begin replay--------");
	}
	
	public void enterGhostMode(){
	}
	
	public int getShowTick(){
		return showTick;
	}
	
	public void update(){
		switch (levelState){
		case StateOpeningShow:
			// At tick 0 the camera runs the opening show around the player, and at tick 90 it
			// switches to the race camera. At tick 101 the level moves on to the countdown, so
			// this state lasts 102 calls.
			if (showTick==0){
				game.getCamera().setTargetBike(getPlayerBike());
				game.getCamera().setType(Camera.Type_OpeningShow);
			}
			if (showTick==90){
				game.getCamera().setTargetBike(getPlayerBike());
				game.getCamera().setType(getCameraType());
			}
			if (showTick>100){
				showTick = 0;
				levelState = StateCounting;
				
				// Each help message is shown at most once: the first championship circuit race, or
				// the first quick race, clears its flag.
				if (game.isFirstClew_Champion && 
						game.getLevelCustom().typeOfRace != LevelCustom.RaceTypeZigZag &&
						game.getLevelCustom().typeOfRace != LevelCustom.RaceTypeMiniCircuit &&
						game.getLevelCustom().typeOfRace != LevelCustom.RaceTypeWheelie &&
						game.getLevelCustom().typeOfRace != LevelCustom.RaceTypeAcceleration &&
						game.getLevelCustom().typeOfRace != LevelCustom.RaceTypeBrake &&
						game.getLevelCustom().gameMode == LevelCustom.GameModeChampionship){
					game.isFirstClew_Champion =false;
					game.msgt.addNewMessage(res.fontWhiteSmall,res.txt[Txt.HelpContent],true,-1);
				}
				if (game.isFirstClew_QuickRace && 
						game.getLevelCustom().gameMode == LevelCustom.GameModeQuickRace){
					game.isFirstClew_QuickRace =false;
					game.msgt.addNewMessage(res.fontWhiteSmall,res.txt[Txt.HelpContent],true,-1);
				}
			}
			else{
				game.camera.update();
				Res.instance().groundRenderList.update();
				// Tree render lists are updated only when Res.isSBmemory() is false.
				if (!Res.isSBmemory()){
					Res.instance().treeRenderList.update();
				}
				
				showTick++;
			}
			break;
		case StateCounting:
			// The post-increment makes the switch happen when showTick was 41, on the 42nd call,
			// and resets it to 0.
			if (showTick++ > 40){
				showTick = 0;
				levelState = StateRacing;
			}
			break;
		case StateRacing:
		updateRacing();
			break;
		}
	}
	
	/**
	 * Ground ids whose collision lines were awake for the last world step; each bike adds at most
	 * four distinct ids.
	 */
	int[] activeGroundIds = new int[30];
	int activeGroundCount;
	
	private void updateRacing(){
		//update bikes
		for (int i=0;i<bikes.length;i++){
			// Disabled bikes are not updated; frame is passed in so that each bike sees the same
			// frame number.
			if (!bikes[i].isDisabled())
			  bikes[i].update(frame);
		}
		//check win / lose
		if (!isFinished){
		 // After a race has ended, the end checks are no longer run, so the finishing calls to
		 // game happen only once.
		 isFinished = updateWinLose();
		}
		//update physics world
		for (int i=0;i<activeGroundCount;i++){
			// All grounds woken for the last frame are put back to sleep before this frame's set
			// is rebuilt.
			world.sleepGroundCollision(activeGroundIds[i]);
		}
		activeGroundCount = 0;
		LevelMap.Ground[] grounds = game.levelMap.getGrounds();
		for (int j=0;j<bikes.length;j++){
			int groundID = bikes[j].getGroundID();
			// Wakes the two grounds behind each bike, its own ground and the one ahead, wrapping
			// at both ends. For example, with 50 grounds, ground 0 gives 48, 49, 0 and 1.
			for (int i=groundID-2;i<=groundID+1;i++){
				int id = i;
				if (id<0)id+=grounds.length;
				if (id > grounds.length-1)id -= grounds.length;
				addToGroundIdList(id);
			}
		}
		for (int i=0;i<activeGroundCount;i++){
			world.activateGroundCollision(activeGroundIds[i]);
		}


		
		// The world steps only after the collision set matches the bikes' current grounds.
		world.update();
		updateBikeRanks();
		if (playerBike.isInSand() 
		&& playerBike.getSpeedFP()>RaceWorld.CONST_2
		){
			Effects.instance().addBikeSand(playerBike.getSandPos());
		}
		boolean isRainy = game.getLevelCustom().weather == LevelCustom.WeatherRain;
		// Smoke appears when the bike is fast in rain, or when it turns more than 20 while going
		// fast. Rain smoke uses a frame length of 1 instead of 3.
		if (
				(isRainy && playerBike.getSpeedFP() > RaceWorld.CONST_5)
				||
				(Math.abs(playerBike.getTurnAngle()) >20 
			&& playerBike.getSpeedFP()>RaceWorld.CONST_20
		)){
			int frameLen = 3;
			if (isRainy){
				frameLen = 1;
			}
			Effects.instance().addBikeSmoke(playerBike.getSmokePos(),frameLen);
		}
		game.camera.update();
		
		frame++;
	}
	
	/**
	 * Applies the end rule for the current race type. When the race ends, it reports the result to
	 * game, sets the finishing state and returns true. The zigzag case and the elimination of a
	 * single bike return false.
	 */
	private boolean updateWinLose(){
		switch (game.getLevelCustom().typeOfRace){
		case LevelCustom.RaceTypeNormal:
			if (game.gameState==GameMain.STATE_Level
			&& playerBike.hasFinishedRace()){
				game.normalRaceWin();
				game.setGameState(GameMain.STATE_LevelFinishing_Init);
				return true;
			}
			break;
		case LevelCustom.RaceTypeAgainstClock:
			if (game.gameState==GameMain.STATE_Level){		
				// The time limit is lapNum times this level's per-lap frame budget; finishing
				// first counts as a win, and running out of time counts as a fail.
				if (frame>= game.getLevelCustom().lapNum * Design.AgainstClockTime[game.getLevelIndex()]
						|| playerBike.hasFinishedRace()){
					if (playerBike.hasFinishedRace()){
						game.againstClockWin();
					}
					else{
						game.againstClockFail();
					}
					for (int i=0;i<bikes.length;i++){
						bikes[i].setFinished(true);
					}
					game.setGameState(GameMain.STATE_LevelFinishing_Init);
					return true;
				}
			}
			break;
		case LevelCustom.RaceTypeElimination:{
			// Compares the last two bikes in rank order, so at least two bikes must remain. The
			// last bike is dropped once the bike ahead of it has more finished laps.
			Bike lastBike = bikes[bikeRanks[bikeRanks.length-1]];
			Bike lastBike1 = bikes[bikeRanks[bikeRanks.length-1-1]];
			if (lastBike1.getFinishedLaps()>lastBike.getFinishedLaps()){
				lastBike.setFinished(true);
				int newBikeNum = bikes.length-1;
				// The race ends if the dropped bike is the player, or if only one bike would
				// remain.
				if (lastBike==playerBike || newBikeNum <=1){
					//all useful bike finished			
					for (int i=0;i<bikes.length;i++){
						bikes[i].setFinished(true);
					}
					if (lastBike==playerBike){
						game.eliminationFail();
					}
					else{
						game.eliminationWin();
					}
					game.setGameState(GameMain.STATE_LevelFinishing_Init);
					return true;
				}
				else{
				  //remove last bike
					Bike[] newBikes = new Bike[newBikeNum];
					int[] newRanks = new int[newBikeNum];
					int count = 0;
					for (int i=0;i<bikes.length;i++){
						if (bikes[i]==lastBike)continue;
						newBikes[count] = bikes[i];
						count++;
					}
					// Bike indices shift once a bike is removed, so the ranks restart from the
					// identity order and are sorted again against the new array.
					bikes = newBikes;
					for (int i=0;i<newBikeNum;i++){
						newRanks[i] = i;
					}
					bikeRanks = newRanks;
					updateBikeRanks();
				}
		   }
			break;
		}
		case LevelCustom.RaceTypeGhost:
			if (game.gameState==GameMain.STATE_Level
				&& playerBike.hasFinishedRace()
				){
				updateBikeRanks();
				// Ranks are sorted again right after the player finishes, so rank 0 means the
				// player beat the ghost.
				if (playerBike.getRank()==0){
				  game.ghostModeWin();
				}
				else{
					game.ghostModeFail();
				}
				game.setGameState(GameMain.STATE_LevelFinishing_Init);
				return true;
			}
			break;
		case LevelCustom.RaceTypeZigZag:			
			if (playerBike.hasFinishedRace()){
			}
			else{
				// Passing Design.ZigzagGroundNum grounds counts as a win. Running out of time, or
				// a finished-ground count below -1, counts as a fail. This case returns false, so
				// isFinished stays false and the case is checked again on later racing frames.
				if (playerBike.getFinishedGround()>= Design.ZigzagGroundNum){
					playerBike.setFinished(true);
					game.zigzagWin();
					game.setGameState(GameMain.STATE_LevelFinishing_Init);
				}
				else if (frame>=Design.ZigzagTime || playerBike.getFinishedGround()< -1){
					playerBike.setFinished(true);						
					game.zigzagFail();
					game.setGameState(GameMain.STATE_LevelFinishing_Init);
				}					
			}
			break;
		case LevelCustom.RaceTypeMiniCircuit:		
			// Mini circuit always ends in a win, either when time runs out or when the race is
			// finished.
			if (frame >=Design.MiniCircuitTime || playerBike.hasFinishedRace()){
				playerBike.setFinished(true);
				game.miniCircuitWin();
				game.setGameState(GameMain.STATE_LevelFinishing_Init);
				return true;
			}
			break;
		case LevelCustom.RaceTypeWheelie:
			// The checks start after the intro animation. The run ends when the wheelie angle
			// leaves its allowed range or the bike passes the set number of grounds, and it is
			// always scored through wheelieWin.
			if (frame > Design.WheelieAnimFrame && 
					(game.wheelieAngle > Design.WheelieMaxAngle || game.wheelieAngle <=Design.WheelieMinAngle
							|| playerBike.getFinishedGround() > Design.WheelieGroundNum)
			){
				if (game.wheelieAngle > 90){
					//back fall
				}
				playerBike.setFinished(true);
				game.wheelieWin();
				game.setGameState(GameMain.STATE_LevelFinishing_Init);
				return true;
			}
			break;
		case LevelCustom.RaceTypeAcceleration:			
			if (!playerBike.hasFinishedRace() &&
					playerBike.getGear() == 6){				
					// Reuses showTick, which is 0 after the countdown: the run ends on the 17th
					// frame spent in sixth gear.
					if (showTick++ > 15){
						playerBike.setFinished(true);
						game.accelerationGameWin();
						game.setGameState(GameMain.STATE_LevelFinishing_Init);
						return true;
					}				
			}
			break;
		case LevelCustom.RaceTypeBrake:	
			if (frame > Design.BrakeAnimFrame){
				// Going over the time limit or overshooting the track length is checked before the
				// stop test, so stopping after an overshoot still counts as a fail.
				if (frame -Design.BrakeAnimFrame>Design.BrakeTimeLimit || playerBike.getXf()-game.brakeBikeInitPos>=Design.BrakeTrackLength){
					playerBike.setFinished(true);
					game.brakeGameFail();
					game.setGameState(GameMain.STATE_LevelFinishing_Init);
				return true;
				}	
			// The run is won only when the speed is exactly zero.
			if (playerBike.getSpeedFP()==0){
				playerBike.setFinished(true);
				game.brakeGameWin();
				game.setGameState(GameMain.STATE_LevelFinishing_Init);
				return true;
			}
		 }			
			break;
		}
		return false;
	}
	
	/**
	 * Exchange sort over bikeRanks: each position i is compared with every later j and swapped
	 * when j should lead. Finished bikes are ordered by lower total time, and a bike that has
	 * finished moves ahead of one that has not. Otherwise bikes are ordered by more laps, then
	 * more finished grounds, then a smaller squared distance to the ground after i's ground. The
	 * loop ends by writing each bike's position into that bike with setRank.
	 */
	private void updateBikeRanks(){
		//bubble sort rule 
		//1. finishedLap is first priority 2. distance is second priority
		int tmp = 0;
		int nextID = 0;
		int dx_i=0;
		int dy_i=0;
		int dist_i=0;
		int dx_j=0;
		int dy_j=0;
		int dist_j=0;
		boolean needToSwap = false;
		for (int i=0;i<bikeRanks.length;i++){			
			for (int j=i+1;j<bikeRanks.length;j++){
				needToSwap = false;			
				if (bikes[bikeRanks[i]].hasFinishedRace() && bikes[bikeRanks[j]].hasFinishedRace()){
					if (bikes[bikeRanks[i]].getTotalUsedTime() > bikes[bikeRanks[j]].getTotalUsedTime()){
						needToSwap = true;
					}
				}
				else if (!bikes[bikeRanks[i]].hasFinishedRace() && bikes[bikeRanks[j]].hasFinishedRace()){
					needToSwap = true;
				}				
				else{
					if (bikes[bikeRanks[i]].getFinishedLaps() > bikes[bikeRanks[j]].getFinishedLaps()){
						
					}
					else if (bikes[bikeRanks[i]].getFinishedLaps() < bikes[bikeRanks[j]].getFinishedLaps()){
						needToSwap = true;
					}
					else{
						if (bikes[bikeRanks[i]].getFinishedGround() > bikes[bikeRanks[j]].getFinishedGround()){
							
						}
						else if (bikes[bikeRanks[i]].getFinishedGround() < bikes[bikeRanks[j]].getFinishedGround()){
							needToSwap = true;
						}
						else{
							//same ground: compare distance to the next ground
							nextID = bikes[bikeRanks[i]].getGroundID()+1;
							LevelMap.Ground[] grounds = game.levelMap.getGrounds();
							// Wraps past the last ground, so after the final ground the next one
							// is ground 0.
							if (nextID >=grounds.length)nextID -= grounds.length;
							dx_i = (int) bikes[bikeRanks[i]].getXf() - grounds[nextID].x;
							dy_i = (int) bikes[bikeRanks[i]].getYf() - grounds[nextID].y;
							dist_i = dx_i*dx_i + dy_i*dy_i;
							
							dx_j = (int) bikes[bikeRanks[j]].getXf() - grounds[nextID].x;
							dy_j = (int) bikes[bikeRanks[j]].getYf() - grounds[nextID].y;
							dist_j = dx_j*dx_j + dy_j*dy_j;
							
							if (dist_i > dist_j){								
								needToSwap = true;
							}
						}
					}
				}
				if (needToSwap){
					tmp = bikeRanks[j];
					bikeRanks[j] = bikeRanks[i];
					bikeRanks[i] = tmp;
				}
			}
		}
		//update rank for each bike
		for (int i=0;i<bikeRanks.length;i++){
			int bikeIndex = bikeRanks[i];
			bikes[bikeIndex].setRank(i);
		}
	}
	
	/**
	 * add use time to all not finished bikes and mark them finished.
	 */
	public void finishRace(){
		finishRaceBogus();
	}
	
	public static Random rand = new Random();
	
	/**
	 * Returns a number in the inclusive range, swapping the bounds if they are reversed. For
	 * example, 10 and 80 give a span of 71; the remainder has absolute value 0 to 70, and adding
	 * 10 gives 10 to 80. It returns -1 if an exception is caught.
	 */
	public static int getRandomNum(int min , int max){
		try {
		if (max == min)return min;
		int temp1 = 0;
		if (max<min){
			temp1 = min;
			min = max;
			max = temp1;
		}
		int temp = max - min + 1;
		temp = Math.abs(rand.nextInt() % temp);
		temp+= min;
		return temp;
		}
    	catch(Exception e1){
      	 e1.printStackTrace();
      	 return -1;
    	}
	}
	/**
	 * bogus is 'iffy', counterfeited.
	 * bogus rule: each rank gets the time of the previous rank plus a random time from 10 to 80
	 */
	public void finishRaceBogus(){
		// Running totals: entry 0 is 10 to 80, and each later entry adds another 10 to 80, so
		// times grow with rank. Ranks index this array, so they must stay below its 20 entries.
		int[] addTime = new int[20];
		int time1 =0;
		for (int i=0;i<addTime.length;i++){
			time1+=getRandomNum(10, 80);
			addTime[i] = time1;
		}
		for (int i=0;i<bikes.length;i++){
			// The player and bikes that have already finished keep their real times. Every other
			// bike gets the total for its current rank and is marked finished.
			if (bikes[i] == playerBike || bikes[i].hasFinishedRace())continue;
			int addTime1 = addTime[bikes[i].getRank()];
			bikes[i].setTotalUseTime(addTime1);		
			bikes[i].setFinished(true);
		}
	}
	
	/**
	 * Adds the id only if it is not already in the list, so grounds shared by nearby bikes are
	 * woken once.
	 */
	private void addToGroundIdList(int groundID){
		int k=0;
		for (;k<activeGroundCount;k++){
			if (activeGroundIds[k] == groundID){
				break;
			}
		}
		if (k == activeGroundCount){
			activeGroundIds[activeGroundCount++] = groundID;
		}
	}
	
	/**
	 * Counts the line segments that addGroundCollision will create for this ground: its mesh
	 * lines, the lines of each tree on it, and its free lines. Circles add nothing.
	 */
	private int getGroundCollisionNum(int groundID){
		int num=0;
		LevelMap.Ground ground = game.levelMap.getGrounds()[groundID];
		int meshID = ground.meshID;
		LevelMap.CollideShape[] collideShapes = game.levelMap.getGroundCollision(meshID);
		for (int i=0;i<collideShapes.length;i++){
			if (collideShapes[i].shapeType == LevelMap.CollideShape.ShapeLine){
				// Points are stored as x, y pairs, so n points give n - 1 segments; for example, 8
				// values hold 4 points and give 3 lines.
				int lineNum = collideShapes[i].pointsFP.length / 2-1;
				num+=lineNum;
			}
			else if (collideShapes[i].shapeType == LevelMap.CollideShape.ShapeCircle){
				
			}
		}
		
		LevelMap.Tree[] trees = game.levelMap.getTrees()[groundID];
		for (int treeIndex=0;treeIndex<trees.length;treeIndex++){
			LevelMap.CollideShape[] treeCollides = game.levelMap.getTreeCollision(trees[treeIndex].meshID);
			// Trees whose mesh has no collision shapes are skipped.
			if (treeCollides == null)continue;
			for (int i=0;i<treeCollides.length;i++){
				if (treeCollides[i].shapeType == LevelMap.CollideShape.ShapeLine){
					int lineNum = treeCollides[i].pointsFP.length / 2-1;
					num+=lineNum;
				}
				else if (treeCollides[i].shapeType == LevelMap.CollideShape.ShapeCircle){
					
				}
			}
		}
		
		LevelMap.CollideShape[] collides = game.levelMap.getFreeCollision(groundID);
		if (collides != null){
			for (int i=0;i<collides.length;i++){
				if (collides[i].shapeType == LevelMap.CollideShape.ShapeLine){
					int lineNum = collides[i].pointsFP.length / 2-1;
					num+=lineNum;
				}
				else if (collides[i].shapeType == LevelMap.CollideShape.ShapeCircle){
					
				}
			}
		}
		return num;
	}
	
	/**
	 * Creates the static lines that getGroundCollisionNum counted, and tags each line with this
	 * ground id so it can be woken and slept along with the ground.
	 */
	private void addGroundCollision(int groundID){
		LevelMap.Ground ground = game.levelMap.getGrounds()[groundID];
		Vec2D p1 = new Vec2D();
		Vec2D p2 = new Vec2D();
		int meshID = ground.meshID;
		LevelMap.CollideShape[] collideShapes = game.levelMap.getGroundCollision(meshID);
		for (int i=0;i<collideShapes.length;i++){
			if (collideShapes[i].shapeType == LevelMap.CollideShape.ShapeLine){
				int lineNum = collideShapes[i].pointsFP.length / 2-1;
				// Mesh points are relative to the ground, so the ground position is converted to
				// fixed point and added to each point.
				int groundX = MathFP.toFP(ground.x);
				int groundY = MathFP.toFP(ground.y);
				for (int lineIndex = 0,index=0;lineIndex<lineNum;lineIndex++,index+=2){
					p1.set(collideShapes[i].pointsFP[index] + groundX, 
							collideShapes[i].pointsFP[index+1]+groundY);
					p2.set(collideShapes[i].pointsFP[index+2] + groundX, 
							collideShapes[i].pointsFP[index+3]+groundY);	
					StaticObj line = world.getStaticObj(world.addLine(p1, p2));
					line.setGroundID(groundID);
					// Road type 0 lines only trigger a road-type change event; road type 1 lines
					// collide and also trigger the spark event.
					if (collideShapes[i].roadType == 0){
						line.setEventHandler(RoadEventHandler.EventChangeRoadType
								, game.roadEventHandler);
						line.setEventOnly(true);
					}
					else if (collideShapes[i].roadType == 1){
						line.setEventHandler(RoadEventHandler.EventSpark
								, game.roadEventHandler);
					}
				}
			}
			else if (collideShapes[i].shapeType == LevelMap.CollideShape.ShapeCircle){
				
			}
		}
		
		LevelMap.Tree[] trees = game.levelMap.getTrees()[groundID];
		for (int treeIndex=0;treeIndex<trees.length;treeIndex++){
			LevelMap.CollideShape[] treeCollides = game.levelMap.getTreeCollision(trees[treeIndex].meshID);
			if (treeCollides == null)continue;
			for (int i=0;i<treeCollides.length;i++){
				if (treeCollides[i].shapeType == LevelMap.CollideShape.ShapeLine){
					int lineNum = treeCollides[i].pointsFP.length / 2-1;
					// Tree collision points are relative to the tree, so the tree position is
					// added, not the ground position.
					int treeX = MathFP.toFP(trees[treeIndex].x);
					int treeY = MathFP.toFP(trees[treeIndex].y);
					for (int lineIndex = 0,index=0;lineIndex<lineNum;lineIndex++,index+=2){
						p1.set(treeCollides[i].pointsFP[index] + treeX, 
								treeCollides[i].pointsFP[index+1]+treeY);
						p2.set(treeCollides[i].pointsFP[index+2] + treeX, 
								treeCollides[i].pointsFP[index+3]+treeY);	
						StaticObj line = world.getStaticObj(world.addLine(p1, p2));
						line.setGroundID(groundID);}
				}
				else if (treeCollides[i].shapeType == LevelMap.CollideShape.ShapeCircle){
					
				}
			}
		}
		
		LevelMap.CollideShape[] collides = game.levelMap.getFreeCollision(groundID);
		if (collides != null){
			for (int i=0;i<collides.length;i++){
				if (collides[i].shapeType == LevelMap.CollideShape.ShapeLine){
					int lineNum = collides[i].pointsFP.length / 2-1;
					for (int lineIndex = 0,index=0;lineIndex<lineNum;lineIndex++,index+=2){
						// Free collision points are added without any offset.
						p1.set(collides[i].pointsFP[index], 
								collides[i].pointsFP[index+1]);
						p2.set(collides[i].pointsFP[index+2], 
								collides[i].pointsFP[index+3]);	
						StaticObj line = world.getStaticObj(world.addLine(p1, p2));
						line.setGroundID(groundID);}
				}
				else if (collides[i].shapeType == LevelMap.CollideShape.ShapeCircle){
					
				}
			}
		}
	}
	
	/**
	 * Race settings read by Level: game mode, race type, lap count and weather, which defaults to
	 * dry.
	 */
	public static class LevelCustom {
		public final static byte GameModeStory        = 0;
		public final static byte GameModeChampionship = 1;
		public final static byte GameModeQuickRace    = 2;
		
		public final static byte RaceTypeNormal       = 0;
		public final static byte RaceTypeAgainstClock = 1;
		public final static byte RaceTypeElimination  = 2;
		public final static byte RaceTypeGhost        = 3;
		public final static byte RaceTypeZigZag       = 4;
		public final static byte RaceTypeMiniCircuit  = 5;
		public final static byte RaceTypeWheelie      = 6;
		public final static byte RaceTypeAcceleration = 7;
		public final static byte RaceTypeBrake        = 8;
		
		public final static byte WeatherDry  = 0;
		public final static byte WeatherRain = 1;
		
		public byte gameMode;
		public byte typeOfRace;
		public int circuit;
		public int lapNum;
		public int opponentNum;
		public byte weather = WeatherDry;
	}
}
