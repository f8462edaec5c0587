package app.game;

import static org.junit.Assert.assertEquals;

import app.Phone;
import org.junit.Test;

public class EndingTest {

    private static int scene() throws Exception {
        return Phone.intOf("app.game.ui.GameScreen", "currentScene");
    }

    /**
     * registers[1] is the current map; 0 is the village.
     */
    private static int map() throws Exception {
        return ((int[]) Phone.get("script.ScriptInterpreter", "registers"))[1];
    }

    /** Map 14's boss room (its last room); returns its boss. */
    private static Object bossRoom() throws Exception {
        Phone.enterBossRoom(14);
        Object[] actors = (Object[]) Phone.get("app.game.ui.GameScreen", "panels");
        for (int k = 0; k < actors.length; k++) {
            if (actors[k] != null && Phone.num(actors[k], "stage") == 5) {
                return actors[k];
            }
        }
        throw new AssertionError("no boss");
    }

    @Test
    public void theLastQuestsBossFallingAfterItOnceFelledTheHeroEndsTheGameThenTheTitle() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // every story quest before the last done: leaving the board gives the last one (section 68)
        byte[] status = (byte[]) Phone.get("app.game.TechTree", "status");
        // Status 1 marks quests 0 to 69 done, leaving only quest 70.
        for (int i = 0; i < 70; i++) {
            status[i] = 1;
        }
        Phone.set("app.game.ui.GameScreen", "entrustUnlocked", Boolean.TRUE);
        Phone.openNpcMenu(740, 16);
        assertEquals(42, scene());
        // Leaving the board hands out quest 70.
        Phone.press(Phone.SOFT_RIGHT);
        // Up to 8 rounds of messages are stepped through until quest 70 is taken (status 2).
        for (int i = 0; i < 8 && status[70] != 2; i++) {
            Phone.frames(6);
            Phone.press(Phone.FIRE);
        }
        assertEquals(2, status[70]);

        // 赤魔王 (mode 15) fells the hero by its own blows in its room (TechTree.trackFourteenState); he wakes in the village
        final Object boss = bossRoom();
        assertEquals(15, Phone.num(boss, "mode"));
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        // at his own HP again, which one of its blows takes
        Phone.setInt(hero, "health", ((Integer) Phone.call("app.game.Balance", "getHitPoints", new Object[] {hero})).intValue());
        // At most 300 steps; the loop ends once the hero has been felled and sent to map 0.
        for (int i = 0; i < 300 && map() != 0; i++) {
            // the hero walks up to it and stands by it
            int dx = Phone.num(boss, "posX") - Phone.num(hero, "posX"), dy = Phone.num(boss, "posY") - Phone.num(hero, "posY");
            // Lines up vertically first (within 6), then closes in horizontally (within 30).
            if (Math.abs(dy) > 6) {
                Phone.hold(dy < 0 ? Phone.UP : Phone.DOWN, 1);
            } else if (Math.abs(dx) > 30) {
                Phone.hold(dx < 0 ? Phone.LEFT : Phone.RIGHT, 1);
            } else {
                Phone.frames(3);
            }
        }
        Phone.waitFor("the village", new Phone.Check() {
            public boolean ok() throws Exception {
                return map() == 0 && scene() == 1;
            }
        }, 15000);
        // trackFourteenState 3 records that the boss has felled the hero once.
        assertEquals(3, Phone.intOf("app.game.TechTree", "trackFourteenState"));

        // back in its room, it falls (shortcut: 1 point left of its thousands; the level-1 hero strikes it for 1): the closing text, then the ending
        Phone.setInt(bossRoom(), "health", 1);
        Phone.fight(5);
        Phone.waitFor("the closing text", new Phone.Check() {
            public boolean ok() throws Exception {
                return scene() == 29;
            }
        }, 8000);
        // Up to 6 FIRE presses through the closing text, until scene 36.
        for (int i = 0; i < 6 && scene() != 36; i++) {
            Phone.press(Phone.FIRE);
            Phone.frames(3);
        }
        assertEquals(36, scene());
        Phone.waitFor("the fade", new Phone.Check() {
            public boolean ok() throws Exception {
                // FIRE is pressed only once fadeTicks has passed 12.
                return Phone.intOf("app.game.ui.GameScreen", "fadeTicks") > 12;
            }
        }, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title", new Phone.Check() {
            public boolean ok() throws Exception {
                // MainGame scene 0 is the title.
                return Phone.intOf("app.game.ui.MainGame", "scene") == 0;
            }
        }, 15000);
    }
}
