package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class RaceTest {

	@Before
	public void mainMenu() throws Exception {
		Phone.ready();
	}

	/**
	 * Presses the left soft key through the stage presentation and the start screen
	 **/
	private void startStage() throws Exception {
		Phone.waitFor(24, 2000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.LEFT_SOFT);
	}

	/**
	 * Job: quick race, from the main menu to its result and back
	 **/
	@Test
	public void quickRaceRanksAllRidersByTime() throws Exception {
		Phone.speed(3);
		Phone.select(0);
		assertEquals(0, MenuScreen.gameMode);
		startStage();
		Phone.rideToFinish();
		int[] order = GameState.sortRanking(GameState.stageTimes, false);
		for (int i = 0; i < 35; i++) {
			assertTrue("every rider has a time", GameState.stageTimes[i] > 0);
			assertTrue(i == 0 || GameState.stageTimes[order[i]] >= GameState.stageTimes[order[i - 1]]);
			assertEquals(GameState.stageTimes[i], GameState.riderTimes[i]);
		}
		assertEquals(1, GameState.playerTeam);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(5, 3000);
	}
}
