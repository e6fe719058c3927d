/*
 * Adapts the MIDP game canvas to a GameBase by forwarding paint, key, visibility and resize events
 * to the game, and start() runs a RepaintTask on a timer at the given period. Frames are drawn
 * either straight onto the screen graphics or, when the platform does not double-buffer, into an
 * off-screen image that is then copied to the screen. The running flag is set by start() and
 * showing and cleared by stop() and hiding. Static accessors expose the running flag, mode, game
 * and extra-timer flag of a given view.
 */
package Game;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView
        extends GameCanvas {

    private GameBase game;
    private boolean running = false;
    private boolean extraTimers;
    private Timer timer;
    private Timer secondTimer;
    private TimerTask gameTask;
    private TimerTask secondTask;
    private int mode;
    private Image backBuffer;
    private Graphics backGraphics;
    private boolean skipFirstPaint = true;

    public GameView(GameBase game) {
        // Passing false means key events are still delivered to keyPressed and keyReleased rather
        // than suppressed.
        super(false);
        // Without platform double buffering, frames go to an off-screen image sized here and
        // again on each sizeChanged.
        if (!this.isDoubleBuffered()) {
            this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
            this.backGraphics = this.backBuffer.getGraphics();
        }
        this.game = game;
    }

    public final void paint(Graphics g) {
        // The first paint request is consumed without drawing or calling the game, and every later
        // one draws a frame.
        if (this.skipFirstPaint) {
            this.skipFirstPaint = false;
            return;
        }
        if (this.isDoubleBuffered()) {
            this.game.onPaint(g);
        } else {
            this.game.onPaint(this.backGraphics);
            g.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void keyPressed(int key) {
        // Any exception from the game's handler is swallowed here, so it never propagates into the
        // platform's event dispatch.
        try {
            this.game.onKeyPressed(key);
        } catch (Exception e) {
        }
    }

    public final void keyRepeated(int key) {
    }

    public final void keyReleased(int key) {
        try {
            this.game.onKeyReleased(key);
        } catch (Exception e) {
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    /**
     * The game hears of hiding while running is still true, and on showing, running is set again
     * before onShow runs.
     */
    public final void hideNotify() {
        try {
            this.game.onHide();
            this.pause();
        } catch (Exception e) {
        }
    }

    public final void showNotify() {
        try {
            this.resume();
            this.game.onShow();
        } catch (Exception e) {
        }
    }

    public final void sizeChanged(int w, int h) {
        if (!this.isDoubleBuffered()) {
            this.backBuffer = Image.createImage(w, h);
            this.backGraphics = this.backBuffer.getGraphics();
        }
        this.game.onSizeChanged(w, h);
    }

    public final void setFullScreenMode(boolean flag) {
        super.setFullScreenMode(flag);
    }

    public final void start(int period, int mode) {
        // A second start() first cancels the current timer, so only one game timer runs at a time.
        if (this.gameTask != null) {
            this.stop();
        }
        this.mode = mode;
        this.running = true;
        this.extraTimers = false;
        // Each tick runs RepaintTask on the timer thread: the game update, then a synchronous
        // repaint.
        this.gameTask = new RepaintTask(this);
        this.timer = new Timer();
        // mode 1 uses fixed-delay scheduling, any other mode fixed-rate
        if (mode == 1) {
            this.timer.schedule(this.gameTask, 0, period);
        } else {
            this.timer.scheduleAtFixedRate(this.gameTask, 0, period);
        }
    }

    public final void stop() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.gameTask != null) {
            this.gameTask.cancel();
        }
        // The second timer and task are cancelled only when extraTimers is set, but their
        // references are dropped either way. gameTask keeps its reference, so the next start()
        // calls stop() again, and cancel on an already cancelled Timer or TimerTask has no further
        // effect.
        if (this.extraTimers) {
            if (this.secondTimer != null) {
                this.secondTimer.cancel();
            }
            if (this.secondTask != null) {
                this.secondTask.cancel();
            }
        }
        this.secondTask = null;
        this.running = false;
        this.extraTimers = false;
        this.secondTimer = null;
        this.timer = null;
    }

    private void pause() {
        this.running = false;
    }

    private void resume() {
        this.running = true;
    }

    public final int getHeight() {
        return super.getHeight();
    }

    public static boolean isRunning(GameView gameview) {
        return gameview.running;
    }

    public static int getMode(GameView gameview) {
        return gameview.mode;
    }

    public static GameBase getGame(GameView gameview) {
        return gameview.game;
    }

    public static boolean isExtraTimers(GameView gameview) {
        return gameview.extraTimers;
    }
}
