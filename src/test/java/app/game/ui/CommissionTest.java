package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class CommissionTest {

    /**
     * Commission status: 3 offered, 2 taken, 1 done.
     */
    private static byte commission(int k) throws Exception {
        return ((byte[]) Phone.get("app.game.TechTree", "altStatus"))[k];
    }

    private static int smith() throws Exception {
        // Index of the smith (type 7) in the village; negative when absent.
        return ((Integer) Phone.call("app.game.ui.GameScreen", "indexOfType", new Object[] {Byte.valueOf((byte) 7)})).intValue();
    }

    @Test
    public void aTalkCommissionAndAnItemCommissionAreTakenAndFinishedAtTheirGivers() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // story quests 0 and 1 done, 2 taken: its talk with the herbalist (NPC 19) finishes it and opens commission 0
        byte[] status = (byte[]) Phone.get("app.game.TechTree", "status");
        status[0] = status[1] = 1;
        Phone.call("app.game.TechTree", "addSlot", new Object[] {Byte.valueOf((byte) 2), Boolean.TRUE});
        // Flags are recomputed after the status array was written directly.
        Phone.call("app.game.TechTree", "refreshFlags", new Object[0]);
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        // The smith is not in the village before commission 0 is offered.
        assertTrue(smith() < 0);
        Phone.talkTo(300, 190);
        assertEquals(1, status[2]);
        assertEquals(3, commission(0));
        int money = Phone.num(hero, "mass");

        // the smith (NPC 7) has come to give it: taken into the commission slot
        assertTrue(smith() >= 0);
        Phone.talkTo(454, 260);
        assertEquals(2, commission(0));
        // slots[0] holds commission 0 while it is taken, and -1 when empty.
        assertEquals(0, ((byte[]) Phone.get("app.game.TechTree", "slots"))[0]);

        // its goal is a talk with the herbalist: the talk finishes it, with its reward, and the smith leaves
        Phone.talkTo(300, 190);
        assertEquals(1, commission(0));
        assertEquals(-1, ((byte[]) Phone.get("app.game.TechTree", "slots"))[0]);
        assertTrue(Phone.num(hero, "mass") > money);
        assertTrue(smith() < 0);

        // commission 1 (one item 78) is given by NPC 17, a villager who otherwise only points to the board
        for (int i = 3; i <= 6; i++) {
            status[i] = 1;
        }
        ((byte[]) Phone.get("app.game.TechTree", "altStatus"))[1] = 3;
        // Two frames pass before the talk, after the status writes.
        Phone.frames(2);
        Phone.talkTo(380, 270);
        assertEquals(2, commission(1));
        // with the item, the same villager takes it and finishes the commission
        Phone.call("app.game.ItemBag", "add", new Object[] {Byte.valueOf((byte) 78), Integer.valueOf(1)});
        Phone.frames(2);
        Phone.talkTo(380, 270);
        assertEquals(1, commission(1));
    }
}
