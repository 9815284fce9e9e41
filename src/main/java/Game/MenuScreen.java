/*
 * Runs the game's menus and tour-management screens. openScreen takes a screen id, calls one of
 * the setup methods to fill the shared layout fields and set the static screenType, and records
 * the id in a two-step history (previousScreen, screenBeforePrevious). Each frame, updateScreen
 * reads keys and moves the selection, and paintScreen draws whatever screenType asks for. Soft-key
 * results go through handleSoftKey, which maps the current screen id and keyAction to the next
 * openScreen call. Between races, the static tour bytes act as a queue of sub-screens, where -1
 * means finished, and the prompt screen runs them in a fixed order. Keys, money and the rider
 * arrays live in GameState statics that these methods read and reset.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the state of one screen at a time, so every setup call overwrites the images, lines and
 * layout values left by the screen before it.
 */
public final class MenuScreen {

	/**
	 * Row texts of a text list. addItem fills them in order, up to itemCount entries.
	 */
	private String[] itemLabels;
	/**
	 * Number of text-list rows drawn at once. setupTextList fixes it at 6, and moveInList scrolls
	 * once the selection leaves this window.
	 */
	private int visibleRows;
	/**
	 * Index of the first text-list row on screen. moveInList moves it by one row at a time.
	 */
	private int firstRow;
	/**
	 * Pixel gap between frames of an image grid. It is also doubled as the side margin when
	 * working out how many frames fit per row.
	 */
	private int itemGap;
	/**
	 * When true, the image list draws only the selected frame, centred, and updateScreen skips
	 * grid navigation.
	 */
	public boolean singleRowLayout;
	/**
	 * Ranking shown by the rank screen: 0 stage times, 1 overall times, 2 points, 3 climb points.
	 * It stays -1 until selectRank first runs.
	 */
	private int rankCategory = -1;
	/**
	 * Position in rankOrder of the top painted row. layoutRankList centres it on the player, and
	 * updateScreen moves it by one row.
	 */
	private int listTopIndex;
	/**
	 * Rank-list geometry set by selectRank: width and bottom come from the screen, listTop and
	 * listEnd bound the rows vertically, and listHeight is always a whole number of rowHeight
	 * steps.
	 */
	private int listWidth;
	private int listBottom;
	private int listTop;
	private int listEnd;
	private int rowHeight;
	private int listHeight;
	/**
	 * Fill colour of the position column and of the rank screen background.
	 */
	private int backColor = -15584;
	/**
	 * Colour of the row separators and of the lines that frame the rank list.
	 */
	private int lineColor = -5396331;
	/**
	 * Rider indices in ranking order, rebuilt by layoutRankList from rankValues.
	 */
	private int[] rankOrder;
	/**
	 * Points at one of the GameState arrays chosen by selectRank. This is a Java array reference,
	 * so the list always shows the live values.
	 */
	private int[] rankValues;
	/**
	 * True for the two time rankings, which are printed as minutes:seconds:frames and sorted
	 * differently from the point rankings.
	 */
	private boolean rankTimeFormat;
	/**
	 * Vertical offset of a scrolling message. It starts at 0 and drops by one pixel per 20 ms
	 * tick, so the text rises from the bottom edge.
	 */
	public int scrollOffset;
	/**
	 * Wrapped text lines shared by several screens. Headers, messages, rank titles and the tour
	 * sub-screens each overwrite it before drawing.
	 */
	public String[] wrappedLines;
	/**
	 * Id of the screen that openScreen set up last; handleSoftKey and paintHeader switch on it.
	 * The field below keeps the id before that, for back navigation.
	 */
	private static int previousScreen;
	private static int screenBeforePrevious;

	/**
	 * Tourvars
	 **/
	public static byte tourFlagA = 0;  /// 0 while the current tour screen still has to be initialised
	/**
	 * Each sub-screen byte holds -1 once its step is done or skipped; any other value marks it as
	 * pending. Pending values make the prompt screen (type 5) paint that step and block both the
	 * race start and input on the prompt. Some values also name a stage inside a step: shopScreen
	 * 1-3, fitnessScreen 1-4, staffScreen 2 for its confirmation.
	 */
	public static byte financeScreen = -1; /// financial result
	public static byte bonusScreen = -1; /// team bonus
	public static byte introScreen = -1; /// screen before the race starts
	public static byte fitnessScreen = -1; /// fitness
	public static byte shopScreen = 1;  /// shop
	public static byte exitScreen = 1;  /// exit
	public static byte staffScreen = 1;  /// staff
	public static byte stageScreen = 1;  /// stage presentation
	/**
	 * Holds the team index 0-6 on the team screen and the item index 0-5 on the shop screen.
	 */
	public static byte tourFlagJ = (byte) 0;  /// var for shop & team choose
	public static byte tourFlagK = (byte) 0;  /// frame counter of the loading pictures
	private int teamPrice = 0;  /// price of the chosen team, given back when the team screen is shown again
	/**
	 * Set by a sub-screen when it closes: 1 stage, 2 shop, 3 finance, 4 bonus, 5 staff, 6 exit, 7
	 * intro. It is reset to 0 while a sub-screen is showing.
	 */
	private byte screenMode = 0; /// which tour screen has just been left
	public static int gameMode = 1; /// 1 = tour, 0 = single race
	/**
	 * While 0, paintRankRows recomputes the team's stage prize before drawing. The first paint
	 * sets it to 1, so the prize is computed once per result screen.
	 */
	public byte introDone = 0;
	/**
	 * Frame counter of the rider-selection screen. Values below 650 scroll the opening text, and
	 * skipping that text jumps it to 1000.
	 */
	public short animFrame = 0;
	/**
	 * On the staff screen the first three of these hold hired levels 0-3. On the fitness screen
	 * all five hold the hours given to each of the team's five riders.
	 */
	public byte statTeamA = 0;  /// Stat choosen by the player for increase them.
	public byte statTeamB = 0; /// Stat choosen by the player for increase them.
	public byte statTeamC = 0; /// Stat choosen by the player for increase them.
	public byte statTeamD = 0; /// Stat choosen by the player for increase them.
	public byte statTeamE = 0; /// Stat choosen by the player for increase them.
	/**
	 * Last staff choice that the budget could pay for. paintStaffScreen puts it back when the
	 * current choice costs too much.
	 */
	public byte savedStatA = 0;  /// Saved player stats
	public byte savedStatB = 0;  /// Saved player stats
	public byte savedStatC = 0;  /// Saved player stats
	public byte statCursor = 0; /// var to pick a stat to save or to move a pointer
	public byte saveTimer = 0; /// frames before a too expensive choice is undone
	/**
	 * Fitness levels of the team's five riders, copied from GameState.riderBoosts and capped at 44
	 * while the fitness steps are edited. Only indices 0-4 are read.
	 */
	public static int[] savedRiderValues = {0, 0, 0, 0, 0, 0};
	/**
	 * Incremented once per stage-screen paint; its low bits drive the blinking rider marker on the
	 * route image.
	 */
	public short blinkTick = 0;
	public short scrollX = 0; /// horizontal position of the scrolling stage title

	/**
	 * Attributes
	 **/
	public Image backgroundImage;
	/**
	 * Row background image drawn behind each text-list entry.
	 */
	public Image arrowImage;
	/**
	 * Optional title drawn above the content by paintHeader. The rank screen fills it in
	 * selectRank.
	 */
	public String titleText;
	/**
	 * Per-screen image: the frame strip of an image list, the icon strip of the rank and selection
	 * screens, the full picture of an image screen, or the marker on the stage map.
	 */
	private Image iconImage;
	/**
	 * Second per-screen image: the team strip, the fitness time bar or the route image, depending
	 * on the screen.
	 */
	private Image barImage;
	/**
	 * Image buffer that the rank rows are painted into by paintRankRows and then copied to the
	 * screen. The selection screen loads an image into it instead.
	 */
	private Image offscreenImage;
	/**
	 * Rows marked true are skipped by moveInList and moveInGrid; addItem clears the flag for each
	 * new row.
	 */
	public boolean[] itemChecked;
	/**
	 * Set false at the start of setup and true at the end, so paintScreen and the navigation in
	 * updateScreen ignore a screen that is only half built.
	 */
	public boolean screenReady;
	public boolean scrollable;
	/**
	 * True when at least one footer text was given to setup. Only then does checkKeyInput react to
	 * the soft keys.
	 */
	public boolean hasMenu;
	/**
	 * False hides the footer texts while soft keys still work, as on the full-screen image.
	 */
	private boolean showSoftKeyMenu;
	/**
	 * -1 means no action, 0 the left soft key or fire, 1 the right soft key. handleSoftKey reads
	 * it to pick the next screen.
	 */
	public int keyAction;
	/**
	 * Whole tenths of a second since the image screen opened, as computed in updateScreen.
	 */
	private int holdTicks;
	/**
	 * Height of the footer band: font height plus 2 pixels, set in resetInput.
	 */
	public int menuHeight;
	/**
	 * Number of entries present. Image, rank, selection and prompt screens set it to itemCount at
	 * once instead of calling addItem.
	 */
	public int itemsAdded = 0;
	public int itemCount;
	/**
	 * Index of the highlighted entry. Other code reuses it as the team index, the rider index or
	 * the chosen stage.
	 */
	public int selectedIndex = 0;
	public int itemX;
	/**
	 * Running y position while painting. paintHeader returns it as the top of the content, and
	 * computeLayout reads it as space already used.
	 */
	public int scrollY;
	/**
	 * Time of the last scroll step or the moment the screen opened, used for timed auto-scroll and
	 * auto-advance.
	 */
	private long lastTickTime;
	private int tickCounter;
	/**
	 * Kind of the current screen: 0 text list, 1 image list, 2 rank list, 3 scrolling message, 4
	 * rider selection, 5 tour prompt, 7 full-screen image, 8 text with picture.
	 */
	public static int screenType;
	/**
	 * Game object taken from TDF2007 by initScreen; the selection screen reads its
	 * teamJerseyFrames.
	 */
	private GameState game;

	/***************************
	 * METHODS
	 ***************************/

	/**
	 * Inits the screen
	 **/
	public final void initScreen() {
		// Must run before the selection screen paints, because paintScreen reads
		// game.teamJerseyFrames there.
		game = TDF2007.game;
		openScreen(GameState.startScreen);
	}

	public final void resetTourState() {
		// Clears the overall time, points and climb totals of every rider. The loop is bounded by
		// riderTimes, so the other two arrays must be at least as long.
		for (int rider = 0; rider < GameState.riderTimes.length; rider++) {
			GameState.riderTimes[rider] = 0;
			GameState.riderPoints[rider] = 0;
			GameState.riderClimbPoints[rider] = 0;
		}
	}

	/**
	 * Goes on to the next stage: 0 = next stage, 1 = tour finished, 2 = not in tour mode
	 **/
	public static final int nextStage() {
		// Single races keep the default 2, because only tour mode (gameMode 1) advances a stage.
		int result = 2;
		switch (gameMode) {
			case 1:
				// Stages are numbered 0-20. From 19 the index moves to 20 and 0 is returned; at 20
				// nothing changes and 1 reports that the tour is over.
				if (GameState.stageIndex < 20) {
					GameState.stageIndex++;
					result = 0;
					break;
				}
				result = 1;
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Setups the menu
	 **/
	public final void setup(int itemCount, String leftText, String rightText, String titleText) {
		// The screen is marked not ready until the calling setup method has loaded its own images.
		screenReady = false;
		scrollable = true;
		this.itemCount = itemCount;
		itemsAdded = 0;
		selectedIndex = 0;
		// A new checked-flag array for every screen, so rows skipped on an earlier screen do not
		// carry over.
		itemChecked = new boolean[itemCount];
		this.titleText = titleText;
		// Every screen type loads the shared background and row images, even when it does not draw
		// them.
		backgroundImage = GameState.loadImage(145);
		arrowImage = GameState.loadImage(140);
		resetInput();
		// The menu bar, and with it all soft-key handling, exists only when at least one footer
		// text is given.
		if (leftText == null && rightText == null) {
			setMenuBar(false);
		} else {
			setMenuBar(true);
		}
		setFooterTexts(leftText, rightText);
	}

	/**
	 * Sets up a text list
	 **/
	public final void setupTextList(int numItems, String leftText, String rightText, String titleText) {
		screenType = 0;
		setup(numItems, leftText,
				rightText, titleText);
		// Labels are allocated after setup so their count matches itemCount; addItem fills them
		// afterwards.
		itemLabels = new String[numItems];
		iconImage = GameState.loadImage(150);
		firstRow = 0;
		// The window always holds six rows; longer lists scroll through moveInList.
		visibleRows = 6;
		if (visibleRows > itemsAdded) {
			barImage = GameState.loadImage(153);
		}
		screenReady = true;
	}

	/**
	 * Adds an item to the list
	 **/
	public final void addItem(String itemString) {
		// Items past the count given to setupTextList are dropped without notice.
		if (itemsAdded >= itemCount) {
			return;
		}
		itemLabels[itemsAdded] = itemString;
		itemChecked[itemsAdded] = false;
		itemsAdded++;
	}

	/**
	 * Sets up an image list
	 **/
	public final void setupImageList(int numItems, boolean singleRowLayout, int imageId, int selectedIndex, String leftText, String rightText, String titleText, int itemGap) {
		screenType = 1;
		setup(numItems, leftText, rightText,
				titleText);
		// Image-list entries are frames of one image strip rather than labels, so all of them
		// count as present at once.
		itemsAdded = itemCount;
		this.singleRowLayout = singleRowLayout;
		// Assigned after setup, because setup resets selectedIndex to 0.
		this.selectedIndex = selectedIndex;
		this.itemGap = itemGap;
		iconImage = GameState.loadImage(imageId);
		screenReady = true;
	}

	/**
	 * Sets up a rank list
	 **/
	public final void setupRankList(int numItems, String leftText, String rightText) {
		screenType = 2;
		// No title is passed here, because selectRank builds the title from the chosen ranking.
		setup(numItems, leftText, rightText, null);
		itemsAdded = itemCount;
		iconImage = GameState.loadImage(152);
		barImage = GameState.loadImage(151);
		// Runs the layout and allocates the offscreen row buffer before the screen is marked
		// ready.
		selectRank(0);
		screenReady = true;
	}

	/**
	 * Sorts and scrolls the list to the player's rider
	 **/
	public final void layoutRankList() {
		// The second argument is true for point rankings and false for time rankings, so both sort
		// directions come out of the same helper.
		rankOrder = GameState.sortRanking(rankValues, !rankTimeFormat);
		int riderPos;
		// Linear search for the player's rider. If the rider is missing, riderPos ends at
		// rankOrder.length and the window settles at the bottom.
		for (riderPos = 0; riderPos < rankOrder.length && rankOrder[riderPos] != GameState.playerRider; riderPos++) {
		}
		// Number of rows that fit into listHeight, which selectRank already rounded to whole rows.
		int rowCount = listHeight / rowHeight;
		int top;
		// Centres the player's row and clamps at both ends. Example with 35 riders and 8 rows:
		// rider at place 33 gives 29, clamped to 27; place 2 gives -2, clamped to 0.
		if ((top = riderPos - rowCount / 2) < 0) {
			top = 0;
		} else if (top > rankOrder.length - rowCount) {
			top = rankOrder.length - rowCount;
		}
		listTopIndex = top;
	}

	/**
	 * Paints the rankings
	 **/
	private final void paintRankRows(Graphics graphics, int topY) {
		// Computes the team's stage prize once per result screen. Each rider of the player's team
		// earns (35 - place) × 100, so first place adds 3500 and last place adds 100. Five
		// consecutive rider indices form one team, and team numbers start at 1. rankOrder must
		// hold at least 35 entries.
		if (introDone == 0) {
			GameState.stagePrize = 0;
			for (int place = 0; place < 35; place++) {
				if ((rankOrder[place] / 5) + 1 == GameState.playerTeam) {
					GameState.stagePrize += (35 - place) * 100;
				}
			}
		}
		int shortNames = 0;
		graphics.setFont(GameState.font);
		// Position column wide enough for two digits plus 2 pixels; the names start 2 pixels to
		// its right.
		int numberWidth = GameState.font.stringWidth("20") + 2;
		int nameX = numberWidth + 2;
		int height = listHeight;
		graphics.setColor(backColor);
		graphics.fillRect(0, topY, nameX, height);
		graphics.setColor(0xffffff);
		graphics.fillRect(nameX, topY, listWidth - nameX, height);
		int rowY = topY;
		graphics.setColor(0x000000);
		// Paints every row from listTopIndex to the 35th; rows below listHeight fall outside the
		// offscreen image and are clipped.
		int rowCount = 35 - listTopIndex;
		// Switches to shortened names when a sample name and time string would not fit beside the
		// position column.
		if (nameX + 2 + GameState.font.stringWidth("Y. Mussawu 88:88:88") > GameState.screenWidth) {
			shortNames = 1;
		}
		// Each leader search starts at rider 0 and keeps the best value seen: most climb points,
		// most points, lowest total time.
		int pointsLeader = 0;
		int climbLeader = 0;
		int timeLeader = 0;
		for (int row = 0; row < 35; row++) {
			int rider = rankOrder[row];
			if (GameState.riderClimbPoints[rider] > GameState.riderClimbPoints[climbLeader]) {
				climbLeader = rider;
			}
			if (GameState.riderPoints[rider] > GameState.riderPoints[pointsLeader]) {
				pointsLeader = rider;
			}
			if (GameState.riderTimes[rider] < GameState.riderTimes[timeLeader]) {
				timeLeader = rider;
			}
		}
		// A leader with zero points is moved to index 36, which no row matches, so nobody gets
		// that colour before anyone has scored.
		if (GameState.riderClimbPoints[climbLeader] == 0) {
			climbLeader = 36;
		}
		if (GameState.riderPoints[pointsLeader] == 0) {
			pointsLeader = 36;
		}
		for (int row = 0; row < rowCount; row++) {
			int rider = rankOrder[row + listTopIndex];
			graphics.setColor(0xcccccc);
			graphics.fillRect(1, rowY + 1, numberWidth, rowHeight - 1);
			// Only one colour per position cell: the time leader's yellow beats the points
			// leader's green, which beats the climb leader's white.
			if (rider == timeLeader) {
				graphics.setColor(0xffff00);
				graphics.fillRect(1, rowY + 1, numberWidth, rowHeight - 1);
			} else if (rider == pointsLeader) {
				graphics.setColor(0xff00);
				graphics.fillRect(1, rowY + 1, numberWidth, rowHeight - 1);
			} else if (rider == climbLeader) {
				graphics.setColor(0xffffff);
				graphics.fillRect(1, rowY + 1, numberWidth, rowHeight - 1);
			}
			// Places are shown 1-based; the text is centred in the position column.
			String position = String.valueOf(row + listTopIndex + 1);
			graphics.setColor(0x000000);
			GameState.drawText(graphics, position, ((numberWidth - GameState.font.stringWidth(position)) >> 1) + 2, rowY + 2, 20);
			int textX = nameX;
			// The player's row gets the blue name band. Rows of team-mates get the same band from
			// the team check below.
			if (rider == GameState.playerRider) {
				graphics.setColor(0x208FCF);
				graphics.fillRect(textX, rowY, listWidth - nameX, rowHeight);
			}
			textX += 2;
			String label;
			// Short form keeps the first six characters plus a dot. riderName must return at least
			// six characters here, or substring throws.
			if (shortNames != 0) {
				label = GameState.riderName(rider).substring(0, 6) + ".";
			} else {
				label = GameState.riderName(rider);
			}
			if ((rider / 5) + 1 == GameState.playerTeam) {
				graphics.setColor(0x208FCF);
				graphics.fillRect(textX, rowY, listWidth - nameX, rowHeight);
			}
			graphics.setColor(0x000000);
			GameState.drawText(graphics, label, textX, rowY + 2, 20);
			String value;
			// Times are milliseconds. The remaining milliseconds are counted in 16 ms steps and
			// capped at 59. Example 125,500: 2 minutes, 5 seconds and 500 ms, which is 31 steps,
			// so the row shows 2:05:31.
			if (rankTimeFormat) {
				int total = rankValues[rider];
				int minutes = total / 60000;
				int rest = total - (minutes * 60000);
				int seconds = rest / 1000;
				int millis = rest - (seconds * 1000);
				int frames = 0;
				for (; millis > 15; millis -= 16) {
					frames++;
				}
				if (frames > 59) {
					frames = 59;
				}
				value = minutes + ":" + (seconds < 10 ? "0" : "") + seconds + ":" + (frames < 10 ? "0" : "") + frames;
			} else {
				value = String.valueOf(rankValues[rider]);
			}
			// Anchor 24 is TOP|RIGHT, so values are right-aligned one pixel from the list edge; 20
			// (TOP|LEFT) is used for names.
			GameState.drawText(graphics, value, listWidth - 1, rowY + 2, 24);
			rowY += rowHeight;
		}
		int lineY = topY;
		int lineX = nameX;
		int lineWidth = listWidth - nameX;
		graphics.setColor(lineColor);
		// The do-while draws at least one separator, then one below every row until the list
		// height is covered.
		do {
			lineY += rowHeight;
			graphics.drawLine(lineX, lineY, lineX + lineWidth, lineY);
		} while (lineY - topY < listHeight);
		// Marks the prize as computed, so scrolling repaints do not recompute it.
		introDone = 1;
	}

	/**
	 * Selects a ranking and lays out its list
	 **/
	public final void selectRank(int category) {
		rankCategory = category;
		// The three overall rankings exist only during a tour; a single race or a finished tour
		// goes back to the main menu instead.
		if (category > 0 && (GameState.stageIndex > 20 || gameMode == 0)) {
			openScreen(5);
			return;
		}
		// Each case picks the title, the source array and the value format for one ranking; any
		// other category keeps the previous choice.
		switch (rankCategory) {
		case 0:
			titleText = GameState.text(41) + "\n" + stageName(GameState.stageIndex);
			rankValues = GameState.stageTimes;
			rankTimeFormat = true;
			break;
		case 1:
			titleText = GameState.text(42);
			rankValues = GameState.riderTimes;
			rankTimeFormat = true;
			break;
		case 2:
			titleText = GameState.text(43);
			rankValues = GameState.riderPoints;
			rankTimeFormat = false;
			break;
		case 3:
			titleText = GameState.text(44);
			rankValues = GameState.riderClimbPoints;
			rankTimeFormat = false;
			break;
		default:
			break;
		}
		// The list spans the full screen width and is measured from the screen bottom.
		listWidth = GameState.screenWidth;
		listBottom = GameState.screenHeight;
		wrappedLines = GameState.wrapText(titleText, GameState.screenWidth - 4);
		// Title block height is one lineHeight per wrapped line plus 1 pixel; the rows start 1
		// pixel below it.
		int titleHeight = GameState.lineHeight * wrappedLines.length + 1;
		int footerHeight = menuHeight + GameState.lineHeight;
		listTop = titleHeight + 1;
		rowHeight = GameState.lineHeight + 2;
		// The list takes what the title and footer leave and is then rounded down to whole rows.
		// Example: height 208, one title line of 14 and menuHeight 16 give listTop 16 and 208 - 16
		// - 31 = 161, which becomes 160 for 16-pixel rows.
		listHeight = listBottom - listTop - (footerHeight + 1);
		listHeight = rowHeight * (listHeight / rowHeight);
		listEnd = listTop + listHeight;
		// A new buffer sized to the list is created on every call, so rows must be painted again
		// after each selectRank.
		offscreenImage = Image.createImage(listWidth, listHeight);
	}

	/**
	 * Sets up a message
	 **/
	public final void setupMessage(int itemCount, String leftText, String rightText, String titleText) {
		screenType = 3;
		// The text is not shown as a title. It is wrapped here and scrolled by updateScreen and
		// paintScreen case 3.
		setup(itemCount, leftText, rightText, null);
		lastTickTime = GameState.currentTime();
		scrollOffset = 0;
		// Text is wrapped 4 pixels narrower than the screen, as on the other screens, to leave a
		// 2-pixel margin on each side.
		wrappedLines = GameState.wrapText(titleText, GameState.screenWidth - 4);
		screenReady = true;
	}

	/**
	 * Sets up a selection screen
	 **/
	public final void setupSelection(int itemCount, String leftText, String rightText) {
		screenType = 4;
		setup(itemCount, leftText, rightText, null);
		// The selection screen treats all 35 riders as present; the rider list itself comes from
		// GameState arrays.
		itemsAdded = itemCount;
		iconImage = GameState.loadImage(152);
		barImage = GameState.loadImage(151);
		offscreenImage = GameState.loadImage(121);
		screenReady = true;
	}

	/**
	 * Sets up a prompt
	 **/
	public final void setupPrompt(int itemCount, String leftText, String rightText) {
		screenType = 5;
		setup(itemCount, leftText, rightText, null);
		// The prompt has no entries of its own; paintScreen case 5 draws the pending tour
		// sub-screen in its place.
		itemsAdded = itemCount;
		screenReady = true;
	}

	/**
	 * Sets up an image screen
	 **/
	public final void setupImageScreen(int imageId) {
		screenType = 7;
		setup(0, GameState.text(19), null, null);
		// The left soft key is still active, but its text is hidden so the picture fills the
		// screen.
		showSoftKeyMenu = false;
		holdTicks = 0;
		// Starts the clock that updateScreen case 7 turns into holdTicks.
		lastTickTime = GameState.currentTime();
		iconImage = GameState.loadImage(imageId);
		screenReady = true;
	}

	/**
	 * Sets up a text screen with a picture below
	 **/
	public final void setupTextScreen(String message) {
		screenType = 8;
		setup(0, GameState.text(19), null, null);
		// Unlike the image screen, this one shows its footer text.
		showSoftKeyMenu = true;
		wrappedLines = GameState.wrapText(message, GameState.screenWidth - 4);
		holdTicks = 0;
		lastTickTime = GameState.currentTime();
		iconImage = GameState.loadImage(155);
		screenReady = true;
	}

	/**
	 * Computes the layout
	 **/
	public final int[] computeLayout(int[] offsets) {
		// Takes pairs of (height, order key). Parts are taken in array order while their heights
		// fit into the free space; the first part that does not fit ends the scan, even if later
		// parts are smaller. Result: [count, used height, y offset of each fitted part].
		int count = 0;
		int used = 0;
		// Free space is measured from the current scrollY, so callers reset scrollY first, as
		// paintScreen does.
		int available = GameState.screenHeight - scrollY;
		if (hasMenu) {
			available -= menuHeight;
		}
		for (int part = 0; part < offsets.length; part += 2) {
			used += offsets[part];
			// The part that overflowed is taken back out of the used height before stopping.
			if (used > available) {
				used -= offsets[part];
				break;
			}
			count++;
		}
		// Java zero-fills the array, so each offset starts at 0 before heights are added.
		int[] layout = new int[count + 2];
		for (int part = 0; part < count; part++) {
			for (int other = 0; other < count; other++) {
				// A fitted part's y offset is the sum of the heights of fitted parts with a
				// smaller order key; equal keys do not add. Example {42,1, 40,0}: the text goes at
				// 40 and the picture at 0, giving [2, 82, 40, 0].
				if (offsets[(other << 1) + 1] < offsets[(part << 1) + 1]) {
					layout[part + 2] += offsets[other << 1];
				}
			}
		}
		layout[0] = count;
		layout[1] = used;
		return layout;
	}

	/**
	 * Opens a new screen
	 **/
	public final void openScreen(int screenId) {
		// Clears the pending key so the press that opened this screen is not handled again by the
		// new one.
		GameState.keyCode = 0;
		GameState.keyFlags = 0;
		GameState.keyRepeat = 127;
		// Shifts the history. After this, previousScreen holds the id being opened, and the other
		// field holds the screen shown before it.
		screenBeforePrevious = previousScreen;
		previousScreen = screenId;
		// Ids with no case still enter the history but leave the current setup as it is.
		switch (screenId) {
		case 0:
			setupImageScreen(144);
			break;
		// Second splash image. barImage is loaded after setupImageScreen.
		case 2:
			setupImageScreen(147);
			barImage = GameState.loadImage(145);
			break;
		// Main menu. Music is started only once, guarded by GameState.musicStarted.
		case 5:
			setupTextList(5, GameState.text(19), GameState.text(13), null);
			addItem(GameState.text(30));
			addItem(GameState.text(31));
			addItem(localizedText(60));
			addItem(GameState.text(5));
			addItem(GameState.text(6));
			// Stops any playing sound before loading the menu tune, so two tracks never overlap.
			if (GameState.musicStarted == 0) {
				SoundPlayer.stop();
				GameState.loadSound(83);
				GameState.playSound();
				GameState.musicStarted = 1;
			}
			break;
		case 7:
			setupTextList(4, GameState.text(19), GameState.text(18), null);
			addItem(GameState.text(21));
			addItem(localizedText(5));
			addItem(GameState.text(22));
			addItem(GameState.text(20));
			break;
		case 8:
			setupMessage(0, GameState.text(19), null, aboutOrHelpText(2));
			break;
		case 9:
			setupTextList(0, GameState.text(7), GameState.text(8), GameState.text(57));
			break;
		// Speed options. The current setting is framed with "> <"; settings 4, 3, 2 and 1 map to
		// x1, x2, x4 and x8.
		case 10:
			setupTextList(4, GameState.text(19), GameState.text(18), null);
			String speedLabel = localizedText(5);
			if (GameState.speedSetting == 4) {
				addItem("> " + speedLabel + " x1 <");
			} else {
				addItem(speedLabel + " x1");
			}
			if (GameState.speedSetting == 3) {
				addItem("> " + speedLabel + " x2 <");
			} else {
				addItem(speedLabel + " x2");
			}
			if (GameState.speedSetting == 2) {
				addItem("> " + speedLabel + " x4 <");
			} else {
				addItem(speedLabel + " x4");
			}
			if (GameState.speedSetting == 1) {
				addItem("> " + speedLabel + " x8 <");
			} else {
				addItem(speedLabel + " x8");
			}
			break;
		case 11:
			setupTextList(1, GameState.text(19), GameState.text(18), null);
			addItem(GameState.text(15));
			break;
		case 12:
			setupImageList(6, false, 149, 0, GameState.text(19), GameState.text(13), null, 2);
			break;
		case 13:
			setupImageList(1, true, 148, 0, GameState.text(23), GameState.text(24), GameState.text(25), 0);
			break;
		case 14:
			String aboutMessage = aboutOrHelpText(0) + "\n\n(v" + GameState.midlet.getAppProperty("MIDlet-Version") + ")";
			setupMessage(0, GameState.text(19), null, aboutMessage);
			break;
		case 15:
			setupTextList(3, GameState.text(19), localizedText(57), null);
			addItem(GameState.text(53));
			addItem(GameState.text(54));
			addItem(GameState.text(55));
			break;
		// Best tour times as minutes:seconds:tenths. Example 754,300 ms gives " 12:34:3".
		case 16:
			GameState.loadRecords(1);
			setupTextList(5, GameState.text(19), null, null);
			for (int record = 0; record < 5; record++) {
				int time = GameState.bestTimes[record];
				int minutes = time / 60000;
				int seconds = time % 60000 / 1000;
				int tenths = time % 1000 / 100;
				addItem(" " + minutes + ":" + (seconds < 10 ? "0" : "") + seconds + ":" + tenths);
			}
			break;
		case 17:
			GameState.loadRecords(1);
			// Records are sorted before listing, so the first five entries are shown in sorted
			// order.
			GameState.sortRecords(GameState.bestClimbPoints);
			setupTextList(5, GameState.text(19), null, null);
			for (int record = 0; record < 5; record++) {
				addItem(String.valueOf(GameState.bestClimbPoints[record]));
			}
			break;
		case 18:
			GameState.loadRecords(1);
			GameState.sortRecords(GameState.bestPoints);
			setupTextList(5, GameState.text(19), null, null);
			for (int record = 0; record < 5; record++) {
				addItem(String.valueOf(GameState.bestPoints[record]));
			}
			break;
		case 20:
			setupTextList(1, GameState.text(19), GameState.text(18), null);
			addItem(GameState.text(18));
			break;
		// Tour menu. A saved tour adds the continue and records entries behind the new-tour entry.
		case 21:
			gameMode = 1;
			if (GameState.hasSavedGame(1)) {
				setupTextList(3, GameState.text(19), GameState.text(18), null);
				addItem(GameState.text(2));
				addItem(GameState.text(32));
				addItem(GameState.text(14));
			}
			else {
				setupTextList(1, GameState.text(19), GameState.text(18), null);
				addItem(GameState.text(2));
			}
			break;
		case 23:
			setupSelection(35, GameState.text(19), GameState.text(18));
			break;
		// While the first rider has no time yet the tour has not begun, so the right key keeps its
		// usual text instead of the alternative label.
		case 24:
			if (GameState.riderTimes[0] == 0) {
				setupPrompt(21, GameState.text(19), GameState.text(18));
			}
			else {
				setupPrompt(21, GameState.text(19), GameState.text(56));
			}
			break;
		// Result shown as a scrolling message. selectRank builds the title from the ranking screen
		// opened before the previous one, and that title becomes the message.
		case 25:
			selectRank(screenBeforePrevious - 26);
			setupMessage(0, GameState.text(19), GameState.text(18), titleText);
			break;
		// previousScreen already holds this id, so subtracting 26 gives ranking 0-3. In a single
		// race the left text is empty but not null, so the menu bar stays.
		case 26:
		case 27:
		case 28:
		case 29:
			String rightText;
			if (previousScreen == 26) {
				rightText = localizedText(59);
			}
			else {
				rightText = GameState.text(18);
			}
			String leftText = localizedText(3);
			if (gameMode == 0) {
				leftText = "";
				rightText = GameState.text(13);
			}
			// setupRankList lays out ranking 0 first. The second selectRank switches the data and
			// allocates the buffer before layoutRankList sorts and paintRankRows fills it; this
			// order is required.
			setupRankList(21, leftText, rightText);
			selectRank(previousScreen - 26);
			layoutRankList();
			paintRankRows(offscreenImage.getGraphics(), 0);
			break;
		case 30:
			setupTextList(4, GameState.text(19), GameState.text(18), null);
			addItem("Paris-Lille");
			addItem("Paris-Roubaix");
			addItem("Li\u00e8ge-Bastogne");
			addItem("La Fl\u00e8che Wallone");
			break;
		case 31:
			setupTextList(0, GameState.text(19), GameState.text(18), GameState.text(33));
			break;
		case 34:
			String helpMessage = GameState.text(20) + "\n" + aboutOrHelpText(1);
			setupMessage(0, GameState.text(19), null, helpMessage);
			break;
		// End of a tour. The player's totals enter the record tables, which are saved before the
		// summary is built.
		case 36:
			switch (gameMode) {
				case 1:
					GameState.openRecords(1);
					GameState.insertRecord(GameState.bestTimes, GameState.riderTimes[GameState.playerRider]);
					GameState.insertRecord(GameState.bestClimbPoints, GameState.riderClimbPoints[GameState.playerRider]);
					GameState.insertRecord(GameState.bestPoints, GameState.riderPoints[GameState.playerRider]);
					GameState.saveRecords(1);
					String resultText = GameState.text(48) + " " + localizedText(16) + " 70000\u20ac.";
					// Later checks overwrite earlier ones, so the overall time win takes
					// precedence over climbing, which takes precedence over points.
					if (GameState.playerRider == GameState.sortRanking(GameState.riderPoints, true)[0]) resultText = GameState.text(50) + " " + localizedText(16) + " 70000\u20ac.";
					if (GameState.playerRider == GameState.sortRanking(GameState.riderClimbPoints, true)[0]) resultText = GameState.text(51) + " " + localizedText(16) + " 70000\u20ac.";
					if (GameState.playerRider == GameState.sortRanking(GameState.riderTimes, false)[0]) resultText = GameState.text(49) + " " + localizedText(16) + " 70000\u20ac.";
					setupTextScreen(resultText + localizedText(15) + ": " + GameState.money + "\u20ac.");
					break;
				default:
					break;
			}
			break;
		case 39:
			setupTextList(0, GameState.text(19), GameState.text(18), GameState.text(57));
			break;
		case 40:
			setupTextList(0, GameState.text(19), null, GameState.text(3));
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the action for the soft key
	 **/
	public final void handleSoftKey() {
		// Dispatches on the screen just opened by openScreen and on keyAction: 0 for the left soft
		// key or fire, 1 for the right one.
		switch (previousScreen) {
			// Splash chain 0, then 2, then the language grid 12; any key action advances.
			case 0: if (keyAction != -1) { openScreen(2); } break;
			case 2: if (keyAction != -1) { openScreen(12); } break;
			// The right key opens the quit prompt 9. The left key acts on the entry: a random
			// single race, the tour menu, the classics list, the options or the message screen.
			case 5:
				if (keyAction != 0) { openScreen(9); }
				else {
					switch (selectedIndex) {
						case 0: tourFlagK = 0; gameMode = 0; startStage(127); break;
						case 1: openScreen(21); break;
						case 2: openScreen(30); break;
						case 3: openScreen(7); break;
						case 4: openScreen(8); break;
						default: break;
					}
				}
				break;
			case 7:
				if (keyAction == 0) {
					switch (selectedIndex) {
						case 0: openScreen(13); break;
						case 1: openScreen(10); break;
						case 2: openScreen(14); break;
						case 3: openScreen(34); break;
						default: break;
					}
				}
				else {
					openScreen(5);
				}
				break;
			case 8: openScreen(5); break;
			// Confirming quit only sets GameState.appState to 3; cancelling returns to the screen
			// that came before the prompt.
			case 9:
				if (keyAction == 0) { GameState.appState = 3; }
				else { openScreen(screenBeforePrevious); }
				break;
			case 10:
				// Entries 0-3 store speed settings 4-1, which openScreen case 10 shows as x1-x8.
				if (keyAction == 0) {
					switch (selectedIndex) {
						case 0: GameState.speedSetting = 4; GameState.settingsChanged = 1; openScreen(7); break;
						case 1: GameState.speedSetting = 3; GameState.settingsChanged = 1; openScreen(7); break;
						case 2: GameState.speedSetting = 2; GameState.settingsChanged = 1; openScreen(7); break;
						case 3: GameState.speedSetting = 1; GameState.settingsChanged = 1; openScreen(7); break;
						default: break;
					}
				}
				else {
					openScreen(7);
				}
				break;
			case 11:
				if (keyAction == 0) {
					switch (selectedIndex) {
						case 0: openScreen(15); break;
						default: break;
					}
				}
				break;
			// The grid index is the language code, which localizedText and the text table load
			// both use.
			case 12:
				if (keyAction == 0) { GameState.language = (byte) selectedIndex; TextTable.load(selectedIndex); GameState.settingsChanged = 1; openScreen(13); }
				else { openScreen(9); }
				break;
			// Left turns sound on and restarts the menu tune; right turns it off. Both mark
			// settings as changed.
			case 13:
				if (keyAction == 0) {
					GameState.soundEnabled = 1; SoundPlayer.stop(); GameState.loadSound(83); GameState.playSound(); GameState.musicStarted = 1; GameState.settingsChanged = 1;
				}
				else {
					GameState.soundEnabled = 0; GameState.stopSound(); GameState.settingsChanged = 1;
				}
				// Returns to the options screen if it opened the sound prompt, otherwise to the
				// main menu.
				if (screenBeforePrevious == 7) openScreen(7); else { openScreen(5); }
				break;
			case 14: openScreen(7); break;
			case 15:
				if (keyAction == 0) {
					switch (selectedIndex) {
						case 0: openScreen(16); break;
						case 1: openScreen(17); break;
						case 2: openScreen(18); break;
						default: break;
					}
				}
				else {
					openScreen(5);
				}
				break;
			case 16:
			case 17:
			case 18:
				if (keyAction != -1) { openScreen(15); }
				break;
			case 20:
				if (keyAction == 0) { openScreen(36); }
				else { openScreen(5); }
				break;
			case 21:
				if (keyAction == 0) {
					switch (selectedIndex) {
						case 0:
							// New tour: totals and boosts are cleared and the budget is set to
							// 69000. teamPrice 0 means no refund when the team screen first shows,
							// and playerTeam -1 makes the selection screen open the team choice
							// first.
							resetTourState();
							GameState.money = 69000;
							teamPrice = 0;
							GameState.saveMoney();
							animFrame = 0;
							GameState.riderBoosts[0] = 0;
							GameState.riderBoosts[1] = 0;
							GameState.riderBoosts[2] = 0;
							GameState.riderBoosts[3] = 0;
							GameState.riderBoosts[4] = 0;
							GameState.teamFirstRider = 0;
							GameState.playerTeam = -1;
							// First stage of a new tour: staff, stage, shop and exit are pending;
							// intro, bonus, finance and fitness are skipped.
							staffScreen = 1;
							shopScreen = 1;
							exitScreen = 1;
							financeScreen = -1;
							bonusScreen = -1;
							introScreen = -1;
							fitnessScreen = -1;
							stageScreen = 1;
							tourFlagA = 0;
							tourFlagK = 0;
							introDone = 0;
							// selectedIndex is 0 in this case, so the tour starts at stage 0.
							GameState.stageIndex = selectedIndex;
							openScreen(23);
							break;
						case 1: openScreen(31); break;
						case 2: openScreen(15); break;
						default: break;
					}
				}
				else {
					openScreen(5);
				}
				break;
			// The chosen rider becomes the player's rider; a tour restarts at stage 0.
			case 23:
				if (keyAction == 0) {
					GameState.playerRider = selectedIndex;
					switch (gameMode) {
						case 1: GameState.stageIndex = 0; break;
						default: break;
					}
					openScreen(24);
				}
				else {
					switch (gameMode) {
						case 0:
						case 1:
							openScreen(5); break;
						default: break;
					}
				}
				break;
			// Ignores the soft key while any sub-screen is pending, so a race can only start once
			// the whole sequence has closed.
			case 24: // race selection
				if (exitScreen != -1) return;
				if (shopScreen != -1) return;
				if (fitnessScreen != -1) return;
				if (staffScreen != -1) return;
				if (stageScreen != -1) return;
				if (bonusScreen != -1) return;
				if (introScreen != -1) return;
				if (financeScreen != -1) return;
				// In a tour the back key returns to rider selection before the first stage and to
				// the quit prompt 39 afterwards.
				if (keyAction == 0) {
					GameState.startRace(1, false);
				}
				else {
					switch (gameMode) {
						case 0: openScreen(5); break;
						case 1:
							if (GameState.riderTimes[0] == 0) {
								openScreen(23);
							}
							else {
								openScreen(39);
							}
							break;
						default: openScreen(5); break;
					}
				}
				break;
			// Left steps through rankings 26, 27, 28 and 29 in a tour; a single race stays on the
			// stage result. Right moves on to the next stage or back to the menu.
			case 26:
				if (keyAction == 0) {
					if (gameMode != 0) {
						openScreen(27);
					} else {
						openScreen(26);
					}
				}
				else {
					if (gameMode != 0) {
						handleMenuAction();
					} else {
						openScreen(5);
					}
				}
				break;
			case 27:
				if (keyAction == 0) { openScreen(28); }
				else { openScreen(26); }
				break;
			case 28:
				if (keyAction == 0) { openScreen(29); }
				else { openScreen(27); }
				break;
			// From the last ranking the left key moves on to the next stage in a tour.
			case 29:
				if (keyAction == 0) {
					if (gameMode == 0) {
						openScreen(5);
					} else {
						handleMenuAction();
					}
				}
				else { openScreen(28); }
				break;
			// Entries 0-3 start stages 21-24, the entries past the 21 tour stages in stageName.
			case 30:
				if (keyAction == 0) {
					gameMode = 0;
					switch (selectedIndex) {
						case 0: startStage(21); break;
						case 1: startStage(22); break;
						case 2: startStage(23); break;
						case 3: startStage(24); break;
						default: break;
					}
				}
				else openScreen(5);
				break;
			case 31:
				if (keyAction == 0) {
					GameState.loadRecords(1);
					// After loading records, currentTeam -1 means no tour to continue. The state
					// is then reset as for a new tour, but the saved budget is kept.
					if (GameState.currentTeam == -1) {
						resetTourState();
						animFrame = 0;
						GameState.riderBoosts[0] = 0;
						GameState.riderBoosts[1] = 0;
						GameState.riderBoosts[2] = 0;
						GameState.riderBoosts[3] = 0;
						GameState.riderBoosts[4] = 0;
						GameState.teamFirstRider = 0;
						GameState.playerTeam = -1;
						staffScreen = 1;
						shopScreen = 1;
						exitScreen = 1;
						financeScreen = -1;
						bonusScreen = -1;
						introScreen = -1;
						fitnessScreen = -1;
						stageScreen = 1;
						tourFlagA = 0;
						tourFlagK = 0;
						introDone = 0;
						GameState.stageIndex = selectedIndex;
						openScreen(23);
					}
					else {
						// continue the saved tour
						staffScreen = -1;
						stageScreen = 1;
						bonusScreen = 1;
						introScreen = -1;
						financeScreen = 1;
						fitnessScreen = 1;
						shopScreen = 1;
						exitScreen = 1;
						tourFlagA = 0;
						tourFlagK = 0;
						introDone = 0;
						// Resumes at the race prompt with staff and intro skipped. Opening 23
						// first leaves rider selection as screenBeforePrevious for the back key.
						openScreen(23); openScreen(24);
					}
				}
				else {
					openScreen(21);
				}
				break;
			case 34: openScreen(7); break;
			case 36:
				if (keyAction == 0) {
					openScreen(5);
				}
				break;
			case 39:
				if (keyAction == 0) {
					openScreen(5);
				}
				else { openScreen(screenBeforePrevious); }
				break;
			case 40:
				if (keyAction == 0) {
					openScreen(5);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Called after a tour ranking screen to act on the result of nextStage.
	 */
	public final void handleMenuAction() {
		// 0 saves and shows the next race prompt. 1 pays the 70000 end-of-tour bonus and shows the
		// summary. 2, a single race, shows screen 40. Both of the last two clear currentTeam, so
		// no tour can be continued.
		switch (nextStage()) {
			case 0:
				GameState.saveRecords(1);
				openScreen(24);
				break;
			case 1:
				GameState.money = GameState.money + 70000;
				GameState.saveMoney();
				GameState.currentTeam = -1;
				GameState.saveRecords(1);
				openScreen(36);
				break;
			case 2:
				openScreen(40);
				GameState.currentTeam = -1;
				GameState.saveRecords(1);
				break;
			default:
				break;
		}
	}

	/**
	 * Moves the selection up or down in a text list
	 **/
	public final void moveInList() {
		// Text-list navigation: keyCode 4 moves up, 8 moves down, and lists with fewer than two
		// entries do not move.
		if (scrollable) {
			if (itemCount > 1) {
				int previous = selectedIndex;
				if (GameState.keyCode == 4) {
					// Moves up past checked rows but stops at row 0, even if row 0 is checked.
					while (selectedIndex > 0) {
						selectedIndex--;
						if (!itemChecked[selectedIndex]) {
							break;
						}
					}
					if (selectedIndex < 0) {
						selectedIndex = previous;
					}
					// Scrolls the window up by one row when the selection moves above it.
					if (selectedIndex - firstRow < 0) {
						firstRow--;
						if (firstRow < 0) {
							firstRow = 0;
							return;
						}
					}
				}
				else if (GameState.keyCode == 8) {
					// Moves down past checked rows. If the scan ends on a checked row, the old
					// selection is kept.
					while (selectedIndex < itemsAdded - 1) { selectedIndex++; if (!itemChecked[selectedIndex]) { break; } }
					if (itemChecked[selectedIndex]) { selectedIndex = previous; }
					// Scrolls down by one row when the selection leaves the window. Example: with
					// six rows and firstRow 0, moving from 5 to 6 makes firstRow 1.
					if (selectedIndex - firstRow >= visibleRows) {
						firstRow++;
						if (firstRow >= itemsAdded) {
							firstRow = itemsAdded - 1;
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Moves the selection in an image grid
	 **/
	public final void moveInGrid() {
		// Image-grid navigation. Grids of more than five entries are treated as two rows of three,
		// so keyCode 4 and 8 jump by three between them.
		if (scrollable) {
			if (itemCount > 5) {
				if (GameState.keyCode == 4 && selectedIndex > 2) { selectedIndex -= 3; return; }
				if (GameState.keyCode == 8 && selectedIndex < 3) { selectedIndex += 3; return; }
			}
			if (itemCount > 1) {
				// keyCode 1 and 2 step left and right with wrap-around, skipping at most one
				// checked entry. Example with six entries: left from 0 goes to 5.
				if (GameState.keyCode == 1) {
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = itemsAdded - 1;
					}
					if (itemChecked[selectedIndex]) {
						selectedIndex--;
					}
					if (selectedIndex < 0) {
						selectedIndex = itemsAdded - 1;
						return;
					}
				} else if (GameState.keyCode == 2) {
					selectedIndex++;
					if (selectedIndex >= itemsAdded) {
						selectedIndex = 0;
					}
					if (itemChecked[selectedIndex]) {
						selectedIndex++;
					}
					if (selectedIndex >= itemsAdded) {
						selectedIndex = 0;
					}
				}
			}
		}
	}

	/**
	 * Updates the screen
	 **/
	public final void updateScreen() {
		// Clears GameState's pending-input flag at the start of each update.
		if (GameState.inputPending == 1) {
			GameState.inputPending = 0;
		}
		// Soft keys are read first, so a screen change they cause happens before the checks below.
		checkKeyInput();
		// No input is handled while GameState.loadingStep is anything other than -1.
		if (GameState.loadingStep != -1) { return; }
		// While no team is chosen, the team screen reads GameState.keyFlags itself, so list
		// handling stops here.
		if (GameState.playerTeam == -1 && screenType == 4) return;
		// The tour prompt accepts no input while any of these sub-screens is pending; each one
		// handles its keys during painting.
		if (shopScreen != -1 && screenType == 5) return;
		if (exitScreen != -1 && screenType == 5) return;
		if (bonusScreen != -1 && screenType == 5) return;
		if (introScreen != -1 && screenType == 5) return;
		if (financeScreen != -1 && screenType == 5) return;
		if (fitnessScreen != -1 && screenType == 5) return;
		if (staffScreen != -1 && screenType == 5) return;
		// 16 = fire key
		if (GameState.keyCode == 16 || hasMenu && keyAction != -1) {
			keyAction = 0;
			handleSoftKey();
		}
		if (screenReady) {
			switch (screenType) {
				case 0: moveInList(); return;
				case 1: if (!singleRowLayout) { moveInGrid(); return; } break;
				// Rank list: up and down shift the window by one row within the 35 riders, then
				// the offscreen rows are painted again.
				case 2:
					boolean moved = false;
					if (GameState.keyCode == 4) {
						if (listTopIndex > 0) {
							listTopIndex--;
						}
						moved = true;
					} else if (GameState.keyCode == 8) {
						if (listTopIndex + (listHeight / rowHeight) < 35) {
							listTopIndex++;
						}
						moved = true;
					}
					if (moved) {
						paintRankRows(offscreenImage.getGraphics(), 0);
						return;
					}
					break;
				// Every 20 ms or more the message rises one pixel. Once it has scrolled past the
				// text height plus the visible area, a right-key action closes the screen.
				// Example: 140 px of text, height 208, scrollY 20 and menu 16 give a limit of
				// -312.
				case 3:
					if (GameState.currentTime() >= lastTickTime + 20L) {
						lastTickTime = GameState.currentTime();
						scrollOffset--;
						if (scrollOffset <= -(wrappedLines.length * GameState.lineHeight + GameState.screenHeight - scrollY - menuHeight)) { keyAction = 1; handleSoftKey(); return; }
					}
					break;
				// The interval shrinks as the selected rider's sprint value grows.
				case 4:
					if (GameState.playerTeam == -1) return;
					moveInGrid();
					if (GameState.currentTime() > lastTickTime + 100L - GameState.riderSprint[selectedIndex]) {
						lastTickTime = GameState.currentTime();
						tickCounter++; return;
					}
					break;
				case 5: return;
				// holdTicks counts whole tenths of a second. Below 0.5 s nothing happens; up to
				// 1.5 s only the fire key advances. After that keyAction is set to 0, and the
				// menu-bar check above dispatches it on the next update.
				case 7:
					holdTicks = (int) (GameState.currentTime() - lastTickTime) / 100;
					if (holdTicks < 5) return;
					if (holdTicks < 15 && GameState.keyCode != 16) break;
					lastTickTime = GameState.currentTime();
					keyAction = 0;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Paints the screen
	 **/
	public final void paintScreen(Graphics graphics) {
		if (screenReady) {
			// Reset first, because paintHeader and computeLayout measure from scrollY.
			scrollY = 0;
			switch (screenType) {
				case 0:
					// Content height is one lineHeight plus 1 per visible row, plus 2; the rows
					// then start 1 pixel below the returned top.
					scrollY = paintHeader(graphics, (GameState.lineHeight + 1) * (visibleRows > itemsAdded ? itemsAdded : visibleRows) + 2);
					scrollY++;
					// Draws only the window from firstRow, each row 18 pixels tall over the row
					// image.
					for (int row = firstRow; row < itemsAdded && row - firstRow < visibleRows; row++) {
						graphics.drawImage(arrowImage, (GameState.screenWidth >> 1) - (arrowImage.getWidth() >> 1), scrollY - 1, 0);
						graphics.setColor(0xb6b6b6);
						// The selected row gets a 17-pixel grey bar and white text; a checked row
						// keeps the grey colour set above.
						if (row == selectedIndex) {
							graphics.fillRect((GameState.screenWidth >> 1) - ((arrowImage.getWidth() >> 1) - 2), scrollY - 1, arrowImage.getWidth() - 4, 17);
							graphics.setColor(0xffffff);
						} else if (!itemChecked[row]) {
							graphics.setColor(0x000000);
						}
						if (itemLabels[row] != null) {
							GameState.drawText(graphics, itemLabels[row], GameState.screenWidth >> 1, scrollY + (17 - GameState.lineHeight), 17);
						}
						scrollY += 18;
					}
					break;
				case 1:
					if (iconImage != null) {
						// Each entry is an equal slice of the image strip; itemsAdded must not be
						// 0 here.
						itemX = itemGap + iconImage.getWidth() / itemsAdded;
						scrollY += 3;
						// Single-row mode centres just the selected slice below the header and
						// stops.
						if (singleRowLayout) {
							scrollY = paintHeader(graphics, iconImage.getHeight());
							itemX = (GameState.screenWidth - iconImage.getWidth() / itemsAdded) >> 1;
							GameState.drawFrame(graphics, iconImage, itemsAdded, selectedIndex, 0, itemX, scrollY, 20);
							return;
						}
						int frameWidth = iconImage.getWidth() / itemsAdded;
						// At most three slices per row, fewer if the screen is too narrow.
						// Example: strip 240 wide with six slices gives 40-px frames; a 176-px
						// screen with gap 2 fits 4, capped to 3, so there are 2 rows.
						int perRow = (GameState.screenWidth - (itemGap << 1)) / frameWidth;
						if (perRow > 3) {
							perRow = 3;
						}
						// Integer division rounded up, so a partial last row still gets drawn.
						int rows = itemsAdded / perRow;
						if (itemsAdded % perRow != 0) {
							rows++;
						}
						scrollY = paintHeader(graphics, iconImage.getHeight() * rows);
						int frame = 0;
						for (int row = 0; row < rows; row++) {
							// The last row holds only the leftover slices and is centred on its
							// own.
							if (row == rows - 1) {
								perRow = itemsAdded - (row * perRow);
							}
							itemX = (GameState.screenWidth - (perRow * (frameWidth + itemGap))) >> 1;
							for (int column = 0; column < perRow; column++) {
								GameState.drawFrame(graphics, iconImage, itemsAdded, frame, 0, itemX, scrollY, 20);
								if (frame == selectedIndex) {
									graphics.setColor(0xffffff);
									graphics.drawRect(itemX, scrollY, iconImage.getWidth() / itemsAdded - 1, iconImage.getHeight() - 1);
								}
								itemX += (frameWidth + itemGap);
								frame++;
							}
							scrollY += iconImage.getHeight() + itemGap;
						}
					}
					break;
				// Rank list: the first 30 frames show a loading picture, with the result jingle
				// started on frame 0.
				case 2:
					if (tourFlagK < 30) {
						if (tourFlagK == 0) { SoundPlayer.stop(); GameState.loadSound(85); GameState.playSound(); }
						tourFlagK++;
						paintLoadingScreen(graphics, 3);
						return;
					}
					// Arms the next stage's sub-screens. staffScreen is not re-armed here, so
					// hiring is not repeated for each stage.
					bonusScreen = 1;
					introScreen = 1;
					financeScreen = 1;
					shopScreen = 1;
					exitScreen = 1;
					fitnessScreen = 1;
					stageScreen = 1;
					graphics.setColor(backColor);
					graphics.fillRect(0, 0, listWidth, listBottom - menuHeight);
					graphics.setColor(0xAAAAAA);
					graphics.fillRect(0, listBottom - menuHeight, listWidth, menuHeight);
					graphics.setColor(0x000000);
					// The title is centred in the space above listTop.
					int titleY = (listTop - wrappedLines.length * GameState.lineHeight) >> 1;
					GameState.drawLines(graphics, wrappedLines, GameState.screenWidth >> 1, titleY, 17);
					graphics.drawImage(offscreenImage, 0, listTop, 20);
					graphics.setColor(lineColor);
					graphics.drawLine(0, listTop, listWidth, listTop);
					graphics.drawLine(0, listEnd, listWidth, listEnd);
					// The two icon frames go midway between the list bottom and the footer.
					int iconY = ((GameState.screenHeight - menuHeight - (listTop + listHeight + 2 + iconImage.getHeight())) >> 1) + (listTop + listHeight + 1);
					GameState.drawFrame(graphics, iconImage, 4, 0, 0, (GameState.screenWidth - (iconImage.getWidth() >> 2)) >> 2, iconY, 20);
					GameState.drawFrame(graphics, iconImage, 4, 1, 0, ((GameState.screenWidth - (iconImage.getWidth() >> 2)) * 3) >> 2, iconY, 20);
					paintFooter(graphics);
					return;
				// Clip to the band between header and footer, then draw the text so it starts at
				// the footer line and moves up by scrollOffset.
				case 3:
					scrollY = paintHeader(graphics, 0);
					graphics.setClip(0, scrollY, GameState.screenWidth, GameState.screenHeight - scrollY - menuHeight);
					graphics.setColor(0x000000);
					GameState.drawLines(graphics, wrappedLines, GameState.screenWidth >> 1, GameState.screenHeight - menuHeight + scrollOffset, 17);
					return;
				// Selection screen: the first 650 frames scroll the opening text upward; bits 16
				// or 32 of keyFlags skip it by jumping animFrame to 1000.
				case 4:
					if (animFrame < 650) {
						clearBackground(graphics);
						graphics.setColor(0x000000);
						// On the first frame, key state is cleared and the scrolling text is
						// wrapped once.
						if (animFrame == 0) {
							GameState.keyCode = 0;
							GameState.keyFlags = 0;
							GameState.keyRepeat = 127;
							wrappedLines = GameState.wrapText(aboutOrHelpText(3), GameState.screenWidth - 4);
						}
						GameState.drawLines(graphics, wrappedLines, GameState.screenWidth >> 1, GameState.screenHeight - (animFrame + 12), 17);
						graphics.setColor(0xDDDDDD);
						graphics.fillRect(0, GameState.screenHeight - (GameState.lineHeight + 3), GameState.screenWidth, GameState.lineHeight + 3);
						graphics.setColor(0x000000);
						animFrame++;
						paintFooterText(graphics, GameState.text(19), "");
						if ((GameState.keyFlags & 16) == 0 && (GameState.keyFlags & 32) == 0) {
							break;
						}
						animFrame = 1000;
						GameState.keyCode = 0;
						GameState.keyFlags = 0;
						GameState.keyRepeat = 127;
						return;
					}

					// Until a team is bought, the team choice replaces the rider view.
					if (GameState.playerTeam == -1) {
						paintTeamScreen(graphics);
						return;
					}

					// Keeps the shown rider inside the player's five team riders, from
					// teamFirstRider to teamFirstRider + 4; the last team uses its own bounds.
					if (GameState.teamFirstRider >= 29) {
						if (selectedIndex >= 35) selectedIndex = 35;
						if (selectedIndex < GameState.teamFirstRider) selectedIndex = 34;
					}
					else {
						if (selectedIndex >= 34) selectedIndex = GameState.teamFirstRider;
						if (selectedIndex < GameState.teamFirstRider) selectedIndex = GameState.teamFirstRider;
						if (selectedIndex > GameState.teamFirstRider + 4) selectedIndex = GameState.teamFirstRider + 4;
					}
					wrappedLines = GameState.wrapText("-", GameState.screenWidth - 4);
					// Parts in array order: arrows, name, text, stat table, rider icon, each with
					// an order key. Any part that does not fit is dropped, and the text part has
					// no drawing case.
					int[] layout = computeLayout(new int[] { 26, 4, GameState.lineHeight, 1,
							(GameState.lineHeight * wrappedLines.length), 0, GameState.lineHeight * 3, 3, barImage.getHeight(), 2 });
					int top = paintHeader(graphics, layout[1]);
					clearBackground(graphics);
					// Wide screens get the background picture and 8 extra pixels of top margin.
					if (GameState.screenWidth > 130) {
						top = top + 8;
						graphics.drawImage(backgroundImage, 0, 0, 0);
					}
					graphics.setColor(0x000000);
					paintFooterText(graphics, GameState.text(19), GameState.text(18));
					graphics.setColor(0x000000);
					graphics.fillRect(0, GameState.screenHeight - 33, GameState.screenWidth, 16);
					graphics.setColor(0xEFC000);
					graphics.fillRect(0, GameState.screenHeight - 32, GameState.screenWidth, 14);
					for (int part = 0; part < layout[0]; part++) {
						scrollY = top + layout[2 + part];
						switch (part) {
							case 0: // arrows
								scrollY += 13;
								if (GameState.teamFirstRider >= 29) {
									GameState.drawFrame(graphics, iconImage, 4, 2, 0, 8, GameState.screenHeight - 30, 20);
								} else if (selectedIndex != GameState.teamFirstRider) {
									GameState.drawFrame(graphics, iconImage, 4, 2, 0, 8, GameState.screenHeight - 30, 20);
								}
								// The right arrow is hidden on the team's fifth rider, which is
								// the upper bound of the clamp above.
								if (selectedIndex != GameState.teamFirstRider + 4) {
									GameState.drawFrame(graphics, iconImage, 4, 3, 0, GameState.screenWidth - 18, GameState.screenHeight - 30, 20);
								}
								break;
							case 1: // Names
								graphics.setColor(0x000000);
								GameState.drawText(graphics, "" + GameState.riderName(selectedIndex), GameState.screenWidth >> 1, scrollY - 12, 17);
								GameState.drawFrame(graphics, barImage, 6, game.teamJerseyFrames[selectedIndex / 5], 0, (GameState.screenWidth >> 1) - 30, GameState.screenHeight - 29, 20);
								break;
							case 3: // Table stats
								scrollY -= 13;
								// Stat bars in the label order recovery, sprint, endurance, plain
								// and mountain. The last two are derived: half of sprint plus 20
								// and half of endurance plus 30. Example: sprint 60 gives 50.
								int[] statValues = { GameState.riderRecovery[selectedIndex], GameState.riderSprint[selectedIndex], GameState.riderEndurance[selectedIndex], (GameState.riderSprint[selectedIndex] >> 1) + 20, (GameState.riderEndurance[selectedIndex] >> 1) + 30 };
								int labelWidth = 0;
								// The label column is as wide as the widest label plus 4 pixels,
								// so the bars line up.
								for (int stat = 0; stat < 5; stat++) {
									int width = GameState.font.stringWidth(localizedText(22 + stat)) + 4;
									if (width > labelWidth) {
										labelWidth = width;
									}
								}
								for (int stat = 0; stat < 5; stat++) {
									graphics.setColor(0x000000);
									GameState.drawText(graphics, localizedText(22 + stat), labelWidth, scrollY - 8, 24);
									paintProgressBar(graphics, labelWidth + 4, scrollY + 1 - 8, GameState.screenWidth - labelWidth - 8, GameState.lineHeight - 2,
											statValues[stat]);
									scrollY += GameState.lineHeight;
								}
								break;
							case 4: // icon rider
								paintRiderIcon(graphics, (GameState.screenWidth - 6) >> 1, GameState.screenHeight - 43, (byte) GameState.currentTeam);
								break;
							default:
								break;
						}
					}
					break;
				// The prompt paints the first pending sub-screen in the fixed order staff, intro,
				// bonus, finance, fitness, stage, shop, exit. Once a sub-screen has closed, the
				// matching screenMode makes this frame clear the flag and draw nothing.
				case 5:
					if (staffScreen != -1) {
						if (screenMode == 5) {
							staffScreen = -1;
							return;
						}
						paintStaffScreen(graphics);
						return;
					}
					if (introScreen != -1) {
						if (screenMode == 7) {
							staffScreen = -1;
							return;
						}
						paintIntro(graphics);
						return;
					}
					if (bonusScreen != -1) {
						if (screenMode == 4) {
							bonusScreen = -1;
							return;
						}
						paintBonusScreen(graphics);
						return;
					}
					if (financeScreen != -1) {
						if (screenMode == 3) {
							financeScreen = -1;
							return;
						}
						paintFinanceScreen(graphics);
						return;
					}
					if (fitnessScreen != -1) {
						paintStatsScreen(graphics);
						return;
					}
					if (stageScreen != -1) {
						if (screenMode == 1) {
							stageScreen = -1;
							return;
						}
						paintStageScreen(graphics);
						return;
					}
					if (shopScreen != -1) {
						if (screenMode == 2) {
							shopScreen = -1;
							return;
						}
						paintShopScreen(graphics);
						return;
					}
					if (exitScreen != -1) {
						if (screenMode == 6) {
							exitScreen = -1;
							return;
						}
						paintExitScreen(graphics);
						return;
					}
					break;
				// Centres the picture on the cleared background.
				case 7:
					clearBackground(graphics);
					graphics.drawImage(iconImage, (GameState.screenWidth - iconImage.getWidth()) >> 1, (GameState.screenHeight - iconImage.getHeight()) >> 1, 0x00);
					return;
				case 8:
					// Text with key 1 and picture with key 0, so the picture goes on top and the
					// text below it.
					int[] textLayout = computeLayout(new int[] { wrappedLines.length * GameState.lineHeight, 1, iconImage.getHeight(), 0 });
					int textTop = paintHeader(graphics, textLayout[1]);
					for (int part = 0; part < textLayout[0]; part++) {
						scrollY = textTop + textLayout[2 + part];
						switch (part) {
							case 0:
								graphics.setColor(0x000000);
								GameState.drawLines(graphics, wrappedLines, GameState.screenWidth >> 1, scrollY, 17);
								break;
							case 1:
								graphics.drawImage(iconImage, (GameState.screenWidth - iconImage.getWidth()) >> 1, scrollY, 0x14);
								break;
							default:
								break;
						}
					}
					paintFooter(graphics);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Paints the background and the title, returns the top of the content
	 **/
	public final int paintHeader(Graphics graphics, int contentHeight) {
		// Paints the background and footer and returns the top of the content. Space left after
		// content, title, footer and margin is split into equal gaps: 2 with content only, 3 with
		// content and title, 2 with title only.
		int topMargin = 0;
		clearBackground(graphics);
		scrollY = GameState.screenHeight;
		int gaps;
		// Worked case: height 208, content 100, one 14-px title, menu 16 and a background screen
		// leave 68 px, so each of the 3 gaps is 22. The title goes at 32 and the content starts at
		// 68.
		if (contentHeight != 0) {
			gaps = 2;
			scrollY -= contentHeight;
		} else {
			gaps = 0;
		}
		if (titleText != null) {
			if (gaps == 0) gaps = 2;
			else gaps++;
			wrappedLines = GameState.wrapText(titleText, GameState.screenWidth - 4);
			scrollY -= wrappedLines.length * GameState.lineHeight;
		}
		if (hasMenu) scrollY -= menuHeight;
		// These menu screens draw the background picture and reserve a 10-pixel top margin.
		switch (previousScreen) {
			// screens drawn over the background picture
			case 5:
			case 7:
			case 9:
			case 10:
			case 12:
			case 13:
			case 31:
			case 39:
				graphics.drawImage(backgroundImage, 0, 0, 0x00);
				topMargin = 10;
				scrollY -= 10;
				break;
			default:
				break;
		}
		if (gaps != 0) {
			int gap = scrollY / gaps;
			scrollY = topMargin + gap;
			if (titleText != null) {
				graphics.setColor(0x000000);
				GameState.drawLines(graphics, wrappedLines, GameState.screenWidth >> 1, scrollY, 17);
				scrollY += wrappedLines.length * GameState.lineHeight;
				scrollY += gap;
			}
		}
		else scrollY = topMargin;
		// The footer is painted last so the soft-key texts sit on top.
		paintFooter(graphics);
		return scrollY;
	}

	/**
	 * Paints a progress bar
	 **/
	private final void paintProgressBar(Graphics graphics, int x, int y, int width, int height, int percent) {
		// Black frame with a 1-pixel border. The fill width scales with percent, and values over
		// 100 run past the frame.
		graphics.setColor(0x000000);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(0xffdaaa);
		// Example: width 100 at 50 percent fills 98 × 50 / 100 = 49 pixels.
		graphics.fillRect(x + 1, y + 1, (width - 2) * percent / 100, height - 2);
	}

	/**
	 * Resets the input
	 **/
	public final void resetInput() {
		// Restores the default input state that every setup starts from.
		hasMenu = false;
		showSoftKeyMenu = true;
		keyAction = -1;
		// The footer band is two pixels taller than the font.
		menuHeight = GameState.font.getHeight() + 2;
	}

	/**
	 * Retrieves the soft key input
	 **/
	public final void checkKeyInput() {
		// Soft keys count only on screens with a menu bar.
		if (!hasMenu) return;
		if (GameState.playerTeam == -1 && screenType == 4) return;
		// On the rider-selection screen the right soft key clears the team, which brings back the
		// team choice and refunds its price there.
		if (GameState.keyCode == 64 && screenType == 4) { GameState.playerTeam = -1; return; }
		// keyCode 32 is the left and 64 the right soft key. Each acts only if its side has a text,
		// and an empty string counts as a text.
		switch (GameState.keyCode) {
			case 32: // left soft key
				if (leftKeyText != null) { keyAction = 0; handleSoftKey(); return; }
				break;
			case 64: // right soft key
				if (rightKeyText != null) { keyAction = 1; handleSoftKey(); }
				break;
			default:
				break;
		}
	}

	/** Soft Key **/
	private String leftKeyText;
	/**
	 * Soft-key texts set through setFooterTexts; null hides that side and disables its key.
	 */
	private String rightKeyText;

	/**
	 * Paints the footer text
	 **/
	public final void paintFooter(Graphics graphics) {
		// Draws nothing when there is no menu bar or the texts are hidden.
		if (!hasMenu || !showSoftKeyMenu) {
			return;
		}
		final int footerY = GameState.screenHeight - GameState.lineHeight;
		graphics.setColor(0);
		if (leftKeyText != null)
			GameState.drawText(graphics, leftKeyText, 4, footerY, 20);
		if (rightKeyText != null)
			GameState.drawText(graphics, rightKeyText, GameState.screenWidth - 4, footerY, 24);
	}

	/**
	 * Sets the menu bar state
	 **/
	public final void setMenuBar(boolean state) {
		// Turning the bar on also clears any pending keyAction; turning it off leaves keyAction as
		// it is.
		hasMenu = state;
		if (state) {
			keyAction = -1;
		}
	}

	/**
	 * Sets the footer texts
	 **/
	public final void setFooterTexts(String left, String right) {
		leftKeyText = left;
		rightKeyText = right;
	}

	/**
	 * Like the other tour sub-screens, the first call after tourFlagA is cleared only resets keys
	 * and sets the flag; later calls draw and handle keys. Right soft (bit 64) goes to the main
	 * menu; fire or left (bits 16 or 32) goes to the race prompt.
	 */
	public final void paintIntro(Graphics graphics) {
		tourFlagK = 0;
		if (tourFlagA == 0) {
			GameState.keyCode = 0;
			GameState.keyFlags = 0;
			tourFlagA = 1;
			return;
		}
		screenMode = 0;
		clearBackground(graphics);
		graphics.drawImage(backgroundImage, 0, 0, 0);
		graphics.setColor(0x0);
		wrappedLines = GameState.wrapText(GameState.text(26), GameState.screenWidth - 4);
		GameState.drawLines(graphics, wrappedLines, GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 8, 17);
		graphics.setColor(0x0);
		paintFooterText(graphics, GameState.text(19), GameState.text(13));
		if ((GameState.keyFlags & 64) != 0) {
			openScreen(5);
			introScreen = -1;
			tourFlagA = 0;
			screenMode = 7;
		}
		if ((GameState.keyFlags & 16) != 0 || (GameState.keyFlags & 32) != 0) {
			openScreen(24);
			introScreen = -1;
			tourFlagA = 0;
			screenMode = 7;
		}
		// Keys are cleared each frame, so one press acts only once.
		GameState.keyCode = 0;
		GameState.keyFlags = 0;
		GameState.keyRepeat = 127;
	}

	public final void paintBonusScreen(Graphics graphics) {
		// A loading picture is drawn on the first of 30 frames; the screen proper starts on frame
		// 30.
		if (tourFlagK < 30) {
			if (tourFlagK == 0) {
				paintLoadingScreen(graphics, 6);
			}
			tourFlagK++;
			return;
		}
		if (tourFlagA == 0) {
			GameState.keyCode = 0;
			GameState.keyFlags = 0;
			tourFlagA = 1;
			return;
		}
		screenMode = 0;
		clearBackground(graphics);
		graphics.drawImage(backgroundImage, 0, 0, 0);
		graphics.setColor(0x0);
		GameState.drawText(graphics, localizedText(16), GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 8, 17);
		GameState.drawText(graphics, "" + GameState.stagePrize + "\u20ac", GameState.screenWidth >> 1, (GameState.screenHeight >> 1) + 8, 17);
		graphics.setColor(0x0);
		paintFooterText(graphics, GameState.text(19), "");
		// Fire or left closes the bonus screen and resets the frame counters for the next
		// sub-screen.
		if ((GameState.keyFlags & 16) != 0 || (GameState.keyFlags & 32) != 0) {
			screenMode = 4;
			bonusScreen = -1;
			tourFlagA = 0;
			tourFlagK = 0;
		}
		GameState.keyCode = 0;
		GameState.keyFlags = 0;
		GameState.keyRepeat = 127;
	}

	public final void paintFinanceScreen(Graphics graphics) {
		if (tourFlagK < 30) {
			if (tourFlagK == 0) {
				paintLoadingScreen(graphics, 5);
			}
			tourFlagK++;
			return;
		}
		screenMode = 0;
		// The stage prize is added to the budget once, on the setup frame, so redrawing the
		// summary does not add it again.
		if (tourFlagA == 0) {
			GameState.keyCode = 0;
			GameState.keyFlags = 0;
			tourFlagA = 1;
			GameState.money += GameState.stagePrize;
			return;
		}
		clearBackground(graphics);
		int lineH = GameState.lineHeight;
		int top = 14;
		// Screens taller than 200 pixels start the summary lower, below the background picture.
		if (GameState.screenHeight > 200) {
			top = 50;
		}
		graphics.drawImage(backgroundImage, 0, 0, 0);
		graphics.setColor(0x0);
		GameState.drawText(graphics, localizedText(37), GameState.screenWidth >> 1, top + lineH * 1, 17);
		GameState.drawText(graphics, localizedText(38) + "" + GameState.equipmentSpent + "\u20ac", GameState.screenWidth >> 1, top + lineH * 2, 17);
		GameState.drawText(graphics, localizedText(39), GameState.screenWidth >> 1, top + 5 + lineH * 3, 17);
		GameState.drawText(graphics, localizedText(40) + "" + GameState.stagePrize + "\u20ac", GameState.screenWidth >> 1, top + 5 + lineH * 4, 17);
		GameState.drawText(graphics, localizedText(36) + "" + GameState.money + "\u20ac", GameState.screenWidth >> 1, top + 10 + lineH * 5, 17);
		graphics.setColor(0x0);
		paintFooterText(graphics, GameState.text(19), "");
		if ((GameState.keyFlags & 16) != 0 || (GameState.keyFlags & 32) != 0) {
			financeScreen = -1;
			tourFlagA = 0;
			tourFlagK = 0;
			screenMode = 3;
		}
		GameState.keyCode = 0;
		GameState.keyFlags = 0;
		GameState.keyRepeat = 127;
	}

	public final void paintStaffScreen(Graphics graphics) {
		if (tourFlagK < 30) {
			if (tourFlagK == 0) {
				paintLoadingScreen(graphics, 1);
			}
			tourFlagK++;
			return;
		}
		screenMode = 0;
		// Price table: three groups of four levels 0-3 for physio (0-3), dietician (4-7) and
		// logistics (8-11). Example: levels 2, 1 and 3 cost 10000 + 3000 + 12000 = 25000.
		int[] prices = {0, 5000, 10000, 15000, 0, 3000, 6000, 9000, 0, 4000, 8000, 12000};
		if (tourFlagA == 0) {
			statTeamA = 0;
			statTeamB = 0;
			statTeamC = 0;
			statCursor = 0;
			GameState.keyCode = 0;
			GameState.keyFlags = 0;
			tourFlagA = 1;
			return;
		}
		int rowH = GameState.lineHeight + 1;
		clearBackground(graphics);
		// Confirmation step: right soft returns to editing; fire or left pays, stores the three
		// levels and closes with screenMode 5.
		if (staffScreen == 2) {
			// confirmation
			graphics.drawImage(backgroundImage, 0, 0, 0);
			graphics.setColor(0x0);
			paintFooterText(graphics, GameState.text(19), GameState.text(18));
			if ((GameState.keyFlags & 64) != 0) {
				staffScreen = 1;
			}
			if ((GameState.keyFlags & 16) != 0 || (GameState.keyFlags & 32) != 0) {
				GameState.money -= prices[statTeamA] + prices[statTeamB + 4] + prices[statTeamC + 8];
				GameState.physioLevel = statTeamA;
				GameState.dieticianLevel = statTeamB;
				GameState.logisticsLevel = statTeamC;
				staffScreen = -1;
				tourFlagA = 0;
				tourFlagK = 0;
				screenMode = 5;
			}
			graphics.setColor(0x0);
			GameState.drawText(graphics, localizedText(50), GameState.screenWidth >> 1, GameState.screenHeight >> 1, 17);
			GameState.keyCode = 0;
			GameState.keyFlags = 0;
			GameState.keyRepeat = 127;
			return;
		}
		int top = 0;
		graphics.drawImage(backgroundImage, 0, 0, 0);
		if (GameState.screenHeight > 200) {
			top = 50;
		}
		graphics.setColor(0xEFC000);
		// The highlight bar follows statCursor over the three staff rows.
		graphics.fillRect(0, top + 6 + rowH * (3 + statCursor) - 2, GameState.screenWidth, rowH + 1);
		graphics.setColor(0x0);
		GameState.drawText(graphics, localizedText(19) + " (" + prices[statTeamA] + "\u20ac)", 2, top + 6 + rowH * 3, 0);
		GameState.drawText(graphics, localizedText(20) + " (" + prices[statTeamB + 4] + "\u20ac)", 2, top + 6 + rowH * 4, 0);
		GameState.drawText(graphics, localizedText(21) + " (" + prices[statTeamC + 8] + "\u20ac)", 2, top + 6 + rowH * 5, 0);
		GameState.drawText(graphics, "<" + statTeamA + ">", GameState.screenWidth - 25, top + 6 + rowH * 3, 0);
		GameState.drawText(graphics, "<" + statTeamB + ">", GameState.screenWidth - 25, top + 6 + rowH * 4, 0);
		GameState.drawText(graphics, "<" + statTeamC + ">", GameState.screenWidth - 25, top + 6 + rowH * 5, 0);
		int tooExpensive = 0;
		// Remaining budget is drawn red when the current choice costs more than the money
		// available.
		if (GameState.money >= prices[statTeamA] + prices[statTeamB + 4] + prices[statTeamC + 8]) {
			graphics.setColor(0x0);
		} else {
			tooExpensive = 1;
			graphics.setColor(0xff0000);
		}
		GameState.drawText(graphics,
				localizedText(17) + (GameState.money - (prices[statTeamA] + prices[statTeamB + 4] + prices[statTeamC + 8])) + "\u20ac",
				1, top + 10 + rowH * 6, 0);
		graphics.setColor(0x0);
		graphics.drawLine(0, top + 6 + rowH * 6, GameState.screenWidth, top + 6 + rowH * 6);
		if (tooExpensive == 0) {
			graphics.setColor(0x0);
		} else {
			graphics.setColor(0xff0000);
		}
		paintFooterText(graphics, GameState.text(19), "");
		// While too expensive, the choice is put back to the last affordable one after a 16-frame
		// delay.
		if (tooExpensive == 1) {
			// undo the choice after a short delay
			if (saveTimer > 0) {
				saveTimer--;
			} else {
				saveTimer = 16;
				statTeamA = savedStatA;
				statTeamB = savedStatB;
				statTeamC = savedStatC;
			}
		} else {
			// While affordable, the current choice is saved as the fallback and the selected level
			// can change by one within 0-3.
			saveTimer = 16;
			savedStatA = statTeamA;
			savedStatB = statTeamB;
			savedStatC = statTeamC;
			switch (statCursor) {
				case 0:
					if ((GameState.keyFlags & 2) != 0 && statTeamA < 3) statTeamA++;
					if ((GameState.keyFlags & 1) != 0 && statTeamA > 0) statTeamA--;
					break;
				case 1:
					if ((GameState.keyFlags & 2) != 0 && statTeamB < 3) statTeamB++;
					if ((GameState.keyFlags & 1) != 0 && statTeamB > 0) statTeamB--;
					break;
				case 2:
					if ((GameState.keyFlags & 2) != 0 && statTeamC < 3) statTeamC++;
					if ((GameState.keyFlags & 1) != 0 && statTeamC > 0) statTeamC--;
					break;
				default:
					break;
			}
			paintFooterText(graphics, GameState.text(19), "");
			// Each level times 5000, 3000 or 4000 equals the table price, so this is the same
			// affordability test as above.
			if (((GameState.keyFlags & 16) != 0 || (GameState.keyFlags & 32) != 0)
					&& GameState.money >= statTeamA * 5000 + statTeamB * 3000 + statTeamC * 4000) {
				staffScreen = 2;
			}
		}
		// Bits 4 and 8 move the cursor over rows 0-2.
		if ((GameState.keyFlags & 4) != 0 && statCursor > 0) statCursor--;
		if ((GameState.keyFlags & 8) != 0 && statCursor < 2) statCursor++;
		GameState.keyCode = 0;
		GameState.keyFlags = 0;
		GameState.keyRepeat = 127;
	}

	/**
	 * Fitness sequence: step 1 shows the dietician's boost, step 2 spends physio hours, step 3
	 * spends logistics hours, and step 4 confirms. The setup frame snapshots GameState.riderBoosts
	 * so the sequence can be discarded.
	 */
	public final void paintStatsScreen(Graphics graphics) {
		if (tourFlagK < 30) {
			if (tourFlagK == 0) {
				paintLoadingScreen(graphics, 4);
			}
			tourFlagK++;
			return;
		}
		if (tourFlagA == 0) {
			savedRiderValues[0] = GameState.riderBoosts[0];
			savedRiderValues[1] = GameState.riderBoosts[1];
			savedRiderValues[2] = GameState.riderBoosts[2];
			savedRiderValues[3] = GameState.riderBoosts[3];
			savedRiderValues[4] = GameState.riderBoosts[4];
			statTeamA = 0;
			statTeamB = 0;
			statTeamC = 0;
			statTeamD = 0;
			statTeamE = 0;
			statCursor = 0;
			GameState.keyCode = 0;
			GameState.keyFlags = 0;
			tourFlagA = 1;
			barImage = GameState.loadImage(112);
			return;
		}
		int top = 0;
		int rowH = GameState.lineHeight + 1;
		clearBackground(graphics);
		// A team with no staff at all closes the sequence at once. Right soft restarts at step 1
		// and takes a new snapshot, which discards the edits. Fire or left writes the edited
		// levels back to riderBoosts.
		if (fitnessScreen == 4) {
			// confirmation
			if (GameState.dieticianLevel + GameState.physioLevel + GameState.logisticsLevel == 0) {
				fitnessScreen = -1;
				return;
			}
			graphics.drawImage(backgroundImage, 0, 0, 0);
			graphics.setColor(0x0);
			GameState.drawText(graphics, localizedText(50), GameState.screenWidth >> 1, GameState.screenHeight >> 1, 17);
			graphics.setColor(0x0);
			paintFooterText(graphics, GameState.text(19), GameState.text(18));
			if ((GameState.keyFlags & 64) != 0) {
				fitnessScreen = 1;
				tourFlagA = 0;
				tourFlagK = 0;
				barImage = null;
				iconImage = null;
			}
			if ((GameState.keyFlags & 16) != 0 || (GameState.keyFlags & 32) != 0) {
				fitnessScreen = -1;
				tourFlagA = 0;
				tourFlagK = 0;
				barImage = null;
				iconImage = null;
				GameState.riderBoosts[0] = savedRiderValues[0];
				GameState.riderBoosts[1] = savedRiderValues[1];
				GameState.riderBoosts[2] = savedRiderValues[2];
				GameState.riderBoosts[3] = savedRiderValues[3];
				GameState.riderBoosts[4] = savedRiderValues[4];
			}
			GameState.keyCode = 0;
			GameState.keyFlags = 0;
			GameState.keyRepeat = 127;
			return;
		}
		// A step whose staff member is missing only shows a notice, and confirming it moves on to
		// the next step.
		if (GameState.dieticianLevel == 0 && fitnessScreen == 1 || GameState.physioLevel == 0 && fitnessScreen == 2 || GameState.logisticsLevel == 0 && fitnessScreen == 3) {
			// the needed staff member is missing
			graphics.drawImage(backgroundImage, 0, 0, 0);
			graphics.setColor(0x0);
			switch (fitnessScreen) {
				case 1:
					wrappedLines = GameState.wrapText(localizedText(46), GameState.screenWidth - 4);
					break;
				case 2:
					wrappedLines = GameState.wrapText(localizedText(47), GameState.screenWidth - 4);
					break;
				case 3:
					wrappedLines = GameState.wrapText(localizedText(48), GameState.screenWidth - 4);
					break;
				default:
					break;
			}
			GameState.drawLines(graphics, wrappedLines, GameState.screenWidth >> 1, (GameState.screenHeight >> 1) - 8, 17);
			graphics.setColor(0x0);
			paintFooterText(graphics, GameState.text(19), "");
			if ((GameState.keyFlags & 16) != 0 || (GameState.keyFlags & 32) != 0) {
				fitnessScreen++;
			}
			GameState.keyCode = 0;
			GameState.keyFlags = 0;
			GameState.keyRepeat = 127;
			return;
		}
		// The top margin depends on screen height; short screens draw no background picture.
		if (GameState.screenHeight > 200) {
			graphics.drawImage(backgroundImage, 0, 0, 0);
			top = 50;
		} else if (GameState.screenHeight > 140) {
			graphics.drawImage(backgroundImage, 0, 0, 0);
			top = 25;
		}
		graphics.setColor(0x0);
		paintFooterText(graphics, GameState.text(19), "");
		graphics.setColor(0xEFC000);
		if (fitnessScreen != 1) {
			graphics.fillRect(0, top + 6 + rowH * (statCursor + 1) - 2, GameState.screenWidth, rowH + 1);
		} else {
			graphics.fillRect(0, top + rowH + 6, GameState.screenWidth, rowH * 5 + 1);
		}
		graphics.setColor(0x0);
		GameState.drawText(graphics, localizedText(41 + (fitnessScreen - 1)), 2, top + 6 + rowH * 0, 0);
		GameState.drawText(graphics, "1) " + GameState.riderName(GameState.teamFirstRider + 1 - 1), 2, top + 6 + rowH * 1, 0);
		GameState.drawText(graphics, "2) " + GameState.riderName(GameState.teamFirstRider + 2 - 1), 2, top + 6 + rowH * 2, 0);
		GameState.drawText(graphics, "3) " + GameState.riderName(GameState.teamFirstRider + 3 - 1), 2, top + 6 + rowH * 3, 0);
		GameState.drawText(graphics, "4) " + GameState.riderName(GameState.teamFirstRider + 4 - 1), 2, top + 6 + rowH * 4, 0);
		GameState.drawText(graphics, "5) " + GameState.riderName(GameState.teamFirstRider + 5 - 1), 2, top + 6 + rowH * 5, 0);
		graphics.setColor(0x0);
		graphics.fillRect(GameState.screenWidth - 48, top + 6 + rowH * 1, 46, 7);
		graphics.fillRect(GameState.screenWidth - 48, top + 6 + rowH * 2, 46, 7);
		graphics.fillRect(GameState.screenWidth - 48, top + 6 + rowH * 3, 46, 7);
		graphics.fillRect(GameState.screenWidth - 48, top + 6 + rowH * 4, 46, 7);
		graphics.fillRect(GameState.screenWidth - 48, top + 6 + rowH * 5, 46, 7);
		// Each hour adds 2 to a rider's level, capped at 44 so the bar stays inside its 46-pixel
		// frame.
		byte[] bonuses = {statTeamA, statTeamB, statTeamC, statTeamD, statTeamE};
		for (byte rider = 0; rider < 5; rider++) {
			int level = savedRiderValues[rider] + bonuses[rider] * 2;
			if (level > 44) {
				level = 44;
			}
			// Step 1 previews the dietician's gain of 6 per level, capped at 44, as a cyan bar
			// behind the level.
			if (fitnessScreen == 1 && GameState.dieticianLevel > 0) {
				int boosted = level + GameState.dieticianLevel * 6;
				if (boosted > 44) {
					boosted = 44;
				}
				graphics.setColor(0x00ffff);
				graphics.fillRect(GameState.screenWidth - 47, top + 7 + rowH * (1 + rider), boosted, 5);
			}
			// The bar is drawn in three layers: red up to 16, orange up to 32, yellow up to the
			// level.
			int middle = level;
			int low = level;
			if (middle > 32) {
				middle = 32;
			}
			if (low > 16) {
				low = 16;
			}
			graphics.setColor(0xffff00);
			graphics.fillRect(GameState.screenWidth - 47, top + 7 + rowH * (1 + rider), level, 5);
			graphics.setColor(0xff7f00);
			graphics.fillRect(GameState.screenWidth - 47, top + 7 + rowH * (1 + rider), middle, 5);
			graphics.setColor(0xff0000);
			graphics.fillRect(GameState.screenWidth - 47, top + 7 + rowH * (1 + rider), low, 5);
		}
		// Hour budget is level × 6 + 1, taken from the physio or the logistics level. Example:
		// level 2 gives 13, shown as 11 hours to spend.
		int hours = GameState.physioLevel * 6 + 1;
		if (fitnessScreen == 3) {
			hours = GameState.logisticsLevel * 6 + 1;
		}
		if (fitnessScreen != 1) {
			int spent = statTeamA + statTeamB + statTeamC + statTeamD + statTeamE;
			graphics.setColor(0x00ff00);
			// The green bar is drawn only while hours remain, with 55 / (hours - 1) pixels per
			// hour in integer division. Example: 13 hours give 4 pixels per hour.
			if (hours - 2 - spent > 0) {
				graphics.fillRect(6, top + 7 + rowH * 6, (hours - 1 - spent) * (55 / (hours - 1)), 5);
			}
			graphics.drawImage(barImage, 0, top + 4 + rowH * 6, 0);
			graphics.setColor(0x0);
			GameState.drawText(graphics, localizedText(45) + (hours - 2 - spent) + "h",
					GameState.screenWidth, top + 4 + rowH * 6, 24);
			// An hour can be added only while left exceeds 1, and a rider takes at most 17 hours.
			int left = hours - (spent + 1);
			switch (statCursor) {
				case 0:
					if ((GameState.keyFlags & 2) != 0 && statTeamA < 17 && left > 1) statTeamA++;
					if ((GameState.keyFlags & 1) != 0 && statTeamA > 0) statTeamA--;
					break;
				case 1:
					if ((GameState.keyFlags & 2) != 0 && statTeamB < 17 && left > 1) statTeamB++;
					if ((GameState.keyFlags & 1) != 0 && statTeamB > 0) statTeamB--;
					break;
				case 2:
					if ((GameState.keyFlags & 2) != 0 && statTeamC < 17 && left > 1) statTeamC++;
					if ((GameState.keyFlags & 1) != 0 && statTeamC > 0) statTeamC--;
					break;
				case 3:
					if ((GameState.keyFlags & 2) != 0 && statTeamD < 17 && left > 1) statTeamD++;
					if ((GameState.keyFlags & 1) != 0 && statTeamD > 0) statTeamD--;
					break;
				case 4:
					if ((GameState.keyFlags & 2) != 0 && statTeamE < 17 && left > 1) statTeamE++;
					if ((GameState.keyFlags & 1) != 0 && statTeamE > 0) statTeamE--;
					break;
				default:
					break;
			}
			if ((GameState.keyFlags & 4) != 0 && statCursor > 0) statCursor--;
			if ((GameState.keyFlags & 8) != 0 && statCursor < 4) statCursor++;
		} else {
			graphics.setColor(0x0);
			wrappedLines = GameState.wrapText("" + 10 * GameState.dieticianLevel + localizedText(49), GameState.screenWidth - 4);
			GameState.drawLines(graphics, wrappedLines, 0, top - 4 + rowH * 7, 20);
		}
		// Confirming a step commits the levels, adds the dietician boost on step 1, caps them at
		// 44 and moves to the next step with fresh choices.
		if ((GameState.keyFlags & 16) != 0 || (GameState.keyFlags & 32) != 0) {
			byte[] chosen = {statTeamA, statTeamB, statTeamC, statTeamD, statTeamE};
			for (int rider = 0; rider < 5; rider++) {
				int level = savedRiderValues[rider] + chosen[rider] * 2;
				if (GameState.dieticianLevel > 0 && fitnessScreen == 1) {
					level += GameState.dieticianLevel * 6;
				}
				if (level > 44) {
					level = 44;
				}
				savedRiderValues[rider] = level;
			}
			fitnessScreen++;
			statTeamA = 0;
			statTeamB = 0;
			statTeamC = 0;
			statTeamD = 0;
			statTeamE = 0;
			statCursor = 0;
		}
		GameState.keyCode = 0;
		GameState.keyFlags = 0;
		GameState.keyRepeat = 127;
	}

	/**
	 * Team choice: tourFlagJ selects one of seven teams priced from 40000 in steps of 5000. Buying
	 * one sets its first rider (5 × index) and the 1-based player team.
	 */
	public final void paintTeamScreen(Graphics graphics) {
		// A team bought earlier is refunded when this screen shows again, so going back does not
		// charge twice.
		if (teamPrice != 0) { GameState.money = GameState.money + teamPrice; teamPrice = 0; }
		if (tourFlagK < 30) {
			if (tourFlagK == 0) {
				paintLoadingScreen(graphics, 0);
			}
			tourFlagK++;
			return;
		}
		String[] teams = {"Cr\u00e9dit Arco", "D-Network", "Phonehack", "E-Euskalpi", "PradoBank", "Team SCS", "T-Lekom"};
		int[] pricing = {40000, 45000, 50000, 55000, 60000, 65000, 70000};
		// The setup frame clears all staff levels, since hiring follows the team choice.
		if (tourFlagA == 0) {
			GameState.resetStaff();
			GameState.physioLevel = 0;
			GameState.dieticianLevel = 0;
			GameState.logisticsLevel = 0;
			GameState.keyCode = 0;
			GameState.keyFlags = 0;
			tourFlagA = (byte) 1;
			return;
		}
		int width = GameState.screenWidth;
		clearBackground(graphics);
		int top = 0;
		if (GameState.screenHeight > 200) {
			graphics.drawImage(backgroundImage, 0, 0, 0);
			top = (GameState.screenHeight >> 1) - 24;
		}
		else if (GameState.screenHeight > 127) {
			graphics.drawImage(backgroundImage, 0, 0, 0);
			top = 25;
		}
		graphics.setColor(0x0);
		GameState.drawText(graphics, localizedText(10), width >> 1, top + 2, 17);
		graphics.setColor(0x0);
		if (tourFlagJ > 0) graphics.drawString("<", 2, top + 16, 0);
		if (tourFlagJ < 6) graphics.drawString(">", width - 8, top + 16, 0);
		top += 4;
		// The team line turns red when the budget cannot pay for it.
		if (GameState.money >= pricing[tourFlagJ]) graphics.setColor(0x0);
		else {
			graphics.setColor(0xff0000);
		}
		GameState.drawText(graphics, teams[tourFlagJ] + "-" + pricing[tourFlagJ] + "\u20ac", width >> 1, top + 15 + 28, 17);
		graphics.setColor(0x0);
		graphics.fillRect(0, GameState.screenHeight - 40, width, 20);
		graphics.setColor(0xEFC000);
		graphics.fillRect(0, GameState.screenHeight - 39, width, 18);
		graphics.setColor(0xffffff);
		GameState.drawText(graphics, localizedText(17) + GameState.money + "\u20ac", width >> 1, GameState.screenHeight - 36, 17);
		paintRiderIcon(graphics, (width >> 1) - 12, top + 15, tourFlagJ);
		if ((GameState.keyFlags & 2) != 0 && tourFlagJ < 6) {
			tourFlagJ++;
		}
		if ((GameState.keyFlags & 1) != 0 && tourFlagJ > 0) {
			tourFlagJ--;
		}
		graphics.setColor(0x0);
		paintFooterText(graphics, GameState.text(19), localizedText(57));
		// Right soft returns to the main menu and resets the setup flag, so the next visit starts
		// over.
		if ((GameState.keyFlags & 64) != 0) { openScreen(5); tourFlagA = 0; }
		// Example: index 2 gives riders 10-14, team 3 and a price of 50000, leaving 19000 of a
		// 69000 budget.
		if (((GameState.keyFlags & 16) != 0 || (GameState.keyFlags & 32) != 0) && GameState.money >= pricing[tourFlagJ]) {
			GameState.teamFirstRider = (byte) (5 * tourFlagJ);
			selectedIndex = GameState.teamFirstRider;
			teamPrice = pricing[tourFlagJ];
			GameState.money = GameState.money - teamPrice;
			GameState.currentTeam = tourFlagJ;
			GameState.playerTeam = (byte) (tourFlagJ + 1);
			tourFlagJ = 0;
			tourFlagA = 0;
			tourFlagK = 0;
		}
		GameState.keyCode = 0;
		GameState.keyFlags = 0;
		GameState.keyRepeat = 127;
	}

	/**
	 * Final prompt before the race. It has no setup frame: right soft goes to the main menu, and
	 * fire or left closes it with screenMode 6.
	 */
	public final void paintExitScreen(Graphics graphics) {
		screenMode = 0;
		tourFlagK = 0;
		clearBackground(graphics);
		graphics.drawImage(backgroundImage, 0, 0, 0);
		graphics.setColor(0x0);
		GameState.drawText(graphics, GameState.text(9), GameState.screenWidth >> 1, GameState.screenHeight >> 1, 17);
		graphics.setColor(0x0);
		paintFooterText(graphics, GameState.text(19), localizedText(57));
		if ((GameState.keyFlags & 64) != 0) { exitScreen = -1; openScreen(5); }
		if ((GameState.keyFlags & 32) != 0 || (GameState.keyFlags & 16) != 0) { screenMode = 6; exitScreen = -1; }
	}

	/**
	 * Equipment shop in three categories (shopScreen 1-3), each with six items. A purchase adds
	 * the item's star counts to the plain, mountain and time-trial equipment totals.
	 */
	public final void paintShopScreen(Graphics graphics) {
		if (tourFlagK < 30) {
			if (tourFlagK == 0) {
				paintLoadingScreen(graphics, 2);
			}
			tourFlagK++;
			return;
		}
		// The item tables below are indexed the same way: (shopScreen - 1) × 6 + tourFlagJ.
		int[] prices = {100, 140, 200, 60, 70, 120, 400, 800, 1500, 800, 2500, 2500, 100, 600, 1000, 350, 400, 1000};
		String[] names = {
				"Gimo Monia", "Gimo Poumo", "Gimo Atnos",
				"Ball Altera", "Ball Furia", "Ball Ghiselle",
				"Obrea Spaceship", "Obrea Globular", "Obrea Orqua",
				"Kool 461", "Kool 486", "Kool 585",
				"Shinano WR55", "Shinano WH78", "Shinano WH77C",
				"Campagnala Euro", "Campagnala Neutro", "Campagnala Borah" };
		String categoryA = localizedText(61);
		String categoryB = localizedText(62);
		String[] categories = {
				categoryA, categoryA, categoryA,
				categoryA, categoryA, categoryA,
				categoryB, categoryA, categoryA,
				categoryA, categoryA, categoryA,
				categoryB, categoryB, categoryA,
				categoryB, categoryB, categoryA
		};
		String[] comfortStars = {
				"***", "*****", "***",
				"***", "*****", "***",
				"**", "***", "******",
				"***", "******", "****",
				"***", "*****", "****",
				"****", "***", "******"
		};
		String[] enduranceStars = {
				"*****", "***", "******",
				"**", "***", "******",
				"**", "****", "***",
				"**", "***", "******",
				"***", "****", "******",
				"*", "*****", "****"
		};
		String[] weightStars = {
				"*", "***", "****",
				"*", "*", "*",
				"**", "*", "***",
				"*", "****", "*",
				"*", "**", "**",
				"**", "*", "**"
		};
		int[] weightTotal = {
				300, 300, 200,
				300, 300, 300,
				1300, 1600, 1200,
				2000, 1900, 1900,
				1000, 800, 800,
				900, 900, 900
		};
		screenMode = 0;
		// Totals are reset only when the first category opens, so all three purchases add up.
		if (tourFlagA == 0) {
			GameState.keyCode = 0;
			GameState.keyFlags = 0;
			tourFlagA = (byte) 1;
			if (shopScreen == 1) {
				GameState.skippedPurchases = 0;
				GameState.equipmentSpent = 0;
				GameState.equipmentMountain = 0;
				GameState.equipmentPlain = 0;
				GameState.equipmentTimeTrial = 0;
			}
		}
		clearBackground(graphics);
		int top = 0;
		// Rows are a tenth of the screen height; screens over 200 pixels reserve 40 pixels and
		// start 37 lower.
		int rowH = GameState.screenHeight / 10;
		if (GameState.screenHeight > 200) {
			top = 37;
			rowH = (GameState.screenHeight - 40) / 10;
		}
		graphics.setColor(0x000000);
		GameState.drawText(graphics, localizedText(27 + shopScreen), 2, 2, 0);
		if (GameState.screenHeight > 175) {
			GameState.drawText(graphics, localizedText(17), 2, 2 + rowH * 1, 0);
			GameState.drawText(graphics, GameState.money + "\u20ac", 2, 4 + rowH * 2, 0);
		}
		else {
			GameState.drawText(graphics, localizedText(17) + GameState.money + "\u20ac", 2, 2 + rowH * 1, 0);
		}
		int imageOffset = 32;
		if (GameState.screenWidth > 159) {
			imageOffset = 80;
		}
		switch (shopScreen) {
			case 1: graphics.drawImage(GameState.loadImage(142), GameState.screenWidth - imageOffset, 0, 0); break;
			case 2: graphics.drawImage(GameState.loadImage(143), GameState.screenWidth - imageOffset, 0, 0); break;
			case 3: graphics.drawImage(GameState.loadImage(141), GameState.screenWidth - imageOffset, 0, 0); break;
			default: break;
		}
		// Example: category 2 with tourFlagJ 4 gives item 10.
		int item = shopScreen * 6 - 6 + tourFlagJ;
		graphics.setColor(0x000000);
		GameState.drawText(graphics, names[item], GameState.screenWidth >> 1, top + 1 + rowH * 2, 17);
		graphics.setColor(0xEFC000);
		graphics.fillRect(0, top + rowH * 3, GameState.screenWidth, rowH);
		// The first two categories are sold as packs of 5, the third as a pack of 10; the price
		// shown is per unit.
		String quantityText = "5 x ";
		if (shopScreen == 3) quantityText = "10 x ";
		graphics.setColor(0x000000);
		GameState.drawText(graphics, "< " + quantityText + prices[item] + " \u20ac" + " >", GameState.screenWidth >> 1, top + 2 + rowH * 3, 17);
		graphics.setColor(0x0);
		graphics.drawString(localizedText(31), 2, top + 2 + rowH * 4, 0);
		graphics.drawString(localizedText(32), 2, top + 2 + rowH * 5, 0);
		graphics.drawString(localizedText(33), 2, top + 2 + rowH * 6, 0);
		graphics.drawString("******", GameState.screenWidth - 50, top + 2 + rowH * 4, 0);
		graphics.drawString("******", GameState.screenWidth - 50, top + 2 + rowH * 5, 0);
		graphics.drawString("******", GameState.screenWidth - 50, top + 2 + rowH * 6, 0);
		graphics.setColor(0xffff00);
		graphics.drawString(comfortStars[item], GameState.screenWidth - 50, top + 2 + rowH * 4, 0);
		graphics.drawString(enduranceStars[item], GameState.screenWidth - 50, top + 2 + rowH * 5, 0);
		graphics.drawString(weightStars[item], GameState.screenWidth - 50, top + 2 + rowH * 6, 0);
		// The category and weight rows appear only when ten rows leave space below. Example:
		// height 208 gives rows of 16, which fit; height 130 gives rows of 13, which do not.
		if (GameState.screenHeight > rowH * 10) {
			graphics.setColor(0x0);
			graphics.drawString(categories[item], GameState.screenWidth - 60, top + 2 + rowH * 7, 0);
			graphics.setColor(0x0);
			graphics.drawString(localizedText(34), 2, top + 2 + rowH * 7, 0);
			graphics.drawString(localizedText(35), 2, top + 2 + rowH * 8, 0);
			graphics.drawString(weightTotal[item] + " Gr", GameState.screenWidth - 60, top + 2 + rowH * 8, 0);
		}
		// Bits 2 and 1 step through the six items, wrapping at both ends.
		if ((GameState.keyFlags & 2) != 0) {
			tourFlagJ++;
			if (tourFlagJ > 5) { tourFlagJ = (byte) 0; }
		}
		if ((GameState.keyFlags & 1) != 0) {
			tourFlagJ--;
			if (tourFlagJ < 0) { tourFlagJ = (byte) 5; }
		}
		int quantity = 5;
		if (shopScreen == 3) {
			quantity = 10;
		}
		// Computed again after the move, so the cost and the purchase apply to the newly chosen
		// item.
		item = shopScreen * 6 - 6 + tourFlagJ;
		int cost = prices[item] * quantity;
		graphics.setColor(0x0);
		// The right soft key, which skips the category, is always offered; the purchase text
		// appears only when affordable.
		paintFooterText(graphics, "", localizedText(3));
		if (cost <= GameState.money) paintFooterText(graphics, localizedText(4), "");
		// Star counts are the string lengths, so a six-star item adds 6 to its total.
		if (((GameState.keyFlags & 16) != 0 || (GameState.keyFlags & 32) != 0) && cost <= GameState.money) {
			GameState.equipmentMountain += (byte) enduranceStars[item].length();
			GameState.equipmentPlain += (byte) comfortStars[item].length();
			GameState.equipmentTimeTrial += (byte) weightStars[item].length();
			GameState.money = GameState.money - cost;
			GameState.equipmentSpent = GameState.equipmentSpent + cost;
			shopScreen++;
			if (shopScreen > 3) {
				shopScreen = -1;
				screenMode = 2;
			}
			tourFlagA = 0;
		}
		// Skipping counts in GameState.skippedPurchases and moves on without paying; after the
		// third category the shop closes with screenMode 2.
		if ((GameState.keyFlags & 64) != 0) {
			GameState.skippedPurchases++;
			shopScreen++;
			if (shopScreen > 3) {
				shopScreen = -1;
				screenMode = 2;
			}
			tourFlagA = 0;
		}
		GameState.keyCode = 0;
		GameState.keyFlags = 0;
		GameState.keyRepeat = 0x7F;
	}

	/**
	 * Fills the screen with a vertical gradient in 4-pixel bands, starting from white.
	 */
	public final void clearBackground(Graphics graphics) {
		int remaining = GameState.screenHeight;
		int height = remaining;
		int y = 0;
		int color = 0xffffff;
		while (remaining > 0) {
			graphics.setColor(color);
			graphics.fillRect(0, y, GameState.screenWidth, y + 4);
			// Screens shorter than 160 pixels darken faster. Example: 128 pixels give 32 bands,
			// and the last one is 0xffffff - 31 × 0x040404 = 0x838383.
			if (height < 160) {
				color -= 0x040404;
			} else if ((y & 1) == 0) {
				color -= 0x020202;
			}
			remaining -= 4;
			y += 4;
		}
	}

	/**
	 * Stage presentation. A wide screen shows the route image with a blinking marker and a
	 * scrolling title; otherwise the title is centred. Fire or left closes it with screenMode 1.
	 */
	public final void paintStageScreen(Graphics graphics) {
		// rider marker positions on the map, two points per stage
		short[] route = {65, 6, 65, 6, 65, 6, 79, 9, 92, 16, 109, 16, 105, 21, 99, 43, 103, 49, 107, 73, 112, 77, 118, 91,
				119, 83, 130, 103, 130, 103, 144, 106, 144, 106, 151, 117, 151, 117, 145, 125, 138, 135, 132, 154, 132,
				154, 110, 150, 110, 150, 91, 150, 86, 143, 86, 143, 94, 155, 84, 167, 83, 161, 67, 164, 56, 151, 61,
				161, 65, 153, 74, 139, 78, 134, 65, 112, 58, 111, 65, 112, 87, 58, 93, 52};
		// Indexed by stage. 0 picks the plain description, 1 high mountain and 2 middle mountain.
		byte[] stageTypes = {0, 0, 0, 0, 0, 0, 0, 2, 1, 1, 0, 0, 0, 0, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0};
		screenMode = 0;
		clearBackground(graphics);
		// The setup frame loads the marker and route images and resets the title scroll.
		if (tourFlagA == 0) {
			iconImage = null;
			barImage = null;
			tourFlagA = 1;
			GameState.keyCode = 0;
			GameState.keyFlags = 0;
			GameState.keyRepeat = 127;
			scrollX = 0;
			iconImage = GameState.loadImage(157);
			barImage = GameState.loadImage(156);
			return;
		}
		// Loads the pair again if barImage no longer holds the 165-pixel-wide route image.
		if (barImage.getWidth() != 165) {
			iconImage = GameState.loadImage(157);
			barImage = GameState.loadImage(156);
		}
		String raceType = localizedText(6);
		String description;
		switch (stageTypes[GameState.stageIndex]) {
			case 1:
				description = raceType + localizedText(8);
				break;
			case 2:
				description = raceType + localizedText(9);
				break;
			default:
				description = raceType + localizedText(7);
				break;
		}
		if (GameState.screenWidth > 159 && GameState.stageIndex < 21) {
			// Four route values per stage, so the base is stageIndex × 4. Example: stage 3 reads
			// entries 12-15.
			short point = (short) (GameState.stageIndex << 2);
			int mapY = 14;
			if (GameState.screenHeight < 17) {
				if (GameState.stageIndex > 2) {
					mapY -= 8;
				}
				if (GameState.stageIndex > 3) {
					mapY -= 8;
				}
			}
			graphics.drawImage(barImage, (GameState.screenWidth - barImage.getWidth()) >> 1, 0 + mapY, 0);
			graphics.setColor(0x0);
			graphics.fillRect(0, 0, GameState.screenWidth, GameState.lineHeight + 3);
			graphics.setColor(0xEFC000);
			graphics.fillRect(0, 0, GameState.screenWidth, GameState.lineHeight + 2);
			graphics.setColor(0x0);
			// The title enters from the right edge and moves 4 pixels left per frame, restarting
			// after three screen widths.
			graphics.drawString(stageName(GameState.stageIndex) + " - " + description, GameState.screenWidth - scrollX, 0, 0);
			if (scrollX > GameState.screenWidth * 3) {
				scrollX = 0;
			} else {
				scrollX += 4;
			}
			blinkTick++;
			// Drawn on even ticks only; every 8 ticks the marker switches between the stage's two
			// route points.
			if ((blinkTick & 1) == 0) {
				if ((blinkTick & 0xf) < 8) {
					graphics.drawImage(iconImage, ((GameState.screenWidth - barImage.getWidth()) >> 1) + route[point] - 4, 0 + mapY + route[point + 1] + 4 - 14, 0);
				} else {
					graphics.drawImage(iconImage, ((GameState.screenWidth - barImage.getWidth()) >> 1) + route[point + 2] - 4, 0 + mapY + route[point + 3] + 4 - 14, 0);
				}
			}
		} else {
			graphics.drawImage(backgroundImage, 0, 0, 0);
			graphics.setColor(0x0);
			wrappedLines = GameState.wrapText(stageName(GameState.stageIndex) + " - " + description, GameState.screenWidth - 4);
			GameState.drawLines(graphics, wrappedLines, GameState.screenWidth >> 1, GameState.screenHeight >> 1, 17);
		}
		graphics.setColor(0x0);
		paintFooterText(graphics, GameState.text(19), "");
		// The right soft key back to the menu is offered only once the shop is done.
		if (shopScreen == -1) {
			paintFooterText(graphics, "", localizedText(57));
			if ((GameState.keyFlags & 64) != 0) {
				tourFlagA = 0;
				openScreen(5);
				return;
			}
		}
		if ((GameState.keyFlags & 16) != 0 || (GameState.keyFlags & 32) != 0) {
			iconImage = null;
			barImage = null;
			screenMode = 1;
			stageScreen = -1;
			tourFlagA = 0;
		}
		GameState.keyCode = 0;
		GameState.keyFlags = 0;
		GameState.keyRepeat = 127;
	}

	/**
	 * Draws the loading picture with its caption; source ids 0-6 stand for team, staff, shop, rank
	 * result, fitness, finance and bonus.
	 */
	public final void paintLoadingScreen(Graphics graphics, int screenSource) {
		clearBackground(graphics);
		graphics.drawImage(backgroundImage, 0, 0, 0);
		Image picture = GameState.loadImage(113);
		switch (screenSource) {
			case 0:
			case 5: picture = GameState.loadImage(114); break;
			case 1: picture = GameState.loadImage(116); break;
			case 2: picture = GameState.loadImage(117); break;
			case 3: picture = GameState.loadImage(113); break;
			case 4: picture = GameState.loadImage(115); break;
			case 6: picture = GameState.loadImage(118); break;
			default: break;
		}
		graphics.drawImage(picture, (GameState.screenWidth >> 1) - (picture.getWidth() >> 1), (GameState.screenHeight >> 1) - 32, 0);
		graphics.setColor(0x0);
		graphics.fillRect(0, GameState.screenHeight - 35, GameState.screenWidth, 20);
		graphics.setColor(0xEFC000);
		graphics.fillRect(0, GameState.screenHeight - 34, GameState.screenWidth, 18);
		graphics.setColor(0xffffff);
		// Caption id is source + 10, which matches the text table order, for example 10 for the
		// team choice and 16 for the team bonus.
		GameState.drawText(graphics, localizedText(screenSource + 10), GameState.screenWidth >> 1, GameState.screenHeight - 32, 0x11);
	}

	/**
	 * Sets up a single race: totals and boosts are cleared and the player gets a random one of the
	 * first team's five riders. Only the stage presentation and exit remain pending.
	 */
	public final void startStage(int stageId) {
		resetTourState();
		GameState.riderBoosts[0] = 0;
		GameState.riderBoosts[1] = 0;
		GameState.riderBoosts[2] = 0;
		GameState.riderBoosts[3] = 0;
		GameState.riderBoosts[4] = 0;
		GameState.playerRider = Math.abs(GameState.random.nextInt()) % 5;
		GameState.currentTeam = 0;
		GameState.playerTeam = 1;
		GameState.teamFirstRider = 0;
		shopScreen = -1;
		fitnessScreen = -1;
		financeScreen = -1;
		bonusScreen = -1;
		introScreen = -1;
		staffScreen = -1;
		stageScreen = 1;
		// introDone 1 skips the stage-prize calculation in paintRankRows.
		introDone = 1;
		exitScreen = 1;
		// 127 picks a random stage
		if (stageId == 127) {
			GameState.stageIndex = Math.abs(GameState.random.nextInt()) % 21;
		} else {
			GameState.stageIndex = stageId;
		}
		// The race prompt then runs the two pending sub-screens before the race can start.
		openScreen(24);
	}

	/**
	 * Paints the footer texts directly, without the menu-bar checks of paintFooter. A side passed
	 * as the "" literal is not drawn.
	 */
	public final void paintFooterText(Graphics graphics, String leftText, String rightText) {
		int footerY = GameState.screenHeight - GameState.lineHeight;
		if (leftText != "")
			GameState.drawText(graphics, leftText, 4, footerY, 20);
		if (rightText != "")
			GameState.drawText(graphics, rightText, GameState.screenWidth - 4, footerY, 24);
	}

	public final void paintRiderIcon(Graphics graphics, int x, int y, byte team) {
		Image wheel = GameState.loadImage(122);
		Image body = GameState.loadImage(121);
		Image head = GameState.loadImage(123);
		Image jersey = GameState.loadImage(123);
		// Teams 1-6 pick their own jersey image; any other value reuses the head image.
		switch (team) {
			case 1: jersey = GameState.loadImage(124); break;
			case 2: jersey = GameState.loadImage(125); break;
			case 3: jersey = GameState.loadImage(126); break;
			case 4: jersey = GameState.loadImage(127); break;
			case 5: jersey = GameState.loadImage(128); break;
			case 6: jersey = GameState.loadImage(129); break;
			default: break;
		}
		// wheels
		Painter.drawRegion(graphics, wheel, 0, 0, 13, 13, 0, x - 12, y + 13, 0x14);
		Painter.drawRegion(graphics, wheel, 0, 0, 13, 13, 0, x + 10, y + 13, 0x14);
		Painter.drawRegion(graphics, body, 0, 0, 20, 18, 0, x - 5, y + 4, 0x14);
		// head
		Painter.drawRegion(graphics, head, 0, 0, 17, 12, 0, x, y, 0x14);
		Painter.drawRegion(graphics, jersey, 0, 0, 17, 12, 0, x, y, 0x14);
		graphics.setColor(0x000000);
		graphics.drawLine(0, y + 25, GameState.screenWidth, y + 25);
	}

	/**
	 * Language index 0-5 picks a table, and any other value returns the literal "Bug". Each table
	 * maps textId 3 to its first entry.
	 */
	public final String localizedText(int textId) {
		switch (GameState.language) {
			// EN
			case 0: return textEnglish(textId);
			// FR
			case 1: return textFrench(textId);
			// GE
			case 2: return textGerman(textId);
			// SP
			case 3: return textSpanish(textId);
			// ITA
			case 4: return textItalian(textId);
			// NE
			case 5: return textDutch(textId);
			default:
				return "Bug";
		}
	}

	public final String textFrench(int textId) {
		return new String[]{"Suivant", "Achat", "Vitesse", "Type de Course:", "Plaine.", "Haute montagne.",
				"Moyenne montagne.", "Choix de l'\u00e9quipe", "Choix du 'Staff'", "Choix du mat\u00e9riel",
				"R\u00e9sultat \u00e9tape", "Remise en forme", "R\u00e9sultat financier", "Bonus \u00e9quipe",
				"Budget:", " ", "Kin\u00e9", "Dieteticien", "Logistique", "R\u00e9cup\u00e9ration", "Sprint",
				"Endurance", "Plaine", "Montagne", " ", "Casque:", "Cadre:", "Roue:", "Plaine", "Montagne",
				"C.la montre", "Materiau", "Masse", "Finance:", "Derni\u00e9re d\u00e9pense:", "Mat\u00e9riel:",
				"Dernier Gain:", "Gain:", "Dieteticien:", "Remise en forme:", "Pr\u00e9paration:", "R\u00e9paration",
				"Temps:", "Vous n'avez pas de di\u00e9t\u00e9ticien!", "Vous n'avez pas de masseur!",
				"Vous n'avez pas de logistique!", "% d'energie en plus.", "Valider?", "Etes-vous pr\u00eats?",
				"Courses classique", "Meilleurs temps", "Etape", "Classement", "Continuer", "Menu", "Action", "Passer",
				"Classique", "Carbone", "Aluminium", " "}[textId - 3];
	}

	/**
	 * Holds 61 entries, so valid ids are 3-63. Example: 57 gives "Menu" and 10 gives "Team
	 * selection"; ids outside the range throw ArrayIndexOutOfBoundsException.
	 */
	public final String textEnglish(int textId) {
		return new String[]{"Next", "Purchase", "Speed", "Race Type:", "Plain", "High Mountain",
				"Middle Mountain", "Team selection", "Staff selection", "Equipment selection", "Stage result",
				"Fitness level", "Financial result", "Team bonus", "Budget:", " ", "Physio", "Dietician", "Logistics",
				"Recuperation", "Sprint", "Endurance", "Plain", "Mountain", " ", "Helmet:", "Frame:", "Wheels:",
				"Plain", "Mountain", "Time trial", "Equipment", "Weight", "Finance:", "Last expenditure:", "Equipment:",
				"Last prize money:", "Stage prize:", "Dietician:", "Fitness level:", "Preparation:", "Repairs", "Time:",
				"You don't have a dietician!", "You don't have a masseur!", "You have no logistics manager!",
				"% extra energy.", "Confirm?", "Are you ready?", "Classic races", "Best times", "Stage", "Ranking:",
				"Continue", "Menu", "Action", "Skip", "Classic", "Carbon", "Aluminium", " "}[textId - 3];
	}

	public final String textGerman(int textId) {
		return new String[]{"N\u00e4chste", "Kaufen", "Schnelligkeit", "Streckentyp:", "Ebene", "Hochgebirge",
				"Mittelgebirge", "Teamauswahl", "Wahl des Personals", "Wahl der Ausr\u00fcstung", "Etappenergebnis",
				"Fitnessgrad", "Finanzielles Ergebnis", "Teambonus", "Budget:", "", "Physiospezialist",
				"Di\u00e4tspezialist", "Logistik", "Erholung:", "Sprint:", "Ausdauer:", "Ebene:", "Gebirge:", "",
				"Helm:", "Rahmen:", "R\u00e4der:", "Ebene", "Gebirge", "Zeitrennen", "Ausr\u00fcstung", "Gewicht",
				"Finanzen:", "Letzte Ausgaben:", "Ausr\u00fcstung:", "Letztes Preisgeld:", "Preisgeld:", "Di\u00e4tspezialist:",
				"Fitnessgrad:", "Vorbereitung:", "Reparaturen", "Zeit:",
				"Sie haben keinen Di\u00e4tspezialisten!", "Sie haben keinen Masseur!",
				"Sie haben keinen Logistikmanager!", "% zus\u00e4tzliche Energie.", "Best\u00e4tigen?", "Sind Sie bereit?",
				"Klassische Rennen", "Bestzeiten", "Etappe", "Rangliste:", "Weiter", "Men\u00fc", "Action",
				"N\u00e4chstes", "Klassische", "Carbon", "Aluminium", " "}[textId - 3];
	}

	public final String textSpanish(int textId) {
		return new String[]{"Siguiente", "Compra", "Velocidad", "Tipo de carrera:", "Llano", "Alta monta\u00f1a",
				"Monta\u00f1a media", "Selecci\u00f3n de equipo", "Selecci\u00f3n de plantilla",
				"Selecci\u00f3n de material", "Resultado de la etapa", "Estado de forma", "Resultado financiero",
				"Bonificaci\u00f3n equipo", "Finanzas:", "", "Fisioterapeuta", "Dietista", "Log\u00edstica",
				"Recuperaci\u00f3n", "Esprint", "Resistencia", "Llano", "Monta\u00f1a", "", "Casco:", "Cuadro:",
				"Ruedas:", "Llano", "Monta\u00f1a", "Contrarreloj", "Material", "Peso", "Fondos:", "\u00daltimo gasto:",
				"Material:", "\u00daltima ganancia:", "Ganancia:", "Dietista:", "Estado de forma:", "Preparaci\u00f3n:",
				"Reparaciones", "Tiempo:", "\u00a1No tienes dietista!", "\u00a1No tienes masajista!",
				"\u00a1No tienes director de log\u00edstica!", "% de energ\u00eda extra.", "\u00bfConfirmar?", "\u00bfPreparado?",
				"Carreras cl\u00e1sicas", "Mejores tiempos", "Etapa", "Clasificaci\u00f3n:", "Continuar", "Men\u00fa",
				"Acci\u00f3n", "Saltar", "Cl\u00e1sicas", "Carbono", "Aluminio", " "}[textId - 3];
	}

	public final String textDutch(int textId) {
		return new String[]{"Volgende", "Aankopen", "Snelheid", "Racetype:", "Vlak", "Bergachtig", "Heuvelachtig",
				"Team selecteren", "Medewerkers", "Materiaal selecteren", "Etapperesultaat", "Fitheidsniveau",
				"Financieel resultaat", "Teambonus", "Budget:", " ", "Fysio", "Di\u00ebtist", "Logistieke", "Herstel:",
				"Sprint:", "Weerstand:", "Vlak:", "Bergachtig:", " ", "Helm:", "Frame:", "Banden:", "Vlak",
				"Bergachtig", "Tijdrit", "Materiaal", "Gewicht", "Financie\u00ebn:", "Laatste uitgaves:", "Materiaal:",
				"Laatste prijzengeld:", "Prijzengeld:", "Di\u00ebtist:", "Fitheidsniveau:", "Voorbereiding:",
				"Reparaties", "Tijd:", "Je hebt geen di\u00ebtist!", "Je hebt geen masseur!",
				"Je hebt geen logistieke manager!", "% extra energie.", "Bevestigen?", "Klaar?", "Klassiekers", "Beste tijden",
				"Etappe", "Klassement:", "Doorgaan", "Menu", "Actie", "Springen", "Klassiekers", "Koolstof",
				"Aluminium", " "}[textId - 3];
	}

	public final String textItalian(int textId) {
		return new String[]{"Avanti", "Compra", "Velocit\u00e0", "Tipo di corsa:", "Pianura", "Alta montagna",
				"Montagna", "Scelta della squadra", "Scelta dello 'Staff'", "Scelta del materiale", "Risultato tappa",
				"Recupero forma", "Fondi", "Bonus squadra", "Budget:", "", "Fisioterapista", "Dietologo", "Logistica",
				"Recupero", "Sprint", "Resistenza", "Pianura", "Montagna", "", "Casco:", "Telaio:", "Ruote:", "Pianura",
				"Montagna", "Cronometro", "Materiali", "Peso", "Totale:", "Ultima spesa:", "Materiale:",
				"Ultima vittoria:", "Vittoria:", "Dietologo:", "Recupero forma:", "Preparazione tappa:", "Riparazione",
				"Tempi:", "Non disponi di un dietologo!", "Non disponi di massaggiatore!", "Non disponi di logistica!",
				"% di energia in pi\u00f9.", "Convalidare?", "Sei pronto?", "Corsa classica", "Tempi migliori", "Tappa",
				"Classifica:", "Continua", "Menu", "Azione", "Saltare", "Classica", "Carbonio", "Alluminio", " "}[textId - 3];
	}

	/**
	 * Id 0 gives the about text, 1 help, 2 the main-menu message and 3 the rider-selection intro;
	 * any id other than 1-3 falls back to about.
	 */
	public final String aboutOrHelpText(int textId) {
		if (textId == 1)
			return GameState.text(59);
		else if (textId == 2)
			return GameState.text(60);
		else if (textId == 3)
			return GameState.text(58);
		else
			return aboutText();
	}

	/**
	 * About message in the current language; an unknown index returns "Bug".
	 */
	public final String aboutText() {
		switch (GameState.language) {
			// EN
			case 0:
				return "About:\nTour de France - official game for mobile phones.\nCopyright  Example Events copyright  Example Games 2007.\nIf you experience any technical problems, please contact: support@games.example.";
			// FR
			case 1:
				return "A propos de :\nTour de France - jeu officiel sur mobile.\nCopyright Example Events copyright Example Games 2007.\nEn cas de probl\u00e8me technique, pri\u00e8re de contacter support@games.example.";
			// GE
			case 2:
				return "\u00dcber das Spiel:\nTour de France - offizielles Handyspiel. Copyright Example Events Copyright Example Games 2007. Bei technischen Problemen schreiben Sie bitte an support@games.example.";
			// SP
			case 3:
				return "Acerca de:\nTour de France - juego oficial para tel\u00e9fonos m\u00f3viles. Copyright Example Events Copyright Example Games 2007. En caso de problemas t\u00e9cnicos contacte por favor con: support@games.example.";
			// ITA
			case 4:
				return "Informazioni:\nTour de France - gioco ufficiale per telefono cellulare. Copyright Example Events Copyright Example Games 2007. Per qualsiasi problema tecnico contattare: support@games.example.";
			// NE
			case 5:
				return "Betreffende spel:\nTour de France - het offici\u00eble spel voor mobiele telefoons. Copyright Example Events Copyright Example Games 2007. Heb je technische problemen, neem dan contact op via: support@games.example.";
			default:
				return "Bug";
		}
	}

	/**
	 * Builds a stage label. stageWords is indexed by the language code, and routes holds 21 tour
	 * stages followed by the four classics.
	 */
	public final String stageName(int stage) {
		String[] stageWords = {"Stage", "Etape", "Etappe", "Etapa", "Tappa", "Etappe"};
		String[] routes = {"8 km - Londres -> Londres", "203 km - Londres -> Canterbury", "167 km - Dunkerque -> Gand",
				"236 km - Waregem -> Compi\u00e8gne", "190 km - Villers-Cotter\u00eats -> Joigny",
				"184 km - Chablis -> Autun", "200 km - Semur-en-Auxois -> Bourg-en-Bresse",
				"197 km - Bourg-en-Bresse -> Le Grand-Bornand", "165 km - Le Grand-Bornand -> Tignes",
				"161 km - Val-d'Is\u00e8re -> Brian\u00e7on", "229 km - Tallard -> Marseille",
				"180 km - Marseille -> Montpellier", "179 km - Montpellier -> Castres", "54 km - Albi -> Albi",
				"197 km - Mazamet -> Plateau-de-Beille", "196 km - Foix -> Loudenvielle - Le Louron",
				"218 km - Orthez -> Gourette - Col d'Aubisque", "188 km - Pau -> Castelsarrasin",
				"210 km - Cahors -> Angoul\u00eame", "55 km - Cognac -> Angoul\u00eame",
				"130 km - Marcoussis -> Paris Champs-\u00c9lys\u00e9es", "245 km - Paris -> Lille",
				"253 km - Paris -> Roubaix", "246 km - Li\u00e8ge -> Bastogne -> Li\u00e8ge",
				"220 km - La Fl\u00e8che Wallonne"};
		String name;
		// In tour mode the label gets the localized word and a 1-based number. Example: stage 4 in
		// English reads "Stage 5 - " followed by its route.
		if (gameMode == 1) {
			name = stageWords[GameState.language] + " " + (stage + 1) + " - " + routes[stage];
		} else {
			name = routes[stage];
		}
		return name;
	}
}
