package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelOneTest {

    @Test
    public void aQualifyingJumpLeadsToRowFive() {
        LevelSelect.toLevel(2, 4);
        assertEquals(1, GameScreen.levelIndex);
        // Fire on the tick that the aiming time runs out: one take-off, with one trail.
        Play.takeOff();
        assertEquals("trails of the jump", 1, Play.fireAsAimingEnds(32));
        Play.until("the result", 30, () -> Play.phase(32) == 5);
        for (int attempt = 1; attempt < 3; attempt++) {
            Play.longJump();
        }
        Play.until("row 5", 60, () -> GameScreen.state == 5);
        assertEquals(5, GameScreen.levelIndex);
    }
}
