/*
 * Resizes a PixelBuffer by nearest-neighbour sampling to the size given to setSize, filling a
 * supplied target or a newly made one.
 */
package app.render.scale;

import app.render.PixelBuffer;

public final class BufferScaler
{
	private int targetWidth = -1;
	private int targetHeight = -1;
	
	public final void setSize(int width, int height)
	{
		targetWidth = width;
		targetHeight = height;
	}
	
	public final PixelBuffer scale(PixelBuffer source, PixelBuffer target)
	{
		if(targetWidth == source.getWidth() && targetHeight == source.getHeight())
			return source;
		if(targetWidth <= 0 || targetHeight <= 0)
			return source;
		
		int[] pixelSrc = source.getPixels();
		if(target == null)
			target = new PixelBuffer(targetWidth, targetHeight);
		int[] pixelDst = target.getPixels();
		
		int dstWidth = target.getWidth();
		int srcWidth = source.getWidth();
				
		// Ratios are held in fixed point with 10 fraction bits; a 100-pixel source scaled to 50
		// gives xScale 2048, so columns 0, 2, 4 and so on are sampled.
		int yScale = (int)(((double)source.getHeight()/(double)targetHeight) * 1024.0D);
		int xScale = (int)(((double)srcWidth/(double)targetWidth) * 1024.0D);
		// Starts one row back so the per-row increment puts row 0 at index 0.
		int dstIndex = 0-dstWidth;
		
		for (int y = 0; y < targetHeight; y++)
		{
			// source row start, computed once per row
			int sy = (yScale * y) >> 10;
			int srcIndex = sy * srcWidth;
			dstIndex += dstWidth;
			int sx = 0-xScale;
			for (int x = 0; x < targetWidth; x++)
			{
				sx += xScale;
				pixelDst[dstIndex+x] = pixelSrc[srcIndex+(sx >> 10)];
			}
		}
		return target;
	}
}
