/*
 * Sets the hero's health to zero in the forest map, waits for the village, then checks the shown
 * message, the reduced velocity, health refilled to Balance.getHitPoints and state back at 0 after
 * a key. Phone.waitFor polls its check until it holds or the time runs out.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class DeathTest {

    @Test
    public void aHeroDownInTheForestRevivesInTheVillageWithFullHpAndLessExperience() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        Phone.enterMap(1, 141, 240, 3);
        Phone.frames(5);
        final Object hero = Phone.get("app.game.ui.GameScreen", "player");
        // 15 stays above the loss, so the expected value is 15 minus 20/10 = 13.
        Phone.setInt(hero, "velocity", 15);
        Phone.setInt(hero, "health", 0);
        Phone.waitFor("the village", new Phone.Check() {
            public boolean ok() throws Exception {
                // Both map register 1 and scene 1 must hold together before the checks below run.
                return ((int[]) Phone.get("script.ScriptInterpreter", "registers"))[1] == 0 && Phone.intOf("app.game.ui.GameScreen", "currentScene") == 1;
            }
        }, 10000);
        Phone.frames(5);
        // "经验损失10%": a tenth of level 1's 20 points
        assertTrue(((Boolean) Phone.get("app.game.ui.GameScreen", "hurtFlag")).booleanValue());
        assertEquals(13, ((Integer) Phone.get(hero, "velocity")).intValue());
        assertEquals(((Integer) Phone.call("app.game.Balance", "getHitPoints", new Object[] {hero})).intValue(), ((Integer) Phone.get(hero, "health")).intValue());
        // The key closes the message flagged by hurtFlag; state 0 is checked only after it.
        Phone.press(Phone.FIRE);
        assertEquals(0, ((Number) Phone.get(hero, "state")).intValue());
    }
}
