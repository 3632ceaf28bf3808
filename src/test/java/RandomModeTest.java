/*
 * Starts the random mode, which runs the game with gameMode 1. It then checks that the pause
 * menu's second item loads a fresh template and returns play to state 41.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class RandomModeTest {

    @Test
    public void theRandomModePlaysARandomStageAndThePauseMenuPicksAnother() throws Exception {
        TangramCanvas canvas = Emulator.toMenu();
        canvas.levelsCleared = 9;
        Emulator.gameMode(4);
        Emulator.waitFor(-5);
        final GameScreen screen = TangramCanvas.game;
        assertEquals(1, screen.gameMode);
        int[][] points = screen.map.points;
        // SELECT starts play and SOFT_LEFT opens the pause menu (state 45).
        Emulator.press(Emulator.SELECT, Emulator.SOFT_LEFT);
        assertEquals(45, screen.state);
        Emulator.press(Emulator.DOWN, Emulator.SELECT);
        Emulator.waitUntil(() -> screen.state == 41);
        // assertNotSame compares identity. It proves a new points array was loaded, not that the
        // new stage differs from the old one.
        assertNotSame(points, screen.map.points);
    }
}
