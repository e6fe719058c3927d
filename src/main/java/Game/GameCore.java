/*
 * Abstract base for a game: the constructor stores the MIDlet, builds the view, creates the
 * SoundManager whose instance every loaded player reports to, and shows the view, while subclasses
 * supply input, visibility, resize, paint and update handling.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameCore {

    public static GameView view;
    public static MIDlet midlet;

    public GameCore(MIDlet parent) {
        midlet = parent;
        view = new GameView(this);
        new SoundManager();
        Display.getDisplay(midlet).setCurrent(view);
    }

    public abstract void onKeyPressed(int key);

    public abstract void onKeyReleased(int key);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onResize(int width, int height);

    public abstract void onPaint(Graphics g);
    
    public abstract void update();
}
