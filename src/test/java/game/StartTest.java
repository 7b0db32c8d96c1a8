/*
 * Starts the game to the main menu and checks that Play comes first, Down moves to the next item,
 * and Up from Play wraps round to Exit.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameDriver
{
    @Test
    public void startReachesTheMainMenuAndItsKeysMove() throws Exception
    {
        toMainMenu();
        assertEquals(Txt.Play, selected());
        key(DOWN);
        assertEquals(Txt.AchievementName, selected());
        key(UP);
        key(UP);
        assertEquals(Txt.Exit, selected());
    }
}
