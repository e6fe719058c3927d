/*
 * Constructing any subclass stores the MIDlet, replaces the shared static canvas with a GameView
 * bound to this instance, creates the MidiPlayer listener instance and shows the canvas. The
 * subclass supplies the key, visibility, resize, paint and update callbacks.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Abstract base for game models. Provides canvas setup and abstract lifecycle.
 */
public abstract class GameBase {
    public static GameView canvas;
    private static MIDlet midlet;

    public GameBase(MIDlet midlet) {
        GameBase.midlet = midlet;
        canvas = new GameView(this);
        new MidiPlayer();
        Display.getDisplay(GameBase.midlet).setCurrent(canvas);
    }

    public abstract void onKeyPressed(int key);

    public abstract void onKeyReleased(int key);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onSizeChanged(int w, int h);

    public abstract void onPaint(Graphics g);

    public abstract void onUpdate();
}
