package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CheatTest {

    @Test
    public void theCodeOnTheAboutDialogAddsLevelSelectWhoseEntriesOpenTheirStoryRows() {
        Phone.toMainMenu(false);
        assertTrue(!GameScreen.cheatUnlocked);
        Phone.unlockLevelSelect();
        assertTrue(GameScreen.cheatUnlocked);
        assertEquals("Play, Level select, Options, Help and about, Exit", 5, Phone.textLineTops().size());

        // Entries 33, 34, 36, 37, 38 and 39 are rows 1 to 8 of the list; 32 and 35 are left out.
        int[] entries = {1, 2, 4, 5, 6, 7};
        int[] rows = {1, 4, 3, 6, 2, 5};
        int[] levels = {0, 1, 2, 3, 5, 4};
        for (int i = 0; i < entries.length; i++) {
            Phone.press(Phone.DOWN);
            Phone.choose(Phone.FIRE, 15);
            for (int d = 0; d < entries[i]; d++)
                Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            Phone.waitFor("the story", 5, () -> GameScreen.state == 5);
            assertEquals(rows[i], GameScreen.levelIndex);
            while (Phone.nextPage(Phone.FIRE))
                ;
            Phone.waitFor("the level", 5, () -> GameScreen.state == 4);
            assertEquals(levels[i], GameScreen.levelIndex);
            Phone.quitLevel();
        }
    }
}
