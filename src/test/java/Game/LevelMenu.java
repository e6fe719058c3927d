package Game;

/** Test helper: the level select, opened from the main menu once the code is typed. */
final class LevelMenu {
    private LevelMenu() {
    }

    /** Opens the level select's entry and pages through story row to its level. */
    static void openRow(int entry, int row) {
        Phone.press(Phone.DOWN);
        Phone.choose(Phone.FIRE, 15);
        for (int d = 0; d < entry; d++)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("story row " + row, 5, () -> GameScreen.state == 5 && GameScreen.levelIndex == row);
        while (Phone.nextPage(Phone.FIRE))
            ;
    }
}
