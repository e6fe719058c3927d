/*
 * Checks the Options menu. Choosing a language saves it as saved int 0 and moves the menu title.
 * Turning sound on or off saves it as saved int 1 and starts or stops the menu music. titleLeft
 * finds the title by scanning row 60 for its colour.
 */
package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OptionsTest {

    /** The left edge of the menu title: its box, one per language, is 200 - 20 * language wide. */
    static int titleLeft() {
        java.awt.image.BufferedImage screen = Phone.screen();
        // The scan runs left to right, so the first hit is the left edge; -1 means row 60 holds no
        // title colour.
        for (int x = 0; x < 240; x++)
            if ((screen.getRGB(x, 60) & 0xffffff) == 0xe0a020)
                return x;
        return -1;
    }

    @Test
    public void languageIsSavedAndAppliedAndSoundTurnsTheMenuMusicOnAndOff() throws Exception {
        Phone.toMainMenu(false);
        // Consistent with a centred box: language 0 gives (240 - 200) / 2 = 20, and language 4
        // later gives (240 - 120) / 2 = 60.
        assertEquals(20, titleLeft());
        Phone.press(Phone.DOWN);
        Phone.choose(Phone.FIRE, 6);

        // Enters the language list (state 2), leaves with the right soft key without a change,
        // then enters again, presses up and confirms.
        Phone.press(Phone.DOWN);
        Phone.choose(Phone.FIRE, 2);
        Phone.choose(Phone.SOFT_RIGHT, 6);
        Phone.press(Phone.DOWN);
        Phone.choose(Phone.FIRE, 2);
        Phone.press(Phone.UP);
        Phone.choose(Phone.FIRE, 6);
        assertEquals("up from the first of five entries wraps to the last", 4, GameScreen.language);
        assertEquals(4, StartTest.savedInt(0));
        assertEquals("the title of language 4", 60, titleLeft());

        assertFalse(Phone.musicPlaying());
        // Enters the sound question (state 3) and answers yes with fire; the second visit answers
        // no with the right soft key.
        Phone.choose(Phone.FIRE, 3);
        Phone.choose(Phone.FIRE, 6);
        assertTrue(GameScreen.soundEnabled);
        assertEquals(1, StartTest.savedInt(1));
        Phone.waitFor("the menu music", 5, Phone::musicPlaying);

        Phone.choose(Phone.FIRE, 3);
        Phone.choose(Phone.SOFT_RIGHT, 6);
        assertFalse(GameScreen.soundEnabled);
        assertEquals(0, StartTest.savedInt(1));
        assertFalse(Phone.musicPlaying());
        Phone.choose(Phone.SOFT_RIGHT, 4);
    }
}
