/*
 * Opens level 3 from entry 5 through story row 6. It loses a race and waits for the restart with
 * one life fewer, then wins. Story row 7's pages then lead back to the main menu.
 */
package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelThreeTest {

    @Test
    public void losingTheRaceCostsALifeAndOvertakingTheRivalsLeadsToTheEndingThenTheMainMenu() {
        LevelSelect.toLevel(5, 6);
        assertEquals(3, GameScreen.levelIndex);
        Play.race(true);
        // A restart is recognised by the main actor's phase of -1 together with hudValues[5] back
        // at 0.
        Play.untilSteady("the race to start again", 30, () -> GameScene.mainActor.phase == -1 && GameScene.hudValues[5] == 0);
        assertEquals("a life lost", 3, GameScreen.lives);

        Play.race(false);
        Play.until("row 7", 30, () -> GameScreen.state == 5);
        assertEquals(7, GameScreen.levelIndex);
        while (Phone.nextPage(Phone.FIRE))
            ;
        Phone.waitFor("the main menu", 10, () -> GameScreen.state == 2 && MenuScreen.state == 4);
    }
}
