package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that decide a quick race's result, one race type a test. */
public class RaceTypeTest extends GameDriver
{
    static boolean won() throws Exception
    {
        return (Boolean)field(game, "isWin");
    }

    @Test
    public void againstClockIsWonInsideTheTimeAndLostPastIt() throws Exception
    {
        quickRace(1, 0, 1, 0, 0);
        racing();
        assertTrue(ride(3, 90000, () -> game.gameState == GameMain.STATE_LevelFinishing));
        assertTrue(won());
        finish(115);
        // standing still, the limit of 1 lap x Design.AgainstClockTime[0] frames runs out
        quickRace(1, 0, 1, 0, 0);
        Bike player = racing();
        assertTrue(waitFor(() -> game.gameState == GameMain.STATE_LevelFinishing, 200000));
        assertFalse(player.getFinishedLaps() > 0);
        assertFalse(won());
        finish(115);
    }

    @Test
    public void eliminationDropsTheLastBikeEachLap() throws Exception
    {
        quickRace(2, 0, 3, 2, 0);
        racing();
        assertEquals(3, game.getLevel().getBikes().length);
        assertTrue(ride(3, 120000, () -> game.getLevel().getBikes().length == 2));
        assertTrue(ride(3, 120000, () -> game.gameState == GameMain.STATE_LevelFinishing));
        assertTrue(game.getLevel().getBikes().length <= 2);
        finish(115);
    }

    @Test
    public void ghostNeedsARecordThenRacesIt() throws Exception
    {
        toMainMenu();
        assertFalse(Res.instance().userProfile.hasGhostData(1));
        quickRace(3, 1, 1, 0, 0);
        assertTrue(waitFor(() -> game.msgt.isHaveMessage(), 3000));
        assertEquals(115, game.gameState);
        key(CENTRE);
        // a 1-lap race without opponents stores the ride as the track's ghost
        quickRace(0, 1, 1, 0, 0);
        racing();
        assertTrue(ride(3, 90000, () -> game.gameState == GameMain.STATE_LevelFinishing));
        assertTrue(Res.instance().userProfile.hasGhostData(1));
        finish(115);
        quickRace(3, 1, 1, 0, 0);
        racing();
        Bike[] bikes = game.getLevel().getBikes();
        assertEquals(2, bikes.length);
        assertTrue(bikes[0].getPhysicsObj().isGhost());
        assertTrue(ride(3, 90000, () -> game.gameState == GameMain.STATE_LevelFinishing));
        assertTrue(bikes[0].getFinishedLaps() == 1 || bikes[1].getRank() == 0);
        finish(115);
    }
}
