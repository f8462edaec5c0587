/*
 * Visits every panel of a new village game whose stage is 3, fires at its position and checks that
 * scene 45 opens with actionIndex inside actionList. It then closes the menu with the right soft
 * key. Exactly 15 villagers must be found.
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class VillagersTest {

    @Test
    public void everyVillagerOfANewGameOpensAMenuWhoseChoiceIsOneOfItsEntries() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // The array is cloned so the loop walks a fixed copy even if the game changes its panels
        // while menus open.
        Object[] actors = ((Object[]) Phone.get("app.game.ui.GameScreen", "panels")).clone();
        int villagers = 0;
        for (int k = 0; k < actors.length; k++) {
            Object npc = actors[k];
            if (npc == null || Phone.num(npc, "stage") != 3) {
                continue;
            }
            villagers++;
            Phone.fireAt(Phone.num(npc, "posX"), Phone.num(npc, "posY"));
            // The NPC's typeId labels each assert, so a failure names the villager.
            String who = "NPC " + Phone.num(npc, "typeId");
            assertEquals(who, 45, Phone.intOf("app.game.ui.GameScreen", "currentScene"));
            byte[] actions = (byte[]) Phone.get("app.game.ui.GameScreen", "actionList");
            assertTrue(who, Phone.intOf("app.game.ui.GameScreen", "actionIndex") < actions.length);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.frames(4);
        }
        assertEquals(15, villagers);
    }
}
