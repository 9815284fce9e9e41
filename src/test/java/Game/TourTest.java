/*
 * Plays one tour through the phone's keys, one job per test. The tests run in name order, and each
 * picks up the static MenuScreen and GameState where the one before left them, so none can run
 * alone. Helpers wait on MenuScreen's screen flags, read by field name in waitForFlag, or on a
 * screen number through Phone.waitFor before pressing, so that each key lands on the screen it is
 * meant for.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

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
				// The named field must be a static byte of MenuScreen, which get returns boxed as
				// a Byte; the wait fails after the 4000 timeout with the flag and value in its
				// message.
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
				// The loading picture is done when tourFlagK reaches 30 while tourFlagA is 1.
				return MenuScreen.tourFlagK >= 30 && MenuScreen.tourFlagA == 1;
			}
		}, 4000, "the loading picture");
		Phone.press(code);
	}

	/**
	 * Takes the tour screens before a stage with fire, and buys in the shop or skips it, up to the start screen
	 **/
	private static void toStartScreen(boolean buy) throws Exception {
		for (int i = 0; i < 20; i++) {
			Phone.waitFor(new Phone.Condition() {
				public boolean holds() {
					return MenuScreen.tourFlagA == 1 || MenuScreen.exitScreen == 1 && MenuScreen.shopScreen == -1 && MenuScreen.stageScreen == -1;
				}
			}, 4000, "a tour screen");
			// Shop, stage and fitness flags all at -1 mark the start screen, so the loop stops
			// there before the caller presses its key.
			if (MenuScreen.shopScreen == -1 && MenuScreen.stageScreen == -1 && MenuScreen.fitnessScreen == -1) {
				Thread.sleep(200);
				return;
			}
			// Skips with the right soft key only on a shop screen and only when not buying; every
			// other screen is confirmed with FIRE.
			Phone.press(!buy && MenuScreen.stageScreen == -1 && MenuScreen.fitnessScreen == -1 && MenuScreen.shopScreen > 0 ? Phone.RIGHT_SOFT : Phone.FIRE);
		}
		// More than 20 screens without the start screen fails the test.
		throw new AssertionError("no start screen");
	}

	/**
	 * Main menu, Tour, Continue
	 **/
	private static void continueTour() throws Exception {
		Phone.select(1);
		Phone.waitFor(21, 2000);
		Phone.select(1);
		Phone.waitFor(31, 2000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(24, 2000);
	}

	private static void waitForRanking(int screen) throws Exception {
		Phone.waitFor(screen, 2000);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return MenuScreen.tourFlagK >= 30;
			}
		}, 4000, "the ranking");
	}

	/**
	 * From a stage result through the four rankings to the next stage
	 **/
	private static void throughRankings() throws Exception {
		// Screens 26 to 29 are the four rankings, whose titles start with texts 41 to 44 in turn,
		// for example screen 28 with text 43.
		for (int screen = 26; screen < 30; screen++) {
			waitForRanking(screen);
			assertTrue(GameState.menu.titleText.startsWith(GameState.text(41 + screen - 26)));
			Phone.press(Phone.LEFT_SOFT);
		}
		Phone.waitFor(24, 2000);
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
		// Five presses right reach the sixth team, which FIRE refuses, leaving playerTeam at -1;
		// six presses left come back to the first team.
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
		// Right moves to item 1, and FIRE makes it the player's rider.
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
		assertEquals(2, MenuScreen.staffScreen);
		Phone.press(Phone.FIRE);
		// Two FIREs confirm the staff, with staffScreen at 2 between them, and leave 1000.
		assertEquals(1000, GameState.money);
		assertEquals(3, GameState.physioLevel);
		assertEquals(3, GameState.dieticianLevel);
		assertEquals(1, GameState.logisticsLevel);
		// the stage, then the shop: a helmet for 500, the frame and the wheels are too dear
		waitForFlag("stageScreen", 1);
		Thread.sleep(300);
		Phone.press(Phone.FIRE);
		waitForFlag("shopScreen", 1);
		afterLoading(Phone.FIRE);
		assertEquals(500, GameState.money);
		waitForFlag("shopScreen", 2);
		afterLoading(Phone.FIRE);
		// The frame is too dear for the 500 left, so the money stays.
		assertEquals(500, GameState.money);
		Phone.press(Phone.RIGHT_SOFT);
		afterLoading(Phone.RIGHT_SOFT);
		assertEquals("the frame and the wheels were skipped", 2, GameState.skippedPurchases);
		waitForFlag("exitScreen", 1);
		Phone.press(Phone.LEFT_SOFT);
		Phone.rideToFinish();
		// The stage index still reads 0 at the finish; it moves on only after the rankings in the
		// next test.
		assertEquals(0, GameState.stageIndex);
	}

	/**
	 * Job: between stages - rankings, team bonus, financial result, fitness, the next stage
	 **/
	@Test
	public void test2BetweenStages() throws Exception {
		assertTrue(GameState.stagePrize > 0);
		waitForRanking(26);
		// the team in places 1, 3, 5, 11 (the player's rider, the list scrolled) and 13, paid again from the stage result
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(27, 2000);
		// Team riders 0 to 4 take places 0, 10, 2, 4 and 12 (1st, 11th, 3rd, 5th, 13th), rider 1
		// being the player's.
		int[] places = {0, 10, 2, 4, 12};
		for (int place = 0, other = 5; place < 35; place++) {
			int rider = -1;
			for (int i = 0; i < 5; i++) {
				rider = places[i] == place ? i : rider;
			}
			// A place with no team rider goes to the next other rider from 5 up, so the 30 others
			// fill the remaining places in order and rider 34 comes last; place 0 gets 600000, and
			// each place after it 1000 more.
			GameState.stageTimes[rider < 0 ? other++ : rider] = 600000 + place * 1000;
		}
		// the last-placed rider leads on points, an hour down overall so that the yellow is another's
		GameState.riderPoints[34] = 1000;
		GameState.riderTimes[34] += 3600000;
		GameState.menu.introDone = 0;
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(26, 2000);
		assertTrue((Integer) Phone.field("listTopIndex") > 0);
		// Places 1, 3, 5, 11 and 13 pay 36 minus the place, times 100: 147 * 100 = 14700.
		assertEquals((35 + 33 + 31 + 25 + 23) * 100, GameState.stagePrize);
		// DOWN is pressed until the list top is 35 minus the visible rows, which is the last page,
		// where rider 34 sits in the bottom row.
		int rows = (Integer) Phone.field("listHeight") / (Integer) Phone.field("rowHeight");
		for (int i = (Integer) Phone.field("listTopIndex"); i < 35 - rows; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(35 - rows, Phone.field("listTopIndex"));
		int[] cell = new int[1];
		((Image) Phone.field("offscreenImage")).getRGB(cell, 0, 1, 1, (rows - 1) * (Integer) Phone.field("rowHeight") + 1, 1, 1);
		assertEquals("the points leader's mark in the last row", 0x00ff00, cell[0] & 0xffffff);
		int prize = GameState.stagePrize;
		throughRankings();
		assertEquals(1, GameState.stageIndex);
		waitForFlag("tourFlagA", 1);
		assertEquals("the intro", 1, MenuScreen.introScreen);
		Phone.press(Phone.FIRE);
		waitForFlag("bonusScreen", 1);
		afterLoading(Phone.FIRE);
		afterLoading(Phone.FIRE);
		// 1000 after the staff, less the 500 helmet, plus the stage prize.
		assertEquals(1000 - 500 + prize, GameState.money);
		waitForFlag("fitnessScreen", 1);
		int before = GameState.riderBoosts[1];
		afterLoading(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(3, MenuScreen.fitnessScreen);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals(-1, MenuScreen.fitnessScreen);
		// The boost rises by 18 plus 2 but is capped at 44: from 30 it would stop at 44, not 50.
		assertEquals("dietician 3 and an hour of the physio", Math.min(44, before + 18 + 2), GameState.riderBoosts[1]);
		toStartScreen(false);
		Phone.press(Phone.LEFT_SOFT);
		Phone.rideToFinish();
		assertTrue(GameState.menu.titleText.indexOf("Stage 2 - 203 km") > 0);
	}

	/**
	 * Job: save and continue, also after a restart
	 **/
	@Test
	public void test3SaveAndContinue() throws Exception {
		throughRankings();
		int[] times = (int[]) GameState.riderTimes.clone();
		int money = GameState.money;
		waitForFlag("tourFlagA", 1);
		// The right soft key leaves the tour for screen 5; what continueTour restores afterwards
		// must come from slot 1.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(5, 2000);
		// a restart forgets all but the saved records
		GameState.riderTimes = new int[35];
		GameState.money = 0;
		GameState.stageIndex = 0;
		GameState.playerTeam = -1;
		continueTour();
		assertEquals(2, GameState.stageIndex);
		assertEquals(money, GameState.money);
		assertEquals(1, GameState.playerTeam);
		for (int i = 0; i < 35; i++) {
			assertEquals(times[i], GameState.riderTimes[i]);
		}
		// another slot keeps its own money
		GameState.money = money + 1;
		// Slot 2 is saved with one more, and then each slot loads its own money back.
		GameState.saveRecords(2);
		GameState.money = 0;
		GameState.loadRecords(2);
		assertEquals(money + 1, GameState.money);
		GameState.loadRecords(1);
		assertEquals(money, GameState.money);
		waitForFlag("bonusScreen", 1);
	}

	/**
	 * Job: quit a running tour from the stage screen
	 **/
	@Test
	public void test4Quit() throws Exception {
		int money = GameState.money;
		toStartScreen(true);
		// Buying this time takes the 500 helmet, the 2000 frame and the 1000 wheels from the prize
		// just paid.
		assertEquals("the prize, less a helmet, a frame and wheels", money + GameState.stagePrize - 500 - 2000 - 1000, GameState.money);
		assertEquals("the stars of all three add up", 8, GameState.equipmentPlain);
		assertEquals(10, GameState.equipmentMountain);
		assertEquals(4, GameState.equipmentTimeTrial);
		// FIRE, then the right soft key, reaches screen 39, where the left soft key ends the tour
		// at screen 5.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(39, 2000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(5, 2000);
	}

	/**
	 * Job: the records of finished tours, best first
	 **/
	@Test
	public void test5Records() throws Exception {
		GameState.loadRecords(1);
		// Six times in milliseconds, of which only five are kept: 1000000 is dropped, 500000
		// (8:20:0) leads and 900000 (15:00:0) comes last.
		int[] times = {700000, 500000, 900000, 800000, 600000, 1000000};
		for (int i = 0; i < times.length; i++) {
			GameState.insertRecord(GameState.bestTimes, times[i]);
			// Points 10, 20 and 30 for the first three entries, then zeros; climb points are 5
			// only for the second entry.
			GameState.insertRecord(GameState.bestPoints, i < 3 ? 10 * (i + 1) : 0);
			GameState.insertRecord(GameState.bestClimbPoints, i == 1 ? 5 : 0);
		}
		GameState.saveRecords(1);
		// Zeroing the first best time in memory after saving means the 8:20:0 shown below comes
		// from the saved records.
		GameState.bestTimes[0] = 0;
		Phone.select(1);
		Phone.waitFor(21, 2000);
		Phone.select(2);
		Phone.waitFor(15, 2000);
		Phone.select(0);
		Phone.waitFor(16, 2000);
		String[] items = (String[]) Phone.field("itemLabels");
		assertEquals(" 8:20:0", items[0]);
		assertEquals("the slowest is left out", " 15:00:0", items[4]);
		Phone.press(Phone.FIRE);
		Phone.select(1);
		Phone.waitFor(17, 2000);
		assertEquals("5", ((String[]) Phone.field("itemLabels"))[0]);
		Phone.press(Phone.FIRE);
		Phone.select(2);
		Phone.waitFor(18, 2000);
		items = (String[]) Phone.field("itemLabels");
		assertEquals("30", items[0]);
		assertEquals("10", items[2]);
		assertEquals("0", items[3]);
		Phone.press(Phone.FIRE);
		Phone.waitFor(15, 2000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(5, 2000);
	}

	/**
	 * Job: the tour's end after stage 21, its bonus and its records
	 **/
	@Test
	public void test6TourEnd() throws Exception {
		continueTour();
		GameState.stageIndex = 20;
		toStartScreen(false);
		Phone.press(Phone.LEFT_SOFT);
		Phone.rideToFinish();
		int money = GameState.money;
		// The player's overall time is set one below the leader's, so the player wins the yellow.
		int leader = GameState.sortRanking(GameState.riderTimes, false)[0];
		GameState.riderTimes[GameState.playerRider] = GameState.riderTimes[leader] - 1;
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(36, 2000);
		assertTrue("the overall leader", GameState.menu.wrappedLines[0].startsWith("You won the yellow"));
		// The yellow pays 70000, and slot 1 no longer holds a saved game.
		assertEquals(money + 70000, GameState.money);
		assertTrue(!GameState.hasSavedGame(1));
		int time = GameState.riderTimes[GameState.playerRider];
		boolean kept = false;
		// The player's time must be among the five best, which run upward, with a 0 allowed in any
		// entry.
		for (int i = 0; i < 5; i++) {
			kept |= GameState.bestTimes[i] == time;
			assertTrue("best first", i == 0 || GameState.bestTimes[i] == 0 || GameState.bestTimes[i] > GameState.bestTimes[i - 1]);
		}
		assertTrue(kept);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(5, 2000);
	}
}
