/*
 * Checks the quick slots of a new village game. The chief's first talk enables and shows the slots
 * with the air cannon in slot 0, and key 1 then uses it for 10 energy. The gadget bag moves it to
 * slot 1, after which key 1 does nothing and key 3 uses it. Slot contents come from
 * GameScreen.charges, where the cannon reads 2 << 4, which is 32.
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class QuickSlotTest {

    /**
     * Reads a static boolean field of GameScreen by its name.
     */
    private static boolean flag(String name) throws Exception {
        return ((Boolean) Phone.get("app.game.ui.GameScreen", name)).booleanValue();
    }

    private static int energy() throws Exception {
        return ((Integer) Phone.get(Phone.get("app.game.ui.GameScreen", "player"), "energy")).intValue();
    }

    /** A used gadget recharges (ItemData.itemUseCounts) before it can be used again. */
    private static void recharge() throws Exception {
        // Waits until the first use counter is back to 0 and no refresh is pending, so the energy
        // change after the next key press can be asserted.
        Phone.waitFor("the gadget to recharge", new Phone.Check() {
            public boolean ok() throws Exception {
                return ((int[]) Phone.get("app.game.ItemData", "itemUseCounts"))[0] == 0 && !flag("isShopRefresh");
            }
        }, 30000);
    }

    @Test
    public void theChiefsAirCannonGoesInSlotZeroKeyOneUsesItAndTheGadgetBagMovesItToKeyThree() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        assertFalse(flag("slotsEnabled"));
        // the chief's first talk (NPC 0, section 77): quest 0, and the air cannon into slot 0 (op 86)
        Phone.openNpcMenu(60, 14);
        // Presses FIRE through the talk until map scene 1 returns with no refresh pending. The cap
        // of 12 presses stops a stuck dialog from looping forever.
        for (int i = 0; i < 12 && (Phone.intOf("app.game.ui.GameScreen", "currentScene") != 1 || flag("isShopRefresh")); i++) {
            Phone.frames(6);
            Phone.press(Phone.FIRE);
        }
        assertTrue(flag("slotsEnabled") && flag("slotsVisible"));
        assertEquals(2 << 4, ((byte[]) Phone.get("app.game.ui.GameScreen", "charges"))[0]);

        recharge();
        int before = energy();
        Phone.press('1');
        Phone.frames(4);
        // One use of the cannon costs exactly 10 energy.
        assertEquals(before - 10, energy());

        // the gadget bag (system menu tab 12): the air cannon into slot 1 leaves slot 0 empty
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        byte[] charges = (byte[]) Phone.get("app.game.ui.GameScreen", "charges");
        // After the move, slot 0 reads 0 and slot 1 holds the cannon's 32.
        assertEquals(0, charges[0]);
        assertEquals(2 << 4, charges[1]);
        // Two right soft presses leave the bag and then the system menu, back to scene 1.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, Phone.intOf("app.game.ui.GameScreen", "currentScene"));

        // key 1: slot 0 is empty now, nothing happens; key 3 uses slot 1
        recharge();
        before = energy();
        Phone.press('1');
        Phone.frames(4);
        // Key 1 finds slot 0 empty, so energy must be unchanged before key 3 is tried.
        assertEquals(before, energy());
        Phone.press('3');
        Phone.frames(4);
        assertEquals(before - 10, energy());
    }
}
