/*
 * Drives the game through its menus as a player would, pressing the soft keys and the centre key,
 * then checking the selected item, the game state or a stored setting. The class annotation runs
 * the tests in name order, so the order is fixed and the test that ends the MIDlet runs last.
 * Races are cut short with the '*', '#', '1', '#' sequence and closed with finish.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screens and commands around the race, from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends GameDriver
{
    /**
     * Each setting is toggled twice, once from the main menu and once from the pause menu, so the
     * test ends with sound and vibration as it found them.
     */
    @Test
    public void a_settingsSwitchSoundAndVibrationFromTheMainMenuAndFromThePauseMenu() throws Exception
    {
        mainMenu(Txt.Settings);
        // Both values are read before any toggle, and later asserts compare against them: first
        // negated, then restored.
        boolean sound = game.isSoundEnabled(), vibration = GameMain.isVibrateEnabled();
        // The first centre opens Settings, where Sound is the first item; the next centre toggles
        // it.
        key(CENTRE);
        assertEquals(Txt.Sound, selected());
        key(CENTRE);
        assertEquals(!sound, game.isSoundEnabled());
        select(Txt.Vibration);
        key(CENTRE);
        assertEquals(!vibration, GameMain.isVibrateEnabled());
        // Right soft leaves Settings for the main menu, with Settings still selected.
        key(RIGHT_SOFT);
        assertEquals(Txt.Settings, selected());
        quickRace(0, 0, 1, 0, 0);
        racing();
        key(LEFT_SOFT);
        // In a race, left soft opens the pause menu, which has its own Settings entry.
        waitState(GameMain.STATE_Pause, 3000);
        select(Txt.Settings);
        key(CENTRE);
        key(CENTRE);
        assertEquals(sound, game.isSoundEnabled());
        select(Txt.Vibration);
        key(CENTRE);
        assertEquals(vibration, GameMain.isVibrateEnabled());
        key(RIGHT_SOFT);
        assertEquals(GameMain.STATE_Pause, game.gameState);
        assertEquals(Txt.Settings, selected());
        // Right soft on the pause menu resumes the race.
        key(RIGHT_SOFT);
        waitState(GameMain.STATE_Level, 3000);
        // This is the same sequence that e_keySequenceEndsTheRace checks ends the race.
        keys('*', '#', '1', '#');
        finish(115);
    }

    @Test
    public void b_aboutShowsTheVersionFromTheDescriptor() throws Exception
    {
        toMainMenu();
        mainMenu(Txt.About);
        key(CENTRE);
        waitState(422, 3000);
        // indexOf > 0 requires the version line to be present but not at the very start of the
        // about text.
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
        // Bike property 4 is read before and after the sequence, which must raise it by exactly
        // 20.
        int points = Res.instance().userProfile.getBikeProperty(4);
        keys('*', '#', '3', '#');
        assertEquals(points + 20, Res.instance().userProfile.getBikeProperty(4));
    }

    @Test
    public void d_suspendShowsThePauseScreenOrInARaceThePauseMenu() throws Exception
    {
        toMainMenu();
        // MIDP calls hideNotify when the canvas leaves the screen; outside a race this leads to
        // the suspend state.
        canvas.hideNotify();
        waitState(GameMain.STATE_SUSPEND, 3000);
        key(LEFT_SOFT);
        waitState(22, 3000);
        quickRace(0, 0, 1, 0, 0);
        racing();
        // When the canvas is hidden during a race, the game goes to the pause menu instead.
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
        // Left soft confirms the question raised by Quit race; the wait allows up to 20 seconds
        // for the race to close.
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
    public void e_pauseRestartAsksThenStartsTheSameRaceAgain() throws Exception
    {
        quickRace(0, 2, 1, 0, 0);
        Bike first = racing();
        // Riding 3 grounds first lets the restarted bike be told apart by its progress and its
        // time.
        assertTrue(ride(3, 30000, () -> first.getFinishedGround() >= 3));
        key(LEFT_SOFT);
        waitState(GameMain.STATE_Pause, 3000);
        select(Txt.RESTART);
        key(CENTRE);
        // Right soft declines the restart question and returns to the pause menu with Restart
        // still selected.
        key(RIGHT_SOFT);
        waitState(GameMain.STATE_Pause, 3000);
        assertEquals(Txt.RESTART, selected());
        key(CENTRE);
        key(LEFT_SOFT);
        // A new Bike object marks the new race, and comparing it with first rules out the old one.
        assertTrue(waitFor(() -> game.getLevel() != null && game.getLevel().getPlayerBike() != first, 10000));
        Bike again = racing();
        // The restart keeps level index 2, the value passed second to quickRace.
        assertEquals(2, game.getLevelIndex());
        assertEquals(0, again.getFinishedLaps());
        assertTrue(again.getFinishedGround() <= 0);
        assertTrue(again.getTotalUsedTime() < first.getTotalUsedTime());
        keys('*', '#', '1', '#');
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
        // The MIDlet is taken to have ended once MainMIDlet.instance falls to null.
        assertTrue(waitFor(() -> MainMIDlet.instance == null, 5000));
    }
}
