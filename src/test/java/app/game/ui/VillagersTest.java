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
        Object[] actors = ((Object[]) Phone.get("app.game.ui.GameScreen", "panels")).clone();
        int villagers = 0;
        for (int k = 0; k < actors.length; k++) {
            Object npc = actors[k];
            if (npc == null || Phone.num(npc, "stage") != 3) {
                continue;
            }
            villagers++;
            Phone.callOn(Phone.get("app.game.ui.GameScreen", "player"), "setPosition",
                    new Object[] {Integer.valueOf(Phone.num(npc, "posX")), Integer.valueOf(Phone.num(npc, "posY") + 10)});
            Phone.hold(Phone.UP, 1);
            Phone.frames(10);
            Phone.press(Phone.FIRE);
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
