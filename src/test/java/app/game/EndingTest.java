package app.game;

import static org.junit.Assert.assertEquals;

import app.Phone;
import org.junit.Test;

public class EndingTest {

    private static int scene() throws Exception {
        return Phone.intOf("app.game.ui.GameScreen", "currentScene");
    }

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
        for (int i = 0; i < 70; i++) {
            status[i] = 1;
        }
        Phone.set("app.game.ui.GameScreen", "entrustUnlocked", Boolean.TRUE);
        Phone.openNpcMenu(740, 16);
        assertEquals(42, scene());
        Phone.press(Phone.SOFT_RIGHT);
        for (int i = 0; i < 8 && status[70] != 2; i++) {
            Phone.frames(6);
            Phone.press(Phone.FIRE);
        }
        assertEquals(2, status[70]);

        // 赤魔王 (mode 15) fells the hero once in its room (TechTree.trackFourteenState); he wakes in the village
        assertEquals(15, Phone.num(bossRoom(), "mode"));
        Phone.setInt(Phone.get("app.game.ui.GameScreen", "player"), "health", 0);
        Phone.waitFor("the village", new Phone.Check() {
            public boolean ok() throws Exception {
                return map() == 0 && scene() == 1;
            }
        }, 15000);
        assertEquals(3, Phone.intOf("app.game.TechTree", "trackFourteenState"));

        // back in its room, it falls (shortcut: 40 points left of its thousands): the closing text, then the ending
        Phone.setInt(bossRoom(), "health", 40);
        Phone.fight(5);
        Phone.waitFor("the closing text", new Phone.Check() {
            public boolean ok() throws Exception {
                return scene() == 29;
            }
        }, 8000);
        for (int i = 0; i < 6 && scene() != 36; i++) {
            Phone.press(Phone.FIRE);
            Phone.frames(3);
        }
        assertEquals(36, scene());
        Phone.waitFor("the fade", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.intOf("app.game.ui.GameScreen", "fadeTicks") > 12;
            }
        }, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the title", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.intOf("app.game.ui.MainGame", "scene") == 0;
            }
        }, 15000);
    }
}
