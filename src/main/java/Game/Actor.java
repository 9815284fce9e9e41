package Game;

import javax.microedition.lcdui.Graphics;

/**
 * Something that moves on the race track
 **/
public abstract class Actor {

	public static PlayerView owner;							//the race being run
	public int position;									//track x, 16.16 fixed point
	public int height;										//depth on the road, 16.16 fixed point
	public byte flags;										//bit 1: in the race

	public abstract void update();

	public abstract void draw(Graphics g);
}
