/*
 * Opens level 4 through level-select entry 7 and story row 5, scores the three target hits, and
 * expects story row 6 to follow.
 */
package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelFourTest {

    @Test
    public void threeHitsSendTheTargetOffAndLeadToRowSix() {
        LevelSelect.toLevel(7, 5);
        assertEquals(4, GameScreen.levelIndex);
        Play.targets();
        assertEquals(5, GameScreen.state);
        assertEquals(6, GameScreen.levelIndex);
    }
}
