/*
 * Drives the in-game system menu into the help scene and checks the help category index and the
 * text lines that the scene exposes. Left and right turn the category, and left from 0 wraps to
 * the last one; the right soft key returns to system menu scene 15.
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.Phone;
import org.junit.Test;

public class HelpTest {

    /**
     * Reads the lines again on each call, so each check sees what the scene holds after the latest
     * key press.
     */
    private static String[] lines() throws Exception {
        return (String[]) Phone.get("app.game.ui.MainGame", "textLines");
    }

    @Test
    public void systemMenuHelpShowsEachCategorysPageLeftAndRightTurnThemAndAKeyGoesBack() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // system menu, its last tab, 游戏帮助 (the fourth entry)
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(60, Phone.intOf("app.game.ui.GameScreen", "currentScene"));
        assertEquals(0, Phone.intOf("app.game.ui.MainGame", "helpCategory"));
        // the scene draws from y 45 and clips above y 83: its first two lines stay empty, the page begins below
        assertEquals("", lines()[0] + lines()[1]);
        String first = lines()[2];

        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.intOf("app.game.ui.MainGame", "helpCategory"));
        assertFalse(first.equals(lines()[2]));
        // Two lefts from category 1 go to 0 and then wrap to the last index, menuNames.length - 1.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        int categories = ((String[]) Phone.get("app.game.ui.MainGame", "menuNames")).length;
        assertEquals(categories - 1, Phone.intOf("app.game.ui.MainGame", "helpCategory"));

        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(15, Phone.intOf("app.game.ui.GameScreen", "currentScene"));
    }
}
