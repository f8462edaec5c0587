/*
 * Walks the hero right through the village and checks that bottomPanel has moved too and ends
 * within 60 of the hero.
 */
package app.game;

import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class PartnerTest {

    private static int x(Object actor) throws Exception {
        return ((Integer) Phone.get(actor, "posX")).intValue();
    }

    @Test
    public void thePartnerFollowsTheHeroAcrossTheVillage() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        Object partner = Phone.get("app.game.ui.GameScreen", "bottomPanel");
        int start = x(partner);
        Phone.hold(Phone.RIGHT, 40);
        // These frames without input let the partner close the gap before it is measured.
        Phone.frames(20);
        assertTrue(x(hero) > start + 100);
        assertTrue(x(partner) > start + 60);
        // The hero must pass 100 beyond the partner's start, and the partner must pass 60 beyond
        // it while staying close.
        assertTrue(Math.abs(x(partner) - x(hero)) < 60);
    }
}
