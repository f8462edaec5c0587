/*
 * Checks that a forest monster strikes the hero on either side of it. Right side (heading 3) comes
 * first, then left (heading 2). For each side a live monster is chosen and polled, and the hero is
 * placed beside it on that side until the monster is seen striking while facing him.
 */
package app.game;

import app.Phone;
import org.junit.Test;

public class StrikeTest {

    @Test
    public void aForestMonsterStrikesTheHeroOnItsRightAsOnItsLeft() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        Phone.enterMap(1, 141, 240, 3);
        Phone.frames(10);
        final Object hero = Phone.get("app.game.ui.GameScreen", "player");
        // A very high health keeps the blows from felling the hero and sending him to the village
        // mid-test.
        Phone.setInt(hero, "health", 100000);
        // Creature.canAttackPlayer's box lies on the side the monster faces (heading 3 right, 2 left)
        final int[] sides = {3, 2};
        for (int s = 0; s < sides.length; s++) {
            final int side = sides[s];
            // A fresh pick per side, since the first monster may have moved or fallen.
            final Object monster = firstMonsterUp();
            Phone.waitFor("the monster striking the hero on its " + (side == 3 ? "right" : "left"), new Phone.Check() {
                public boolean ok() throws Exception {
                    int dx = Phone.num(hero, "posX") - Phone.num(monster, "posX");
                    // Success needs state 2, the heading matching the side, and the hero on that
                    // side: dx > 0 for right, dx < 0 for left.
                    if (Phone.num(monster, "state") == 2 && Phone.num(monster, "heading") == side && (side == 3 ? dx > 0 : dx < 0)) {
                        return true;
                    }
                    // the hero stands beside it, on that side, in its striking box
                    int x = Phone.num(monster, "posX") + (side == 3 ? 20 : -20);
                    // Re-placed on every poll, so the hero follows the monster if it moves.
                    Phone.callOn(hero, "setPosition", new Object[] {Integer.valueOf(x), Integer.valueOf(Phone.num(monster, "posY"))});
                    // Four frames let the monster act before the next poll.
                    Phone.frames(4);
                    return false;
                }
            }, 30000);
        }
    }

    /**
     * Returns the first non-null actor in panels with stage 2 and health above zero. If there is
     * none, the thrown AssertionError fails the test.
     */
    private static Object firstMonsterUp() throws Exception {
        Object[] actors = (Object[]) Phone.get("app.game.ui.GameScreen", "panels");
        for (int k = 0; k < actors.length; k++) {
            if (actors[k] != null && Phone.num(actors[k], "stage") == 2 && Phone.num(actors[k], "health") > 0) {
                return actors[k];
            }
        }
        throw new AssertionError("no monster up");
    }
}
