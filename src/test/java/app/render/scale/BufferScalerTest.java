/*
 * Scales a 2x2 buffer to 4x4 and expects each source pixel to fill a 2x2 block, nearest-pixel
 * style. It then expects scaling to the source's own size to return the very same buffer object.
 */
package app.render.scale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import app.render.PixelBuffer;
import org.junit.Test;

public class BufferScalerTest {

    @Test
    public void scalesByNearestPixelAndKeepsSameSize() {
        PixelBuffer src = new PixelBuffer(2, 2);
        int[] p = src.getPixels();
        p[0] = 1; p[1] = 2; p[2] = 3; p[3] = 4;
        BufferScaler scaler = new BufferScaler();
        scaler.setSize(4, 4);
        PixelBuffer big = scaler.scale(src, null);
        assertArrayEquals(new int[] {1, 1, 2, 2, 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 4, 4}, big.getPixels());
        scaler.setSize(2, 2);
        assertSame(src, scaler.scale(src, null));
    }
}
