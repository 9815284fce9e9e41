package Game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Starts the game on MicroEmulator's headless phone, in this JVM, and works its keys
 **/
final class Phone {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Starts the MIDlet, waits through the splash screens and answers the start screens: language (by its index) and sound
	 **/
	static void start(int language, boolean sound) throws Exception {
		// MicroEmulator runs in this JVM on the system class loader, so the test sees the game's
		// own static fields.
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "Game.TDF2007"});
		// Splash screens 0 and 2, then language screen 12, where RIGHT moves one language per
		// press.
		waitFor(0, 5000);
		waitFor(2, 5000);
		waitFor(12, 5000);
		for (int i = 0; i < language; i++) {
			press(RIGHT);
		}
		press(FIRE);
		waitFor(13, 2000);
		press(sound ? LEFT_SOFT : RIGHT_SOFT);
		waitFor(5, 2000);
	}

	/**
	 * Starts the game once in this JVM, in English with the sound off, and comes back to the main menu
	 **/
	static void ready() throws Exception {
		// TDF2007.game is set once per JVM, so later tests reuse the running game.
		if (TDF2007.game == null) {
			start(0, false);
		}
		if (GameState.view != null) {
			press(LEFT_SOFT);
		}
		waitFor(5, 3000);
	}

	/**
	 * Options, Speed: x1 (0) to x8 (3)
	 **/
	static void speed(int item) throws Exception {
		select(3);
		waitFor(7, 2000);
		select(1);
		waitFor(10, 2000);
		select(item);
		waitFor(7, 2000);
		press(RIGHT_SOFT);
		waitFor(5, 2000);
	}

	/**
	 * Chooses a list item by moving down from the first
	 **/
	static void select(int item) throws Exception {
		for (int i = 0; i < item; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	static void press(char key) throws Exception {
		press((int) key);
	}

	static void press(int code) throws Exception {
		TDF2007.game.keyPressed(code);
		// 120 ms covers more than two 50 ms frames, so a frame takes the press before the release
		// arrives.
		Thread.sleep(120);
		TDF2007.game.keyReleased(code);
		Thread.sleep(120);
	}

	/**
	 * The screen the menus show last
	 **/
	static int screen() throws Exception {
		return ((Integer) field("previousScreen")).intValue();
	}

	static Object field(String name) throws Exception {
		Field field = MenuScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(GameState.menu);
	}

	static Object call(Class type, String name) throws Exception {
		Method method = type.getDeclaredMethod(name, new Class[0]);
		method.setAccessible(true);
		return method.invoke(null, new Object[0]);
	}

	static void waitFor(final int screen, long millis) throws Exception {
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				// A running race never matches, whatever screen number the menus last held.
				return GameState.view == null && screen() == screen;
			}
		}, millis, "screen " + screen);
		// The pause lets the new screen's first frames pass.
		Thread.sleep(60);
	}

	static void waitFor(Condition condition, long millis, String what) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited in vain for " + what + " (screen " + (GameState.menu == null ? -1 : screen()) + ")");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits until the race that runs now has ended in its result
	 **/
	static void rideToFinish() throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return GameState.view != null;
			}
		}, 3000, "the race");
		// A race has up to 120 s to reach the result screen, 26.
		waitFor(26, 120000);
	}
}
