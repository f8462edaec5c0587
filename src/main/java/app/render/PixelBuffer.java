package app.render;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ARGB pixels, row-major: row y starts at y*width.
 */
public class PixelBuffer
{
	private int[] pixels; 
	private int width, height;

	public int[] getPixels()
	{
		return pixels;
	}

	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	/**
	 * Draws the buffer in Graphics object according to anchor point [x,y].
	 * This method calls drawAligned with setAlpha parameter <code>true</code>.
	 * 
	 * @param g Graphics object
	 * @param x x-coordinate of anchor point.
	 * @param y y-coordinate of anchor point.
	 * @param anchor anchor point.
	 * @return always true.
	 */
	public boolean draw(Graphics g, int x, int y, int anchor)
	{
		return drawAligned(g, x, y, anchor, true);
	}
	
	public PixelBuffer() 
	{
		pixels = null;
		// A width and height of -1 mark a buffer with no pixels.
		width = -1;
		height = -1;
	}
	
	public PixelBuffer(Image originalImage)
	{
		this.height = originalImage.getHeight();
		this.width = originalImage.getWidth();
		
		// Instantiate the buffer
		this.pixels = new int[width * height]; 
		// Grab the pixels and dump them into the new buffer
		originalImage.getRGB(this.pixels,0 , width, 0, 0, width, height);
	}
	
	public PixelBuffer(int width, int height)
	{
		this.width = width;
		this.height = height;
		
		this.pixels = new int[width * height];		
	}
	
	/**
	 * Draws the buffer in Graphics object according to anchor point [x,y].
	 * 
	 * @param g Graphics object
	 * @param x x-coordinate of anchor point.
	 * @param y y-coordinate of anchor point.
	 * @param anchor anchor point.
	 * @param setAlpha unused; pixels are always drawn with alpha.
	 * @return always true.
	 */
	public boolean drawAligned(Graphics g, int x, int y, int anchor, boolean setAlpha)
	{
		int tx = x;
		int ty = y;
		
		// Only centre, bottom and right anchors shift the origin, since top-left needs no shift.
		// Centring uses integer halves, so a width of 7 shifts by 3.
		if((anchor & Graphics.HCENTER) != 0)
		{
			tx -= (width/2);
		}
		
		if((anchor & Graphics.VCENTER) != 0)
		{
			ty -= (height/2);
		}
		
		if((anchor & Graphics.BOTTOM) != 0)
		{
			ty -= height;
		}
		
		if((anchor & Graphics.RIGHT) != 0)
		{
			tx -= width;
		}	
		
		// processAlpha is always true, so pixels blend by their alpha and setAlpha has no effect.
		g.drawRGB(pixels, 0, width, tx, ty, width, height, true);
		return true;
	}
}
