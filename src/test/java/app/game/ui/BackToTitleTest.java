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
    public void theSystemMenusDialogsShowAndItsLastEntryLeadsBackToTheTitle() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // in a dungeon the system menu's 保存 (its first entry) only shows a notice, which a key closes
        Phone.enterMap(1, 141, 240, 3);
        Phone.frames(20);
        // SOFT_LEFT opens the system menu on its status tab; LEFT goes to the last tab.
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
        // dialogStep 3: the notice is showing.
        assertEquals(3, Phone.intOf("app.game.ui.MainGame", "dialogStep"));
        assertEquals(6, Phone.intOf("app.game.ui.MainGame", "scene"));
        Phone.press(Phone.FIRE);
        // FIRE closed it.
        assertEquals(0, Phone.intOf("app.game.ui.MainGame", "dialogStep"));
        // SOFT_RIGHT leaves the menu before the village.
        Phone.press(Phone.SOFT_RIGHT);

        Phone.enterMap(0, 500, 275, 2);
        Phone.frames(20);
        // system menu, its last tab, 返回主菜单 (the last entry): the question shows, answer yes
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.LEFT);
        // UP from the first entry goes to the last one.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
        // The question shows before the answer.
        assertEquals(3, Phone.intOf("app.game.ui.MainGame", "dialogStep"));
        Phone.press(Phone.FIRE);
        waitForTitle();

        // a second new game plays its intro pages again (their fade has not begun)
        Phone.press(Phone.FIRE);
        Phone.frames(20);
        // Scene 30 is the intro pages.
        assertEquals(30, Phone.intOf("app.game.ui.GameScreen", "currentScene"));
        assertEquals(Boolean.FALSE, Phone.get("app.game.ui.GameScreen", "fadeStarted"));
    }
}
