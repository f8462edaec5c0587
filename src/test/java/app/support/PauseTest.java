/*
 * Calls hideNotify on the current canvas as if the game went to the background, and checks that it
 * stays paused over several frames. It then presses the left soft key, waits for the pause to end
 * and checks that the game is on the title, MainGame scene 0.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import javax.microedition.lcdui.Display;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

    private static boolean paused() throws Exception {
        return ((Boolean) Phone.get("app.support.GameCanvas", "paused")).booleanValue();
    }

    @Test
    public void toTheBackgroundPausesAndTheLeftSoftKeyResumes() throws Exception {
        Phone.boot();
        // The canvas comes from the emulator's current MIDlet display, because hideNotify and the
        // key calls go to it directly.
        Object canvas = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        Phone.callOn(canvas, "hideNotify", new Object[0]);
        assertTrue(paused());
        Phone.frames(5);
        assertTrue(paused());
        Phone.callOn(canvas, "keyPressed", new Object[] {Integer.valueOf(Phone.SOFT_LEFT)});
        Phone.waitFor("the game to resume", new Phone.Check() {
            public boolean ok() throws Exception {
                return !paused();
            }
        }, 5000);
        // The release is sent too, so the left soft key is not left held for the frames that
        // follow.
        Phone.callOn(canvas, "keyReleased", new Object[] {Integer.valueOf(Phone.SOFT_LEFT)});
        Phone.frames(3);
        assertEquals(0, Phone.intOf("app.game.ui.MainGame", "scene"));
    }
}
