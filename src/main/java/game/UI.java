/*
 * Runs the menus and front-end screens as a state machine keyed on game.gameState: update(delta)
 * reads keys through LQKey, moves currMenu through trees of MenuItem nodes and passes control on
 * with game.setGameState, and draw(g) renders the screen for the same state. Most screens follow
 * an _Init, main, _Exit pattern: the _Init case prepares resources or selection once, and the main
 * case runs from the next update. createMenuTree must run before any update or draw reads
 * currMenu. Fields such as currMenu, lastMenu, isChooseQuickRace2, tmpBikeProperties and
 * txtScrollPos are written during update and read during draw.
 */
package game;

import com.raldania.lq3d.LQBufferedTexture;
import com.raldania.lq3d.LQFactory;
import com.raldania.lq3d.LQGraphics3D;
import com.raldania.lq3d.LQTransform;
import com.raldania.text.LQFont;
import com.raldania.util.LQGfx;
import com.raldania.util.LQKey;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class UI {

    /**
     * Owner of gameState. Every screen change in this class goes through game.setGameState, and
     * the level, bike and level customisation objects are reached through it.
     */
    private GameMain game;
    /**
     * Shared resource holder. res.txt is the string table indexed by Txt ids, and the fonts,
     * images, meshes and user profile used here all hang off it.
     */
    private Res res = Res.instance();
    /**
     * 3D renderer used only for the rotating bike previews. Each use binds it to the frame's
     * Graphics and releases it in a finally block.
     */
    private LQGraphics3D g3d;

    /**
     * Node whose children are the rows now listed. Update methods move it up and down the trees,
     * and draw methods read its children and selection, so it must not be left at a node without
     * children while a list screen is showing.
     */
    private MenuItem currMenu;
    /**
     * The quick-race bike node, saved when leaving the bike page for quickRaceMenu so that backing
     * out of race setup can return to it.
     */
    private MenuItem lastMenu;
    /**
     * Root of the main tree once createMenuTree finishes. The championship, training and
     * high-score nodes are found by name lookups from here.
     */
    private MenuItem mainMenu;
    /**
     * Race setup rows in the fixed order type, track, laps, opponents, weather. GoLoadLevelInit
     * and the setup drawing read rows 0 to 4 by position, so reordering custom_circuit changes
     * what they read.
     */
    private MenuItem quickRaceMenu;
    private MenuItem pauseMenu;
    /**
     * Achievement list. Unlike MenuItem it scrolls a window of loopShow rows, whose first visible
     * index is get_indexShow().
     */
    private ItemList achievementMenu;

    /**
     * Txt id of the question shown in the confirm box. updateConfirmExit also switches on it to
     * choose the action run after Yes.
     */
    private int confirmBoxTxt;
    /**
     * State the confirm box came from. On No, only STATE_MainMenu and STATE_Pause are resumed. On
     * Yes, STATE_Pause also releases the pause resources.
     */
    public int confirmBoxLastGameState;
    /**
     * Set by the STATE_Confirm key check and read by updateConfirmExit on the following update, in
     * STATE_Confirm_Exit.
     */
    private boolean isConfirmed;

    /**
     * Public layout constants for other classes. The drawing methods in this class use their own
     * literal sizes.
     */
    public final int TitleY = 20;
    public final int TitleBarH = 36;

    public final int PageContentMarginY = 6;
    public final int PageContentMarginX = 10;
    public final int smallLineHeight = 15;
    public final int midLineHeight = 15;
    public final int bigLineHeight = 20;

    /**
     * Pause box size in pixels. It is worked out once in STATE_Pause_Init from the row count and
     * the widest label, then used by drawPause each frame.
     */
    private int pauseBoxW;
    private int pauseBoxH;

    /**
     * Returns the label of currMenu's selected row by looking its Txt id up in res.txt. currMenu
     * must have children.
     */
    public String getSelectedItemText() {
        return res.txt[currMenu.getSelectedItem().getName()];
    }

    /**
     * Static switches read while the menus are built. With either one on, a Settings row and its
     * toggle children exist; with both off, no Settings row is created. Changing them after
     * createMenuTree does not rebuild the trees. SOUND_OPEN also decides whether the sound prompt
     * follows the logo.
     */
    public static boolean SOUND_OPEN = true;
    public static boolean VIBRATION_OPEN = true;

    /**
     * Logo phase: 0 fades in, 1 holds while logoTick counts up, and 2 fades out and then leaves
     * the logo state.
     */
    private int logoState = 0;
    /**
     * Time spent in logo phase 1, summed from the delta passed to update. The hold ends once it
     * reaches 2500.
     */
    private int logoTick = 0;
    /**
     * Reset to 0 on every updateChooseBike call and set to 1 when left or right changed the colour
     * row. While it is 1 the palettes are reloaded and the preview does not advance its rotation.
     */
    private int isChangingColor;
    private int[] bikeColorHue = new int[2];
    private int bikeColorIndex;
    /**
     * Column chosen on the tire screen: 0 for tire type, 1 for hardness. Left and right wrap
     * between the two.
     */
    private int tireConfigChosenIndex;
    /**
     * Working copy of the style points during bike enhancement. It only reaches the profile when
     * the player accepts.
     */
    public int tmpBikePoints;
    /**
     * Working copy of the four bike property levels, in the order speed, acceleration, handling,
     * brake. It is loaded in STATE_MotoEnhance_Init and written back only on accept.
     */
    private int[] tmpBikeProperties;
    /**
     * Cleared at the start of every draw and set only by drawLoading, so it is true just after a
     * loading screen was drawn.
     */
    public boolean fixLoading;
    /**
     * Frame counter for the cover prompt, kept in 0..13 by drawCover.
     */
    private int coverTick;
    /**
     * Scrolling-text helpers, reset whenever the selection moves in the main or training menus.
     * They are reset only when not null.
     */
    private FontRollProperty roll_play = null;
    private FontRollProperty roll_training = null;
    /**
     * Vertical offset of the help or about text: 0 at the top and negative when scrolled. UP moves
     * it toward 0 and DOWN away from it, in steps of 15.
     */
    private int txtScrollPos;
    /**
     * Content height in pixels (wrapped lines times 15), computed during drawing. The scroll limit
     * in updateHelpAboutScrollBar therefore uses the value from the last drawn frame.
     */
    private int maxScrollPos;
    /**
     * Preview rotation. It is reset when the bike or enhancement screen is entered and turned 5
     * degrees about world Z on each drawn frame.
     */
    public LQTransform bikeRotateTrans = LQFactory.LQTransform();
    /**
     * On W128 and W176 screens race setup is split into two pages: false shows type and track,
     * true shows laps, opponents and weather. Other screens keep it false and show everything at
     * once.
     */
    private boolean isChooseQuickRace2 = false;

    public UI(GameMain game, LQGraphics3D g3d) {
        this.game = game;
        this.g3d = g3d;
    }

    /**
     * Builds the main, quick-race and pause trees. While currMenu holds the root, mainMenu is
     * walked down to Play and then QuickRace to attach children, and the root is put back into
     * mainMenu afterwards. quickRaceMenu and pauseMenu use the same save through currMenu, and
     * currMenu ends at the main root. Every getItemByName below expects the named row to exist in
     * the array just set; otherwise it returns null.
     */
    public void createMenuTree() {
        mainMenu = new MenuItem(null, -1);
        currMenu = mainMenu;
        int[] main_gmg, main;
        // The Settings row is left out when neither switch is on. This is why the Settings lookups
        // further down are guarded by the same condition.
        if (!SOUND_OPEN && !VIBRATION_OPEN) {
            main_gmg = new int[]{Txt.Play, Txt.AchievementName, Txt.HighScore, Txt.GetMoreGames, Txt.Help, Txt.About, Txt.Exit};
            main = new int[]{Txt.Play, Txt.AchievementName, Txt.HighScore, Txt.Help, Txt.About, Txt.Exit};
        } else {
            main_gmg = new int[]{Txt.Play, Txt.AchievementName, Txt.HighScore, Txt.GetMoreGames, Txt.Settings, Txt.Help, Txt.About, Txt.Exit};
            main = new int[]{Txt.Play, Txt.AchievementName, Txt.HighScore, Txt.Settings, Txt.Help, Txt.About, Txt.Exit};
        }
        int[] achievement = Txt.Achievement;
        int[] play = {Txt.QuickRace, Txt.Championship, Txt.Training};

        int[] miniGame = {Txt.TrainingAcc, Txt.TrainingBrake, Txt.TrainingWheelies, Txt.TrainingZigzaging, Txt.TrainingMiniCircuit};
        int[] settings;
        // The settings children follow the switches. With both off, settings stays null and no
        // Settings row exists to receive it.
        if (SOUND_OPEN && VIBRATION_OPEN) {
            settings = new int[]{Txt.Sound, Txt.Vibration};
        } else if (SOUND_OPEN && !VIBRATION_OPEN) {
            settings = new int[]{Txt.Sound};
        } else if (!SOUND_OPEN && VIBRATION_OPEN) {
            settings = new int[]{Txt.Vibration};
        } else {
            settings = null;
        }
        int[] custom_bike = {Txt.ChooseBikeColor, Txt.TireType, Txt.TireHardness};
        // Colour rows store plain indexes 0..BikeColorNum-1 as names instead of Txt ids.
        // drawChooseBike draws colour swatches for them and never looks their names up in res.txt.
        int[] bike_color = new int[res.BikeColorNum];
        for (int i = 0; i < bike_color.length; i++) {
            bike_color[i] = i;
        }
        int[] type_of_tire = {Txt.TireSlick, Txt.TireWet};
        // The hardness order here is medium, soft, hard, while createChampMenu and drawTireConfig
        // use soft, medium, hard, so initBikeCustom takes the hardness from the chosen entry's name.
        int[] hardness_of_tire = {Txt.TireMedium, Txt.TireSoft, Txt.TireHard};
        int[] HighScore = Txt.TrackNames;

        // The GMG variant adds a GetMoreGames row after HighScore. updateMainMenu opens
        // MainMIDlet.UrlGmg when that row is chosen.
        if (MainMIDlet.isSupportGMG) {
            mainMenu.setItems(main_gmg);
        } else {
            mainMenu.setItems(main);
        }
        {
            achievementMenu = new ItemList(null, -1);
            achievementMenu.setItems(achievement);
            // Number of rows shown at once in the achievement list, per screen class: 7 by
            // default, 3 on W176, 5 on 320x240 and 4 on SB240 variants. On W128 it is 4 with H160
            // and 2 otherwise.
            int loopShow = 7;
            if (Res.isW176()) {
                loopShow = 3;
            } else if (Res.is320x240()) {
                loopShow = 5;
            } else if (Res.isW128()) {
                if (Res.isH160()) {
                    loopShow = 4;
                } else {
                    loopShow = 2;
                }
            } else if (Res.isSB240_29X() || Res.isSB240()) {
                loopShow = 4;
            }
            achievementMenu.set_loopShow(loopShow);
        }
        mainMenu.getItemByName(Txt.Play).setItems(play);
        if (SOUND_OPEN || VIBRATION_OPEN) {
            mainMenu.getItemByName(Txt.Settings).setItems(settings);
        }
        mainMenu.getItemByName(Txt.HighScore).setItems(HighScore);

        mainMenu.getItemByName(Txt.Play).getItemByName(Txt.Training).setItems(miniGame);
        // mainMenu temporarily points at the Play node so the following lookups read shorter.
        // currMenu still holds the real root.
        mainMenu = mainMenu.getItemByName(Txt.Play);
        this.createChampMenu(mainMenu.getItemByName(Txt.Championship));
        mainMenu.getItemByName(Txt.QuickRace).setItems(custom_bike);
        // Now at the QuickRace node. Its three children are the colour, tire type and hardness
        // rows, later read by name in updateChooseBike and updateMainMenu.
        mainMenu = mainMenu.getItemByName(Txt.QuickRace);

        mainMenu.getItemByName(Txt.ChooseBikeColor).setItems(bike_color);
        mainMenu.getItemByName(Txt.TireType).setItems(type_of_tire);
        mainMenu.getItemByName(Txt.TireHardness).setItems(hardness_of_tire);
        // Restores the real root saved in currMenu before currMenu is reused for the other trees.
        mainMenu = currMenu;

        int[] custom_circuit = {Txt.TypeOfRace, Txt.Track, Txt.Laps, Txt.Opponents, Txt.Weather};

        int[] type_of_race = {Txt.Normal, Txt.AgainstClock, Txt.Elimination, Txt.Ghost};

        int[] circuit = Txt.TrackNames;

        // Lap and opponent rows store literal counts as their names. GoLoadLevelInit passes the
        // getName() values as counts, and the setup screens print them as numbers.
        int[] lap_num = {1, 2, 3};

        int[] opponent_num = {0, 1, 2};

        int[] weather = {Txt.WeatherDry, Txt.WeatherRainy};

        // The quick-race tree has no parent, so backing out of it is handled explicitly in
        // updateChooseQuickRace instead of through getParent.
        quickRaceMenu = new MenuItem(null, -1);
        currMenu = quickRaceMenu;

        quickRaceMenu.setItems(custom_circuit);

        quickRaceMenu.getItemByName(Txt.TypeOfRace).setItems(type_of_race);
        quickRaceMenu.getItemByName(Txt.Track).setItems(circuit);
        quickRaceMenu.getItemByName(Txt.Laps).setItems(lap_num);
        quickRaceMenu.getItemByName(Txt.Opponents).setItems(opponent_num);
        quickRaceMenu.getItemByName(Txt.Weather).setItems(weather);

        // Two looping steps from index 0 leave the lap row on index 2, so three laps is the
        // default.
        quickRaceMenu.getItemByName(Txt.Laps).selNext(true);
        quickRaceMenu.getItemByName(Txt.Laps).selNext(true);

        // One looping step back from index 0 wraps to the last index, 2, so two opponents is the
        // default.
        quickRaceMenu.getItemByName(Txt.Opponents).selPrev(true);
        quickRaceMenu = currMenu;

        int[] pause;
        // RESTART is always present in the pause tree. drawPause hides it, and updatePause steps
        // over it, when game.isCanRestart() is false.
        if (!SOUND_OPEN && !VIBRATION_OPEN) {
            pause = new int[]{Txt.ReturnToGame, Txt.RESTART, Txt.Help, Txt.QuitRace, Txt.QuitGame};
        } else {
            pause = new int[]{Txt.ReturnToGame, Txt.RESTART, Txt.Settings, Txt.Help, Txt.QuitRace, Txt.QuitGame};
        }

        int[] pause_settings;
        if (SOUND_OPEN && VIBRATION_OPEN) {
            pause_settings = new int[]{Txt.Sound, Txt.Vibration};
        } else if (SOUND_OPEN && !VIBRATION_OPEN) {
            pause_settings = new int[]{Txt.Sound};
        } else if (!SOUND_OPEN && VIBRATION_OPEN) {
            pause_settings = new int[]{Txt.Vibration};
        } else {
            pause_settings = null;
        }

        pauseMenu = new MenuItem(null, -1);
        currMenu = pauseMenu;
        pauseMenu.setItems(pause);
        if (SOUND_OPEN || VIBRATION_OPEN) {
            pauseMenu.getItemByName(Txt.Settings).setItems(pause_settings);
        }
        pauseMenu = currMenu;

        // Leaves the main root as the current menu, which is where the main menu screen starts.
        currMenu = mainMenu;
    }

    /**
     * Rebuilds the championship subtree under root. setItems drops old children and resets
     * selection to 0, so every call starts with the first row chosen. With a saved record, root
     * gets Continue and New, each with its own race-day tree of StartRace, Training and
     * MotoEnhance; without one, only New exists. copyChamp keeps the original node because root is
     * walked downward.
     */
    public void createChampMenu(MenuItem root) {
        MenuItem copyChamp = root;
        int[] championship = null;

        int[] race_day = {Txt.StartRace, Txt.Training, Txt.MotoEnhance};

        int[] moto_enhance = {Txt.Speed, Txt.Acceleration, Txt.Handling, Txt.Brake};

        int[] custom_tire = {Txt.TireType, Txt.TireHardness};

        int[] type_of_tire = {Txt.TireSlick, Txt.TireWet};

        int[] hardness_of_tire = {Txt.TireSoft, Txt.TireMedium, Txt.TireHard};
        // Both branches attach the same shapes. Only the presence of the Continue entry differs.
        if (res.userProfile.hasChampionshipRecord()) {
            championship = new int[2];
            championship[0] = Txt.ContinueChampionship;
            championship[1] = Txt.NewChampionship;
            root.setItems(championship);
            root.getItemByName(Txt.ContinueChampionship).setItems(race_day);
            root.getItemByName(Txt.NewChampionship).setItems(race_day);

            root = root.getItemByName(Txt.ContinueChampionship);
            root.getItemByName(Txt.MotoEnhance).setItems(moto_enhance);
            root.getItemByName(Txt.StartRace).setItems(custom_tire);
            root = root.getItemByName(Txt.StartRace);
            root.getItemByName(Txt.TireType).setItems(type_of_tire);
            root.getItemByName(Txt.TireHardness).setItems(hardness_of_tire);
            // Steps back up through copyChamp, because root now points two levels below the
            // championship node.
            root = copyChamp.getItemByName(Txt.NewChampionship);
            root.getItemByName(Txt.MotoEnhance).setItems(moto_enhance);
            root.getItemByName(Txt.StartRace).setItems(custom_tire);
            root = root.getItemByName(Txt.StartRace);
            root.getItemByName(Txt.TireType).setItems(type_of_tire);
            root.getItemByName(Txt.TireHardness).setItems(hardness_of_tire);
        } else {
            championship = new int[1];
            championship[0] = Txt.NewChampionship;
            root.setItems(championship);
            root.getItemByName(Txt.NewChampionship).setItems(race_day);
            root = root.getItemByName(Txt.NewChampionship);
            root.getItemByName(Txt.MotoEnhance).setItems(moto_enhance);
            root.getItemByName(Txt.StartRace).setItems(custom_tire);
            root = root.getItemByName(Txt.StartRace);
            root.getItemByName(Txt.TireType).setItems(type_of_tire);
            root.getItemByName(Txt.TireHardness).setItems(hardness_of_tire);
        }
        int[] training;
        // The same Txt id array feeds both Training rows. setItems creates new MenuItem nodes from
        // it, so the Continue and New subtrees do not share nodes.
        training = res.userProfile.getChampTrainings();
        if (res.userProfile.hasChampionshipRecord()) {
            MenuItem trainingMenuContinue = copyChamp.getItemByName(Txt.ContinueChampionship).getItemByName(Txt.Training);
            trainingMenuContinue.setItems(training);
        }
        MenuItem trainingMenuNew = copyChamp.getItemByName(Txt.NewChampionship).getItemByName(Txt.Training);
        trainingMenuNew.setItems(training);

    }

    /**
     * Picks three entries from srcMenus without reusing a position. Each round takes a random
     * index and copies the other entries into an array one shorter. Example with {a,b,c,d,e}:
     * picking index 1 takes b and leaves {a,c,d,e}; picking index 3 then takes e. srcMenus needs
     * at least three entries, because the third round takes a modulo by the remaining length, and
     * a zero length throws ArithmeticException. The caller's array is left unchanged, since only
     * the local reference is replaced.
     */
    public static int[] select3From5(int[] srcMenus) {
        int[] training = new int[3];

        Random rand = new Random();
        for (int i = 0; i < 3; i++) {
            int sel = Math.abs(rand.nextInt()) % srcMenus.length;
            training[i] = srcMenus[sel];

            int[] newAllTraining = new int[srcMenus.length - 1];
            int count = 0;
            for (int j = 0; j < srcMenus.length; j++) {
                if (j != sel) {
                    newAllTraining[count] = srcMenus[j];
                    count++;
                }
            }
            srcMenus = newAllTraining;
        }

        return training;
    }

    /**
     * Advances the screen for the current state once per frame; delta is the elapsed time, used by
     * the logo timer. Each case either runs an update helper or does one-off setup and moves to
     * the next state, so the new state is first handled on the next call.
     */
    public void update(int delta) {
        switch (game.gameState) {
            case GameMain.STATE_Logo_Init:
                // Loads the logo and starts its fade with a length of 500. updateLogo plays this
                // fade in, and later restarts it for the fade out.
                res.initLogoRes();
                res.logoLqGfx.initFade(500);
                game.setGameState(GameMain.STATE_Logo);
                break;
            case GameMain.STATE_Logo:
                updateLogo(delta);
                break;
            // Frees the logo image. It goes to the sound prompt only when sound exists at all,
            // otherwise straight to loading static resources.
            case GameMain.STATE_Logo_Exit:
                res.releaseLogoRes();
                if (SOUND_OPEN) {
                    game.setGameState(GameMain.STATE_EnableSound_Init);
                } else {
                    game.setGameState(GameMain.STATE_LoadStaticRes_Init);
                }
                break;
            case GameMain.STATE_EnableSound_Init:
                game.setGameState(GameMain.STATE_EnableSound);
                break;
            case GameMain.STATE_EnableSound:
                // M or the left soft key answers yes, and the right soft key answers no. Any other
                // key leaves the prompt up.
                if (LQKey.IsKeyPressed(LQKey.GK_M)
                        || LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)) {
                    LQSound.SOUND_ON = true;
                    game.setGameState(GameMain.STATE_LoadStaticRes_Init);
                } else if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
                    LQSound.SOUND_ON = false;
                    game.setGameState(GameMain.STATE_LoadStaticRes_Init);
                }

                break;
            case GameMain.STATE_Cover_Init:
                Res.audioManager.PlaySound(Res.SND_MENU, -1);
                game.setGameState(GameMain.STATE_Cover);
                break;
            case GameMain.STATE_Cover:
                if (res.menuCoverGfx.fadeIn()) {
                    if (LQKey.IsKeyPressed(LQKey.GK_M)) {
                        res.CopyRight = null;
                        res.menuCoverGfx = null;
                        game.setGameState(GameMain.STATE_MainMenu_Init);
                    }
                }
                break;
            case GameMain.STATE_MainMenu_Init:
                // The pulsing selection bar is loaded lazily here and its fade restarted. The
                // update helpers restart it with the same arguments whenever fadeInOut reports
                // that a cycle has finished.
                if (Res.menuWhiteBar == null) {
                    Res.menuWhiteBar = new LQGfx(Res.DIR + "menuSelectBar.png");
                }
                Res.menuWhiteBar.initFade(800, 50, 120);

                Res.audioManager.PlaySound(Res.SND_MENU, -1);
                game.setGameState(GameMain.STATE_MainMenu);
                break;
            case GameMain.STATE_MainMenu:
                updateMainMenu(delta);
                break;
            case GameMain.STATE_ChooseBike_Init:
                // Resets the preview transform and tilts it 10 degrees about X before the screen
                // starts rotating it.
                game.camera.setType((byte) -1);
                bikeRotateTrans.identity();
                bikeRotateTrans.rotateX(10.0F);
                Res.audioManager.PlaySound(Res.SND_OPTIONS, -1);
                game.setGameState(GameMain.STATE_ChooseBike);
                break;
            case GameMain.STATE_ChooseBike:
                updateChooseBike();
                break;
            case GameMain.STATE_ChooseBike_Exit:
                // Pass-through, so both entry paths to race setup go through the same init case.
                game.setGameState(GameMain.STATE_ChooseQuickRace_Init);
                break;
            case GameMain.STATE_ChooseQuickRace_Init:
                Res.menuWhiteBar.initFade(800, 50, 120);
                // Race setup always edits quickRaceMenu, keeping its selections from earlier
                // visits.
                currMenu = quickRaceMenu;
                game.setGameState(GameMain.STATE_ChooseQuickRace);
                break;
            case GameMain.STATE_ChooseQuickRace:
                updateChooseQuickRace(delta);
                break;
            case GameMain.STATE_ChooseQuickRace_Ghost:
                updateChooseQuickRaceGhost();
                break;
            case GameMain.STATE_HighScore_Init:
                // Reloads ghost and profile data, so the high-score screen shows times saved by
                // recent races.
                res.userProfile.loadGhostHS();
                res.userProfile.load();
                game.setGameState(GameMain.STATE_HighScore);
                break;
            case GameMain.STATE_HighScore:
                updateHighScore();
                break;
            case GameMain.STATE_RaceDay_Init:
                // The level customisation is released first, so the null check decides whether a
                // new championship race is built. It takes the level and weather from the profile
                // and the laps from Design.ChampionshipCircuitLaps for that level.
                game.releaseLevelCustom();
                if (game.getLevelCustom() == null) {

                    int levelIndex = res.userProfile.getChampLevel();

                    Random rand = new Random();
                    int weatherType = res.userProfile.getChampWeather();

                    // Rebuilding the championship menu resets its selection to the first row.
                    // getRaceDayMenu below then returns Continue when a record exists and New
                    // otherwise.
                    createChampMenu(mainMenu.getItemByName(Txt.Play).getItemByName(Txt.Championship));

                    game.initLevelCustom(Level.LevelCustom.GameModeChampionship, Level.LevelCustom.RaceTypeNormal, levelIndex, Design.ChampionshipCircuitLaps[levelIndex],
                            6, weatherType);
                }
                // currMenu becomes the race-day list of StartRace, Training and MotoEnhance under
                // the selected championship entry.
                currMenu = getRaceDayMenu();
                Res.audioManager.PlaySound(Res.SND_OPTIONS, -1);
                game.setGameState(GameMain.STATE_RaceDay);
                break;
            case GameMain.STATE_RaceDay:
                updateRaceDay();
                break;
            case GameMain.STATE_MotoEnhance_Init:
                game.camera.setType((byte) -2);
                bikeRotateTrans.identity();
                // Copies the points and the four property levels, read by index 0..3, into working
                // fields. STATE_MotoEnhance changes only these copies.
                tmpBikePoints = res.userProfile.getBikeProperty(Profile.BikePoints);
                tmpBikeProperties = new int[4];
                for (int i = 0; i < 4; i++) {
                    tmpBikeProperties[i] = res.userProfile.getBikeProperty(i);
                }

                game.setGameState(GameMain.STATE_MotoEnhance);
                break;
            case GameMain.STATE_MotoEnhance:
                updateBikeEnhance();
                break;
            case GameMain.STATE_Training_Init:
                game.setGameState(GameMain.STATE_Training);
                break;
            case GameMain.STATE_Training:
                updateTraining();
                break;
            case GameMain.STATE_TireConfig_Init:
                // Each visit starts from slick tires of medium hardness, whatever was chosen last
                // time.
                game.initBikeCustom(Bike.BikeCustom.TireTypeSlick, Bike.BikeCustom.TireHardnessMedium);
                Res.menuWhiteBar.initFade(800, 50, 120);
                game.setGameState(GameMain.STATE_TireConfig);
                break;
            case GameMain.STATE_TireConfig:
                updateTireConfig();
                break;
            case GameMain.STATE_TireConfig_Exit:
                // Drops the tire-screen background box so drawTireConfig rebuilds it next time.
                res.menuTireConfigBG = null;
                game.setGameState(GameMain.STATE_LoadLevel_Init);
                break;
            case GameMain.STATE_Pause_Init:
                res.initPauseMenuRes();
                currMenu = pauseMenu;
                currMenu.resetSelection();
                Res.menuWhiteBar.setAlpha(160);

                Res.menuBlackBar.setAlpha(170);
                // Box height is 20 pixels per row plus a tenth of the screen, capped at the screen
                // height. Example: 6 rows on a 320-high screen give 120 + 32 = 152.
                pauseBoxH = currMenu.getItemCount() * 20;
                pauseBoxH += Res.ScreenH / 10;

                if (pauseBoxH > Res.ScreenH) {
                    pauseBoxH = Res.ScreenH;
                }

                pauseBoxW = 0;
                // Box width is the widest row label in the big font, plus a tenth of the screen,
                // plus 16, capped at the screen width. On a 240-wide screen, a 100-pixel label
                // gives 140.
                for (int i = 0; i < currMenu.getItemCount(); i++) {
                    int lineWidth = res.fontWhiteBig.getLineWidth(res.txt[currMenu.getItem(i).getName()].toCharArray());
                    if (lineWidth > pauseBoxW) {
                        pauseBoxW = lineWidth;
                    }
                }

                pauseBoxW += Res.ScreenW / 10;
                pauseBoxW += 16;

                if (pauseBoxW > Res.ScreenW) {
                    pauseBoxW = Res.ScreenW;
                }

                game.setGameState(GameMain.STATE_Pause);
                break;
            case GameMain.STATE_Pause:
            case GameMain.STATE_Pause_Help:
                updatePause(delta);
                break;
            case GameMain.STATE_Pause_Exit:
                // Releases the pause resources and restores the main root as currMenu. No new
                // state is set here.
                res.releasePauseMenuRes();
                currMenu = mainMenu;
                break;
            case GameMain.STATE_LevelResult_Init:
                // The result screen is reached through the menu loader, which switches to
                // loadMenuNextState once loading is done.
                res.loadMenuNextState = GameMain.STATE_LevelResult;
                game.setGameState(GameMain.STATE_LoadMenu_Init);
                break;
            case GameMain.STATE_LevelResult:
                game.setGameState(GameMain.STATE_LevelResult_Exit);
                break;
            case GameMain.STATE_LevelResult_Exit:
                // The mode is read before releaseLevelCustom because the next step depends on it.
                // Quick races go back to setup, and championship races go on to the standings.
                if (game.getLevelCustom().gameMode == Level.LevelCustom.GameModeQuickRace) {
                    game.setGameState(GameMain.STATE_ChooseQuickRace_Init);
                } else if (game.getLevelCustom().gameMode == Level.LevelCustom.GameModeChampionship) {
                    game.setGameState(GameMain.STATE_ChampionshipResult_Init);
                }
                game.releaseLevelCustom();
                break;
            case GameMain.STATE_ChampionshipResult_Init:
                game.setGameState(GameMain.STATE_ChampionshipResult);
                break;
            case GameMain.STATE_ChampionshipResult:
                game.setGameState(GameMain.STATE_ChampionshipResult_Exit);
                break;
            case GameMain.STATE_ChampionshipResult_Exit:
                // Goes to the congratulations screen only when levelIndexRaceDay, set when
                // StartRace was chosen, equals 14. Otherwise the next race day is prepared.
                if (game.levelIndexRaceDay == 14) {
                    game.setGameState(GameMain.STATE_Congratulations);
                } else {
                    game.setGameState(GameMain.STATE_RaceDay_Init);
                }
                break;
            case GameMain.STATE_Congratulations:
                if (LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)
                        || LQKey.IsKeyPressed(LQKey.GK_NUM5)
                        || LQKey.IsKeyPressed(LQKey.GK_M)) {

                    game.setGameState(GameMain.STATE_RaceDay_Init);
                }
                break;
            case GameMain.STATE_Confirm_Init:
                Res.menuBlackBar.setAlpha(20);
                game.setGameState(GameMain.STATE_Confirm);

                break;
            case GameMain.STATE_Confirm:
                // Only the soft keys answer. The answer is applied by updateConfirmExit on the
                // next update.
                if (LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)) {
                    isConfirmed = true;
                    game.setGameState(GameMain.STATE_Confirm_Exit);
                } else if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
                    isConfirmed = false;
                    game.setGameState(GameMain.STATE_Confirm_Exit);
                }
                break;
            case GameMain.STATE_Confirm_Exit:
                updateConfirmExit();
                break;
            case GameMain.STATE_Confirm_ExitAll:
                // Accepting quits the application. The right soft key returns to the main menu
                // without reinitialising it.
                if (LQKey.IsKeyPressed(LQKey.GK_M)
                        || LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)) {
                    MainMIDlet.quitApp();
                }
                if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
                    game.setGameState(GameMain.STATE_MainMenu);
                }
                break;
            case GameMain.STATE_Help_Init:
                Res.menuWhiteBar.initFade(800, 50, 120);
                Res.menuBlackBar.setAlpha(140);
                // Help and about always open scrolled to the top.
                txtScrollPos = 0;
                game.setGameState(GameMain.STATE_Help);
                break;
            case GameMain.STATE_Help:
            case GameMain.STATE_About:
                updateHelpAbout();
                break;
            case GameMain.STATE_About_Init:
                // About sets a fixed bar alpha instead of restarting the pulse. updateHelpAbout
                // restarts the pulse only once fadeInOut reports true.
                Res.menuWhiteBar.setAlpha(140);
                Res.menuBlackBar.setAlpha(140);
                txtScrollPos = 0;
                game.setGameState(GameMain.STATE_About);
                break;
            case GameMain.STATE_Achievement:
                updateAchievement();
                break;
            case GameMain.STATE_AchievementDisplay:
                updateAchievementDisplay();
                break;
            default:
                break;
        }

    }

    /**
     * Can run all three phases in one call, so a phase change takes effect in the same frame.
     * logoTick is tested before delta is added: with a delta of 50 the tick reaches 2500 after 50
     * calls, and the fade out starts on the 51st.
     */
    private void updateLogo(int delta) {
        if (logoState == 0) {
            if (res.logoLqGfx.fadeIn()) {
                logoState++;
            }
        }

        if (logoState == 1) {
            if (logoTick >= 2500) {
                res.logoLqGfx.initFade(500);
                logoState++;
            }
            logoTick += delta;
        }

        if (logoState == 2) {
            if (res.logoLqGfx.fadeOut()) {
                game.setGameState(GameMain.STATE_Logo_Exit);
            }
        }
    }

    private void updateAchievement() {
        // Restarts the bar pulse each time a fade cycle ends, as the other list screens do.
        if (Res.menuWhiteBar.fadeInOut()) {
            Res.menuWhiteBar.initFade(800, 50, 120);
        }
        if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
            game.setGameState(GameMain.STATE_MainMenu_Init);
        }
        if (LQKey.IsKeyPressed(LQKey.GK_UP)) {
            // Up and down call the ItemList selection with both flags false. The visible window is
            // kept by ItemList.
            achievementMenu.selPrev(false, false);
        }
        if (LQKey.IsKeyPressed(LQKey.GK_DOWN)) {
            achievementMenu.selNext(false, false);
        }
        if (LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)
                || LQKey.IsKeyPressed(LQKey.GK_NUM5)
                || LQKey.IsKeyPressed(LQKey.GK_M)) {
            // Opens the detail page for the selected achievement. drawAchievementDisplay reads
            // achievementMenu's selection.
            game.setGameState(GameMain.STATE_AchievementDisplay);
        }
    }

    private void updateAchievementDisplay() {
        if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
            game.setGameState(GameMain.STATE_Achievement);
        }
    }

    /**
     * Shared by Help and About: keeps the bar pulsing, scrolls the text, and returns to the main
     * menu on the right soft key.
     */
    private void updateHelpAbout() {
        if (Res.menuWhiteBar.fadeInOut()) {
            Res.menuWhiteBar.initFade(800, 50, 120);
        }
        updateHelpAboutScrollBar();
        if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
            game.setGameState(GameMain.STATE_MainMenu_Init);
        }
    }

    private void updateHelpAboutScrollBar() {
        // Outside W128 the Help text never scrolls, while About and the pause help scroll on all
        // screens.
        if (!Res.isW128() && game.gameState == GameMain.STATE_Help) {
            return;
        } else if (LQKey.IsKeyHold(LQKey.GK_UP)) {
            // UP moves the text down 15 pixels and clamps at 0, the top.
            txtScrollPos += 15;
            if (txtScrollPos > 0) {
                txtScrollPos = 0;
            }
        }
        // DOWN is refused on W176 except in About. The limit is checked before subtracting, so the
        // offset can pass -(maxScrollPos - ScreenH/2) by up to 14. With maxScrollPos 600 and
        // ScreenH 320 the limit is -440, and from -435 one step reaches -450.
        if (LQKey.IsKeyHold(LQKey.GK_DOWN) && !(Res.isW176() && game.gameState != GameMain.STATE_About)) {
            if (txtScrollPos > -(maxScrollPos - Res.ScreenH / 2)) {
                txtScrollPos = txtScrollPos - 15;
            }
        }
    }

    /**
     * Handles the ghost-source list shown after choosing a ghost race. Only the GhostPersonal row
     * starts a race, and only when a ghost exists for the track chosen in row 1 of quickRaceMenu.
     */
    private void updateChooseQuickRaceGhost() {
        if (Res.menuWhiteBar.fadeInOut()) {
            Res.menuWhiteBar.initFade(800, 50, 120);
        }
        if (LQKey.IsKeyPressed(LQKey.GK_UP) || LQKey.IsKeyPressed(LQKey.GK_LEFT)) {
            currMenu.selPrev(true);

        } else if (LQKey.IsKeyPressed(LQKey.GK_DOWN) || LQKey.IsKeyPressed(LQKey.GK_RIGHT)) {
            currMenu.selNext(true);

        }

        if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
            currMenu = quickRaceMenu;
            game.setGameState(GameMain.STATE_ChooseQuickRace);

        }

        if (LQKey.IsKeyPressed(LQKey.GK_M) || LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)) {
            switch (currMenu.getSelectedItem().getName()) {
                case Txt.GhostPersonal:

                    if (quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Ghost && (!this.res.userProfile.hasGhostData(quickRaceMenu.getItem(1).getSelectedIndex()))) {

                        // Shows a message at y 136 and returns, leaving the player on this list.
                        game.msgt.addNewMessage(res.fontWhiteBig, res.txt[Txt.NoGhostSaved], true, -1);
                        game.msgt.msg[0].set_y(136);
                        return;
                    }
                    currMenu = quickRaceMenu;
                    GoLoadLevelInit();
                    game.isGhostDataFromOnLine = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts a quick race from quickRaceMenu's rows by position. Rows 0 and 1 give the type and
     * track indexes, rows 2 and 3 give the lap and opponent counts from their names, and row 4
     * gives the weather index. With the defaults this passes type 0, track 0, 3 laps, 2 opponents
     * and weather 0.
     */
    public void GoLoadLevelInit() {
        game.initLevelCustom(Level.LevelCustom.GameModeQuickRace, quickRaceMenu.getItem(0).getSelectedIndex(),
                quickRaceMenu.getItem(1).getSelectedIndex(),
                quickRaceMenu.getItem(2).getSelectedItem().getName(),
                quickRaceMenu.getItem(3).getSelectedItem().getName(),
                quickRaceMenu.getItem(4).getSelectedIndex());
        game.setGameState(GameMain.STATE_LoadLevel_Init);
    }

    /**
     * True while the current list is a Settings node, whether it was opened from the main menu or
     * from pause.
     */
    public boolean isStateSetting() {
        if (currMenu == null) {
            return false;
        } else if (currMenu.getName() == Txt.Settings) {
            return true;
        }
        return false;
    }

    /**
     * Main tree navigation. Left and right act as up and down, except on the Sound row, where they
     * do nothing and the method returns; that also skips the soft keys for that frame. Confirming
     * acts on the selected row's Txt id: some rows open their children, and others switch state or
     * toggle options.
     */
    private void updateMainMenu(int delta) {
        if (Res.menuWhiteBar.fadeInOut()) {
            Res.menuWhiteBar.initFade(800, 50, 120);
        }

        if (currMenu.getSelectedItem().getName() == Txt.Sound
                && (LQKey.IsKeyPressed(LQKey.GK_RIGHT) || LQKey.IsKeyPressed(LQKey.GK_LEFT))) {
            return;
        } else if (LQKey.IsKeyPressed(LQKey.GK_UP) || LQKey.IsKeyPressed(LQKey.GK_LEFT)) {
            currMenu.selPrev(true);
            if (roll_play != null) {
                roll_play.reset();
            }
            if (roll_training != null) {
                roll_training.reset();
            }
        } else if (LQKey.IsKeyPressed(LQKey.GK_DOWN) || LQKey.IsKeyPressed(LQKey.GK_RIGHT)) {
            currMenu.selNext(true);
            if (roll_play != null) {
                roll_play.reset();
            }
            if (roll_training != null) {
                roll_training.reset();
            }
        }

        if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
            // At the root nothing happens. Leaving Settings restarts the menu sound, which was
            // stopped on entry.
            if (currMenu.getParent() != null) {
                if (currMenu.getName() == Txt.Settings) {
                    Res.audioManager.PlaySound(Res.SND_MENU, -1);
                }
                currMenu = currMenu.getParent();

            }
        }

        if (LQKey.IsKeyPressed(LQKey.GK_M) || LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)) {
            switch (currMenu.getSelectedItem().getName()) {
                // Plain submenus: currMenu moves into the selected node.
                case Txt.Play:
                case Txt.Profile:
                case Txt.Training:

                    currMenu = currMenu.getSelectedItem();
                    break;
                case Txt.Settings:
                    // The menu sound is stopped while the settings list is open.
                    if (SOUND_OPEN && Res.audioManager != null) {
                        Res.audioManager.StopCurrentSound();
                    }
                    currMenu = currMenu.getSelectedItem();
                    break;
                case Txt.Help:
                    game.setGameState(GameMain.STATE_Help_Init);
                    break;
                case Txt.GetMoreGames:
                    MainMIDlet.instance.WebRequest(MainMIDlet.UrlGmg);
                    break;
                case Txt.About:
                    game.setGameState(GameMain.STATE_About_Init);
                    break;
                case Txt.Exit:
                    game.setGameState(GameMain.STATE_Confirm_ExitAll);
                    break;
                case Txt.Championship:
                    // The numeric gameMode is written only when a level customisation already
                    // exists. The championship tree is rebuilt so that its Continue entry matches
                    // the saved record.
                    game.isMiniGame = false;
                    if (game.getLevelCustom() != null) {
                        game.getLevelCustom().gameMode = 1;
                    }
                    this.createChampMenu(mainMenu.getItemByName(Txt.Play).getItemByName(Txt.Championship));
                    currMenu = currMenu.getSelectedItem();
                    break;
                case Txt.QuickRace:
                    game.isMiniGame = false;
                    if (game.getLevelCustom() != null) {
                        game.getLevelCustom().gameMode = 2;
                    }
                    currMenu = currMenu.getSelectedItem();
                    // When the bike colour cannot change, the bike page is skipped: the tire
                    // choices come straight from the QuickRace rows, and setup opens on its first
                    // row. Hardness is the chosen row's Txt id minus Txt.TireSoft. That gives 0, 1
                    // and 2 for soft, medium and hard only while those ids are consecutive in that
                    // order.
                    if (!Res.isCanChangeColor()) {
                        game.initBikeCustom((byte) currMenu.getItemByName(Txt.TireType).getSelectedIndex(),
                                (byte) (currMenu.getItemByName(Txt.TireHardness).getSelectedItem().getName() - Txt.TireSoft));
                        lastMenu = currMenu;
                        currMenu = quickRaceMenu;
                        currMenu.select(0);
                        isChooseQuickRace2 = false;
                        game.setGameState(GameMain.STATE_ChooseBike_Exit);
                    } else {
                        game.setGameState(GameMain.STATE_ChooseBike_Init);
                    }
                    break;
                case Txt.Vibration:
                    game.vibrationSwitch();
                    break;
                case Txt.Sound:
                    game.soundSwitch();
                    if (game.isSoundEnabled()) {
                        // Turning sound on plays a confirmation sound. Turning it off stops
                        // whatever is playing.
                        Res.audioManager.PlaySound(Res.SND_SOUND_ON, 1);
                    } else {
                        if (SOUND_OPEN && Res.audioManager != null) {
                            Res.audioManager.StopCurrentSound();
                        }
                    }
                    break;
                case Txt.NewChampionship:
                    // With a saved record the player must confirm the deletion first.
                    // updateConfirmExit then resets the record and starts the race day.
                    if (res.userProfile.hasChampionshipRecord()) {
                        confirmBoxTxt = Txt.SureToDelChampionshipRecord;
                        confirmBoxLastGameState = GameMain.STATE_MainMenu;
                        game.setGameState(GameMain.STATE_Confirm_Init);
                    } else {
                        // With no record to lose, it resets, rebuilds and enters the rebuilt New
                        // entry, which is the only child and therefore selected.
                        res.userProfile.resetChampRecord();
                        game.releaseLevelCustom();
                        this.createChampMenu(mainMenu.getItemByName(Txt.Play).getItemByName(Txt.Championship));
                        currMenu = currMenu.getSelectedItem();
                        game.setGameState(GameMain.STATE_RaceDay_Init);
                    }
                    break;
                case Txt.ContinueChampionship:
                    currMenu = currMenu.getSelectedItem();
                    game.setGameState(GameMain.STATE_RaceDay_Init);
                    break;
                case Txt.TrainingAcc:
                case Txt.TrainingBrake:
                case Txt.TrainingWheelies:
                case Txt.TrainingZigzaging:
                case Txt.TrainingMiniCircuit:
                    // Free training runs a mini game directly. The menu goes back to the root, so
                    // returning lands on the main menu unless setBackMiniGame moves it.
                    game.isMiniGame = true;
                    game.smallGameName = currMenu.getSelectedItem().getName();
                    currMenu = mainMenu;
                    game.setGameState(GameMain.STATE_SmallGame_Init);
                    break;
                case Txt.Back:
                    currMenu = currMenu.getParent();
                    break;
                case Txt.HighScore:
                    // The track list becomes currMenu, so updateHighScore and drawHighScore use
                    // its selection as the track index.
                    currMenu = currMenu.getSelectedItem();
                    game.setGameState(GameMain.STATE_HighScore_Init);
                    break;
                case Txt.AchievementName:
                    game.setGameState(GameMain.STATE_Achievement);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Pause screen. In the help sub-state only scrolling and Back work. Otherwise confirm is
     * handled before movement, and movement steps over RESTART when the game cannot restart,
     * keeping the highlight on a drawn row.
     */
    private void updatePause(int delta) {
        if (game.gameState == GameMain.STATE_Pause_Help) {
            updateHelpAboutScrollBar();

            if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
                game.setGameState(GameMain.STATE_Pause);
            }

        } else {
            if (LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT) || LQKey.IsKeyPressed(LQKey.GK_M) || LQKey.IsKeyPressed(LQKey.GK_NUM5)) {
                switch (currMenu.getSelectedItem().getName()) {
                    case Txt.Settings:
                        currMenu = currMenu.getSelectedItem();
                        break;
                    case Txt.Help:
                        game.setGameState(GameMain.STATE_Pause_Help);
                        txtScrollPos = 0;
                        break;
                    case Txt.Vibration:
                        game.vibrationSwitch();
                        break;
                    case Txt.Sound:
                        game.soundSwitch();
                        break;
                    case Txt.ReturnToGame:
                        // Resumes the race: frees the pause resources, calls level.pause(), and
                        // clears the keys so the level does not see the same press again.
                        res.releasePauseMenuRes();
                        game.getLevel().pause();
                        game.setGameState(GameMain.STATE_Level);
                        LQKey.ClearKey();
                        break;
                    case Txt.QuitRace:
                        // Quitting and restarting both ask first. confirmBoxLastGameState brings a
                        // No answer back to the pause screen.
                        confirmBoxTxt = Txt.SureToQuitRace;
                        confirmBoxLastGameState = GameMain.STATE_Pause;
                        game.setGameState(GameMain.STATE_Confirm_Init);
                        break;
                    case Txt.QuitGame:
                        confirmBoxTxt = Txt.SureToQuitGame;
                        confirmBoxLastGameState = GameMain.STATE_Pause;
                        game.setGameState(GameMain.STATE_Confirm_Init);
                        break;
                    case Txt.Back:
                        if (currMenu.getParent() != null) {
                            currMenu = currMenu.getParent();
                        }
                        break;
                    case Txt.RESTART:
                        confirmBoxTxt = Txt.SureToRestart;
                        confirmBoxLastGameState = GameMain.STATE_Pause;
                        game.setGameState(GameMain.STATE_Confirm_Init);
                        break;
                    default:
                        break;
                }
            }

            if (LQKey.IsKeyPressed(LQKey.GK_UP) || LQKey.IsKeyPressed(LQKey.GK_LEFT)) {
                currMenu.selPrev(true);
                // One extra step in the same direction skips the hidden RESTART row. If RESTART is
                // the first row, this wraps around.
                if (currMenu.getSelectedItem().getName() == Txt.RESTART && !game.isCanRestart()) {
                    currMenu.selPrev(true);
                }

            } else if (LQKey.IsKeyPressed(LQKey.GK_DOWN) || LQKey.IsKeyPressed(LQKey.GK_RIGHT)) {
                currMenu.selNext(true);
                if (currMenu.getSelectedItem().getName() == Txt.RESTART && !game.isCanRestart()) {
                    currMenu.selNext(true);
                }
            }

            if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
                // Right soft at the pause root resumes like ReturnToGame, but without clearing
                // keys. In a submenu it goes up one level.
                if (currMenu.getParent() == null) {
                    res.releasePauseMenuRes();
                    game.getLevel().pause();
                    game.setGameState(GameMain.STATE_Level);
                } else {
                    currMenu = currMenu.getParent();
                }
            }
        }

    }

    /**
     * Bike page for quick race; currMenu is the QuickRace node with rows for colour, tire type and
     * hardness. Up and down change rows, and left and right change the value in the current row. A
     * change on the colour row recolours the bike and rider textures.
     */
    private void updateChooseBike() {
        if (Res.menuWhiteBar.fadeInOut()) {
            Res.menuWhiteBar.initFade(800, 50, 120);
        }
        if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {

            // Back goes to the Play list, the parent of QuickRace.
            currMenu = currMenu.getParent();
            game.setGameState(GameMain.STATE_MainMenu_Init);
        }

        if (LQKey.IsKeyPressed(LQKey.GK_M) || LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)) {

            // Stores the tire choices before race setup; hardness follows the same Txt.TireSoft
            // rule as in updateMainMenu.
            game.initBikeCustom((byte) currMenu.getItemByName(Txt.TireType).getSelectedIndex(),
                    (byte) (currMenu.getItemByName(Txt.TireHardness).getSelectedItem().getName() - Txt.TireSoft));
            // Saves the bike node so race setup can return to it, then opens setup on its first
            // page and first row.
            lastMenu = currMenu;
            currMenu = quickRaceMenu;

            currMenu.select(0);
            isChooseQuickRace2 = false;
            game.setGameState(GameMain.STATE_ChooseBike_Exit);
        }
        isChangingColor = 0;
        if (LQKey.IsKeyPressed(LQKey.GK_LEFT)) {
            currMenu.getSelectedItem().selPrev(true);
            if (currMenu.getSelectedIndex() == 0) {
                isChangingColor = 1;
            }

        } else if (LQKey.IsKeyPressed(LQKey.GK_RIGHT)) {
            currMenu.getSelectedItem().selNext(true);
            if (currMenu.getSelectedIndex() == 0) {
                isChangingColor = 1;
            }
        }
        if (LQKey.IsKeyPressed(LQKey.GK_UP)) {
            currMenu.selPrev(true);
        } else if (LQKey.IsKeyPressed(LQKey.GK_DOWN)) {
            currMenu.selNext(true);
        }

        // Loads the palettes stored for the chosen colour index into the buffered bike and rider
        // textures. It then reattaches them to the bike mesh and to every human mesh.
        if (isChangingColor > 0) {
            this.bikeColorIndex = currMenu.getItemByName(Txt.ChooseBikeColor).getSelectedIndex();
            res.bufferedBikeTexture.updatePalette(res.bikePalettesFromFile[bikeColorIndex]);
            res.bufferedHumanTexture.updatePalette(res.humanPalettesFromFile[bikeColorIndex]);
            res.bikeMesh.getAppearance().getTexture().set(res.bufferedBikeTexture);
            for (int i = 0; i < res.humanMeshes.length; i++) {
                res.humanMeshes[i].getAppearance().getTexture().set(res.bufferedHumanTexture);
            }
        }
    }

    private void updateHighScore() {
        // Left and right cycle through the tracks. The selected index is the track shown by
        // drawHighScore.
        if (LQKey.IsKeyPressed(LQKey.GK_LEFT)) {
            currMenu.selPrev(true);
        } else if (LQKey.IsKeyPressed(LQKey.GK_RIGHT)) {
            currMenu.selNext(true);
        }
        if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
            // Goes back without reinitialising the main menu, and restores the parent of the track
            // list.
            game.setGameState(GameMain.STATE_MainMenu);
            currMenu = currMenu.getParent();
        }
    }

    /**
     * Race setup. On W128 and W176 the first confirm moves to page two and the second starts the
     * race; right soft on page two goes back to page one. Changing the race type locks or unlocks
     * dependent rows. With Elimination, the lap row is kept equal to the opponent row.
     */
    private void updateChooseQuickRace(int delta) {
        if (Res.menuWhiteBar.fadeInOut()) {
            Res.menuWhiteBar.initFade(800, 50, 120);
        }
        if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
            if (Res.isW128() || Res.isW176()) {
                if (isChooseQuickRace2) {
                    isChooseQuickRace2 = false;
                    quickRaceMenu.select(0);
                } else {
                    // Without colour choice the bike page does not exist, so back returns to the
                    // Play list. Otherwise it reopens the bike page with the saved node.
                    if (!Res.isCanChangeColor()) {
                        currMenu = mainMenu.getItemByName(Txt.Play);
                        game.setGameState(GameMain.STATE_MainMenu_Init);
                    } else {
                        game.setGameState(GameMain.STATE_ChooseBike_Init);
                        currMenu = lastMenu;
                    }
                }
            } else {
                if (!Res.isCanChangeColor()) {
                    currMenu = mainMenu.getItemByName(Txt.Play);
                    game.setGameState(GameMain.STATE_MainMenu_Init);
                } else {
                    game.setGameState(GameMain.STATE_ChooseBike_Init);
                    currMenu = lastMenu;
                }
            }
        }


        if (LQKey.IsKeyPressed(LQKey.GK_M) || LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)) {
            if ((Res.isW128() || Res.isW176()) && !isChooseQuickRace2) {
                isChooseQuickRace2 = true;
                // Page two opens on the first row that can be chosen: laps; or opponents with
                // Elimination, since laps are locked; or weather with Ghost, since laps and
                // opponents are both locked. select on a disabled row fails and keeps the previous
                // selection, so the later calls take over.
                quickRaceMenu.select(2);

                if (quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Elimination) {
                    quickRaceMenu.select(3);
                } else if (quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Ghost) {
                    quickRaceMenu.select(4);
                }
            } else {
                // Resets the page so the next visit starts on page one.
                isChooseQuickRace2 = false;
                quickRaceMenu.select(0);
                startGame();
            }
        }

        // Left and right change the value in the selected row, wrapping around.
        if (LQKey.IsKeyPressed(LQKey.GK_LEFT)) {
            quickRaceMenu.getSelectedItem().selPrev(true);
        } else if (LQKey.IsKeyPressed(LQKey.GK_RIGHT)) {
            quickRaceMenu.getSelectedItem().selNext(true);
        }

        // changing the race type enables or disables the dependent options
        if (LQKey.IsKeyPressed(LQKey.GK_LEFT)
                || LQKey.IsKeyPressed(LQKey.GK_RIGHT)) {
            // Elimination forces at least one opponent and locks the lap row. Ghost forces one
            // lap and no opponents and locks both rows. Any other type unlocks everything.
            if (quickRaceMenu.getSelectedItem().getName() == Txt.TypeOfRace) {
                if (quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Elimination) {
                    if (quickRaceMenu.getItemByName(Txt.Opponents).getSelectedIndex() == 0) {
                        quickRaceMenu.getItemByName(Txt.Opponents).selNext(true);
                    }
                    // selNext and selPrev skip disabled items, so disabling index 0 keeps at least
                    // one opponent chosen while Elimination is active.
                    quickRaceMenu.getItemByName(Txt.Opponents).getItem(0).disable();
                } else {
                    quickRaceMenu.getItemByName(Txt.Opponents).getItem(0).enable();
                }
                if (quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Elimination || quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Ghost) {
                    quickRaceMenu.getItemByName(Txt.Laps).disable();
                } else {
                    quickRaceMenu.getItemByName(Txt.Laps).enable();
                }
                if (quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Ghost) {

                    // Ghost races use lap index 0 and opponent index 0, which means one lap and no
                    // opponents. These select calls target the rows' children, which are enabled
                    // at this point.
                    quickRaceMenu.getItemByName(Txt.Laps).select(0);
                    quickRaceMenu.getItemByName(Txt.Opponents).disable();
                    quickRaceMenu.getItemByName(Txt.Opponents).select(0);
                } else {
                    quickRaceMenu.getItemByName(Txt.Opponents).enable();
                }
            }
        }
        // in this race type the lap selection follows the opponent selection
        if (quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Elimination) {
            MenuItem lapMenu = quickRaceMenu.getItemByName(Txt.Laps);
            MenuItem opponentsMenu = quickRaceMenu.getItemByName(Txt.Opponents);

            // Moves the lap row by the difference in indexes, one step at a time. Lap items are
            // never disabled, so each step moves exactly one index. Example: opponents on index 2
            // and laps on 0 give an offset of 2; two selNext calls leave laps on index 2, three
            // laps for two opponents.
            int offset = opponentsMenu.getSelectedIndex() - lapMenu.getSelectedIndex();

            if (offset > 0) {

                while (offset > 0) {
                    lapMenu.selNext(true);
                    offset--;
                }
            } else if (offset < 0) {

                while (offset < 0) {
                    lapMenu.selPrev(true);
                    offset++;
                }
            }
        }
        // Taken after this frame's value changes and before any row movement.
        int indexSelected = quickRaceMenu.getSelectedIndex();
        if (LQKey.IsKeyPressed(LQKey.GK_UP)) {
            if (Res.isW128() || Res.isW176()) {
                if (isChooseQuickRace2) {
                    // On page two, UP is ignored with Ghost, where only weather is open, and with
                    // Elimination on the opponent row, since laps above it are locked. Otherwise
                    // it moves up only while above row 2, without wrapping. && binds tighter than
                    // ||, so the row test applies only to Elimination.
                    if (quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Ghost
                            || (quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Elimination)
                            && indexSelected == 3) {
                    } else if (indexSelected > 2) {
                        currMenu.selPrev(false);
                    }
                } else {
                    currMenu.selPrev(false);
                }
            } else {

                currMenu.selPrev(true);
            }
        } else if (LQKey.IsKeyPressed(LQKey.GK_DOWN)) {
            if (Res.isW128() || Res.isW176()) {
                // On page one, DOWN goes only from row 0 to row 1, so page one never reaches the
                // rows drawn on page two.
                if (isChooseQuickRace2) {
                    currMenu.selNext(false);
                } else if (indexSelected < 1) {
                    currMenu.selNext(false);
                }
            } else {

                // Large screens show all rows, so movement wraps and skips disabled rows.
                currMenu.selNext(true);
            }
        }
    }

    /**
     * Restarts after the player confirms from pause, by mode. Training re-enters the small game,
     * and a championship race reloads through TireConfig_Exit with the tires already chosen. A
     * quick race starts again from the current setup rows.
     */
    private void restart() {
        if (game.isTrainingMode()) {
            if (game.isMiniGame) {
                game.isMiniGame = true;
                // A free-training mini game also points the menu back at the main root, as when it
                // was first started.
                currMenu = mainMenu;
                game.setGameState(GameMain.STATE_SmallGame_Init);
            } else if (!game.isMiniGame) {
                game.isMiniGame = false;
                game.setGameState(GameMain.STATE_SmallGame_Init);
            }
        } else if (game.isChampionshipMode()) {
            game.setGameState(GameMain.STATE_TireConfig_Exit);
        } else if (game.isQuickRaceMode()) {
            startGame();
        }
    }

    /**
     * Same ghost requirement as updateChooseQuickRaceGhost. Other race types load at once.
     */
    private void startGame() {

        if (quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Ghost) {

            if (quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Ghost && (!this.res.userProfile.hasGhostData(quickRaceMenu.getItem(1).getSelectedIndex()))) {

                game.msgt.addNewMessage(res.fontWhiteBig, res.txt[Txt.NoGhostSaved], true, -1);
                game.msgt.msg[0].set_y(136);
                // Stays on setup with the message instead of loading a race that has no ghost to
                // follow.
                return;
            }
            currMenu = quickRaceMenu;
            GoLoadLevelInit();
            game.isGhostDataFromOnLine = false;
        } else {
            GoLoadLevelInit();
        }
    }

    /**
     * Race-day list of StartRace, Training and MotoEnhance. Training, at index 1, is never drawn,
     * and movement steps over it. From StartRace, DOWN lands on Training and steps again to
     * MotoEnhance, while UP wraps straight to MotoEnhance.
     */
    private void updateRaceDay() {
        if (Res.menuWhiteBar.fadeInOut()) {
            Res.menuWhiteBar.initFade(800, 50, 120);
        }
        if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
            // Back returns to the championship node, the parent of the race-day list.
            game.setGameState(GameMain.STATE_MainMenu_Init);
            currMenu = currMenu.getParent();
        }

        if (LQKey.IsKeyPressed(LQKey.GK_UP)) {
            currMenu.selPrev(true);
            if (currMenu.getSelectedItem().getName() == Txt.Training) {
                currMenu.selPrev(true);
            }
        } else if (LQKey.IsKeyPressed(LQKey.GK_DOWN)) {
            currMenu.selNext(true);
            if (currMenu.getSelectedItem().getName() == Txt.Training) {
                currMenu.selNext(true);
            }
        }

        if (LQKey.IsKeyPressed(LQKey.GK_M) || LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)) {
            switch (currMenu.getSelectedItem().getName()) {
                case Txt.Training:
                    // Training and MotoEnhance both make their child list current, so the screen
                    // they open can read it and go back with getParent.
                    currMenu = currMenu.getSelectedItem();
                    game.setGameState(GameMain.STATE_Training_Init);
                    break;
                case Txt.StartRace:
                    // Records the race index now. STATE_ChampionshipResult_Exit compares it to
                    // decide whether the championship is over.
                    game.levelIndexRaceDay = res.userProfile.getChampLevel();
                    game.setGameState(GameMain.STATE_TireConfig_Init);
                    break;
                case Txt.MotoEnhance:
                    currMenu = currMenu.getSelectedItem();
                    game.setGameState(GameMain.STATE_MotoEnhance_Init);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Tire choice for a championship race. The values are written directly into the player's bike
     * customisation: type wraps in 0..1 and hardness in 0..2. Confirm goes to TireConfig_Exit and
     * on to loading the level, and back returns to the race day.
     */
    private void updateTireConfig() {
        if (Res.menuWhiteBar.fadeInOut()) {
            Res.menuWhiteBar.initFade(800, 50, 120);
        }

        if (LQKey.IsKeyPressed(LQKey.GK_LEFT)) {
            // There are two columns, so moving past either end wraps to the other.
            tireConfigChosenIndex--;
            if (tireConfigChosenIndex < 0) {
                tireConfigChosenIndex = 1;
            }
        }
        if (LQKey.IsKeyPressed(LQKey.GK_RIGHT)) {
            tireConfigChosenIndex++;
            if (tireConfigChosenIndex > 1) {
                tireConfigChosenIndex = 0;
            }
        }

        if (LQKey.IsKeyPressed(LQKey.GK_UP)) {
            if (tireConfigChosenIndex == 0) {
                game.getPlayerBikeCustom().tireType--;
                if (game.getPlayerBikeCustom().tireType < 0) {
                    game.getPlayerBikeCustom().tireType = 1;
                }
            } else if (tireConfigChosenIndex == 1) {
                game.getPlayerBikeCustom().tireHardness--;
                if (game.getPlayerBikeCustom().tireHardness < 0) {
                    game.getPlayerBikeCustom().tireHardness = 2;
                }
            }
        }
        if (LQKey.IsKeyPressed(LQKey.GK_DOWN)) {
            if (tireConfigChosenIndex == 0) {
                game.getPlayerBikeCustom().tireType++;
                if (game.getPlayerBikeCustom().tireType > 1) {
                    game.getPlayerBikeCustom().tireType = 0;
                }
            } else if (tireConfigChosenIndex == 1) {
                game.getPlayerBikeCustom().tireHardness++;
                if (game.getPlayerBikeCustom().tireHardness > 2) {
                    game.getPlayerBikeCustom().tireHardness = 0;
                }
            }
        }

        if (LQKey.IsKeyPressed(LQKey.GK_M)
                || LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)) {
            game.setGameState(GameMain.STATE_TireConfig_Exit);
        }

        if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
            game.setGameState(GameMain.STATE_RaceDay_Init);
        }
    }

    /**
     * Bike upgrade screen, working on tmpBikePoints and tmpBikeProperties. Nothing reaches the
     * profile until the left soft key. Backing out leaves the copies to be reloaded on the next
     * visit.
     */
    private void updateBikeEnhance() {
        if (Res.menuWhiteBar.fadeInOut()) {
            Res.menuWhiteBar.initFade(800, 50, 120);
        }

        if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
            currMenu = currMenu.getParent();
            game.setGameState(GameMain.STATE_RaceDay_Init);
        }

        if (LQKey.IsKeyPressed(LQKey.GK_UP)) {
            currMenu.selPrev(true);
        }
        if (LQKey.IsKeyPressed(LQKey.GK_DOWN)) {
            currMenu.selNext(true);
        }

        if (LQKey.IsKeyPressed(LQKey.GK_M)) {
            // Each press buys one level of the selected property, provided the level is below 20
            // and the profile's price for the next level fits. Example: 30 points and a price of
            // 12 leave 18 points and raise the level by one.
            int propertyIndex = currMenu.getSelectedIndex();
            int neededPoints = res.userProfile.getNeededPoints(propertyIndex, tmpBikeProperties[currMenu.getSelectedIndex()]);
            if ((tmpBikeProperties[currMenu.getSelectedIndex()] < 20)
                    && (neededPoints <= tmpBikePoints)) {
                tmpBikePoints -= neededPoints;
                tmpBikeProperties[currMenu.getSelectedIndex()]++;
            }
        }

        if (LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)) {
            // Commits the points and the four levels in the same order as the working array, then
            // saves. STATE_MotoEnhance_Init read them by indexes 0..3, so BikeSpeed, BikeAcc,
            // BikeHandling and BikeBrake must name those same indexes.
            res.userProfile.setBikeProperty(Profile.BikePoints, (tmpBikePoints));
            res.userProfile.setBikeProperty(Profile.BikeSpeed, tmpBikeProperties[0]);
            res.userProfile.setBikeProperty(Profile.BikeAcc, tmpBikeProperties[1]);
            res.userProfile.setBikeProperty(Profile.BikeHandling, tmpBikeProperties[2]);
            res.userProfile.setBikeProperty(Profile.BikeBrake, tmpBikeProperties[3]);
            res.userProfile.saveBikeProperty();
            currMenu = currMenu.getParent();
            game.setGameState(GameMain.STATE_RaceDay_Init);
        }
    }

    /**
     * Championship training list. Confirming runs the chosen small game as race-day training,
     * which is why isMiniGame is cleared.
     */
    private void updateTraining() {
        if (Res.menuWhiteBar.fadeInOut()) {
            Res.menuWhiteBar.initFade(800, 50, 120);
        }

        if (LQKey.IsKeyPressed(LQKey.GK_RIGHT_SOFT)) {
            currMenu = currMenu.getParent();
            game.setGameState(GameMain.STATE_RaceDay_Init);
        }
        if (LQKey.IsKeyPressed(LQKey.GK_UP) || LQKey.IsKeyPressed(LQKey.GK_LEFT)) {
            currMenu.selPrev(true);
            if (roll_play != null) {
                roll_play.reset();
            }
            if (roll_training != null) {
                roll_training.reset();
            }
        } else if (LQKey.IsKeyPressed(LQKey.GK_DOWN) || LQKey.IsKeyPressed(LQKey.GK_RIGHT)) {
            currMenu.selNext(true);
            if (roll_play != null) {
                roll_play.reset();
            }
            if (roll_training != null) {
                roll_training.reset();
            }
        }
        if (LQKey.IsKeyPressed(LQKey.GK_M) || LQKey.IsKeyPressed(LQKey.GK_LEFT_SOFT)) {
            game.isMiniGame = false;
            game.smallGameName = currMenu.getSelectedItem().getName();
            currMenu = currMenu.getParent();
            game.setGameState(GameMain.STATE_SmallGame_Init);
        }
    }

    /**
     * The race-day list is the selected child of the championship node: Continue or New.
     */
    private MenuItem getRaceDayMenu() {
        return mainMenu.getItemByName(Txt.Play).getItemByName(Txt.Championship).getSelectedItem();
    }

    /**
     * Puts the menu back on the free-training list, for callers returning from a mini game.
     */
    public void setBackMiniGame() {
        currMenu = mainMenu.getItemByName(Txt.Play).getItemByName(Txt.Training);
    }

    /**
     * Applies the confirm answer. Yes from pause first frees the pause resources, and the action
     * then follows confirmBoxTxt. No resumes the stored state when it is the main menu or pause.
     */
    private void updateConfirmExit() {
        if (isConfirmed) {
            switch (confirmBoxLastGameState) {
                case GameMain.STATE_Pause:
                    res.releasePauseMenuRes();
                    break;
                default:
                    break;
            }

            switch (confirmBoxTxt) {
                case Txt.SureToDelChampionshipRecord:
                    // Clears the record and rebuilds the championship tree. The currMenu set here
                    // is replaced in STATE_RaceDay_Init by the race-day list.
                    res.userProfile.resetChampRecord();
                    this.createChampMenu(mainMenu.getItemByName(Txt.Play).getItemByName(Txt.Championship));
                    game.releaseLevelCustom();
                    currMenu = currMenu.getItemByName(Txt.ContinueChampionship);
                    game.setGameState(GameMain.STATE_RaceDay_Init);
                    break;
                case Txt.SureToQuitGame:
                    MainMIDlet.quitApp();
                    break;
                case Txt.SureToQuitRace:
                    // Leaving a race tears down the pause menu, the level and the customisation.
                    // It then returns through the menu loader to the Play list, with its first row
                    // selected.
                    currMenu = mainMenu.getItemByName(Txt.Play);
                    res.loadMenuNextState = GameMain.STATE_MainMenu_Init;
                    confirmBoxTxt = Txt.SureToQuitRace;
                    confirmBoxLastGameState = GameMain.STATE_Pause;
                    res.releasePauseMenuRes();
                    res.releaseLevel();
                    game.releaseLevelCustom();
                    currMenu = mainMenu.getItemByName(Txt.Play);
                    currMenu.select(0);
                    game.setGameState(GameMain.STATE_LoadMenu_Init);
                    break;
                case Txt.SureToRestart:
                    restart();
                    break;
                default:
                    break;
            }
        } else {
            switch (confirmBoxLastGameState) {
                case GameMain.STATE_MainMenu:
                case GameMain.STATE_Pause:
                    game.setGameState(confirmBoxLastGameState);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tells the profile about the finished championship and rebuilds the tree, so its entries
     * follow the new record state.
     */
    public void champYet() {
        res.userProfile.champYet();
        this.createChampMenu(mainMenu.getItemByName(Txt.Play).getItemByName(Txt.Championship));

    }

    /**
     * Draws the screen for the current state. The two result states are not drawn; as in update,
     * they only move on to their exit states.
     */
    public void draw(Graphics g) {
        fixLoading = false;

        switch (game.gameState) {
            case GameMain.STATE_Logo:
                drawLogo(g);
                break;
            case GameMain.STATE_EnableSound:
                drawEnableSound(g);
                break;
            case GameMain.STATE_Cover:
                drawCover(g);
                break;
            case GameMain.STATE_MainMenu:
                drawMainMenu(g);
                break;
            case GameMain.STATE_LoadStaticRes:
            case GameMain.STATE_LoadLevel:
            case GameMain.STATE_LoadMenu:
                drawLoading(g);
                break;
            case GameMain.STATE_ChooseBike:
                drawChooseBike(g);
                break;
            case GameMain.STATE_ChooseQuickRace:
                if (!isChooseQuickRace2) {
                    drawChooseQuickRace(g);
                } else {
                    drawChooseQuickRace2(g);
                }
                break;
            case GameMain.STATE_ChooseQuickRace_Ghost:
                drawQuickRaceGhost(g);
                break;
            case GameMain.STATE_HighScore:
                drawHighScore(g);
                break;
            case GameMain.STATE_RaceDay:
                drawRaceDay(g);
                break;
            case GameMain.STATE_MotoEnhance:
                drawBikeEnhance(g);
                break;
            case GameMain.STATE_Training:
                drawTraining(g);
                break;
            case GameMain.STATE_TireConfig:
                drawTireConfig(g);
                break;
            case GameMain.STATE_Pause:
            case GameMain.STATE_Pause_Help:
                drawPause(g);
                break;
            case GameMain.STATE_LevelResult:
                game.setGameState(GameMain.STATE_LevelResult_Exit);
                break;
            case GameMain.STATE_ChampionshipResult:
                game.setGameState(GameMain.STATE_ChampionshipResult_Exit);
                break;
            case GameMain.STATE_Congratulations:
                drawCongratulations(g);
                break;
            case GameMain.STATE_Confirm:
                drawConfirm(g);
                break;
            case GameMain.STATE_Confirm_ExitAll:
                drawConfirmExitAll(g);
                break;
            case GameMain.STATE_Help:
            case GameMain.STATE_About:
                drawHelpAbout(g);
                break;
            case GameMain.STATE_Achievement:
                drawAchievement(g);
                break;
            case GameMain.STATE_AchievementDisplay:
                drawAchievementDisplay(g);
                break;
            default:
                break;
        }
    }

    private void drawLogo(Graphics g) {
        // Fills the screen with a fixed colour and centres the fading logo.
        g.setColor(0x700A31);
        g.fillRect(Res.ScreenX, Res.ScreenY, Res.ScreenW, Res.ScreenH);
        res.logoLqGfx.draw(g, Res.ScreenW / 2, Res.ScreenH / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void drawEnableSound(Graphics g) {
        g.setColor(0x101E4A);
        g.fillRect(Res.ScreenX, Res.ScreenY, Res.ScreenW, Res.ScreenH);

        res.fontWhiteBig.drawString(g, res.txt[Txt.ENABLESOUND], 10, Res.ScreenH / 3, Res.ScreenW - 20, Res.ScreenH, Graphics.HCENTER | Graphics.TOP, true);

        drawButtons(g, Txt.Yes, Txt.No);

    }

    /**
     * Loading screen with a progress bar. loadingTick is raised by one up to four times per frame
     * and held at 100, so from 0 the bar fills in about 25 frames. Example on a 240x320 screen:
     * the bar starts at x 48, y 265 and is 144 wide; a tick of 50 fills 72 pixels.
     */
    private void drawLoading(Graphics g) {
        fixLoading = true;
        for (int i = 0; i < 4; i++) {
            if (res.loadingTick < 100) {
                res.loadingTick++;
            }
            if (res.loadingTick > 100) {
                res.loadingTick = 100;
            }
        }

        // On SBmemory and HI screens the background image is dropped and the screen is filled
        // black instead.
        if (Res.isSBmemory() || Res.isHI()) {
            res.menuBgGfx = null;
            g.setColor(0);
            g.fillRect(0, 0, 600, 600);
        } else {
            res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

        int x = Res.ScreenW / 5;
        int y = Res.ScreenH / 6 * 5;

        int w = Res.ScreenW / 5 * 3;
        int h = 6;

        UI.drawMessageBox(g, Res.menuWhiteBar, x - 9, y - 8, w + 17, h + 17, 0, 0, 0);

        Res.resetClip(g);
        g.setColor(0xffffff);
        g.fillRect(x, y, res.loadingTick * w / 100, h);
        g.drawRect(x - 2, y - 2, w + 3, h + 3);


        res.fontWhiteMid.drawString(g, res.txt[Txt.Loading], Res.ScreenW / 2,
                y - 6, Graphics.HCENTER | Graphics.BOTTOM);

        if (game.gameState == GameMain.STATE_LoadLevel) {
            int levelIndex = game.getLevelIndex();
            int Y = 72;

            if (Res.is352x416()) {
                Y = 140;
            }
            // Race types other than the five training types show the track thumbnail, country and
            // name. Training types show only the Training label.
            if (game.getLevelCustom().typeOfRace != Level.LevelCustom.RaceTypeAcceleration
                    && game.getLevelCustom().typeOfRace != Level.LevelCustom.RaceTypeBrake
                    && game.getLevelCustom().typeOfRace != Level.LevelCustom.RaceTypeMiniCircuit
                    && game.getLevelCustom().typeOfRace != Level.LevelCustom.RaceTypeWheelie
                    && game.getLevelCustom().typeOfRace != Level.LevelCustom.RaceTypeZigZag) {

                res.load_menuCircuitThumb();

                if (Res.isW128()) {
                    Y = 8;
                } else if (Res.isW176()) {
                    Y = 48;
                }

                // The thumbnail image is a strip of 15 equal cells, one per track, and the level
                // index picks the cell. Example: a 600-wide strip gives 40-pixel cells, and level
                // 3 starts at x 120.
                int gridWidth = res.menuCircuitThumb.getWidth() / 15;

                res.load_menuAlphaCircuitBG();
                res.menuAlphaCircuitBG.draw(g, Res.ScreenW / 2, Y + res.menuCircuitThumb.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

                res.menuCircuitThumb.draw(g, Res.ScreenW / 2, Y, game.getLevelIndex() * gridWidth, 0, gridWidth, res.menuCircuitThumb.getHeight(),
                        Graphics.HCENTER | Graphics.TOP);


                Y += res.menuAlphaCircuitBG.getHeight();
                Y += res.fontWhiteMid.getFontHeight() + res.fontWhiteMid.getLineSpacing();
                if (Res.isW128()) {
                    Y -= 16;
                }


                res.fontWhiteMid.drawString(g, res.txt[Txt.TrackCountries[levelIndex]], Res.ScreenW / 2, Y,
                        Graphics.HCENTER | Graphics.TOP);
                Y += 15;

                res.fontWhiteMid.drawString(g, res.txt[Txt.TrackNames[levelIndex]], Res.ScreenW / 2, Y,
                        Graphics.HCENTER | Graphics.TOP);

            } else {
                if (Res.isW128()) {
                    Y -= 40;
                } else {
                    Y += 40;
                }
                res.fontWhiteMid.drawString(g, res.txt[Txt.Training], Res.ScreenW / 2, Y,
                        Graphics.HCENTER | Graphics.TOP);

            }
        }
    }

    private void drawCover(Graphics g) {

        res.menuCoverGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        // Cycles through 0..13, and the prompt is shown while the count is below 10, so it is on
        // for 10 frames and off for 4.
        coverTick = (++coverTick) % 14;

        if (coverTick < 10) {
            res.fontWhiteBig.drawString(g, res.txt[Txt.PressCenter], Res.ScreenW / 2, 301,
                    Graphics.HCENTER | Graphics.BOTTOM, true);
        }

        res.load_CopyRight();
        res.CopyRight.draw(g, 120, 314, Graphics.BOTTOM | Graphics.HCENTER);

    }

    private void drawConfirmExitAll(Graphics g) {
        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        res.fontWhiteBig.drawString(g, res.txt[Txt.SureToQuitGame], 0, 160, 240, 320, Graphics.HCENTER | Graphics.TOP, true);
        drawButtons(g, Txt.Yes, Txt.No);
    }

    /**
     * Draws the current main-tree list. Rows are centred vertically, with fixed positions for the
     * Training and Play lists, and the selected row gets a highlight box. Sound and Vibration rows
     * show their state, and the Play list adds a description box for the selected entry.
     */
    private void drawMainMenu(Graphics g) {
        if (res.menuBgGfx == null) {
            res.menuBgGfx = new LQGfx(Res.DIR + "menu_bg.png");
        }

        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);

        int lineHeight;
        if (Res.isW128()) {
            lineHeight = res.fontWhiteSmall.getFontHeight() + 2;
        } else {
            lineHeight = res.fontWhiteBig.getFontHeight() + 10;
        }
        int lineWidth = Res.ScreenW - 2 * 10;

        // Centres the block of rows. On a 320-high screen with 7 rows of 25 pixels, itemY = (320 -
        // 175) / 2 = 72.
        int itemY = (Res.ScreenH - lineHeight * currMenu.count()) / 2;

        if (currMenu.getName() == Txt.Training) {
            if (Res.isSB240_29X()) {
                itemY = 68;
            } else if (Res.is352x416()) {
                itemY = 110;
            } else {
                itemY = 80;
                if (Res.isSB240()) {
                    itemY = 32;
                } else if (Res.isW176()) {
                    itemY = 16;
                } else if (Res.isW128()) {
                    itemY = 4;
                }
            }
        }
        boolean isPlayMenu = false;
        // The Play list is recognised by QuickRace being its first row.
        if (currMenu.getItem(0).getName() == Txt.QuickRace) {
            isPlayMenu = true;
            if (Res.isSB240_29X()) {
                itemY = 68;
            } else if (Res.is352x416()) {
                itemY = 120;

            } else {
                itemY -= Res.getScaleHeight(60);

                if (Res.isSB240()) {
                    itemY = 32;
                } else if (Res.isH160()) {
                    itemY = 24;
                }
            }

        }

        int infoY = itemY + lineHeight * currMenu.count();

        int h_hot = 20;
        // The highlight starts 6 pixels above its row and is 20 high; on W128 it starts 1 pixel
        // above and is 14 high.
        int y_hot = (itemY - 6) + currMenu.getSelectedIndex() * lineHeight;
        if (Res.isW128()) {
            h_hot -= 6;
            y_hot = (itemY - 1) + currMenu.getSelectedIndex() * lineHeight;
        }

        drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, y_hot, lineWidth, h_hot, 0, 0, 0);

        String str = "";
        for (int i = 0; i < currMenu.count(); i++) {
            boolean isHot = currMenu.getSelectedIndex() == i;
            str = res.txt[currMenu.getItem(i).getName()];
            if (currMenu.getItem(i).getName() == Txt.Vibration) {
                str = str + ": " + (GameMain.isVibrateEnabled() ? res.txt[Txt.On] : res.txt[Txt.Off]);
            }

            if (currMenu.getItem(i).getName() == Txt.Sound) {
                str = str + ": " + (game.isSoundEnabled() ? res.txt[Txt.On] : res.txt[Txt.Off]);
                // In the main-menu state the Sound row is drawn centred at x 120 rather than
                // within the full-width row box.
                if (game.gameState == GameMain.STATE_MainMenu) {
                    res.fontWhiteBig.drawString(g, str, 120, itemY + lineHeight * i,
                            Graphics.TOP | Graphics.HCENTER, true);

                } else {
                    res.fontWhiteBig.drawString(g, str, 0, itemY + lineHeight * i, Res.ScreenW, lineHeight, Graphics.HCENTER | Graphics.TOP, true);
                }
            } else {
                res.fontWhiteBig.drawString(g, str, 0, itemY + lineHeight * i, Res.ScreenW, lineHeight, Graphics.HCENTER | Graphics.TOP, true);
            }

        }
        if (isPlayMenu) {
            // Description text for the selected Play entry: one text index for Championship,
            // another for QuickRace and a third for any other row.
            int indexTxt = 12;
            switch (currMenu.getItem(currMenu.getSelectedIndex()).getName()) {
                case Txt.Championship:
                    indexTxt = 20;
                    break;
                case Txt.QuickRace:
                    indexTxt = 12;
                    break;
                default:
                    indexTxt = 125;
                    break;
            }
            if (Res.isSB240_29X()) {
                infoY = Res.ScreenH - 20;
            } else {
                infoY = Res.ScreenH - 40;
            }
            if (!Res.is352x416()) {
                res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, infoY, Graphics.HCENTER | Graphics.TOP);
            }

            if (Res.isSB240()) {
                infoY -= 109;
            } else if (Res.isSB240_29X()) {
                infoY -= 135;
            } else if (Res.is352x416()) {
                infoY -= 183;
            } else {
                infoY -= 135;
            }

            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, infoY, Graphics.HCENTER | Graphics.TOP);
            res.fontWhiteSmall.drawString(g, res.txt[indexTxt], 10, infoY,
                    220, 135, Graphics.HCENTER | Graphics.VCENTER);
        }


        if (currMenu.getName() == Txt.Training) {
            if (Res.isW128()) {
                itemY += 32;
            }
            drawTrainingHelp(g, itemY + lineHeight * 10);
        }
        drawButtons(g, Txt.Accept, -1);
        if (currMenu != mainMenu) {
            drawButtons(g, -1, Txt.Back);
        }
    }

    /**
     * Draws the training tip box: split lines at Y and 90 pixels above it. The tip text for the
     * selected mini game starts 15 pixels below the upper line.
     */
    public void drawTrainingHelp(Graphics g, int Y) {
        if (!Res.is320x240()) {
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
        }
        Y -= 90;
        res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
        Y += 15;
        int tip = 0;
        switch (currMenu.getSelectedItem().getName()) {
            case Txt.TrainingAcc:
                tip = 130;
                break;
            case Txt.TrainingBrake:
                tip = 131;
                break;
            case Txt.TrainingWheelies:
                tip = 133;
                break;
            case Txt.TrainingZigzaging:
                tip = 132;
                break;
            case Txt.TrainingMiniCircuit:
                tip = 134;
                break;
            default:
                break;
        }

        res.fontWhiteSmall.drawString(g, res.txt[tip], Res.ScreenX + 16,
                Y, 208, 320, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Achievement list: a title, then a window of up to loopShow rows starting at get_indexShow(),
     * then totals of earned trophies out of 18 and points out of 5000.
     */
    public void drawAchievement(Graphics g) {

        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        int space = 4;
        int X = space;
        int W = 240 - space * 2;
        int Y = space;
        int H = 320 - res.fontWhiteBig.getFontHeight() - space * 2 - 4;

        Y += 4;
        res.fontWhiteBig.drawString(g, res.txt[Txt.AchievementName], 120, Y, Graphics.HCENTER | Graphics.TOP, true);
        Y += res.fontWhiteBig.getFontHeight() + 4;

        X += 4;
        W = 230;
        H = res.fontWhiteMid.getFontHeight() * 2 + res.fontWhiteSmall.getFontHeight() + 2;
        if (Res.isW128()) {
            H = 18;
        }

        boolean isHot = false;
        for (int i = 0; i < achievementMenu.get_loopShow(); i++) {
            isHot = false;
            // Stops early when the window reaches past the last achievement.
            if (achievementMenu.get_indexShow() + i >= achievementMenu.getSubItemsCount()) {
                break;
            }
            if (achievementMenu.getSelectedIndex() == (achievementMenu.get_indexShow() + i)) {
                isHot = true;
            }

            if (isHot) {
                drawMessageBox(g, Res.menuWhiteBar, X - 3, Y, W - 10, H - 2, 0, 0, 0);
            }
            // The last flag tells the cell to leave out its separator line.
            drawListCellAchievement(g, achievementMenu.get_indexShow() + i, X, Y, i == achievementMenu.get_loopShow() - 1);

            Y += H;

        }
        Y += 8;
        res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
        Y += 16;
        X += 10;
        int X2 = 218;
        if (Res.isW128()) {
            X = 2;
            X2 = 238;
            if (Res.isH160()) {
                Y -= 12;
            }
        }
        res.fontWhiteSmall.drawString(g, res.txt[Txt.TROPHIES_EARNED], X, Y, Graphics.LEFT | Graphics.TOP);
        String strEARNED = String.valueOf(res.userProfile.getNums_achievementEarned()) + "/" + 18;
        res.fontWhiteSmall.drawString(g, strEARNED, X2, Y, Graphics.RIGHT | Graphics.TOP);
        Y += res.fontWhiteSmall.getFontHeight() + 8;
        res.fontWhiteSmall.drawString(g, res.txt[Txt.TROPHY_POINTS], X, Y, Graphics.LEFT | Graphics.TOP);
        String strPOINTS = String.valueOf(res.userProfile.get_trophyPoints()) + "/" + 5000;
        res.fontWhiteSmall.drawString(g, strPOINTS, X2, Y, Graphics.RIGHT | Graphics.TOP);
        Y += 32;
        if (!(Res.isW128() || Res.isSB240() || Res.isSB240_29X() || Res.isW176())) {
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
        }

        achievementMenu.drawBar(g);
        drawButtons(g, Txt.Accept, Txt.Back);
    }

    /**
     * One achievement row: name, point value, a coin when earned, the description and a dashed
     * separator. On screens that are not W240, a name or description wider than 120 pixels in the
     * small font is cut to its first word plus "...". W128 always cuts the name this way. A text
     * with no space is kept whole before the dots.
     */
    private void drawListCellAchievement(Graphics g, int index, int x, int y, boolean is1) {
        String lineCut;
        if (Res.isW240()) {
            lineCut = "---------------------------";
        } else if (Res.isW128()) {
            lineCut = "-----------------";
        } else {
            lineCut = "------------------------";
        }
        y++;
        if (Res.isW128()) {
            int i = res.txt[Txt.Achievement[index]].indexOf(" ");
            if (i == -1) {
                i = res.txt[Txt.Achievement[index]].length();
            }

            res.fontWhiteMid.drawString(g, res.txt[Txt.Achievement[index]].substring(0, i) + ("..."), x, y, Graphics.LEFT | Graphics.TOP);

        } else {
            String str1 = res.txt[Txt.Achievement[index]];
            if (!Res.isW240() && res.fontWhiteSmall.getLineWidth(str1.toCharArray()) > 120) {
                int i = str1.indexOf(" ");
                if (i == -1) {
                    i = str1.length();
                }
                str1 = str1.substring(0, i) + "...";
            }
            res.fontWhiteMid.drawString(g, str1, x, y, Graphics.LEFT | Graphics.TOP);
        }
        if (!Res.isW128()) {
            res.fontWhiteMid.drawString(g, "" + GameMain.POINT_Achievement[index], 224, y + 4, Graphics.RIGHT | Graphics.TOP);

        }
        // Txt.Achievement, Txt.AchievementInfos, GameMain.POINT_Achievement and achievementEarned
        // are read with the same index, so they must stay parallel.
        if (res.userProfile.achievementEarned[index] != 0) {
            // The coin is drawn 48 pixels left of x 240, or 24 on W128, and its image is loaded on
            // first use.
            int y1 = 48;
            if (Res.isW128()) {
                y1 = 24;
            }
            if (res.coin == null) {
                res.coin = new LQGfx(Res.DIR + "coin.png");
            }
            res.coin.draw(g, 240 - y1, y + 2, Graphics.RIGHT | Graphics.TOP);
        }
        if (!Res.isW128()) {
            y += res.fontWhiteMid.getFontHeight() + 3;
            String str = res.txt[Txt.AchievementInfos[index]];
            if (!Res.isW240() && res.fontWhiteSmall.getLineWidth(str.toCharArray()) > 120) {
                int i = str.indexOf(" ");
                if (i == -1) {
                    i = str.length();
                }
                str = str.substring(0, i) + "...";
            }
            res.fontWhiteSmall.drawString(g, str, x, y, Graphics.LEFT | Graphics.TOP);
            y += res.fontWhiteSmall.getFontHeight() + 1;
        }


        if (!is1 && !Res.isW128()) {
            res.fontWhiteMid.drawString(g, lineCut, x, y, Graphics.LEFT | Graphics.TOP);
        }


    }

    /**
     * Detail page for the selected achievement: name, description, a coin if earned, its point
     * value and an earned or not-earned label chosen by text index. Larger screens also show the
     * same totals as the list.
     */
    public void drawAchievementDisplay(Graphics g) {

        String lineCut = "-------------------------";
        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        drawButtons(g, -1, Txt.Back);
        int space = 4;
        int X = space;
        int W = 240 - space * 2;
        int Y = space;
        int H = 320 - res.fontWhiteBig.getFontHeight() - space * 2 - 4;
        if (!Res.isW128()) {
            Y += 4;
            res.fontWhiteBig.drawString(g, res.txt[Txt.TROPHY_LIST], 120, Y, Graphics.HCENTER | Graphics.TOP, true);
            Y += res.fontWhiteBig.getFontHeight() + 12;
        }

        res.fontWhiteBig.drawString(g, res.txt[Txt.Achievement[achievementMenu.getSelectedIndex()]], 120, Y, Graphics.HCENTER | Graphics.TOP, true);
        Y += res.fontWhiteBig.getFontHeight() + 1;

        res.fontWhiteMid.drawString(g, lineCut, 120, Y, Graphics.HCENTER | Graphics.TOP);
        Y += res.fontWhiteMid.getFontHeight() + 1;
        if (Res.isW128()) {
            res.fontWhiteSmall.drawString(g, res.txt[Txt.AchievementInfos[achievementMenu.getSelectedIndex()]], 0, Y, 232, 200, Graphics.HCENTER | Graphics.TOP);
            Y += 48;
        } else {
            res.fontWhiteSmall.drawString(g, res.txt[Txt.AchievementInfos[achievementMenu.getSelectedIndex()]], 120, Y, Graphics.HCENTER | Graphics.TOP);
            Y += (res.fontWhiteSmall.getFontHeight() + 1) * 2 + 4;
            res.fontWhiteMid.drawString(g, lineCut, 120, Y, Graphics.HCENTER | Graphics.TOP);
        }
        if (Res.isW176()) {
            Y += 24;
        }

        Y += Res.getScaleHeight((res.fontWhiteSmall.getFontHeight() + 1) * 2 + 4);
        if (res.userProfile.achievementEarned[achievementMenu.getSelectedIndex()] != 0) {

            if (res.coin == null) {
                res.coin = new LQGfx(Res.DIR + "coin.png");
            }
            res.coin.draw(g, 120, Y, Graphics.HCENTER | Graphics.TOP);
            Y += res.coin.getHeight() + 8;
        }
        res.fontWhiteBig.drawString(g, GameMain.POINT_Achievement[achievementMenu.getSelectedIndex()] + " " + res.txt[Txt.Points],
                120, Y, Graphics.HCENTER | Graphics.TOP, true);
        Y += Res.getScaleHeight(res.fontWhiteBig.getFontHeight() + 1 + 4);


        if (Res.isW128()) {
            Y += 4;
        }
        // The two text indexes select the not-earned and earned labels according to
        // achievementEarned.
        int indexEarned = 215;
        if (res.userProfile.achievementEarned[achievementMenu.getSelectedIndex()] != 0) {
            indexEarned = 219;
        }
        res.fontWhiteBig.drawString(g, res.txt[indexEarned], 120, Y, Graphics.HCENTER | Graphics.TOP, true);
        if (Res.isW128()) {
            return;
        }
        Y += res.fontWhiteBig.getFontHeight();

        Y += Res.getScaleHeight(Res.getScaleHeight(20));
        res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
        if (!Res.isW176()) {

            Y += Res.getScaleHeight(Res.getScaleHeight(40));
            res.fontWhiteBig.drawString(g, res.txt[Txt.SCORE], 120, Y, Graphics.HCENTER | Graphics.TOP, true);
            Y += res.fontWhiteBig.getFontHeight() + 6;
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
            Y += 6;
            X += 10;
            int w_score = 22;
            int X2 = 240 - w_score;

            res.fontWhiteSmall.drawString(g, res.txt[Txt.TROPHIES_EARNED], X, Y, Graphics.LEFT | Graphics.TOP);
            String strEARNED = String.valueOf(res.userProfile.getNums_achievementEarned()) + "/" + 18;
            res.fontWhiteSmall.drawString(g, strEARNED, X2, Y, Graphics.RIGHT | Graphics.TOP);
            Y += res.fontWhiteSmall.getFontHeight() + 8;
            res.fontWhiteSmall.drawString(g, res.txt[Txt.TROPHY_POINTS], X, Y, Graphics.LEFT | Graphics.TOP);
            String strPOINTS = String.valueOf(res.userProfile.get_trophyPoints()) + "/" + 5000;
            res.fontWhiteSmall.drawString(g, strPOINTS, X2, Y, Graphics.RIGHT | Graphics.TOP);
            Y += res.fontWhiteSmall.getFontHeight() + 4;
            if (!Res.isW176()) {
                res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
            }

        }
    }

    public void drawHelpAbout(Graphics g) {
        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        drawHelpAboutContent(g);
        drawButtons(g, -1, Txt.Back);
    }

    /**
     * Shared text view for Help, About and pause help. It wraps the content to the text width,
     * stores the content height for scrolling, and draws a scroll bar when there is room. It then
     * draws the text, offset by txtScrollPos, inside a clipping area set on the font.
     */
    private void drawHelpAboutContent(Graphics g) {

        String titleTxt = null, contentTxt = null;
        int align = 0;

        if (game.gameState == GameMain.STATE_About) {
            titleTxt = res.txt[Txt.About];
            contentTxt = res.txt[Txt.AboutContent];
            align = 17;
        } else {
            titleTxt = res.txt[Txt.Help];
            contentTxt = res.txt[Txt.HelpContent];
            align = 17;
        }

        int h_title = 36;
        if (Res.isW128()) {
            h_title = 20;
        }

        res.fontWhiteBig.drawString(g, titleTxt, Res.ScreenX, Res.ScreenY, Res.ScreenW, h_title, Graphics.HCENTER | Graphics.VCENTER, true);

        int txtX = 10, txtY = 42, scrollBarW = 10;
        int txtW = Res.ScreenW - 2 * 10 - scrollBarW;
        int txtH = Res.ScreenH - 42 * 2;

        short[][] lineData = res.fontWhiteSmall.getLineData(contentTxt, txtW);

        // Each wrapped line counts as 15 pixels of scrollable height.
        maxScrollPos = lineData.length * 15;

        int scrollBarH = Res.ScreenH / 2;
        int scrollBarX = Res.ScreenX + Res.ScreenW - 10 - 2;
        int scrollBarY = (Res.ScreenH - scrollBarH) / 2;

        int scrollButtonSize = scrollBarH / 10;
        // Outside W128, Help does not scroll, so the thumb fills the whole bar.
        if (!Res.isW128() && game.gameState != GameMain.STATE_About) {
            scrollButtonSize = scrollBarH;
        }
        // The thumb position is proportional to how far the text is scrolled. Example on a
        // 320-high screen: a bar 160 high at y 80, a thumb of 16 and maxScrollPos 600 give a limit
        // of 440. A txtScrollPos of -220 then puts the thumb at 80 + 144 * 220 / 440 = 152. The
        // next lines clamp it to the bottom of the bar.
        int scrollButtonY = scrollBarY + (scrollBarH - scrollButtonSize) * txtScrollPos / -(maxScrollPos - Res.ScreenH / 2);
        if (scrollButtonY > (scrollBarY + (scrollBarH - scrollButtonSize))) {
            scrollButtonY = scrollBarY + (scrollBarH - scrollButtonSize);
        }

        // When the thumb is not smaller than the bar's top offset, no bar is drawn and the text is
        // centred vertically instead.
        if (scrollButtonSize < scrollBarY) {
            // scroll bar
            Res.resetClip(g);
            g.setColor(0x71F3FF);

            g.fillRoundRect(scrollBarX, scrollBarY - 1, scrollBarW, scrollBarH + 2, 0, 0);
            for (int i = 0; i < 2; i++) {
                Res.resetClip(g);
                g.setColor(0xFFFC00);
                g.fillRoundRect(scrollBarX + 1, scrollButtonY, scrollBarW - 2, scrollButtonSize, 0, 0);
            }
        } else {
            txtY += (320 - txtScrollPos - txtH) / 2;
        }


        // Help layouts use fixed text boxes per screen class. About adjusts the default box only
        // on W128 and W176.
        if (game.gameState == GameMain.STATE_Help || game.gameState == GameMain.STATE_Pause_Help) {

            if (Res.isW128()) {
                txtH = 288;
                txtY = 20;
                txtX = 4;
            } else if (Res.is352x416()) {
                txtH = 320;
                txtW = 160;
                txtY = 120;
                txtX = 32;
            } else if (Res.is320x240()) {
                txtH = 320;
                txtW = 160;
                txtY = 56;
                txtX = 32;
            } else {
                txtH = 320;
                txtY = 32;
            }
        } else if (Res.isW128()) {
            txtY -= 20;
            txtH += 48;
        } else if (Res.isW176()) {
            txtY = 32;
            txtH = 272;
        }
        g.setClip(0, 0, Res.ScreenW, Res.ScreenH);
        // Restricts the font's drawing to the text box, so scrolled lines are cut at its edges.
        // The area is switched off again afterwards so later text is not clipped.
        res.fontWhiteSmall.setArea(true, txtX, txtY, txtW, txtH);
        if (game.gameState != GameMain.STATE_About) {

            res.fontWhiteSmall.drawString(g, contentTxt, txtX, txtY + txtScrollPos, txtW, txtH - txtScrollPos, Graphics.LEFT | Graphics.TOP);
        } else {
            res.fontWhiteSmall.drawString(g, contentTxt, txtX, txtY + txtScrollPos, txtW, txtH - txtScrollPos, align);
        }
        res.fontWhiteSmall.setArea(false, 0, 0, 0, 0);
    }

    /**
     * Bike page: titles, a rotating 3D preview where supported, a strip of colour swatches with
     * the chosen one framed, and the tire type and hardness rows with arrows.
     */
    private void drawChooseBike(Graphics g) {
        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        int y1 = 20, y2 = 18;
        if (Res.isW128()) {
            res.fontWhiteSmall.drawString(g, res.txt[Txt.ChooseYourBike], Res.ScreenW / 2, 8,
                    Graphics.HCENTER | Graphics.VCENTER, true);

        } else {
            res.fontWhiteBig.drawString(g, res.txt[Txt.QuickRace], Res.ScreenW / 2, y1, Graphics.HCENTER | Graphics.BOTTOM);
            res.fontWhiteSmall.drawString(g, res.txt[Txt.ChooseYourBike], 0, y2, Res.ScreenW, 18, Graphics.HCENTER | Graphics.VCENTER, true);
        }

        drawButtons(g, Txt.Accept, Txt.Back);

        // The 3D preview is drawn on every screen except W128. On HI screens it is drawn only when
        // they are also W240.
        if (!Res.isW128() && (!Res.isHI() || Res.isW240())) {

            try {
                g3d.bindTarget(g);
                g3d.clear();
                if (isChangingColor == 0) {
                    bikeRotateTrans.rotateWorldZ(5.0F);
                }
                int humanMeshIndex = 5;
                // Draws a copy turned 180 degrees about X with the additive appearances, then the
                // bike and rider again with the replace appearances. SB240 variants and 320x240
                // scale both copies down and move them apart.
                res.bikeMesh.setAppearance(res.bikeAddApp);
                res.humanMeshes[humanMeshIndex].setAppearance(res.humanAddApp);
                LQTransform trans2 = LQFactory.LQTransform(bikeRotateTrans);
                LQTransform transLow = LQFactory.LQTransform(bikeRotateTrans);
                trans2.rotateX(180.0F);
                LQTransform trans = bikeRotateTrans;
                if (Res.isSB240_29X() || Res.isSB240() || Res.is320x240()) {

                    trans2.scale(0.7f, 0.7f, 0.7f);
                    trans2.translate(0.0F, -4.0F, 0.0F);
                    transLow.scale(0.8f, 0.8f, 0.8f);
                    transLow.translate(0.0F, 4.0F, 0.0F);
                    trans = transLow;
                }

                g3d.render(res.bikeMesh, trans2);
                g3d.render(res.humanMeshes[humanMeshIndex], trans2);


                res.bikeMesh.setAppearance(res.bikeReplaceApp);
                res.humanMeshes[humanMeshIndex].setAppearance(res.humanReplaceApp);
                g3d.render(res.bikeMesh, trans);
                g3d.render(res.humanMeshes[humanMeshIndex], trans);
                g3d.flush();
            } finally {
                // The target is released even when rendering throws, so the Graphics is not left
                // bound.
                g3d.releaseTarget();
            }
        }
        int Y = 42;
        int lineWidth = Res.ScreenW - 2 * 10;
        int indexMenu = 0;
        if (Res.isW128()) {
            Y = 26;
        } else if (Res.isSB240_29X()) {
            Y += 116;
        } else if (Res.is352x416()) {
            Y += 230;
        } else {
            if (Res.isW176()) {
                Y += 52;
            } else {
                Y += 150;
            }
            if (Res.isSB240()) {
                Y -= 56;
            }
            if (Res.is320x240()) {
                Y = 119;
            }
        }

        // Eight swatch cells, each a tenth of the screen wide, starting one cell in; on W128 they
        // shift 6 pixels right. Example at width 240: cells are 24 apart, each swatch is 18 square
        // with a 3-pixel margin, and swatch 0 starts at x 27.
        int gridW = Res.ScreenW / 10;
        int spaceY = gridW / 8;
        int gridNum = 8;

        if (currMenu.getSelectedIndex() == indexMenu) {
            drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, Y - 1, lineWidth, 15 + gridW + 15, 0, 0, 0);

        }
        res.fontWhiteMid.drawString(g, res.txt[Txt.ChooseBikeColor], Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
        Y += 15;

        // RIGHT ends the left arrow at x, and LEFT starts the right arrow at x, so the pair frames
        // the content between them.
        drawArrow(g, 2, gridW, Y + gridW / 2, Graphics.RIGHT | Graphics.VCENTER);
        drawArrow(g, 3, Res.ScreenW - gridW, Y + gridW / 2, Graphics.LEFT | Graphics.VCENTER);
        Res.resetClip(g);
        int xGrid = 0;
        if (Res.isW128()) {
            xGrid = 6;
        }
        for (int i = 0; i < gridNum; i++) {
            int index = i;
            int itemCount = currMenu.getItemByName(Txt.ChooseBikeColor).getItemCount();
            // Indexes past the colour count wrap back to the start, so fewer than eight colours
            // repeat across the strip.
            if (index < 0) {
                index = index + itemCount;
            }
            if (index >= itemCount) {
                index = index - itemCount;
            }
            g.setColor(res.BikeColors[index]);
            g.fillRect(xGrid + gridW + i * gridW + spaceY, Y + spaceY, gridW - 2 * spaceY, gridW - 2 * spaceY);
        }
        g.setColor(0xEEFFEE);
        // Frames the cell at the selected colour index.
        g.drawRect(xGrid + gridW + currMenu.getItemByName(Txt.ChooseBikeColor).getSelectedIndex() * gridW, Y, gridW - 1, gridW - 1);
        indexMenu++;
        Y += gridW;
        Y += 15;
        res.fontWhiteMid.drawString(g, res.txt[Txt.TireConfig], Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
        Y += 15;
        if (currMenu.getSelectedIndex() == indexMenu) {
            drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, Y - 1, lineWidth, 15, 0, 0, 0);

        }

        // Tire rows are drawn from the names of the row's children, looked up in res.txt, with
        // arrows placed 5 pixels outside the text on each side.
        String typeOfTireStr = res.txt[currMenu.getItem(indexMenu).getSelectedItem().getName()];
        res.fontWhiteSmall.drawString(g, typeOfTireStr, 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);
        int strWidth = res.fontWhiteSmall.getLineWidth(typeOfTireStr.toCharArray()) + 10;
        drawArrow(g, 2, (Res.ScreenW - strWidth) / 2, Y + 7, Graphics.RIGHT | Graphics.VCENTER);
        drawArrow(g, 3, (Res.ScreenW + strWidth) / 2, Y + 7, Graphics.LEFT | Graphics.VCENTER);
        Y += 15;

        indexMenu++;
        if (currMenu.getSelectedIndex() == indexMenu) {
            drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, Y, lineWidth, 15, 0, 0, 0);

        }
        String hardnessOfTireStr = res.txt[currMenu.getItem(indexMenu).getSelectedItem().getName()];
        res.fontWhiteSmall.drawString(g, hardnessOfTireStr, 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);
        strWidth = res.fontWhiteSmall.getLineWidth(hardnessOfTireStr.toCharArray()) + 10;
        drawArrow(g, 2, (Res.ScreenW - strWidth) / 2, Y + 7, Graphics.RIGHT | Graphics.VCENTER);
        drawArrow(g, 3, (Res.ScreenW + strWidth) / 2, Y + 7, Graphics.LEFT | Graphics.VCENTER);
        Y += 15;
    }

    public void drawQuickRaceGhost(Graphics g) {
        this.drawMainMenu(g);
    }

    /**
     * Second setup page for W128 and W176: laps, opponents and weather, drawn from rows 2 to 4 of
     * quickRaceMenu at fixed indexes.
     */
    private void drawChooseQuickRace2(Graphics g) {

        int Y = 48;
        int lineWidth = Res.ScreenW - 2 * 10;
        int indexMenu = 0;
        String str = res.txt[currMenu.getItem(indexMenu).getSelectedItem().getName()];
        int strWidth = res.fontWhiteSmall.getLineWidth(str.toCharArray()) + 10;

        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (Res.isW128()) {
            if (Res.isH160()) {
                Y = 24;
            } else {
                Y = 4;
            }
        } else {
            res.fontWhiteBig.drawString(g, res.txt[Txt.QuickRaceCustom], Res.ScreenW / 2, 20, Graphics.HCENTER | Graphics.BOTTOM, true);
        }
        indexMenu = 2;
        if (currMenu.getSelectedIndex() == indexMenu) {
            drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, Y - 3, lineWidth, 30, 0, 0, 0);

        }
        // With elimination the lap row follows the opponent row, so selecting opponents
        // highlights both rows.
        if (currMenu.getSelectedIndex() == indexMenu + 1 && quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Elimination) {
            int y1 = Y + 30;
            drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, y1 - 3 - 30, lineWidth, 30 * 2, 0, 0, 0);

        }
        // Lap and opponent values are printed from their names, which are literal counts.
        res.fontWhiteMid.drawString(g, res.txt[currMenu.getItem(indexMenu).getName()], 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);

        Y += 15;
        str = "" + currMenu.getItem(indexMenu).getSelectedItem().getName();
        res.fontWhiteSmall.drawString(g, str, 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);

        strWidth = res.fontWhiteSmall.getLineWidth(str.toCharArray()) + 10;
        drawArrow(g, 2, (Res.ScreenW - strWidth) / 2, Y + 7, Graphics.RIGHT | Graphics.VCENTER);
        drawArrow(g, 3, (Res.ScreenW + strWidth) / 2, Y + 7, Graphics.LEFT | Graphics.VCENTER);
        Y += 15;
        indexMenu = 3;
        if (currMenu.getSelectedIndex() == indexMenu && quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() != Txt.Elimination) {
            drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, Y - 3, lineWidth, 30, 0, 0, 0);

        }
        res.fontWhiteMid.drawString(g, res.txt[currMenu.getItem(indexMenu).getName()], 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);

        Y += 15;
        str = "" + currMenu.getItem(indexMenu).getSelectedItem().getName();
        res.fontWhiteSmall.drawString(g, str, 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);

        strWidth = res.fontWhiteSmall.getLineWidth(str.toCharArray()) + 10;
        drawArrow(g, 2, (Res.ScreenW - strWidth) / 2, Y + 7, Graphics.RIGHT | Graphics.VCENTER);
        drawArrow(g, 3, (Res.ScreenW + strWidth) / 2, Y + 7, Graphics.LEFT | Graphics.VCENTER);
        Y += 15;

        {
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y + 7, Graphics.HCENTER | Graphics.TOP);
            Y += 15;

        }
        indexMenu = 4;
        if (currMenu.getSelectedIndex() == indexMenu) {
            drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, Y - 3, lineWidth, 30, 0, 0, 0);

        }
        res.fontWhiteMid.drawString(g, res.txt[currMenu.getItem(indexMenu).getName()], 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);
        Y += 15;
        str = res.txt[currMenu.getItem(indexMenu).getSelectedItem().getName()];
        res.fontWhiteSmall.drawString(g, str, 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);

        strWidth = res.fontWhiteSmall.getLineWidth(str.toCharArray()) + 10;
        drawArrow(g, 2, (Res.ScreenW - strWidth) / 2, Y + 7, Graphics.RIGHT | Graphics.VCENTER);
        drawArrow(g, 3, (Res.ScreenW + strWidth) / 2, Y + 7, Graphics.LEFT | Graphics.VCENTER);
        Y += 15;
        if (!game.msgt.isHaveMessage()) {
            drawButtons(g, Txt.Accept, Txt.Back);
        }

    }

    /**
     * Setup page showing race type and track. On screens other than W128 and W176 it goes on to
     * laps, opponents and weather. The first two highlights are hidden while a message is on
     * screen.
     */
    private void drawChooseQuickRace(Graphics g) {
        int Y;
        if (Res.isSB240_29X()) {
            Y = 24;
        } else if (Res.is352x416()) {
            Y = 80;
        } else {
            Y = 42;
            if (Res.isSB240()) {
                Y = 32;
            }
        }

        int lineWidth = Res.ScreenW - 2 * 10;
        if (res.menuBgGfx == null) {
            System.out.println("err:drawLevelResult(menuBgGfx==null)");
            res.menuBgGfx = new LQGfx(Res.DIR + "menu_bg.png");
        }
        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (Res.isW128()) {
            if (Res.isH160()) {
                Y = 12;
            } else {
                Y = 4;
            }
        } else {
            res.fontWhiteBig.drawString(g, res.txt[Txt.QuickRaceCustom], Res.ScreenW / 2, 20, Graphics.HCENTER | Graphics.BOTTOM, true);
        }
        int indexMenu = 0;

        if (currMenu.getSelectedIndex() == indexMenu && !game.msgt.isHaveMessage()) {
            drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, Y - 3, lineWidth, 30, 0, 0, 0);

        }
        res.fontWhiteMid.drawString(g, res.txt[currMenu.getItem(indexMenu).getName()], 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);
        Y += 15;
        String str = res.txt[currMenu.getItem(indexMenu).getSelectedItem().getName()];
        res.fontWhiteSmall.drawString(g, str, 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);
        int strWidth = res.fontWhiteSmall.getLineWidth(str.toCharArray()) + 10;
        drawArrow(g, 2, (Res.ScreenW - strWidth) / 2, Y + 7, Graphics.RIGHT | Graphics.VCENTER);
        drawArrow(g, 3, (Res.ScreenW + strWidth) / 2, Y + 7, Graphics.LEFT | Graphics.VCENTER);
        Y += 15;
        indexMenu = 1;

        if (currMenu.getSelectedIndex() == indexMenu && !game.msgt.isHaveMessage()) {
            // The track highlight covers the label, the thumbnail and the name and country lines.
            // On SB240 variants it is 30 pixels shorter.
            int h_track = 60 + 15 + res.menuCircuitThumb.getHeight();
            if (Res.isSB240_29X() || Res.isSB240()) {
                h_track -= 30;
            }
            drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, Y - 3, lineWidth, h_track, 0, 0, 0);

        }
        res.fontWhiteMid.drawString(g, res.txt[currMenu.getItem(indexMenu).getName()], 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);
        Y += 15;

        int gridWidth = res.menuCircuitThumb.getWidth() / 15;
        res.menuCircuitThumb.draw(g, Res.ScreenW / 2, Y, currMenu.getItemByName(Txt.Track).getSelectedIndex() * gridWidth, 0, gridWidth, res.menuCircuitThumb.getHeight(),
                Graphics.HCENTER | Graphics.TOP);

        // Two arrow pairs flank the thumbnail: one a cell and a half wide around its centre, and
        // one just outside the whole strip width.
        drawArrow(g, 2, (Res.ScreenW - gridWidth * 3 / 2) / 2, Y + res.menuCircuitThumb.getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
        drawArrow(g, 3, (Res.ScreenW + gridWidth * 3 / 2) / 2, Y + res.menuCircuitThumb.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
        strWidth = res.menuCircuitThumb.getWidth() + 10;
        drawArrow(g, 2, (Res.ScreenW - strWidth) / 2, Y + res.menuCircuitThumb.getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
        drawArrow(g, 3, (Res.ScreenW + strWidth) / 2, Y + res.menuCircuitThumb.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);

        Res.resetClip(g);
        g.setColor(0x779977);
        g.drawRect((Res.ScreenW - gridWidth) / 2 - 1, Y - 1, gridWidth + 2, res.menuCircuitThumb.getHeight() + 2);

        // no ghost recorded for this track yet: show it locked
        if ((quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Ghost) && (!this.res.userProfile.hasGhostData(quickRaceMenu.getItem(1).getSelectedIndex()))) {
            // Dims the thumbnail and draws the lock image over it.
            drawMessageBox(g, Res.menuBlackBar, (Res.ScreenW - gridWidth) / 2, Y, gridWidth + 2 - 1, res.menuCircuitThumb.getHeight() + 2 - 1, 0, 0, 0);
            res.menuLockGfx.draw(g, Res.ScreenW / 2, Y + res.menuCircuitThumb.getHeight() / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        }

        Y += res.menuCircuitThumb.getHeight();
        if (!(Res.isSB240_29X() || Res.isSB240())) {
            Y += 15;
        }

        res.fontWhiteSmall.drawString(g, res.txt[currMenu.getItem(indexMenu).getSelectedItem().getName()], 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);

        Y += 15;

        res.fontWhiteSmall.drawString(g, res.txt[Txt.TrackCountries[currMenu.getItem(indexMenu).getSelectedIndex()]], 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);

        if (!game.msgt.isHaveMessage()) {
            drawButtons(g, Txt.Accept, Txt.Back);
        }
        // Small screens stop here; their remaining rows are drawn by drawChooseQuickRace2.
        if (Res.isW128() || Res.isW176()) {
            return;
        }

        Y += 15;
        if (!(Res.isSB240() || Res.isSB240_29X())) {
            Y += 15;
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y + 7, Graphics.HCENTER | Graphics.TOP);
        }
        if (!Res.is320x240()) {
            Y += 15;
        }

        indexMenu = 2;

        if (currMenu.getSelectedIndex() == indexMenu) {
            drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, Y - 3, lineWidth, 30, 0, 0, 0);

        }
        // As on page two, with Elimination the opponent row's highlight also covers the lap row
        // above it.
        if (quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Elimination && currMenu.getSelectedIndex() == indexMenu + 1) {
            int Y1 = Y + 15 + 15;
            drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, Y1 - 3 - 30, lineWidth, 30 * 2, 0, 0, 0);

        }
        res.fontWhiteMid.drawString(g, res.txt[currMenu.getItem(indexMenu).getName()], 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);
        Y += 15;
        str = "" + currMenu.getItem(indexMenu).getSelectedItem().getName();
        res.fontWhiteSmall.drawString(g, str, 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);

        strWidth = res.fontWhiteSmall.getLineWidth(str.toCharArray()) + 10;
        drawArrow(g, 2, (Res.ScreenW - strWidth) / 2, Y + 7, Graphics.RIGHT | Graphics.VCENTER);
        drawArrow(g, 3, (Res.ScreenW + strWidth) / 2, Y + 7, Graphics.LEFT | Graphics.VCENTER);
        Y += 15;
        indexMenu = 3;

        if (currMenu.getSelectedIndex() == indexMenu) {
            if (!(quickRaceMenu.getItemByName(Txt.TypeOfRace).getSelectedItem().getName() == Txt.Elimination)) {

                drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, Y - 3, lineWidth, 30, 0, 0, 0);
            }
        }
        res.fontWhiteMid.drawString(g, res.txt[currMenu.getItem(indexMenu).getName()], 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);
        Y += 15;
        str = "" + currMenu.getItem(indexMenu).getSelectedItem().getName();
        res.fontWhiteSmall.drawString(g, str, 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);

        strWidth = res.fontWhiteSmall.getLineWidth(str.toCharArray()) + 10;
        drawArrow(g, 2, (Res.ScreenW - strWidth) / 2, Y + 7, Graphics.RIGHT | Graphics.VCENTER);
        drawArrow(g, 3, (Res.ScreenW + strWidth) / 2, Y + 7, Graphics.LEFT | Graphics.VCENTER);
        if (!Res.isSB240()) {
            Y += 15;
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y + 7, Graphics.HCENTER | Graphics.TOP);
        }
        Y += 15;
        indexMenu = 4;

        if (currMenu.getSelectedIndex() == indexMenu) {
            drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, Y - 3, lineWidth, 30, 0, 0, 0);

        }
        res.fontWhiteMid.drawString(g, res.txt[currMenu.getItem(indexMenu).getName()], 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);

        Y += 15;
        str = res.txt[currMenu.getItem(indexMenu).getSelectedItem().getName()];
        res.fontWhiteSmall.drawString(g, str, 0, Y, Res.ScreenW, 15, Graphics.HCENTER | Graphics.TOP);

        strWidth = res.fontWhiteSmall.getLineWidth(str.toCharArray()) + 10;
        drawArrow(g, 2, (Res.ScreenW - strWidth) / 2, Y + 7, Graphics.RIGHT | Graphics.VCENTER);
        drawArrow(g, 3, (Res.ScreenW + strWidth) / 2, Y + 7, Graphics.LEFT | Graphics.VCENTER);
        Y += 15;

    }

    /**
     * Personal best for the track selected in the high-score list. It draws the track's thumbnail
     * cell, then the best time, or a lock image when no valid ghost record exists.
     */
    private void drawHighScore(Graphics g) {
        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);

        int Y = 80;
        // The start position is scaled twice by Res.getScaleHeight.
        Y = Res.getScaleHeight(Y);
        Y = Res.getScaleHeight(Y);

        res.fontWhiteBig.drawString(g, res.txt[Txt.HighScorePersonal], Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP, true);
        Y += Res.getScaleHeight(48);

        res.fontWhiteMid.drawString(g, res.txt[Txt.TrackNames[currMenu.getSelectedIndex()]], Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
        Y += 24;

        int gridWidth = res.menuCircuitThumb.getWidth() / 15;
        res.menuCircuitThumb.draw(g, Res.ScreenW / 2, Y, currMenu.getSelectedIndex() * gridWidth, 0, gridWidth, res.menuCircuitThumb.getHeight(),
                Graphics.HCENTER | Graphics.TOP);

        int strWidth = 80;
        int Y_lock = Y + res.menuCircuitThumb.getHeight() / 2;
        drawArrow(g, 2, (Res.ScreenW - strWidth) / 2, Y_lock, Graphics.RIGHT | Graphics.VCENTER);
        drawArrow(g, 3, (Res.ScreenW + strWidth) / 2, Y_lock, Graphics.LEFT | Graphics.VCENTER);

        Res.resetClip(g);
        g.setColor(0x779977);
        g.drawRect((Res.ScreenW - gridWidth) / 2 - 1, Y - 1, gridWidth + 2, res.menuCircuitThumb.getHeight() + 2);
        Y += res.menuCircuitThumb.getHeight() + 32;
        int time = (res.userProfile.getBestTime(currMenu.getSelectedIndex()));
        // A time is shown only when the track's ghost record is marked OK and the best time is not
        // Integer.MAX_VALUE. It is capped at Design.MAX_TIME before formatting.
        if (res.userProfile.ghostHS[currMenu.getSelectedIndex()].isOK && (time != Integer.MAX_VALUE)) {
            if (time > Design.MAX_TIME) {
                time = Design.MAX_TIME;
            }

            String timeStr = res.txt[Txt.Time] + ":" + GameMain.getTimeString(time);
            res.fontWhiteMid.drawString(g, timeStr, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            res.menuLockGfx.draw(g, Res.ScreenW / 2, Y_lock, Graphics.HCENTER | Graphics.VCENTER);
        }

        drawButtons(g, -1, Txt.Back);
    }

    /**
     * Race-day screen: the action list with Training left out, the track thumbnail, the race day
     * number, the track title and weather, and a prompt box on larger screens.
     */
    private void drawRaceDay(Graphics g) {
        if (res.menuBgGfx == null) {
            res.menuBgGfx = new LQGfx(Res.DIR + "menu_bg.png");
        }
        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (!Res.isW128()) {
            res.fontWhiteBig.drawString(g, res.txt[Txt.Championship], Res.ScreenW / 2, 18, Graphics.HCENTER | Graphics.VCENTER, true);
        }
        drawButtons(g, Txt.Accept, Txt.Back);

        int Y = 42;
        int X = 10;
        int lineWidth = Res.ScreenW - 2 * 10;
        int itemY = (Res.ScreenH - (20) * currMenu.count()) / 2;

        if (Res.isW128() || Res.isW176()) {
            itemY = Res.ScreenH - (20) * currMenu.count() - 16;
            if (Res.isH160()) {
                itemY -= 24;
            }
        }
        if (Res.isSB240() || Res.isSB240_29X()) {
            itemY += 8;
        } else if (Res.is320x240()) {
            itemY = 40;
        }

        for (int i = 0; i < currMenu.count(); i++) {

            int y_raceDay = itemY + (20) * i;
            // Row 1, Training, is skipped. Row 0 is drawn 24 pixels lower, leaving it 16 pixels
            // above row 2.
            if (i != 1) {
                if (i == 0) {
                    y_raceDay += 24;
                }
                if (i == currMenu.getSelectedIndex()) {
                    drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, y_raceDay - 3, lineWidth, 20, 0, 0, 0);
                }
                res.fontWhiteBig.drawString(g, res.txt[currMenu.getItem(i).getName()], 0, y_raceDay, Res.ScreenW, 20, Graphics.HCENTER | Graphics.TOP, true);
            }
        }

        int levelIndex = res.userProfile.getChampLevel();

        Y += 15;

        int gridWidth = res.menuCircuitThumb.getWidth() / 15;
        int X_map = Res.ScreenW / 2 + gridWidth / 2;
        int a_x_map = 4;
        if (!Res.isW128()) {
            if (Res.isW176()) {
                X_map = Res.ScreenW / 2;
                a_x_map = 1;
                Y = 36;

                res.menuAlphaCircuitBG.draw(g, X_map, Y + res.menuCircuitThumb.getHeight() / 2, a_x_map | 2);
                res.menuCircuitThumb.draw(g, X_map, Y, gridWidth * levelIndex, 0, gridWidth, res.menuCircuitThumb.getHeight(),
                        a_x_map | 0x10);

            } else {
                res.menuAlphaCircuitBG.draw(g, X_map, Y + res.menuCircuitThumb.getHeight() / 2, a_x_map | 2);
                X_map += 4;

                res.menuCircuitThumb.draw(g, X_map, Y, gridWidth * levelIndex, 0, gridWidth, res.menuCircuitThumb.getHeight(),
                        a_x_map | 0x10);
            }
        }

        int a_info = 4;
        int w_info = Res.ScreenW / 2;
        if (Res.isW128()) {
            Y = 12;
            a_info = 1;
            X = 0;
            w_info = Res.ScreenW;
        } else if (Res.isW176()) {
            Y = 36 + res.menuCircuitThumb.getHeight() + 16;
            a_info = 1;
            X = 0;
            w_info = Res.ScreenW;
        } else if (Res.is352x416()) {
            X += 40;
        } else if (Res.is320x240()) {
            X += 32;
            Y = 42;
        }

        // getChampRaceDay counts from 0, so 1 is added for display.
        res.fontWhiteMid.drawString(g, res.txt[Txt.RaceDay] + " " + (res.userProfile.getChampRaceDay() + 1), X, Y, w_info, 15, a_info | 0x10);
        Y += 15;
        String trackTitle = res.txt[Txt.TrackCountries[levelIndex]];
        trackTitle = trackTitle + " - " + res.txt[Txt.TrackNames[levelIndex]];
        res.fontWhiteSmall.drawString(g, trackTitle, X, Y, Res.ScreenW - 6 * 2, 75, a_info | 0x10);
        Y += 15;
        if (!Res.isW128()) {
            String weatherStr = res.txt[Txt.Weather] + ": ";
            // Dry weather shows WeatherDry and anything else WeatherRainy, the same order as the
            // weather list.
            if (game.getLevelCustom().weather == Level.LevelCustom.WeatherDry) {
                weatherStr += res.txt[Txt.WeatherDry];
            } else {
                weatherStr += res.txt[Txt.WeatherRainy];
            }
            res.fontWhiteSmall.drawString(g, weatherStr, X, Y, w_info, 15, a_info | 0x10);
        }
        if (!Res.isW128() && !Res.isW176()) {
            Y = Res.ScreenH - 40;

            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
            Y -= 75;
            int Y1 = Y;
            if (Res.isSB240() || Res.isSB240_29X()) {
                Y += 15;
                Y1 += 30;
            }
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y1, Graphics.HCENTER | Graphics.TOP);
            Y += 15;
            res.fontWhiteSmall.drawString(g, res.txt[Txt.ChooseAnAction], X, Y, Res.ScreenW - X * 2, 45, Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    /**
     * Enhancement screen: a rotating bike on W240 screens, one bar per property with the selected
     * row highlighted, and the points left with the price of the next level.
     */
    private void drawBikeEnhance(Graphics g) {
        this.res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        res.fontWhiteBig.drawString(g, res.txt[Txt.MotoEnhance], Res.ScreenW / 2, 20, Graphics.HCENTER | Graphics.BOTTOM, true);
        drawButtons(g, Txt.Accept, Txt.Back);

        if (Res.isW240()) {

            try {
                g3d.bindTarget(g);
                g3d.clear();
                if (isChangingColor == 0) {
                    bikeRotateTrans.rotateWorldZ(5.0F);
                }
                res.bikeMesh.setAppearance(res.bikeAddApp);
                LQTransform trans2 = LQFactory.LQTransform(bikeRotateTrans);
                trans2.rotateX(180.0F);
                g3d.render(res.bikeMesh, trans2);

                res.bikeMesh.setAppearance(res.bikeReplaceApp);
                g3d.render(res.bikeMesh, bikeRotateTrans);
                g3d.flush();
            } finally {
                g3d.releaseTarget();
            }
        }

        int Y = Res.ScreenH / 2;
        if (Res.isW128() || Res.isW176()) {
            Y = res.fontWhiteMid.getFontHeight() + 24 + 32;
        } else if (Res.is352x416()) {
            Y += 8;
        }
        int lineWidth = Res.ScreenW - 2 * 10;

        String[] propertyNames = new String[]{
            res.txt[Txt.Speed],
            res.txt[Txt.Acceleration],
            res.txt[Txt.Handling],
            res.txt[Txt.Brake]
        };

        int[] strWidths = new int[propertyNames.length];
        for (int i = 0; i < propertyNames.length; i++) {
            strWidths[i] = res.fontWhiteMid.getLineWidth(propertyNames[i].toCharArray());
        }
        int maxStrWidth = 0;
        for (int i = 0; i < propertyNames.length; i++) {
            if (strWidths[i] > maxStrWidth) {
                maxStrWidth = strWidths[i];
            }
        }

        // Bars start right of the widest label. Their width is half the space left after the
        // labels and margins.
        int X = 10 + 8 + maxStrWidth;
        if (Res.isW128()) {
            X = 152;
        }
        int barWidth = (Res.ScreenW - 2 * 10 - maxStrWidth - 16) / 2;
        int barHeight = 10;
        for (int i = 0; i < propertyNames.length; i++) {

            if (i == currMenu.getSelectedIndex()) {

                drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, Y - (15 - barHeight) / 2, lineWidth, 15, 0, 0, 0);

            }
            res.fontWhiteMid.drawString(g, propertyNames[i], X - lineWidth, Y, lineWidth, barHeight, Graphics.RIGHT | Graphics.VCENTER);

            Res.resetClip(g);
            int tmpY = Y;
            // The filled width is the level's share of the number of steps in
            // Design.BikeEnhancePoints for that property. Example: an 80-pixel bar at level 5 of
            // 20 steps fills 20 pixels. The selected row also shows the next step in another
            // colour.
            int greenRectWidth = barWidth * tmpBikeProperties[i] / Design.BikeEnhancePoints[i].length;
            g.setColor(0xff0000);
            g.fillRect(X + 4 + 2, tmpY + 2, greenRectWidth, barHeight - 3);

            if (i == currMenu.getSelectedIndex()) {
                g.setColor(0xffff00);
                g.fillRect(X + 4 + 2 + greenRectWidth, tmpY + 2, barWidth / Design.BikeEnhancePoints[i].length, barHeight - 3);
            }

            if (i == currMenu.getSelectedIndex()) {
                // The selected bar's frame shows whether the next level is affordable. Unselected
                // frames are grey.
                int neededPoints = this.res.userProfile.getNeededPoints(i, tmpBikeProperties[i]);
                if (neededPoints <= tmpBikePoints) {
                    g.setColor(0x00ff00);
                } else {
                    g.setColor(0x880000);
                }
            } else {
                g.setColor(0x333333);
            }

            g.drawRect(X + 4 + 0, tmpY, barWidth + 3, barHeight);
            if (Res.isW128()) {
                Y += 13;

            } else {
                Y += 15;
            }
        }
        int y_infoPoints;
        if (Res.isW128()) {
            y_infoPoints = 18;
        } else if (Res.isSB240_29X()) {
            y_infoPoints = 24;
        } else {
            y_infoPoints = Res.ScreenY + 36;
            if (Res.isSB240()) {
                y_infoPoints = 18;
            }
        }

        if (Res.isW128() || Res.isW176()) {
            y_infoPoints = 24;
        }
        if (!Res.isW128()) {
            drawMessageBox(g, Res.menuWhiteBar, 10, y_infoPoints, lineWidth, 30, 0, 0, 0);
        }

        int strW = res.fontWhiteMid.getLineWidth((res.txt[Txt.PointsLeft] + ":").toCharArray());

        int x_info = 10 + 4;
        if (Res.isW128()) {
            x_info = 2;
        }

        res.fontWhiteMid.drawString(g, res.txt[Txt.PointsLeft] + ":", x_info, y_infoPoints, lineWidth, 30, Graphics.LEFT | Graphics.VCENTER);

        int pointsX = x_info + strW + 10;
        int totalPoints = this.tmpBikePoints;
        res.fontNumWhiteBig.drawString(g, "" + totalPoints, pointsX,
                y_infoPoints, Res.ScreenW, 30, Graphics.LEFT | Graphics.VCENTER);
        int neededPoints = res.userProfile.getNeededPoints(currMenu.getSelectedIndex(), tmpBikeProperties[currMenu.getSelectedIndex()]);
        // The price is placed after the width of five big digits, so it does not move as the
        // points total changes.
        res.fontWhiteMid.drawString(g, " - " + neededPoints, pointsX + res.fontNumWhiteBig.getLineWidth("00000".toCharArray()),
                y_infoPoints, Res.ScreenW, 30, Graphics.LEFT | Graphics.VCENTER);
        if (Res.isW128()) {
            return;
        }

        Y = Res.ScreenH - 20;
        if (Res.is352x416()) {
            Y -= 16;
        } else if (Res.is320x240()) {
            Y += 16;
        }
        if (Res.isW240() && !(Res.isSB240() || Res.isSB240_29X() || Res.is352x416() || Res.is320x240())) {
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
        }
        Y -= 75;
        if (Res.isW240() && !(Res.isSB240() || Res.isSB240_29X() || Res.is320x240())) {
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
        }
        Y += 15;
        res.fontWhiteSmall.drawString(g, res.txt[Txt.UseYourStylePoints], 10, Y, Res.ScreenW - 2 * 10, 45, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Championship training list, with the selected row highlighted and the tip for the selected
     * mini game below.
     */
    private void drawTraining(Graphics g) {
        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        res.fontWhiteBig.drawString(g, res.txt[Txt.Training], Res.ScreenW / 2, 20, Graphics.HCENTER | Graphics.BOTTOM, true);

        int Y = 42;
        int X = 10;
        int lineWidth = Res.ScreenW - 2 * 10;
        int itemY;
        if (Res.isSB240()) {
            itemY = Y - 8;
        } else if (Res.isSB240_29X()) {
            itemY = Y + 10;
        } else {
            itemY = Y + 32;
        }
        if (Res.isW128() || Res.isW176()) {
            itemY = 32;
        } else if (Res.is352x416()) {
            itemY += 32;
        } else if (Res.is320x240()) {
            itemY = 38;
        }
        drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - lineWidth) / 2, itemY - 3 + 20 * currMenu.getSelectedIndex(), lineWidth, 20, 0, 0, 0);

        for (int i = 0; i < currMenu.count(); i++) {
            res.fontWhiteBig.drawString(g, res.txt[currMenu.getItem(i).getName()], 0, itemY + (20) * i, Res.ScreenW, 20, Graphics.HCENTER | Graphics.TOP, true);
        }

        if (Res.is352x416()) {
            Y -= 32;
        }
        if (Res.isW240()) {
            Y = Res.ScreenH - 40;

            if (!Res.is320x240()) {
                res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
            }
            Y -= 120;

            if (Res.is320x240()) {
                Y += 48;
            }
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
            Y += 15;
        }
        int tip = 0;
        switch (currMenu.getSelectedItem().getName()) {
            case Txt.TrainingAcc:
                tip = 130;
                break;
            case Txt.TrainingBrake:
                tip = 131;
                break;
            case Txt.TrainingWheelies:
                tip = 133;
                break;
            case Txt.TrainingZigzaging:
                tip = 132;
                break;
            case Txt.TrainingMiniCircuit:
                tip = 134;
                break;
            default:
                break;
        }

        if (!Res.isW128()) {
            if (Res.isW176()) {
                Y = 304;
                drawTrainingHelp(g, Y);
            } else {
                res.fontWhiteSmall.drawString(g, res.txt[tip], 10, Y, 220, 120, Graphics.HCENTER | Graphics.TOP);
            }
        }

        drawButtons(g, Txt.Accept, Txt.Back);

    }

    /**
     * Tire screen with two columns: type on the left, hardness on the right. In each column a box
     * sits on the chosen value's line, 15 pixels per line. The active column gets the highlight
     * box and the other column gets the fixed background box.
     */
    private void drawTireConfig(Graphics g) {
        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);

        drawButtons(g, Txt.Accept, Txt.Back);
        res.fontWhiteBig.drawString(g, res.txt[Txt.TireConfig], Res.ScreenW / 2, 18, Graphics.HCENTER | Graphics.VCENTER, true);

        int Y = 42;
        if (Res.isW128() || Res.isW176()) {
            Y = 10;
        } else if (Res.is352x416()) {
            Y += 40;
        } else if (Res.is320x240()) {
            Y = 40;
        }

        int lineWidth = Res.ScreenW / 2 - 2 * 10;
        if (res.menuTireConfigBG == null) {
            // The background box is built lazily and dropped at TireConfig_Exit.
            res.menuTireConfigBG = Res.createFixedMsgBox(lineWidth, 15, 10, 0x2606);
            res.menuTireConfigBG.setAlpha(50);
        }
        Y += 20;
        res.fontWhiteMid.drawString(g, res.txt[Txt.TireType], 0, Y, Res.ScreenW / 2, Res.ScreenH, Graphics.HCENTER | Graphics.TOP);
        res.fontWhiteMid.drawString(g, res.txt[Txt.TireHardness], Res.ScreenW / 2, Y, Res.ScreenW / 2, Res.ScreenH, Graphics.HCENTER | Graphics.TOP);
        Y += 15;

        String tireTypeStr = res.txt[Txt.TireSlick] + '\n' + res.txt[Txt.TireWet];
        String tireHardnessStr = res.txt[Txt.TireSoft] + '\n' + res.txt[Txt.TireMedium] + '\n' + res.txt[Txt.TireHard];

        int bar_x[] = new int[]{(Res.ScreenW / 2 - lineWidth) / 2, Res.ScreenW / 2 + (Res.ScreenW / 2 - lineWidth) / 2};
        // Each box's row is the stored value, so tire type 1 and hardness 2 put the boxes 15 and
        // 30 pixels below the first line.
        int bar_y[] = new int[]{Y + game.getPlayerBikeCustom().tireType * 15, Y + game.getPlayerBikeCustom().tireHardness * 15};

        for (int i = 0; i < 2; i++) {
            if (tireConfigChosenIndex == i) {
                drawMessageBox(g, Res.menuWhiteBar, bar_x[i], bar_y[i], lineWidth, 15, 0, 0, 0);
            } else {
                res.menuTireConfigBG.draw(g, bar_x[i], bar_y[i], Graphics.LEFT | Graphics.TOP);
            }
        }

        res.fontWhiteSmall.drawString(g, tireTypeStr, 0, Y, Res.ScreenW / 2, Res.ScreenH, Graphics.HCENTER | Graphics.TOP);
        res.fontWhiteSmall.drawString(g, tireHardnessStr, Res.ScreenW / 2, Y, Res.ScreenW / 2, Res.ScreenH, Graphics.HCENTER | Graphics.TOP);
        if (Res.isW128()) {
            return;
        }

        if (!Res.is320x240()) {
            Y += 30;
        }

        Y += 20;
        if (Res.isW240()) {
            Y += 15;
        }
        if (!Res.is320x240()) {
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
        }

        if (Res.isW240()) {
            Y += 15;
        }
        res.fontWhiteSmall.drawString(g, res.txt[Txt.TireTypeTip], 10, Y, Res.ScreenW / 2 - 20, 90, Graphics.HCENTER | Graphics.VCENTER);
        res.fontWhiteSmall.drawString(g, res.txt[Txt.TireHardnessTip], Res.ScreenW / 2 + 10, Y, Res.ScreenW / 2 - 20, 90, Graphics.HCENTER | Graphics.VCENTER);

        Y += 90;
        Y += 15;
        if (Res.isW240() && !Res.isSB240()) {
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, Y, Graphics.HCENTER | Graphics.TOP);
        }

        Y += 15;
    }

    /**
     * Quick race results: the title, the ranks drawn by game.drawRaceResultRanks, and the Next and
     * MainMenu labels.
     */
    private void drawLevelResult(Graphics g) {
        if (res.menuBgGfx == null) {
            System.out.println("err:drawLevelResult(menuBgGfx==null)");
            res.menuBgGfx = new LQGfx(Res.DIR + "menu_bg.png");
        }

        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);

        String title = "";
        switch (game.getLevelCustom().gameMode) {
            case Level.LevelCustom.GameModeQuickRace:
                title = res.txt[Txt.QuickRace];
                break;
            default:
                break;
        }
        if (!Res.isW128()) {
            res.fontWhiteBig.drawString(g, title, Res.ScreenW / 2, 20, Graphics.HCENTER | Graphics.BOTTOM);
            res.fontWhiteBig.drawString(g, res.txt[Txt.RaceResults], 0, 36, Res.ScreenW, res.fontWhiteBig.getFontHeight() * 2, Graphics.HCENTER | Graphics.VCENTER, true);
        }
        int drawX = Res.ScreenW / 4;
        int drawY = 36 + res.fontWhiteBig.getFontHeight() * 6;
        if (Res.isW128()) {
            drawX = 4;
            drawY = 4;
        } else if (Res.isW176()) {
            drawY = res.fontWhiteBig.getFontHeight() * 2 + res.fontWhiteBig.getFontHeight() + 32;
        }
        game.drawRaceResultRanks(g, drawX, drawY);
        drawButtons(g, Txt.Next, Txt.MainMenu);
    }

    private void drawCongratulations(Graphics g) {
        if (res.menuBgGfx == null) {
            res.menuBgGfx = new LQGfx(Res.DIR + "menu_bg.png");
        }
        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        res.fontWhiteBig.drawString(g, res.txt[Txt.Congratulations], (Res.ScreenW - Res.ScreenW * 3 / 4) / 2, Res.ScreenH / 2 - 32, Res.ScreenW * 3 / 4, Res.ScreenH, Graphics.HCENTER | Graphics.TOP, true);
        drawButtons(g, Txt.Next, -1);
    }

    /**
     * Championship standings: the title, the race day number out of the number of championship
     * circuits, then the ranked table from drawChampRank.
     */
    private void drawChampResult(Graphics g) {
        this.res.load_menuBgGfx();
        res.menuBgGfx.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        int drawX = 0, drawY = 0;
        if (!Res.isW128()) {
            String title = res.txt[Txt.Championship];
            res.fontWhiteBig.drawString(g, title, Res.ScreenW / 2, 20, Graphics.HCENTER | Graphics.BOTTOM);
            int Y = 36;

            if (Res.isW128() || Res.isW176()) {
                Y = 28;
            }
            res.fontWhiteBig.drawString(g, res.txt[Txt.ChampStandings], 0, Y, Res.ScreenW, res.fontWhiteBig.getFontHeight() * 2, Graphics.HCENTER | Graphics.VCENTER, true);
            drawX = Res.ScreenW / 4;
            drawY = Y + res.fontWhiteBig.getFontHeight() * 3;
            if (Res.isW128() || Res.isW176()) {
                drawY = Y + res.fontWhiteBig.getFontHeight() + 8;
            }
            String raceNum = res.txt[Txt.RaceDay] + " " + res.userProfile.getChampInfoLevel() + "/" + Design.ChampionshipCircuitLaps.length;
            res.fontWhiteMid.drawString(g, raceNum, Res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
            drawY += res.fontWhiteBig.getFontHeight() + 8;
        }
        drawChampRank(g, drawX, drawY);
        drawButtons(g, Txt.Next, -1);
    }

    /**
     * Draws the standings table and returns its height, fixed at eight small-font rows plus one
     * mid-font line. The ranks are copied, then sorted by total points from highest down.
     * riderIndices is swapped along with them, so names stay matched to their points.
     */
    private int drawChampRank(Graphics g, int drawX, int drawY) {
        if (Res.isW240() && !(Res.isSB240() || Res.is320x240())) {
            drawY += 15;
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
            drawY += 15;
        }
        int x1 = drawX, x2 = drawX + 36, x3 = 3 * drawX;
        if (Res.isW128()) {
            x1 = 24;
            x2 = x1;
            x3 = 100;
            drawY = 1;
        } else if (Res.isW176()) {
            x1 = 24;
            x2 = x1;
            x3 += 12;
        }

        res.fontWhiteMid.drawString(g, res.txt[Txt.Points].toLowerCase(), 120, drawY, Graphics.HCENTER | Graphics.TOP, true);
        drawY += 15;
        if (Res.isW240() && !Res.is320x240()) {
            drawY += 15;
            res.menuAlphaSplitLine.draw(g, Res.ScreenW / 2, drawY, Graphics.HCENTER | Graphics.TOP);
            drawY += 15;
        }


        int[] tR = res.userProfile.getChampTotalRanks();
        // Sorting works on this copy, leaving the array returned by the profile in its original
        // order.
        int[] totalRanks = new int[tR.length];
        for (int i = 0; i < totalRanks.length; i++) {
            totalRanks[i] = tR[i];
        }
        int[] riderIndices = new int[totalRanks.length];
        for (int i = 0; i < riderIndices.length; i++) {
            riderIndices[i] = i;
        }
        // sort riders by total points, highest first
        for (int i = 0; i < totalRanks.length; i++) {
            for (int j = i + 1; j < totalRanks.length; j++) {
                if (totalRanks[j] > totalRanks[i]) {
                    int tmp = totalRanks[j];
                    totalRanks[j] = totalRanks[i];
                    totalRanks[i] = tmp;
                    tmp = riderIndices[j];
                    riderIndices[j] = riderIndices[i];
                    riderIndices[i] = tmp;
                }
            }
        }

        String posStr = "";
        String namesStr = "";
        String pointsStr = "";
        for (int i = 0; i < riderIndices.length; i++) {
            posStr += "" + (i + 1) + '\n';
            if (Res.isW128()) {
                // On W128, rider names of 12 characters or more are cut to their first word plus
                // "...".
                if (RiderInfo.infos[riderIndices[i]].name.length() < 12) {
                    namesStr += RiderInfo.infos[riderIndices[i]].name + '\n';
                } else {
                    int index1 = RiderInfo.infos[riderIndices[i]].name.indexOf(" ");
                    if (index1 == -1) {
                        index1 = RiderInfo.infos[riderIndices[i]].name.length();
                    }
                    namesStr += RiderInfo.infos[riderIndices[i]].name.substring(0, index1) + ("...") + '\n';
                }
            } else {
                namesStr += RiderInfo.infos[riderIndices[i]].name + '\n';

            }
            pointsStr += "" + totalRanks[i] + '\n';
        }

        // The column positions set earlier are overwritten here before drawing.
        x1 = 32;
        x2 = x1 + 20;
        x3 = 3 * drawX;

        if (Res.isW128()) {
            x1 = 4;
            x2 = 18;
            x3 = 98;
            if (Res.isH160()) {
                drawY = 24;
            } else {
                drawY = 12;
            }

        } else if (Res.isW176()) {
            x1 = 8;
            x2 = 20;
            x3 += 12;
        }

        res.fontWhiteSmall.drawString(g, posStr, x1, drawY, Res.ScreenW, Res.ScreenH, Graphics.LEFT | Graphics.TOP);
        res.fontWhiteSmall.drawString(g, namesStr, x2, drawY, Res.ScreenW, Res.ScreenH, Graphics.LEFT | Graphics.TOP);
        res.fontWhiteSmall.drawString(g, pointsStr, x3, drawY, Res.ScreenW, Res.ScreenH, Graphics.LEFT | Graphics.TOP);

        return (res.fontWhiteSmall.getFontHeight() + res.fontWhiteSmall.getLineSpacing()) * 8 + res.fontWhiteMid.getFontHeight() + res.fontWhiteMid.getLineSpacing();

    }

    /**
     * Pause overlay: a dark box sized in STATE_Pause_Init and the rows with a highlight. In the
     * help sub-state it adds a black screen with the help text on top.
     */
    private void drawPause(Graphics g) {
        UI.drawMessageBox(g, Res.menuBlackBar, (Res.ScreenW - pauseBoxW) / 2, Res.ScreenY + (Res.ScreenH - pauseBoxH) / 2, pauseBoxW, pauseBoxH, 0, 0, 0);

        int lineHeight = res.fontWhiteBig.getFontHeight() + 10;
        int lineWidth = Res.ScreenW - 2 * 10;

        int itemY = (Res.ScreenH - lineHeight * currMenu.count()) / 2;

        String str = "";

        int iDraw = 0;
        int yOffset = 0;
        // With RESTART hidden, the rows are shifted down by one font height. iDraw counts only
        // drawn rows, so the highlight stays on the right line.
        if (!game.isCanRestart()) {
            yOffset = res.fontWhiteBig.getFontHeight();
        }
        for (int i = 0; i < currMenu.count(); i++) {
            if (currMenu.getItem(i).getName() != Txt.RESTART || game.isCanRestart()) {
                if (game.gameState != GameMain.STATE_Pause_Help && currMenu.getItem(i) == currMenu.getSelectedItem()) {
                    drawMessageBox(g, Res.menuWhiteBar, (Res.ScreenW - pauseBoxW) / 2, yOffset + itemY + lineHeight * iDraw - 3, pauseBoxW, 20, 0, 0, 0);
                }
                str = res.txt[currMenu.getItem(i).getName()];
                if (currMenu.getItem(i).getName() == Txt.Vibration) {
                    str = str + ": " + (GameMain.isVibrateEnabled() ? res.txt[Txt.On] : res.txt[Txt.Off]);
                }
                if (currMenu.getItem(i).getName() == Txt.Sound) {
                    str = str + ": " + (game.isSoundEnabled() ? res.txt[Txt.On] : res.txt[Txt.Off]);
                }

                res.fontWhiteBig.drawString(g, str, 0, yOffset + itemY + lineHeight * iDraw, Res.ScreenW, lineHeight, Graphics.HCENTER | Graphics.TOP, true);
                iDraw++;

            }
        }

        if (game.gameState == GameMain.STATE_Pause_Help) {
            // In pause help the whole 240 by 320 area is blacked out over the menu before the help
            // text is drawn.
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            if (!Res.isW128()) {
                drawMessageBox(g, Res.menuWhiteBar, Res.ScreenX, Res.ScreenY + 8, Res.ScreenW, 20, 0, 0, 0);
            }
            drawHelpAboutContent(g);
            drawButtons(g, -1, Txt.Back);
        } else {
            drawButtons(g, Txt.Accept, Txt.Back);
        }
    }

    private void drawConfirm(Graphics g) {

        int boxW = Res.ScreenW - 2 * 10;
        int boxX = (Res.ScreenW - boxW) / 2;

        final short msgData[][] = res.fontWhiteBig.getLineData(res.txt[confirmBoxTxt], boxW);
        // The box allows five line heights beyond the wrapped text and is capped at the screen
        // height. The shift by one halves the space left, to centre the box.
        int boxH = (msgData.length + 5) * (res.fontWhiteBig.getFontHeight() + res.fontWhiteBig.getLineSpacing());
        if (boxH > Res.ScreenH) {
            boxH = Res.ScreenH;
        }
        int boxY = (Res.ScreenH - boxH) >> 1;

        UI.drawMessageBox(g, Res.menuBlackBar, Res.ScreenX, Res.ScreenY, Res.ScreenW, Res.ScreenH, 0, 0, 0);
        res.fontWhiteBig.drawString(g, res.txt[confirmBoxTxt], boxX, boxY, boxW, boxH, Graphics.HCENTER | Graphics.VCENTER, true);
        drawButtons(g, Txt.Yes, Txt.No);

    }

    /**
     * The arrow image is a strip of four equal frames, and dir picks one. The screens here use
     * frame 2 on the left of a value and frame 3 on the right.
     */
    public void drawArrow(Graphics g, int dir, int x, int y, int align) {
        res.menuArrowGfx.draw(g, x, y, dir * res.menuArrowGfx.getWidth() / 4, 0, res.menuArrowGfx.getWidth() / 4,
                res.menuArrowGfx.getHeight(), align);
    }

    public void drawButtons(Graphics g, int leftStr, int rightStr) {
        int spaceY = 2;
        if (Res.isW128()) {
            spaceY = 0;
        }
        // -1, or any index outside res.txt, leaves that button empty.
        if (leftStr >= 0 && leftStr < res.txt.length) {
            res.fontWhiteBig.drawString(g, res.txt[leftStr], 2, Res.ScreenH - spaceY, Graphics.LEFT | Graphics.BOTTOM, true);
        }
        if (rightStr >= 0 && rightStr < res.txt.length) {
            res.fontWhiteBig.drawString(g, res.txt[rightStr], Res.ScreenW - 2, Res.ScreenH - spaceY, Graphics.RIGHT | Graphics.BOTTOM, true);
        }
    }

    /**
     * Fills a rounded box with the clip opened wide: black when img is menuBlackBar, and one fixed
     * colour for any other image. It returns false in every case, and the last three arguments do
     * not affect the drawing.
     */
    public static boolean drawMessageBox(Graphics g, LQGfx img, int x, int y, int w, int h, int state, int time, int totalTime) {
        boolean ret = false;
        int color = 0x71F3FF;
        if (img == Res.menuBlackBar) {
            color = 0;
        }
        g.setClip(0, 0, 600, 600);
        g.setColor(color);
        g.fillRoundRect(x, y, w, h, 10, 10);
        return ret;
    }

    /**
     * Marquee offset shared by every scrolling call of drawSingleLineString, so two scrolling
     * strings in one frame move it twice.
     */
    private static int strMoveTick = 0;

    /**
     * Draws str on one line. When it is wider than maxLineWidth, drawing is clipped to that width
     * and the text is drawn twice, two font heights apart. If isScroll is set, the offset moves
     * one pixel left per call and jumps back once the whole string has passed, giving a continuous
     * loop. It returns true in that case and false when the text fits.
     */
    public static boolean drawSingleLineString(boolean isScroll, Graphics g, LQFont font, String str, int maxLineWidth, int x, int y, int anchor) {
        final int lineWidth = font.getLineWidth(str.toCharArray());
        if (lineWidth > maxLineWidth) {
            // With the HCENTER bit set, x is the centre, so it is moved to the left edge of the
            // clipping box.
            if ((anchor & 1) != 0) {
                x -= (maxLineWidth / 2);
            }
            font.setArea(true, x, 0, maxLineWidth, Res.ScreenH);
            int dis = font.getFontHeight() * 2;
            if (isScroll) {
                strMoveTick--;
                if (strMoveTick < -lineWidth) {
                    strMoveTick = dis;
                }
            }
            font.drawString(g, str, x + strMoveTick, y, Graphics.LEFT | Graphics.TOP);
            font.drawString(g, str, x + strMoveTick + lineWidth + dis, y, Graphics.LEFT | Graphics.TOP);
            font.setArea(false, 0, 0, 0, 0);
            return true;
        }

        font.drawString(g, str, x, y, anchor);
        return false;
    }

    /**
     * Shifts by hueOffset degrees the hue of each palette entry whose hueScale value lies in
     * hueScaleMin..hueScaleMax, wrapping past 360. It writes them into texPalBuf and loads
     * texPalBuf into the texture. Entries outside the range keep whatever texPalBuf already held.
     * hueScale and texPalBuf must be at least as long as the palette.
     */
    private void changeTexture(LQBufferedTexture texture, int[] texPalBuf, int hueOffset, byte[] hueScale, int hueScaleMin, int hueScaleMax) {
        float rgb[] = new float[3];
        int[] pal = texture.getPalette();
        for (int i = 0; i < pal.length; i++) {
            rgb[0] = (pal[i] >> 16) & 0xff;
            rgb[1] = (pal[i] >> 8) & 0xff;
            rgb[2] = pal[i] & 0xff;
            float[] hsv = LQGfx.RGBtoHSV(rgb);
            if (hueScale[i] >= hueScaleMin && hueScale[i] <= hueScaleMax) {
                hsv[0] += hueOffset;
                if (hsv[0] > 360) {
                    hsv[0] -= 360;
                }
                rgb = LQGfx.HSVtoRGB(hsv);
                texPalBuf[i] = (((int) rgb[0] & 0xff) << 16) | (((int) rgb[1] & 0xff) << 8) | ((int) rgb[2] & 0xff);
            }
        }
        texture.updatePalette(texPalBuf);

    }

    /**
     * Node of a menu tree. name is a Txt id or a literal value, selIndex is the chosen child, and
     * parent is the link used for going back. selIndex is a byte, so a node can address at most
     * 127 children. Methods that read children need setItems to have been called with a non-null
     * array.
     */
    private static class MenuItem {

        private MenuItem parent;
        private MenuItem[] subItems;
        private short name;
        private short title;
        private byte selIndex;
        private boolean disabled;

        public MenuItem(MenuItem parent, int name) {
            this.parent = parent;
            this.name = (short) name;
            this.title = (short) name;
            this.disabled = false;
        }

        /**
         * Replaces all children with new nodes whose parent is this node, and selects the first. A
         * null array leaves the node without children.
         */
        public void setItems(int[] itemNames) {
            subItems = null;
            selIndex = 0;
            if (itemNames != null) {
                subItems = new MenuItem[itemNames.length];
                for (int i = 0; i < subItems.length; i++) {
                    subItems[i] = new MenuItem(this, itemNames[i]);
                }
            }
        }

        public void resetSelection() {
            selIndex = 0;
        }

        public void disable() {
            this.disabled = true;
        }

        public void enable() {
            this.disabled = false;
        }

        public boolean isDisabled() {
            return this.disabled;
        }

        public int count() {
            return subItems.length;
        }

        public MenuItem getItemByName(int name) {
            for (int i = 0; i < subItems.length; i++) {
                if (subItems[i].getName() == name) {
                    return subItems[i];
                }
            }
            return null;
        }

        public int getItemCount() {
            return subItems.length;
        }

        public MenuItem getItem(int index) {
            return subItems[index];
        }

        public int getName() {
            return name;
        }

        public int getTitle() {
            return title;
        }

        public MenuItem getParent() {
            return parent;
        }

        public int getSelectedIndex() {
            return selIndex;
        }

        public MenuItem getSelectedItem() {
            return subItems[selIndex];
        }

        /**
         * Refuses indexes outside the children and disabled children, returning false and keeping
         * the old selection.
         */
        public boolean select(int index) {
            if (index >= 0 && index <= subItems.length - 1
                    && !subItems[index].isDisabled()) {
                selIndex = (byte) index;
                return true;
            }
            return false;
        }

        /**
         * Steps forward, then wraps to 0 or stays on the last child, and repeats while the child
         * reached is disabled. Example with three children and index 2: looping gives 0, and not
         * looping stays on 2. At least one child must be enabled. Without looping, the last child
         * must be enabled for a step from the end to stop.
         */
        public void selNext(boolean isLoop) {
            selIndex++;
            if (selIndex >= count()) {
                if (isLoop) {
                    selIndex = 0;
                } else {
                    selIndex = (byte) (count() - 1);
                }
            }
            if (subItems[selIndex].isDisabled()) {
                selNext(isLoop);
            }
        }

        /**
         * Mirror of selNext: steps back, wraps to the last child or stays on 0, and repeats past
         * disabled children. It has the same need for an enabled child.
         */
        public void selPrev(boolean isLoop) {
            selIndex--;
            if (selIndex < 0) {
                if (isLoop) {
                    selIndex = (byte) (count() - 1);
                } else {
                    selIndex = 0;
                }
            }
            if (subItems[selIndex].isDisabled()) {
                selPrev(isLoop);
            }
        }
    }

    /**
     * Sets the clip to a fixed 240 by 320 area.
     */
    public static void setClipFullScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    /**
     * True when the selected row of the current list is GetMoreGames.
     */
    public boolean isGMG() {
        if (currMenu.getSelectedItem().getName() == Txt.GetMoreGames) {
            return true;
        }
        return false;
    }
}
