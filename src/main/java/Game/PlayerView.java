/*
 * Runs one stage of a cycling race. It loads a stage's terrain and images, spawns 35 racers in
 * seven teams of five, moves and ranks them, and draws the parallax backdrop, track, riders,
 * scenery, bottom menu and HUD. setLevel must run before update or render, because it builds
 * racers, drawOrder, racersByPosition, checkpoints and trackTerrain, which both of them read.
 * render turns key presses into pendingCommand, and the next update applies it to playerRacer.
 * Many fields are static or live in GameState (times, points, boosts, key bits), so they outlast
 * one instance. Positions, heights, speeds and energy are 16.16 fixed-point.
 */
package Game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlayerView {

	private static int menuHeight;							//height of the bottom menu bar
	private static int meterWidth;							//width of the progress meter in the hud
	public static byte detailLevel = 2;					//0 on small screens, 2 otherwise
	public static byte tick = 0;							//frame counter
	public static byte levelIndex = 0;						//current level index
	/**
	 * Incremented on every update call; a rider switch needs it above 10, and the switch resets it
	 * to 0.
	 */
	public static int idleCounter = 0;
	/**
	 * Incremented each render; set to 15 on key actions and decremented when a menu image is first
	 * loaded.
	 */
	public static byte animTimer = 14;
	/**
	 * Incremented each render; tickRacers advances energy only when its low four bits are zero
	 * (every 16 frames). loadImages sets it to 14, so the first advance comes two frames into the
	 * stage.
	 */
	public static byte frameTimer = 14;
	/**
	 * Parity selects the bottom menu. Even shows the action menu and discards commands; odd shows
	 * the back menu and turns keys into commands.
	 */
	public static byte toggleCount = 0;
	/**
	 * Set when the menu key is first seen and cleared once it is released, so holding the key
	 * toggles the menu only once. While it is set, pound and star do not change the rating.
	 */
	public static byte pressLatch = 0;
	public static int selectedIndex = 127;						//index of the currently selected rider
	/**
	 * Command 1 to 5 chosen in render from a key press; update applies it to playerRacer and
	 * clears it.
	 */
	public static byte pendingCommand = 0;
	/**
	 * Countdown for the standings overlay drawn by drawHints; pressing key 0 while it runs cancels
	 * it.
	 */
	public static byte menuTimer = 0;
	/**
	 * -400 marks the popup as idle. Once started it moves 6 px per drawScenery call from -60 until
	 * it passes screenWidth.
	 */
	private int popupX = -400;
	/**
	 * Frames to wait before the popup image loads or the popup may start; it is set to 200 after a
	 * pass ends or when sloped ground refuses a start.
	 */
	private int popupDelay = 50;
	/**
	 * 0, 2 or 3, copied from the stage's scenery type. Picks which equipment levels grant the
	 * player's team energy in advanceRacers; 2 also hides markers and the popup, and 2 or 3 swaps
	 * the popup image.
	 */
	public static byte bonusType = 0;
	/**
	 * 1 when the player has at least 300012 energy and is less than 84000000 fixed units (about
	 * 1282 px) from finishX; command 5 needs it.
	 */
	private byte nearFinish = 0;
	/**
	 * Also converts pixels to kilometres for the HUD's remaining distance.
	 */
	private int stageLength = 0;							//in km
	private int pace = 0;									//time added per frame
	public Image horizonImage;
	public Image hillImage;
	public Image groundImage;
	public Image popupImage;
	public Image barImage;
	public Image actionLabel = null;
	public Image backLabel = null;
	public Image fenceImage;								//fence
	/**
	 * Set back to 300 whenever the player switches riders; raceFlag is cleared if it had dropped
	 * below 300.
	 */
	public int distanceLimit = 300;
	public byte raceFlag = 1;
	public Image markerImage;
	public Image crowdFrameA = null;					   	//animated audience bg part
	public Image crowdFrameB = null;					   	//animated audience bg part
	public Image spectatorImage = null;
	public Image progressBar;
	public Image playerIcon;
	public Image digitsImage;
	/**
	 * Seventeen slots, but loadImages fills only indices 1 to 13; 0 and 14 to 16 stay null.
	 */
	public Image[] rankImages;
	public Image startImage;
	public Image cursorImage;
	public Actor[] racers;
	public Actor[] drawOrder;								//sorted by height for drawing
	public Racer[] racersByPosition;						//sorted by track position
	/**
	 * Slot 0 holds the time leader, 2 the climb leader and 3 the points leader, or null before any
	 * stage time exists. Slot 1 is always racers[5].
	 */
	public Actor[] podium;
	public Racer playerRacer;
	public int[] checkpoints;							//x coordinates of the checkpoints
	public int horizonY;
	public int timeElapsed;									//race time used for ranking
	/**
	 * Points for places 0 to 18 at each checkpoint on stages with a green lineColor; places past
	 * the end of the array score 0.
	 */
	private static byte[] sprintPoints = {35, 30, 26, 24, 22, 20, 18, 16, 14, 12, 10, 8, 7, 6, 5, 4, 3, 2, 1};
	private static byte[] climbPoints = {40, 35, 30, 26, 22, 18, 16, 14, 12, 10, 8, 6, 4, 2, 1};
	/**
	 * Refers to the GameState totals array itself, so checkpoint points go straight into the
	 * standings that carry over between stages.
	 */
	public int[] positionPoints;							//points per racer
	public byte[] placePoints;
	public int startX;								//start-line x
	public int finishX;								//finish-line x
	/**
	 * Zero-based index of playerRacer in racersByPosition, refreshed every eighth tick.
	 */
	public static int playerPlace;
	/**
	 * Two bytes per 32 px tile: the even byte is the unsigned height and the odd byte holds flags,
	 * where bit 0x02 marks a checkpoint.
	 */
	public byte[] trackTerrain;						//terrain heights
	public int trackLength;							//track length in pixels
	private int totalTrackHeight;							//combined height of the background layers
	public int screenWidth;
	public int screenHeight;
	/**
	 * Left edge of the view in track pixels, 24 px behind the player and clamped to 0..trackLength
	 * - screenWidth.
	 */
	public int cameraX;
	public byte canRequestSkip = 0;					//set when an unfinished teammate is ahead of the player
	/**
	 * screenWidth is still 0 when the constructor runs, so the size is always copied from
	 * GameState. Screens at least 160 px wide get the taller menu and full detail. Registering
	 * this view as Actor.owner lets actors reach it until release clears it.
	 */
	public PlayerView() {
		if (screenWidth == 0) {
			screenWidth = GameState.screenWidth;
			screenHeight = GameState.screenHeight;
		}
		detailLevel = 0;
		menuHeight = 42;
		if (GameState.screenWidth >= 160) {
			menuHeight = 44;
			detailLevel = 2;
		}
		meterWidth = 42;
		Actor.owner = this;
	}
	public final void release() {
		Actor.owner = null;
	}
	/**
	 * The level argument selects a six-int row of levelConfig. The animation timers are reset
	 * before the images load. levelIndex 0 uses fixed hill and ground images in place of the
	 * row's. render needs totalTrackHeight and the offsets set here.
	 */
	private final void loadImages(int level) {
		toggleCount = 0;
		animTimer = 14;
		frameTimer = 14;
		pressLatch = 0;
		// Row offset; for example level 2 gives cfg 12, which reads 96, 97, 98 as image ids, -52
		// and -30 as offsets, and 0x316331 as the track colour.
		int cfg = level * 6;
		rankImages = new Image[17];
		rankImages[1] = GameState.loadImage(124);
		rankImages[2] = GameState.loadImage(125);
		rankImages[3] = GameState.loadImage(126);
		rankImages[4] = GameState.loadImage(127);
		rankImages[5] = GameState.loadImage(128);
		rankImages[6] = GameState.loadImage(129);
		rankImages[7] = GameState.loadImage(130);
		rankImages[8] = GameState.loadImage(131);
		rankImages[9] = GameState.loadImage(132);
		rankImages[13] = GameState.loadImage(123);
		rankImages[12] = GameState.loadImage(122);
		rankImages[10] = GameState.loadImage(121);
		rankImages[11] = GameState.loadImage(154);
		markerImage = GameState.loadImage(133);
		popupImage = null;
		// Switches on levelIndex, which setLevel has already set, not on the sprite-set argument.
		switch (levelIndex) {
			case 0:
				horizonImage = GameState.loadImage(levelConfig[cfg + 0]);
				hillImage = GameState.loadImage(109);
				groundImage = GameState.loadImage(102);
				break;
			default:
				horizonImage = GameState.loadImage(levelConfig[cfg + 0]);
				hillImage = GameState.loadImage(levelConfig[cfg + 1]);
				groundImage = GameState.loadImage(levelConfig[cfg + 2]);
		}
		skyOffset = levelConfig[cfg + 3];
		groundOffset = levelConfig[cfg + 4];
		trackColor = levelConfig[cfg + 5];
		// render subtracts this stack height so that the backdrop layers end near the middle of
		// the play area.
		totalTrackHeight = horizonImage.getHeight() + skyOffset + hillImage.getHeight() + groundOffset + groundImage.getHeight();
		startImage = GameState.loadImage(138);
		cursorImage = GameState.loadImage(139);
		barImage = GameState.loadImage(134);
		fenceImage = GameState.loadImage(135);
		progressBar = GameState.loadImage(136);
		playerIcon = GameState.loadImage(137);
		digitsImage = GameState.loadImage(146);
	}
	/**
	 * Uses three ints of stageConfig per level: the terrain resource id first and the scenery type
	 * third. level must be 0 to 24 to index stageLengths and stageConfig.
	 */
	public final void setLevel(int level) {
		short[] stageLengths = {
			8, 203, 167, 236, 190, 184, 200, 197, 165, 161, 229, 180,
			179, 54, 197, 196, 218, 188, 210, 55, 130, 245, 253, 246, 220
		};
		levelIndex = (byte) level;
		stageLength = stageLengths[level];
		int cfg = level * 3;
		byte spriteSet = 0;
		lineColor = 0xff0000;
		// Scenery type 1 gives sprite set 2 and bonus 2, and type 2 gives set 3 and bonus 3.
		// Otherwise odd levels use set 1, even levels set 0 and level 20 set 4. For example, level
		// 5 is type 0, so it uses set 1 and a green line.
		switch (stageConfig[cfg + 2]) {
			case 1:
				spriteSet = 2;
				bonusType = 2;
				break;
			case 2:
				spriteSet = 3;
				bonusType = 3;
				break;
			default:
				bonusType = 0;
				if (level != 20) {
					spriteSet = (byte) (level & 1);
				} else {
					spriteSet = 4;
				}
				lineColor = 0xff00;
		}
		// A green line marks a sprint stage, which scores sprint points into riderPoints; any
		// other stage scores climb points into riderClimbPoints.
		if (lineColor == 0xff00) {
			placePoints = sprintPoints;
			positionPoints = GameState.riderPoints;
		} else {
			placePoints = climbPoints;
			positionPoints = GameState.riderClimbPoints;
		}
		loadImages(spriteSet);
		try {
			// The stream holds a short tile count followed by two bytes per tile.
			ByteArrayInputStream bais = new ByteArrayInputStream(GameState.loadBytes(stageConfig[cfg]));
			DataInputStream dis = new DataInputStream(bais);
			short terrainSize = dis.readShort();
			// Worked left to right with integer division. For stageLength 200, 400 tiles and
			// speedSetting 4: 525*200/400 = 262, times 1 = 262 per frame. Lower speed settings
			// multiply it up.
			pace = 21 * 25 * stageLength / terrainSize * (5 - GameState.speedSetting);
			trackTerrain = new byte[terrainSize << 1];
			dis.read(trackTerrain);
			// 400 tiles make a 12800 px track with the start at 32 and the finish at 12768.
			trackLength = (trackTerrain.length >> 1) * 32;
			startX = 32;
			finishX = trackLength - 32;
		} catch (Exception e) {
			// Any read failure becomes an unchecked exception, so stage setup stops here.
			throw new RuntimeException("Unable to load: " + e);
		}
		// The buffer holds 16 entries, so a stage may flag at most 16 checkpoint tiles.
		int[] checkpointBuffer = new int[16];
		int checkpointAmount = 0;
		for (int i = 0; i < trackTerrain.length; i += 2) {
			if ((trackTerrain[i + 1] & 2) != 0) {
				// Tile index times 32 is the tile's left x in pixels.
				checkpointBuffer[checkpointAmount] = (short) ((i >> 1) * 32);
				checkpointAmount++;
			}
		}
		// finishX is appended as the last entry, so passing the last checkpoint means finishing
		// the stage.
		checkpoints = new int[checkpointAmount + 1];
		int i = 0;
		for (; i < checkpointAmount; i++) {
			checkpoints[i] = checkpointBuffer[i];
		}
		checkpoints[i] = finishX;
		//generate racers
		int spacing = 40;
		int riderCounter = 0;
		int pointsLeader = 0;
		int climbLeader = 0;
		int timeLeader = 0;
		byte teamRider = 0;
		racers = new Actor[35];

		// Team 0 starts 40 px behind zero and each rider after it is placed another 40 px back, or
		// 120 px on stages of 80 km or less. The player's team restarts at -40, so it lines up at
		// the front with team 0.
		for (int r = 0, position = -(spacing << 16); r < 7; r++) {
			if (r == GameState.playerTeam - 1) {
				position = -(spacing << 16);
			}
			for (int c = 0; c < 5; c++) {
				Racer racer = new Racer();
				racers[riderCounter] = racer;
				racer.index = (byte) riderCounter;
				racer.position = position;
				// On long stages nextInt() % 64 gives a height from -63 to 63; on short stages
				// every rider rides at 32.
				if (stageLengths[levelIndex] > 80) {
					racer.height = (GameState.random.nextInt() % 64) << 16;
				} else {
					racer.height = 32 << 16;
				}
				racer.speed = 6 << 16;
				racer.row = (byte) r;
				if (r == GameState.playerTeam - 1 && levelIndex > 20) {
					racer.row = 7;
				}
				// Player riders carry energy over from the last stage. The boost grows by 10 for
				// each full 100 (47 stays 47, 120 becomes 130), and energy becomes boost + 6
				// units.
				if (r == GameState.playerTeam - 1 && GameState.riderBoosts[0] != 0) {
					GameState.riderBoosts[teamRider] += GameState.riderBoosts[teamRider] / 100 * 10;
					racer.energy = (GameState.riderBoosts[teamRider] + 6) << 16;
					teamRider++;
				} else {
					racer.energy = 50 << 16;
				}
				// Bit 1 marks an active actor; update and render process only actors that have it.
				racer.flags |= 1;
				racer.team = (byte) r;
				racer.state = 1;
				racer.timer = 0;
				// A stage time of zero means the rider has not finished. The rider switch, menu
				// and scoreboard all rely on this.
				GameState.stageTimes[riderCounter] = 0;
				// Strict comparisons keep the lowest index on ties.
				if (GameState.riderClimbPoints[riderCounter] > GameState.riderClimbPoints[climbLeader]) {
					climbLeader = riderCounter;
				}
				if (GameState.riderPoints[riderCounter] > GameState.riderPoints[pointsLeader]) {
					pointsLeader = riderCounter;
				}
				if (GameState.riderTimes[riderCounter] < GameState.riderTimes[timeLeader]) {
					timeLeader = riderCounter;
				}
				riderCounter++;
				if (stageLengths[levelIndex] > 80) {
					position -= (spacing << 16);
				} else {
					position -= (spacing << 16) * 3;
				}
			}
		}
		// With no points awarded yet, the time leader also takes the points and climb roles.
		if (GameState.riderPoints[pointsLeader] == 0) {
			pointsLeader = timeLeader;
		}
		if (GameState.riderClimbPoints[climbLeader] == 0) {
			climbLeader = timeLeader;
		}
		podium = new Actor[4];
		// Rows are assigned in the order points, climb, time, so a rider who leads more than one
		// table ends on row 7.
		if (GameState.riderTimes[0] != 0) {
			((Racer) racers[pointsLeader]).row = 9;
			((Racer) racers[climbLeader]).row = 8;
			((Racer) racers[timeLeader]).row = 7;
			podium[3] = racers[pointsLeader];
			podium[2] = racers[climbLeader];
			podium[0] = racers[timeLeader];
		} else {
			podium[0] = null;
			podium[2] = null;
			podium[3] = null;
		}
		podium[1] = racers[5];
		playerRacer = (Racer) racers[GameState.playerRider];
		playerRacer.height = 32 << 16;
		drawOrder = new Actor[racers.length];
		for (int t = 0; t < drawOrder.length; t++) {
			drawOrder[t] = racers[t];
		}
		racersByPosition = new Racer[35];
		for (int q = 0; q < 35; q++) {
			racersByPosition[q] = (Racer) racers[q];
		}
	}
	public final void reset() {
		cameraX = 0;
		timeElapsed = 0;
	}
	/**
	 * Insertion sort by ascending height, so actors with lower height are drawn first and appear
	 * behind. It costs little because the order changes only slightly between sorts.
	 */
	private final void sortByY() {
		for (int i = 1; i < drawOrder.length; i++) {
			for (int j = i; (j > 0) && (drawOrder[j].height < drawOrder[j - 1].height); j--) {
				Actor tmp = drawOrder[j];
				drawOrder[j] = drawOrder[j - 1];
				drawOrder[j - 1] = tmp;
			}
		}
	}
	/**
	 * Insertion sort by descending position, so index 0 is the leader; ties keep their previous
	 * order.
	 */
	private final void sortByPosition() {
		for (int i = 1; i < racersByPosition.length; i++) {
			for (int j = i; (j > 0) && (racersByPosition[j].position > racersByPosition[j - 1].position); j--) {
				Racer tmpj = racersByPosition[j];
				racersByPosition[j] = racersByPosition[j - 1];
				racersByPosition[j - 1] = tmpj;
			}
		}
	}
	/**
	 * Runs one simulation frame in this order: clock and time, random events, the player's
	 * command, actor updates, re-sorting, checkpoint scoring, rider switching and the camera,
	 * which ends the stage once the finished player's view reaches the track end.
	 */
	public final void update() {
		tick++;
		timeElapsed += pace;
		// The clock advances by 1, 2, 3, 4 in turn, 10 per four ticks.
		GameState.clock += (tick & 3) + 1;
		int condition = 0;
		// A lower logisticsLevel uses a shorter mask, so the 60-frame state 7 event can fire more
		// often. Because the clock moves in steps of 1 to 4, one cycle can step past the value
		// 128.
		if (playerRacer.timer == 0 && GameState.logisticsLevel < 3) {
			condition = 0;
			switch (GameState.logisticsLevel) {
				case 0:
					if ((GameState.clock & 4095) == 128) {
						condition = 1;
					}
					break;
				case 1:
					if ((GameState.clock & 8191) == 128) {
						condition = 1;
					}
					break;
				case 2:
					if ((GameState.clock & 16383) == 128) {
						condition = 1;
					}
					break;
			}
			if (condition == 1) {
				playerRacer.state = 7;
				playerRacer.timer = 60;
			}
		}
		if ((GameState.clock & 254) == 5 && playerRacer.timer == 0) {
			playerRacer.state = 6;
			playerRacer.timer = 60;
		}
		if (playerRacer.state < 6 || playerRacer.state == 2) {
			// 1 resumes state 1; 2 enters state 2 for 80 frames unless already in it; 3 needs
			// 300012 energy and adds 8 px/frame (524288); 4 enters state 4 for 60 frames; 5 needs
			// nearFinish and adds 9 px/frame (589824).
			switch (pendingCommand) {
				case 1:
					playerRacer.state = 1;
					break;
				case 2:
					if (playerRacer.state != 2) {
						playerRacer.state = 2;
						playerRacer.timer = 80;
					}
					break;
				case 3:
					if (playerRacer.energy >= 300012) {
						playerRacer.state = 3;
						playerRacer.speed += 524288;
						playerRacer.timer = 0;
					}
					break;
				case 4:
					playerRacer.state = 4;
					playerRacer.timer = 60;
					break;
				case 5:
					if (nearFinish == 1) {
						playerRacer.state = 5;
						playerRacer.speed += 589824;
						playerRacer.timer = 0;
					}
					break;
			}
		}
		// A command acts once; clearing keyBits also stops the same press from switching riders in
		// this frame.
		if (pendingCommand != 0) {
			pendingCommand = 0;
			GameState.keyBits = 0;
		}
		//more update passes per frame on lower difficulty values
		byte passes = 1;
		if (GameState.speedSetting == 3) {
			passes = 2;
		}
		if (GameState.speedSetting == 2) {
			passes = 3;
		}
		if (GameState.speedSetting == 1) {
			passes = 4;
		}
		while (passes > 0) {
			Actor actor = null;
			for (int a = 0; a < racers.length; a++) {
				actor = racers[a];
				if ((actor.flags & 1) != 0) {
					actor.update();
				}
			}
			passes--;
		}
		Racer racer;
		if ((tick & 3) == 0) {
			sortByY();
			sortByPosition();
		}
		// Scores every eighth tick by place. A racer still behind startX is held at speed 15 until
		// it crosses.
		if ((tick & 7) == 0) {
			for (int t = 0; t < racersByPosition.length; t++) {
				racer = racersByPosition[t];
				if (racer == playerRacer) {
					playerPlace = t;
				}
				byte r = racer.index;
				if ((racer.position >> 16) < startX) {
					racer.speed = 15 << 16;
				} else if (
					racer.checkpoint <= checkpoints.length - 1
					&& (racer.position >> 16) >= checkpoints[racer.checkpoint]) {
					byte s = 0;
					if (t < placePoints.length) {
						s = placePoints[t];
					}
					positionPoints[r] += s;
					racer.checkpoint++;
					if (racer.checkpoint == checkpoints.length) {
						int q = (racer.position - (finishX << 16)) / (racer.speed >> 8);
						GameState.stageTimes[r] = timeElapsed - ((((100 * (q >> 1)) >> 8)));
					}
				}
			}
		}
		// The left operand runs first, so idleCounter counts every call. Key bit 1 steps back and
		// bit 2 forward, wrapping inside currentTeam's five indices.
		if ((idleCounter++ > 10) && 0 != ((GameState.keyBits & 1) | (GameState.keyBits & 2))) {
			do {
				int p = playerRacer.index;
				if ((GameState.keyBits & 1) != 0) {
					p--;
					if (p < (5 * GameState.currentTeam)) {
						p = ((5 * (GameState.currentTeam + 1))) - 1;
					}
				}
				if ((GameState.keyBits & 2) != 0) {
					p++;
					if (p >= (5 * (GameState.currentTeam + 1))) {
						p = (GameState.currentTeam * 5);
					}
				}
				playerRacer = (Racer) racers[p];
			} while (GameState.stageTimes[playerRacer.index] != 0);
			idleCounter = 0;
			// A real switch resets the popup and distanceLimit.
			if (GameState.playerRider != playerRacer.index) {
				if (distanceLimit < 300) {
					raceFlag = 0;
				}
				distanceLimit = 300;
				popupX = -400;
			}
			GameState.playerRider = playerRacer.index;
		}
		selectedIndex = playerRacer.index;
		cameraX = (playerRacer.position >> 16) - 24;
		int scroller = trackLength - screenWidth;
		// At the track end the camera stops. If the player has finished, every racer behind is
		// given the player's time plus its gap in pixels (a rider 40 px back at 5000 gets 5040),
		// is credited with the points for any checkpoints it has not reached, and the stage times
		// are added to the totals before the state changes.
		if (cameraX > scroller) {
			cameraX = scroller;
			if (GameState.stageTimes[playerRacer.index] != 0) {
				int q = GameState.stageTimes[playerRacer.index];
				for (int t = playerPlace + 1; t < racersByPosition.length; t++) {
					racer = racersByPosition[t];
					q += ((racersByPosition[t - 1].position - racer.position) >> 16);
					GameState.stageTimes[racer.index] = q;
					while (racer.checkpoint < checkpoints.length) {
						if (t < placePoints.length) {
							positionPoints[racer.index] += placePoints[t];
						}
						racer.checkpoint++;
					}
				}
				for (int t = 0; t < 35; t++) {
					GameState.riderTimes[t] += GameState.stageTimes[t];
				}
				GameState.raceTimer = 0;
				GameState.nextState = 26;
			}
		} else {
			if (cameraX < 0) {
				cameraX = 0;
			}
		}
	}
	/**
	 * Converts a pixel x to a tile index clamped to the terrain; with 400 tiles, x 12800 gives 399
	 * and a negative x gives 0.
	 */
	public final int tileIndex(int positionX) {
		int i = positionX / 32;
		if (i < 0) {
			i = 0;
		}
		if (i >= (trackTerrain.length >> 1)) {
			i = (trackTerrain.length >> 1) - 1;
		}
		return i;
	}
	/**
	 * Height step from the previous tile, read as unsigned bytes; tile 0 is compared with itself
	 * and gives 0. For example, heights 10 then 11 give 1.
	 */
	public final int slopeAt(int tileIndex) {
		byte x = 0;
		if (tileIndex == 0) {
			x = trackTerrain[0];
		} else {
			x = trackTerrain[(tileIndex - 1) << 1];
		}
		int nextSlope = trackTerrain[(tileIndex << 1)] & 255;
		int prevSlope = x & 255;
		return nextSlope - prevSlope;
	}
	/**
	 * Only steps of exactly ±1 tilt the start of the track strip; at x%32 = 20 a slope of 1 gives
	 * 5 and -1 gives -5, while any other step gives 0.
	 */
	public final int slopeOffset(int midX) {
		int x = 0;
		switch (slopeAt(tileIndex(midX))) {
			case (0):
				break;
			case (1):
				x = ((midX % 32)) >> 2;
				break;
			case (-1):
				x = -(((midX % 32)) / 4);
				break;
		}
		return x;
	}
	/**
	 * Interpolates inside a tile from the previous tile's height to this tile's, in steps of 8 px
	 * per unit. For a height of 12 and slope 1, x%32 = 0 gives 88 (the previous 11*8) and x%32 =
	 * 16 gives 92.
	 */
	public final int heightAt(int a) {
		if (a < 0) {
			a = 0;
		} else {
			if (a >= (trackTerrain.length >> 1) * 32) {
				a = (trackTerrain.length >> 1) * 32 - 1;
			}
		}
		int q = tileIndex(a);
		return ((int) ((trackTerrain[q << 1] & 255) << 3) - (slopeAt(q) * (8 - ((a % 32)) / 4)));
	}
	/**
	 * Screen y offset of point a against the camera's left edge; higher ground returns a negative
	 * value, so it is drawn further up.
	 */
	public final int relativeHeight(int a) {
		int f = heightAt(cameraX);
		int b = heightAt(a);
		return -(b - f);
	}
	/**
	 * With firstDivisor 0, it starts from the largest power of ten no greater than number, below a
	 * million. For 347 it draws 3, 4, 7 as 4 px glyphs on a 5 px pitch and returns 3; 0 draws
	 * nothing and returns 0.
	 */
	private final int drawDigits(Graphics g, int number, int firstDivisor, int x, int y) {
		int b = firstDivisor;
		if (firstDivisor == 0) {
			b = 1000 * 1000;
			while (b > number) {
				b /= 10;
			}
		}
		int width = 0;
		while (b != 0) {
			int d = number / b;
			number = number % b;
			Painter.drawRegion(g, digitsImage, d * 4, 0, 4, 5, Sprite.TRANS_NONE, x, y, 0x14);
			width++;
			b /= 10;
			x += 5;
		}
		return width;
	}
	/**
	 * Draws one 32 px column of tile i: the bar strip, the image below it, grey fill down to the
	 * menu, and the start, finish and checkpoint lines. Slopes -1, 0 and 1 pick strip x 0, 32 and
	 * 64. It returns -8*slope so the next column moves 8 px per height step, matching heightAt.
	 */
	private final int drawSlot(Graphics g, int i, int x, int y) {
		int slope = slopeAt(i);
		int regionX = 32 * (slope + 1);
		int deltaY = 7;
		if (slope == -1) {
			deltaY = 0;
		}
		int top = y - deltaY;
		y = top + (slope == 0 ? 17 : 10);
		g.drawImage(startImage, x, y, 0x14);
		y += startImage.getHeight();
		g.setColor(0x6F6F6F);
		g.fillRect(x, y, 32, screenHeight - menuHeight - y);
		Painter.drawRegion(g, barImage, regionX, 0, 32, 17, Sprite.TRANS_NONE, x, top, 0x14);
		// Markers appear on the first 15 tiles and the last 20 before the finish, except on level
		// 0.
		if ((i > (finishX / 32) - 20 || i < 15) && levelIndex != 0) {
			g.drawImage(markerImage, x, top + 15 - 23, 0x14);
		}
		int flagsIndex = (i << 1) + 1;
		Painter.drawRegion(g, barImage, regionX, 17, 32, 9, Sprite.TRANS_NONE, x, top + 74, 0x14);
		if (i == (startX / 32) || i == (finishX / 32)) {
			g.setColor(0xFFFFFF);
			g.fillRect(x, top + 17, 3, 64);
		}
		if ((trackTerrain[flagsIndex] & 0x02) != 0) { // checkpoint
			g.setColor(lineColor);
			g.drawLine(x, top + 17, x, top + 17 + 64);
		}
		return -(slope << 3);
	}
	/**
	 * Shifts drawing 28 px down below the HUD and clips off the bottom menu. It steps energy, then
	 * draws sky, parallax layers, track columns, scenery and actors. Next it handles keys, fills
	 * pendingCommand and draws a menu, and finally resets the translation and draws the HUD at the
	 * origin.
	 */
	public final void render(Graphics g) {
		animTimer++;
		frameTimer++;
		g.translate(0, 28);
		g.setClip(0, 0, screenWidth, screenHeight - menuHeight - 28);
		tickRacers();
		g.setColor(0x84DEFF);
		g.fillRect(0, 0, screenWidth, screenHeight >> 1);
		int r = 0;
		int paintAreaW = screenWidth;
		Image img = horizonImage;
		int imgH = img.getHeight();
		int y = 0;
		// Top of the horizon layer. When the player's height rises, the whole backdrop moves up by
		// the same amount.
		int cY = ((screenHeight - menuHeight) >> 1) - totalTrackHeight - (playerRacer.height >> 16);
		if (cY + imgH > 0) {
			int iW = img.getWidth();
			// Each layer is tiled from a negative start inside one image width until the screen is
			// covered. The horizon moves at 1/8 of the camera, the hills at 1/4 and the ground at
			// 1/2.
			r = -((cameraX >> 3) % iW);
			while (r < paintAreaW) {
				g.drawImage(img, r, cY, 0x14);
				r += iW;
			}
		}
		int horizonMaxBottom = 0;
		y = cY += (imgH + skyOffset);
		// Levels 0 and 20 draw one centred hill image, with the ground 36 px plus groundOffset
		// below it.
		if (levelIndex != 0 && levelIndex != 20) {
			img = hillImage;
			imgH = img.getHeight();
			if (cY + imgH > 0) {
				int iW = img.getWidth();
				r = -((cameraX >> 2) % iW);
				while (r < paintAreaW) {
					g.drawImage(img, r, cY, 0x14);
					r += iW;
				}
			}
			y = cY += (imgH + groundOffset);
			img = groundImage;
			int iW = img.getWidth();
			imgH = img.getHeight();
			if (cY + imgH > 0) {
				r = -((cameraX >> 1) % iW);
				while (r < paintAreaW) {
					g.drawImage(img, r, cY, 0x14);
					r += iW;
				}
			}
		} else //centered backdrop
		{
			if (y + 50 > 0) {
				y += 6;
				if (levelIndex == 0) {
					y += 16;
				}
				g.drawImage(hillImage, (screenWidth >> 1) - (hillImage.getWidth() >> 1), y, 0);
			}
			img = groundImage;
			cY += (36 + groundOffset);
			int iW = img.getWidth();
			imgH = img.getHeight();
			r = -((cameraX >> 1) % iW);
			while (r < paintAreaW) {
				g.drawImage(img, r, cY + 6, 0x14);
				r += iW;
			}
		}
		cY += imgH;
		horizonMaxBottom = cY;
		// Base line for the scenery drawn by drawBackground and drawScenery.
		horizonY = horizonMaxBottom + 10 + 1;
		// Columns start at the tile under cameraX, offset by its remainder. The first trackY takes
		// slopeOffset so that a partly shown sloped tile lines up, and each column is first filled
		// with track colour from the horizon down to 10 px below its top.
		int i = cameraX / 32;
		r = -(cameraX % 32);
		int trackY = horizonMaxBottom;
		trackY += slopeOffset(cameraX);
		while (r < paintAreaW) {
			g.setColor(trackColor);
			int heightRef = trackY - horizonMaxBottom;
			heightRef = heightRef + 10;
			g.fillRect(r, horizonMaxBottom, 32, heightRef);
			trackY += drawSlot(g, i, r, trackY);
			i++;
			r += 32;
		}
		if (levelIndex != 0) {
			drawBackground(g, paintAreaW);
		}
		// The escort target is kept only while the player is in state 2.
		if (!(playerRacer.state == 2)) {
			targetRacer = null;
		} else {
			chooseTarget();
		}
		Actor actor;
		// Actors are drawn in height order and culled unless within 10 px of the left edge or 5 px
		// of the right.
		for (int t = 0; t < drawOrder.length; t++) {
			actor = drawOrder[t];
			int screenX = (actor.position >> 16) - cameraX;
			if (screenX + 10 > 0 && (screenX - 5) < screenWidth && (actor.flags & 1) != 0) {
				drawOrder[t].draw(g);
			}
		}
		if (levelIndex != 0) {
			drawScenery(g, r, paintAreaW);
		}
		// Key 0 during the standings overlay ends it; key 0 otherwise starts it, because drawHints
		// sets the timer. Setting pressedKey to 127 marks the key as used.
		if (GameState.pressedKey == 0 && menuTimer != 0) {
			GameState.pressedKey = 127;
			menuTimer = 0;
		}
		if (GameState.pressedKey == 0 || menuTimer != 0) {
			drawHints(g);
		}
		// Pound and star change the rating in steps of 10, so it stays within 0 to 99.
		if (pressLatch == 0 && GameState.pause == false) {
			if (GameState.pressedKey == Canvas.KEY_POUND && playerRacer.rating > 9) {
				animTimer = 15;
				GameState.pressedKey = 127;
				playerRacer.rating -= 10;
			}
			if (GameState.pressedKey == Canvas.KEY_STAR && playerRacer.rating < 90) {
				animTimer = 15;
				GameState.pressedKey = 127;
				playerRacer.rating += 10;
			}
		}
		if ((GameState.keyBits & 64) == 0 && GameState.lastKey != 64) {
			pressLatch = 0;
		} else {
			//toggle menu
			if (pressLatch == 0) {
				GameState.pressedKey = 127;
				toggleCount++;
				pressLatch = 1;
				animTimer = 15;
				GameState.keyBits = 0;
			}
		}
		// In the back menu keys 1, 2, 3, 7 and 9 give commands 1 to 5, but only once the player's
		// timer is below 5 or the player is in state 2. A sound plays only when the command
		// changes, and key 2 also needs canRequestSkip.
		if (((toggleCount & 1) == 1) && GameState.pause == false) {
			if (playerRacer.timer < 5 || playerRacer.state == 2) {
				switch (GameState.pressedKey) {
					case 1:
						pendingCommand = 1;
						break;
					case 2:
						if (pendingCommand != 2 && canRequestSkip == 1) {
							playSound(2);
						}
						if (canRequestSkip == 1) {
							pendingCommand = 2;
						}
						break;
					case 3:
						if (pendingCommand != 3) {
							playSound(1);
						}
						pendingCommand = 3;
						break;
					case 7:
						if (pendingCommand != 4) {
							playSound(3);
						}
						pendingCommand = 4;
						break;
					case 9:
						if (pendingCommand != 5) {
							playSound(1);
						}
						pendingCommand = 5;
						break;
				}
			}
			GameState.pressedKey = 127;
		} else {
			pendingCommand = 0;
		}
		switch (toggleCount & 1) {
			case (0):
				drawActionMenu(g);
				break;
			case (1):
				// nearFinish is refreshed only while the back menu is shown.
				int q = (finishX << 16) - playerRacer.position;
				if (playerRacer.energy >= 300012 && q < 84000000) {
					nearFinish = 1;
				} else {
					nearFinish = 0;
				}
				drawBackMenu(g);
				break;
		}
		//hud elements
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		drawHud(g);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		GameState.frameFlags = 0x00;
	}
	/**
	 * Teammate held just ahead of the player while the player is in state 2.
	 */
	public Racer targetRacer = null;
	/**
	 * The crowd frame advances only on frames with no crowd on screen, so the animation changes
	 * while out of view.
	 */
	public byte crowdFrame = 0;
	public byte crowdTimer = 0;
	public byte spectatorFrame = 0;
	/**
	 * Without a target, it picks the lowest-indexed teammate more than 2600000 (about 40 px)
	 * ahead. With one, it holds it 44 to 143 px ahead: it first caps the gap at 9400000, pulls it
	 * back 500000 per frame while beyond 2900000, else puts it at 2600000. Height moves 65000
	 * toward the player's. The player gains (speed>>14)<<6 energy, 1536 a frame at speed 6.
	 */
	public final void chooseTarget() {
		if (targetRacer != null) {
			int x = playerRacer.position;
			int h = playerRacer.height;
			if (targetRacer.position > x + 9400000) {
				targetRacer.position = x + 9400000;
			}
			if (targetRacer.position > x + 2900000) {
				targetRacer.position -= 500000;
			} else {
				targetRacer.position = x + 2600000;
			}
			if (targetRacer.height > h) {
				targetRacer.height -= 65000;
			} else {
				targetRacer.height += 65000;
			}
			playerRacer.energy += (playerRacer.speed >> 14) << 6;
		} else {
			Racer tracking;
			for (byte p = 0; (p < 35) && (targetRacer == null); p++) {
				tracking = (Racer) racers[p];
				if ((GameState.playerTeam - 1 == tracking.team)
					&& tracking.position > playerRacer.position + 2600000) {
					targetRacer = (Racer) racers[p];
				}
			}
		}
	}
	/**
	 * Runs the energy model once for all 35 racers. segment is speed in quarter pixels, so speed 6
	 * gives 24 and a base drain of 24<<8 = 6144 per call.
	 */
	public final void advanceRacers() {
		byte teamRider = 0;
		for (byte r = 0; r < 35; r++) {
			Racer racer = (Racer) racers[r];
			int segment = racer.speed >> 14;
			// Below 300012 energy a racer drops to state 1, unless it is in state 4 or 2.
			if (racer.energy <= 300012 && racer.state != 4 && racer.state != 2) {
				racer.state = 1;
				racer.timer = 0;
			}
			// Racers outside the player's team count down their timer; at zero they return to
			// state 1 and may start 60 frames of state 4 or 3 when the masked clock equals their
			// index. The 127 check runs second, so it wins when both match.
			if (racer.team != GameState.playerTeam - 1) {
				if (racer.timer > 0) {
					racer.timer--;
				} else {
					racer.state = 1;
					if ((GameState.clock & 63) == r) {
						racer.timer = 60;
						racer.state = 4;
					}
					if ((GameState.clock & 127) == r) {
						racer.timer = 60;
						racer.state = 3;
					}
				}
			}
			if (GameState.skippedPurchases > 0 && racer.team == GameState.playerTeam - 1) {
				racer.energy -= 8164 * GameState.skippedPurchases;
			}
			// Drain applies only above 294912 (4.5 units) and never in state 4. Lane 1 costs three
			// times the base. Unless the lane is -1, state 3 adds four times the base and state 5
			// eight times.
			if (!(racer.state == 4)) {
				if (racer.energy > 294912) {
					if (racer.lane + 1 == 2) {
						racer.energy -= 2 * (segment << 8);
					}
					racer.energy -= (segment << 8);
					if (!(racer.lane + 1 == 0)) {
						if (racer.state == 3) {
							racer.energy -= 4 * (segment << 8);
						}
						if (racer.state == 5) {
							racer.energy -= 8 * (segment << 8);
						}
					}
				}
			}
			// While energy is under 50 units, state 4 recovers about 2 units per call, and state 1
			// with a rating of 50 or more recovers about 1.
			if ((racer.state == 4 || (racer.rating >= 50 && racer.state == 1))
				&& (50 > (racer.energy >> 16))) {
				if (racer.state == 4) {
					racer.energy += 131070;
				} else {
					racer.energy += 65535;
				}
			}
			// The player's team gets equipment bonuses and is clamped to 4..48 units
			// (262144..3145728). Whole units are stored in riderBoosts in team order, where
			// setLevel reads them for the next stage.
			if (r / 5 + 1 == GameState.playerTeam) {
				switch (bonusType) {
					case 0:
						if (GameState.equipmentTimeTrial > 7) {
							racer.energy += 2 * (segment << 8);
						}
						if (GameState.equipmentPlain > 7) {
							racer.energy += 2 * (segment << 8);
						}
						break;
					case 2:
						if (GameState.equipmentMountain > 7) {
							racer.energy += 2 * (segment << 8);
						}
						break;
					case 3:
						if (GameState.equipmentMountain > 7) {
							racer.energy += 2 * (segment << 8);
						}
						if (GameState.equipmentTimeTrial > 7) {
							racer.energy += 2 * (segment << 8);
						}
						break;
				}
				if (racer.energy < 262144) {
					racer.energy = 262144;
				}
				if (racer.energy > 3145728) {
					racer.energy = 3145728;
				}
				GameState.riderBoosts[teamRider] = racer.energy >> 16;
				teamRider++;
			}
		}
	}
	/**
	 * Every 16th frame, the switch falls through its cases, so speedSetting 1, 2, 3 and 4 run
	 * advanceRacers 8, 6, 4 and 2 times; 0 runs none.
	 */
	public final void tickRacers() {
		if (GameState.pause == false) {
			if ((frameTimer & 0xF) == 0) {
				switch (GameState.speedSetting) {
					case (0):
						return;
					case (1):
						advanceRacers();
						advanceRacers();
					case (2):
						advanceRacers();
						advanceRacers();
					case (3):
						advanceRacers();
						advanceRacers();
					case (4):
						advanceRacers();
						advanceRacers();
						break;
				}
			}
		}
	}
	/**
	 * Shows place out of 35, an energy bar 43 px wide at 50 units (25 units gives 21 px), the
	 * rider name, speed and remaining km.
	 */
	public final void drawHud(Graphics g) {
		g.setColor(0xA0A0B8);
		g.fillRect(0, 0, screenWidth, 28);
		g.setColor(0x444444);
		g.drawRect(0, 27, screenWidth, 1);
		drawDigits(g, (playerPlace + 1), 0, 62, 1);
		Painter.drawRegion(g, digitsImage, 53, 0, 4, 5, Sprite.TRANS_NONE, 71, 1, 0x14);
		drawDigits(g, (35), 0, 77, 1);
		g.setColor(0);
		g.drawRect(16, 1, 43, 5);
		// (43<<16)/50 = 56360 px per unit in 16.16, times whole energy units, shifted back to
		// pixels.
		int j = (meterWidth + 1 << 16) / 50 * (playerRacer.energy >> 16) >> 16;
		if (j > 0) {
			Painter.drawRegion(g, progressBar, 0, 0, j, 4, Sprite.TRANS_NONE, 17, 2, 0x14);
		}
		g.drawString(GameState.riderName(playerRacer.index), 16, 1 + 7, 0);
		int speed = playerRacer.speed >> 14;
		drawDigits(g, speed, 0, screenWidth - 32, 2);
		Painter.drawRegion(g, digitsImage, 44, 0, 17, 5, Sprite.TRANS_NONE, screenWidth - 18, 2, 0x14);
		Painter.drawRegion(g, digitsImage, 68, 0, 6, 5, Sprite.TRANS_NONE, screenWidth - 40, 2, 0x14);
		// Pixels per km is finishX/stageLength; for example 12768/200 = 63, so position 6300 gives
		// 100 km done and 100 left. The value never drops below 1.
		int remaining = (playerRacer.position >> 16) / (finishX / stageLength);
		remaining = stageLength - remaining;
		if (remaining < 1) {
			remaining = 1;
		}
		drawDigits(g, remaining, 0, screenWidth - 32, 9);
		Painter.drawRegion(g, digitsImage, 44, 0, 10, 5, Sprite.TRANS_NONE, screenWidth - 16, 9, 0x14);
		Painter.drawRegion(g, digitsImage, 62, 0, 6, 5, Sprite.TRANS_NONE, screenWidth - 40, 9, 0x14);
		int p = 1;
		// The icon has three frames: below 20 units, up to 36.75 units, and above that.
		if (playerRacer.energy < 1310720) {
			p = 0;
		}
		if (playerRacer.energy > 2408448) {
			p = 2;
		}
		Painter.drawRegion(g, playerIcon, p * 10, 0, 10, 11, Sprite.TRANS_NONE, 2, 2, 0x14);
	}
	/**
	 * On the first call it only loads the label image and returns, so the menu appears from the
	 * next frame. It draws a yellow box on the current state's slot, indexed 0 to 7, and red boxes
	 * over slot 5 when nearFinish is 0 and over slot 2 when skipping is unavailable.
	 */
	public final void drawBackMenu(Graphics g) {
		String[] rightLabels = {"Back", "Retour", "Zur\u00fcck", "Atr\u00e1s", "Torna", "Terug"};
		String[] leftLabels = {"Menu", "Menu", "Men\u00fc", "Men\u00fa", "Menu", "Menu"};
		int topW = screenWidth;
		if (backLabel == null) {
			backLabel = GameState.loadImage(110);
			animTimer--;
			return;
		}
		// Skipping is allowed only when an unfinished teammate is placed ahead of the player.
		canRequestSkip = 0;
		for (byte t = 0; t < 35; t++) {
			Racer racer = racersByPosition[t];
			if (((GameState.playerTeam - 1) == racer.team) && GameState.stageTimes[racer.index] == 0) {
				if ((t + 1) < (playerPlace + 1)) {
					canRequestSkip = 1;
				}
			}
		}
		// draw the backing
		g.setClip(0, screenHeight - menuHeight - 28, topW, menuHeight);
		g.translate(0, screenHeight - menuHeight - 28);
		g.setColor(0xA0A0B8);
		g.fillRect(0, 0, screenWidth, menuHeight);
		g.setColor(0x444444);
		g.drawRect(0, 0, screenWidth, 1);
		g.setColor(0xFFFF00);
		if (detailLevel == 2) {
			int[] labelPositionsPlus = {-84, -84, -49, -14, 22, 56, -84, -84};
			g.fillRect((screenWidth >> 1) + labelPositionsPlus[playerRacer.state], 2, 28, 25);
			if (nearFinish == 0) {
				g.setColor(0xFF0000);
				g.fillRect((screenWidth >> 1) + labelPositionsPlus[5], 2, 28, 25);
			}
			if ((playerPlace + 1) < 2 || canRequestSkip == 0) {
				g.setColor(0xFF0000);
				g.fillRect((screenWidth >> 1) + labelPositionsPlus[2], 2, 28, 25);
			}
			g.drawImage(backLabel, (screenWidth >> 1) - (backLabel.getWidth() >> 1), 1, 0);
		} else {
			int[] labelPositions = {-60, -60, -35, -10, 16, 40, -60, -60};
			g.fillRect((screenWidth >> 1) + labelPositions[playerRacer.state], 3, 21, 23);
			if (nearFinish == 0) {
				g.setColor(0xFF0000);
				g.fillRect((screenWidth >> 1) + labelPositions[5], 3, 21, 23);
			}
			if ((playerPlace + 1) < 2 || canRequestSkip == 0) {
				g.setColor(0xFF0000);
				g.fillRect((screenWidth >> 1) + labelPositions[2], 3, 21, 23);
			}
			g.drawImage(backLabel, (screenWidth >> 1) - (backLabel.getWidth() >> 1), 1, 0);
		}
		g.setColor(0);
		drawSoftKeys(g, leftLabels[GameState.language], rightLabels[GameState.language]);
	}
	/**
	 * On the first call it only loads the label image. Then it draws the rating bar (white, width
	 * rating/2, right-aligned in 50 px), the value 100 - rating, and a 120 px map with one tick
	 * per unfinished teammate. Tick colours follow the HUD energy thresholds, and the place number
	 * is shown over the tick in the player's own place.
	 */
	public final void drawActionMenu(Graphics g) {
		String[] rightLabels = {"Action", "Action", "Action", "Acci\u00f3n", "Azione", "Actie"};
		String[] leftLabels = {"Menu", "Menu", "Men\u00fc", "Men\u00fa", "Menu", "Menu"};
		if (actionLabel == null) {
			actionLabel = GameState.loadImage(111);
			animTimer--;
		} else {
			g.setClip(0, screenHeight - menuHeight - 28, screenWidth, menuHeight);
			g.translate(0, screenHeight - menuHeight - 28);
			g.setColor(0xA0A0B8);
			g.fillRect(0, 0, screenWidth, menuHeight);
			g.setColor(0x444444);
			g.fillRect(0, 0, screenWidth, 1);
			g.drawImage(actionLabel, (screenWidth >> 1) - (actionLabel.getWidth() >> 1), menuHeight - 40, 0);
			g.setColor(0xFFFFFF);
			g.fillRect((screenWidth >> 1) - (actionLabel.getWidth() >> 1) + 56 + (50 - (playerRacer.rating >> 1)),
				menuHeight - 36,
				50 - (50 - (playerRacer.rating >> 1)), 7);
			drawDigits(g, 100 - playerRacer.rating, 0, (screenWidth >> 1) + 15, menuHeight - 35);
			//score board
			g.setColor(0);
			drawSoftKeys(g, leftLabels[GameState.language], rightLabels[GameState.language]);
			Racer racer = null;
			for (byte t = 0; t < 35; t++) {
				racer = racersByPosition[t];
				if ((GameState.playerTeam - 1) == racer.team) {
					// finishX/120 track pixels per map pixel; a teammate not yet past zero is
					// clamped to the map's left end.
					int position = (screenWidth >> 1) - 63 + ((racer.position >> 16) / (finishX / 120));
					if (position < (screenWidth >> 1) - 63) {
						position = (screenWidth >> 1) - 63;
					}
					if (GameState.stageTimes[racer.index] == 0) {
						if (((t + 1) == (playerPlace + 1))) {
							drawDigits(g, ((t + 1)), 0, (position - 4), menuHeight - 24);
						}
						g.setColor(0xFFFF00);
						if (racer.energy < 2408448) {
							g.setColor(0xFF8000);
						}
						if (racer.energy < 1310720) {
							g.setColor(0xFF0000);
						}
						g.fillRect(position, menuHeight - 19, 2, 5);
					}
				}
			}
		}
	}
	/**
	 * The first call starts a 40-frame countdown; later calls decrement it. It covers the screen
	 * and lists the three leading riders.
	 */
	public final void drawHints(Graphics g) {
		GameState.pressedKey = 127;
		if (menuTimer == 0) {
			menuTimer = 40;
		} else {
			menuTimer--;
		}
		g.setColor(0xF7B500);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		int p = 0;
		Racer r1 = racersByPosition[p++];
		byte first = r1.index;
		Racer r2 = racersByPosition[p++];
		byte second = r2.index;
		Racer r3 = racersByPosition[p++];
		byte third = r3.index;
		g.setColor(0xFFFFFF);
		g.drawString("1 - " + GameState.riderName(first), 3, (GameState.screenHeight >> 1) - 51, 0);
		g.drawString("2 - " + GameState.riderName(second), 2, (GameState.screenHeight >> 1) - 36, 0);
		g.drawString("3 - " + GameState.riderName(third), 2, (GameState.screenHeight >> 1) - 21, 0);
	}
	/**
	 * Crowd sprites repeat every 345 px and markers every 500 px, scrolling at 1.5 times the
	 * camera, anchored to the ground line under each x. Crowds appear only at full detail; both
	 * frames load lazily, and crowdTimer&15 shows frame A for 0 to 6 and B for 7 to 15. Anchor
	 * 0x21 is BOTTOM|HCENTER.
	 */
	public final void drawBackground(Graphics g, int horizonRight) {
		int crowdHidden = 1;
		int f = 0;
		int y;
		f = -((cameraX + (cameraX >> 1)) % 345);
		while (f < horizonRight) {
			if ((f + 45 >= 0) && (f <= screenWidth) && (detailLevel >= 2)) {
				//y at horizon plus ground drop
				y = horizonY + relativeHeight(cameraX + f) + 2 * 32 + 1;
				if ((crowdFrameA == null) || (crowdFrameB == null)) {
					crowdFrameA = GameState.loadImage(106);
					crowdFrameB = GameState.loadImage(107);
				} else {
					crowdTimer++;
					if ((crowdTimer & 15) < 7) {
						Painter.drawRegion(g, crowdFrameA, 15 * crowdFrame, 0, 15, 37, Sprite.TRANS_NONE, f, y - 106, 0x14);
					}
					if ((crowdTimer & 15) > 6) {
						Painter.drawRegion(g, crowdFrameB, 15 * crowdFrame, 0, 15, 37, Sprite.TRANS_NONE, f, y - 106, 0x14);
					}
				}
				crowdHidden = 0;
			}
			f += 345;
		}
		if (crowdHidden == 1) {
			crowdFrame++;
			if (crowdFrame > 12) {
				crowdFrame = 0;
			}
		}
		if (bonusType != 2) {
			f = -((cameraX + (cameraX >> 1)) % 500);
			while (f < horizonRight) {
				if ((f + 28 >= 0) && (f <= screenWidth)) {
					y = horizonY + relativeHeight(cameraX + f) + 2 * 32 + 1;
					g.drawImage(markerImage, f, y - 66, 0x20 + 0x1);
				}
				f += 500;
			}
		}
	}
	/**
	 * On bonus-type-0 stages a popup crosses the screen at ground level. It starts only at
	 * speedSetting 4, and only when the slopes at 100 points 8 px apart sum to zero, so rises and
	 * falls that cancel also count. Fences repeat every 150 px, markers every 550 and spectators
	 * every 365, each dropped when below the menu.
	 */
	public final void drawScenery(Graphics g, int fenceX, int horizonRight) {
		int x = 0;
		int y = 0;
		if (!(bonusType == 2 || bonusType == 3)) {
			if (popupDelay > 0) {
				popupDelay--;
			} else {
				if (popupImage == null) {
					popupImage = GameState.loadImage(120);
				} else {
					int hi = 0;
					if (popupX == -400 && GameState.speedSetting == 4) {
						//only start the popup on flat ground
						for (int e = 0; e < 100; e++) {
							hi += slopeAt(tileIndex(cameraX + fenceX - 150 + ((e) << 3)));
						}
						if (hi == 0) {
							popupX = -60;
						} else {
							popupDelay = 200;
						}
					}
					if (!(popupX == -400)) {
						popupX += 6;
						y = horizonY + relativeHeight(cameraX + fenceX) + 2 * 32 - 35;
						int yMax = screenHeight - menuHeight;
						if (y < yMax) {
							g.drawImage(popupImage, popupX, y, 0);
						}
						if (popupX > screenWidth) {
							popupX = -400;
							popupDelay = 200;
						}
					}
				}
			}
		} else {
			if (popupImage == null) {
				popupImage = GameState.loadImage(119);
			}
		}
		x = -((cameraX + (cameraX >> 1)) % 150);
		while (x < horizonRight) {
			if ((x + 8 >= 0) && (x <= screenWidth)) {
				y = horizonY + relativeHeight(cameraX + x) + 2 * 32 + 1;
				int yMax = screenHeight - menuHeight;
				if (y < yMax) {
					g.drawImage(fenceImage, x, y, 0x20 + 0x1);
				}
			}
			x += 150;
		}
		if (bonusType != 2) {
			x = -((cameraX + (cameraX >> 1)) % 550);
			while (x < horizonRight) {
				if ((x + 28 >= 0) && (x <= screenWidth)) {
					y = horizonY + relativeHeight(cameraX + x) + 2 * 32 + 1;
					int yMax = screenHeight - menuHeight;
					if (y < yMax) {
						g.drawImage(markerImage, x, y + 5, 0x20 + 0x1);
					}
				}
				x += 550;
			}
		}
		int spectatorsHidden = 1;
		x = -((cameraX + (cameraX >> 1)) % 365);
		while (x < horizonRight) {
			if ((x + 45 >= 0) && (x <= screenWidth) && (detailLevel >= 2)) {
				y = horizonY + relativeHeight(cameraX + x) + 2 * 32 + 1;
				int yMax = screenHeight - menuHeight;
				if (y < yMax) {
					if (spectatorImage == null) {
						spectatorImage = GameState.loadImage(108);
					} else {
						// Spectator frames 0 to 6 are 45 px wide, 7 to 14 are 30 and 15 to 17 are
						// 15.
						byte width = 30;
						if (spectatorFrame < 7) {
							width = 45;
						}
						if (spectatorFrame > 14) {
							width = 15;
						}
						Painter.drawRegion(g, spectatorImage, 15 * spectatorFrame, 0, width, 46, Sprite.TRANS_NONE, x, y - 35, 0x14);
					}
				}
				spectatorsHidden = 0;
			}
			x += 365;
		}
		if (spectatorsHidden == 1) {
			spectatorFrame++;
			if (spectatorFrame > 17) {
				spectatorFrame = 0;
			}
		}
	}
	/**
	 * Draws the soft-key labels at menuHeight - softKeyInset, the left one 4 px from the left edge
	 * and the right one right-aligned 4 px from the right.
	 */
	public final void drawSoftKeys(Graphics g, String left, String right) {
		int o = menuHeight - GameState.softKeyInset;
		if (left != "") {
			GameState.drawText(g, left, 4, o, Graphics.TOP | Graphics.LEFT);
		}
		if (right != "") {
			GameState.drawText(g, right, GameState.screenWidth - 4, o, Graphics.TOP | Graphics.RIGHT);
		}
	}
	/**
	 * Does nothing with sound off. Otherwise it stops all sounds and then plays one effect; any
	 * type other than 2 or 3 uses the type 1 effect.
	 */
	public final void playSound(int type) {
		if (GameState.soundEnabled != 0) {
			SoundPlayer.stopAll();
			switch (type) {
				default:
				case 1:
					GameState.loadEffect(86);
					break;
				case 2:
					GameState.loadEffect(87);
					break;
				case 3:
					GameState.loadEffect(88);
					break;
			}
			GameState.playEffect();
		}
	}
	//<editor-fold defaultstate="collapsed" desc="Level Configurations">
	//horizon image, hill image, ground image, sky offset, ground offset, track colour
	public static int[] levelConfig = {
		90, 91, 92, 0, -3 * 2, 0x4A4200,
		93, 94, 95, -4, -3 * 3, 0xA57B31,
		96, 97, 98, -52, -30, 0x316331,
		99, 100, 101, -3 * 2, -4 * 1, 0x186B42,
		90, 103, 104, -5 * 6, -48, 0x424A21
	};
	//terrain data id, 61, scenery type
	public static final int[] stageConfig = {
		62, 61, 0,
		63, 61, 0,
		64, 61, 0,
		65, 61, 0,
		66, 61, 0,
		67, 61, 0,
		68, 61, 0,
		69, 61, 2,
		70, 61, 1,
		71, 61, 1,
		72, 61, 0,
		73, 61, 0,
		74, 61, 0,
		75, 61, 0,
		76, 61, 2,
		77, 61, 1,
		78, 61, 1,
		79, 61, 0,
		80, 61, 0,
		81, 61, 0,
		82, 61, 0,
		75, 61, 0,
		75, 61, 0,
		75, 61, 0,
		75, 61, 0
	};
	//</editor-fold>

	private int lineColor;
	/**
	 * Gap between the horizon and hill layers, from the level's row.
	 */
	private int skyOffset;
	/**
	 * Gap between the hill and ground layers, which can be negative to overlap them.
	 */
	private int groundOffset;
	/**
	 * Colour under each track column, from the level's row.
	 */
	private int trackColor;
}
