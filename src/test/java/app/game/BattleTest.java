package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class BattleTest {

    private static int num(Object o, String f) throws Exception {
        return ((Number) Phone.get(o, f)).intValue();
    }

    @Test
    public void aMonsterInTheForestFallsToTheHeroesAttacksGivesExperienceAndCountsForAKillQuest() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        Phone.callOn(Phone.get("app.game.ui.GameScreen", "board"), "enterMap",
                new Object[] {Integer.valueOf(1), Integer.valueOf(141), Integer.valueOf(240), Byte.valueOf((byte) 3), Boolean.TRUE});
        Phone.frames(10);
        // quest 8 asks for forest monsters of kinds 1 and 0 (TechTree.stageRequireTypes 3)
        Phone.call("app.game.TechTree", "addSlot", new Object[] {Byte.valueOf((byte) 8), Boolean.TRUE});
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        int exp = num(hero, "velocity");
        Phone.fight(2);
        Phone.frames(20);
        assertTrue(num(hero, "velocity") > exp);
        byte[] kills = ((byte[][]) Phone.get("app.game.TechTree", "extraProgress"))[8];
        assertEquals(1, kills[0] + kills[1]);
    }
}
