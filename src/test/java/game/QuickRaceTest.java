package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickRaceTest extends GameDriver
{
    @Test
    public void normalRaceWithOpponentsIsFinishedWithRankAndTimeThenBackToTheSetup() throws Exception
    {
        quickRace(0, 0, 1, 2, 0);
        Bike player = racing();
        assertEquals(3, game.getLevel().getBikes().length);
        assertTrue(ride(3, 90000, () -> game.gameState == GameMain.STATE_LevelFinishing));
        assertTrue(player.hasFinishedRace());
        assertEquals(1, player.getFinishedLaps());
        assertTrue(player.getRank() >= 0 && player.getRank() < 3);
        assertTrue(player.getTotalUsedTime() > 100);
        // the opponents ride the loop too
        for (Bike bike : game.getLevel().getBikes())
            assertTrue(bike.getFinishedGround() > 3 || bike.getFinishedLaps() > 0);
        finish(115);
    }
}
