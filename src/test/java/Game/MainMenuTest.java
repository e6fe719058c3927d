/*
 * Checks that the highlight wraps both ways on the four-row main menu. Each row is then opened by
 * pressing DOWN item times from the top and fire, expecting states 10, 6, 5 and 9, and closed with
 * the right soft key back to state 4.
 */
package Game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainMenuTest {

    @Test
    public void upAndDownMoveTheHighlightAndWrapAndSelectOpensEachItem() {
        Phone.toMainMenu(false);
        assertEquals(0, Phone.highlightedRow(4));
        Phone.press(Phone.UP);
        Phone.pause(100);
        assertEquals("up from the first item wraps to Exit", 3, Phone.highlightedRow(4));
        Phone.press(Phone.DOWN);
        Phone.pause(100);
        assertEquals("down from Exit wraps to Play", 0, Phone.highlightedRow(4));

        int[] opens = {10, 6, 5, 9};
        for (int item = 0; item < 4; item++) {
            for (int i = 0; i < item; i++)
                Phone.press(Phone.DOWN);
            Phone.choose(Phone.FIRE, opens[item]);
            Phone.choose(Phone.SOFT_RIGHT, 4);
        }
    }
}
