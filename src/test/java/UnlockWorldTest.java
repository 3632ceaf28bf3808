/*
 * Opening a locked world leads to mode 53, the unlock prompt. Declining there returns to the menu.
 * Accepting tries an SMS through the test Connection, which always fails, so the world stays
 * locked. The world opens only once smsSent is set, and its new status is saved to records 4 and
 * 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class UnlockWorldTest {

    private static void lockedWorld() throws Exception {
        Emulator.gameMode(1);
        Emulator.waitFor(6);
        // RIGHT moves from world 1 to world 2, which is still locked, so SELECT ends on the
        // prompt.
        Emulator.press(Emulator.RIGHT, Emulator.SELECT);
        Emulator.waitFor(53);
    }

    @Test
    public void aLockedWorldOpensOnlyOnceTheSmsWasSent() throws Exception {
        TangramCanvas canvas = Emulator.toMenu();
        lockedWorld();
        // Declining the prompt: SOFT_LEFT after RIGHT returns to the main menu without sending.
        Emulator.press(Emulator.RIGHT, Emulator.SOFT_LEFT);
        Emulator.waitFor(-4);
        lockedWorld();
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue(canvas.processing);
        // Exactly one attempt, and the connection it opened was closed even though send threw.
        assertEquals(1, Connection.sends);
        assertEquals("the failed send's connection is closed", 0, Connection.open);
        // After 85 frames the attempt is over, and the game stays on the prompt with world 2 still
        // at status 0.
        Emulator.frames(85);
        assertFalse(canvas.processing);
        assertEquals(53, TangramCanvas.mode);
        assertEquals(0, canvas.levelStatus[1]);
        Emulator.press(Emulator.SOFT_LEFT);
        // The test Connection can never deliver a message, so the flag is set here directly.
        TangramCanvas.smsSent = true;
        Emulator.waitFor(6);
        assertTrue(canvas.inSubMenu);
        assertEquals(2, TangramCanvas.game.world);
        assertEquals(2, canvas.levelStatus[1]);
        // Byte 2 of record 4 holds the status that the canvas keeps in levelStatus[1].
        assertEquals(2, canvas.recordStore.load("tangram", 4)[2]);
        assertNotNull(canvas.recordStore.load("tangram", 5));
    }
}
