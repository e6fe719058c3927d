/*
 * Walks the in-level menu, opened with the right soft key while level 0's first hint is showing:
 * resume, the sound setting, quit and exit. Each step is a fixed key sequence, so the checks rely
 * on the menu's row order. Resume must also bring back the dialog that the menu hid.
 */
package Game;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LevelMenuTest {

    @Test
    public void theLevelMenuResumesWithTheDialogSetsSoundQuitsAndExits() throws Exception {
        Phone.toMainMenu(false);
        Phone.newGame();
        Phone.waitFor("the first hint", 5, () -> GameScreen.dialogOpen);

        Phone.press(Phone.SOFT_RIGHT);
        assertFalse("the menu hides the dialog", GameScreen.dialogOpen);
        assertEquals("the menu's background", 0x291615, Phone.pixel(5, 100));
        Phone.press(Phone.FIRE);
        assertTrue("resume: the dialog is still open", GameScreen.dialogOpen);
        assertEquals(2, GameScreen.softKeyRightIcon);

        // The second row is sound. Fire opens its question and fire again answers yes, which
        // StartTest.savedInt(1) then reads as 1. Fire then reopens the question and the right soft
        // key answers no, saving 0.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(GameScreen.soundEnabled);
        assertEquals(1, StartTest.savedInt(1));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(GameScreen.soundEnabled);
        assertEquals(0, StartTest.savedInt(1));

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.FIRE);
        // Quitting asks first; the question is screen state 4, and fire confirms it.
        assertEquals("the quit question", 4, GameScreen.state);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", 10, () -> GameScreen.state == 2 && MenuScreen.state == 4);
        // Lets the main menu finish opening before newGame presses its keys.
        Phone.settle();

        Phone.newGame();
        Phone.press(Phone.SOFT_RIGHT);
        // One up from where the level menu opens reaches exit, whose question also shows as state
        // 4.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("the exit question", 4, GameScreen.state);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", 5, () -> !(MIDletBridge.getCurrentMIDlet() instanceof Asterix4));
    }
}
