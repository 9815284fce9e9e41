package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class RaceTest {

	@Before
	public void mainMenu() throws Exception {
		// Each test begins at the main menu, wherever the one before stopped.
		Phone.ready();
	}

	/**
	 * Presses the left soft key through the stage presentation and the start screen
	 **/
	private void startStage() throws Exception {
		// Screen 24 is the stage presentation; the two presses pass it and the start screen.
		Phone.waitFor(24, 2000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.LEFT_SOFT);
	}

	/**
	 * Job: quick race, from the main menu to its result and back
	 **/
	@Test
	public void quickRaceRanksAllRidersByTime() throws Exception {
		// Item 3 is x8, which keeps the race short.
		Phone.speed(3);
		Phone.select(0);
		assertEquals(0, MenuScreen.gameMode);
		startStage();
		Phone.rideToFinish();
		int[] order = GameState.sortRanking(GameState.stageTimes, false);
		for (int i = 0; i < 35; i++) {
			assertTrue("every rider has a time", GameState.stageTimes[i] > 0);
			assertTrue(i == 0 || GameState.stageTimes[order[i]] >= GameState.stageTimes[order[i - 1]]);
			// A quick race is a single stage, so each overall time equals the stage time.
			assertEquals(GameState.stageTimes[i], GameState.riderTimes[i]);
		}
		assertEquals(1, GameState.playerTeam);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(5, 3000);
	}

	/**
	 * Job: the four classic races
	 **/
	@Test
	public void classicsRideTheirOwnRaces() throws Exception {
		Phone.speed(3);
		String[] routes = {"Paris -> Lille", "Paris -> Roubaix", "Bastogne", "Wallonne"};
		for (int race = 0; race < 4; race++) {
			Phone.select(2);
			Phone.waitFor(30, 2000);
			Phone.select(race);
			startStage();
			Phone.rideToFinish();
			// The four classics are stages 21 to 24.
			assertEquals(21 + race, GameState.stageIndex);
			assertTrue(GameState.menu.titleText.indexOf(routes[race]) > 0);
			Phone.press(Phone.RIGHT_SOFT);
			Phone.waitFor(5, 3000);
		}
	}

	private static void key(char key) throws Exception {
		Phone.press(key);
		Thread.sleep(200);
	}

	/**
	 * Job: the race's controls, on a high mountain stage
	 **/
	@Test
	public void controlsCommandTheTeam() throws Exception {
		Phone.speed(3);
		long seed = 0;
		// Tries seeds from 0 until the second draw modulo 21 is 8. The assert below expects level
		// 8.
		for (Random random = new Random(seed); Math.abs(random.nextInt()) % 5 >= 0 && Math.abs(random.nextInt()) % 21 != 8; random = new Random(++seed)) {
		}
		GameState.random = new Random(seed);
		Phone.select(0);
		startStage();
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return GameState.view != null && GameState.raceTimer > 20;
			}
		}, 3000, "the race");
		PlayerView view = GameState.view;
		assertEquals(8, PlayerView.levelIndex);
		// right soft key: the commands
		Phone.press(Phone.RIGHT_SOFT);
		// The right soft key in a race toggles the commands.
		assertEquals(1, PlayerView.toggleCount);
		key('*');
		assertEquals(10, view.playerRacer.rating);
		key('#');
		assertEquals(0, view.playerRacer.rating);
		key('3');
		assertEquals("attack", 3, view.playerRacer.state);
		key('7');
		assertEquals("rest", 4, view.playerRacer.state);
		key('1');
		assertEquals(1, view.playerRacer.state);
		key('9');
		assertEquals("no sprint far from the finish", 1, view.playerRacer.state);
		// switch to the last rider of the team, then a teammate drops back to it
		int first = 5 * GameState.currentTeam;
		Racer last = view.playerRacer;
		for (int rider = first; rider < first + 5; rider++) {
			if (((Racer) view.racers[rider]).position < last.position) {
				last = (Racer) view.racers[rider];
			}
		}
		for (int i = 0; i < 5 && view.playerRacer != last; i++) {
			int before = view.playerRacer.index;
			Phone.press(Phone.RIGHT);
			Thread.sleep(500);
			// RIGHT cycles within the team of five, e.g. with first 5, index 9 goes to 5.
			assertEquals((before - first + 1) % 5 + first, view.playerRacer.index);
			assertEquals(GameState.playerRider, view.playerRacer.index);
		}
		key('2');
		assertEquals("a teammate drops back", 2, view.playerRacer.state);
		key('0');
		assertTrue("the first three", PlayerView.menuTimer > 0);
		key('0');
		assertEquals("0 again closes them", 0, PlayerView.menuTimer);
		// the first climb's summit gives mountain points
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				int points = 0;
				for (int i = 0; i < 35; i++) {
					points += GameState.riderClimbPoints[i] + GameState.riderPoints[i];
				}
				return points > 0;
			}
		}, 30000, "mountain points");
		for (int i = 0; i < 35; i++) {
			assertEquals("no sprint points in the mountains", 0, GameState.riderPoints[i]);
		}
		// near the finish the sprint goes
		view.playerRacer.position = (view.finishX - 900) << 16;
		// 900 px before the finish with 40 energy, the sprint is allowed.
		view.playerRacer.energy = 40 << 16;
		Thread.sleep(200);
		key('9');
		assertEquals("sprint", 5, view.playerRacer.state);
		Phone.waitFor(26, 10000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(5, 2000);
	}

	/**
	 * Measures how far the player's rider rides and how much race time passes in a second of the first classic
	 **/
	private int[] raceSecond() throws Exception {
		Phone.select(2);
		Phone.waitFor(30, 2000);
		Phone.select(0);
		startStage();
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return GameState.view != null;
			}
		}, 3000, "the race");
		PlayerView view = GameState.view;
		int position = view.playerRacer.position;
		Thread.sleep(1000);
		// Pixels ridden in the second, and race time per frame.
		int[] ridden = {(view.playerRacer.position - position) >> 16, view.timeElapsed / GameState.raceTimer};
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(5, 2000);
		return ridden;
	}

	/**
	 * Job: x8 runs the race faster than x1; the left soft key leaves the race
	 **/
	@Test
	public void speedSettingRunsTheRaceFaster() throws Exception {
		Phone.speed(0);
		int[] slow = raceSecond();
		Phone.speed(3);
		int[] fast = raceSecond();
		// At x8 the rider must cover over three times the distance in a second, and race time per
		// frame must be four times that at x1, within 4.
		assertTrue(fast[0] > 3 * slow[0]);
		assertEquals(4 * slow[1], fast[1], 4);
	}
}
