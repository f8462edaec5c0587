package app.game;

import static org.junit.Assert.assertEquals;

import app.Phone;
import org.junit.Test;

public class CookTest {

    private static int count(int item) throws Exception {
        return ((Integer) Phone.call("app.game.ItemBag", "getCount", new Object[] {Byte.valueOf((byte) item)})).intValue();
    }

    private static int scene() throws Exception {
        return Phone.intOf("app.game.ui.GameScreen", "currentScene");
    }

    private static void talkToTheCook() throws Exception {
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        Phone.callOn(hero, "setPosition", new Object[] {Integer.valueOf(660), Integer.valueOf(200)});
        Phone.hold(Phone.UP, 1);
        Phone.frames(10);
        Phone.press(Phone.FIRE);
        assertEquals(45, scene());
        byte[] actions = (byte[]) Phone.get("app.game.ui.GameScreen", "actionList");
        for (int k = 0; k < 6 && actions[Phone.intOf("app.game.ui.GameScreen", "actionIndex")] != 6; k++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void theCookTeachesARecipeFromItsItemThenCooksFromTheIngredients() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // cooking is open (feature 6); the first recipe's item and two sets of its ingredients in the bag
        Phone.set("app.game.ui.GameScreen", "confirmed2", Boolean.TRUE);
        Phone.call("app.game.ItemBag", "add", new Object[] {Byte.valueOf((byte) 9), Integer.valueOf(1)});
        byte[] needs = ((byte[][]) Phone.get("app.game.ui.GameScreen", "baseTable"))[0];
        for (int i = 0; i < needs.length; i++) {
            Phone.call("app.game.ItemBag", "add", new Object[] {Byte.valueOf(needs[i]), Integer.valueOf(2)});
        }

        // the recipe item is used up and the dish unlocked (scene 48)
        talkToTheCook();
        assertEquals(48, scene());
        assertEquals(0, count(9));
        Phone.press(Phone.FIRE);
        Phone.frames(4);

        // the cooking list (it opens on its second tab), the first dish, as many as the ingredients allow
        talkToTheCook();
        assertEquals(18, scene());
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(19, scene());
        assertEquals(2, Phone.intOf("app.game.ui.GameScreen", "frame2"));
        Phone.press(Phone.FIRE);
        assertEquals(2, count(1));
        for (int i = 0; i < needs.length; i++) {
            assertEquals(0, count(needs[i]));
        }
    }
}
