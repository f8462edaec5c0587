/*
 * Holds either an index (mode 2) or a pair of coordinate arrays (mode 1); the empty constructor
 * leaves mode at 0.
 */
package app.support;

public class Pose {
    public int index;
    public int[] xs;
    public int[] ys;
    public int mode;

    public Pose(int idx) {
        mode = -1;
        mode = 2;
        index = idx;
    }

    public Pose(int[] xy1, int[] xy2) {
        mode = -1;
        mode = 1;
        xs = xy1;
        ys = xy2;
    }

    public Pose() {
    }
}
