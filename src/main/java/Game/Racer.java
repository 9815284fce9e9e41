package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A rider: rides by the slope under it, its state, its energy and its effort
 **/
public final class Racer extends Actor {

	public byte index;
	public byte team;
	public byte row;										//jersey: 0-6 team, 7 yellow, 8 polka dot, 9 green
	public byte state;										//1 riding, 2 teammate drops back, 3 attack, 4 rest, 5 sprint, 6 and 7 incidents
	public int speed;										//pixels a frame, 16.16 fixed point
	public int energy;										//0-50, 16.16 fixed point
	public int timer;										//frames until the state ends
	public int rating;										//0-90, the effort is 100 - rating
	public int lane;										//-1 sheltered, 0 normal, 1 leading in the wind
	public int checkpoint;									//next checkpoint to pass

	public final void update() {
		PlayerView view = owner;
		// 16.16 fixed point: 1 << 16 is one pixel.
		int x = position >> 16;
		boolean playerTeam = team == GameState.playerTeam - 1;
		// Before the start line every rider rides at a fixed 15 px per frame.
		if (x < view.startX) {
			speed = 15 << 16;
		} else {
			// Gap to the nearest rider ahead. It stays 1 << 30 when there is none, which counts as
			// leading.
			int ahead = 1 << 30;
			for (int r = 0; r < view.racers.length; r++) {
				int gap = view.racers[r].position - position;
				if (gap > 0 && gap < ahead) {
					ahead = gap;
				}
			}
			lane = ahead < (48 << 16) ? -1 : (ahead > (96 << 16) ? 1 : 0);
			if (!playerTeam) {
				// Riders outside the player's team ease off (rating 50) under 20 energy.
				rating = (energy >> 16) < 20 ? 50 : 0;
			}
			int slope = view.slopeAt(view.tileIndex(x));
			// Rating 0 aims at 11 px a frame, rating 90 at 9.2.
			int target = (9 << 16) + ((100 - rating) << 16) / 50;
			if (slope > 0) {
				// On a climb, endurance e lowers the aim by 6 - e/40 px and drains 20 * (150 - e)
				// a frame. For e = 80 that is 4 px and 1400, about 0.02 energy per frame.
				target -= (6 << 16) - (GameState.riderEndurance[index] << 16) / 40;
				energy -= 20 * (150 - GameState.riderEndurance[index]);
				if (energy < 0) {
					energy = 0;
				}
			} else if (slope < 0) {
				target += 4 << 16;
			}
			if (lane == -1) {
				target += 1 << 15;
			}
			if ((energy >> 16) < 15) {
				// Each energy point under 15 costs a quarter pixel, e.g. 2 px at energy 7.
				target -= (15 - (energy >> 16)) << 14;
			}
			switch (state) {
				case 3:
					target += 3 << 16;
					break;
				case 4:
					target -= 3 << 16;
					break;
				case 5:
					target += (3 << 16) + (GameState.riderSprint[index] << 16) / 50;
					break;
				case 6:
				case 7:
					target = 2 << 16;
					break;
			}
			if (target < (1 << 16)) {
				target = 1 << 16;
			}
			// Speed closes 1/32 of the gap to the aim each frame.
			speed += (target - speed) >> 5;
		}
		// Only the player's riders time out of a state. Attack and sprint are kept when the timer
		// ends.
		if (playerTeam && timer > 0) {
			timer--;
			if (timer == 0 && state != 3 && state != 5) {
				state = 1;
			}
		}
		position += speed;
		if (height < 0) {
			height += 1 << 16;
		}
	}

	/**
	 * Paints the rider where it stands on the road, and marks the rider the player controls
	 **/
	public final void draw(Graphics g) {
		PlayerView view = owner;
		Image[] images = view.rankImages;
		int x = (position >> 16) - view.cameraX;
		// Height is drawn at 3/4 scale.
		int y = view.horizonY + view.relativeHeight(position >> 16) + (((height >> 16) * 3) >> 2) - 18;
		// Anchor 0x14 is TOP | LEFT.
		Painter.drawRegion(g, images[12], 0, 0, 13, 13, 0, x - 12, y + 13, 0x14);
		Painter.drawRegion(g, images[12], 0, 0, 13, 13, 0, x + 10, y + 13, 0x14);
		Painter.drawRegion(g, images[10], 0, 0, 20, 18, 0, x - 5, y + 4, 0x14);
		Painter.drawRegion(g, images[13], 0, 0, 17, 12, 0, x, y, 0x14);
		Painter.drawRegion(g, images[row == 0 ? 13 : row], 0, 0, 17, 12, 0, x, y, 0x14);
		if (this == view.playerRacer) {
			g.drawImage(view.cursorImage, x + 8, y - 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
