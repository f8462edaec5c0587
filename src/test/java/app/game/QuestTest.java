/*
 * Opens the commission board, accepts commission 5 for its fee and hands in its item for the
 * reward. Fee and reward are read from Balance before the menus run, so money is checked against
 * the same figures the game uses. TechTree.status[5] is checked at each stage.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class QuestTest {

    private static int scene() throws Exception {
        return Phone.intOf("app.game.ui.GameScreen", "currentScene");
    }

    private static int money() throws Exception {
        return ((Integer) Phone.get(Phone.get("app.game.ui.GameScreen", "player"), "mass")).intValue();
    }

    @Test
    public void aCommissionIsAcceptedForItsFeeAndHandedInForItsReward() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // the commission board is open (feature 4), commission 5 (one item 5) is offered, 5000 gold
        Phone.set("app.game.ui.GameScreen", "entrustUnlocked", Boolean.TRUE);
        ((byte[]) Phone.get("app.game.TechTree", "status"))[5] = 3;
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        Phone.setInt(hero, "mass", 5000);
        // Read before paying, so the expected balance is 5000 minus this fee.
        int fee = ((Integer) Phone.call("app.game.Balance", "getOffset", new Object[] {Byte.valueOf((byte) 5), Boolean.TRUE})).intValue();

        // the board's keeper (NPC 15), 委托
        Phone.openNpcMenu(740, 16);
        // Scene 42 is the board's list, which later presses rely on.
        assertEquals(42, scene());

        // offered list: commission 5, 接受, pay the fee
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
        assertEquals(5000 - fee, money());
        // Status 2 marks the commission as accepted, between offered (3) and done (1).
        assertEquals(2, ((byte[]) Phone.get("app.game.TechTree", "status"))[5]);

        // with the item in the bag, the accepted list hands it in
        Phone.call("app.game.ItemBag", "add", new Object[] {Byte.valueOf((byte) 5), Integer.valueOf(1)});
        // Read before handing in, so the final balance is 5000 - fee + reward.
        int reward = ((Integer) Phone.call("app.game.Balance", "getScale", new Object[] {Byte.valueOf((byte) 5), Boolean.TRUE})).intValue();
        int exp = ((Integer) Phone.get(hero, "velocity")).intValue();
        // RIGHT moves from the offered list to the accepted list.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // Up to four more FIRE presses, four frames apart, close the messages until status reaches
        // 1. The assertion below fails if it never does.
        for (int i = 0; i < 4 && ((byte[]) Phone.get("app.game.TechTree", "status"))[5] != 1; i++) {
            Phone.frames(4);
            Phone.press(Phone.FIRE);
        }
        assertEquals(1, ((byte[]) Phone.get("app.game.TechTree", "status"))[5]);
        assertEquals(0, ((Integer) Phone.call("app.game.ItemBag", "getCount", new Object[] {Byte.valueOf((byte) 5)})).intValue());
        assertEquals(5000 - fee + reward, money());
        // Handing in also gives velocity, so it only has to exceed its earlier value.
        assertTrue(((Integer) Phone.get(hero, "velocity")).intValue() > exp);
    }
}
