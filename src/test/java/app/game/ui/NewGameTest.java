/*
 * Boots, leaves the title with FIRE and waits for MainGame scene 6 with GameScreen scene 30. Then
 * Phone.newGame runs the intro and opening dialogs, and the test checks that the cutscene flag is
 * set on arrival on the first map.
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;

import app.Phone;
import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameRunsTheIntroAndTheOpeningScriptIntoTheFirstMap() throws Exception {
        Phone.boot();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the intro pages", new Phone.Check() {
            public boolean ok() throws Exception {
                return Phone.intOf("app.game.ui.MainGame", "scene") == 6 && Phone.intOf("app.game.ui.GameScreen", "currentScene") == 30;
            }
        }, 5000);
        // intro pages and the opening dialogs, until script section 74 reaches opcode 79 (the first map)
        Phone.newGame();
        assertEquals(true, ((Boolean) Phone.get("app.game.ui.GameScreen", "cutscene")).booleanValue());
    }
}
