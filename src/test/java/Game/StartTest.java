/*
 * Starts the game with a file record store under a fresh temporary home and checks the first run.
 * The loader takes at least 2 s, no language is set, the language is saved as int 0 and sound as
 * int 1, and the main menu's look is read from screen pixels. A second start in the same home goes
 * straight to the sound question.
 */
package Game;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest {

    /**
     * Opening with create set to false throws if the store does not exist yet.
     */
    static int savedInt(int index) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("game", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // Each int is four big-endian bytes, so index 3 skips 12 bytes before reading.
        in.skipBytes(index * 4);
        return in.readInt();
    }

    /** Whether a row of the screen holds text: the font's colour somewhere across it. */
    static boolean textAt(BufferedImage screen, int y) {
        // Columns 0 to 239 are scanned, with the alpha byte masked off so only the colour is
        // compared.
        for (int x = 0; x < 240; x++)
            if ((screen.getRGB(x, y) & 0xffffff) == 0xffe040)
                return true;
        return false;
    }

    @Test
    public void firstRunAsksLanguageAndSoundThenShowsTheMainMenuAndTheNextRunAsksSoundOnly() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        // Set before Phone.start, so this run begins in a new, empty directory.
        System.setProperty("user.home", home.getPath());
        long started = System.currentTimeMillis();
        Phone.start("--rms", "file");

        Phone.waitFor("the loader canvas", 5, () -> Phone.midlet().getDisplayAccess().getCurrent() instanceof GameCanvas2);
        Phone.waitFor("the intro", 20, () -> GameScreen.state == 1);
        assertTrue("the loader runs its 2 s course", System.currentTimeMillis() - started >= 2000);
        Phone.waitFor("the language choice", 20, () -> GameScreen.state == 2 && MenuScreen.state == 2);
        // A language of -1 means none has been chosen yet.
        assertEquals(-1, GameScreen.language);

        Phone.pause(300);
        // Two presses down and then fire pick the third row, which the checks below expect as
        // language 2.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the sound question", 5, () -> MenuScreen.state == 3);
        assertEquals(2, GameScreen.language);
        assertEquals(2, savedInt(0));

        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", 5, () -> MenuScreen.state == 4);
        assertTrue(GameScreen.soundEnabled);
        assertEquals(1, savedInt(1));
        Phone.pause(600);
        BufferedImage screen = Phone.screen();
        assertEquals("the highlight over the first item", 0xff9c10, screen.getRGB(2, 236) & 0xffffff);
        assertEquals("the bar", 0x8b5a2b, screen.getRGB(2, 250) & 0xffffff);
        // Four items: Play, Options, Help and about, Exit, one line each from y 234.
        for (int row = 0; row < 4; row++)
            assertTrue("item row " + row, textAt(screen, 227 + row * GameScreen.lineHeight));
        // A fifth row that holds no text shows the menu has exactly four items.
        assertFalse(textAt(screen, 227 + 4 * GameScreen.lineHeight));

        // The same home is kept, so the saved language is found and only sound is asked; from
        // here, state is read by name through Phone.read.
        Phone.startAnew("--rms", "file");
        Phone.waitFor("the second run's sound question", 30,
                () -> Phone.read("GameScreen", "state") == 2 && Phone.read("MenuScreen", "state") == 3);
        assertEquals(2, Phone.read("GameScreen", "language"));
    }
}
