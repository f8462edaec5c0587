package app.game.ui;

import static org.junit.Assert.assertEquals;

import app.Phone;
import org.junit.Test;

public class BagTest {

    private static int count(int item) throws Exception {
        return ((Integer) Phone.call("app.game.ItemBag", "getCount", new Object[] {Byte.valueOf((byte) item)})).intValue();
    }

    /** The bag's first entry, its popup, the given action. */
    private static void act(int action) throws Exception {
        // Up to two FIRE presses until the popup is open.
        for (int i = 0; i < 2 && !((Boolean) Phone.get("app.game.ui.GameScreen", "selectionActive")).booleanValue(); i++) {
            Phone.press(Phone.FIRE);
        }
        byte[] actions = (byte[]) Phone.get("app.game.ui.GameScreen", "actionList");
        // Up to 6 DOWN presses to the action; 10 is use, 11 drop.
        for (int i = 0; i < 6 && actions[Phone.intOf("app.game.ui.GameScreen", "actionIndex")] != action; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.frames(4);
    }

    @Test
    public void aDishFromTheBagRestoresHpAndAnotherIsDropped() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // after commission 5 the bag offers use, drop and quick slot; two HP dishes, a wounded hero
        ((byte[]) Phone.get("app.game.TechTree", "status"))[5] = 1;
        // add gives TRUE when the dishes fit in the bag.
        assertEquals(Boolean.TRUE, Phone.call("app.game.ItemBag", "add", new Object[] {Byte.valueOf((byte) 1), Integer.valueOf(2)}));
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        // Health 5 so the dish heals visibly.
        Phone.setInt(hero, "health", 5);

        // the system menu opens on the status tab; the next tab is the bag
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(10, Phone.intOf("app.game.ui.GameScreen", "currentScene"));
        Phone.press(Phone.RIGHT);
        assertEquals(11, Phone.intOf("app.game.ui.GameScreen", "currentScene"));
        act(10);
        // 50 HP, up to the hero's maximum
        assertEquals(Math.min(5 + 50, ((Integer) Phone.call("app.game.Balance", "getHitPoints", new Object[] {hero})).intValue()), Phone.num(hero, "health"));
        // Using a dish takes one from the bag.
        assertEquals(1, count(1));
        // FIRE closes the use message.
        Phone.press(Phone.FIRE);

        act(11);
        // the question shows before it is answered
        assertEquals(3, Phone.intOf("app.game.ui.MainGame", "dialogStep"));
        // FIRE answers yes and drops the last dish.
        Phone.press(Phone.FIRE);
        Phone.frames(4);
        assertEquals(0, count(1));
    }
}
