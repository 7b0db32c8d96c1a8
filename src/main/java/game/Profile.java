/*
 * Keeps the player's lasting state: achievement flags and counters, bike stats and spendable
 * points, the unlocked circuit count, best times per circuit, championship progress and ghost
 * replays. Each piece is stored through RMSMgr as an int or byte array under a fixed key. load()
 * fills the fields from the store, uses defaults where nothing is stored, and then reads the
 * championship record and which circuits have ghosts. The counter methods bump a slot in
 * achievementEarned and call getAchievement, which sets a flag once and adds its trophy points.
 * GhostData converts between a Bike's linked replay list and parallel frame and control arrays,
 * for local saves and for the gUpLoad and gDownLoad slots.
 */
package game;

import java.util.Random;

public class Profile
{
	/**
	 * Stays null until loadGhostHS fills it with 15 entries.
	 */
	GhostData ghostHS[] = null;
	
	/**
	 * saveGhostDataToNet overwrites gUpLoad. loadGhostDataFromNet reads gDownLoad, whose three
	 * arrays must already be set.
	 */
	public GhostData gUpLoad = new GhostData();
	public GhostData gDownLoad = new GhostData();
	
	/**
	 * 成就记录。<br>
	 * 前面的条目记录对应成就是否已经获得过。<br>
	 * achievementEarned[21]为累计获得分数。<br>
	 * achievementEarned[20]为比赛完成次数。<br>
	 * achievementEarned[19]为超车次数。<br>
	 * achievementEarned[18]为获胜次数。<br>
	 */
	public int achievementEarned[] = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * Starts at 1, and unlockNewCircuit never raises it past bestTimes.length.
	 */
	private int unlockedCircuitNum  = 1;

	/**
	 * 当前生涯记录状态。是否是新记录状态，还是进行之中。
	 */
	private final int CHAMP_NEW = 0, CHAMP_YET = 1;
	/**
	 * Saved as slot 6 of the championship record. It becomes CHAMP_YET only through
	 * champNextRaceDay or champYet.
	 */
	private int champState = CHAMP_NEW;

	/**
	 * Index of the next championship circuit. It wraps to 0 after the last entry of
	 * Design.ChampionshipCircuitLaps, and champRaceDay moves with it.
	 */
	private int champCurrLevel = 0;
	private int champRaceDay   = 0;
	private int champWeather   = 0;
	/**
	 * 生涯模式中的训练项目
	 */
	private int champTrainings[] = new int[3];
	/**
	 * 每个车手的总积分
	 */
	private int champTotalRanks[] = new int[RiderInfo.infos.length];

	/*
	 * achievementEarned中各计数及累计分数所在的下标
	 */
	private final int index_racesWon = 18;
	private final int index_racesOvertake = 19;
	private final int index_racesFinishChampionshipMode = 20;
	private final int index_trophyPoints = 21;

	public static final int BikeSpeed    = 0;
	public static final int BikeAcc      = 1;
	public static final int BikeHandling = 2;
	public static final int BikeBrake    = 3;
	/**
	 * The BikePoints slot holds spendable points, not a stat. GhostData.fromBike copies only slots
	 * 0 to 3.
	 */
	public static final int BikePoints   = 4;
	/*
	 * 0-speed 1-acceleration 2-handling 3-brake 4-点数
	 */
	private int bikeProperties[] = new int[] {3,2,1,2,10};

	/**
     * 保存的是最快时间。
     */
	private int bestTimes[] = new int[Design.ChampionshipCircuitLaps.length];

	/**
	 * 有没有存储鬼影记录
	 */
	private boolean hasGhostData[] = new boolean[Design.ChampionshipCircuitLaps.length];

	public Profile()
	{
	}

	/**
	 * 获得已经解锁（完成）的成就数量
	 */
	public int getNums_achievementEarned()
	{
		int result = 0;
		// Counts every non-zero slot below POINT_Achievement.length, so any non-zero value counts
		// as earned, not just 1.
		for (int i = 0; i < GameMain.POINT_Achievement.length; ++i)
		{
			if (achievementEarned[i] != 0)
			{
				++result;
			}
		}
		return result;
	}

	/**
	 * 是否是最新获得的成就。如果已经获得过了，就false。
	 */
	public boolean getNewAchievement(final int indexAch)
	{
		// Sets the flag without adding trophy points and without saving, unlike getAchievement.
		if (achievementEarned[indexAch] == 0)
		{
			achievementEarned[indexAch] = 1;
			return true;
		}
		return false;
	}

	/**
	 * 超车次数及其相关成就
	 */
	public void add_OverTake(int numsOverTake)
	{
		achievementEarned[index_racesOvertake] += numsOverTake;
		int overTake = achievementEarned[index_racesOvertake];

		// The thresholds are strict, so a total of 10 unlocks nothing and 11 unlocks achievement
		// 0. Each call re-checks every threshold already passed, but getAchievement awards each
		// flag only once and saves on every call.
		if (overTake > 10)
		{
			getAchievement(0);
		}
		if (overTake > 20)
		{
			getAchievement(1);
		}
		if (overTake > 50)
		{
			getAchievement(2);
		}
		if (overTake > 100)
		{
			getAchievement(3);
		}
		if (overTake > 200)
		{
			getAchievement(4);
		}
		if (overTake > 500)
		{
			getAchievement(5);
		}

	}

	/**
	 * 成就，完成15场比赛
	 */
	public void add_racesFinishChampionshipMode()
	{
		++achievementEarned[index_racesFinishChampionshipMode];
		int racesFinishChampionshipMode = achievementEarned[index_racesFinishChampionshipMode];
		// Equality test, so the achievement fires only when the count reaches exactly 15. The new
		// count is not written here; it is stored by the next saveAchievementEarned.
		if (racesFinishChampionshipMode == 15)
		{
			getAchievement(17);
		}
	}

	/**
	 * 获胜次数及其相关成就
	 */
	public void add_racesWon()
	{
		++achievementEarned[index_racesWon];
		int racesWon = achievementEarned[index_racesWon];
		// Exact matches, so each milestone (1, 5, 10, 20, 50, 100) fires once as the win count
		// reaches it.
		if (racesWon == 1)
		{
			getAchievement(11);
		}
		if (racesWon == 5)
		{
			getAchievement(12);
		}
		if (racesWon == 10)
		{
			getAchievement(13);
		}
		if (racesWon == 20)
		{
			getAchievement(14);
		}
		if (racesWon == 50)
		{
			getAchievement(15);
		}
		if (racesWon == 100)
		{
			getAchievement(16);
		}
	}

	/**
	 * 获得点数
	 */
	public void addBikePoints(int points)
	{
		bikeProperties[BikePoints] += points;
		int point = bikeProperties[BikePoints];
		// These checks use >=, so adding 60 points to 0 unlocks achievements 6 and 7 together.
		if (point >= 20)
		{
			getAchievement(6);
		}
		if (point >= 50)
		{
			getAchievement(7);
		}
		if (point >= 100)
		{
			getAchievement(8);
		}
		if (point >= 200)
		{
			getAchievement(9);
		}
		if (point >= 500)
		{
			getAchievement(10);
		}

		saveBikeProperty();
		saveAchievementEarned();
	}

	/**
	 * 判断成就是否解锁。如果没有获得过，那么获得，同时改变值为1。<br>
	 * 同时增加累计分数
	 */
	public void getAchievement(final int indexA)
	{
		// The guard stops trophy points from being added twice: POINT_Achievement[indexA] goes
		// into slot 21 only the first time. The save runs even when nothing changed.
		if(achievementEarned[indexA] == 0)
		{
			achievementEarned[indexA] = 1;
			achievementEarned[index_trophyPoints] += GameMain.POINT_Achievement[indexA];
		}

		saveAchievementEarned();
	}

	public int get_trophyPoints()
	{
		return achievementEarned[index_trophyPoints];
	}

	/**
	 * 提升属性所需的点数
	 */
	public int getNeededPoints(final int propertyIndex, int currentProperty)
	{
		// The row is propertyIndex - BikeSpeed, which is just propertyIndex because BikeSpeed is
		// 0. A level past the end of the row clamps to the last entry; with a 5-entry row, level 7
		// returns entry 4.
		if (currentProperty >= Design.BikeEnhancePoints[propertyIndex - BikeSpeed].length)
		{
			currentProperty = Design.BikeEnhancePoints[propertyIndex - BikeSpeed].length - 1;
		}
		return Design.BikeEnhancePoints[propertyIndex - BikeSpeed][currentProperty];
	}
	
	public void saveAchievementEarned()
	{
		RMSMgr rms = RMSMgr.getInstance();
		rms.saveRmsIntArray("3dvr46_achievementEarned", achievementEarned);
	}
	
	public int getBikeProperty(final int propertyIndex)
	{
		return bikeProperties[propertyIndex];
	}

	public void setBikeProperty(final int propertyIndex, final int points)
	{
		// Only changes memory; saveBikeProperty or save must run to keep the change.
		bikeProperties[propertyIndex] = points;
	}

	/**
	 * 是否为超越自己的最佳时刻。
	 */
	public boolean isNewRecord(final int levelIndex, final int time)
	{
		// Strict less-than, so tying the best time is not a record. When nothing is stored, load()
		// sets every time to Integer.MAX_VALUE, so the first finish always counts.
		if (time < getBestTime(levelIndex))
		{
			return true;
		}
		return false;
	}

	public int getBestTime(final int circuitIndex)
	{
		return bestTimes[circuitIndex];
	}

	public void setNewRecord(final int circuitIndex, final int time)
	{
		// Only changes memory; GhostData.toRMS is what writes bestTimes to the store.
		bestTimes[circuitIndex] = time;
	}

	public boolean hasChampionshipRecord()
	{
		return champState == CHAMP_YET;
	}

	public int[] getChampTotalRanks()
	{
		// Returns the live array, so a caller's writes change what saveChamp stores.
		return champTotalRanks;
	}

	/**
	 * 生涯模式的积分获得和排名
	 */
	public void setChampTotalRanks(int totalRanks[])
	{
		// 做个数组拷贝
		for (int i = 0; i < totalRanks.length; i++)
		{
			// Copies into the existing array; totalRanks must not be longer than champTotalRanks.
			champTotalRanks[i] = totalRanks[i];
		}
	}

	public int getChampRaceDay()
	{
		return champRaceDay;
	}

	public int getChampLevel()
	{
		return champCurrLevel;
	}
	
	public int getChampInfoLevel()
	{
		// Returns champCurrLevel when it is 1 or more, and 15 when it is 0. For example, level 3
		// gives 2 and then 3; level 0 gives -1, then 14, then 15.
		int champInfoLevel = champCurrLevel - 1;
		if (champInfoLevel < 0)
		{
			champInfoLevel = 14;
		}
		return champInfoLevel + 1;
	}

	public int getChampWeather()
	{
		return champWeather;
	}

	public int[] getChampTrainings()
	{
		return champTrainings;
	}

	public boolean champNextRaceDay()
	{
		boolean finishedSeason = false;
		++champRaceDay;
		++champCurrLevel;
		// With N circuits, stepping past N-1 resets the level and race day to 0 and reports that
		// the season ended. Nothing is saved here.
		if (champCurrLevel > Design.ChampionshipCircuitLaps.length - 1)
		{
			champCurrLevel = 0;
			champRaceDay = 0;
			finishedSeason = true;
		}
		// 比赛日变化后重新生成天气和训练项目
		createRaceDayOnce();
		// Any advance marks the championship as in progress, even one that wraps the season.
		champState = CHAMP_YET;
		return finishedSeason;
	}

	public void champYet()
	{
		champState = CHAMP_YET;
		save();
	}

	public void save()
	{
		// Writes the bike stats, the championship record and the unlock count. Achievements, best
		// times and ghosts are saved by their own methods.
		saveBikeProperty();
		saveChamp();
		RMSMgr.getInstance().saveRmsIntArray("3dvr46_unlockedCircuitNum", new int[] {unlockedCircuitNum});
	}

	public void load()
	{
		RMSMgr rms = RMSMgr.getInstance();
		int array[];

		achievementEarned = rms.getRmsIntArray("3dvr46_achievementEarned");
		if (achievementEarned == null)
		{
			// When nothing is stored, this gives 22 zeroed slots, which covers the counter slots
			// up to 21.
			achievementEarned = new int[22];
			for (int i = 0; i < achievementEarned.length; ++i)
			{
				achievementEarned[i] = 0;
			}
		}

		array = rms.getRmsIntArray("3dvr46_bikeproperties");
		if (array != null)
		{
			// A stored array replaces the field whole, so its length is whatever was saved.
			bikeProperties = array;
		}
		array = rms.getRmsIntArray("3dvr46_unlockedCircuitNum");
		if (array != null)
		{
			unlockedCircuitNum = array[0];
		}
		array = rms.getRmsIntArray("3dvr46_bestTimes");
		if (null == array)
		{
			// Integer.MAX_VALUE marks a circuit with no time yet.
			for (int i = 0; i < bestTimes.length; i++)
			{
				bestTimes[i] = Integer.MAX_VALUE;
			}
		}
		else
		{
			bestTimes = array;
		}

		loadChamp();
		
		loadGhostDataStats();
	}

	public void saveBikeProperty()
	{
		RMSMgr rms = RMSMgr.getInstance();
		rms.saveRmsIntArray("3dvr46_bikeproperties", bikeProperties);
	}

	public void resetChampRecord()
	{
		champState = CHAMP_NEW;
		champCurrLevel = 0;
		champRaceDay = 0;
		// Restores the field's starting values: 3, 2, 1, 2 and 10 points. Achievements, times and
		// unlocked circuits stay as they are.
		bikeProperties[BikeSpeed] = 3;
		bikeProperties[BikeAcc] = 2;
		bikeProperties[BikeHandling] = 1;
		bikeProperties[BikeBrake] = 2;
		bikeProperties[BikePoints] = 10;
		champTotalRanks = new int[RiderInfo.infos.length];
		// save() writes the reset record before load() runs, so loadChamp reads back CHAMP_NEW
		// with level 0 and day 0 and keeps the earlier weather and trainings instead of rolling
		// new ones.
		save();
		load();
	}

	public void saveChamp()
	{
		RMSMgr rms = RMSMgr.getInstance();
		// Layout: slot 0 is the level, 1 the race day, 2 the weather, 3 to 5 the trainings and 6
		// the state. loadChamp reads the same slots.
		int record[] = new int[7];
		record[0] = champCurrLevel;
		record[1] = champRaceDay;
		record[2] = champWeather;
		record[3] = champTrainings[0];
		record[4] = champTrainings[1];
		record[5] = champTrainings[2];
		record[6] = champState;
		rms.saveRmsIntArray("3dvr46_championship", record);

		// 单独的积分榜记录
		rms.saveRmsIntArray("3dvr46_champ_standings", champTotalRanks);
	}

	public void loadChamp()
	{
		RMSMgr rms = RMSMgr.getInstance();
		int array[] = rms.getRmsIntArray("3dvr46_championship");
		// Defaults to CHAMP_NEW. With no stored record, new weather and trainings are rolled so
		// the first race day has them.
		champState = CHAMP_NEW;
		if (array != null)
		{
			champCurrLevel = array[0];
			champRaceDay = array[1];
			champWeather = array[2];
			champTrainings[0] = array[3];
			champTrainings[1] = array[4];
			champTrainings[2] = array[5];
			champState = array[6];
		}
		else
		{
			createRaceDayOnce();
		}

		array = rms.getRmsIntArray("3dvr46_champ_standings");
		if (array != null)
		{
			champTotalRanks = array;
		}
	}

	/**
	 * 随机天气（四分之一的概率为1），并从五个训练项目中选出三个
	 */
	private void createRaceDayOnce()
	{
		Random rand = new Random();
		// Rain when the remainder is 0, one chance in four.
		champWeather = (Math.abs(rand.nextInt()) % 4) < 1 ? Level.LevelCustom.WeatherRain : Level.LevelCustom.WeatherDry;
		int allTraining[] = new int[] {Txt.TrainingAcc, Txt.TrainingBrake, Txt.TrainingWheelies, Txt.TrainingZigzaging, Txt.TrainingMiniCircuit};
		// The returned array replaces champTrainings; saveChamp reads its first three entries.
		champTrainings = UI.select3From5(allTraining);
	}

	public void unlockNewCircuit()
	{
		// With 8 entries in bestTimes, the count stops at 8.
		if (unlockedCircuitNum < bestTimes.length)
		{
			++unlockedCircuitNum;
		}
	}

	public int getUnlockedCircuitNum()
	{
		return unlockedCircuitNum;
	}

	/**
	 * 表示某关卡鬼影记录的数据
	 */
	public class GhostData
	{
		/**
		 * 是否成功从RMS读取到鬼影数据
		 */
		public boolean isOK           = false;
		
		public int level_index;

		/*
		 * 用于记录Bike的属性数据，下标见Bike*常量，[4]和[5]为轮胎硬度和类型
		 */
		public int properties[];

		/**
		 * 用于记录Bike一次脚本鬼影的frame
		 */
		public int frames[];

		/**
		 * 用于记录Bike一次脚本鬼影的control
		 */
		public byte controls[];

		public GhostData()
		{
		}

		/**
		 * 从Bike复制一份脚本数据
		 */
		public void fromBike(final Bike bike, int levelIndex)
		{
			this.level_index = levelIndex;
			this.properties = new int[6];
			// The four stats come from the profile rather than from the bike; slots 4 and 5 come
			// from the bike's tire settings.
			properties[BikeSpeed] = bikeProperties[BikeSpeed];
			properties[BikeAcc] = bikeProperties[BikeAcc];
			properties[BikeHandling] = bikeProperties[BikeHandling];
			properties[BikeBrake] = bikeProperties[BikeBrake];
			
			properties[4] = bike.getBikeCustom().tireHardness;
			properties[5] = bike.getBikeCustom().tireType;

			// Makes two passes over the linked list: the first counts nodes to size the arrays,
			// and the second fills controls[i] and frames[i] from the same node.
			int nodeCount = 0;
			Bike.ReplayNode replayNode = bike.getReplayList();
			while (null != replayNode)
			{
				++nodeCount;
				replayNode = replayNode.nextNode;
			}
			controls = new byte[nodeCount];
			frames = new int[nodeCount];

			replayNode = bike.getReplayList();
			int index = 0;
			while (null != replayNode)
			{
				controls[index] = replayNode.control;
				frames[index] = replayNode.frame;
				++index;
				replayNode = replayNode.nextNode;
			}
		}

		/**
		 * 填补Bike,让机体具有Ghost数据
		 */
		public void toBike(final Bike bike)
		{
			// With no properties, the bike is left unchanged.
			if (properties == null)
				return;

			bike.setPerformance(properties[BikeAcc], properties[BikeSpeed], properties[BikeHandling],
					properties[BikeBrake]);
			Bike.BikeCustom bikeCustom = new Bike.BikeCustom();
			bikeCustom.tireHardness = (byte) properties[4];
			bikeCustom.tireType = (byte) properties[5];
			
			bike.setBikeCustom(bikeCustom);
			
			Bike.ReplayNode replayList = null, replayNode = null;
			// Rebuilds the list in array order: replayNode tracks the tail and replayList the
			// head. An empty frames array gives the bike a null list. controls must be at least as
			// long as frames.
			for (int i = 0; i < frames.length; ++i)
			{
				Bike.ReplayNode node = new Bike.ReplayNode();
				node.frame = frames[i];
				node.control = controls[i];
				if (null != replayNode)
				{
					replayNode.nextNode = node;
					replayNode = node;
				}
				else
				{
					replayNode = node;
					replayList = replayNode;
				}
			}
			bike.setReplayList(replayList);
		}

		public boolean fromRMS(int levelIndex)
		{
			this.level_index = levelIndex;
			RMSMgr rms = RMSMgr.getInstance();
			properties = rms.getRmsIntArray("3dvr46_ghost_" + levelIndex + "_prop");
			frames = rms.getRmsIntArray("3dvr46_ghost_" + levelIndex + "_frames");
			controls = rms.getRmsByte("3dvr46_ghost_" + levelIndex + "_controls");
			
			// Success depends on properties alone, so frames or controls can still be null when
			// isOK is true.
			isOK = true;
			if(properties == null)isOK = false;
			
			return properties != null;
		}

		public void toRMS()
		{
			RMSMgr rms = RMSMgr.getInstance();
			rms.saveRmsIntArray("3dvr46_ghost_" + level_index + "_prop", properties);
			rms.saveRmsIntArray("3dvr46_ghost_" + level_index + "_frames", frames);
			rms.saveRmsByte("3dvr46_ghost_" + level_index + "_controls", controls);
			// Writes the whole bestTimes array along with the ghost; in the code shown, this is
			// the only place best times are saved.
			rms.saveRmsIntArray("3dvr46_bestTimes", bestTimes);
		}

		public void fromRawData(int levelIndex, int[] prop, int[] frames, byte[] ctls)
		{
			this.level_index = levelIndex;
			// Keeps the given arrays themselves rather than copies.
			properties = prop;
			this.frames = frames;
			controls = ctls;
		}
	};
	
	public void loadGhostDataStats()
	{
		RMSMgr rms = RMSMgr.getInstance();
		
		for (int i = 0; i < Design.ChampionshipCircuitLaps.length; i++)
		{
			// Checks only that the properties key exists; frames and controls are not read.
			int tmp[] = rms.getRmsIntArray("3dvr46_ghost_" + i + "_prop");
			if (tmp == null)
			{
				hasGhostData[i] = false;
				
			} else {
				hasGhostData[i] = true;
			}
		}
	}
	
	public boolean hasGhostData(int index)
	{
		return hasGhostData[index];
	}
	
	/**
	 * 把用bike的信息填充进脚本
	 */
	public void saveGhostData(final Bike bike, int levelIndex, final int time)
	{
		GhostData gd = new GhostData();

		gd.fromBike(bike,levelIndex);

		// 注意此处顺序不可以随意调动
		setNewRecord(levelIndex, time);
		// setNewRecord must run first because toRMS stores bestTimes; swapped, the stored time
		// would be the old one.
		gd.toRMS();
		
		hasGhostData[levelIndex] = true;
	}

	/**
	 * 恢复鬼影
	 * @return 是否恢复鬼影成功
	 */
	public boolean loadGhostData(final Bike bike, int levelIndex)
	{
		GhostData gd = new GhostData();
		// fromRMS returns false when no properties are stored, and the bike is then left
		// unchanged.
		if (!gd.fromRMS(levelIndex))
		{
			return false;
		}
		
		gd.toBike(bike);
		
		return true;
	}

	// 从Bike生成本地鬼影数据
	public void saveGhostDataToNet(final Bike bike, int levelIndex)
	{
		// Overwrites the upload slot each time, taking the stats from the current profile.
		gUpLoad.fromBike(bike, levelIndex);
	}

	// 将下载的网络鬼影装备在车上
	public void loadGhostDataFromNet(final Bike bike, int levelIndex)
	{
		int prop[] = gDownLoad.properties;
		int frames[] = gDownLoad.frames;
		byte controls[] = gDownLoad.controls;
		
		//for debug
		System.out.println("loadGhostDataFromNet-------------------------------------------");
		// Each array is dereferenced here, so a null one stops the method before the bike is
		// touched.
		for (int i = 0; i < prop.length; i++)
		{
			System.out.print(prop[i] + ",");
		}
		System.out.println();
		for(int i = 0; i < frames.length; i++)
		{
			System.out.print(frames[i] + ",");
		}
		System.out.println();
		for(int i = 0; i < controls.length; i++)
		{
			System.out.print(controls[i] + ",");
		}
		System.out.println();
		System.out.println("loadGhostDataFromNet end----------------------------------------");

		GhostData gd = new GhostData();
		// The downloaded arrays are shared with this temporary GhostData, not copied.
		gd.fromRawData(levelIndex, prop, frames, controls);
		
		gd.toBike(bike);
	}

	public void loadGhostHS()
	{
		// Holds a fixed 15 entries, indexes 0 to 14. Entries with no stored data keep isOK false.
		ghostHS = new GhostData[15];
		for (int i = 0; i < ghostHS.length; i++)
		{
			ghostHS[i] = new GhostData();
			ghostHS[i].fromRMS(i);
		}
	}
}
