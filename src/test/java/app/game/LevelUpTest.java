/*
 * Raises velocity on a new game's hero and checks, after a few frames, that facing climbs two
 * steps with nothing left over and health is refilled.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import app.Phone;
import org.junit.Test;

public class LevelUpTest {

    @Test
    public void experienceOfTwoLevelsRaisesTheHeroTwoLevelsAndRefillsHp() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        assertEquals(1, ((Number) Phone.get(hero, "facing")).intValue());
        // Health 1 makes the refill to the maximum visible.
        Phone.setInt(hero, "health", 1);
        // level 1 needs 1*1*20, level 2 needs 2*2*20: 100 experience gives both, and 0 is left over
        Phone.setInt(hero, "velocity", 100);
        Phone.frames(10);
        // Two raises from the starting 1 give 1 + 2 = 3.
        assertEquals(3, ((Number) Phone.get(hero, "facing")).intValue());
        assertEquals(0, Phone.num(hero, "velocity"));
        assertEquals(((Integer) Phone.call("app.game.Balance", "getHitPoints", new Object[] {hero})).intValue(), Phone.num(hero, "health"));
    }
}
