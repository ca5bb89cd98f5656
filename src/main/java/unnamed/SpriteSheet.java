/*
 * Image split into a grid of equal frames. The constructor derives how many rows (frameCount) and
 * columns fit. Each draw method copies one frame-sized region with Graphics.drawRegion, with an
 * optional transform and anchor. load builds a sheet from PackedResources.loadImage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	public SpriteSheet (Image image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		// Integer division drops partial frames: a 100-pixel-high image with frameHeight 32 gives
		// frameCount 3.
		this.frameCount = image.getHeight() / frameHeight;
		this.columns = image.getWidth() / frameWidth;
	}
	
	/**
	 * Only col is range-checked; drawRegion throws IllegalArgumentException if the row reaches
	 * past the image.
	 */
	public void drawColumn (int col, int row, int x, int y, Graphics graphics){
		if (col >= 0 && col < this.columns){
			graphics.drawRegion(this.image, col * this.frameWidth, row * this.frameHeight, this.frameWidth, this.frameHeight, 0, x, y, 0);
		}
	}
	
	/**
	 * Here x and y choose the frame's column and row, and row and col are the screen position;
	 * only x is checked against columns.
	 */
	public void drawCell (int x, int y, int row, int col, int anchor, Graphics graphics) {
		if (x >= 0 && x < this.columns) {
			graphics.drawRegion(this.image, x * this.frameWidth, y * this.frameHeight, this.frameWidth, this.frameHeight, 0, row, col, anchor);
		}
	}
	
	public static SpriteSheet load(String fileName, int frameWidth, int frameHeight) {
	        return new SpriteSheet(PackedResources.loadImage(fileName), frameWidth, frameHeight);
	}
	
	/**
	 * Frames are taken from the first column, stacked top to bottom, and zip is passed as the
	 * drawRegion transform.
	 */
	public void drawFrame(int frame, int x, int y, int zip, int anchor, Graphics g) {
		if (frame >= 0 && frame < this.frameCount) {
			g.drawRegion(this.image, 0, frame * this.frameHeight, this.frameWidth, this.frameHeight, zip, x, y, anchor);
		}
	}
	
	public void drawRow(int row, int x, int y, int transform, Graphics g) {
		// Anchor 0 places the frame by its top-left corner, and no range check is made on row.
		g.drawRegion(this.image, 0, row * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, 0);
	}
	
	public int frameWidth;
	public int frameHeight;
	public int frameCount;
	public int columns;
	
	public Image image;
	
}
