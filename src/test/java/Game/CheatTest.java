/*
 * Checks that typing the code on the about dialog sets GameScreen.cheatUnlocked and adds a fifth
 * main-menu row. It then opens six level-select entries in turn through their story rows, checks
 * the level each one builds and quits back to the main menu.
 */
package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheatTest {

    @Test
    public void theCodeOnTheAboutDialogAddsLevelSelectWhoseEntriesOpenTheirStoryRows() {
        Phone.toMainMenu(false);
        assertFalse(GameScreen.cheatUnlocked);
        Phone.unlockLevelSelect();
        assertTrue(GameScreen.cheatUnlocked);
        assertEquals("Play, Level select, Options, Help and about, Exit", 5, Phone.textLineTops().size());

        // Entries 33, 34 and 36 to 39 sit at 1, 2 and 4 to 7 in the list; 32 and 35 are left out.
        int[] entries = {1, 2, 4, 5, 6, 7};
        // For each entry, rows[i] is the story row it opens first, and levels[i] is the level
        // index that row's pages lead to.
        int[] rows = {1, 4, 3, 6, 2, 5};
        int[] levels = {0, 1, 2, 3, 5, 4};
        for (int i = 0; i < entries.length; i++) {
            LevelSelect.openRow(entries[i], rows[i]);
            assertEquals(levels[i], GameScreen.levelIndex);
            Phone.quitLevel();
        }
    }
}
