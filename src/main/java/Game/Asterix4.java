/*
 * Handles the MIDlet lifecycle. The first startApp starts a GameCanvas2 loader thread. Every later
 * startApp, and restartGame, creates the single GameScreen if it is missing and calls
 * GameScreen.start. Pausing and unconditional destruction are passed on to GameScreen's static
 * methods.
 */
package Game;

import javax.microedition.midlet.MIDlet;

public final class Asterix4 extends MIDlet {

	private static GameScreen game;
	private static int launchCount = 0;

	public final void startApp() {
        // launchCount is static and only ever incremented, so the loader runs just once.
        if(launchCount == 0){
            GameCanvas2 loader = new GameCanvas2(this);
            loader.startThread();
            launchCount++;
        }else{
            startGame();
        }
	}

	public final void pauseApp() {
        if (game != null) {
            GameScreen.pause();
        }
	}

	public final void destroyApp(boolean unconditional) {
        if (unconditional) {
            GameScreen.destroy();
            game = null;
        }
	}

        public final void exitGame(){
            destroyApp(true);
            notifyDestroyed();
        }

        private void startGame(){
            if (game == null) {
                game = new GameScreen(this);
            }
            GameScreen.start();
        }

        public final void restartGame(){
            startGame();
        }
}
