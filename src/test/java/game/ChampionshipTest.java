/*
 * Plays a championship through GameDriver's key presses and state waits, then checks the profile
 * and the record stores. NAME_ASCENDING runs a to d in that order, and each test starts where the
 * last one left the game and its saved data. For example, c expects a's race day and b's speed
 * back after a restart. Numbers passed to waitState and finish are game states; 132 is the state
 * that championship waits for.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A season's race day, Moto enhance and a restart, in this order on one profile. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChampionshipTest extends GameDriver
{
    static int[] stored(String name)
    {
        return RMSMgr.getInstance().getRmsIntArray(name);
    }

    /** The standings' points, summed over every rider. */
    static int standingsTotal()
    {
        // Seven riders scoring 7 down to 1 add 28 per race day, so 15 days total 420.
        int total = 0;
        for (int points : Res.instance().userProfile.getChampTotalRanks())
            total += points;
        return total;
    }

    /** Play > Championship, then the entry given: 19 new, 21 continue. */
    static void championship(int entry) throws Exception
    {
        play(Txt.Championship);
        select(entry);
        key(CENTRE);
        waitState(132, 5000);
    }

    @Test
    public void a_raceDayIsRacedThenTheNextDayFollowsWithStandingsSaved() throws Exception
    {
        championship(Txt.NewChampionship);
        Profile profile = Res.instance().userProfile;
        assertEquals(0, profile.getChampRaceDay());
        assertEquals(Txt.StartRace, selected());
        key(CENTRE);
        waitState(162, 5000);
        // tyre config: up changes the type (slick to wet) that the bike is given
        key(UP);
        // Tyre type 1 is expected at once, before the race, and again on the player's bike once
        // racing.
        assertEquals(1, game.getPlayerBikeCustom().tireType);
        key(CENTRE);
        Bike player = racing();
        assertEquals(7, game.getLevel().getBikes().length);
        assertEquals(3, game.getLevelCustom().lapNum);
        assertEquals(1, player.getBikeCustom().tireType);
        // Rides in gears up to 3 for at most 150 seconds, until the level is finishing.
        assertTrue(ride(3, 150000, () -> game.gameState == GameMain.STATE_LevelFinishing));
        finish(132);
        assertEquals(1, profile.getChampRaceDay());
        assertEquals(1, profile.getChampLevel());
        // every rider scores 7 points down to 1
        assertEquals(28, standingsTotal());
        assertArrayEquals(profile.getChampTotalRanks(), stored("3dvr46_champ_standings"));
        // Element 1 of the saved championship record must be 1 after the first day.
        assertEquals(1, stored("3dvr46_championship")[1]);
    }

    @Test
    public void b_motoEnhanceKeepsWithLeftSoftAndDropsWithRightSoft() throws Exception
    {
        Profile profile = Res.instance().userProfile;
        int points = profile.getBikeProperty(4), speed = profile.getBikeProperty(0);
        // First pass, declined with right soft: property 4 and the stored property 0 stay as they
        // were.
        keys(DOWN, CENTRE);
        waitState(142, 5000);
        key(CENTRE);
        key(RIGHT_SOFT);
        waitState(132, 5000);
        assertEquals(points, profile.getBikeProperty(4));
        assertEquals(speed, stored("3dvr46_bikeproperties")[0]);
        keys(DOWN, CENTRE);
        waitState(142, 5000);
        key(CENTRE);
        key(LEFT_SOFT);
        waitState(132, 5000);
        // Kept with left soft: property 4 falls, and property 0 rises by one in both the profile
        // and the store.
        assertTrue(profile.getBikeProperty(4) < points);
        assertEquals(speed + 1, profile.getBikeProperty(0));
        assertEquals(speed + 1, stored("3dvr46_bikeproperties")[0]);
    }

    @Test
    public void c_aRestartContinuesTheSavedChampionship() throws Exception
    {
        // Read before the restart, so the later check shows the speed came back from the stores.
        int speed = Res.instance().userProfile.getBikeProperty(0);
        restart();
        championship(Txt.ContinueChampionship);
        Profile profile = Res.instance().userProfile;
        assertEquals(1, profile.getChampRaceDay());
        assertEquals(speed, profile.getBikeProperty(0));
    }

    @Test
    public void d_aWholeSeasonEndsInTheCongratulationsThenStartsAgain() throws Exception
    {
        play(Txt.Championship);
        select(Txt.NewChampionship);
        key(CENTRE);
        // the saved championship is dropped only when confirmed
        key(LEFT_SOFT);
        waitState(132, 5000);
        Profile profile = Res.instance().userProfile;
        for (int day = 0; day < 15; day++)
        {
            assertEquals(day, profile.getChampRaceDay());
            assertEquals(day, profile.getChampLevel());
            select(Txt.StartRace);
            key(CENTRE);
            waitState(162, 5000);
            key(CENTRE);
            racing();
            assertEquals(7, game.getLevel().getBikes().length);
            // Instead of riding, these keys are pressed, and finish then steps through the
            // results.
            keys('*', '#', '1', '#');
            // The fifteenth race, day 14, leads to state 321 instead of 132.
            finish(day < 14 ? 132 : 321);
            assertEquals(28 * (day + 1), standingsTotal());
        }
        // Left soft leaves the end-of-season state, and day and level back at 0 show the season
        // starts again.
        key(LEFT_SOFT);
        waitState(132, 5000);
        assertEquals(0, profile.getChampRaceDay());
        assertEquals(0, profile.getChampLevel());
    }
}
