/*
 * Holds one public static game flag, shared process-wide, starting false.
 */
package app.game;

public final class GameFlags {
    public static boolean showDoorHint;
}
