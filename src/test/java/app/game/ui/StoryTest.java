package app.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.Phone;
import org.junit.Test;

public class StoryTest {

    /**
     * Status as these asserts read it: 1 finished, 2 taken; quest 1 shows 3 until the chief gives
     * it.
     */
    private static byte quest(int q) throws Exception {
        return ((byte[]) Phone.get("app.game.TechTree", "status"))[q];
    }

    @Test
    public void npcTalksRunTheirScriptsUnlockingPickingFinishingTheFirstQuestAndGivingTheNext() throws Exception {
        Phone.boot();
        Phone.newGameInVillage();
        // as the tutorial's last script section does (op 78 0): the first story quest is taken
        Phone.call("app.game.TechTree", "addSlot", new Object[] {Byte.valueOf((byte) 0), Boolean.TRUE});
        // Gold before the talk, so the reward shows as an increase.
        int money = ((Integer) Phone.get(Phone.get("app.game.ui.GameScreen", "player"), "mass")).intValue();

        // the picker (NPC 2): her talk opens picking, gives the iron rake and finishes quest 0 with its reward
        Phone.talkTo(220, 190);
        assertTrue(((Boolean) Phone.get("app.game.ui.GameScreen", "fishingUnlocked")).booleanValue());
        // levels[2] at 1 is the iron rake.
        assertEquals(1, ((byte[]) Phone.get("app.game.ui.GameScreen", "levels"))[2]);
        assertEquals(1, quest(0));
        assertTrue(((Integer) Phone.get(Phone.get("app.game.ui.GameScreen", "player"), "mass")).intValue() > money);
        assertEquals(3, quest(1));

        // the chief (NPC 0) then gives quest 1
        Phone.talkTo(60, 190);
        assertEquals(2, quest(1));

        // quest 5 (dish 5) taken, the merchant's talk done: the cook opens cooking and teaches dishes 1 and 5
        Phone.call("app.game.TechTree", "addSlot", new Object[] {Byte.valueOf((byte) 5), Boolean.TRUE});
        Phone.set("app.game.ui.GameScreen", "flagT", Boolean.TRUE);
        Phone.frames(2);
        Phone.talkTo(660, 190);
        // Bit n stands for dish n + 1: bits 0 and 4 are dishes 1 and 5.
        assertTrue(((Boolean) Phone.call("app.game.ui.GameScreen", "isUnlockBitSet", new Object[] {Integer.valueOf(0)})).booleanValue());
        assertTrue(((Boolean) Phone.call("app.game.ui.GameScreen", "isUnlockBitSet", new Object[] {Integer.valueOf(4)})).booleanValue());
    }
}
