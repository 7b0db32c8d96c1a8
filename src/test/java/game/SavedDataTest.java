/*
 * Checks that key-value strings and the profile survive in the record stores across rewrites and
 * reloads.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The record stores that the profile is kept in. */
public class SavedDataTest extends GameDriver
{
    @Test
    public void keysKeepTheirValuesWhenTheStoresDriftApartAndWithAnyLetters() throws Exception
    {
        start();
        RMSMgr rms = RMSMgr.getInstance();
        // Test store names keep the profile's own stores untouched, and the finally block restores
        // the names the game uses.
        rms.setDbName("test_db");
        rms.setTitleName("test_title");
        try
        {
            // a value record with no title, as a failed write leaves it
            RecordStore db = RecordStore.openRecordStore("test_db", true);
            // A lone one-byte record with no matching title must not shift the keys written after
            // it.
            db.addRecord(new byte[1], 0, 1);
            db.closeRecordStore();
            rms.saveRmsString("a", "1");
            rms.saveRmsString("b", "2");
            // Overwriting a must replace its value without disturbing b.
            rms.saveRmsString("a", "3");
            assertEquals("2", rms.getRmsString("b"));
            assertEquals("3", rms.getRmsString("a"));
            rms.saveRmsString("é", "Größe");
            assertEquals("Größe", rms.getRmsString("é"));
        }
        finally
        {
            rms.setDbName("lq_3dvr46_db");
            rms.setTitleName("lq_3dvr46_title");
        }
    }

    @Test
    public void anUnlockedCircuitStaysUnlockedAfterARestart() throws Exception
    {
        start();
        // A second Profile loaded from the same stores stands in for a restart.
        Profile profile = new Profile();
        profile.load();
        int unlocked = profile.getUnlockedCircuitNum();
        profile.unlockNewCircuit();
        profile.save();
        Profile next = new Profile();
        next.load();
        assertEquals(unlocked + 1, next.getUnlockedCircuitNum());
    }
}
