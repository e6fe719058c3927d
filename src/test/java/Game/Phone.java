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

    private static DisplayAccess display() {
        return midlet().getDisplayAccess();
    }

    static void down(int key) {
        display().keyPressed(key);
        pause(150);
    }

    static void up(int key) {
        display().keyReleased(key);
        pause(150);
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
                fail("timed out waiting for " + what);
            pause(10);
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
