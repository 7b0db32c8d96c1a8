/*
 * Static tuning values for the race modes and bike upgrades, plus one lookup from level index to
 * ground image group. Most fields are final constants. MAX_TIME and hasCityCircuits are plain
 * statics that can be reassigned at run time. The performance bounds and gear tables are
 * fixed-point numbers built once at class load through MathFP.toFP from decimal strings.
 */
package game;

import com.raldania.math.MathFP;

public class Design
{
	public static int MAX_TIME=59999;
    //是否开启城市赛道
    public static boolean hasCityCircuits=false;
//    单机版最多能开6个
    public static final int MaxOpponentNum=6;

    //上车地点出现什么地面
	/*上车地点图片组对应地形*/
	public static int getGroundGroup(int levelIndex)
	{
    	// Group 1 is returned only for indices 1, 3, 5 and 7 while hasCityCircuits is true. Every
    	// other index, and every index while the flag is false, gets group 0. For example, level 3
    	// yields 1 with the flag on and 0 with it off.
    	if(Design.hasCityCircuits)
    	{
	    	if(levelIndex==1||levelIndex==3||levelIndex==5||levelIndex==7)
	    	{
	    		return 1;
	    	}
	    	else
	    	{
	    		return 0;
	    	}
    	}
    	else
    	{
    		return 0;
    	}
	}
    
    //circuit
    public final static int[] CircuitNames =           Txt.TrackNames; //赛道名字
    public final static int[] CircuitCountryNames = Txt.TrackCountries;    //国家名字
    /**
     * One lap count per circuit slot, 15 entries, the same length as AgainstClockTime below.
     */
    public final static byte[] ChampionshipCircuitLaps =  {3,3,3,3,3,3,3,3,3,3,3,3,3,3,3};     //锦标赛赛道的圈数
    
    //生存对决
    public final static int EliminationWinPoints = 5;     //赢一盘的分数

    //计时赛
    public final static int[] AgainstClockTime = {1500,1500,1500,1500,1500,1500,1500,1500,1500,1500,1500,1500,1500,1500,1500}; //各赛道的时间
    public final static int AgainstClockWinPoints  = 5;   //赢的分数
   
  //之字弯
    public final static int ZigzagTime = 600;            //时间
    public final static int ZigzagGroundNum = 20;       //地面的个数
    public final static int ZigZagWinPoints = 2;        //赢得分数
   
  //mini环道
    public final static int MiniCircuitTime = 1680;     //mini环道的时间
    public final static int MiniCircuitLapNum = 6;         //环道的圈数
   
    //翘头
    public final static int WheelieGroundNum = 10;        //地面个数
    public final static int WheelieAnimFrame = 60; //翘头动作的播放帧数
    public final static int WheelieMinAngle = 5;         //摩托车翘头时静止的角度最小
    public final static int WheelieMaxAngle = 70;        //摩托车翘头时静止的角度最大
    public final static int WheelieInitAngle= 50;        //摩托车翘头动画初始的角度
   
    //急刹车
    public final static int BrakeAnimFrame = 60;        //急刹车动作的播放帧数  
    public final static int BrakeTimeLimit = 320;        //一次急刹测试的限制时间
    /**
     * Both values are products of 60: the test track is 3600 long and the perfect point sits at
     * 3120, which is 52/60 of the way along.
     */
    public final static int BrakeTrackLength = 60*60;    //急刹车有效测试赛道长度
    public final static int BrakePerfectPos       = 52*60;    //急刹车完美区域范围---中间
   
    public final static int BrakePerfectScale = 100;      //完美范围的比值
    public final static int BrakeAcceptableScale = 150;  //可接受范围的比值

    public final static int BrakePerfectWinPoint = 5;      //完美的加分 
    public final static int BrakeAcceptableWinPoint = 3;  //接受的加分
    
    //加速器
    public final static int AccFrame = 100;           //每次换档自动加速的帧数
    /**
     * Seven ascending entries with index 0 at zero, the same count as the seven-entry gear tables
     * below. AccPerfectOffset has six.
     */
    public final static int[] AccChangeGearTime= {0,23,40,55,78,105,140};  //各档位换档时机的配置
   
    //光圈
    public final static int[] AccPerfectOffset = {0,5,7,4,8,5}; //接近光圈中心的偏移位置
    public final static int AccPerfectScale = 1;                  //达到完美的范围
    public final static int AccAcceptableScale = 2;              //可接受的范围
   
    public final static int AccPerfectWinPoint = 2;//完美的加分
    public final static int AccAcceptableWinPoint = 1;//可接受的加分
   
    //赛车强化
    public static final byte[][] BikeEnhancePoints = {           //摩托车各项强化等级
            {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20},
            {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20},
            {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20},
            {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20}
         };
   
    /**
     * This equals the length of each of the four BikeEnhancePoints rows, which hold levels 1 to
     * 20.
     */
    public final static int MaxPerformLevel = 20;
   
    /**
     * Each stat has a value for the top upgrade level and one for the lowest. For engine power the
     * max-level value (75) is the larger. For turn speed, turn restore speed and brake, the
     * max-level value is the smaller number.
     */
    public static final int EnginePowerMaxLevel                  = MathFP.toFP("75"); //引擎功率
    public static final int EnginePowerMinLevel                  = MathFP.toFP("37");
   
    public static final int TurnSpeedMaxLevel                = MathFP.toFP("2"); //转向速度
    public static final int TurnSpeedMinLevel                = MathFP.toFP("4");
   
    public static final int TurnRestoreSpeedMaxLevel      = MathFP.toFP("4"); //转向恢复速度
    public static final int TurnRestoreSpeedMinLevel      = MathFP.toFP("12");
   
    public static final int BrakeMaxLevel                                = MathFP.toFP("3"); //刹车
    public static final int BrakeMinLevel                                = MathFP.toFP("10");
   
    //各档位满级与最低等级的齿轮比和速度
    public static final int[] GearRatioMaxLevels   = {MathFP.toFP("0"),MathFP.toFP("1.23"),MathFP.toFP("1.15"),MathFP.toFP("1.10"),MathFP.toFP("1"),MathFP.toFP("0.95"),MathFP.toFP("0.90")};
    /**
     * The gear tables run in parallel: index 0 is zero and indices 1 to 6 are gears. Top-level
     * gear speeds (16 to 48) exceed the lowest-level ones (5 to 30) in every gear.
     */
    public static final int[] GearRatioMinLevels   = {MathFP.toFP("0"),MathFP.toFP("1.1"),MathFP.toFP("1.06"),MathFP.toFP("1.03"),MathFP.toFP("1"),MathFP.toFP("0.85"),MathFP.toFP("0.80")};
    public static final int[] GearSpeedsMaxLevels = {MathFP.toFP("0"),MathFP.toFP("16"),MathFP.toFP("23"),MathFP.toFP("29"),MathFP.toFP("36"),MathFP.toFP("43"),MathFP.toFP("48")};
    public static final int[] GearSpeedsMinLevels = {MathFP.toFP("0"),MathFP.toFP("5"),MathFP.toFP("11"),MathFP.toFP("15"),MathFP.toFP("20"),MathFP.toFP("25"),MathFP.toFP("30")};
   
}
