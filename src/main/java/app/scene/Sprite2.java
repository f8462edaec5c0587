/*
 * Decodes one sprite's header from a shared byte buffer and keeps a static, lazily filled table of
 * 23 image sheets indexed 0 to 22. SpriteGroup creates instances, calls load with the sheet's
 * bytes and the sprite's start offset, then reads the per-part arrays directly; reset drops those
 * arrays when the group evicts the sprite. loadBank builds a sheet only on the first request for
 * its index, and releaseBanks frees every loaded sheet except indices 5, 8 and 22, which stay
 * cached.
 */
package app.scene;

import java.io.IOException;

import app.sprite.SpriteSheet;

/**
 * <p/>
 * 精灵的基类 记录一个精灵内所有帧的信息的集合
 *
 * @see SpriteGroup
 */
public final class Sprite2 {
    /**
     * 精灵id
     */
    protected int id = 0;
    /**
     * 基准偏移坐标
     */
    public int originX;
    /**
     * Like originX, a signed big-endian 16-bit value, so it ranges from -32768 to 32767.
     */
    public int originY;
    /**
     * 基准大小
     */
    protected int baseWidth;
    /**
     * Both base dimensions are read as signed shorts, and reset leaves them unchanged.
     */
    protected int baseHeight;

    /**
     * One entry per part, taken from the byte after the flag without masking, so it is signed: a
     * stored 0xFF gives -1, unlike partFlags, where it gives 255.
     */
    public int[] frameIds;

    /**
     * 部件总数
     */
    public int frameCount;
    /**
     * 部件数据偏移数组
     */
    public int[] dataOffsets;
    /**
     * 部件坐标X
     */
    public int[] partXs;
    /**
     * 部件坐标Y
     */
    public int[] partYs;
    /**
     * 部件图素翻转标记(0-3)
     */
    public int[] partFlags;

    /**
     * 重置释放所有资源
     */
    protected final void reset() {
        // Only the count, the origin and the part arrays are cleared; id, frameIds and the base
        // size keep their values.
        frameCount = 0;
        originX = 0;
        originY = 0;
        dataOffsets = null;
        partXs = null;
        partYs = null;
        partFlags = null;
    }

    /**
     * 读精灵头部数据
     *
     * @param address   byte[]
     * @param dataStart int
     */
    protected final void load(byte[] address, int dataStart) {
        // Header layout, big-endian: 1 unsigned count byte, then four 16-bit values (origin X,
        // origin Y, base width, base height), then 8 bytes per part. With 3 parts the record spans
        // 9 + 3×8 = 33 bytes from dataStart.
        int j = 0;

        // A read past the buffer end throws inside this try and is swallowed, so fields keep
        // whatever was set before the failing read.
        try {
            // 开始读取帧数据头部
            j = dataStart;
            // Masking with 0xff keeps the count in 0 to 255; a count of 0 gives empty arrays and
            // skips the loop.
            frameCount = address[j] & 0xff;
            j++;
            originX = readShortAsInt(address, j);
            j += 2;
            originY = readShortAsInt(address, j);
            j += 2;
            baseWidth = readShort(address, j);
            j += 2;
            baseHeight = readShort(address, j);
            j += 2;
            // 换成数组
            dataOffsets = new int[frameCount];
            partXs = new int[frameCount];
            partYs = new int[frameCount];
            partFlags = new int[frameCount];
            frameIds = new int[frameCount];
            // Each part record is a 2-byte data offset, 1 flag byte, 1 frame id byte, a 2-byte X
            // and a 2-byte Y, so j advances by 8 per part.
            for (int n = 0; n < frameCount; n++) {
                dataOffsets[n] = readShortAsInt(address, j);
                j += 2;
                partFlags[n] = address[j] & 0xff;
                j++;
                frameIds[n] = address[j];
                j++;
                partXs[n] = readShort(address, j);
                j += 2;
                partYs[n] = readShort(address, j);
                j += 2;
            }
        } catch (Exception error) {
            error.getMessage();
        }
    }

    /**
     * 读取大端短整数
     */
    private static short readShort(byte[] buffer, int index) {
        // Shifts the high byte left by 8, ORs in the low byte masked to 0 to 255, then narrows to
        // short: bytes 0x01,0x2C give 300, and bytes 0xFF,0xFE give -2.
        return ((short) ((buffer[index++] << 8) | (buffer[index] & 0x00FF)));
    }

    /**
     * 读取大端短整数并转为int
     */
    private static int readShortAsInt(byte[] buffer, int index) {
        // Widening the short to int sign-extends it, so the result keeps the same signed value.
        short value = readShort(buffer, index);
        return value;
    }

    // 构造方法
    protected Sprite2(int id) {
        // SpriteGroup compares this id to find a sprite it has already decoded.
        this.id = id;
    }

    /**
     * Set once sheet 22 loads with entry 11 or 12 empty; nothing in this class sets it back to
     * false.
     */
    public static boolean needsExtraBank = false;
    /**
     * One slot per sheet index; null means the sheet is not loaded or was released.
     */
    public static SpriteSheet[] banks = new SpriteSheet[23];

    /**
     * 按索引加载一个图片文件.
     *
     * @param index 文件索引.
     * @throws IOException 读文件错误.
     */
    public static void loadBank(int index) throws IOException {
        // Only the first call for an index builds its sheet. An index below 0 or above 22 throws
        // ArrayIndexOutOfBoundsException here because the array has 23 slots.
        if (banks[index] == null) {
            // 根据不同的索引值加载不同的图像包
            switch (index) {
                case 0:
                    // Each case builds the resource name from "rp" plus the index, so index 5
                    // gives "rp5", and passes a number specific to that index together with a
                    // constant 99.
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 31, 99);
                    break;
                case 1:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 6, 99);
                    break;
                case 2:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 24, 99);
                    break;
                case 3:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 13, 99);
                    break;
                case 4:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 29, 99);
                    break;
                case 5:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 85, 99);
                    break;
                case 6:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 24, 99);
                    break;
                case 7:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 22, 99);
                    break;
                case 8:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 60, 99);
                    break;
                case 9:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 14, 99);
                    break;
                case 10:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 32, 99);
                    break;
                case 11:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 11, 99);
                    break;
                case 12:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 19, 99);
                    break;
                case 13:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 19, 99);
                    break;
                case 14:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 78, 99);
                    break;
                case 15:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 12, 99);
                    break;
                case 16:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 67, 99);
                    break;
                case 17:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 6, 99);
                    break;
                case 18:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 13, 99);
                    break;
                case 19:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 24, 99);
                    break;
                case 20:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 17, 99);
                    break;
                case 21:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 40, 99);
                    break;
                case 22:
                    banks[index] = new SpriteSheet(new StringBuffer().append("rp").append(index).toString(), 28, 99);
                    // The check runs only while the flag is still false, so once it is set, later
                    // checks cannot change it.
                    if (!needsExtraBank && (banks[index].isEmpty(11) || banks[index].isEmpty(12))) {
                        needsExtraBank = true;
                    }
                    break;
            }
            // 关闭流
            if (banks[index] != null) {
                // The stream is closed right after construction, while the sheet object itself
                // stays cached in banks.
                banks[index].closeStream();
            }
        }
    }

    /**
     * 释放所有图片文件.
     */
    public static void releaseBanks() {
        // Sheets 5, 8 and 22 are kept. Every other loaded sheet is released and its slot nulled,
        // so the next loadBank for that index builds it again from the resource.
        for (int i = 0; i < banks.length; i++) {
            if (banks[i] != null) {
                switch (i) {
                    case 5:
                    case 8:
                    case 22:
                        break;

                    default:
                        banks[i].release();
                        banks[i] = null;
                        break;
                }
            }
        }
    }
}
