/*
 * Plays level 0 with short javelin throws until no life is left. Then it checks the game-over
 * screen (state 6): its background pixel, one text line and an empty left soft-key icon. Fire
 * leaves that screen in place; only the left soft key returns to the main menu, with the level
 * screen dropped.
 */
package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class GameOverTest {

    @Test
    public void losingALifeWithNoneLeftShowsGameOverAndTheLeftSoftKeyReturnsToTheMenu() {
        Phone.toMainMenu(false);
        Phone.newGame();
        // Four lives, then a loss with none left: five times three short throws.
        while (GameScreen.state == 4)
            Play.javelin(false);
        Phone.waitFor("game over", 10, () -> GameScreen.state == 6);
        assertEquals(0, GameScreen.lives);
        Phone.pause(300);
        assertEquals(0x291615, Phone.pixel(5, 5));
        assertEquals("text 17", 1, Phone.textLineTops().size());
        assertEquals(0, GameScreen.softKeyLeftIcon);

        Phone.press(Phone.FIRE);
        assertEquals(6, GameScreen.state);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the main menu", 10, () -> GameScreen.state == 2 && MenuScreen.state == 4);
        assertNull(GameScreen.levelScreen);
    }
}
