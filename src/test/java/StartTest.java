/*
 * Checks that start reaches the main menu and that the menu cursor wraps. It also checks that
 * RecordStorage keeps records by id, whatever order they were saved in.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTheMainMenuWhichWrapsAndShowsTheSmsCode() throws Exception {
        TangramCanvas canvas = Emulator.toMenu();
        assertEquals(2, canvas.recordStore.load("tangram", 1)[0]);
        // The cursor runs from 1 to 7. UP from 1 wraps to 7, and DOWN from 7 wraps to 1, so two
        // DOWNs end on 2.
        assertEquals(1, canvas.cursor);
        Emulator.press(Emulator.UP);
        assertEquals(7, canvas.cursor);
        Emulator.press(Emulator.DOWN, Emulator.DOWN);
        assertEquals(2, canvas.cursor);
        // Eleven '*' presses in a row on the main menu turn blinkOn, the display of the SMS code
        // the test name refers to.
        for (int i = 0; i < 11; i++) {
            Emulator.press('*');
        }
        assertTrue(canvas.blinkOn);
    }

    @Test
    public void recordsSavedInAnyOrderLoadBackAndOthersAreAbsent() throws Exception {
        Emulator.toMenu();
        // A second store instance beside the canvas's own, saving under its own "test" name.
        RecordStorage storage = new RecordStorage();
        storage.save("test", 3, new byte[] {7, 8});
        storage.save("test", 1, new byte[] {9});
        assertArrayEquals(new byte[] {7, 8}, storage.load("test", 3));
        assertArrayEquals(new byte[] {9}, storage.load("test", 1));
        // An id never saved gives null, whether it lies between saved ids (2) or past them (4).
        assertNull(storage.load("test", 2));
        assertNull(storage.load("test", 4));
    }
}
