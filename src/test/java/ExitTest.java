/*
 * Exits through the seventh menu item and checks that the loop stops and that record 4 holds 20
 * bytes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitSavesTheWorldsAndEndsTheMidlet() throws Exception {
        final TangramCanvas canvas = Emulator.toMenu();
        Emulator.menu(7);
        Emulator.waitUntil(() -> !canvas.running);
        assertEquals(20, canvas.recordStore.load("tangram", 4).length);
    }
}
