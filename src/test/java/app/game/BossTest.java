package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class BossTest {

    @Test
    public void theBossRoomsOneBossFallsClearingTheRoomLeavesAChestOfGoldAndTheHeroGoesBackToTown() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        Phone.enterBossRoom(1);
        // The boss room is the map's last room, so its index is mapSize - 1.
        int boss = Phone.intOf("app.game.ui.MainGame", "mapSize") - 1;
        Object[] actors = (Object[]) Phone.get("app.game.ui.GameScreen", "panels");
        int bosses = 0;
        for (int k = 0; k < actors.length; k++) {
            if (actors[k] != null && Phone.num(actors[k], "stage") == 5) {
                bosses++;
                // shortcut: the boss's 800 points would take minutes of blows
                Phone.setInt(actors[k], "health", 40);
            }
        }
        // Exactly one stage 5 actor, so the health shortcut touched only the boss.
        assertEquals(1, bosses);
        Phone.fight(5);
        final int room = boss;
        Phone.waitFor("the room cleared", new Phone.Check() {
            public boolean ok() throws Exception {
                // A room's mapState of 2 means it is cleared.
                return ((byte[]) Phone.get("app.game.ui.MainGame", "mapState"))[room] == 2;
            }
        }, 5000);
        // its chest: the hero steps onto it and opens it (FIRE) for the boss's gold
        Object chest = null;
        Object[] effects = (Object[]) Phone.get("app.game.ui.GameScreen", "slots");
        for (int k = 0; k < effects.length; k++) {
            // Kind 1 effects are chests; the last one in slots is used.
            if (effects[k] != null && Phone.num(effects[k], "kind") == 1) {
                chest = effects[k];
            }
        }
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        // mass holds the hero's gold.
        int money = Phone.num(hero, "mass");
        Phone.callOn(hero, "setPosition", new Object[] {Integer.valueOf(Phone.num(chest, "posX")), Integer.valueOf(Phone.num(chest, "posY"))});
        Phone.frames(2);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
        assertTrue(Phone.num(hero, "mass") > money);
        // the message of what was found closes with a key
        Phone.press(Phone.FIRE);
        // "即将回城": the bar fills, then the hero is back in the village
        Phone.waitFor("the way back to town", new Phone.Check() {
            public boolean ok() throws Exception {
                // registers[1] is the current map, and map 0 is the village.
                return ((int[]) Phone.get("script.ScriptInterpreter", "registers"))[1] == 0;
            }
        }, 20000);
    }
}
