package Game;

import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.fail;

/**
 * Test helper: starts the MIDlet in headless MicroEmulator at 240x320 and drives it by key codes,
 * as a player would. The MIDlet runs from the class path as is, so the tests read the game's own
 * statics.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Phone() {
    }

    /** Starts the MIDlet normally, from the class path as is; options go before the class name. */
    static void start(String... options) {
        launch(new String[] {"--appclassloader", "system"}, options);
    }

    /**
     * Starts the MIDlet in a class loader of its own, as a new run of the game: its statics start
     * over. Read its state with read().
     */
    static void startAnew(String... options) {
        launch(new String[] {"--appclassloader", "strict", "--appclasspath", "target/classes"}, options);
    }

    private static void launch(String[] loader, String[] options) {
        String[] args = new String[loader.length + options.length + 4];
        System.arraycopy(loader, 0, args, 0, loader.length);
        System.arraycopy(new String[] {"--resizableDevice", "240", "320"}, 0, args, loader.length, 3);
        System.arraycopy(options, 0, args, loader.length + 3, options.length);
        args[args.length - 1] = "Game.Asterix4";
        Headless.main(args);
    }

    /** A static int of the running MIDlet's own copy of a class. */
    static int read(String className, String field) {
        try {
            return midlet().midlet.getClass().getClassLoader().loadClass("Game." + className).getField(field).getInt(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static MIDletAccess midlet() {
        return MIDletBridge.getMIDletAccess();
    }

    static DisplayAccess display() {
        return midlet().getDisplayAccess();
    }

    private static void down(int key) {
        display().keyPressed(key);
        pause(150);
    }

    private static void up(int key) {
        DisplayAccess display = display();
        if (display != null) // the press may have ended the MIDlet
            display.keyReleased(key);
        pause(150);
    }

    /** A short press, seen by the next tick. */
    static void tap(int key) {
        display().keyPressed(key);
        pause(20);
        display().keyReleased(key);
    }

    /** One press: held for about two ticks, then released. */
    static void press(int key) {
        down(key);
        up(key);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + " (screen " + GameScreen.state + ", menu " + MenuScreen.state
                        + ", row or level " + GameScreen.levelIndex + ", dialog " + GameScreen.dialogOpen + ")");
            pause(10);
        }
    }

    /**
     * Starts the game and answers, as on a first run, the language question (the first entry) and
     * the sound question, up to the main menu.
     */
    static void toMainMenu(boolean sound, String... options) {
        start(options);
        waitFor("the language choice", 40, () -> GameScreen.state == 2 && MenuScreen.state == 2);
        pause(300);
        press(FIRE);
        waitFor("the sound question", 5, () -> MenuScreen.state == 3);
        press(sound ? FIRE : SOFT_RIGHT);
        waitFor("the main menu", 5, () -> MenuScreen.state == 4);
        settle();
    }

    /** A jad file of app properties, for --propertiesjad. */
    static String jad(String... properties) throws java.io.IOException {
        java.io.File file = java.io.File.createTempFile("game", ".jad");
        StringBuffer text = new StringBuffer("MIDlet-1: Game, , Game.Asterix4\nMIDlet-Name: Game\n");
        for (String property : properties)
            text.append(property).append('\n');
        java.nio.file.Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        return file.getPath();
    }

    /** Lets a menu finish opening its bar: it takes no keys before that. */
    static void settle() {
        pause(400);
    }

    /** Presses key, then waits for the menu state it leads to. */
    static void choose(int key, int menuState) {
        press(key);
        waitFor("menu state " + menuState, 5, () -> MenuScreen.state == menuState);
        settle();
    }

    /**
     * Waits for a story page to wait for input (its next-page icon), then pages on with key.
     * Returns false when the story ended instead.
     */
    static boolean nextPage(int key) {
        waitFor("a story page", 10, () -> GameScreen.state != 5 || GameScreen.softKeyRightIcon == 5);
        if (GameScreen.state != 5)
            return false;
        pause(100); // a key pressed in the update that opens the page is cleared by it
        press(key);
        waitFor("the page to close", 5, () -> GameScreen.state != 5 || GameScreen.softKeyRightIcon != 5);
        return true;
    }

    /** From the main menu: types the code on the about dialog, then returns to the main menu. */
    static void unlockLevelSelect() {
        press(DOWN);
        press(DOWN);
        choose(FIRE, 5);
        press(DOWN);
        choose(FIRE, 8);
        for (int key : new int[] {'7', '1', '7', '3', '4', '3', '8', '8'})
            press(key);
        choose(FIRE, 5);
        choose(SOFT_RIGHT, 4);
    }

    /** Waits for a level to be built and updated once: keys pressed before that are cleared. */
    static void waitForLevel() {
        BooleanSupplier built = () -> GameScreen.state == 4 && GameScreen.levelScreen != null && GameScene.cameraX != -1;
        waitFor("a level", 20, built);
        // cameraX can still be the last level's while the update that builds this one runs
        pause(200);
        waitFor("a level", 5, built);
    }

    /** From the main menu with no saved progress: Play, New game, story row 1, up to level 0. */
    static void newGame() {
        choose(FIRE, 10);
        press(FIRE);
        while (nextPage(FIRE))
            ;
        waitForLevel();
    }

    /** In a level: opens the level menu and quits to the main menu. */
    static void quitLevel() {
        waitForLevel();
        press(SOFT_RIGHT);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        waitFor("the main menu", 10, () -> GameScreen.state == 2 && MenuScreen.state == 4);
        settle();
    }

    /** The top of each line of text on the screen, from the top down. */
    static java.util.List<Integer> textLineTops() {
        BufferedImage screen = screen();
        java.util.List<Integer> tops = new java.util.ArrayList<Integer>();
        boolean inLine = false;
        for (int y = 0; y < 320; y++) {
            boolean text = false;
            for (int x = 0; x < 240 && !text; x++)
                text = (screen.getRGB(x, y) & 0xffffff) == 0xffe040;
            if (text && !inLine)
                tops.add(y);
            inLine = text;
        }
        return tops;
    }

    /** The menu row under the highlight bar (the rows centred on y 255, one line each), or -1. */
    static int highlightedRow(int rows) {
        BufferedImage screen = screen();
        int first = 255 - ((rows - 1) * GameScreen.lineHeight >> 1);
        for (int row = 0; row < rows; row++)
            if ((screen.getRGB(2, first + row * GameScreen.lineHeight) & 0xffffff) == 0xff9c10)
                return row;
        return -1;
    }

    /** Whether a MidiPlayer sound is playing on the emulator's player. */
    static boolean musicPlaying() {
        try {
            java.lang.reflect.Field field = MidiPlayer.class.getDeclaredField("players");
            field.setAccessible(true);
            javax.microedition.media.Player[] players = (javax.microedition.media.Player[]) field.get(null);
            for (int i = 0; players != null && i < players.length; i++)
                if (players[i] != null && players[i].getState() == javax.microedition.media.Player.STARTED)
                    return true;
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A copy of what the screen shows now. */
    static BufferedImage screen() {
        java.awt.Image live = ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        BufferedImage copy = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(live, 0, 0, null);
        return copy;
    }

    static int pixel(int x, int y) {
        return screen().getRGB(x, y) & 0xffffff;
    }
}
