/*
 * Calls the MIDlet's lifecycle methods directly. pauseApp stops the canvas timer; startApp
 * restarts it and keeps the same canvas current, still on the main menu. Play is then opened (menu
 * state 10), and destroyApp from there stops the timer again.
 */
package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LifeCycleTest {

    @Test
    public void pauseStopsTheTimerStartResumesTheSameScreenAndDestroyStopsIt() throws Exception {
        Phone.toMainMenu(false);
        GameView canvas = GameBase.canvas;
        assertTrue(GameView.isRunning(canvas));

        Phone.midlet().pauseApp();
        assertFalse(GameView.isRunning(canvas));
        Phone.midlet().startApp();
        assertTrue(GameView.isRunning(canvas));
        assertSame(canvas, GameBase.canvas);
        assertSame(canvas, Phone.midlet().getDisplayAccess().getCurrent());
        assertEquals(4, MenuScreen.state);
        Phone.choose(Phone.FIRE, 10);

        Phone.midlet().destroyApp(true);
        assertFalse(GameView.isRunning(canvas));
    }
}
