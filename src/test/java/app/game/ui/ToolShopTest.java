/*
 * Upgrades the hoe at the merchant. With hoe level 1, script bits set and 5000 money, the copper
 * row raises levels[0] to 2 and takes upgradePrices[1]. With 100 money, the silver row is refused
 * and neither level nor money changes.
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;

import app.Phone;
import org.junit.Test;

public class ToolShopTest {

    private static int scene() throws Exception {
        return Phone.intOf("app.game.ui.GameScreen", "currentScene");
    }

    private static int hoe() throws Exception {
        // The hoe's level is GameScreen.levels[0].
        return ((byte[]) Phone.get("app.game.ui.GameScreen", "levels"))[0];
    }

    /** The highlighted row's popup, its first action (升级), the yes/no question, yes. */
    private static void upgrade() throws Exception {
        // The three FIRE presses open the popup, choose its first action and answer yes; the
        // frames between let each step show.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
    }

    @Test
    public void theMerchantUpgradesTheIronHoeToCopperForItsPriceButNotWithoutMoney() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        Phone.set("app.game.ui.GameScreen", "flagT", Boolean.TRUE);
        ((byte[]) Phone.get("app.game.ui.GameScreen", "levels"))[0] = 1;
        // Script register 6 is used as bits: bit 3 is set before the copper upgrade and bit 6
        // before the silver one.
        int[] regs = (int[]) Phone.get("script.ScriptInterpreter", "registers");
        regs[6] |= 1 << 3;
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        Phone.setInt(hero, "mass", 5000);
        Phone.openNpcMenu(580, 4);
        assertEquals(43, scene());

        // the hoe's tab (the third), the copper row
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        upgrade();
        assertEquals(2, hoe());
        // The copper price is upgradePrices[1]; with a price of 1000, for example, 5000 would
        // leave 4000.
        int price = ((int[]) Phone.get("app.game.ui.GameScreen", "upgradePrices"))[1];
        assertEquals(5000 - price, Phone.num(hero, "mass"));
        Phone.press(Phone.FIRE);

        // silver with 100 gold: refused (金币不足), nothing changes
        regs[6] |= 1 << 6;
        Phone.setInt(hero, "mass", 100);
        Phone.press(Phone.DOWN);
        // 100 money is short of the silver price, so the hoe stays at level 2 and the money at
        // 100.
        upgrade();
        assertEquals(2, hoe());
        assertEquals(100, Phone.num(hero, "mass"));
    }
}
