/*
 * Checks the rules the game's jobs depend on, working directly on the static TextTable and
 * GameState: every language must yield each text index in textsRead, wrapText must break at line
 * feeds and at a pixel width without losing words, and Racer.update must change speed, energy and
 * lane from the slope and nearby riders. The phone is readied once for the class, and each riding
 * test builds its own PlayerView and releases it at the end.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: texts, their layout, and how riders ride
 **/
public class RulesTest {

	private static final int[] textsRead = {2, 3, 5, 6, 7, 8, 9, 13, 14, 15, 18, 19, 20, 21, 22, 23, 24, 25, 26, 30, 31, 32, 33,
		41, 42, 43, 44, 48, 49, 50, 51, 53, 54, 55, 56, 57, 58, 59, 60};

	@BeforeClass
	public static void phone() throws Exception {
		Phone.ready();
	}

	@Test
	public void everyLanguageHasEveryText() throws Exception {
		// Counting down leaves language 0 loaded, which the last check needs to give Back for text
		// 18.
		for (int language = 5; language >= 0; language--) {
			// A fresh 61-slot table for each language, so a text left from the language loaded
			// before cannot pass the null check.
			TextTable.strings = new String[61];
			TextTable.load(language);
			for (int i = 0; i < textsRead.length; i++) {
				assertNotNull("language " + language + " text " + textsRead[i], GameState.text(textsRead[i]));
			}
		}
		assertEquals("Back", GameState.text(18));
	}

	@Test
	public void textsWrapAtLineBreaksAndToTheWidth() throws Exception {
		String[] lines = GameState.wrapText("Menus:\n\none two three four five six seven eight nine ten", 60);
		assertEquals("Menus:", lines[0]);
		assertEquals("", lines[1]);
		assertTrue(lines.length > 3);
		StringBuffer words = new StringBuffer();
		for (int i = 2; i < lines.length; i++) {
			assertTrue(lines[i], GameState.font.stringWidth(lines[i]) <= 60);
			words.append(i > 2 ? " " : "").append(lines[i]);
		}
		assertEquals("one two three four five six seven eight nine ten", words.toString());
		// At width 20 the long word takes a line of its own although it is wider, and x goes to
		// the next line.
		assertEquals("a word wider than the line stands alone", 2, GameState.wrapText("Unbreakableword x", 20).length);
	}

	private static Racer rider(PlayerView view, int index, int tile, int team) {
		Racer racer = (Racer) view.racers[index];
		// Positions are 16.16 fixed point, and tile * 32 + 16 is the middle of a 32-unit tile, so
		// tile 10 gives 336 << 16.
		racer.position = (tile * 32 + 16) << 16;
		racer.speed = 9 << 16;
		racer.energy = 40 << 16;
		racer.team = (byte) team;
		return racer;
	}

	@Test
	public void ridersSlowAndTireOnClimbsAndShelterBehindOthers() throws Exception {
		PlayerView view = new PlayerView();
		view.setLevel(8);
		for (int i = 0; i < 35; i++) {
			// Parks all 35 racers at -1000 so that none of them is near the four riders set up
			// below.
			view.racers[i].position = -(1000 << 16);
		}
		Racer flat = rider(view, 0, 10, 6);
		Racer climb = rider(view, 1, 40, 6);
		Racer descent = rider(view, 2, 120, 6);
		Racer sheltered = rider(view, 3, 10, 6);
		// Half a tile from the flat rider; the test expects this one in lane -1 and the flat rider
		// in lane 1.
		sheltered.position -= 16 << 16;
		assertTrue(view.slopeAt(view.tileIndex(40 * 32 + 16)) > 0);
		assertTrue(view.slopeAt(view.tileIndex(120 * 32 + 16)) < 0);
		for (int i = 0; i < 60; i++) {
			for (int r = 0; r < 4; r++) {
				view.racers[r].update();
				view.racers[r].position -= ((Racer) view.racers[r]).speed;
			}
		}
		assertTrue(climb.speed < flat.speed);
		assertTrue(descent.speed > flat.speed);
		assertTrue("climbing tires", climb.energy < flat.energy);
		assertEquals(40 << 16, flat.energy);
		assertEquals(-1, sheltered.lane);
		assertEquals(1, flat.lane);
		assertTrue("shelter is faster", sheltered.speed > flat.speed);
		// Low energy, then 60 updates with no movement: the speed must fall more than one unit
		// below the sheltered rider's.
		flat.energy = 5 << 16;
		for (int i = 0; i < 60; i++) {
			flat.update();
		}
		assertTrue("a tired rider slows", flat.speed < sheltered.speed - (1 << 16));
		view.release();
	}

	@Test
	public void statesEndWithTheirTimerForThePlayersTeam() throws Exception {
		PlayerView view = new PlayerView();
		view.setLevel(1);
		// Team playerTeam - 1 is the player's own; with timer 2, state 4 ends in state 1 on the
		// second update, not the first.
		Racer own = rider(view, 0, 10, GameState.playerTeam - 1);
		Racer other = rider(view, 30, 10, 6);
		own.state = 4;
		own.timer = 2;
		other.state = 4;
		other.timer = 2;
		own.update();
		assertEquals(4, own.state);
		own.update();
		assertEquals(1, own.state);
		other.update();
		other.update();
		assertEquals("the other teams' timers run in advanceRacers", 2, other.timer);
		Racer behind = rider(view, 5, 0, 6);
		behind.position = -(100 << 16);
		behind.update();
		assertEquals(15 << 16, behind.speed);
		view.release();
	}
}
