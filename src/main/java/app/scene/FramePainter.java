package app.scene;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for objects that report coordinate arrays and a size, and paint a frame into a Graphics
 * at x, y.
 */
public interface FramePainter {
    public abstract int[] getXs();

    public abstract int[] getYs();

    /**
     * @return Returns the width.
     */
    public abstract int getWidth();

    /**
     * @return Returns the height.
     */
    public abstract int getHeight();

    /**
     * 画图像
     *
     * @param g   Graphics
     * @param x   int
     * @param y   int
     * @param pId int
     */
    public abstract void paintFrame(Graphics g, int x, int y, int pId);
}
