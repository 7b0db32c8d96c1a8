package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The five training games from Play > Training, each to its result and its points. */
public class TrainingTest extends GameDriver
{
    static int points()
    {
        return Res.instance().userProfile.getBikeProperty(4);
    }

    static boolean won() throws Exception
    {
        return (Boolean)field(game, "isWin");
    }

    /** Back in the training menu after Next. */
    static void next() throws Exception
    {
        finish(GameMain.STATE_MainMenu);
        assertTrue(selected() >= Txt.TrainingAcc && selected() <= Txt.TrainingMiniCircuit);
    }

    /** Acceleration, pressing centre off the marked frame of each gear by offset, or never. */
    static int acceleration(int offset, boolean press) throws Exception
    {
        Bike bike = training(0);
        Level level = game.getLevel();
        int pressed = 0;
        while (game.gameState == GameMain.STATE_Level)
        {
            int gear = bike.getGear();
            if (press && gear >= 1 && gear < 6 && gear != pressed
                    && level.getFrame() >= Design.AccChangeGearTime[gear] - Design.AccPerfectOffset[gear] + offset)
            {
                canvas.keyPressed(CENTRE);
                Thread.sleep(40);
                canvas.keyReleased(CENTRE);
                pressed = gear;
            }
            Thread.sleep(2);
        }
        int earned = game.earnedPoints;
        next();
        return earned;
    }

    @Test
    public void accelerationScoresEachShiftByItsTiming() throws Exception
    {
        toMainMenu();
        int before = points();
        // on the mark 2 a gear, five gears
        assertEquals(10, acceleration(-1, true));
        assertEquals(before + 10, points());
        // a run starts from no points: late presses score 1 or nothing, never pressing fails
        int late = acceleration(2, true);
        assertTrue("late " + late, late < 10);
        assertEquals(0, acceleration(0, false));
        assertEquals(before + 10 + late, points());
    }

    /** Brake, holding centre from distance into the run, or never. */
    static int brake(float distance) throws Exception
    {
        Bike bike = training(1);
        Level level = game.getLevel();
        float start = bike.getXf();
        boolean held = false;
        while (game.gameState == GameMain.STATE_Level)
        {
            if (!held && level.getFrame() > 61 && bike.getXf() - start >= distance)
            {
                canvas.keyPressed(CENTRE);
                held = true;
            }
            Thread.sleep(2);
        }
        canvas.keyReleased(CENTRE);
        int earned = won() ? game.earnedPoints : -1;
        next();
        return earned;
    }

    @Test
    public void brakeScoresTheStopByItsDistanceFromTheMark() throws Exception
    {
        toMainMenu();
        int before = points();
        // braking 400 units before the mark at 3120 stops within 100 of it: 5 points, credited
        assertEquals(5, brake(2720));
        assertEquals(before + 5, points());
        // stopping about 200 before it, in the yellow band drawn there: 3 points
        assertEquals(3, brake(2510));
        // stopping far before the mark still completes, for no points
        assertEquals(0, brake(2000));
        // never braking runs past the end: failed
        assertEquals(-1, brake(99999));
        assertEquals(before + 8, points());
    }

    /** Wheelies, tapping centre to hold the front wheel's target angle under limit. */
    static int wheelie(float limit) throws Exception
    {
        Bike bike = training(2);
        boolean held = false;
        while (game.gameState == GameMain.STATE_Level)
        {
            boolean hold = game.destWheelieAngle < limit;
            if (hold != held)
            {
                if (hold)
                    canvas.keyPressed(CENTRE);
                else
                    canvas.keyReleased(CENTRE);
                held = hold;
            }
            Thread.sleep(2);
        }
        canvas.keyReleased(CENTRE);
        int earned = game.earnedPoints;
        assertEquals(Math.max(0, bike.getFinishedGround() - 4), earned);
        next();
        return earned;
    }

    @Test
    public void wheelieLastsWhileTheAngleStaysInsideItsLimits() throws Exception
    {
        toMainMenu();
        int before = points();
        // kept between 5 and 70 degrees the bike rides past 10 grounds: 7 points
        assertEquals(7, wheelie(40));
        assertEquals(before + 7, points());
        // held up, it goes over 70 and falls back at once
        assertEquals(0, wheelie(1000));
    }

    @Test
    public void zigzagIsWonByTwentyGroundsInTimeInEachOfThreeRounds() throws Exception
    {
        toMainMenu();
        int before = points();
        // first round standing still: the time runs out
        training(3);
        assertTrue(waitFor(() -> game.gameState == GameMain.STATE_LevelFinishing, 90000));
        assertTrue(game.getLevel().getFrame() >= Design.ZigzagTime);
        assertFalse(won());
        assertEquals(before, points());
        for (int round = 1; round < 3; round++)
        {
            waitFor(() -> {
                if (game.gameState == GameMain.STATE_LevelFinishing)
                    key(LEFT_SOFT);
                return game.gameState == GameMain.STATE_Level;
            }, 10000);
            racing();
            assertTrue(ride(3, 90000, () -> game.gameState != GameMain.STATE_Level));
            assertTrue(game.getLevel().getPlayerBike().getFinishedGround() >= Design.ZigzagGroundNum);
            assertTrue(game.getLevel().getFrame() < Design.ZigzagTime);
            assertTrue(won());
            assertEquals(before + 2 * round, points());
        }
        next();
    }

    @Test
    public void miniCircuitScoresTheLapsAfterTheFirst() throws Exception
    {
        toMainMenu();
        int before = points();
        Bike bike = training(4);
        assertTrue(ride(3, 200000, () -> game.gameState != GameMain.STATE_Level));
        assertTrue(bike.getFinishedLaps() >= 2);
        assertEquals(bike.getFinishedLaps() - 1, game.earnedPoints);
        assertEquals(before + bike.getFinishedLaps() - 1, points());
        next();
    }
}
