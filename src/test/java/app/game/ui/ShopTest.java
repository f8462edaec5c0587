package app.game.ui;

import static org.junit.Assert.assertEquals;

import app.Phone;
import org.junit.Test;

public class ShopTest {

    private static Object hero() throws Exception {
        return Phone.get("app.game.ui.GameScreen", "player");
    }

    private static int money() throws Exception {
        return ((Integer) Phone.get(hero(), "mass")).intValue();
    }

    private static void setMoney(int value) throws Exception {
        Phone.setInt(hero(), "mass", value);
    }

    private static int count(int item) throws Exception {
        return ((Integer) Phone.call("app.game.ItemBag", "getCount", new Object[] {Byte.valueOf((byte) item)})).intValue();
    }

    private static int scene() throws Exception {
        return Phone.intOf("app.game.ui.GameScreen", "currentScene");
    }

    /** In the shop's grid: the first entry, its popup's last action (buy / sell), the amount dialog, the answer. */
    private static void tradeFirstEntry() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
    }

    @Test
    public void shopSellsAKnownDishRefusesWithoutEnoughMoneyAndBuysTheHerbs() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // the shop is open (feature 7), the first recipe is known, 1000 gold, three herbs in the bag
        Phone.set("app.game.ui.GameScreen", "debugMode", Boolean.TRUE);
        // With 1 the grid's first entry is dish 1, the one counted below.
        Phone.set("app.game.ui.GameScreen", "unlockedRecipes", Integer.valueOf(1));
        setMoney(1000);
        Phone.call("app.game.ItemBag", "add", new Object[] {Byte.valueOf((byte) 17), Integer.valueOf(3)});
        // Dish 1's buy price and item 17's sell price come from the data, so the asserts hold for
        // any values.
        int price = ((int[]) Phone.get("app.game.Item", "prices"))[1];
        int herbPrice = ((int[]) Phone.get("app.game.Item", "sellPrices"))[17];

        // the shopkeeper (NPC 16): its menu, 购买
        Phone.openNpcMenu(820, 4);
        assertEquals(44, scene());
        tradeFirstEntry();
        assertEquals(1000 - price, money());
        assertEquals(1, count(1));

        // with too little money nothing is bought
        setMoney(price - 1);
        Phone.press(Phone.SOFT_RIGHT);
        tradeFirstEntry();
        // One gold short: money and count both stay, a refused buy takes nothing.
        assertEquals(price - 1, money());
        assertEquals(1, count(1));

        // 卖出 tab: the bag's first entry, the three herbs, sold at their sell price
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.RIGHT);
        tradeFirstEntry();
        // Three herbs sold: price - 1 + 3 × herbPrice; the dish is untouched.
        assertEquals(price - 1 + 3 * herbPrice, money());
        assertEquals(0, count(17));
        assertEquals(1, count(1));
    }
}
