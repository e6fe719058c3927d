/*
 * With MG_Impl set to static, More games, two ups from Play, opens its page (state 12) and then a
 * dialog (state 14). Closing it leads to state 4 and a five-line text.
 */
package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MoreGamesStaticTest {

    @Test
    public void withStaticPropertiesMoreGamesShowsItsPageThenTextThirty() throws Exception {
        Phone.toMainMenu(false, "--propertiesjad", Phone.jad("MG_PRODUCTS: 3", "MG_Impl: static"));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.choose(Phone.FIRE, 12);
        Phone.choose(Phone.FIRE, 14);
        assertTrue(GameScreen.dialogOpen);
        Phone.choose(Phone.FIRE, 4);
        assertEquals(5, Phone.textLineTops().size());
    }
}
