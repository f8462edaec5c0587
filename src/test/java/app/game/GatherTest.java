package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class GatherTest {

    /** What digging brought: herbs, and now and then another find (ItemBag counts). */
    private static int finds() throws Exception {
        int n = 0;
        int[] counts = (int[]) Phone.get("app.game.ItemBag", "itemCounts");
        // Only the first count entries of itemCounts hold items.
        for (int i = 0; i < Phone.intOf("app.game.ItemBag", "count"); i++) {
            n += counts[i];
        }
        return n;
    }

    /**
     * ammo[0] is the hoe's durability.
     */
    private static int hoe() throws Exception {
        return ((int[]) Phone.get("app.game.ui.GameScreen", "ammo"))[0];
    }

    /** Digs at the room's first spot, made a herb spot again (a spot is used up once dug). */
    private static void dig() throws Exception {
        ((byte[]) Phone.get("app.game.ui.MainGame", "mapLinks"))[Phone.intOf("app.game.ui.MainGame", "mapCursor")] = 1;
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        // anchors[2] holds the spot's x and y.
        int[][] anchors = (int[][]) Phone.get("app.game.Camera", "anchors");
        Phone.callOn(hero, "setPosition", new Object[] {Integer.valueOf(anchors[2][0]), Integer.valueOf(anchors[2][1])});
        Phone.frames(3);
        // the message of an earlier dig or of a picked-up drop closes by itself
        Phone.waitFor("no message", new Phone.Check() {
            public boolean ok() throws Exception {
                return !((Boolean) Phone.get("app.game.ui.GameScreen", "hurtFlag")).booleanValue();
            }
        }, 10000);
        // FIRE digs where the hero stands.
        Phone.press(Phone.FIRE);
        Phone.frames(3);
    }

    /** A dig ends with its message: what was found, or that nothing was (PlayerSprite rolls for it). */
    private static void waitForTheDigsMessage() throws Exception {
        Phone.waitFor("the dig's message", new Phone.Check() {
            public boolean ok() throws Exception {
                return ((Boolean) Phone.get("app.game.ui.GameScreen", "hurtFlag")).booleanValue();
            }
        }, 5000);
    }

    @Test
    public void diggingHerbsWearsTheHoeOutUntilItRefusesAndTheGathererRepairsIt() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        Phone.enterMap(1, 141, 240, 3);
        Phone.frames(5);
        int room = Phone.intOf("app.game.ui.MainGame", "mapCursor");
        // a cleared room whose first spot is herbs (kind 1); an iron hoe with its full durability (8)
        ((byte[]) Phone.get("app.game.ui.MainGame", "mapState"))[room] = 2;
        ((byte[]) Phone.get("app.game.ui.GameScreen", "levels"))[0] = 1;
        // Refills slot 0 to the level 1 hoe's full durability, 8.
        Phone.call("app.game.ui.GameScreen", "resetAmmo", new Object[] {Byte.valueOf((byte) 0)});
        Object[] actors = (Object[]) Phone.get("app.game.ui.GameScreen", "panels");
        for (int i = 0; i < actors.length; i++) {
            // Stage 2 actors are the room's monsters.
            if (actors[i] != null && ((Number) Phone.get(actors[i], "stage")).intValue() == 2) {
                // gone (state 5) without a fight, so no drop lands on the spot
                Phone.callOn(actors[i], "setState", new Object[] {Byte.valueOf((byte) 5)});
            }
        }
        assertEquals(8, hoe());
        int digs = 0;
        // Finds are rolled, so up to 6 digs are made until one brings something.
        while (digs < 6 && finds() == 0) {
            dig();
            waitForTheDigsMessage();
            digs++;
        }
        assertTrue(finds() > 0);
        // Every dig costs one point, found or not.
        assertEquals(8 - digs, hoe());

        // the last point of durability, then the worn-out hoe refuses (耐久不足)
        ((int[]) Phone.get("app.game.ui.GameScreen", "ammo"))[0] = 1;
        // This dig uses the last point, leaving 0.
        dig();
        waitForTheDigsMessage();
        assertEquals(0, hoe());
        int dug = finds();
        // At 0 durability the dig is refused: a message shows and nothing is found.
        dig();
        assertTrue(((Boolean) Phone.get("app.game.ui.GameScreen", "hurtFlag")).booleanValue());
        // Forty frames show no late find arrives.
        Phone.frames(40);
        assertEquals(dug, finds());
        // FIRE closes the refusal.
        Phone.press(Phone.FIRE);

        // back in the village, the herb gatherer (NPC 19) repairs it for 50 gold a point
        Phone.enterMap(0, 500, 275, 2);
        Phone.frames(10);
        Phone.set("app.game.ui.GameScreen", "flagL", Boolean.TRUE);
        Object hero = Phone.get("app.game.ui.GameScreen", "player");
        // 1000 gold: 8 points at 50 cost 400, leaving 600.
        Phone.setInt(hero, "mass", 1000);
        Phone.openNpcMenu(300, 17);
        Phone.frames(4);
        Phone.press(Phone.FIRE);
        Phone.frames(4);
        assertEquals(8, hoe());
        assertEquals(1000 - 8 * 50, Phone.num(hero, "mass"));
    }
}
