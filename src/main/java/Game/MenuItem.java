package Game;

/**
 * A menu entry: its name, the id of that text and a position, in public fields.
 */
public final class MenuItem {
    public String name;
    public int textId;
    public int posX;
    public int posY;

    private MenuItem() {
    }

    /**
     * The argument is not stored, so fields start at null and 0.
     */
    public MenuItem(MenuScreen access) {
        this();
    }
}
