/*
 * Central store for the racing game's resources. It holds the images, fonts, meshes, appearances,
 * render lists, palettes and sound tables that other code reads straight from public fields.
 * Loading runs on three background threads, started by startLoadStaticRes, startLoadMenu and
 * startLoadLevel. Each start method stores the game, resets loadingTick and clears isLoadOver, and
 * its thread sets isLoadOver to true once its fields are filled, so the caller can poll for
 * completion. The static loader must run before the menu loader, because it creates the sound
 * manager that the menu loader plays. Paired init and release methods null fields so memory can be
 * reclaimed, and the null-checking loaders reload released items on their next call.
 */
package game;

import com.raldania.lq3d.LQAppearance;
import com.raldania.lq3d.LQBufferedTexture;
import com.raldania.lq3d.LQFactory;
import com.raldania.lq3d.LQMesh;
import com.raldania.lq3d.LQPrimitive;
import com.raldania.lq3d.LQTexture;
import com.raldania.lq3d.LQTransform;
import com.raldania.lq3d.renderlist.LQMeshBuffer;
import com.raldania.lq3d.renderlist.LQRenderList;
import com.raldania.lq3d.renderlist.LQRenderNode;
import com.raldania.text.LQFont;
import com.raldania.text.LQLanguage;
import com.raldania.util.LQConsole;
import com.raldania.util.LQGfx;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reached only through instance(), after init() has created it. changePalette also goes through
 * instance(), so init must run first.
 */
public class Res
{
	/**
	 * Set only by init(), and null until then.
	 */
	private static Res	instance;
	
	/**
	 * Game used by the loader threads and by releaseLevel. Every start method sets it before
	 * starting its thread, because each run method reads res.game.
	 */
	private GameMain	game;
	
	/**
	 * Not assigned in this class. resetClip restores the clip to this rectangle, and the menu
	 * split lines take 8 tenths of ScreenW.
	 */
	public static int	ScreenX, ScreenY, ScreenW, ScreenH;
	
	/**
	 * Resource path prefixes set by the constructor, so every path built from them needs init to
	 * have run.
	 */
	public static String	DIR_3D;
	
	public static String	DIR;
	
	public LQAppearance[]	groundApp;
	
	public LQRenderList		groundRenderList;
	
	public RaceMapClipper	raceMapClipper;
	
	public LQAppearance[]	treeApp;
	
	public LQRenderList		treeRenderList;
	
	public TreeClipper		treeClipper;
	
	public LQAppearance		humanReplaceApp, humanAddApp;
	
	public LQAppearance		bikeReplaceApp;
	
	public LQAppearance[]	bikeReplaceAppSimple;
	
	public LQAppearance		bikeAddApp;
	
	public LQAppearance		comModulateApp, comAddApp, comAlphaApp;
	
	/**
	 * Indices into humanMeshes as StaticResLoader fills it: 2 is human_0, 5 is human_stand and 7
	 * is human_crash2.
	 */
	public static final byte	humanMeshRide	= 2, humanMeshStand = 5,
			humanMeshCrash = 7;
	
	public LQMesh[]			humanMeshes;
	
	public LQMesh			bikeMesh, bikeMeshSimple;
	
	public LQPrimitive		bikeShadowPrim;
	
	public LQPrimitive		bikeSparkPrim;
	
	public LQRenderNode[]	bikeSparkRenderNode;
	
	public LQPrimitive		bikeSandPrim;
	
	public LQRenderNode[]	bikeSandRenderNode;
	
	public LQPrimitive		bikeSmokePrim;
	
	public LQRenderNode[]	bikeSmokeRenderNode;
	
	public LQPrimitive		bikeBackLightPrim;
	
	public LQTransform		groundTrans	= LQFactory.LQTransform();
	
	public LQTexture		levelNormalTex;
	
	public LQTexture		levelEffectTex;
	
	public LQTexture		comEffectTex;
	
	public Image			smap;		// small map
	
	public Image			gameBgImg_Dry;
	
	public Image			gameBgImg_Rain;
	
	public LQGfx[]			waterDropEffGfx;
	
	public LQGfx			circuitThumbGfx;
	
	public LQGfx			circuitThumbBikesGfx;
	
	public LQGfx			countingBigGfx, countingSmallGfx, countingGoGfx;
	
	public LQGfx[]			effectFullScreenGfx;
	
	public LQGfx			accGameAlphaBar;
	
	public Image			notifyIconImg;
	
	public Image			topCenterUiImg;
	
	public Image			topRightUiImg;
	
	public Image			topLeftUiImg;
	
	public Image			dashboardImg;
	
	public Image			wrongWayImg;
	
	public LQGfx			meterGfx;
	
	public LQFont			fontNumWhiteBig, fontNumWhiteMid;
	
	public LQBufferedTexture bufferedBikeTexture;
	
	public LQBufferedTexture bufferedHumanTexture;
	
	/**
	 * One byte per palette entry, 1 where getTexHueScale found the entry inside the hue range and
	 * 0 elsewhere. Filled by initChooseBikeData.
	 */
	public byte				bikeHueScale[], humanHueScale[];
	
	/**
	 * Copies of the bike and human texture palettes as first read by initChooseBikeData.
	 */
	public int				bikePalBuf[], humanPalBuf[];
	
	/**
	 * Drops the references built by StaticResLoader and LevelLoader, plus both per-colour palette
	 * tables. groundTrans is created only by its field initializer in this class, so after this
	 * call it stays null.
	 */
	public void release3D()
	{
		groundApp = null;
		groundRenderList = null;
		raceMapClipper = null;
		treeApp = null;
		treeRenderList = null;
		treeClipper = null;
		humanReplaceApp = null;
		humanAddApp = null;
		bikeReplaceApp = null;
		bikeReplaceAppSimple = null;
		bikeAddApp = null;
		comModulateApp = null;
		comAddApp = null;
		comAlphaApp = null;
		humanMeshes = null;
		bikeMesh = null;
		bikeMeshSimple = null;
		bikeShadowPrim = null;
		bikeSparkPrim = null;
		bikeSparkRenderNode = null;
		bikeSandPrim = null;
		bikeSandRenderNode = null;
		bikeSmokePrim = null;
		bikeSmokeRenderNode = null;
		bikeBackLightPrim = null;
		groundTrans = null;
		levelNormalTex = null;
		levelEffectTex = null;
		comEffectTex = null;
		bufferedBikeTexture = null;
		bufferedHumanTexture = null;
		bikePalettesFromFile = null;
		humanPalettesFromFile = null;
	}
	
	/**
	 * Eight colour choices. BikeColorNum follows the array length and sets how many com_bike_i.pal
	 * and com_human_i.pal files initChooseBikeData reads, so each added colour needs both files
	 * for its index.
	 */
	public final int	BikeColors[]	= { 0x1a3e8c, 0xa60b00, 0x2a9a0a,
			0xa300a5, 0xcac00a, 0x00bfcf, 0xd67e00, 0x000000					};
	
	public final int	BikeColorNum	= BikeColors.length;
	
	/**
	 * Indexed by colour, then by palette entry. initChooseBikeData fills these tables, and
	 * releaseChooseBikeData and release3D clear them.
	 */
	public int			bikePalettesFromFile[][], humanPalettesFromFile[][];
	
	public LQGfx		logoLqGfx;
	
	public LQGfx		menuGameLogoGfx;
	
	public LQGfx		menuCoverGfx;
	
	public LQGfx		menuBgGfx;
	
	public LQGfx		menuCircuitThumb;
	
	public static LQGfx	menuWhiteBar, menuBlackBar;
	
	public LQGfx		menuAlphaCircuitBG;
	
	public LQGfx		menuAlphaSplitLine;
	
	public LQGfx		menuArrowGfx, menuLockGfx;
	
	public LQGfx		menuTireConfigBG;
	
	public LQGfx		coin;
	
	public LQGfx		CopyRight;
	
	public LQFont		fontWhiteBig, fontWhiteMid, fontWhiteSmall;
	
	private String		bigFontFile, midFontFile;
	
	public String		smallFontFile;
	
	public String		txt[];
	
	public Profile		userProfile;
	
	/**
	 * Created near the end of StaticResLoader and null before that. This is why the start methods
	 * check it before stopping the current sound.
	 */
	public static LQSound audioManager;
	
	// / sound index
	public static int SND_MENU  = 0, SND_OPTIONS = 1, SND_WIN     = 2,
			SND_LOSE       = 3, SND_SOUND_ON = 4;
			
	/**
	 * Indexed by the SND_ constants, so the entry order must match them: index 0 is the menu track
	 * and index 1 the options track.
	 */
	public String SND_CONTENT[] = {
			"/res/menu.mid", "/res/options.mid", "/res/win.mid", "/res/lose.mid",
			"/res/soundOn.mid"
								};
								
	/**
	 * Holds one row per SND_CONTENT entry: the sound index, LQSound.TYPE_MIDI and 0. The LQSound
	 * constructor receives it together with SND_CONTENT and NEED_RESUME.
	 */
	public int TOTAL_SOUND[][]  = {
			{ SND_MENU, LQSound.TYPE_MIDI, 0 }, { SND_OPTIONS, LQSound.TYPE_MIDI, 0 },
			{ SND_WIN, LQSound.TYPE_MIDI, 0 }, { SND_LOSE, LQSound.TYPE_MIDI, 0 }, { SND_SOUND_ON, LQSound.TYPE_MIDI, 0 } };
			
	/**
	 * Parallel to SND_CONTENT: true for the menu and options tracks, false for the other three.
	 */
	public boolean NEED_RESUME[]              = { true, true, false, false, false };
	
	public Random rand = new Random();
	
	public static Res instance()
	{
		return instance;
	}
	
	/**
	 * Each call replaces the instance, so every instance field of the new object starts empty.
	 */
	public static void init()
	{
		instance = new Res();
	}
	
	/**
	 * Sets only the path strings; every resource field stays null until a loader fills it.
	 */
	private Res()
	{
		DIR_3D = "/res/res_3d/";
		DIR = "/res/";
		bigFontFile = DIR + "BM_10.ssf";
		midFontFile = DIR + "BM_7.ssf";
		smallFontFile = DIR + "fontMid.ssf";
	}
	
	/**
	 * The big, mid, number-big and number-small fonts all alias the single font read from
	 * smallFontFile, so that file is read at most once while it stays loaded. Nulling one alias
	 * leaves fontWhiteSmall loaded, and the next call simply points the alias at it again.
	 */
	public void loadFontBig()
	{
		if( fontWhiteBig != null )
			return;
		loadFontSmall();
		fontWhiteBig = fontWhiteSmall;
	}
	
	public void loadFontMid()
	{
		if( fontWhiteMid != null )
			return;
		loadFontSmall();
		fontWhiteMid = fontWhiteSmall;
	}
	
	/**
	 * When releaseLevelResultsRes or releaseLoadingRes has set fontWhiteSmall to null, the next
	 * call reads the font file again. Other aliases still point at the old font object.
	 */
	public void loadFontSmall()
	{
		if( fontWhiteSmall != null )
			return;
		DataInputStream fontStream = new DataInputStream(
				getClass().getResourceAsStream( smallFontFile ) );
		fontWhiteSmall = new LQFont( fontStream );
	}
	
	public void loadFontNumBig()
	{
		if( fontNumWhiteBig != null )
			return;
		loadFontSmall();
		fontNumWhiteBig = fontWhiteSmall;
	}
	
	public void loadFontNumSmall()
	{
		if( fontNumWhiteMid != null )
			return;
		loadFontSmall();
		fontNumWhiteMid = fontWhiteSmall;
	}
	
	public void loadMenuTitle()
	{
	}
	
	/**
	 * Reset to 0 by each start method.
	 */
	public int				loadingTick;
	
	/**
	 * Volatile so that the loader thread's write is seen by the thread that polls it. It is false
	 * from a start call until the loader finishes.
	 */
	public volatile boolean	isLoadOver;
	
	/**
	 * Runs initMainMenuRes off the caller's thread, then starts the music and moves the game to
	 * loadMenuNextState. It calls audioManager without a null check, so StaticResLoader must have
	 * run first.
	 */
	static class MenuLoader extends Thread
	{
		private final Res res;
		
		MenuLoader( final Res res )
		{
			this.res = res;
		}
		
		public void run()
		{
			res.initMainMenuRes();
			System.gc();
			// When the next state is the race day, the options track plays; any other state plays
			// the menu track.
			if( res.loadMenuNextState == GameMain.STATE_RaceDay ) {
				audioManager.PlaySound( SND_OPTIONS, -1 );
			}
			else {
				audioManager.PlaySound( SND_MENU, -1 );
			}
			// The state changes before isLoadOver is set, so a poller that sees true already finds
			// the new state in place.
			res.game.setGameState( res.loadMenuNextState );
			res.isLoadOver = true;
			res.menuLoader = null;
		}
	}
	
	/**
	 * The state the menu loader switches to. It must be set before startLoadMenu, because the
	 * thread reads it after loading.
	 */
	public int		loadMenuNextState;
	
	MenuLoader	menuLoader;
	
	/**
	 * Current sound is stopped only when UI.SOUND_OPEN is set and audioManager exists, so a call
	 * before static loading leaves the missing manager alone. The game is stored before the thread
	 * starts because run reads it.
	 */
	public void startLoadMenu( GameMain game )
	{
		if( UI.SOUND_OPEN && audioManager != null )
			audioManager.StopCurrentSound();
		this.game = game;
		loadingTick = 0;
		isLoadOver = false;
		menuLoader = new MenuLoader( this );
		menuLoader.start();
	}
	
	/**
	 * Builds per-race resources, reporting each step through GameMain.setLoading. initLevel runs
	 * first because later steps read the race type and weather from getLevelCustom and the level
	 * index from the game.
	 */
	static class LevelLoader extends Thread
	{
		private final Res res;
		
		LevelLoader( final Res res )
		{
			this.res = res;
		}
		
		public void run()
		{
			GameMain.setLoading( 21 );
			res.game.initLevel( res.game.getLevelIndex() );
			GameMain.setLoading( 11 );
			try
			{
				// smap is cleared before loading, so a level without a map file ends with no map
				// rather than the previous level's. A missing file lands in the empty catch.
				res.smap = null;
				res.smap = Image.createImage( DIR + "smap/smap"
						+ res.game.getLevelIndex() + ".png" );
			}
			catch( final Exception e )
			{} // no smap file
			
			GameMain.setLoading( 12 );
			res.circuitThumbBikesGfx = new LQGfx( DIR
					+ "circuit_thumb_bikes.png" );
					
			if( !isSBmemory() ) {
				res.countingBigGfx = new LQGfx( DIR + "321_b.png" );
				res.countingSmallGfx = new LQGfx( DIR + "321_s.png" );
				res.countingGoGfx = new LQGfx( DIR + "GO.png" );
			}
			GameMain.setLoading( 13 );
			// Builds five black strips, 5 pixels wide and ScreenH tall. Their alpha of 51*(5-i)
			// gives 255, 204, 153, 102 and 51 for i = 0 to 4.
			res.effectFullScreenGfx = new LQGfx[5];
			for( int i = 0; i < res.effectFullScreenGfx.length; i++ ) {
				res.effectFullScreenGfx[i] = createFixedMsgBox( 5,
						ScreenH,
						0,
						0x000000 );
				res.effectFullScreenGfx[i].setAlpha( 51 * ( 5 - i ) );
			}
			
			GameMain.setLoading( 14 );
			// An IOException here skips every later image in this block, leaving those fields at
			// whatever they held before.
			try
			{
				res.notifyIconImg = Image.createImage( DIR + "notify_icon.png" );
				
				GameMain.setLoading( 15 );
				if( !isW128() && !isSBmemory() ) {
					res.topCenterUiImg = Image.createImage( DIR
							+ "top_center.png" );
					res.topRightUiImg = Image.createImage( DIR
							+ "top_right.png" );
					res.topLeftUiImg = Image.createImage( DIR + "top_left.png" );
				}
				GameMain.setLoading( 16 );
				res.dashboardImg = Image.createImage( DIR + "dashboard.png" );
				res.wrongWayImg = Image.createImage( DIR + "X.png" );
				
				GameMain.setLoading( 17 );
				// The meter is only loaded for the brake and acceleration games. Otherwise meterGfx keeps its
				// value, which releaseLevel sets to null.
				if( res.game.getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeBrake
						|| res.game
								.getLevelCustom().typeOfRace == Level.LevelCustom.RaceTypeAcceleration ) {
					res.meterGfx = new LQGfx( DIR + "chi.png" );
					res.meterGfx.setAlpha( 180 );
				}
				GameMain.setLoading( 18 );
			}
			catch( final IOException e )
			{}
			
			res.loadFontNumBig();
			GameMain.setLoading( 19 );
			res.loadFontNumSmall();
			
			showFreeMem( "loadLevel" );
			
			// loading bikes and bike effects
			GameMain.setLoading( 1 );
			// Six NPC appearances share one buffered texture read from com_npc.tex. Each pass
			// loads palette file com_npc_i.pal into that buffer and only then builds texture
			// com_npc.i.tex from it, so the order of the two calls matters.
			res.bikeReplaceAppSimple = new LQAppearance[6];
			DataInputStream texBufStream = new DataInputStream(
					getClass().getResourceAsStream( DIR_3D
							+ "com_npc.tex" ) );
			LQBufferedTexture texBuf = LQFactory
					.LQBufferedTexture( texBufStream );
			try
			{
				texBufStream.close();
			}
			catch( IOException ex )
			{
				ex.printStackTrace();
			}
			
			GameMain.setLoading( 2 );
			for( int i = 0; i < res.bikeReplaceAppSimple.length; i++ ) {
				// set palette
				changePalette( texBuf,
						DIR_3D + "com_npc_" + i + ".pal" );
				// set texture
				LQTexture texture = LQFactory.LQTexture( DIR_3D
						+ "com_npc." + i + ".tex", texBuf );
				// create appearance
				res.bikeReplaceAppSimple[i] = LQFactory.LQAppearance(
						LQAppearance.SHADING_SMOOTH, texture, LQTexture.TEX_BLEND_REPLACE, LQAppearance.PIXEL_BLEND_REPLACE, LQAppearance.CULL_BACK );
			}
			
			GameMain.setLoading( 3 );
			// Three spark nodes and, below, two sand nodes replace the one-node arrays made by
			// StaticResLoader. bikeSparkPrim and bikeSandPrim keep the nodes built there.
			res.bikeSparkRenderNode = new LQRenderNode[3];
			for( int i = 0; i < res.bikeSparkRenderNode.length; i++ ) {
				final String meshFilePath = DIR_3D + "eff_spark_" + i + ".lq3d";
				DataInputStream meshStream = new DataInputStream(
						getClass().getResourceAsStream( meshFilePath ) );
				LQMeshBuffer sparkMesh = new LQMeshBuffer( meshStream, null );
				try
				{
					meshStream.close();
				}
				catch( IOException ex )
				{
					ex.printStackTrace();
				}
				// Each node is made with the byte 2 and createDataBuffer(0, 0, 0), the same way
				// StaticResLoader builds its effect nodes.
				res.bikeSparkRenderNode[i] = new LQRenderNode( sparkMesh,
						(byte) 2 );
				res.bikeSparkRenderNode[i].createDataBuffer( 0, 0, 0 );
			}
			
			GameMain.setLoading( 4 );
			res.bikeSandRenderNode = new LQRenderNode[2];
			for( int i = 0; i < res.bikeSandRenderNode.length; i++ ) {
				final String meshFilePath = DIR_3D + "eff_sand_" + i + ".lq3d";
				DataInputStream meshStream = new DataInputStream(
						getClass().getResourceAsStream( meshFilePath ) );
				LQMeshBuffer smokeMesh = new LQMeshBuffer( meshStream, null );
				try
				{
					meshStream.close();
				}
				catch( IOException ex )
				{
					ex.printStackTrace();
				}
				res.bikeSandRenderNode[i] = new LQRenderNode( smokeMesh,
						(byte) 2 );
				res.bikeSandRenderNode[i].createDataBuffer( 0, 0, 0 );
			}
			
			GameMain.setLoading( 5 );
			res.bikeSmokeRenderNode = new LQRenderNode[1];
			for( int i = 0; i < res.bikeSmokeRenderNode.length; i++ ) {
				String meshFilePath = null;
				// Dry weather uses the numbered smoke mesh and rain the rain mesh. Any other
				// value leaves the path null.
				if(res.game.getLevelCustom().weather == Level.LevelCustom.WeatherDry){
					meshFilePath = DIR_3D + "eff_smoke_"
							+ i + ".lq3d";
				} else if(res.game.getLevelCustom().weather == Level.LevelCustom.WeatherRain){
					meshFilePath =  DIR_3D + "eff_smoke_rain.lq3d";
				}
				
				DataInputStream meshStream = new DataInputStream(
						getClass().getResourceAsStream( meshFilePath ) );
				LQMeshBuffer smokeMesh = new LQMeshBuffer( meshStream, null );
				try
				{
					meshStream.close();
				}
				catch( IOException ex )
				{
					ex.printStackTrace();
				}
				res.bikeSmokeRenderNode[i] = new LQRenderNode( smokeMesh,
						(byte) 2 );
				res.bikeSmokeRenderNode[i].createDataBuffer( 0, 0, 0 );
			}
			
			GameMain.setLoading( 6 );
			try
			{
				// With the current device flags isSBmemory is false, so this branch always runs.
				// Dry weather fills gameBgImg_Dry, and any other weather fills gameBgImg_Rain.
				if( !isSBmemory() || isK700() ) {
					if( isHI() ) {
					}
					if( res.game.getLevelCustom().weather == Level.LevelCustom.WeatherDry ) {
						res.gameBgImg_Dry = Image.createImage(
								DIR_3D + "bg.png" );
					}
					else {
						res.gameBgImg_Rain = Image.createImage(
								DIR_3D + "bg_rain.png" );
					}
				}
				
				GameMain.setLoading( 7 );
				if( !isSBmemory() ) {
					// Index 0 holds the big drop and index 1 the small one.
					res.waterDropEffGfx = new LQGfx[2];
					res.waterDropEffGfx[0] = new LQGfx( DIR + "drop_big.png" );
					res.waterDropEffGfx[1] = new LQGfx( DIR
							+ "drop_small.png" );
				}
				GameMain.setLoading( 8 );
			}
			catch( final Exception ex )
			{
				ex.printStackTrace();
			}
			
			showFreeMem( "level effs" );
			System.gc();
			
			// Set after every field above, so a poller that sees true can use them all.
			// levelLoader is cleared afterwards.
			res.isLoadOver = true;
			res.levelLoader = null;
			GameMain.setLoading( 9 );
		}
	}
	
	LevelLoader	levelLoader;
	
	/**
	 * Loads the image on the first call only; later calls reuse it.
	 */
	public void load_CopyRight()
	{
		if( CopyRight == null ) {
			CopyRight = new LQGfx( DIR + "CopyRight.png" );
		}
	}
	
	/**
	 * Drops what LevelLoader built, along with the spark and sand node arrays. game must be set
	 * because game.effects.release() is called. bikeReplaceAppSimple and bikeSmokeRenderNode are
	 * cleared by release3D, not here.
	 */
	public void releaseLevel()
	{
		if( bikeSparkRenderNode != null ) {
			for( int i = 0; i < bikeSparkRenderNode.length; i++ )
				bikeSparkRenderNode[i] = null;
			bikeSparkRenderNode = null;
		}
		if( bikeSandRenderNode != null ) {
			for( int i = 0; i < bikeSandRenderNode.length; i++ )
				bikeSandRenderNode[i] = null;
			bikeSandRenderNode = null;
		}
		gameBgImg_Dry = null;
		gameBgImg_Rain = null;
		if( waterDropEffGfx != null ) {
			for( int i = 0; i < waterDropEffGfx.length; i++ ) {
				waterDropEffGfx[i] = null;
			}
			waterDropEffGfx = null;
		}
		circuitThumbBikesGfx = null;
		circuitThumbGfx = null;
		countingBigGfx = null;
		countingSmallGfx = null;
		countingGoGfx = null;
		countingSmallGfx = null;
		countingGoGfx = null;
		effectFullScreenGfx = null;
		game.effects.release();
		notifyIconImg = null;
		topCenterUiImg = null;
		topRightUiImg = null;
		topLeftUiImg = null;
		dashboardImg = null;
		wrongWayImg = null;
		meterGfx = null;
		System.gc();
		
	}
	/**
	 * Same pattern as startLoadMenu: the game is stored first because run reads the game and its
	 * level index.
	 */
	public void startLoadLevel( GameMain game )
	{
		if( UI.SOUND_OPEN && audioManager != null )
			audioManager.StopCurrentSound();
		this.game = game;
		loadingTick = 0;
		isLoadOver = false;
		levelLoader = new LevelLoader( this );
		levelLoader.start();
	}
	
	/**
	 * Builds the textures, appearances, render lists, meshes and effect primitives used by every
	 * race, then the main menu, sound manager and profile. The order of steps matters, because
	 * each appearance field must exist before the meshes, render lists and primitives that take
	 * it.
	 */
	private static class StaticResLoader extends Thread
	{
		private final Res res;
		
		private StaticResLoader( final Res res )
		{
			this.res = res;
		}
		
		public void run()
		{
			LQConsole.output( "init..." );
			
			res.levelNormalTex = LQFactory.LQTexture( DIR_3D + "map_0.tex" );
			res.levelEffectTex = LQFactory.LQTexture( DIR_3D
					+ "map_0_effect.tex" );
			res.comEffectTex = LQFactory.LQTexture( DIR_3D
					+ "com_effect.tex" );
			showFreeMem( "s texture" );
			
			res.comModulateApp = LQFactory.LQAppearance(
					LQAppearance.SHADING_SMOOTH, res.comEffectTex,
					LQTexture.TEX_BLEND_REPLACE,
					LQAppearance.PIXEL_BLEND_MODULATE, LQAppearance.CULL_BACK );
			res.comAddApp = LQFactory.LQAppearance( LQAppearance.SHADING_SMOOTH,
					res.comEffectTex,
					LQTexture.TEX_BLEND_REPLACE, LQAppearance.PIXEL_BLEND_ALPHA_ADD,
					LQAppearance.CULL_BACK );
			res.comAlphaApp = LQFactory.LQAppearance( LQAppearance.SHADING_SMOOTH,
					res.comEffectTex,
					LQTexture.TEX_BLEND_REPLACE, LQAppearance.PIXEL_BLEND_ALPHA,
					LQAppearance.CULL_BACK );
			res.bikeReplaceApp = LQFactory.LQAppearance(
					LQAppearance.SHADING_SMOOTH, DIR_3D + "com_bike.tex",
					LQTexture.TEX_BLEND_REPLACE, LQAppearance.PIXEL_BLEND_REPLACE,
					LQAppearance.CULL_BACK );
			res.bikeAddApp = LQFactory.LQAppearance( LQAppearance.SHADING_SMOOTH,
					DIR_3D + "com_bike.tex",
					LQTexture.TEX_BLEND_REPLACE, LQAppearance.PIXEL_BLEND_ALPHA_ADD,
					LQAppearance.CULL_BACK );
			res.humanReplaceApp = LQFactory.LQAppearance(
					LQAppearance.SHADING_SMOOTH, DIR_3D + "com_human.tex",
					LQTexture.TEX_BLEND_REPLACE, LQAppearance.PIXEL_BLEND_REPLACE,
					LQAppearance.CULL_BACK );
			res.humanAddApp = LQFactory.LQAppearance( LQAppearance.SHADING_SMOOTH,
					DIR_3D + "com_human.tex",
					LQTexture.TEX_BLEND_REPLACE, LQAppearance.PIXEL_BLEND_ALPHA_ADD,
					LQAppearance.CULL_BACK );
			showFreeMem( "s appearances" );
			
			// Vertex budget for the one-appearance ground list. Each budget entry pairs with the
			// appearance at the same index.
			final int maxVertNum[] = { 1400 };
			res.groundApp = new LQAppearance[1];
			res.groundApp[0] = LQFactory.LQAppearance(
					LQAppearance.SHADING_SMOOTH, DIR_3D + "map_0.tex",
					LQTexture.TEX_BLEND_REPLACE, LQAppearance.PIXEL_BLEND_REPLACE,
					LQAppearance.CULL_BACK );
			res.groundRenderList = new LQRenderList( res.groundApp, maxVertNum, null );
			
			showFreeMem( "s grounds" );
			
			// Budgets for the four tree appearances, in order: 700 for the replace-blended level
			// texture, 360 for alpha, 90 for modulate and 60 for additive.
			int[] maxVertNum1 = { 700, 360, 90, 60 };
			
			if( !isSBmemory() ) {
				res.treeApp = new LQAppearance[4];
				res.treeApp[0] = LQFactory.LQAppearance(
						LQAppearance.SHADING_SMOOTH, res.levelNormalTex,
						LQTexture.TEX_BLEND_REPLACE, LQAppearance.PIXEL_BLEND_REPLACE,
						LQAppearance.CULL_BACK );
				res.treeApp[1] = LQFactory.LQAppearance(
						LQAppearance.SHADING_SMOOTH, res.levelEffectTex,
						LQTexture.TEX_BLEND_REPLACE, LQAppearance.PIXEL_BLEND_ALPHA,
						LQAppearance.CULL_BACK );
				res.treeApp[2] = LQFactory.LQAppearance(
						LQAppearance.SHADING_SMOOTH, res.comEffectTex,
						LQTexture.TEX_BLEND_REPLACE, LQAppearance.PIXEL_BLEND_MODULATE,
						LQAppearance.CULL_BACK );
				res.treeApp[3] = LQFactory.LQAppearance(
						LQAppearance.SHADING_SMOOTH, res.levelEffectTex,
						LQTexture.TEX_BLEND_REPLACE, LQAppearance.PIXEL_BLEND_ALPHA_ADD,
						LQAppearance.CULL_BACK );
				res.treeRenderList = new LQRenderList( res.treeApp, maxVertNum1, null );
			}
			else {
				res.treeApp = null;
				res.treeRenderList = null;
			}
			
			showFreeMem( "s trees" );
			
			// The clippers receive res.game, which startLoadStaticRes sets before the thread
			// starts. The tree clipper is attached only when the tree list was built, under the
			// same isSBmemory test as above.
			res.raceMapClipper = new RaceMapClipper( res.game );
			res.groundRenderList.setClipper( res.raceMapClipper );
			res.treeClipper = new TreeClipper( res.game );
			if( !isSBmemory() )
				res.treeRenderList.setClipper( res.treeClipper );
				
			// Array order fixes each pose's index: 0 is human_l_90, 1 human_l_45, 2 human_0, 3
			// human_r_45, 4 human_r_90, 5 human_stand, and 6 and 7 the two crash meshes. Entries 5
			// to 7 read the same file under different names. The humanMesh constants depend on
			// this order.
			res.humanMeshes = new LQMesh[8]; // right,left,straight,repos,crash
			res.humanMeshes[0] = LQFactory.LQMesh( DIR_3D + "human_l_90.mesh",
					"human_l_90" );
			res.humanMeshes[1] = LQFactory.LQMesh( DIR_3D + "human_l_45.mesh",
					"human_l_45" );
			res.humanMeshes[2] = LQFactory.LQMesh( DIR_3D + "human_0.mesh",
					"human_0" );
			res.humanMeshes[3] = LQFactory.LQMesh( DIR_3D + "human_r_45.mesh",
					"human_r_45" );
			res.humanMeshes[4] = LQFactory.LQMesh( DIR_3D + "human_r_90.mesh",
					"human_r_90" );
			res.humanMeshes[5] = LQFactory.LQMesh( DIR_3D + "human_2.mesh",
					"human_stand" );
			res.humanMeshes[6] = LQFactory.LQMesh( DIR_3D + "human_2.mesh",
					"human_crash1" );
			res.humanMeshes[7] = LQFactory.LQMesh( DIR_3D + "human_2.mesh",
					"human_crash2" );
			// humanReplaceApp must already be built, as it is above.
			for( int i = 0; i < res.humanMeshes.length; i++ )
				res.humanMeshes[i].setAppearance( res.humanReplaceApp );
			
			showFreeMem( "s human meshes" );
			
			// Both bike meshes are read under the name "bike". Only bikeMesh gets an appearance in
			// this method.
			res.bikeMeshSimple = LQFactory
					.LQMesh( DIR_3D + "bike_npc.mesh", "bike" );
					
			res.bikeMesh = LQFactory.LQMesh( DIR_3D + "bike.mesh", "bike" );
			res.bikeMesh.setAppearance( res.bikeReplaceApp );
			
			showFreeMem( "s bike mesh" );
			
			String meshFilePath = DIR_3D + "smoke_shadow.lq3d";
			DataInputStream meshStream = new DataInputStream(
					getClass().getResourceAsStream( meshFilePath ) );
			
			res.bikeSparkRenderNode = new LQRenderNode[1];
			final String meshFilePath1 = DIR_3D + "eff_spark_0.lq3d";
			meshStream = new DataInputStream(
					getClass().getResourceAsStream( meshFilePath1 ) );
			LQMeshBuffer sparkMesh = new LQMeshBuffer( meshStream, null );
			try
			{
				meshStream.close();
			}
			catch( IOException ex )
			{
				ex.printStackTrace();
			}
			res.bikeSparkRenderNode[0] = new LQRenderNode( sparkMesh,
					(byte) 2 );
			res.bikeSparkRenderNode[0].createDataBuffer( 0, 0, 0 );
			// Sparks use the additive appearance, sand the alpha one and smoke the additive one,
			// all three on comEffectTex.
			res.bikeSparkPrim = LQFactory.LQPrimitive( res.bikeSparkRenderNode[0],
					res.comAddApp );
					
			res.bikeSandRenderNode = new LQRenderNode[1];
			final String sandMesh = DIR_3D + "eff_sand_0.lq3d";
			meshStream = new DataInputStream(
					getClass().getResourceAsStream( sandMesh ) );
			LQMeshBuffer sandMesh1 = new LQMeshBuffer( meshStream, null );
			try
			{
				meshStream.close();
			}
			catch( IOException ex )
			{
				ex.printStackTrace();
			}
			res.bikeSandRenderNode[0] = new LQRenderNode( sandMesh1,
					(byte) 2 );
			res.bikeSandRenderNode[0].createDataBuffer( 0, 0, 0 );
			res.bikeSandPrim = LQFactory.LQPrimitive( res.bikeSandRenderNode[0],
					res.comAlphaApp );
					
			meshFilePath = DIR_3D + "eff_smoke_0.lq3d";
			meshStream = new DataInputStream(
					getClass().getResourceAsStream( meshFilePath ) );
			LQMeshBuffer smokeMesh = new LQMeshBuffer( meshStream, null );
			try
			{
				meshStream.close();
			}
			catch( IOException ex )
			{
				ex.printStackTrace();
			}
			LQRenderNode tmpNode = new LQRenderNode( smokeMesh, (byte) 2 );
			res.bikeSmokePrim = LQFactory.LQPrimitive( tmpNode,
					res.comAddApp );
			
			showFreeMem( "s effects" );
			
			LQConsole.output( "loading static done!" );
			
			// Menu resources load before the sound manager and profile. The profile is loaded
			// before the menu tree is built and saved after it.
			res.initMainMenuRes();
			audioManager = new LQSound( res.SND_CONTENT, res.TOTAL_SOUND,
					res.NEED_RESUME, false );
			res.userProfile = new Profile();
			res.userProfile.load();
			//Main Menu
			res.game.ui.createMenuTree();
			res.userProfile.save();
			System.gc();
			// Set only after audioManager and userProfile exist, so a poller seeing true can use
			// both.
			res.isLoadOver = true;
			res.staticResLoader = null;
		}
	}
	
	StaticResLoader	staticResLoader;
	
	public void startLoadStaticRes( GameMain game )
	{
		if( UI.SOUND_OPEN && audioManager != null )
			audioManager.StopCurrentSound();
		this.game = game;
		loadingTick = 0;
		isLoadOver = false;
		staticResLoader = new StaticResLoader( this );
		staticResLoader.start();
	}
	
	public static void resetClip( Graphics g )
	{
		g.setClip( ScreenX, ScreenY, ScreenW, ScreenH );
	}
	
	/**
	 * txt must hold the about text containing a VERSION marker followed by at least one more
	 * character. The text up to and including the 7-letter marker is kept, then ": " plus the
	 * MIDlet-Version property and a newline are added, and the one character after the marker is
	 * dropped. Example: "VERSION\nmore" becomes "VERSION: " + version + "\nmore".
	 */
	private void initAbout()
	{
		// put the app version after the VERSION marker of the about text
		String Edition = ": "
				+ MainMIDlet.instance.getAppProperty( "MIDlet-Version" );
		final int i = txt[Txt.AboutContent].indexOf( "VERSION" );
		txt[Txt.AboutContent] = txt[Txt.AboutContent].substring( 0, i + 7 ) + Edition + "\n"
				+ txt[Txt.AboutContent].substring( i + 8, txt[Txt.AboutContent].length() );
	}
	
	/**
	 * Loads the logo at alpha 20 and the text table. initAbout needs txt, so the language file is
	 * read first. All three font calls end with the one small font loaded.
	 */
	public void initLogoRes()
	{
		GameMain.initVibrate();
		logoLqGfx = new LQGfx( DIR + "logo.png" );
		logoLqGfx.setAlpha( 20 );
		
		LQLanguage lang = new LQLanguage();
		txt = lang.loadTxtFile( DIR + "txt.lang" );
		initAbout();
		
		loadFontBig();
		loadFontMid();
		loadFontSmall();
	}
	
	public void releaseLogoRes()
	{
		logoLqGfx = null;
		System.gc();
	}
	
	/**
	 * The cover image and choose-bike data are rebuilt on every call, unlike the null-checked
	 * items. menuCircuitThumb loads before menuAlphaCircuitBG because the box size is taken from
	 * the thumbnail.
	 */
	public void initMainMenuRes()
	{
		menuCoverGfx = new LQGfx( DIR + "cover.png" );
		
		if( menuBgGfx == null ) {
			menuBgGfx = new LQGfx( DIR + "menu_bg.png" );
		}
		
		loadMenuTitle();
		
		loadFontBig();
		loadFontMid();
		loadFontSmall();
		loadFontNumBig();
		
		if( menuWhiteBar == null ) {
			menuWhiteBar = new LQGfx( DIR + "menuSelectBar.png" );
		}
		if( menuBlackBar == null ) {
			menuBlackBar = new LQGfx( DIR + "menuSelectBar_w.png" );
			menuBlackBar.setAlpha( 127 );
		}
		if( menuAlphaSplitLine == null ) {
			menuAlphaSplitLine = createSplitLineGfx( 8 * ScreenW / 10 );
		}
		if( menuCircuitThumb == null ) {
			menuCircuitThumb = new LQGfx( DIR + "circuit_thumb_small.png" );
			menuCircuitThumb.setAlpha( 200 );
		}
		if( menuAlphaCircuitBG == null ) {
			// The box is one fifteenth of the thumbnail width plus 10, and the thumbnail height
			// plus 10. menuCircuitThumb must be loaded first, which the block above guarantees.
			menuAlphaCircuitBG = createFixedMsgBox( menuCircuitThumb.getWidth() / 15 + 10,
					menuCircuitThumb.getHeight() + 10,
					5, 0x000000 );
			menuAlphaCircuitBG.setAlpha( 127 );
		}
		if( menuArrowGfx == null ) {
			menuArrowGfx = new LQGfx( DIR + "aaaa.png" );
		}
		if( menuLockGfx == null ) {
			menuLockGfx = new LQGfx( DIR + "lock.png" );
		}
		initChooseBikeData();
	}
	
	/**
	 * Loads the thumbnail once, at alpha 200.
	 */
	public void load_menuCircuitThumb()
	{
		if( menuCircuitThumb == null ) {
			menuCircuitThumb = new LQGfx( DIR + "circuit_thumb_small.png" );
			menuCircuitThumb.setAlpha( 200 );
		}
	}
	
	/**
	 * Example: a 300 by 40 thumbnail gives a 30 by 50 box, since 300/15 + 10 = 30 and 40 + 10 =
	 * 50.
	 */
	public void load_menuAlphaCircuitBG()
	{
		if( menuAlphaCircuitBG == null ) {
			// menuCircuitThumb must be loaded before this is called.
			menuAlphaCircuitBG = createFixedMsgBox( menuCircuitThumb.getWidth() / 15 + 10,
					menuCircuitThumb.getHeight() + 10,
					5, 0x000000 );
			menuAlphaCircuitBG.setAlpha( 127 );
		}
	}
	
	public void load_menuBgGfx()
	{
		if( menuBgGfx == null ) {
			menuBgGfx = new LQGfx( DIR + "menu_bg.png" );
		}
	}
	
	/**
	 * Same as initMainMenuRes, except that it skips the cover image and the choose-bike textures
	 * and palettes.
	 */
	public void initMainMenuResForMiniGame()
	{
		if( menuBgGfx == null ) {
			menuBgGfx = new LQGfx( DIR + "menu_bg.png" );
		}
		
		loadMenuTitle();
		
		loadFontBig();
		loadFontMid();
		loadFontSmall();
		loadFontNumBig();
		
		if( menuWhiteBar == null ) {
			menuWhiteBar = new LQGfx( DIR + "menuSelectBar.png" );
		}
		if( menuBlackBar == null ) {
			menuBlackBar = new LQGfx( DIR + "menuSelectBar_w.png" );
			menuBlackBar.setAlpha( 127 );
		}
		if( menuAlphaSplitLine == null ) {
			menuAlphaSplitLine = createSplitLineGfx( 8 * ScreenW / 10 );
		}
		if( menuCircuitThumb == null ) {
			menuCircuitThumb = new LQGfx( DIR + "circuit_thumb_small.png" );
			menuCircuitThumb.setAlpha( 200 );
		}
		if( menuAlphaCircuitBG == null ) {
			menuAlphaCircuitBG = createFixedMsgBox( menuCircuitThumb.getWidth() / 15 + 10,
					menuCircuitThumb.getHeight() + 10,
					5, 0x000000 );
			menuAlphaCircuitBG.setAlpha( 127 );
		}
		if( menuArrowGfx == null ) {
			menuArrowGfx = new LQGfx( DIR + "aaaa.png" );
		}
		if( menuLockGfx == null ) {
			menuLockGfx = new LQGfx( DIR + "lock.png" );
		}
	}
	
	/**
	 * fontWhiteBig only aliases fontWhiteSmall, so nulling it leaves the font itself loaded.
	 */
	public void releaseMainMenuRes()
	{
		fontWhiteBig = null;
		menuCoverGfx = null;
		menuGameLogoGfx = null;
		releaseChooseBikeData();
		System.gc();
	}
	
	/**
	 * A menuWhiteBar created here keeps its default alpha. initLevelResultsRes sets 127
	 * afterwards, while initLoadingRes sets it at creation.
	 */
	public void initPauseMenuRes()
	{
		loadFontBig();
		loadFontSmall();
		if( menuWhiteBar == null ) {
			menuWhiteBar = new LQGfx( DIR + "menuSelectBar.png" );
		}
		if( menuBlackBar == null ) {
			menuBlackBar = new LQGfx( DIR + "menuSelectBar_w.png" );
			menuBlackBar.setAlpha( 127 );
		}
		if( menuAlphaSplitLine == null ) {
			menuAlphaSplitLine = createSplitLineGfx( 8 * ScreenW / 10 );
		}
	}
	
	/**
	 * These bar fields are static, so nulling them affects every user, and the next init call
	 * reads the images again.
	 */
	public void releasePauseMenuRes()
	{
		menuWhiteBar = null;
		menuBlackBar = null;
		menuAlphaSplitLine = null;
		fontWhiteBig = null;
		System.gc();
	}
	
	/**
	 * initPauseMenuRes must run first so that menuWhiteBar exists when its alpha is set.
	 */
	public void initLevelResultsRes()
	{
		initPauseMenuRes();
		menuWhiteBar.setAlpha( 127 );
		loadFontMid();
		loadFontSmall();
	}
	
	public void releaseLevelResultsRes()
	{
		releasePauseMenuRes();
		fontWhiteMid = null;
		fontWhiteSmall = null;
		System.gc();
	}
	
	/**
	 * Reads the bike and human textures, marks each palette entry whose first HSV component lies
	 * in 0 to 180, and keeps copies of both palettes. It then reads one bike and one human palette
	 * file per colour. A palette file holds a short count followed by that many ints. A read
	 * failure leaves that colour's entry null or partly filled, and the loop continues.
	 */
	private void initChooseBikeData()
	{
		DataInputStream dis = new DataInputStream( getClass()
				.getResourceAsStream(
						DIR_3D + "com_bike.tex" ) );
		bufferedBikeTexture = LQFactory.LQBufferedTexture( dis );
		try
		{
			dis.close();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		dis = new DataInputStream( getClass().getResourceAsStream(
				DIR_3D + "com_human.tex" ) );
		bufferedHumanTexture = LQFactory.LQBufferedTexture( dis );
		try
		{
			dis.close();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		bikeHueScale = getTexHueScale( bufferedBikeTexture, 0, 180 );
		humanHueScale = getTexHueScale( bufferedHumanTexture, 0, 180 );
		
		// bikePalBuf is a separate array, so later changes to the texture's palette array leave it
		// as loaded.
		bikePalBuf = new int[bufferedBikeTexture.getPalette().length];
		System.arraycopy( bufferedBikeTexture.getPalette(), 0,
				bikePalBuf, 0, bikePalBuf.length );
		humanPalBuf = new int[bufferedHumanTexture.getPalette().length];
		System.arraycopy( bufferedHumanTexture.getPalette(), 0,
				humanPalBuf, 0, humanPalBuf.length );
				
		bikePalettesFromFile = new int[BikeColorNum][];
		humanPalettesFromFile = new int[BikeColorNum][];
		for( int i = 0; i < BikeColorNum; i++ ) {
			DataInputStream palStream = new DataInputStream(
					getClass().getResourceAsStream( DIR_3D + "com_bike_"
							+ i + ".pal" ) );
			try
			{
				bikePalettesFromFile[i] = new int[palStream.readShort()];
				for( int pos = 0; pos < bikePalettesFromFile[i].length; pos++ ) {
					bikePalettesFromFile[i][pos] = palStream.readInt();
				}
				palStream.close();
			}
			catch( IOException ex )
			{
				ex.printStackTrace();
			}
			
			palStream = new DataInputStream( getClass()
					.getResourceAsStream( DIR_3D + "com_human_" + i
							+ ".pal" ) );
			try
			{
				humanPalettesFromFile[i] = new int[palStream.readShort()];
				for( int pos = 0; pos < humanPalettesFromFile[i].length; pos++ ) {
					humanPalettesFromFile[i][pos] = palStream.readInt();
				}
				palStream.close();
			}
			catch( IOException ex )
			{
				ex.printStackTrace();
			}
		}
	}
	
	private void releaseChooseBikeData()
	{
		bufferedBikeTexture = null;
		bufferedHumanTexture = null;
		bikeHueScale = null;
		humanHueScale = null;
		bikePalBuf = null;
		humanPalBuf = null;
		bikePalettesFromFile = null;
		humanPalettesFromFile = null;
		System.gc();
	}
	
	/**
	 * Returns one byte per palette entry: 1 when the first component of LQGfx.RGBtoHSV, run on the
	 * entry's 0 to 255 red, green and blue, lies within [hueMin, hueMax] inclusive, and 0
	 * otherwise. Example: with 0 to 180, an entry whose first component is 200 gets 0.
	 */
	private byte[] getTexHueScale( LQBufferedTexture texture, int hueMin, int hueMax )
	{
		float rgb_f[] = new float[3];
		float hsv_f[];
		int pal[] = texture.getPalette();
		byte data[] = new byte[pal.length];
		for( int i = 0; i < pal.length; i++ ) {
			// palette rgb to float rgb
			rgb_f[0] = ( ( pal[i] >> 16 ) & 0xff );
			rgb_f[1] = ( ( pal[i] >> 8 ) & 0xff );
			rgb_f[2] = ( pal[i] & 0xff );
			hsv_f = LQGfx.RGBtoHSV( rgb_f );
			if( hsv_f[0] >= hueMin && hsv_f[0] <= hueMax ) {
				data[i] = 1;
			}
			else {
				data[i] = 0;
			}
		}
		return data;
	}
	
	/**
	 * Unlike initPauseMenuRes, this sets menuWhiteBar's alpha to 127 when it creates the bar.
	 */
	public void initLoadingRes()
	{
		if( menuWhiteBar == null ) {
			menuWhiteBar = new LQGfx( DIR + "menuSelectBar.png" );
			menuWhiteBar.setAlpha( 127 );
		}
		if( menuAlphaSplitLine == null ) {
			menuAlphaSplitLine = createSplitLineGfx( 8 * ScreenW / 10 );
		}
		if( menuBgGfx == null ) {
			menuBgGfx = new LQGfx( DIR + "menu_bg.png" );
		}
		loadMenuTitle();
		loadFontMid();
	}
	
	/**
	 * The fontWhiteSmall alias is nulled, but the other font fields still point at the same font
	 * object.
	 */
	public void releaseLoadingRes()
	{
		menuWhiteBar = null;
		menuBlackBar = null;
		menuAlphaSplitLine = null;
		menuAlphaCircuitBG = null;
		menuBgGfx = null;
		menuCircuitThumb = null;
		menuGameLogoGfx = null;
		fontWhiteSmall = null;
		menuArrowGfx = null;
		menuLockGfx = null;
		System.gc();
	}
	
	/**
	 * Runs the collector first, then prints free and total memory divided by 1000. For example,
	 * 1,500,000 free bytes print as 1500.
	 */
	public static void showFreeMem( final String msg )
	{
		System.gc();
		LQConsole.output( msg
				+ "  ---->  " + Runtime.getRuntime().freeMemory()
				/ 1000L + "/" + Runtime.getRuntime().totalMemory() / 1000L );
	}
	
	/**
	 * Offset from boundingBox[0], shifted right by scale. Example: num 1000, box[0] 200 and scale
	 * 3 give 800 >> 3 = 100.
	 */
	public int drawX2Thumb( int num, int scale, short[] boundingBox )
	{
		return ( num - boundingBox[0] ) >> scale;
	}
	
	/**
	 * The subtraction is evaluated before the shift, so the result is (90 - (num -
	 * boundingBox[1])) >> scale. Example: num equal to boundingBox[1] with scale 2 gives 90 >> 2 =
	 * 22.
	 */
	public int drawY2Thumb( int num, int scale, short[] boundingBox )
	{
		int h = boundingBox[1] - boundingBox[3] >> scale;
		return 90 - ( num - boundingBox[1] ) >> scale;
	}
	
	/**
	 * Builds a 2-pixel-high strip with a black top row and a white bottom row, drawn at alpha 127.
	 * The callers pass 8*ScreenW/10, so a ScreenW of 240 gives 192.
	 */
	public LQGfx createSplitLineGfx( int w )
	{
		Image img = Res.createBlankImage( w, 2 );
		
		Graphics g = img.getGraphics();
		g.setColor( 0x000000 );
		g.drawLine( 0, 0, w, 0 );
		g.setColor( 0xffffff );
		g.drawLine( 0, 1, w, 1 );
		
		LQGfx gfx = new LQGfx( img, 0, 0, img.getWidth(), img.getHeight() );
		gfx.setAlpha( 127 );
		
		return gfx;
		
	}
	
	/**
	 * Width is (box[2] - box[0]) >> scale and height is (box[1] - box[3]) >> scale. Example: box
	 * {0, 512, 1024, 0} with scale 3 gives a 128 by 64 image.
	 */
	public LQGfx createCircuitThumbnail( LevelMap map, int scale )
	{
		short[] levelBoundingBox = map.getBoundingBox();
		final int w = ( ( levelBoundingBox[2] - levelBoundingBox[0] ) >> scale );
		final int h = ( ( levelBoundingBox[1] - levelBoundingBox[3] ) >> scale );
		final Image img = createBlankImage( w, h );
		final Graphics g = img.getGraphics();
		drawCircuitThumbnail( g, map, scale );
		return new LQGfx( img, 0, 0, w, h );
	}
	
	/**
	 * Joins each ground point to the next and wraps the last back to the first: with 4 grounds, i
	 * = 3 connects to 0. Each segment is drawn black offset by 2 pixels, then white on top as a
	 * shadow. The finish ground gets a 5 by 5 yellow square centred on its point.
	 */
	public void drawCircuitThumbnail( Graphics g, LevelMap map, int scale )
	{
		LevelMap.Ground[] grounds = map.getGrounds();
		short[] BoundingBox = map.getBoundingBox();
		
		int nextID = 0;
		for( int i = 0; i < grounds.length; i++ ) {
			nextID = i + 1;
			if( nextID >= grounds.length ) {
				nextID -= grounds.length;
			}
			int off = 1;
			off = 2;
			
			g.setColor( 0 );
			g.drawLine( drawX2Thumb( grounds[i].x, scale, BoundingBox ) + off,
					drawY2Thumb( grounds[i].y, scale, BoundingBox ) + off,
					drawX2Thumb( grounds[nextID].x, scale, BoundingBox ) + off,
					drawY2Thumb( grounds[nextID].y, scale, BoundingBox ) + off );
			g.setColor( 0xffffff );
			g.drawLine( drawX2Thumb( grounds[i].x, scale, BoundingBox ),
					drawY2Thumb( grounds[i].y, scale, BoundingBox ),
					drawX2Thumb( grounds[nextID].x, scale, BoundingBox ),
					drawY2Thumb( grounds[nextID].y, scale, BoundingBox ) );
					
			if( i == map.getFinishLineGroundID() ) {
				g.setColor( 0xffff00 );
				int x = drawX2Thumb( grounds[i].x, scale, BoundingBox );
				int y = drawY2Thumb( grounds[i].y, scale, BoundingBox );
				g.fillRect( x - 2, y - 2, 5, 5 );
			}
		}
	}
	
	/**
	 * Treats the image as total equal slices side by side and copies slice index. Example: 600
	 * pixels wide with total 5 gives a slice width of 120, so index 2 covers x 240 to 359.
	 */
	public LQGfx createCircuitThumbnail( String imgFile, int total,
			int index )
	{
		LQGfx tmp = new LQGfx( imgFile );
		final int thumbWidth = tmp.getWidth() / total;
		
		final Image img = createBlankImage( thumbWidth, tmp.getHeight() );
		tmp.draw( img.getGraphics(), 0, 0, index * thumbWidth, 0, thumbWidth,
				tmp.getHeight(), 0 );
				
		return new LQGfx( img, 0, 0, img.getWidth(), img.getHeight() );
	}
	
	/**
	 * A positive radius fills a rounded rectangle, and zero or below fills the whole rectangle.
	 * Rounded corners keep the black from createBlankImage.
	 */
	public static LQGfx createFixedMsgBox( final int w, final int h,
			final int roundRadius, final int color )
	{
		final Image img = createBlankImage( w, h );
		final Graphics g = img.getGraphics();
		g.setColor( color );
		if( roundRadius > 0 )
			g.fillRoundRect( 0, 0, w, h, roundRadius, roundRadius );
		else
			g.fillRect( 0, 0, w, h );
		return new LQGfx( img, 0, 0, w, h );
	}
	
	/**
	 * Every pixel ends as 0x000000 and drawRGB runs with alpha processing off, so the image starts
	 * opaque black. It allocates w*h ints: 240 by 320 gives 76,800.
	 */
	public static Image createBlankImage( final int w, final int h )
	{
		Image img = null;
		img = Image.createImage( w, h );
		Graphics g = img.getGraphics();
		final int[] rgb = new int[w * h];
		for( int i = 0; i < rgb.length; i++ ) {
			rgb[i] = 0x00ff00ff;
			rgb[i] = 0x000000;
		}
		g.drawRGB( rgb, 0, w, 0, 0, w, h, false );
		return img;
	}
	
	/**
	 * Reads a short count followed by that many ints and hands the result to
	 * texture.updatePalette. If the count read fails, newPalette stays null and is still passed
	 * on.
	 */
	public static void changePalette( LQBufferedTexture texture, String paletteFile )
	{
		DataInputStream palStream = new DataInputStream(
				Res.instance().getClass().getResourceAsStream( paletteFile ) );
		int newPalette[] = null;
		try
		{
			newPalette = new int[palStream.readShort()];
			for( int pos = 0; pos < newPalette.length; pos++ ) {
				newPalette[pos] = palStream.readInt();
			}
			palStream.close();
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
		}
		
		texture.updatePalette( newPalette );
	}
	
	/**
	 * With equal factors this returns w1 whenever w1*240 fits in an int.
	 */
	public static int getScaleWidth( final int w1 ) {
		return w1 * 240 / 240;
	}
	
	/**
	 * With equal factors this returns h1 whenever h1*320 fits in an int.
	 */
	public static int getScaleHeight( final int h1 ) {
		return h1 * 320 / 320;
	}
	
	/**
	 * Returns 6 by default and 7 when the 128-width, 176-width or low-memory flag is set. With the
	 * current flags it returns 6.
	 */
	public int getScaleSmallMap() {
		int scale = 6;
		if( isW128() || isW176() )
			scale = 7;
		if( isSBmemory() )
			scale = 7;
		return scale;
	}
	
	/**
	 * The device flags are fixed constants: isW240 and isHI return true and the rest false. They
	 * decide which resources load and the small-map scale.
	 */
	public static boolean isW128() {
		return false;
	}
	
	public static boolean isW176() {
		return false;
	}
	
	
	public static boolean isW240() {
		return true;
	}
	
	public static boolean isH160() {
		return false;
	}
	
	public static boolean isSB240() {
		return false;
	}
	
	public static boolean isSB240_29X() {
		return false;
	}
	
	public static boolean is352x416() {
		return false;
	}
	
	public static boolean is320x240() {
		return false;
	}
	
	/**
	 * While this returns false, the tree list, count-down images, top bars and water drops all
	 * load.
	 */
	public static boolean isSBmemory() {
		return false;
	}
	
	public static boolean isHI() {
		return true;
	}
	
	public static boolean isK700() {
		return false;
	}
	
	public static boolean isCanChangeColor() {
		return false;
	}
	
}
