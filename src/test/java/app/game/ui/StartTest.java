/*
 * Boots and checks that startup ends on the title, MainGame scene 0, with GameCanvas volume at 0.
 */
package app.game.ui;

import static org.junit.Assert.assertEquals;

import app.Phone;
import org.junit.Test;

public class StartTest {

    @Test
    public void splashSoundQuestionAndLoadingLeadToTheTitle() throws Exception {
        Phone.boot();
        assertEquals(0, Phone.intOf("app.support.GameCanvas", "volume"));
        assertEquals(0, Phone.intOf("app.game.ui.MainGame", "scene"));
    }
}
