package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickRaceTest extends GameDriver
{
    /**
     * Each bike in rank order as {its rank, finished 0 or 1, total time, laps, grounds, player 0
     * or 1}, read between two frames of the race.
     */
    static int[][] standings(Level level) throws InterruptedException
    {
        int[][] rows;
        int frame;
        do
        {
            frame = level.getFrame();
            int[] ranks = level.getBikeRanks().clone();
            rows = new int[ranks.length][];
            for (int i = 0; i < ranks.length; i++)
            {
                Bike bike = level.getBikes()[ranks[i]];
                rows[i] = new int[] { bike.getRank(), bike.hasFinishedRace() ? 1 : 0, bike.getTotalUsedTime(), bike.getFinishedLaps(), bike.getFinishedGround(), bike == level.getPlayerBike() ? 1 : 0 };
            }
            Thread.sleep(20);
        }
        while (frame != level.getFrame());
        return rows;
    }

    @Test
    public void normalRaceWithOpponentsIsFinishedInRankOrderAndWonThenBackToTheSetup() throws Exception
    {
        quickRace(0, 3, 1, 2, 0);
        Bike player = racing();
        // the tyre hardness first in the bike setup's list, medium
        assertEquals(Bike.BikeCustom.TireHardnessMedium, player.getBikeCustom().tireHardness);
        Level level = game.getLevel();
        assertEquals(3, level.getBikes().length);
        assertTrue(ride(3, 240000, () -> game.gameState == GameMain.STATE_LevelFinishing));
        assertTrue(player.hasFinishedRace());
        assertEquals(1, player.getFinishedLaps());
        int[][] rows = standings(level);
        assertEquals(1, rows[player.getRank()][5]);
        for (int i = 0; i < rows.length; i++)
        {
            assertEquals(i, rows[i][0]);
            for (int j = i + 1; j < rows.length; j++)
            {
                // a finished bike ranks ahead of the others, the shorter time first; the others
                // by laps, then grounds
                if (rows[j][1] == 1)
                    assertTrue(rows[i][1] == 1 && rows[i][2] <= rows[j][2]);
                else if (rows[i][1] == 0)
                    assertTrue(rows[i][3] > rows[j][3] || rows[i][3] == rows[j][3] && rows[i][4] >= rows[j][4]);
            }
        }
        // the opponents ride the loop too
        for (Bike bike : level.getBikes())
            assertTrue(bike.getFinishedGround() > 3 || bike.getFinishedLaps() > 0);
        // a crash on the ride after the finish counts in no lap
        call(player, "crash");
        finish(115);
        // a first won race earns trophy 11, saved and shown with its details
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
    }
}
