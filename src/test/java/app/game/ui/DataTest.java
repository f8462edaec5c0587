package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

/** The shipped data, read by the game's own loaders as the game runs. */
public class DataTest {

    @Test
    public void sheetsTextsVillageMapAndItsScriptLoadFromTheShippedFiles() throws Exception {
        // Boots the game so its loaders have run before any of its fields are read.
        Phone.boot();
        // a sheet gives its frames: the panel corner is not 8 px wide (GameScreen.drawPanel divides by width - 8)
        Object corner = Phone.callOn(Phone.get("app.game.ui.MainGame", "fpSprites"), "getImage", new Object[] {Integer.valueOf(13)});
        // Frame 13 of fpSprites is the corner; a width of exactly 8 would make width - 8 zero.
        assertTrue(((Integer) Phone.callOn(corner, "getWidth", new Object[0])).intValue() != 8);
        // texts: 71 story quests and 13 commissions, four lines each
        Phone.call("app.game.ui.MainGame", "loadIntroText", new Object[0]);
        // 71 × 4 = 284 story lines here, 13 × 4 = 52 commission lines below.
        assertEquals(284, ((Integer) Phone.get(Phone.get("app.game.ui.MainGame", "storyText"), "lineCount")).intValue());
        assertEquals(52, ((Integer) Phone.get(Phone.get("app.game.ui.MainGame", "operationText"), "lineCount")).intValue());

        // the village map with its gate, and its entry script run to its end: the NPCs stand in the village
        Phone.newGameInVillage();
        Object map = Phone.get(Phone.get("app.game.ui.MainGame", "screen"), "mapView");
        assertTrue(((Integer) Phone.get(map, "width")).intValue() >= 240);
        Object[] actors = (Object[]) Phone.get("app.game.ui.GameScreen", "panels");
        int npcs = 0;
        for (int i = 0; i < actors.length; i++) {
            // Null slots in panels are skipped; stage 3 is what counts an actor as a village NPC
            // here.
            if (actors[i] != null && ((Number) Phone.get(actors[i], "stage")).intValue() == 3) {
                npcs++;
            }
        }
        assertEquals(15, npcs);
        assertFalse(((Boolean) Phone.get("app.game.ui.GameScreen", "isShopRefresh")).booleanValue());
    }
}
