package app.game;

import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class BattleTest {

    private static int num(Object o, String f) throws Exception {
        return ((Number) Phone.get(o, f)).intValue();
    }

    @Test
    public void aMonsterInTheForestFallsToTheHeroesAttacksAndGivesExperience() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        Phone.callOn(Phone.get("app.game.ui.GameScreen", "board"), "enterMap",
                new Object[] {Integer.valueOf(1), Integer.valueOf(141), Integer.valueOf(240), Byte.valueOf((byte) 3), Boolean.TRUE});
        Phone.frames(10);
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        int exp = num(hero, "velocity");
        Object target = null;
        // walk up to the nearest monster and attack it until it is down
        for (int i = 0; i < 300; i++) {
            Object[] actors = (Object[]) Phone.get("app.game.ui.GameScreen", "panels");
            int px = num(hero, "posX"), py = num(hero, "posY");
            if (target == null || num(target, "health") <= 0) {
                if (target != null) {
                    break;
                }
                int best = 1 << 30;
                for (int k = 0; k < actors.length; k++) {
                    Object a = actors[k];
                    if (a != null && num(a, "stage") == 2 && num(a, "health") > 0) {
                        int d = Math.abs(num(a, "posX") - px) + Math.abs(num(a, "posY") - py);
                        if (d < best) {
                            best = d;
                            target = a;
                        }
                    }
                }
            }
            int ax = num(target, "posX"), ay = num(target, "posY");
            if (Math.abs(ay - py) > 8) {
                Phone.hold(ay < py ? Phone.UP : Phone.DOWN, 2);
            } else if (Math.abs(ax - px) > 36) {
                Phone.hold(ax < px ? Phone.LEFT : Phone.RIGHT, 2);
            } else {
                Phone.hold(ax < px ? Phone.LEFT : Phone.RIGHT, 1);
                Phone.press(Phone.FIRE);
            }
        }
        assertTrue(num(target, "health") <= 0);
        Phone.frames(20);
        assertTrue(num(hero, "velocity") > exp);
    }
}
