package Game;

/** Test helper: the level select, opened from the main menu once the code is typed. */
final class LevelSelect {
    private LevelSelect() {
    }

    /** Starts the game, types the code, and opens the level select's entry up to its level. */
    static void toLevel(int entry, int row) {
        Phone.toMainMenu(false);
        Phone.unlockLevelSelect();
        openRow(entry, row);
    }

    /** Opens the level select's entry: the first page of its story row. */
    static void openEntry(int entry, int row) {
        Phone.press(Phone.DOWN);
        Phone.choose(Phone.FIRE, 15);
        for (int d = 0; d < entry; d++)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("story row " + row, 5, () -> GameScreen.state == 5 && GameScreen.levelIndex == row);
    }

    /** Opens the level select's entry and pages through its story row to its level, built. */
    static void openRow(int entry, int row) {
        openEntry(entry, row);
        while (Phone.nextPage(Phone.FIRE))
            ;
        Phone.waitForLevel();
    }
}
