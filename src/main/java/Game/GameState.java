package Game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's canvas and its shared state: runs the menus and the race
 **/
public final class GameState extends GameCanvas implements Runnable {

	/**
	 * Screen and text
	 **/
	public static MIDlet midlet;
	public static int screenWidth;
	public static int screenHeight;
	public static Font font;
	public static int lineHeight;
	public static int softKeyInset;							//distance of the soft key labels from the bottom of the race menu bar
	public static byte language = 0;						//0 EN, 1 FR, 2 DE, 3 ES, 4 IT, 5 NL
	public static Random random = new Random();

	/**
	 * Input: keys as bits, 1 left, 2 right, 4 up, 8 down, 16 fire, 32 left soft key, 64 right soft key
	 **/
	public static int keyCode = 0;							//this frame's key
	public static int keyFlags = 0;							//keys pressed and not yet consumed
	public static int keyBits = 0;							//keys held, as the race reads them
	public static int lastKey = 0;							//the key held last
	public static int pressedKey = 127;						//number keys 0-9, * 42, # 35, 127 none
	public static int keyRepeat = 127;						//frames the key is held, 127 none
	public static byte inputPending = 0;					//1 once a key was pressed
	private static int nextKey = 0;
	private static int nextNumber = 127;
	private static int releasedKeys = 0;

	/**
	 * Application state
	 **/
	public static int startScreen = 0;
	public static int appState = 0;							//0 menus, 1 race, 3 exit
	public static int loadingStep = 0;						//-1 when nothing is loading
	public static int nextState = 0;						//screen the menus open when the race ends
	public static boolean pause = false;
	public static int clock = 0;
	public static int raceTimer = 0;						//frames since the race started
	public static int frameFlags = 0;
	public static byte speedSetting = 4;					//4 x1, 3 x2, 2 x4, 1 x8
	public static byte settingsChanged = 0;
	public static byte soundEnabled = 1;
	public static byte musicStarted = 0;
	public static MenuScreen menu;
	public static PlayerView view;

	/**
	 * Riders: 7 teams of 5
	 **/
	private static final String[] riderNames = {
		"A. Barrena", "J. Dufresne", "P. Lacombe", "M. Rivaud", "T. Bellamy",
		"K. Vandaele", "S. Moretti", "L. Hauser", "R. Quintal", "D. Ostrowski",
		"E. Marchetti", "B. Schaller", "F. Lindqvist", "G. Navarro", "H. Tessier",
		"I. Etxeberri", "O. Zubiaur", "U. Larrinaga", "N. Agirre", "X. Ibarguen",
		"C. Prado", "V. Mendoza", "W. Kowalczyk", "Z. Fontaine", "Q. Delacroix",
		"Y. Mussawu", "J. Kristensen", "A. Verhoeven", "P. Castellano", "M. Brunetti",
		"S. Hoffmann", "T. Reinholz", "L. Vogelsang", "R. Baumgart", "K. Steinbach"
	};
	public static int[] riderRecovery = {
		72, 55, 61, 48, 66, 58, 70, 52, 63, 45, 68, 57, 50, 74, 60, 65, 49, 71, 56, 62,
		59, 67, 53, 75, 46, 80, 64, 51, 69, 54, 76, 47, 73, 58, 61
	};
	public static int[] riderSprint = {
		40, 85, 52, 66, 45, 90, 38, 61, 57, 70, 48, 77, 55, 42, 63, 35, 68, 50, 74, 44,
		82, 47, 59, 39, 71, 53, 88, 46, 62, 58, 41, 79, 49, 67, 56
	};
	public static int[] riderEndurance = {
		88, 45, 70, 59, 76, 40, 83, 62, 55, 68, 79, 50, 73, 91, 57, 86, 48, 74, 64, 80,
		52, 77, 60, 84, 46, 69, 42, 81, 58, 72, 90, 44, 66, 78, 54
	};
	public int[] teamJerseyFrames = {0, 1, 2, 3, 4, 5, 0};	//frame of image 151 for each team

	/**
	 * Tour: times, points and the player's team
	 **/
	public static int[] riderTimes = new int[35];			//overall time
	public static int[] riderPoints = new int[35];			//green jersey, flat stages
	public static int[] riderClimbPoints = new int[35];		//polka dot jersey, mountains
	public static int[] stageTimes = new int[35];			//this stage's times
	public static int[] riderBoosts = new int[5];			//energy of the player's five riders, 0 = fresh
	public static int stageIndex = 0;
	public static byte teamFirstRider = 0;
	public static byte playerTeam = 1;						//1-based team of the player, -1 none chosen
	public static int currentTeam = 0;						//0-based team of the player, -1 no tour saved
	public static int playerRider = 0;
	public static int money = 0;
	public static int stagePrize = 0;
	public static int equipmentSpent = 0;
	public static byte equipmentPlain = 0;
	public static byte equipmentMountain = 0;
	public static byte equipmentTimeTrial = 0;
	public static byte skippedPurchases = 0;				//purchases skipped in the shop: drains the team
	public static byte physioLevel = 0;
	public static byte dieticianLevel = 0;
	public static byte logisticsLevel = 0;					//0-3, 3 = no incidents
	public static int[] bestTimes = new int[5];
	public static int[] bestPoints = new int[5];
	public static int[] bestClimbPoints = new int[5];

	/**
	 * One slot per image number, so ids run 0-159. An image is loaded once and kept.
	 */
	private static Image[] images = new Image[160];

	public GameState() {
		super(false);
		setFullScreenMode(true);
	}

	/**
	 * Loads the settings and the texts, then runs a frame every 50 ms until the game ends
	 **/
	public final void run() {
		screenWidth = getWidth();
		screenHeight = getHeight();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lineHeight = font.getHeight();
		softKeyInset = lineHeight + 2;
		loadSettings();
		TextTable.load(language);
		menu = new MenuScreen();
		loadingStep = -1;
		menu.initScreen();
		// Each frame takes at least 50 ms. A frame that overran still sleeps 5 ms rather than not
		// at all.
		while (appState != 3) {
			long frameStart = System.currentTimeMillis();
			frame();
			long rest = 50 - (System.currentTimeMillis() - frameStart);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException e) {
			}
		}
		// Audio is stopped before the MIDlet is told it is done.
		SoundPlayer.stopAll();
		midlet.notifyDestroyed();
	}

	private final void frame() {
		int released;
		// Key events arrive on another thread. They are taken here in one go and cleared, so each
		// press counts for exactly one frame.
		synchronized (this) {
			keyCode = nextKey;
			nextKey = 0;
			if (keyCode != 0) {
				keyFlags |= keyCode;
				keyBits |= keyCode;
				lastKey = keyCode;
				// A new press restarts the repeat count from 0.
				keyRepeat = 0;
			}
			if (nextNumber != 127) {
				pressedKey = nextNumber;
				nextNumber = 127;
			}
			released = releasedKeys;
			releasedKeys = 0;
		}
		// Auto-repeat is for the arrows only (bits 1-15). After 8 frames held, the key repeats on
		// every even frame, e.g. at frames 10, 12 and 14, one step each 100 ms.
		if (keyRepeat != 127 && ++keyRepeat > 8 && (keyRepeat & 1) == 0 && (lastKey & 15) != 0) {
			keyCode = lastKey;
		}
		Graphics g = getGraphics();
		if (view == null) {
			// updateScreen can start a race and set view, so view is tested again before the menu
			// is painted.
			menu.updateScreen();
			if (view == null) {
				menu.paintScreen(g);
			}
		} else if (keyCode == 32) {
			endRace(5);
		} else {
			if (!pause) {
				view.update();
				raceTimer++;
			}
			view.render(g);
			// The race asks to end by setting nextState to the screen to open.
			if (nextState != 0) {
				if (MenuScreen.gameMode == 1) {
					menu.introDone = 0;
				}
				endRace(nextState);
			}
		}
		flushGraphics();
		// Releases are applied only after the frame, so a key pressed and released between two
		// frames is still seen as held for one frame.
		keyBits &= ~released;
		if ((lastKey & released) != 0) {
			lastKey = 0;
			keyRepeat = 127;
		}
		// Settings are saved on the game thread at the end of a frame, not where they change.
		if (settingsChanged == 1) {
			settingsChanged = 0;
			saveSettings();
		}
	}

	/**
	 * Starts the race of the current stage
	 **/
	public static final void startRace(int state, boolean paused) {
		SoundPlayer.stopAll();
		musicStarted = 0;
		nextState = 0;
		raceTimer = 0;
		// Cleared so that a key still held from the menus does not act at the start of the race.
		keyBits = 0;
		pressedKey = 127;
		view = new PlayerView();
		view.setLevel(stageIndex);
		view.reset();
		pause = paused;
		appState = state;
	}

	private static final void endRace(int screen) {
		// The view is released before it is dropped.
		view.release();
		view = null;
		nextState = 0;
		appState = 0;
		menu.openScreen(screen);
	}

	protected final void hideNotify() {
		// A hidden canvas pauses the race. Showing it again always resumes the race, even if the
		// player had paused it.
		pause = true;
	}

	protected final void showNotify() {
		pause = false;
	}

	/**
	 * Keys are taken at the start of the next frame, so that none is lost halfway through one
	 **/
	protected final synchronized void keyPressed(int code) {
		int bit = keyBit(code);
		// Number keys go to pressedKey as 0-9. * and # keep their key codes, 42 and 35.
		if (code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9) {
			nextNumber = code - Canvas.KEY_NUM0;
		} else if (code == Canvas.KEY_STAR || code == Canvas.KEY_POUND) {
			nextNumber = code;
		}
		if (bit != 0) {
			// Only the last arrow or soft key of a frame is kept. A new press cancels a pending
			// release of the same key.
			nextKey = bit;
			releasedKeys &= ~bit;
		}
		inputPending = 1;
	}

	protected final synchronized void keyReleased(int code) {
		releasedKeys |= keyBit(code);
	}

	private final int keyBit(int code) {
		// -6 and -7 are taken as the left and right soft keys.
		if (code == -6) {
			return 32;
		}
		if (code == -7) {
			return 64;
		}
		// Number keys are kept out of getGameAction, which on many phones maps 2, 4, 5, 6 and 8 to
		// directions and fire.
		if (code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9 || code == Canvas.KEY_STAR || code == Canvas.KEY_POUND) {
			return 0;
		}
		switch (getGameAction(code)) {
			case LEFT: return 1;
			case RIGHT: return 2;
			case UP: return 4;
			case DOWN: return 8;
			case FIRE: return 16;
			default: return 0;
		}
	}

	/**
	 * Time in milliseconds
	 **/
	public static final long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Text
	 **/
	public static final String text(int n) {
		return TextTable.strings[n];
	}

	public static final void drawText(Graphics g, String text, int x, int y, int anchor) {
		g.setFont(font);
		g.drawString(text, x, y, anchor);
	}

	public static final void drawLines(Graphics g, String[] lines, int x, int y, int anchor) {
		for (int i = 0; i < lines.length; i++) {
			drawText(g, lines[i], x, y, anchor);
			y += lineHeight;
		}
	}

	/**
	 * Breaks a text at "\n" and wraps it to a width
	 **/
	public static final String[] wrapText(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		// The test is <= so that an empty text, or one ending in "\n", still gives a last empty
		// line.
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = "";
			int i = start;
			while (i <= end) {
				int space = text.indexOf(' ', i);
				if (space < 0 || space > end) {
					space = end;
				}
				String word = text.substring(i, space);
				// A word wider than the width is not split. It gets a line of its own and may
				// overflow.
				if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
					lines.addElement(line);
					line = word;
				} else {
					line = line.length() > 0 ? line + " " + word : word;
				}
				i = space + 1;
			}
			lines.addElement(line);
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws one frame of an image strip of equal frames
	 **/
	public static final void drawFrame(Graphics g, Image image, int frames, int frame, int transform, int x, int y, int anchor) {
		// Integer division: a 100 px strip of 3 frames gives 33 px frames, and the last pixel is
		// never drawn.
		int width = image.getWidth() / frames;
		Painter.drawRegion(g, image, frame * width, 0, width, image.getHeight(), transform, x, y, anchor);
	}

	/**
	 * Resources by number
	 **/
	public static final Image loadImage(int id) {
		if (images[id] == null) {
			try {
				images[id] = Image.createImage("/" + id + ".png");
			} catch (Exception e) {
				throw new RuntimeException("Unable to load image " + id);
			}
		}
		return images[id];
	}

	public static final byte[] loadBytes(int id) {
		return readResource("/" + id + ".bin");
	}

	static final byte[] readResource(String name) {
		try {
			InputStream in = GameState.class.getResourceAsStream(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// read returns -1 at the end. A missing resource gives a null stream, which ends up as
			// the RuntimeException below.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException("Unable to load " + name);
		}
	}

	/**
	 * Sound: music (menu, results) and race effects; nothing plays while the sound is off
	 **/
	public static final void loadSound(int id) {
		// A loop count of -1 plays the music until stopped. Effects play once.
		SoundPlayer.music = createPlayer(id, -1);
		SoundPlayer.musicId = id;
	}

	public static final void playSound() {
		SoundPlayer.start(SoundPlayer.music, SoundPlayer.musicId);
	}

	public static final void stopSound() {
		SoundPlayer.stopAll();
		musicStarted = 0;
	}

	public static final void loadEffect(int id) {
		SoundPlayer.effect = createPlayer(id, 1);
	}

	public static final void playEffect() {
		SoundPlayer.start(SoundPlayer.effect, 0);
	}

	private static final Player createPlayer(int id, int loops) {
		try {
			Player player = Manager.createPlayer(GameState.class.getResourceAsStream("/" + id + ".wav"), "audio/x-wav");
			player.realize();
			player.setLoopCount(loops);
			return player;
		} catch (Exception e) {
			return null;		//no audio device: the game goes on silent
		}
	}

	/**
	 * Rankings and records
	 **/
	public static final String riderName(int rider) {
		return riderNames[rider];
	}

	/**
	 * Returns the riders in the order of their values
	 **/
	public static final int[] sortRanking(int[] values, boolean descending) {
		int[] order = new int[values.length];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
			// Insertion sort over indices. The strict comparison keeps equal values in index
			// order, e.g. {5, 3, 5} ascending gives {1, 0, 2}.
			for (int j = i; j > 0 && (descending ? values[order[j]] > values[order[j - 1]] : values[order[j]] < values[order[j - 1]]); j--) {
				int swap = order[j];
				order[j] = order[j - 1];
				order[j - 1] = swap;
			}
		}
		return order;
	}

	/**
	 * Puts a value in a list of the five best in place of the worst, best first
	 **/
	public static final void insertRecord(int[] list, int value) {
		// Example: bestTimes {120, 0, 95, 0, 0} with 100 replaces a 0 and sorts to {95, 100, 120,
		// 0, 0}. A value no better than the worst leaves the list as it was.
		int worst = 0;
		for (int i = 1; i < list.length; i++) {
			if (isBetter(list, list[worst], list[i])) {
				worst = i;
			}
		}
		if (isBetter(list, value, list[worst])) {
			list[worst] = value;
		}
		sortRecords(list);
	}

	public static final void sortRecords(int[] list) {
		for (int i = 1; i < list.length; i++) {
			for (int j = i; j > 0 && isBetter(list, list[j], list[j - 1]); j--) {
				int swap = list[j];
				list[j] = list[j - 1];
				list[j - 1] = swap;
			}
		}
	}

	/**
	 * The shortest time is best, 0 being no time; most points are best
	 **/
	private static final boolean isBetter(int[] list, int a, int b) {
		// Identity test: only the bestTimes array itself ranks by time. Any other array, even a
		// copy of it, ranks as points.
		if (list == bestTimes) {
			return a != 0 && (b == 0 || a < b);
		}
		return a > b;
	}

	public static final void resetStaff() {
		physioLevel = 0;
		dieticianLevel = 0;
		logisticsLevel = 0;
	}

	/**
	 * Saved data: record 1 the best lists, 2 the money, 3 the tour in progress
	 **/
	public static final void openRecords(int slot) {
		// readRecord never throws. A missing record gives an empty stream, so reading stops at the
		// first readInt and the lists keep their values.
		DataInputStream in = readRecord(slot, 1);
		try {
			readInts(in, bestTimes);
			readInts(in, bestPoints);
			readInts(in, bestClimbPoints);
		} catch (Exception e) {
		}
	}

	public static final void loadRecords(int slot) {
		openRecords(slot);
		try {
			money = readRecord(slot, 2).readInt();
		} catch (Exception e) {
		}
		// -1 stays only if the record is missing or empty. A record cut short keeps the fields
		// read before the break.
		currentTeam = -1;
		try {
			DataInputStream in = readRecord(slot, 3);
			// This order must match the order written in saveRecords.
			currentTeam = in.readInt();
			playerTeam = (byte) in.readInt();
			teamFirstRider = (byte) in.readInt();
			playerRider = in.readInt();
			stageIndex = in.readInt();
			stagePrize = in.readInt();
			equipmentSpent = in.readInt();
			physioLevel = (byte) in.readInt();
			dieticianLevel = (byte) in.readInt();
			logisticsLevel = (byte) in.readInt();
			readInts(in, riderBoosts);
			readInts(in, riderTimes);
			readInts(in, riderPoints);
			readInts(in, riderClimbPoints);
		} catch (Exception e) {
		}
	}

	public static final boolean hasSavedGame(int slot) {
		try {
			// A stored team of -1 marks no tour in progress.
			return readRecord(slot, 3).readInt() != -1;
		} catch (Exception e) {
			return false;
		}
	}

	public static final void saveRecords(int slot) {
		try {
			// One buffer serves all three records. reset() empties it between records while out
			// keeps writing into it.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(money);
			writeRecord(slot, 2, bytes);
			bytes.reset();
			writeInts(out, bestTimes);
			writeInts(out, bestPoints);
			writeInts(out, bestClimbPoints);
			writeRecord(slot, 1, bytes);
			bytes.reset();
			// This order must match the order read in loadRecords. The byte fields are stored as
			// ints.
			writeInts(out, new int[] {currentTeam, playerTeam, teamFirstRider, playerRider, stageIndex, stagePrize,
				equipmentSpent, physioLevel, dieticianLevel, logisticsLevel});
			writeInts(out, riderBoosts);
			writeInts(out, riderTimes);
			writeInts(out, riderPoints);
			writeInts(out, riderClimbPoints);
			writeRecord(slot, 3, bytes);
		} catch (Exception e) {
		}
	}

	public static final void saveMoney() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeInt(money);
			// The money always goes to slot 1.
			writeRecord(1, 2, bytes);
		} catch (Exception e) {
		}
	}

	/**
	 * Settings: language, sound and speed
	 **/
	private static final void loadSettings() {
		try {
			// Slot 0 holds only the settings, in record 1. On any failure the defaults stay.
			DataInputStream in = readRecord(0, 1);
			language = in.readByte();
			soundEnabled = in.readByte();
			speedSetting = in.readByte();
		} catch (Exception e) {
		}
	}

	private static final void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// One byte per setting, read back with readByte in the same order.
			bytes.write(language);
			bytes.write(soundEnabled);
			bytes.write(speedSetting);
			writeRecord(0, 1, bytes);
		} catch (Exception e) {
		}
	}

	private static final DataInputStream readRecord(int slot, int record) {
		RecordStore store = null;
		try {
			// One record store per slot. It is not created when reading.
			store = RecordStore.openRecordStore("tdf2007-" + slot, false);
			byte[] data = store.getRecord(record);
			store.closeRecordStore();
			return new DataInputStream(new java.io.ByteArrayInputStream(data));
		} catch (Exception e) {
			try {
				// store is null if the open failed. That exception is swallowed here too.
				store.closeRecordStore();
			} catch (Exception closed) {
			}
			// Readers of the empty stream fail at their first read and keep their current values.
			return new DataInputStream(new java.io.ByteArrayInputStream(new byte[0]));
		}
	}

	private static final void writeRecord(int slot, int record, ByteArrayOutputStream bytes) throws Exception {
		RecordStore store = RecordStore.openRecordStore("tdf2007-" + slot, true);
		// Record ids start at 1 and rise by one. Empty records are added until the id exists, e.g.
		// record 3 in a new store adds ids 1, 2 and 3.
		while (store.getNextRecordID() <= record) {
			store.addRecord(new byte[0], 0, 0);
		}
		store.setRecord(record, bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
	}

	private static final void readInts(DataInputStream in, int[] values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
	}

	private static final void writeInts(DataOutputStream out, int[] values) throws Exception {
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}
}
