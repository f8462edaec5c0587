package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class TravelTest {

    private static int map() throws Exception {
        // Register 1 holds the current map: 0 the village, 1 the forest.
        return ((int[]) Phone.get("script.ScriptInterpreter", "registers"))[1];
    }

    private static void place(int x, int y) throws Exception {
        Phone.callOn(Phone.get("app.game.ui.GameScreen", "player"), "setPosition", new Object[] {Integer.valueOf(x), Integer.valueOf(y)});
    }

    private static int scene() throws Exception {
        return Phone.intOf("app.game.ui.GameScreen", "currentScene");
    }

    /** Script register 7: the number of open world-map nodes. */
    private static int nodes() throws Exception {
        return ((int[]) Phone.get("script.ScriptInterpreter", "registers"))[7];
    }

    /** From the village, down through the gate at its bottom right onto the world map. */
    private static void gate() throws Exception {
        Phone.waitFor("the village", new Phone.Check() {
            public boolean ok() throws Exception {
                // The hero is moved only once the village is up and isShopRefresh is clear.
                return map() == 0 && scene() == 1 && !((Boolean) Phone.get("app.game.ui.GameScreen", "isShopRefresh")).booleanValue();
            }
        }, 10000);
        place(876, 296);
        // From (876, 296), eight frames of DOWN walk through the gate into scene 17, the world
        // map.
        Phone.hold(Phone.DOWN, 8);
        assertEquals(17, scene());
    }

    @Test
    public void villageGateOpensTheWorldMapWhichTravelsToTheForestWhoseDoorsLeadToTheNextRoom() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // at the village's bottom edge the camera stops at the map's bottom, also after a screen shake (an attack's)
        Object screen = Phone.get("app.game.ui.MainGame", "screen");
        place(500, 305);
        Phone.call("app.game.ui.GameScreen", "setDragOffset", new Object[] {Integer.valueOf(4)});
        Phone.frames(3);
        // The camera stops at the map's bottom: offsetY = height - 320, e.g. 160 for a 480 px map,
        // shake or not.
        assertEquals(Phone.num(Phone.get(screen, "mapView"), "height") - 320, Phone.intOf("app.game.ui.GameScreen", "offsetY"));

        // the gate at the bottom right of the village opens the world map; the forest's node unlocks
        gate();
        Phone.waitFor("the forest node to unlock", new Phone.Check() {
            public boolean ok() throws Exception {
                return !((Boolean) Phone.get("app.game.ui.GameScreen", "isBlinking")).booleanValue();
            }
        }, 5000);
        assertEquals(2, nodes());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the forest", new Phone.Check() {
            public boolean ok() throws Exception {
                return map() == 1 && scene() == 1;
            }
        }, 5000);

        // walking up into the edge of a tree (576-599, 264-287) slides around it
        Phone.frames(5);
        // Enough health that nothing in the forest ends the walk.
        Phone.setInt(Phone.get("app.game.ui.GameScreen", "player"), "health", 100000);
        // x 578 is 2 px inside the tree's left edge; from y 300, below its bottom at 287, the hero
        // must end above 264.
        place(578, 300);
        Phone.hold(Phone.UP, 12);
        assertTrue(Phone.num(Phone.get("app.game.ui.GameScreen", "player"), "posY") < 264);

        // a cleared room: walking into an open door leads to the neighbouring room
        int room = Phone.intOf("app.game.ui.MainGame", "mapCursor");
        ((byte[]) Phone.get("app.game.ui.MainGame", "mapState"))[room] = 2;
        boolean[] exits = (boolean[]) Phone.get("app.game.ui.MainGame", "mapExits");
        // Spots and keys pair by index with mapExits: down, up, right, left. The loop needs at
        // least one open exit.
        int[][] spots = {{360, 296}, {360, 160}, {680, 240}, {40, 240}};
        int[] keys = {Phone.DOWN, Phone.UP, Phone.RIGHT, Phone.LEFT};
        int d = 0;
        while (!exits[d]) {
            d++;
        }
        place(spots[d][0], spots[d][1]);
        Phone.hold(keys[d], 10);
        assertTrue(Phone.intOf("app.game.ui.MainGame", "mapCursor") != room);

        // key 0: the rooms' mini-map, and back
        Phone.press(48);
        assertEquals(2, scene());
        Phone.press(48);
        assertEquals(1, scene());

        // the world map again: no node can open yet, none blinks, and the count stays
        Phone.enterMap(0, 500, 275, 2);
        gate();
        // Twelve frames give an unlock the chance to show; the count must stay 2.
        Phone.frames(12);
        assertEquals(2, nodes());
        // right soft: back to the village; the first two tiers' commissions done, one of the third taken,
        // the first two story quests done: the next visit opens the third node
        Phone.press(Phone.SOFT_RIGHT);
        byte[] status = (byte[]) Phone.get("app.game.TechTree", "status");
        // Indices 0-9 finished (1), index 10 taken (2), altStatus 0 and 1 finished.
        for (int i = 0; i < 10; i++) {
            status[i] = 1;
        }
        status[10] = 2;
        ((byte[]) Phone.get("app.game.TechTree", "altStatus"))[1] = 1;
        ((byte[]) Phone.get("app.game.TechTree", "altStatus"))[0] = 1;
        gate();
        Phone.waitFor("the third node to open", new Phone.Check() {
            public boolean ok() throws Exception {
                return nodes() == 3;
            }
        }, 5000);
    }
}
