/*
 * Plays level 0 from a new game. After throws one, two and three hudValues[0] reads 3, 2 and 1;
 * the third short throw costs a life and restarts the level. One qualifying throw among the next
 * three leads to story row 2 with three lives.
 */
package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelZeroTest {

    @Test
    public void threeShortThrowsCostALifeAndRestartThenAQualifyingThrowLeadsToRowTwo() {
        Phone.toMainMenu(false);
        Phone.newGame();
        assertEquals(0, GameScreen.levelIndex);
        for (int attempt = 0; attempt < 3; attempt++) {
            Play.javelin(false);
            assertEquals(3 - attempt, GameScene.hudValues[0]);
        }
        Play.until("the level to start again", 30, () -> GameScene.hudValues[0] == 3 && Play.phase(22) == 1);
        assertEquals("a life lost", 3, GameScreen.lives);

        Play.javelin(true);
        Play.javelin(false);
        Play.javelin(false);
        Play.until("row 2", 30, () -> GameScreen.state == 5);
        assertEquals(2, GameScreen.levelIndex);
        assertEquals(3, GameScreen.lives);
    }
}
