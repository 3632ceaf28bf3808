/*
 * Starts stage 1, hides the canvas, and checks that the game enters mode 52 with the music
 * stopped. After the canvas is shown again, select leaves mode 52 in place, while the left soft
 * key returns to play with the music running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class InterruptionTest {

    @Test
    public void aHiddenGameWaitsForTheLeftSoftKeyAndGoesOn() throws Exception {
        TangramCanvas canvas = Emulator.toMenu();
        GameScreen screen = Emulator.levelStage(1);
        canvas.hideNotify();
        Emulator.waitFor(52);
        assertNotEquals(Player.STARTED, TangramCanvas.sound.players[1].getState());
        canvas.showNotify();
        Emulator.press(Emulator.SELECT);
        assertEquals(52, TangramCanvas.mode);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(-5, TangramCanvas.mode);
        assertEquals(41, screen.state);
        assertEquals(Player.STARTED, TangramCanvas.sound.players[1].getState());
    }
}
