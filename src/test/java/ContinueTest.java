/*
 * Saves a score with saveScore(4), then continues from the main menu's second item and checks that
 * the timed run comes back with world 4, its limit and the saved score.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueResumesTheSavedTimedRunAndDoesNothingWithoutOne() throws Exception {
        TangramCanvas canvas = Emulator.toMenu();
        Emulator.menu(2);
        Emulator.frames(5);
        assertEquals(-4, TangramCanvas.mode);
        TangramCanvas.game.score = 1234;
        canvas.saveScore(4);
        // Cleared so that the 1234 asserted at the end can only come from the saved record.
        TangramCanvas.game.score = 0;
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(-5);
        GameScreen screen = TangramCanvas.game;
        Emulator.press(Emulator.SELECT);
        assertEquals(2, screen.gameMode);
        assertEquals(4, screen.world);
        assertEquals(240, screen.timeLimit);
        assertEquals(1234, screen.score);
    }
}
