/*
 * Simulates an interruption by making a Form current: the canvas timer stops and the menu music
 * ends. Showing the canvas again restarts the timer and draws a pause screen. The first key only
 * dismisses that screen, so only the second DOWN moves the highlight.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HideShowTest {

    @Test
    public void hidingStopsTheSoundAndShowsThePauseScreenUntilAKey() {
        Phone.toMainMenu(true);
        Phone.waitFor("the menu music", 5, Phone::musicPlaying);
        Display display = Display.getDisplay(Phone.midlet().midlet);

        // Any other Displayable made current hides the canvas, as an incoming call would.
        display.setCurrent(new Form("Incoming call"));
        Phone.waitFor("the canvas to hide", 5, () -> !GameView.isRunning(GameBase.canvas));
        assertFalse(Phone.musicPlaying());

        display.setCurrent(GameBase.canvas);
        Phone.waitFor("the canvas to show", 5, () -> GameView.isRunning(GameBase.canvas));
        // Gives the canvas time to paint the pause screen before its pixel is read.
        Phone.pause(300);
        assertEquals("the pause screen", 0x291615, Phone.pixel(5, 5));
        assertTrue("its text", Phone.textLineTops().size() > 0);

        Phone.press(Phone.DOWN);
        Phone.pause(200);
        assertEquals("the main menu again", 4, MenuScreen.state);
        assertEquals("the key only ended the pause", 0, Phone.highlightedRow(4));
        Phone.press(Phone.DOWN);
        Phone.pause(100);
        assertEquals(1, Phone.highlightedRow(4));
    }
}
