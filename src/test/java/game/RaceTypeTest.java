package game;

import static org.junit.Assert.assertArrayEquals;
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
    public void eliminationDropsTheLastBikeEachLapAndIsWonByTheLastOneLeft() throws Exception
    {
        quickRace(2, 0, 3, 2, 0);
        Bike player = racing();
        Bike[] all = game.getLevel().getBikes();
        assertEquals(3, all.length);
        assertTrue(ride(3, 120000, () -> game.getLevel().getBikes().length == 2));
        java.util.List<Bike> left = java.util.Arrays.asList(game.getLevel().getBikes());
        // the bike dropped is the one that had finished fewer laps than all the others
        for (Bike dropped : all)
            if (!left.contains(dropped))
                for (Bike bike : left)
                    assertTrue(bike.getFinishedLaps() > dropped.getFinishedLaps());
        assertTrue(ride(3, 120000, () -> game.gameState == GameMain.STATE_LevelFinishing));
        Bike other = left.get(0) == player ? left.get(1) : left.get(0);
        assertEquals(player.getFinishedLaps() > other.getFinishedLaps(), won());
        finish(115);
    }

    @Test
    public void ghostNeedsARecordShownOnHighScoresThenIsBeatenByAFasterRide() throws Exception
    {
        toMainMenu();
        Profile profile = Res.instance().userProfile;
        assertFalse(profile.hasGhostData(1));
        quickRace(3, 1, 1, 0, 0);
        assertTrue(waitFor(() -> game.msgt.isHaveMessage(), 3000));
        assertEquals(115, game.gameState);
        key(CENTRE);
        // a 1-lap race without opponents, ridden in second gear, stores the ride as the track's
        // ghost and its time as the best
        quickRace(0, 1, 1, 0, 0);
        Bike recorded = racing();
        assertTrue(ride(2, 120000, () -> game.gameState == GameMain.STATE_LevelFinishing));
        finish(115);
        int best = profile.getBestTime(1);
        assertEquals(recorded.getTotalUsedTime(), best);
        assertTrue(profile.hasGhostData(1));
        // the ride made ready for upload is the stored one
        profile.saveGhostDataToNet(recorded, 1);
        assertArrayEquals(RMSMgr.getInstance().getRmsIntArray("3dvr46_ghost_1_frames"), profile.gUpLoad.frames);
        // High scores: the track without a ghost shows the lock, the next one its time
        mainMenu(Txt.HighScore);
        key(CENTRE);
        waitState(122, 3000);
        assertEquals(Txt.TrackNames[0], selected());
        assertEquals(Integer.MAX_VALUE, profile.getBestTime(0));
        key(RIGHT);
        assertEquals(Txt.TrackNames[1], selected());
        key(RIGHT_SOFT);
        waitState(22, 3000);
        // in third gear the player finishes ahead of the ghost
        quickRace(3, 1, 1, 0, 0);
        Bike player = racing();
        Bike[] bikes = game.getLevel().getBikes();
        assertEquals(2, bikes.length);
        assertTrue(bikes[0].getPhysicsObj().isGhost());
        assertTrue(ride(3, 90000, () -> game.gameState == GameMain.STATE_LevelFinishing));
        assertTrue(player.getTotalUsedTime() < best);
        assertTrue(won());
        finish(115);
    }
}
