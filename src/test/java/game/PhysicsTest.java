package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The physics every race rests on, in a quick race on track 1 with no opponents. */
public class PhysicsTest extends GameDriver
{
    @Test
    public void bikeGainsSpeedInGearRunsIntoSandIsHeldByTheWallAndBrakes() throws Exception
    {
        quickRace(0, 0, 1, 0, 0);
        final Bike bike = racing();
        assertTrue(bike.getSpeedFP() == 0);
        keys(UP, UP);
        Thread.sleep(1000);
        int speed = bike.getSpeedFP();
        assertTrue("speed " + speed, speed > 0 && bike.getGear() == 2);
        // straight on into the corner cell (x 800..1120): its road edge lies at x 1060, its wall
        // at x 1120
        final float[] maxX = { 0 };
        final boolean[] sand = { false };
        waitFor(() -> {
            maxX[0] = Math.max(maxX[0], bike.getXf());
            sand[0] |= bike.isInSand();
            return false;
        }, 6000);
        assertTrue("sand", sand[0]);
        assertTrue("x " + maxX[0], maxX[0] > 1000 && maxX[0] < 1120);
        // back on the road and moving, then brake to a stop
        assertTrue(ride(2, 8000, () -> !bike.isInSand() && bike.getSpeedFP() > speed));
        canvas.keyPressed(DOWN);
        boolean stopped = waitFor(() -> bike.getSpeedFP() == 0, 8000);
        canvas.keyReleased(DOWN);
        assertTrue("speed " + bike.getSpeedFP(), stopped);
    }
}
