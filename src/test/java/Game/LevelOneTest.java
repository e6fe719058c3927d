package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelOneTest {

    @Test
    public void aQualifyingJumpLeadsToRowFive() {
        LevelMenu.toLevel(2, 4);
        assertEquals(1, GameScreen.levelIndex);
        for (int attempt = 0; attempt < 3; attempt++) {
            Play.longJump();
        }
        Play.until("row 5", 60, () -> GameScreen.state == 5);
        assertEquals(5, GameScreen.levelIndex);
    }
}
