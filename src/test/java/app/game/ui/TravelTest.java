package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class TravelTest {

    private static int map() throws Exception {
        return ((int[]) Phone.get("script.ScriptInterpreter", "registers"))[1];
    }

    private static void place(int x, int y) throws Exception {
        Phone.callOn(Phone.get("app.game.ui.GameScreen", "player"), "setPosition", new Object[] {Integer.valueOf(x), Integer.valueOf(y)});
    }

    private static int scene() throws Exception {
        return Phone.intOf("app.game.ui.GameScreen", "currentScene");
    }

    @Test
    public void villageGateOpensTheWorldMapWhichTravelsToTheForestWhoseDoorsLeadToTheNextRoom() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();

        // the gate at the bottom right of the village opens the world map; the forest's node unlocks
        place(876, 296);
        Phone.hold(Phone.DOWN, 8);
        assertEquals(17, scene());
        Phone.waitFor("the forest node to unlock", new Phone.Check() {
            public boolean ok() throws Exception {
                return !((Boolean) Phone.get("app.game.ui.GameScreen", "isBlinking")).booleanValue();
            }
        }, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the forest", new Phone.Check() {
            public boolean ok() throws Exception {
                return map() == 1 && scene() == 1;
            }
        }, 5000);

        // a cleared room: walking into an open door leads to the neighbouring room
        Phone.frames(5);
        int room = Phone.intOf("app.game.ui.MainGame", "mapCursor");
        ((byte[]) Phone.get("app.game.ui.MainGame", "mapState"))[room] = 2;
        boolean[] exits = (boolean[]) Phone.get("app.game.ui.MainGame", "mapExits");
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
    }
}
