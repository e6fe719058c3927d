package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelTwoTest {

    @Test
    public void aQualifyingThrowLeadsToRowFour() {
        LevelMenu.toLevel(4, 3);
        assertEquals(2, GameScreen.levelIndex);
        for (int attempt = 0; attempt < 3; attempt++) {
            Play.discus();
        }
        Play.until("row 4", 60, () -> GameScreen.state == 5);
        assertEquals(4, GameScreen.levelIndex);
    }
}
