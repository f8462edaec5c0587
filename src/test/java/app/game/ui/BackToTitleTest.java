package app.game.ui;

import static org.junit.Assert.assertEquals;

import app.Phone;
import org.junit.Test;

public class BackToTitleTest {

    private static void waitForTitle() throws Exception {
        Phone.waitFor("the title", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.intOf("app.game.ui.MainGame", "scene") == 0;
            }
        }, 15000);
    }

    @Test
    public void systemMenuAndTheEndingBothLeadBackToTheTitle() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // in a dungeon the system menu's 保存 (its first entry) only shows a notice, which a key closes
        Phone.enterMap(1, 141, 240, 3);
        Phone.frames(20);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
        assertEquals(3, Phone.intOf("app.game.ui.MainGame", "dialogStep"));
        assertEquals(6, Phone.intOf("app.game.ui.MainGame", "scene"));
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.intOf("app.game.ui.MainGame", "dialogStep"));
        Phone.press(Phone.SOFT_RIGHT);

        Phone.enterMap(0, 500, 275, 2);
        Phone.frames(20);
        // system menu, its last tab, 返回主菜单 (the last entry): the question shows, answer yes
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
        assertEquals(3, Phone.intOf("app.game.ui.MainGame", "dialogStep"));
        Phone.press(Phone.FIRE);
        waitForTitle();

        // the ending (scene 36): a key after the fade goes to MainGame's scene 2, which reloads the sheets
        Phone.newGameInVillage();
        Phone.callOn(Phone.get("app.game.ui.MainGame", "screen"), "requestScene", new Object[] {Integer.valueOf(36)});
        Phone.waitFor("the ending", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.intOf("app.game.ui.GameScreen", "currentScene") == 36 && Phone.intOf("app.game.ui.GameScreen", "fadeTicks") > 12;
            }
        }, 5000);
        Phone.press(Phone.FIRE);
        waitForTitle();
        assertEquals(0, Phone.intOf("app.game.ui.MainGame", "scene"));
    }
}
