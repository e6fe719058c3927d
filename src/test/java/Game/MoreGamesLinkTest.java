/*
 * Starts the game with jad properties that add a More games row set to wap, selects it, and
 * follows its page (state 12) and dialog (state 13) until the MIDlet ends. The link is checked
 * through MicroEmulator's Message listener, which records each message's text; the platform
 * request's URL must appear among them.
 */
package Game;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MoreGamesLinkTest {

    @Test
    public void withTheWapPropertiesMoreGamesShowsItsPageAndOpensTheLinkThenExits() throws Exception {
        final List<String> requests = new ArrayList<String>();
        // Registered before the start, so no message raised during the run is missed.
        Message.addListener((level, title, text, error) -> requests.add(text));
        Phone.toMainMenu(false, "--propertiesjad", Phone.jad("MG_PRODUCTS: 3", "MG_Impl: wap",
                "MG_CATURI_LOG: http://localhost/more-games"));
        assertEquals("Play, Options, Help and about, More games, Exit", 0, Phone.highlightedRow(5));
        // Two ups from Play wrap past Exit to More games, row 3 of five.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(3, Phone.highlightedRow(5));

        Phone.choose(Phone.FIRE, 12);
        assertEquals("picture 103", 0xa04080, Phone.pixel(120, 30));
        assertTrue("text 29 and item 28", Phone.textLineTops().size() >= 2);
        Phone.choose(Phone.FIRE, 13);
        assertTrue(GameScreen.dialogOpen);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", 5, () -> !(MIDletBridge.getCurrentMIDlet() instanceof Asterix4));
        Phone.waitFor("the platform request", 5, () -> requests.toString().contains("http://localhost/more-games"));
    }
}
