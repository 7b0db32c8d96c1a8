package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screens and commands around the race, from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends GameDriver
{
    @Test
    public void a_aWonRaceEarnsATrophyAndABestTimeShownOnTheirScreens() throws Exception
    {
        quickRace(0, 0, 1, 0, 0);
        racing();
        assertTrue(ride(3, 90000, () -> game.gameState == GameMain.STATE_LevelFinishing));
        finish(115);
        Profile profile = Res.instance().userProfile;
        assertEquals(1, profile.achievementEarned[11]);
        assertEquals(1, RMSMgr.getInstance().getRmsIntArray("3dvr46_achievementEarned")[11]);
        mainMenu(Txt.AchievementName);
        key(CENTRE);
        waitState(451, 3000);
        repeat(DOWN, 11);
        key(CENTRE);
        waitState(452, 3000);
        key(RIGHT_SOFT);
        waitState(451, 3000);
        key(RIGHT_SOFT);
        mainMenu(Txt.HighScore);
        key(CENTRE);
        waitState(122, 3000);
        assertEquals(Txt.TrackNames[0], selected());
        assertTrue(profile.getBestTime(0) < Integer.MAX_VALUE);
        assertTrue(profile.hasGhostData(0));
        key(RIGHT);
        assertEquals(Txt.TrackNames[1], selected());
        assertEquals(Integer.MAX_VALUE, profile.getBestTime(1));
        key(RIGHT_SOFT);
        waitState(22, 3000);
    }

    @Test
    public void b_aboutShowsTheVersionFromTheDescriptor() throws Exception
    {
        toMainMenu();
        mainMenu(Txt.About);
        key(CENTRE);
        waitState(422, 3000);
        assertTrue(Res.instance().txt[Txt.AboutContent].indexOf("VERSION: 1.0.0\n") > 0);
        key(RIGHT_SOFT);
        mainMenu(Txt.Help);
        key(CENTRE);
        waitState(412, 3000);
        key(RIGHT_SOFT);
        waitState(22, 3000);
    }

    @Test
    public void c_keySequenceAddsTwentyPoints() throws Exception
    {
        toMainMenu();
        int points = Res.instance().userProfile.getBikeProper(4);
        keys('*', '#', '3', '#');
        assertEquals(points + 20, Res.instance().userProfile.getBikeProper(4));
    }

    @Test
    public void d_suspendShowsThePauseScreenOrInARaceThePauseMenu() throws Exception
    {
        toMainMenu();
        canvas.hideNotify();
        waitState(GameMain.STATE_SUSPEND, 3000);
        key(LEFT_SOFT);
        waitState(22, 3000);
        quickRace(0, 0, 1, 0, 0);
        racing();
        canvas.hideNotify();
        waitState(GameMain.STATE_Pause, 3000);
        // Return, then quit the race from the pause menu that left soft opens
        assertEquals(Txt.ReturnToGame, selected());
        key(CENTRE);
        waitState(GameMain.STATE_Level, 3000);
        key(LEFT_SOFT);
        waitState(GameMain.STATE_Pause, 3000);
        select(Txt.QuitRace);
        key(CENTRE);
        key(LEFT_SOFT);
        assertTrue(waitFor(() -> game.gameState == 22 && selected() == Txt.QuickRace, 20000));
    }

    @Test
    public void e_keySequenceEndsTheRace() throws Exception
    {
        quickRace(0, 0, 1, 0, 0);
        racing();
        keys('*', '#', '1', '#');
        waitState(GameMain.STATE_LevelFinishing, 3000);
        finish(115);
    }

    @Test
    public void f_exitAsksThenEndsTheMIDlet() throws Exception
    {
        keepHostOnExit();
        toMainMenu();
        mainMenu(Txt.Exit);
        key(CENTRE);
        key(RIGHT_SOFT);
        waitState(22, 3000);
        assertEquals(Txt.Exit, selected());
        key(CENTRE);
        key(LEFT_SOFT);
        assertTrue(waitFor(() -> MainMIDlet.instance == null, 5000));
    }
}
