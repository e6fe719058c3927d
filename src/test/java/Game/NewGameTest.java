/*
 * Starts a new game with sound on and checks each of story row 1's five pages once it waits for
 * input. On every page there must be text. The first three show their icon colour at (10, 160) and
 * the last two show background there. Music plays only on the fourth page, and paging on reaches
 * level 0 with the music stopped.
 */
package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewGameTest {

    @Test
    public void newGameTellsStoryRowOneWithItsIconsAndJingleThenStartsLevelZero() {
        Phone.toMainMenu(true);
        Phone.choose(Phone.FIRE, 10);
        assertEquals("no saved progress: New game only", 0, Phone.highlightedRow(1));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the story", 5, () -> GameScreen.state == 5);
        assertEquals(1, GameScreen.levelIndex);

        // Row 1: five pages; icons 88, 85, 88, then none; jingle 105 on the fourth.
        int[] icons = {0xe0e060, 0xe06060, 0xe0e060};
        for (int page = 0; page < 5; page++) {
            Phone.waitFor("page " + page, 10, () -> GameScreen.softKeyRightIcon == 5);
            Phone.pause(150); // painted after the update that opens it
            assertTrue("page " + page + " text", Phone.textLineTops().size() > 0);
            if (page < 3)
                assertEquals("page " + page + " icon", icons[page], Phone.pixel(10, 160));
            else
                assertEquals("no icon on page " + page, 0x291615, Phone.pixel(10, 160));
            assertEquals("the jingle", page == 3, Phone.musicPlaying());
            // The second page is turned with the right soft key and the others with fire, so both
            // keys are shown to advance a page.
            Phone.nextPage(page == 1 ? Phone.SOFT_RIGHT : Phone.FIRE);
        }
        Phone.waitFor("level 0", 5, () -> GameScreen.state == 4);
        assertEquals(0, GameScreen.levelIndex);
        assertFalse(Phone.musicPlaying());
    }
}
