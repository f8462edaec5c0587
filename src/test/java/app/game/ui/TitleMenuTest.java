package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class TitleMenuTest {

    private static int scene() throws Exception {
        return Phone.intOf("app.game.ui.MainGame", "scene");
    }

    @Test
    public void titleEntriesLeadToSettingsHelpSlotsAndExit() throws Exception {
        Phone.boot();

        // 游戏设置: sound on, then one volume step down, then back to the title
        Phone.press(Phone.DOWN, 2);
        // The cursor starts on the first entry and keeps its place when a scene returns; two down
        // is 游戏设置.
        Phone.press(Phone.FIRE);
        assertEquals(9, scene());
        Phone.press(Phone.FIRE);
        assertEquals(80, Phone.intOf("app.support.GameCanvas", "volume"));
        Phone.press(Phone.DOWN);
        // One volume step is 20: 80 becomes 60.
        Phone.press(Phone.LEFT);
        assertEquals(60, Phone.intOf("app.support.GameCanvas", "volume"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, scene());

        // 游戏帮助 shows the first help category's lines
        Phone.press(Phone.DOWN);
        // Still on 游戏设置, so one down is 游戏帮助.
        Phone.press(Phone.FIRE);
        assertEquals(3, scene());
        assertTrue(((String[]) Phone.get("app.game.ui.MainGame", "textLines")).length > 0);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, scene());

        // 继续游戏 opens the slot list
        Phone.press(Phone.UP, 2);
        // Two up from 游戏帮助 is 继续游戏.
        Phone.press(Phone.FIRE);
        assertEquals(15, scene());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, scene());

        // 退出游戏 stops the game loop
        Phone.press(Phone.UP, 2);
        // Two up from 继续游戏 wraps to the last entry, 退出游戏.
        Phone.press(Phone.FIRE);
        assertTrue(((Boolean) Phone.get("app.support.GameCanvas", "stopped")).booleanValue());
    }
}
