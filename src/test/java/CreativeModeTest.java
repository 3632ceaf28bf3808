/*
 * Opens the second game mode, which has no outline. The first piece is placed where it was taken.
 * The second stays held after a select at its starting spot, and after moving to col 8, row 10 it
 * is placed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CreativeModeTest {

    @Test
    public void piecesGoAnywhereTheyDoNotOverlap() throws Exception {
        Emulator.toMenu();
        Emulator.gameMode(2);
        Emulator.waitFor(-5);
        GameScreen screen = TangramCanvas.game;
        assertEquals(4, screen.gameMode);
        assertEquals(0, screen.map.pointCount);
        Piece[] pieces = Emulator.pieces(screen);
        Emulator.press(Emulator.SELECT, Emulator.SELECT, Emulator.SELECT);
        assertEquals(2, pieces[0].state);
        Emulator.press(Emulator.RIGHT, Emulator.SELECT, Emulator.SELECT);
        assertEquals(1, pieces[1].state);
        Emulator.moveTo(pieces[1], 8, 10);
        Emulator.press(Emulator.SELECT);
        assertEquals(2, pieces[1].state);
    }
}
