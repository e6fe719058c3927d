package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelFiveTest {

    @Test
    public void losingTheSprintCostsALifeAndWinningItLeadsToRowThree() {
        LevelMenu.toLevel(6, 2);
        assertEquals(5, GameScreen.levelIndex);

        // Without the boost the rival, up to 37 px ahead, finishes first.
        Play.sprint(false);
        Play.until("the race to start again", 30, () -> Play.phase(52) == 1 && GameScene.hudValues[5] == 0);
        assertEquals("a life lost", 3, GameScreen.lives);

        Play.sprint(true);
        Play.until("row 3", 30, () -> GameScreen.state == 5);
        assertEquals(3, GameScreen.levelIndex);
        assertEquals(3, GameScreen.lives);
    }
}
