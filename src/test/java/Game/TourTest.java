package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One tour, in the order a player rides it
 **/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TourTest {

	@BeforeClass
	public static void fastest() throws Exception {
		Phone.ready();
		Phone.speed(3);
	}

	private static void waitForFlag(final String flag, final int value) throws Exception {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() throws Exception {
				return ((Byte) MenuScreen.class.getField(flag).get(null)).byteValue() == value;
			}
		}, 4000, flag + " = " + value);
	}

	/**
	 * Waits out a loading picture, then presses a key
	 **/
	private static void afterLoading(int code) throws Exception {
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return MenuScreen.tourFlagK >= 30 && MenuScreen.tourFlagA == 1;
			}
		}, 4000, "the loading picture");
		Phone.press(code);
	}

	/**
	 * Job: a new tour, from the rider screen to the race
	 **/
	@Test
	public void test1NewTour() throws Exception {
		Phone.select(1);
		Phone.waitFor(21, 2000);
		Phone.select(0);
		Phone.waitFor(23, 2000);
		Thread.sleep(300);
		assertTrue(GameState.menu.wrappedLines[0].startsWith("Choose your team"));
		Phone.press(Phone.FIRE);
		afterLoading(Phone.RIGHT);
		for (int team = 1; team < 6; team++) {
			Phone.press(Phone.RIGHT);
		}
		Phone.press(Phone.FIRE);
		assertEquals("the 70000 team is refused", -1, GameState.playerTeam);
		for (int team = 6; team > 0; team--) {
			Phone.press(Phone.LEFT);
		}
		Phone.press(Phone.FIRE);
		assertEquals(1, GameState.playerTeam);
		assertEquals(29000, GameState.money);
		Phone.press(Phone.RIGHT);
		assertEquals(1, GameState.menu.selectedIndex);
		Phone.press(Phone.FIRE);
		Phone.waitFor(24, 2000);
		assertEquals(1, GameState.playerRider);
		// staff: physio 3 and dietician 3 cost 24000, logistics 2 more is too much and undone to 1
		afterLoading(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Thread.sleep(1200);
		assertEquals(1, GameState.menu.statTeamC);
		Phone.press(Phone.FIRE);
		assertEquals(2, MenuScreen.tourFlagH);
		Phone.press(Phone.FIRE);
		assertEquals(1000, GameState.money);
		assertEquals(3, GameState.physioLevel);
		assertEquals(3, GameState.dieticianLevel);
		assertEquals(1, GameState.logisticsLevel);
		// the stage, then the shop: a helmet for 500, the frame and the wheels are too dear
		waitForFlag("tourFlagI", 1);
		Thread.sleep(300);
		Phone.press(Phone.FIRE);
		waitForFlag("tourFlagF", 1);
		afterLoading(Phone.FIRE);
		assertEquals(500, GameState.money);
		waitForFlag("tourFlagF", 2);
		afterLoading(Phone.FIRE);
		assertEquals(500, GameState.money);
		Phone.press(Phone.RIGHT_SOFT);
		afterLoading(Phone.RIGHT_SOFT);
		assertEquals("the wheels were skipped", 1, GameState.skippedPurchases);
		waitForFlag("tourFlagG", 1);
		Phone.press(Phone.LEFT_SOFT);
		Phone.rideToFinish();
		assertEquals(0, GameState.stageIndex);
	}
}
