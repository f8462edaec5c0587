/*
 * Starts script section 75 on a new game and follows GameScreen.offsetX2. The camera must move at
 * least 100 to the right and come back to its start value while scene 29 shows a dialog. After at
 * most five FIRE presses, map scene 1 must return.
 */
package script;

import static org.junit.Assert.assertEquals;

import app.Phone;
import org.junit.Test;

public class CameraScriptTest {

    private static int cameraX() throws Exception {
        return Phone.intOf("app.game.ui.GameScreen", "offsetX2");
    }

    @Test
    public void theFirstTutorialKillsSectionPansTheCameraBringsItBackThenShowsItsDialog() throws Exception {
        Phone.boot();
        Phone.newGame();
        // start is final so the anonymous Check classes can read it.
        final int start = cameraX();
        Phone.callOn(Phone.get("app.game.ui.MainGame", "screen"), "startScript", new Object[] {Integer.valueOf(75), Boolean.TRUE});
        Phone.waitFor("the camera to pan right", new Phone.Check() {
            public boolean ok() throws Exception {
                return cameraX() >= start + 100;
            }
        }, 5000);
        Phone.waitFor("the camera back on the hero and the partner's dialog", new Phone.Check() {
            public boolean ok() throws Exception {
                return cameraX() == start && Phone.intOf("app.game.ui.GameScreen", "currentScene") == 29;
            }
        }, 5000);
        // The loop stops as soon as scene 29 ends, and never presses more than five times.
        for (int i = 0; i < 5 && Phone.intOf("app.game.ui.GameScreen", "currentScene") == 29; i++) {
            Phone.press(Phone.FIRE);
            Phone.frames(4);
        }
        assertEquals(1, Phone.intOf("app.game.ui.GameScreen", "currentScene"));
    }
}
