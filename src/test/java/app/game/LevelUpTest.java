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
        java.lang.reflect.Field exp = hero.getClass().getSuperclass().getDeclaredField("velocity");
        java.lang.reflect.Field health = hero.getClass().getSuperclass().getDeclaredField("health");
        exp.setAccessible(true);
        health.setAccessible(true);
        assertEquals(1, ((Number) Phone.get(hero, "facing")).intValue());
        health.setInt(hero, 1);
        // level 1 needs 1*1*20, level 2 needs 2*2*20: 100 experience gives both, and 0 is left over
        exp.setInt(hero, 100);
        Phone.frames(10);
        assertEquals(3, ((Number) Phone.get(hero, "facing")).intValue());
        assertEquals(0, exp.getInt(hero));
        assertEquals(((Integer) Phone.call("app.game.Balance", "getHitPoints", new Object[] {hero})).intValue(), health.getInt(hero));
    }
}
