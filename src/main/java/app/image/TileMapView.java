/*
 * Two jobs share this class. The static helpers edit a PNG's palette in place inside the caller's
 * byte array: they locate the PLTE chunk, rewrite its RGB entries (grey average, one flat tint, or
 * chosen colour swaps), recompute that chunk's CRC and decode the bytes with Image.createImage.
 * Instances render a tile map from a FramePainter into an off-screen buffer sized in whole tiles
 * and used as a ring. initView must run first; refresh redraws the whole buffer, the scroll
 * methods draw only the tiles entering view, and paint draws four copies so the wrap seam stays
 * hidden.
 */
package app.image;

import app.game.ui.GameScreen;
import app.game.ui.MainGame;
import app.scene.FramePainter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMapView {
    /**
     * Off-screen ring buffer created by initView; null until then.
     */
    public Image image ;
    private Graphics g;

    private int bufferWidth;
    private int bufferHeight;

    /**
     * Screen position of the tile at tileCol, tileRow. The scroll loops keep it at or before
     * viewX, viewY with the buffer's far edge at or past the view's far edge.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Pixel position inside the buffer where the tile at tileCol, tileRow is stored, kept modulo
     * the buffer size.
     */
    private int scrollX;
    private int scrollY;

    private int viewRows, viewCols;

    /**
     * Map row and column of the first tile the buffer window holds.
     */
    private int tileRow, tileCol;

    private int tileWidth, tileHeight;

    private int backgroundColor;

    private int viewX, viewY;
    private int viewWidth, viewHeight;

    private int mapRows, mapCols;

    private FramePainter tileMap;

    /**
     * Leaves tileMap null; initView and refresh dereference it, so an instance that draws needs
     * the FramePainter constructor.
     */
    public TileMapView()
    {
    	
    }
    
    /**
     * Replaces each palette entry with the average of its three channels, so (200, 100, 0) becomes
     * (100, 100, 100) and every pixel using that entry turns grey. The caller's array is changed
     * in place. The PNG must contain a PLTE chunk, and a decode failure prints a message and
     * returns null.
     */
    public static Image toGrayscale(byte[] pngData)
    {
       Object result = null;
       int[] palette = new int[3];
       findPaletteChunk(pngData, palette);

       int count = palette[2];
       int offset = palette[0];
       for (int entry = 0; entry < count; ++entry)
       {
          int red = pngData[offset] & 0xFF;
          int green = pngData[(offset + 1)] & 0xFF;
          int blue = pngData[(offset + 2)] & 0xFF;
          byte b = (byte)((red + green + blue) / 3);
          pngData[offset] = b;
          pngData[(offset + 1)] = b;
          pngData[(offset + 2)] = b;
          offset += 3;
       } 

       // Must come after the edits so the chunk's stored CRC matches the new palette bytes before
       // decoding.
       fixPngCrc(pngData, palette);
       try {
          result = Image.createImage(pngData, 0, pngData.length);
       }
       catch (Exception e) {
          System.out.println("getGrayImage  &&  " + e.toString());
       }
       return ((Image)result);
    }

    /**
     * Overwrites every palette entry with the RGB of tintColor, so 0xFF8000 writes FF, 80, 00 into
     * each one and the image becomes a single colour. Transparency stored outside the PLTE chunk
     * is left as it was.
     */
    public static Image tintImage(byte[] pngData, int tintColor) {
       Object result = null;
       int[] palette = new int[3];
       findPaletteChunk(pngData, palette);

       int color = tintColor;
       int count = palette[2];
       int offset = palette[0];
       for (int entry = 0; entry < count; ++entry)
       {
          int value = color;

          pngData[offset] = (byte)(value >> 16);
          pngData[(offset + 1)] = (byte)(value >> 8);
          pngData[(offset + 2)] = (byte)value;

          offset += 3;
       } 

       fixPngCrc(pngData, palette);
       try {
          result = Image.createImage(pngData, 0, pngData.length);
       }
       catch (Exception e) {
          System.out.println("getGrayImage  &&  " + e.toString());
       }
       return ((Image)result);
    }

    /**
     * Applies each srcColors[i] to dstColors[i] swap in turn, so dstColors must be at least as
     * long as srcColors. A later swap can match an entry an earlier swap just wrote: red to blue
     * then blue to green turns the red entry green.
     */
    public static Image remapPalette(byte[] pngData, int[] srcColors, int[] dstColors)
    {
       Object result = null;
       int[] palette = new int[3];
       findPaletteChunk(pngData, palette);

       for (int i = 0; i < srcColors.length; ++i)
          replaceColorEntry(pngData, palette, srcColors[i], dstColors[i]);

       fixPngCrc(pngData, palette);
       try {
          result = Image.createImage(pngData, 0, pngData.length);
       }
       catch (Exception e) {
          System.out.println("getPalettedImage  &&  " + e.toString());
       }
       return (Image)result;
    }

    /**
     * Single-colour form of remapPalette: only the first palette entry equal to srcColor changes.
     */
    public static Image replaceColor(byte[] pngData, int srcColor, int dstColor)
    {
       Object result = null;
       int[] palette = new int[3];

       findPaletteChunk(pngData, palette);
       replaceColorEntry(pngData, palette, srcColor, dstColor);
       fixPngCrc(pngData, palette);
       try {
          result = Image.createImage(pngData, 0, pngData.length);
       }
       catch (Exception e) {
          System.out.println("getPalettedImage  &&  " + e.toString());
       }
       return ((Image)result);
    }

    // Finds the PLTE chunk: group[0] = data start, group[1] = CRC offset, group[2] = entry count
    private static void findPaletteChunk(byte[] image, int[] group) {
    	int i, length;

	    // Starts past the 8-byte PNG signature and hops from chunk to chunk. Each chunk has 4
	    // length bytes, 4 type bytes, the data and 4 CRC bytes, hence the step of length + 12. The
	    // loop has no end test.
	    for (i = 8; ; i += length + 8 + 4) {
		    length = readBigEndianInt(image, i);
		    if (image[(i + 4)] != 80 || image[(i + 5)] != 76 || image[(i + 6)] != 84 || image[(i + 7)] != 69)
		        continue;
		    // Example: a 48-byte PLTE chunk starting at offset 33 gives data start 41, CRC offset
		    // 89 and 16 entries.
		    group[2] = (length / 3);
		    group[0] = (i + 8);
		    group[1] = (i + 8 + length);
		    break;
	    }
    }

    /**
     * Big-endian read of four bytes, so 00 00 00 0D gives 13; the & 0xFF on each byte stops sign
     * extension.
     */
    private static int readBigEndianInt(byte[] data, int offset)
    {
       int b0 = data[offset] & 0xFF;
       int b1 = data[(offset + 1)] & 0xFF;
       int b2 = data[(offset + 2)] & 0xFF;
       int b3 = data[(offset + 3)] & 0xFF;
       return (b0 << 24 | b1 << 16 | b2 << 8 | b3);
    }

    /**
     * Scans entries in order, rewrites only the first whose RGB equals srcColor, then returns.
     * With no match the palette is left unchanged. Both sides compare as signed bytes, so channel
     * values above 127 still match.
     */
    private static void replaceColorEntry(byte[] pngData, int[] palette, int srcColor, int dstColor)
    {
       byte red = (byte)(srcColor >> 16);
       byte green = (byte)(srcColor >> 8);
       byte blue = (byte)srcColor;

       int count = palette[2];
       int offset = palette[0];

       for (int entry = 0; entry < count; ++entry) {
          if ((red != pngData[offset]) || (green != pngData[(offset + 1)]) || (blue != pngData[(offset + 2)])) {
             offset += 3;
          }
          else {
             pngData[offset] = (byte)(dstColor >> 16);
             pngData[(offset + 1)] = (byte)(dstColor >> 8);
             pngData[(offset + 2)] = (byte)dstColor;
             return;
          }
       }
    }

    // Recomputes the CRC-32 over the PLTE chunk type and data
    private static void fixPngCrc(byte[] pngData, int[] palette) {
       // Starts 4 bytes before the data so the CRC covers the chunk type followed by entries * 3
       // data bytes, as PNG requires.
       int start = palette[0] - 4;
       int length = palette[2] * 3 + 4;

       int from = start;
       int end = start + length;
       int crc = -1;
       byte[] data = pngData;

       int value = 0;
       int tableIndex = 0;

       int[] table = new int[256];

       int n = 0;
       int c = 0;

       // Builds the reflected CRC-32 table for polynomial 0xEDB88320 on every call.
       for (n = 0; n < 256; ++n) {
          c = n;

          for (int bit = 0; bit < 8; ++bit) {
             if ((c & 0x1) == 1)
                c = 0xEDB88320 ^ c >>> 1;
             else {
                c >>>= 1;
             }
          }

          table[n] = c;
       }

       // value is a sign-extended byte, but & 0xFF keeps only the low byte, so the table index is
       // correct for bytes above 127.
       for (int pos = from; pos < end; pos++) { value = data[pos];
          tableIndex = (crc ^ value) & 0xFF;
          crc = table[tableIndex] ^ crc >>> 8;
       }

       // CRC-32 starts at all ones and is inverted at the end. The result is stored big-endian in
       // the chunk's CRC slot.
       crc = ~crc;

       pngData[palette[1]] = (byte)(crc >>> 24);
       pngData[(palette[1] + 1)] = (byte)(crc >> 16);
       pngData[(palette[1] + 2)] = (byte)(crc >> 8);
       pngData[(palette[1] + 3)] = (byte)crc;
    }
    public TileMapView(FramePainter tileMap) {
        this.tileMap = tileMap;
    }

    /**
     * Creates the buffer and its Graphics, so it must precede refresh, scrolling and paint. The
     * buffer is rows by cols tiles, filled with the background colour and centred over the view.
     * Example: 12 columns of 24-px tiles give bufferWidth 288; with viewWidth 240, offsetX becomes
     * -24.
     */
    public void initView(int rows, int cols) {
        // getXs is read as view x, y, width and height. getYs is read as background colour, tile
        // width, tile height, map rows and map columns.
        int[] xs = this.tileMap.getXs();
        this.viewX = xs[0];

        this.viewY = xs[1];
        this.viewWidth = xs[2];
        this.viewHeight = xs[3];
        int[] ys = this.tileMap.getYs();

        this.backgroundColor = ys[0];
        this.tileWidth = ys[1];
        this.tileHeight = ys[2];
        this.mapRows = ys[3];
        this.mapCols = ys[4];

        this.viewRows = rows;
        this.viewCols = cols;

        this.bufferWidth = this.viewCols * this.tileWidth;
        this.bufferHeight = this.viewRows * this.tileHeight;

        this.offsetX = (-1 * ((this.bufferWidth - this.viewWidth) / 2));
        this.offsetY = (-1 * ((this.bufferHeight - this.viewHeight) / 2));

        this.scrollX = 0;
        this.scrollY = 0;

        this.tileRow = 0;
        this.tileCol = 0;

        this.image = Image.createImage(this.bufferWidth, this.bufferHeight);
        this.g = this.image.getGraphics();

        this.g.setColor(this.backgroundColor);
        this.g.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
    }

    public void refresh() {
        // Uses tileMap.getWidth() and getHeight() as a pixel position and picks the tile under
        // viewX, viewY. Example: getWidth 100, viewX 0 and a tile width of 24 give tileCol 4,
        // offsetX 96 - 100 = -4 and scrollX 96.
        this.tileCol = ((this.tileMap.getWidth() + this.viewX) / this.tileWidth);
        this.tileRow = ((this.tileMap.getHeight() + this.viewY) / this.tileHeight);

        this.offsetX = (this.tileCol * this.tileWidth - this.tileMap.getWidth());
        this.offsetY = (this.tileRow * this.tileHeight - this.tileMap.getHeight());

        this.scrollX = (this.tileCol * this.tileWidth);
        this.scrollY = (this.tileRow * this.tileHeight);

        // With a non-negative tileCol, this equals (tileCol % viewCols) * tileWidth, the slot
        // drawTiles uses for that column.
        this.scrollX %= this.bufferWidth;
        this.scrollY %= this.bufferHeight;

        this.g.setColor(this.backgroundColor);
        this.g.fillRect(0, 0, this.bufferWidth, this.bufferHeight);

        drawTiles(this.tileRow, this.tileCol, this.viewRows, this.viewCols);
    }

    /**
     * Shifts the view by offsetX pixels, with a positive value moving the content left. It does
     * nothing while MainGame.skipCleanup or GameScreen.closing is set. Each loop pass draws one
     * entering column into the slot of the column leaving, because tileCol + viewCols and tileCol
     * share a slot modulo viewCols.
     */
    public void scrollHorizontal(int offsetX) {
        if (MainGame.skipCleanup || GameScreen.closing) return;
        
        this.offsetX -= offsetX;

        // A step larger than one tile runs this loop several times.
        while (this.offsetX + this.bufferWidth < this.viewX + this.viewWidth) {
            drawTiles(this.tileRow, this.tileCol + this.viewCols, this.viewRows, 1);

            this.offsetX += this.tileWidth;
            this.tileCol += 1;
            

            this.scrollX += this.tileWidth;
            this.scrollX %= this.bufferWidth;
        }

        while (this.offsetX > this.viewX) {
            drawTiles(this.tileRow, this.tileCol - 1, this.viewRows, 1);

            this.offsetX -= this.tileWidth;
            this.tileCol -= 1;

            this.scrollX -= this.tileWidth;
            // Adding bufferWidth first keeps scrollX non-negative, since Java's % takes the
            // dividend's sign: 0 - 24 + 288 gives 264.
            this.scrollX += this.bufferWidth;
            this.scrollX %= this.bufferWidth;
        }
    }

    /**
     * Same ring scheme on rows: scrolling down draws row tileRow + viewRows into tileRow's slot,
     * and scrolling up draws row tileRow - 1.
     */
    public void scrollVertical(int offsetY) {
        if (MainGame.skipCleanup || GameScreen.closing) return;

        this.offsetY -= offsetY;

        while (this.offsetY + this.bufferHeight < this.viewY + this.viewHeight) {
            drawTiles(this.tileRow + this.viewRows, this.tileCol, 1, this.viewCols);

            this.offsetY += this.tileHeight;
            this.tileRow += 1;

            this.scrollY += this.tileHeight;
            this.scrollY %= this.bufferHeight;
        }

        while (this.offsetY > this.viewY) {
            drawTiles(this.tileRow - 1, this.tileCol, 1, this.viewCols);

            this.offsetY -= this.tileHeight;
            this.tileRow -= 1;

            this.scrollY -= this.tileHeight;
            this.scrollY += this.bufferHeight;
            this.scrollY %= this.bufferHeight;
        }
    }

    /**
     * Redraws a rows by cols block of map cells into their ring slots. A row or column equal to
     * mapRows or mapCols passes the tests below, gets its slot cleared, and is then dropped by
     * getTileIndex returning -1.
     */
    private void drawTiles(int startRow, int startCol, int rows, int cols) {
        for (int row = startRow; row < startRow + rows; row++) {
            if ((row < 0) || (row > this.mapRows)) {
            }
            else
            {
                for (int col = startCol; col < startCol + cols; col++) {
                    if ((col < 0) || (col > this.mapCols)) {
                    }
                    else
                    {
                        int x = col * this.tileWidth;
                        int y = row * this.tileHeight;

                        // Slots wrap by viewCols and viewRows: column 13 with 12 view columns and
                        // 24-px tiles lands at gx 24. The tests above keep col and row
                        // non-negative, so % cannot go negative.
                        int gx = col % this.viewCols * this.tileWidth;
                        int gy = row % this.viewRows * this.tileHeight;

                        // Clipping to the slot keeps paintFrame inside it, and the fill removes
                        // the tile that used the slot before.
                        this.g.setClip(gx, gy, this.tileWidth, this.tileHeight);
                        this.g.setColor(this.backgroundColor);
                        this.g.fillRect(gx, gy, this.tileWidth, this.tileHeight);

                        int index = getTileIndex(x, y);

                        if ((index >= this.mapCols * this.mapRows) || (index < 0)) {
                        }
                        else {
                            this.tileMap.paintFrame(this.g, gx, gy, index);
                            this.g.setClip(0, 0, this.bufferWidth, this.bufferHeight);
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts map pixel coordinates to a row-major cell index, or -1 outside the map. Example: x
     * 130, y 50 with 24-px tiles and 20 columns gives row 2, col 5, index 45.
     */
    public int getTileIndex(int x, int y) {
        int row = y / this.tileHeight;
        int col = x / this.tileWidth;

        if ((row < 0) || (row >= this.mapRows) || (col < 0) || (col >= this.mapCols)) {
            return -1;
        }

        return y / this.tileHeight * this.mapCols + x / this.tileWidth;
    }

    /**
     * Draws the buffer as a 2 by 2 grid of copies with anchor 20 (top-left), so buffer pixel
     * scrollX, scrollY lands on screen at offsetX, offsetY and the wrapped part fills the far
     * side. Example: offsetX -4, scrollX 96 and bufferWidth 288 put the copies at x -100 and 188.
     * midHeight shifts everything down, and the full 240 by 320 clip is restored afterwards.
     */
    public void paint(Graphics g, int weight, int midHeight) {
        g.setClip(0, weight, 240, 320);

        g.drawImage(this.image, this.offsetX - this.scrollX, this.offsetY - this.scrollY + midHeight, 20);
        g.drawImage(this.image, this.offsetX + this.bufferWidth - this.scrollX, this.offsetY - this.scrollY + midHeight, 20);
        g.drawImage(this.image, this.offsetX - this.scrollX, this.offsetY + this.bufferHeight - this.scrollY + midHeight, 20);
        g.drawImage(this.image, this.offsetX + this.bufferWidth - this.scrollX, this.offsetY + this.bufferHeight - this.scrollY + midHeight, 20);

        g.setClip(0, 0, 240, 320);
    }
}
