/*
 * On each tick, while the view is running, runs the game's onUpdate, then repaints and waits for
 * painting to finish. In mode 4 it first calls GameCanvas2.currentTime and scheduledExecutionTime
 * and ignores both results.
 */
package Game;

import java.util.TimerTask;

/** Timer-triggered repaint task. */
public final class RepaintTask extends TimerTask {
    private final GameView canvas;

    public RepaintTask(GameView canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        if (GameView.isRunning(canvas)) {
            if (GameView.getMode(canvas) == 4) {
                GameCanvas2.currentTime();
                scheduledExecutionTime();
            }
            GameView.getGame(canvas).onUpdate();
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }
}
