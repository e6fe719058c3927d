package Game;

/**
 * Holds a name, a level and a position in public fields.
 */
public final class Marker {
    public String name;
    public int level;
    public int posX;
    public int posY;

    private Marker() {
    }

    /**
     * The argument is not stored, so fields start at null and 0.
     */
    public Marker(MenuScreen access) {
        this();
    }
}
