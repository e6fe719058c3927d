/*
 * Checks that a saved return point outlives a quit. Level select is opened at entry 5, 6, and a
 * page is turned until GameScreen.returnState is set. The stored record then holds 5 and 6, and
 * Continue reopens level 6. Walking the New game path back to state 5 resets the level to 1 and
 * both the return state and the saved int to -1.
 */
package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SavedProgressTest {

    @Test
    public void textFiftySevenSavesAReturnPointThatContinueRestoresAndNewGameClears() throws Exception {
        Phone.toMainMenu(false);
        Phone.unlockLevelSelect();
        LevelSelect.openEntry(5, 6);
        Phone.nextPage(Phone.FIRE);
        Phone.waitFor("text 57", 5, () -> GameScreen.returnState != -1);
        // savedInt reads the record's ints in order, so indexes 2 and 3 are its third and fourth
        // ints.
        assertEquals(5, StartTest.savedInt(2));
        assertEquals(6, StartTest.savedInt(3));
        Phone.nextPage(Phone.FIRE);
        Phone.quitLevel();

        Phone.choose(Phone.FIRE, 10);
        assertEquals("Continue, then New game", 0, Phone.highlightedRow(2));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the saved story row", 5, () -> GameScreen.state == 5);
        assertEquals(6, GameScreen.levelIndex);
        Phone.nextPage(Phone.FIRE);
        Phone.nextPage(Phone.FIRE);
        Phone.quitLevel();

        Phone.choose(Phone.FIRE, 10);
        Phone.press(Phone.DOWN);
        Phone.choose(Phone.FIRE, 11);
        Phone.choose(Phone.SOFT_RIGHT, 10);
        Phone.press(Phone.DOWN);
        Phone.choose(Phone.FIRE, 11);
        Phone.press(Phone.FIRE);
        Phone.waitFor("a new game", 5, () -> GameScreen.state == 5);
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(-1, GameScreen.returnState);
        assertEquals(-1, StartTest.savedInt(2));
    }
}
