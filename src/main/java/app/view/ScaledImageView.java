/*
 * Holds an image's pixels plus a copy resized to a requested size, and draws the copy with
 * PixelBuffer anchoring. setImage must run before setSize or draw, since both use the buffers it
 * creates.
 */
package app.view;

import app.render.PixelBuffer;
import app.render.scale.BufferScaler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScaledImageView
{
	private PixelBuffer sourceBuffer;
	private PixelBuffer scaledBuffer;
	private BufferScaler scaler;
	private int targetWidth, targetHeight;
	
	public final void setImage(Image image, int width, int height)
	{
		try{
			sourceBuffer = null;
			scaledBuffer = null;
			scaler = null;
			// Zeroing the size makes the following setSize rescale even when the new image keeps
			// the same target size.
			targetWidth = targetHeight = 0;
			sourceBuffer = new PixelBuffer(image);
			scaler = new BufferScaler();
			setSize(width, height);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public final void setSize(int width, int height)
	{
		if(width <= 0 || height <= 0)
			return;
		if(width == targetWidth && height == targetHeight)
			return;
		targetWidth = width;
		targetHeight = height;
		
		scaledBuffer = null;
		scaledBuffer = new PixelBuffer(width, height);
		scaler.setSize(width, height);
		
		scaler.scale(sourceBuffer, scaledBuffer);
	}

	public final void draw(Graphics g, int x, int y, int anchor)
	{
		scaledBuffer.draw(g, x, y, anchor);
	}
}
