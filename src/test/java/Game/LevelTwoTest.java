package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelTwoTest {

    @Test
    public void aQualifyingThrowLeadsToRowFour() {
        LevelSelect.toLevel(4, 3);
        assertEquals(2, GameScreen.levelIndex);
        // Fire on the tick that the aiming time runs out: one throw, and the game goes on.
        Play.turn();
        Play.fireAsAimingEnds(40);
        Play.until("the result", 60, () -> Play.phase(41) == 5);
        for (int attempt = 1; attempt < 3; attempt++) {
            Play.discus();
        }
        Play.until("row 4", 60, () -> GameScreen.state == 5);
        assertEquals(4, GameScreen.levelIndex);
    }
}
