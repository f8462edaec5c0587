/*
 * Static helpers that place images on GameCanvas with a transform code, and that build new ARGB
 * images pixel by pixel: a horizontal colour gradient, an alpha-scaled copy of an existing image,
 * and an opaque black ellipse on a transparent background. drawTransformed merges an image's own
 * transform code with a requested one through a fixed table, then places the image inside a box so
 * it keeps its spot when flipped or turned. drawAlignedRight and drawTransform are simpler
 * placements. The pixel builders share no state; each fills its own array and returns a new
 * immutable image. initCaches lazily allocates two static arrays and keeps them across calls.
 */
package app.image;

import app.support.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTools {
    /**
     * Five-slot image array, allocated only by initCaches and null until then.
     */
    private static Image[] imageCache = null;

    /**
     * 900-int array, allocated only by initCaches and null until then.
     */
    private static int[] buffer = null;

    /**
     * Right-aligns the image in a box whose width is passed as transform: its right edge sits at k
     * + transform - i. It then draws with code 0, so the image is not transformed. For index 4 to
     * 7 the image height is used as the width, matching the swap in drawTransformed. Example:
     * k=10, transform=40, i=5 and an 8-px-wide image give x = 10+40-5-8 = 37; y is simply l + j.
     */
    public static void drawAlignedRight(Image prim, int i, int j, int k, int l, int transform, int rotation, int index, int m, boolean reversed) {
        int rotatedX = 0;
        int rotatedY = l + j;
        int newWidth = prim.getWidth();
        int newHeight = prim.getHeight();
        int swappedWidth = newHeight;
        int swappedHeight = newWidth;
        switch (index) {
            default:
                break;

            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
                newWidth = swappedWidth;
                newHeight = swappedHeight;
                break;
        }
        rotatedX = k + transform - i - newWidth;
        GameCanvas.drawImage(prim, rotatedX, rotatedY, 0);
    }

    /**
     * Draws the image at offset (i, j) inside a box at (k, l) that is m wide and n tall, applying
     * transform on top of the image's existing code index. The combined code is what gets drawn.
     * The position depends only on transform: each case mirrors or swaps the offsets so the image
     * lands where a flipped or turned box would put it.
     */
    public static void drawTransformed(Image prim, int i, int j, int k, int l, int m, int n, int index, int transform) {
        int rotatedX = k + i;
        int rotatedY = l + j;
        int newWidth = prim.getWidth();
        int newHeight = prim.getHeight();
        int swappedWidth = newHeight;
        int swappedHeight = newWidth;
        // Codes 4 to 7 exchange width and height, so the placement below measures the drawn image
        // with its sides swapped.
        switch (index) {
            default:
                break;

            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
                newWidth = swappedWidth;
                newHeight = swappedHeight;
                break;
        }
        // combine the frame's own transform with the requested one
        int newTransform = 0;
        int applied = transform;
        int base = index;
        // A zero code on either side leaves the other code unchanged; otherwise the nested
        // switches look up the pair. Each base from 1 to 7 has a case for every applied code from
        // 1 to 7, so the base + applied defaults are reached only for codes outside 0 to 7.
        if (index == 0)
            newTransform = transform;
        else
        if (transform == 0)
            newTransform = index;
        else {
            // Applying a code on top of itself gives 0 for 1, 2, 3, 4 and 7, while 5 and 6 cancel
            // each other: 5 with 6 and 6 with 5 both give 0.
            switch (base) {
                default:
                    newTransform = base + applied;
                    break;

                case 1: // '\001'
                    switch (applied) {
                        default:
                            newTransform = base + applied;
                            break;

                        case 3: // '\003'
                            newTransform = 2;
                            break;

                        case 1: // '\001'
                            newTransform = 0;
                            break;

                        case 2: // '\002'
                            newTransform = 3;
                            break;

                        case 4: // '\004'
                            newTransform = 5;
                            break;

                        case 5: // '\005'
                            newTransform = 4;
                            break;

                        case 7: // '\007'
                            newTransform = 6;
                            break;

                        case 6: // '\006'
                            newTransform = 7;
                            break;
                    }
                    break;

                case 2: // '\002'
                    switch (applied) {
                        default:
                            newTransform = base + applied;
                            break;

                        case 3: // '\003'
                            newTransform = 1;
                            break;

                        case 1: // '\001'
                            newTransform = 3;
                            break;

                        case 2: // '\002'
                            newTransform = 0;
                            break;

                        case 4: // '\004'
                            newTransform = 6;
                            break;

                        case 5: // '\005'
                            newTransform = 7;
                            break;

                        case 7: // '\007'
                            newTransform = 5;
                            break;

                        case 6: // '\006'
                            newTransform = 4;
                            break;
                    }
                    break;

                case 3: // '\003'
                    switch (applied) {
                        default:
                            newTransform = base + applied;
                            break;

                        case 3: // '\003'
                            newTransform = 0;
                            break;

                        case 2: // '\002'
                            newTransform = 1;
                            break;

                        case 1: // '\001'
                            newTransform = 2;
                            break;

                        case 4: // '\004'
                            newTransform = 7;
                            break;

                        case 5: // '\005'
                            newTransform = 6;
                            break;

                        case 6: // '\006'
                            newTransform = 5;
                            break;

                        case 7: // '\007'
                            newTransform = 4;
                            break;
                    }
                    break;

                // Example: index 4 with transform 6 gives 1, and with transform 2 gives 5.
                case 4: // '\004'
                    switch (applied) {
                        default:
                            newTransform = base + applied;
                            break;

                        case 3: // '\003'
                            newTransform = 7;
                            break;

                        case 1: // '\001'
                            newTransform = 6;
                            break;

                        case 2: // '\002'
                            newTransform = 5;
                            break;

                        case 4: // '\004'
                            newTransform = 0;
                            break;

                        case 6: // '\006'
                            newTransform = 1;
                            break;

                        case 5: // '\005'
                            newTransform = 2;
                            break;

                        case 7: // '\007'
                            newTransform = 3;
                            break;
                    }
                    break;

                case 5: // '\005'
                    switch (applied) {
                        default:
                            newTransform = base + applied;
                            break;

                        case 3: // '\003'
                            newTransform = 6;
                            break;

                        case 1: // '\001'
                            newTransform = 7;
                            break;

                        case 2: // '\002'
                            newTransform = 4;
                            break;

                        case 4: // '\004'
                            newTransform = 1;
                            break;

                        case 6: // '\006'
                            newTransform = 0;
                            break;

                        case 5: // '\005'
                            newTransform = 3;
                            break;

                        case 7: // '\007'
                            newTransform = 2;
                            break;
                    }
                    break;

                case 6: // '\006'
                    switch (applied) {
                        default:
                            newTransform = base + applied;
                            break;

                        case 3: // '\003'
                            newTransform = 5;
                            break;

                        case 1: // '\001'
                            newTransform = 4;
                            break;

                        case 2: // '\002'
                            newTransform = 7;
                            break;

                        case 4: // '\004'
                            newTransform = 2;
                            break;

                        case 6: // '\006'
                            newTransform = 3;
                            break;

                        case 5: // '\005'
                            newTransform = 0;
                            break;

                        case 7: // '\007'
                            newTransform = 1;
                            break;
                    }
                    break;

                case 7: // '\007'
                    switch (applied) {
                        default:
                            newTransform = base + applied;
                            break;

                        case 3: // '\003'
                            newTransform = 4;
                            break;

                        case 1: // '\001'
                            newTransform = 5;
                            break;

                        case 2: // '\002'
                            newTransform = 6;
                            break;

                        case 4: // '\004'
                            newTransform = 3;
                            break;

                        case 6: // '\006'
                            newTransform = 2;
                            break;

                        case 5: // '\005'
                            newTransform = 1;
                            break;

                        case 7: // '\007'
                            newTransform = 0;
                            break;
                    }
                    break;
            }
        }
        // The image is drawn with the combined code, but the switch below still keys on the
        // requested transform alone.
        base = newTransform;
        switch (transform) {
            default:
                break;

            // Horizontal mirror: the x offset is measured from the box's right edge. Example:
            // k=10, m=40, i=5, newWidth=8 gives x = 10+40-5-8 = 37.
            case 2: // '\002'
                rotatedX = k + m - i - newWidth;
                break;

            case 3: // '\003'
                rotatedX = k + m - i - newWidth;
                rotatedY = l + n - j - newHeight;
                break;

            // Cases 4 to 7 trade the roles of the offsets: j drives x and i drives y. Each is
            // measured from the near or the far box edge depending on the case, with n now
            // bounding x and m bounding y.
            case 6: // '\006'
                rotatedX = k + j;
                rotatedY = l + m - newWidth - i;
                break;

            case 7: // '\007'
                rotatedX = k + n - j - newHeight;
                rotatedY = l + m - i - newWidth;
                break;

            case 4: // '\004'
                rotatedX = k + j;
                rotatedY = l + i;
                break;

            case 5: // '\005'
                rotatedX = k + n - j - newHeight;
                rotatedY = l + i;
                break;

            // Vertical mirror only: y is measured from the bottom of the box, and x stays k + i.
            case 1: // '\001'
                rotatedY = l + n - j - newHeight;
                break;
        }
        GameCanvas.drawImage(prim, rotatedX, rotatedY, base);
    }

    /**
     * Code 0 draws straight onto GameCanvas.graphics with anchor 20, which is MIDP's TOP|LEFT. Any
     * other code goes through GameCanvas.drawImage with k as the transform.
     */
    public static void drawTransform(Image prim, int i, int j, int k) {
        if (k == 0)
            GameCanvas.graphics.drawImage(prim, i, j, 20);
        else
            GameCanvas.drawImage(prim, i, j, k);
    }

    /**
     * Builds an ARGB image whose colour runs left to right, starting from the packed RGB in
     * transform at column 0 and heading toward endColor. It never fully reaches endColor, because
     * col / width stays below 1. Every row is identical. Each channel is interpolated on its own
     * byte lane and masked back into it. Example: blue from 0 to 255 over width 4 gives 0, 63,
     * 127, 191.
     */
    public static Image createGradientImage(int width, int height, int transform, int endColor, int alpha, boolean reversed) {
        int pixels[] = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++)
                pixels[row * width + col] |= 255 * alpha / 100 << 24;

            for (int col = 0; col < width; col++)
                pixels[row * width + col] |= (transform & 0xff) + ((endColor & 0xff) - (transform & 0xff)) * col / width & 0xff;

            for (int col = 0; col < width; col++)
                pixels[row * width + col] |= (transform & 0xff00) + ((endColor & 0xff00) - (transform & 0xff00)) * col / width & 0xff00;

            // The red lane is widened to long because a difference of up to 0xFF0000 times the
            // column index overflows int once col exceeds 128; 0xFF0000 * 200 is about 3.3
            // billion.
            for (int col = 0; col < width; col++)
                pixels[row * width + col] |= (transform & 0xff0000) + ((long) (endColor & 0xff0000) - (transform & 0xff0000)) * col / width & 0xff0000;

        }

        // Passing true keeps the computed alpha bytes instead of treating every pixel as opaque.
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Returns a new image whose per-pixel alpha is scaled by alpha percent, clamped to 0..100,
     * with RGB untouched. Example: a pixel with alpha 255 at alpha 40 becomes 255 * 40 / 100 =
     * 102. A null image returns null, and any exception while reading or rebuilding the pixels
     * also ends in null.
     */
    public static javax.microedition.lcdui.Image setImageAlpha(javax.microedition.lcdui.Image img, int alpha) {
        if (img == null)
            return null;
        if (alpha < 0)
            alpha = 0;
        if (alpha > 100)
            alpha = 100;
        try {
            int width = img.getWidth();
            int height = img.getHeight();
            int pixels[] = new int[width * height];
            img.getRGB(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                // Fully transparent pixels are left alone; scaling would keep them at 0 anyway.
                if ((pixels[i] >>> 24) == 0)
                    continue;
                int oldAlpha = pixels[i] >>> 24;
                // The old alpha byte is cleared before the scaled one is OR-ed in, since OR alone
                // can only add bits.
                pixels[i] &= 0xffffff;
                pixels[i] |= (oldAlpha * alpha / 100) << 24;
            }

            return javax.microedition.lcdui.Image.createRGBImage(pixels, width, height, true);
        } catch (Exception e) {
            (new StringBuffer()).append("create rgb img error : ").append(e.getMessage()).toString();
        }
        return null;
    }

    /**
     * Each array is allocated only while still null, so repeated calls keep the existing arrays.
     */
    public static void initCaches() {
        if (buffer == null)
            buffer = new int[900];
        if (imageCache == null)
            imageCache = new Image[5];
    }

    /**
     * Fills an ellipse spanning the whole area with black on a new mutable image, which MIDP
     * creates all white. It then rebuilds the image as ARGB with the white pixels' alpha zeroed.
     * The result is an opaque black ellipse on a fully transparent background.
     */
    public static Image createCircleImage(int width, int height, int principle) {
        Image image = null;
        Graphics g = null;
        int pixels[] = new int[width * height];
        image = Image.createImage(width, height);
        g = image.getGraphics();
        g.setColor(0x000000);
        g.fillArc(0, 0, width, height, 0, 360);
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int row = 0; row < height; row++) {
            // Masking with 0xFFFFFF clears only the alpha byte, so white pixels keep their RGB but
            // become invisible.
            for (int col = 0; col < width; col++)
                if ((pixels[row * width + col] & 0xffffff) == 0xffffff)
                    pixels[row * width + col] &= 0xffffff;
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    public ImageTools() {
    }

    static {
        byte[] colorRamp = {0, 0, 0, 0, 0, 0, 1, 0, 1, 2, 0, 1, 2, 0, 2, 3, 0, 2, 4, 1, 3, 5, 1, 4, 5, 1, 4, 6, 1, 5, 7, 1, 5,
                8, 2, 6, 8, 2, 7, 9, 2, 7, 10, 2, 8, 11, 3, 9, 12, 3, 9, 12, 4, 8, 13, 4, 8, 14, 4, 8, 15, 4, 8, 16, 5,
                8, 16, 5, 8, 17, 5, 8, 18, 5, 8, 19, 6, 7, 20, 6, 7, 20, 6, 7, 21, 6, 7, 22, 7, 7, 23, 7, 7, 24, 7, 7,
                25, 7, 7, 25, 8, 6, 26, 8, 6, 27, 8, 6, 28, 8, 6, 29, 9, 6, 29, 9, 6, 30, 9, 6, 31, 9, 6, 32, 10, 5, 33,
                10, 5, 33, 10, 5, 34, 11, 5, 35, 11, 5, 36, 11, 5, 37, 11, 5, 37, 12, 5, 38, 12, 4, 39, 12, 4, 40, 12,
                4, 41, 13, 4, 41, 13, 4, 42, 13, 4, 43, 13, 4, 44, 14, 4, 45, 14, 3, 45, 14, 3, 46, 14, 3, 47, 15, 3,
                48, 15, 3, 49, 15, 3, 50, 15, 3, 50, 16, 3, 51, 16, 2, 52, 16, 2, 53, 16, 2, 54, 17, 2, 54, 17, 2, 55,
                17, 2, 56, 17, 2, 57, 18, 1, 58, 18, 1, 58, 18, 1, 59, 18, 1, 60, 19, 1, 61, 19, 1, 62, 19, 1, 63, 20,
                0, 63, 21, 0, 63, 21, 0, 63, 22, 0, 63, 22, 0, 63, 23, 0, 63, 24, 0, 63, 24, 0, 63, 25, 0, 63, 25, 0,
                63, 26, 0, 63, 26, 0, 63, 27, 0, 63, 27, 0, 63, 28, 0, 63, 28, 0, 63, 29, 0, 63, 29, 0, 63, 30, 0, 63,
                30, 0, 63, 31, 0, 63, 31, 0, 63, 32, 0, 63, 32, 0, 63, 33, 0, 63, 33, 0, 63, 34, 0, 63, 34, 0, 63, 35,
                0, 63, 35, 0, 63, 36, 0, 63, 36, 0, 63, 37, 0, 63, 38, 0, 63, 38, 0, 63, 39, 0, 63, 39, 0, 63, 40, 0,
                63, 40, 0, 63, 41, 0, 63, 41, 0, 63, 42, 0, 63, 42, 0, 63, 43, 0, 63, 43, 0, 63, 44, 0, 63, 44, 0, 63,
                45, 0, 63, 45, 0, 63, 46, 0, 63, 46, 0, 63, 47, 0, 63, 47, 0, 63, 48, 0, 63, 48, 0, 63, 49, 0, 63, 49,
                0, 63, 50, 0, 63, 50, 0, 63, 51, 0, 63, 52, 0, 63, 52, 0, 63, 52, 0, 63, 52, 0, 63, 52, 0, 63, 53, 0,
                63, 53, 0, 63, 53, 0, 63, 53, 0, 63, 54, 0, 63, 54, 0, 63, 54, 0, 63, 54, 0, 63, 54, 0, 63, 55, 0, 63,
                55, 0, 63, 55, 0, 63, 55, 0, 63, 56, 0, 63, 56, 0, 63, 56, 0, 63, 56, 0, 63, 57, 0, 63, 57, 0, 63, 57,
                0, 63, 57, 0, 63, 57, 0, 63, 58, 0, 63, 58, 0, 63, 58, 0, 63, 58, 0, 63, 59, 0, 63, 59, 0, 63, 59, 0,
                63, 59, 0, 63, 60, 0, 63, 60, 0, 63, 60, 0, 63, 60, 0, 63, 60, 0, 63, 61, 0, 63, 61, 0, 63, 61, 0, 63,
                61, 0, 63, 62, 0, 63, 62, 0, 63, 62, 0, 63, 62, 0, 63, 63, 0, 63, 63, 1, 63, 63, 2, 63, 63, 3, 63, 63,
                4, 63, 63, 5, 63, 63, 6, 63, 63, 7, 63, 63, 8, 63, 63, 9, 63, 63, 10, 63, 63, 10, 63, 63, 11, 63, 63,
                12, 63, 63, 13, 63, 63, 14, 63, 63, 15, 63, 63, 16, 63, 63, 17, 63, 63, 18, 63, 63, 19, 63, 63, 20, 63,
                63, 21, 63, 63, 21, 63, 63, 22, 63, 63, 23, 63, 63, 24, 63, 63, 25, 63, 63, 26, 63, 63, 27, 63, 63, 28,
                63, 63, 29, 63, 63, 30, 63, 63, 31, 63, 63, 31, 63, 63, 32, 63, 63, 33, 63, 63, 34, 63, 63, 35, 63, 63,
                36, 63, 63, 37, 63, 63, 38, 63, 63, 39, 63, 63, 40, 63, 63, 41, 63, 63, 42, 63, 63, 42, 63, 63, 43, 63,
                63, 44, 63, 63, 45, 63, 63, 46, 63, 63, 47, 63, 63, 48, 63, 63, 49, 63, 63, 50, 63, 63, 51, 63, 63, 52,
                63, 63, 52, 63, 63, 53, 63, 63, 54, 63, 63, 55, 63, 63, 56, 63, 63, 57, 63, 63, 58, 63, 63, 59, 63, 63,
                60, 63, 63, 61, 63, 63, 62, 63, 63, 63};
    }
}
