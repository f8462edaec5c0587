/*
 * Holds two fixed layout constants: font size 21 and line base 140.
 */
package app.game.ui;

/**
 * 游戏设置
 */
public final class Config {
    public static final int fontSize;
    public static final int lineBase;

    static {
        fontSize = 21;
        lineBase = 130 + ("Nokia".equals("Samsung") ? 40 : 10);
    }
}
