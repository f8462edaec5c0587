package app.game;

import static org.junit.Assert.assertEquals;

import app.Phone;
import org.junit.Test;

public class CookTest {

    /**
     * How many of the item the bag holds.
     */
    private static int count(int item) throws Exception {
        return ((Integer) Phone.call("app.game.ItemBag", "getCount", new Object[] {Byte.valueOf((byte) item)})).intValue();
    }

    private static int scene() throws Exception {
        return Phone.intOf("app.game.ui.GameScreen", "currentScene");
    }

    @Test
    public void theCookTeachesARecipeFromItsItemThenCooksFromTheIngredients() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // cooking is open (feature 6); the first recipe's item and two sets of its ingredients in the bag
        Phone.set("app.game.ui.GameScreen", "confirmed2", Boolean.TRUE);
        Phone.call("app.game.ItemBag", "add", new Object[] {Byte.valueOf((byte) 9), Integer.valueOf(1)});
        // baseTable[0] lists the first recipe's ingredient items; each gets 2, so exactly two
        // dishes can be made.
        byte[] needs = ((byte[][]) Phone.get("app.game.ui.GameScreen", "baseTable"))[0];
        for (int i = 0; i < needs.length; i++) {
            Phone.call("app.game.ItemBag", "add", new Object[] {Byte.valueOf(needs[i]), Integer.valueOf(2)});
        }

        // the recipe item is used up and the dish unlocked (scene 48)
        Phone.openNpcMenu(660, 6);
        assertEquals(48, scene());
        // Learning consumed the only recipe item (item 9).
        assertEquals(0, count(9));
        Phone.press(Phone.FIRE);
        Phone.frames(4);

        // the cooking list (it opens on its second tab), the first dish, as many as the ingredients allow
        Phone.openNpcMenu(660, 6);
        assertEquals(18, scene());
        // The list opens on its second tab; LEFT goes to the first.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(19, scene());
        // frame2 is the dish count offered: two full ingredient sets give 2.
        assertEquals(2, Phone.intOf("app.game.ui.GameScreen", "frame2"));
        Phone.press(Phone.FIRE);
        // Item 1 is the dish; both were cooked and every ingredient is used up.
        assertEquals(2, count(1));
        for (int i = 0; i < needs.length; i++) {
            assertEquals(0, count(needs[i]));
        }
    }
}
