/*
 * Reads a resource of packed frame images, undoes a one-byte additive key on the header and data,
 * and builds lcdui Images for frames on request. A frame's bytes run from offsets[frame] to
 * offsets[frame+1]. getCachedImage serves images from a small least-recently-used cache, or
 * straight from createImage when no cache slots were requested. createImage decodes the bytes as
 * stored, recolored through a MainGame color scheme, or in grayscale, then applies alpha.
 */
package app.sprite;

import app.image.TileMapView;
import app.image.ImageTools;
import app.game.ui.MainGame;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	private String path;
	
	private int	frameCount		= 0;
	private int	dataCount		= 0;
	private byte[] data;
	private int	offsets[];
	public Image image;

	private DataInputStream stream;											// raw file stream
	/**
	 * Subtracted from every header value and data byte read from the file.
	 */
	private int		key				= 0x00;									// encrypted data key
	
	private short	imageCount	= 0;										// number of cached images
	private javax.microedition.lcdui.Image images[];					// image buffers
	private short	imageFrames[];											// frames used by image buffers
	private short	lruOrder[];												// order of last access by image buffers
	private byte	imageModes[];											// image coloring mode (-1=raw)
	private int		imageScales[];										// image scaling value
	
	public SpriteSheet(String path, int dataCount, int imageCount) throws IOException
	{
		this.path = path;
		this.dataCount = dataCount;
		this.imageCount = (short)imageCount;
		
		stream = new DataInputStream("".getClass().getResourceAsStream("/"+path));
		
		load();
		
		String s = "Bin Files " +path+ " OK";
	}
	
	// load all frames of image
	public SpriteSheet(String path) throws IOException
	{
		this.path = path;

		dataCount = 0;
		imageCount = 0;

		// open stream
		stream = new DataInputStream("".getClass().getResourceAsStream("/"+path));
		
		load();
		
		// get size
		data = new byte[offsets[frameCount-1]];
		
		// load image file
		stream.readFully(data);
		
		// decrypt data
		for(int i = 0; i < data.length; i++)
			data[i] -= key;
		
		// close stream
		stream.close();
		
		String s = "Bin Files " +path+ " OK";
	}
	
	// get image data size at index
	public final int getOffset(int i)
	{
		if(i < 0 || i >= frameCount)
			return -1;
		return offsets[i];
	}
	
	// get all original data
	public final byte[] getData()
	{
		return data;
	}
	
	// free image source
	public final void release()
	{
		reset();
		data = null;
		offsets = null;
	}
	
	private void load() throws IOException
	{
		// Header layout is one key byte, an unsigned short frame count, then one int per frame;
		// the count is raised by the key and each offset by key times its index.
		key = stream.readUnsignedByte();
		frameCount = stream.readUnsignedShort() - key;

		offsets = new int[frameCount];
		for(int i = 0; i < frameCount; i++)
			offsets[i] = stream.readInt() - (key * i);
	
		if(dataCount <= 0)
			return;
		// Loads only bytes up to the start of frame dataCount; readFrameIntA and readFrameIntB
		// return 0 for indices at or beyond dataCount.
		data = new byte[offsets[dataCount]];
		
		// load data
		stream.readFully(data);
		
		// decrypt data
		for(int i = 0; i < data.length; i++)
			data[i] -= key;
	
		// setup temp
		if(imageCount > 0)
		{
			images = new javax.microedition.lcdui.Image[imageCount];
			imageFrames = new short[imageCount];
			lruOrder = new short[imageCount];
			imageModes = new byte[imageCount];
			imageScales = new int[imageCount];
			reset();
		}
	}
	
	// open raw file
	public final DataInputStream openStream(int index) throws IOException
	{
		closeStream();
		stream = new DataInputStream("".getClass().getResourceAsStream("/"+path));
		// Skips the header of 1+2+4*frameCount bytes, then the frame's offset within the data;
		// with 10 frames that is 43 bytes plus the offset.
		stream.skip((frameCount<<2) + 3 + offsets[index]);
		return stream;
	}
	
	// close
	public final void closeStream()
	{
		try{
			stream.close();
		}catch(Exception e){}
		stream = null;
	}
	
	public final void reset()
	{
		image = null;
		for(short i=0; i<imageCount; i++)
		{
			imageFrames[i] = -1;
			// Ranks start as 0..imageCount-1, and the slot with rank 0 is the one replaced next.
			lruOrder[i] = i;
			imageModes[i] = -1;
			imageScales[i] = -1;
			images[i] = null;
		}
	}
	
	public final Image getFrame(int frame, byte scheme)
	{
		return getCachedImage(frame, scheme, 100);
	}

	public final Image getImageWithAlpha(int frame, byte scheme, int alpha)
	{
		return getCachedImage(frame, scheme, alpha);
	}
	
	public final boolean isEmpty(int frame)
	{
		return (offsets[frame+1]-offsets[frame]) <= 0;
	}
	
	public final Image getImage(int frame)
	{
		return getCachedImage(frame, (byte)-1, 100);
	}
	
	private Image getCachedImage(int frame, byte scheme, int alpha)
	{
		this.image = null;
		if(imageCount > 0)
		{
			int minimum = 0;

			// if image in cache
			for(minimum = 0; minimum < imageCount; minimum++)
			{
				if(imageFrames[minimum] == frame	&&
					imageModes[minimum] == scheme	&&
					imageScales[minimum] == alpha)
					break;
			}
			
			// if not found
			if(minimum >= imageCount)
			{
				// replace lru entry
				for(minimum = 0; minimum < imageCount; minimum++)
					if(lruOrder[minimum] == 0)
						break;
				
				images[minimum] = createImage(frame, scheme, alpha);
				
				imageFrames[minimum] = (short)frame;
				imageModes[minimum] = scheme;
				imageScales[minimum] = alpha;
			}
			// Moves the used slot to the top rank and shifts ranks above its old rank down by one,
			// keeping them a permutation; with ranks 0,1,2 and slot 0 used they become 2,0,1.
			short value = lruOrder[minimum];
			lruOrder[minimum] = imageCount;
			for(int i = 0; i < imageCount; i++)
				if(lruOrder[i] > value)
					lruOrder[i]--;
				
			this.image = images[minimum];
		}
		else{
			this.image = createImage(frame, scheme, alpha);
		}
		return this.image;
	}
	
	private Image createImage(int frame, byte scheme, int alpha)
	{
		Image image = null;
		
		try
		{
		int offset = offsets[frame];
		int size = offsets[frame+1] - offsets[frame];
		if(size == 0)
			return null;
		
			// A negative scheme decodes the bytes as stored, 0x7F gives grayscale, and any other
			// value indexes MainGame.colorSchemes, whose type picks a color replacement or a tint.
			if(scheme < 0)
			{
				image = Image.createImage(data, offset, size);
			}
			else
			{
				byte[] temp = new byte[size];
				System.arraycopy(data, offset, temp, 0, size);
				if(scheme == 0x7F)
				{
					image = TileMapView.toGrayscale(temp);
				}
				else{
				switch(MainGame.colorSchemes[scheme].type)
				{
				case 0:
					image = TileMapView.replaceColor(temp, 0, MainGame.colorSchemes[scheme].color);
					break;
				case 1:
					image = TileMapView.replaceColor(temp, MainGame.colorSchemes[scheme].fromColor, MainGame.colorSchemes[scheme].toColor);
					break;
				case 2:
					image = TileMapView.tintImage(temp, MainGame.colorSchemes[scheme].color);
					break;
				}
				}
			}

			// 100 is the value getFrame and getImage pass, and it leaves the decoded image
			// unchanged.
			if(alpha != 100)
			{
				image = ImageTools.setImageAlpha(image, alpha);
			}
		}
		catch (Exception ex)
		{
			String s = "ERR " +path;
			s = "createRawTemp @ " + frame;
			// fall back to the uncolored frame
			return scheme < 0 ? null : getImage(frame);
		}
		return image;
	}

	// read big endian integer from bytes 20-23 of the frame
	public final int readFrameIntA(int index)
	{
		if(index >= dataCount)
			return 0;
		int offset = offsets[index];
		int i = 0;
		i |= (0x0FF & data[offset+23]);
		i |= (0x0FF & data[offset+22]) << 8;
		i |= (0x0FF & data[offset+21]) << 16;
		i |= (0x0FF & data[offset+20]) << 24;
		return i;
	}
	
	// read big endian integer from bytes 16-19 of the frame
	public final int readFrameIntB(int index)
	{
		if(index >= dataCount)
			return 0;
		int offset = offsets[index];
		int i = 0;
		i |= (0x0FF & data[offset+19]);
		i |= (0x0FF & data[offset+18]) << 8;
		i |= (0x0FF & data[offset+17]) << 16;
		i |= (0x0FF & data[offset+16]) << 24;
		return i;
	}
}
