package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelThreeTest {

    @Test
    public void overtakingTheRivalsLeadsToTheEndingAndThenTheMainMenu() {
        LevelMenu.toLevel(5, 6);
        assertEquals(3, GameScreen.levelIndex);
        Play.race();
        Play.until("row 7", 30, () -> GameScreen.state == 5);
        assertEquals(7, GameScreen.levelIndex);
        while (Phone.nextPage(Phone.FIRE))
            ;
        Phone.waitFor("the main menu", 10, () -> GameScreen.state == 2 && MenuScreen.state == 4);
    }
}
