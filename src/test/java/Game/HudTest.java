package Game;

import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class HudTest {

    static final int ICON = 0xf0f0f0, TEXT = 0xffe040, GREEN = 0x02d45e, RED = 0xff0000;

    static boolean textIn(BufferedImage screen, int x0, int x1) {
        for (int x = x0; x < x1; x++)
            for (int y = 3; y < 13; y++)
                if ((screen.getRGB(x, y) & 0xffffff) == TEXT)
                    return true;
        return false;
    }

    /** The lives icon and count, then slot probes: x, y, colour; a colour of TEXT looks for text from x. */
    static void check(int level, int... probes) {
        Phone.pause(300);
        BufferedImage screen = Phone.screen();
        assertEquals("level " + level + " lives icon", ICON, screen.getRGB(5, 5) & 0xffffff);
        assertTrue("level " + level + " lives count", textIn(screen, 20, 34));
        for (int i = 0; i < probes.length; i += 3)
            if (probes[i + 2] == TEXT)
                assertTrue("level " + level + " text at " + probes[i], textIn(screen, probes[i], probes[i] + 20));
            else
                assertEquals("level " + level + " at " + probes[i], probes[i + 2], screen.getRGB(probes[i], probes[i + 1]) & 0xffffff);
    }

    @Test
    public void eachLevelDrawsItsHudRow() {
        Phone.toMainMenu(false);
        Phone.unlockLevelSelect();

        // Levels 0 to 2: the speed or power gauge at 71, the angle bar at 113, the attempts at 141.
        LevelSelect.openRow(1, 1);
        Play.until("the run-up", 10, () -> GameScene.hudValues[2] > 0);
        check(0, 71, 6, GREEN, 114, 19, ICON, 145, 8, ICON, 157, 0, TEXT);
        Phone.quitLevel();
        LevelSelect.openRow(2, 4);
        Play.until("the run-up", 10, () -> GameScene.hudValues[2] > 0);
        check(1, 71, 6, GREEN, 114, 19, ICON, 145, 8, ICON, 157, 0, TEXT);
        Phone.quitLevel();
        LevelSelect.openRow(4, 3);
        check(2, 114, 19, ICON, 145, 8, ICON, 157, 0, TEXT);
        Phone.quitLevel();

        // Level 3: energy at 66, stamina at 115, the posts passed at 149.
        LevelSelect.openRow(5, 6);
        check(3, 66, 6, RED, 115, 6, GREEN, 153, 8, ICON, 165, 0, TEXT);
        Phone.quitLevel();

        // Level 4 has no HUD.
        LevelSelect.openRow(7, 5);
        Play.closeDialog();
        Phone.pause(300);
        assertNotEquals(ICON, Phone.pixel(5, 5));
        Phone.quitLevel();

        // Level 5: speed at 80, stamina at 140.
        LevelSelect.openRow(6, 2);
        Play.until("the race", 10, () -> GameScene.hudValues[2] > 0);
        check(5, 80, 6, GREEN, 140, 6, GREEN);
        Phone.quitLevel();
    }
}
