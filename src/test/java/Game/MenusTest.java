/*
 * Walks the game's menus in French on the emulated phone, from start to exit. JUnit runs the tests
 * in name order because they share one running MIDlet: test1Start launches it, and each later test
 * begins on the screen the previous one left. The tests check state by reading GameState and
 * SoundPlayer fields, and MenuScreen's private fields through Phone.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menus, from the start to the exit, in French
 **/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

	private static String item(int row) throws Exception {
		// Reads MenuScreen's private itemLabels by reflection; row 0 is the top entry of the list
		// shown.
		return ((String[]) Phone.field("itemLabels"))[row];
	}

	/**
	 * Job: start - splash screens, language, sound question, main menu
	 **/
	@Test
	public void test1Start() throws Exception {
		// Language index 1 is French in GameState.language's table; true answers the sound
		// question with the left soft key, turning the sound on.
		Phone.start(1, true);
	}

	/**
	 * Job: the chosen language
	 **/
	@Test
	public void test2Language() throws Exception {
		assertEquals(1, GameState.language);
		assertEquals("Course rapide", item(0));
		assertEquals("Classique", item(2));
		assertEquals("Quitter", GameState.text(13));
	}

	/**
	 * Job: sound on and off; music only while on
	 **/
	@Test
	public void test3Sound() throws Exception {
		// Track 83 is the music the menus start with the sound on; SoundPlayer.stop resets track
		// to 0.
		assertEquals(83, SoundPlayer.track);
		Phone.select(3);
		Phone.waitFor(7, 2000);
		Phone.select(0);
		Phone.waitFor(13, 2000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(7, 2000);
		assertEquals(0, GameState.soundEnabled);
		assertEquals(0, SoundPlayer.track);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(5, 2000);
		assertEquals("the main menu plays no music", 0, SoundPlayer.track);
		Phone.select(3);
		Phone.select(0);
		Phone.waitFor(13, 2000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(7, 2000);
		assertEquals(83, SoundPlayer.track);
	}

	/**
	 * Job: the speed, and the settings kept for the next start
	 **/
	@Test
	public void test4Speed() throws Exception {
		Phone.select(1);
		Phone.waitFor(10, 2000);
		assertEquals("> Vitesse x1 <", item(0));
		Phone.select(2);
		Phone.waitFor(7, 2000);
		// Item 2 of the speed list sets speedSetting 2, which is x4 in the field's table.
		assertEquals(2, GameState.speedSetting);
		Phone.select(1);
		assertEquals("> Vitesse x4 <", item(2));
		assertEquals("Vitesse x1", item(0));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(7, 2000);
		// The fields are overwritten before loadSettings runs, so the asserted values can only
		// come from what saveSettings stored in record 1 of slot 0.
		GameState.language = 0;
		GameState.soundEnabled = 0;
		GameState.speedSetting = 4;
		Phone.call(GameState.class, "loadSettings");
		assertEquals(1, GameState.language);
		assertEquals(1, GameState.soundEnabled);
		assertEquals(2, GameState.speedSetting);
	}

	/**
	 * Job: About, Help and the Tour's text scroll and return
	 **/
	@Test
	public void test5TextScreens() throws Exception {
		Phone.select(2);
		Phone.waitFor(14, 2000);
		String[] lines = GameState.menu.wrappedLines;
		assertTrue(lines[lines.length - 1].startsWith("(v"));
		// No key is pressed here, so screen 14 must go back to screen 7 by itself within 40
		// seconds.
		Phone.waitFor(7, 40000);
		Phone.select(3);
		Phone.waitFor(34, 2000);
		assertEquals("Aide", GameState.menu.wrappedLines[0]);
		Thread.sleep(500);
		assertTrue("it scrolls", GameState.menu.scrollOffset < -5);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(7, 2000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(5, 2000);
		Phone.select(4);
		Phone.waitFor(8, 2000);
		assertTrue(GameState.menu.wrappedLines[0].startsWith("Le Tour de France"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(5, 2000);
	}

	/**
	 * Job: exit - No returns, Yes ends the MIDlet
	 **/
	@Test
	public void test6Exit() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(9, 2000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(5, 2000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(9, 2000);
		Phone.press(Phone.LEFT_SOFT);
		// Phone.waitFor with a screen number can't be used once the game ends; this checks instead
		// that the emulator no longer runs TDF2007.
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof TDF2007);
			}
		}, 3000, "the MIDlet's end");
		// appState 3 ends run()'s frame loop, which then stops all sound and calls
		// notifyDestroyed.
		assertEquals(3, GameState.appState);
	}
}
