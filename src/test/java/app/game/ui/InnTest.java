/*
 * Gives a new village game an open inn, 1000 gold and a hero with 1 health, then accepts a night
 * at the innkeeper. It waits through the night's message and the night itself until map scene 1
 * returns. Then it checks that 400 gold was taken (1000 - 400 = 600) and that health rose.
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class InnTest {

    @Test
    public void theInnkeeperTakes400GoldForANightAndRestoresHp() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // the inn is open (feature 3); 1000 gold; a wounded hero
        Phone.set("app.game.ui.GameScreen", "archiveUnlocked", Boolean.TRUE);
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        Phone.setInt(hero, "mass", 1000);
        Phone.setInt(hero, "health", 1);

        // The innkeeper's menu must be scene 51 before FIRE accepts the stay.
        Phone.openNpcMenu(140, 15);
        assertEquals(51, Phone.intOf("app.game.ui.GameScreen", "currentScene"));
        Phone.frames(4);
        Phone.press(Phone.FIRE);
        // "过了一夜……", then a key
        Phone.waitFor("the night's message", new Phone.Check() {
            public boolean ok() throws Exception {
                // The message is up once scene 47 shows and its dialog has reached step 3 or
                // later.
                return Phone.intOf("app.game.ui.GameScreen", "currentScene") == 47 && Phone.intOf("app.game.ui.MainGame", "dialogStep") >= 3;
            }
        }, 5000);
        Phone.press(Phone.FIRE);
        // The night runs over many frames, so this wait allows up to 15 seconds for map scene 1.
        Phone.waitFor("the night", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.intOf("app.game.ui.GameScreen", "currentScene") == 1;
            }
        }, 15000);
        assertEquals(600, Phone.num(hero, "mass"));
        assertTrue(Phone.num(hero, "health") > 1);
    }
}
