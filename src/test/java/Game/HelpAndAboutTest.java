/*
 * Opens Help and about, two rows down from Play (menu state 5). Help (state 7) and about (state 8)
 * each open as a dialog that fire closes back to state 5, and the right soft key then returns to
 * the main menu (state 4).
 */
package Game;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelpAndAboutTest {

    @Test
    public void helpAndAboutShowTheirDialogsAndSelectReturns() {
        Phone.toMainMenu(false);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.choose(Phone.FIRE, 5);

        Phone.choose(Phone.FIRE, 7);
        assertTrue(GameScreen.dialogOpen);
        assertEquals("the dialog's edge", 0xc08040, Phone.pixel(1, 160));
        assertTrue("the help text's lines", Phone.textLineTops().size() >= 5);
        Phone.choose(Phone.FIRE, 5);
        assertFalse(GameScreen.dialogOpen);

        Phone.press(Phone.DOWN);
        Phone.choose(Phone.FIRE, 8);
        assertTrue(GameScreen.dialogOpen);
        List<Integer> lines = Phone.textLineTops();
        assertTrue(lines.size() >= 3);
        // Phone.textLineTops gives the top of each text run, so a gap of two line heights between
        // the first two tops means one blank line follows the version line.
        assertEquals("the version line, an empty line, then the about text",
                2 * GameScreen.lineHeight, lines.get(1) - lines.get(0));
        Phone.choose(Phone.FIRE, 5);
        Phone.choose(Phone.SOFT_RIGHT, 4);
    }
}
