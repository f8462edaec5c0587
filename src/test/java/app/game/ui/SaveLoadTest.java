/*
 * Saves a changed game into slot 2, then spoils the in-memory money, herb count and
 * TechTree.slots[1]. It rereads the record store through GameCanvas.loadRecord and loads slot 2
 * from the system menu. The loaded game must bring back all three saved values: 1234 money, 3 of
 * item 17 and 5 in slots[1].
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;

import app.Phone;
import org.junit.Test;

public class SaveLoadTest {

    private static Object player() throws Exception {
        return Phone.get("app.game.ui.GameScreen", "player");
    }

    private static int herbs() throws Exception {
        // Counts item 17 through ItemBag.getCount; the id is passed as a Byte.
        return ((Integer) Phone.call("app.game.ItemBag", "getCount", new Object[] {Byte.valueOf((byte) 17)})).intValue();
    }

    @Test
    public void aGameSavedInSlotTwoLoadsBackAfterTheRecordStoreIsReread() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        Phone.setInt(player(), "mass", 1234);
        Phone.call("app.game.ItemBag", "add", new Object[] {Byte.valueOf((byte) 17), Integer.valueOf(3)});
        // Puts 5 into TechTree.slots, which the test checks later as slots[1] == 5.
        Phone.call("app.game.TechTree", "addSlot", new Object[] {Byte.valueOf((byte) 5), Boolean.TRUE});

        // system menu (left soft), its last tab (left), 保存 -> the slot list, slot 2
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(15, Phone.intOf("app.game.ui.GameScreen", "currentScene"));
        Phone.press(Phone.FIRE);
        // Scene 14 is the save slot list, and the DOWN that follows picks slot 2.
        assertEquals(14, Phone.intOf("app.game.ui.MainGame", "scene"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // After a few frames, a second FIRE passes the step shown after the slot is chosen; the
        // wait then ends back in the game, scene 6.
        Phone.frames(5);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game after saving", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.intOf("app.game.ui.MainGame", "scene") == 6;
            }
        }, 5000);

        // All three values change so that only a load that really restores them can pass the final
        // asserts.
        Phone.setInt(player(), "mass", 7);
        Phone.call("app.game.ItemBag", "clear", new Object[0]);
        ((byte[]) Phone.get("app.game.TechTree", "slots"))[1] = -1;
        // as after a restart: the record is read again from the record store
        Phone.call("app.support.GameCanvas", "loadRecord", new Object[0]);

        // system menu, 读取 -> the slot list, slot 2
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Scene 15 is the load slot list, apart from the save list's 14.
        assertEquals(15, Phone.intOf("app.game.ui.MainGame", "scene"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Loading may take a while, so this waits up to 10 seconds for scene 6 with map scene 1.
        Phone.waitFor("the loaded game", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.intOf("app.game.ui.MainGame", "scene") == 6 && Phone.intOf("app.game.ui.GameScreen", "currentScene") == 1;
            }
        }, 10000);
        assertEquals(1234, ((Integer) Phone.get(player(), "mass")).intValue());
        assertEquals(3, herbs());
        assertEquals(5, ((byte[]) Phone.get("app.game.TechTree", "slots"))[1]);
    }
}
