/*
 * Creates one GameState on the first start, makes it the current display and runs it on a new
 * thread; later starts only show it again.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game's canvas and starts its loop
 **/
public final class TDF2007 extends MIDlet {

	public static GameState game;

	protected final void startApp() {
		// game is static, so a restart after pause finds it set and starts no second thread.
		if (game == null) {
			GameState.midlet = this;
			game = new GameState();
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		} else {
			Display.getDisplay(this).setCurrent(game);
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		GameState.appState = 3;
	}
}
