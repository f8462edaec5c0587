package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class BattleTest {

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
        Phone.fight(2);
        // the struck monster's panel (its HP and level)
        assertTrue(((Boolean) Phone.get(screen, "hasAltPanel")).booleanValue());
        Phone.frames(20);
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
        assertEquals(down, kills[0] + kills[1]);

        // it shows again for the next one struck, once the last one's is gone
        Phone.frames(30);
        assertTrue(!((Boolean) Phone.get(screen, "hasAltPanel")).booleanValue());
        Phone.fight(2);
        assertTrue(((Boolean) Phone.get(screen, "hasAltPanel")).booleanValue());
    }
}
