package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class QuickSlotTest {

    private static boolean flag(String name) throws Exception {
        return ((Boolean) Phone.get("app.game.ui.GameScreen", name)).booleanValue();
    }

    private static int energy() throws Exception {
        return ((Integer) Phone.get(Phone.get("app.game.ui.GameScreen", "player"), "energy")).intValue();
    }

    @Test
    public void theTutorialsEndPutsTheAirCannonInSlotZeroAndKeyOneUsesItForEnergy() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        assertFalse(flag("slotsEnabled"));
        // the chief's first talk (NPC 0, section 77): quest 0, and the air cannon into slot 0 (op 86)
        Phone.openNpcMenu(60, 14);
        for (int i = 0; i < 12 && (Phone.intOf("app.game.ui.GameScreen", "currentScene") != 1 || flag("isShopRefresh")); i++) {
            Phone.frames(6);
            Phone.press(Phone.FIRE);
        }
        assertTrue(flag("slotsEnabled") && flag("slotsVisible"));
        assertEquals(2 << 4, ((byte[]) Phone.get("app.game.ui.GameScreen", "charges"))[0]);

        Phone.frames(80);
        int before = energy();
        Phone.press('1');
        Phone.frames(4);
        assertEquals(before - 10, energy());
        // key 3: slot 1 is empty, nothing happens
        Phone.frames(80);
        Phone.press('3');
        assertEquals(before - 10, energy());
    }
}
