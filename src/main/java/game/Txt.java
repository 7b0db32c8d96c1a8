package game;

/**
 * Each member is a fixed int id or an array of ids. The values run from 0 to 223 with every number
 * used exactly once. Each array lists a consecutive run. TrackNames (70 to 84) and TrackCountries
 * (85 to 99) both hold 15 entries, so one position is in range for both.
 */
public class Txt {
	// Game name
	public static final int GameName = 0;
	// Press center to start
	public static final int PressCenter = 1;
	// Main choice 0
	public static final int Play = 2;
	// Main choice 1
	public static final int Profile = 3;
	// Main choice 2
	public static final int Settings = 4;
	// Main choice 3
	public static final int Help = 5;
	// Main choice 4
	public static final int GetMoreGames = 6;
	// Main choice 5
	public static final int About = 7;
	// Main choice 6
	public static final int Exit = 8;

	// Story mode
	public static final int StoryMode = 9;
	// Championship
	public static final int Championship = 10;
	// Quick race
	public static final int QuickRace = 11;
	// Quick Race Welcome
	public static final int QuickRaceWelcome = 12;
	// Quick Race Modify
	public static final int Modify = 13;
	// Quick Race Stats
	public static final int Stats = 14;
	// Settings -> Vibration
	public static final int Vibration = 15;
	// Settings -> Sound
	public static final int Sound = 16;

	// Pause -> Pause
	public static final int Pause = 17;
	// Pause -> Return to game
	public static final int ReturnToGame = 18;
	// Championship -> New Championship
	public static final int NewChampionship = 19;
	// Championship -> Welcome
	public static final int ChampionshipWelcome = 20;
	// Championship -> Continue championship ?
	public static final int ContinueChampionship = 21;
	// Championship -> Sure ?
	public static final int SureToDelChampionshipRecord = 22;
	// Pause -> Quit Race
	public static final int QuitRace = 23;
	// Quit Game
	public static final int QuitGame = 24;
	// HelpContent
	public static final int HelpContent = 25;
	// AboutContent
	public static final int AboutContent = 26;

	// Sure you wanna quit the game ?
	public static final int SureToQuitGame = 27;
	// Sure you wanna quit the current race ?
	public static final int SureToQuitRace = 28;
	// Choose your bike
	public static final int ChooseYourBike = 29;
	// Type of race
	public static final int TypeOfRace = 30;
	// Track
	public static final int Track = 31;
	// Laps
	public static final int Laps = 32;
	// Opponents
	public static final int Opponents = 33;
	// Weather
	public static final int Weather = 34;
	// Dry
	public static final int WeatherDry = 35;
	// Rainy
	public static final int WeatherRainy = 36;
	// Normal
	public static final int Normal = 37;
	// AgainstClock
	public static final int AgainstClock = 38;
	// Elimination Race
	public static final int Elimination = 39;
	// Ghost
	public static final int Ghost = 40;
	// Training
	public static final int Training = 41;
	// Quick Race Custom
	public static final int QuickRaceCustom = 42;
	// Tire config
	public static final int TireConfig = 43;
	// Slick
	public static final int TireSlick = 44;
	// Wet
	public static final int TireWet = 45;
	// Soft
	public static final int TireSoft = 46;
	// Medium
	public static final int TireMedium = 47;
	// Hard
	public static final int TireHard = 48;
	// Tire type
	public static final int TireType = 49;
	// Tire hardness
	public static final int TireHardness = 50;
	// Choose bike color
	public static final int ChooseBikeColor = 51;
	// Start race
	public static final int StartRace = 52;
	// champ standing
	public static final int ChampStandings = 53;
	// race day
	public static final int RaceDay = 54;
	// race day welcome
	public static final int RaceDayWelcome = 55;
	// No Use
	public static final int NoUse1 = 56;
	// motoEnhance
	public static final int MotoEnhance = 57;
	// motoEnhance tips
	public static final int MotoEnhanceTips = 58;
	// points
	public static final int Points = 59;
	// training acc
	public static final int TrainingAcc = 60;
	// training brake
	public static final int TrainingBrake = 61;
	// training wheelies
	public static final int TrainingWheelies = 62;
	// training zigzaging
	public static final int TrainingZigzaging = 63;
	// training mini circuit
	public static final int TrainingMiniCircuit = 64;

	// Training infos
	public static final int[] TrainingInfos = { 65, 66, 67, 68, 69 };

	// Track names
	public static final int[] TrackNames = { 70, 71, 72, 73, 74, 75, 76, 77, 78,
			79, 80, 81, 82, 83, 84 };

	// Track countries
	public static final int[] TrackCountries = { 85, 86, 87, 88, 89, 90, 91, 92,
			93, 94, 95, 96, 97, 98, 99 };
	/* Bike Models */
	public static final int[] BikeNames = { 100, 101, 102 };

	/* Bike Descriptions */
	// Speed
	public static final int Speed = 103;
	// Acceleration
	public static final int Acceleration = 104;
	// Handling
	public static final int Handling = 105;
	// Brake
	public static final int Brake = 106;

	/* Generic Stuff */
	// Back
	public static final int Back = 107;
	// Accept
	public static final int Accept = 108;
	// Loading
	public static final int Loading = 109;
	// Next
	public static final int Next = 110;
	// Yes
	public static final int Yes = 111;
	// No
	public static final int No = 112;
	// On
	public static final int On = 113;
	// Off
	public static final int Off = 114;
	// Race Results
	public static final int RaceResults = 115;

	// Race results labels
	// Pos
	public static final int Pos = 116;
	// Name
	public static final int Name = 117;
	// Time
	public static final int Time = 118;
	// Skill Points
	public static final int SkillPoints = 119;
	// Points Earned
	public static final int PointsEarned = 120;
	// Skill points you have
	public static final int SkillPointsYouHave = 121;
	// Points left
	public static final int PointsLeft = 122;
	// New record
	public static final int NewRecord = 123;
	// YOU FAILED
	public static final int YouFailed = 124;
	// No Use
	public static final int NoUse2 = 125;

	// Choose an action
	public static final int ChooseAnAction = 126;

	// Use your style points
	public static final int UseYourStylePoints = 127;
	// Tire type tip
	public static final int TireTypeTip = 128;
	// Tire hardness tip
	public static final int TireHardnessTip = 129;
	// Training acc tip
	public static final int TrainingAccTip = 130;
	// Training brake tip
	public static final int TrainingBrakeTip = 131;
	// Training zigzag tip
	public static final int TrainingZigZagTip = 132;
	// Training wheelie tip
	public static final int TrainingWheelieTip = 133;
	// Training mini circuit tip
	public static final int TrainingMiniCircuitTip = 134;

	// Congratulations
	public static final int Congratulations = 135;
	// Enable sound
	public static final int ENABLESOUND = 136;

	// No Use
	public static final int NoUse3 = 137;

	// Score
	public static final int SCORE = 138;

	// Press 5
	public static final int PRESS5 = 139;

	// No Use
	public static final int NoUse4 = 140;

	// No Use
	public static final int NoUse5 = 141;

	// Input Name
	public static final int InputName = 142;

	// Confirm upload
	public static final int SureUpload = 143;
	// No Use
	public static final int NoUse6 = 144;

	// Online connection error
	public static final int ErrorOnline = 145;

	// Waiting
	public static final int Waiting = 146;

	// High scores
	public static final int HighScore = 147;

	// Highscore Personal
	public static final int HighScorePersonal = 148;

	// Highscore Online
	public static final int HighScoreOnLine = 149;

	// No Use
	public static final int NoUse7 = 150;

	/**
	 * Values are written out as literals rather than counted. The NoUse slots keep the run
	 * unbroken, and deleting one would leave a gap without renumbering anything after it. Giving a
	 * new constant one of these numbers makes it share a value with the NoUse name unless that
	 * name goes.
	 */
	public static final int NoUse8 = 151;

	public static final int NoUse9 = 152;

	public static final int NoUse10 = 153;
	public static final int NoUse11 = 154;

	// Ghost personal
	public static final int GhostPersonal = 155;

	// Ghost online
	public static final int GhostOnline = 156;

	// Quick race -> Ghost without a stored ghost
	public static final int NoGhostSaved = 157;

	/**
	 * A second block of placeholder slots from 158 to 172. The same rule applies: its numbers are
	 * taken until the matching NoUse name is removed.
	 */
	public static final int NoUse13 = 158;

	public static final int NoUse14 = 159;

	public static final int NoUse15 = 160;
	public static final int NoUse16 = 161;

	public static final int NoUse17 = 162;

	public static final int NoUse18 = 163;
	public static final int NoUse19 = 164;
	public static final int NoUse20 = 165;
	public static final int NoUse21 = 166;
	public static final int NoUse22 = 167;
	public static final int NoUse23 = 168;
	public static final int NoUse24 = 169;
	public static final int NoUse25 = 170;
	public static final int NoUse26 = 171;

	/**
	 * Last placeholder before MainMenu at 173. The two achievement arrays begin right after it.
	 */
	public static final int NoUse27 = 172;
	// Main menu
	public static final int MainMenu = 173;

	// achievement name
	public static final int[] Achievement = { 174, 175, 176, 177, 178, 179, 180,
			181, 182, 183, 184, 185, 186, 187, 188, 189, 190, 191 };

	// achievement details
	public static final int[] AchievementInfos = { 192, 193, 194, 195, 196, 197,
			198, 199, 200, 201, 202, 203, 204, 205, 206, 207, 208, 209 };

	/**
	 * Achievement screen labels, numbered on from where AchievementInfos ends at 209.
	 */
	public static final int Passes = 210;
	public static final int Race_won = 211;
	public static final int second_Wheelie = 212;
	public static final int Improve_time = 213;
	public static final int Finish_Championship_Mode = 214;
	public static final int NOT_EARNED_YET = 215;
	public static final int AchievementName = 216;
	public static final int Hall_of_fame = 217;
	public static final int TROPHY_LIST = 218;
	public static final int TROPHIES_EARNED = 219;
	public static final int TROPHY_POINTS = 220;

	/**
	 * A label followed by its confirmation question at the next number, the same pattern as
	 * QuitRace and SureToQuitRace.
	 */
	public static final int RESTART = 221;
	public static final int SureToRestart = 222;

	/**
	 * Highest value in the class. A new constant would take 224 to keep every number unique and
	 * the run unbroken.
	 */
	public static final int COMPLETED = 223;
}
