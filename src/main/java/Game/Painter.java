package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws regions of images
 **/
public final class Painter {

	/**
	 * Draws a region of an image, with the arguments of Graphics.drawRegion
	 **/
	public static final void drawRegion(Graphics g, Image image, int xSrc, int ySrc, int width, int height, int transform, int x, int y, int anchor) {
		g.drawRegion(image, xSrc, ySrc, width, height, transform, x, y, anchor);
	}
}
