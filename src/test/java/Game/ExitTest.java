/*
 * Drives the main menu's Exit item: up from Play wraps to Exit, and its question (menu state 9)
 * opens a dialog. The right soft key backs out to state 4. Fire on a second visit ends the MIDlet,
 * leaving screen state 7 and the canvas timer stopped.
 */
package Game;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExitTest {

    @Test
    public void exitAsksAndBackReturnsAndSelectEndsTheMidlet() {
        Phone.toMainMenu(false);
        Phone.press(Phone.UP);
        Phone.choose(Phone.FIRE, 9);
        assertTrue(GameScreen.dialogOpen);
        Phone.choose(Phone.SOFT_RIGHT, 4);

        Phone.press(Phone.UP);
        Phone.choose(Phone.FIRE, 9);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", 5, () -> !(MIDletBridge.getCurrentMIDlet() instanceof Asterix4));
        assertEquals(7, GameScreen.state);
        assertFalse("the game's timer stopped", GameView.isRunning(GameBase.canvas));
    }
}
