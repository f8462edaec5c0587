package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import javax.microedition.lcdui.Display;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class BattleTest {

    /**
     * Walks into forest map 1, takes quest 8, then strikes monsters and checks the target's panel,
     * the experience gain, the kill count and the held-direction combo.
     */
    @Test
    public void aMonsterInTheForestFallsToTheHeroesAttacksGivesExperienceAndCountsForAKillQuest() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        Phone.enterMap(1, 141, 240, 3);
        Phone.frames(10);
        // quest 8 asks for forest monsters of kinds 1 and 0 (TechTree.stageRequireTypes 3)
        Phone.call("app.game.TechTree", "addSlot", new Object[] {Byte.valueOf((byte) 8), Boolean.TRUE});
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        int exp = Phone.num(hero, "velocity");
        Object screen = Phone.get("app.game.ui.MainGame", "screen");
        // Stage 2 actors are the forest monsters, the ones counted below.
        Phone.fight(2);
        // the struck monster's panel (its HP and level)
        assertTrue(((Boolean) Phone.get(screen, "hasAltPanel")).booleanValue());
        Phone.frames(20);
        // velocity holds experience, so a fell raises it.
        assertTrue(Phone.num(hero, "velocity") > exp);
        // every forest monster down (kinds 0 and 1 only; a blow can fell a second one) counts once
        int down = 0;
        Object[] actors = (Object[]) Phone.get("app.game.ui.GameScreen", "panels");
        for (int k = 0; k < actors.length; k++) {
            if (actors[k] != null && Phone.num(actors[k], "stage") == 2 && Phone.num(actors[k], "health") <= 0) {
                down++;
            }
        }
        byte[] kills = ((byte[][]) Phone.get("app.game.TechTree", "extraProgress"))[8];
        assertTrue(down >= 1);
        // extraProgress[8] keeps one counter per monster kind of quest 8, so the two counters
        // together must equal every stage 2 actor down.
        assertEquals(down, kills[0] + kills[1]);

        // it shows again for the next one struck, once the last one's is gone
        Phone.frames(30);
        // Thirty frames let the last panel close, so the next blow has to open a new one.
        assertTrue(!((Boolean) Phone.get(screen, "hasAltPanel")).booleanValue());
        Phone.fight(2);
        assertTrue(((Boolean) Phone.get(screen, "hasAltPanel")).booleanValue());

        // mid-combo (fire held), a direction waits for the combo's next step (PlayerSprite.stepFrames)
        Phone.frames(20);
        Phone.hold(Phone.RIGHT, 1);
        Object canvas = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        Phone.callOn(canvas, "keyPressed", new Object[] {Integer.valueOf(Phone.FIRE)});
        int swing = -1;
        // Polls up to 200 times, 10 ms apart, for a swing frame that ignores a hit.
        for (int i = 0; i < 200 && swing < 0; i++) {
            int t = Phone.num(hero, "hurtTimer");
            // Only attack frames (state 2) are tried; multiples of 4 and frames 17 and 23 are left
            // out.
            if (Phone.num(hero, "state") == 2 && t % 4 != 0 && t != 17 && t != 23) {
                Phone.callOn(hero, "onHurt", new Object[] {Byte.valueOf((byte) 2)});
                // onHurt left hurtTimer as it was, so the swing runs on.
                if (Phone.num(hero, "hurtTimer") == t) {
                    swing = t;
                    // nor is it left for the frame's update to apply as a status
                    assertEquals(-1, Phone.num(hero, "lastState"));
                }
            }
            Thread.sleep(10);
        }
        Phone.callOn(canvas, "keyReleased", new Object[] {Integer.valueOf(Phone.FIRE)});
        assertTrue(swing > 0);
        // Heading 3 is right: the RIGHT held during the combo was applied.
        assertEquals(3, Phone.num(hero, "heading"));
    }
}
