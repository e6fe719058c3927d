package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelFiveTest {

    @Test
    public void losingTheSprintCostsALifeAndWinningItLeadsToRowThree() {
        LevelSelect.toLevel(6, 2);
        assertEquals(5, GameScreen.levelIndex);

        // Without the boost at the end the rival, up to 37 px ahead, finishes first. The result
        // shows on tick 1400, when a pickup is due (one each 200 ticks): none comes while the
        // dialog holds the ticks.
        Play.sprintTo(1390);
        Phone.waitFor("the result", 5, () -> GameScreen.dialogOpen);
        assertEquals("the tick the result shows on", 1400, GameScene.tickCounter);
        int pickups = Play.count(46);
        Phone.pause(1000);
        assertEquals("pickups while the result shows", pickups, Play.count(46));
        Play.until("the race to start again", 30, () -> Play.phase(52) == 1 && GameScene.hudValues[5] == 0);
        assertEquals("a life lost", 3, GameScreen.lives);

        Play.sprint();
        Play.until("row 3", 30, () -> GameScreen.state == 5);
        assertEquals(3, GameScreen.levelIndex);
        assertEquals(3, GameScreen.lives);
    }
}
