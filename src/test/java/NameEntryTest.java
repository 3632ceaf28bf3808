/*
 * Plays a timed run to a win, types a name, and confirms it with SOFT_LEFT. It then reads ranking
 * record 2 of the "tangram" store back to check the entry.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class NameEntryTest {

    @Test
    public void aWinningTimedRunEntersTheTypedNameInTheRanking() throws Exception {
        TangramCanvas canvas = Emulator.toMenu();
        TangramCanvas.game.score = 90000;
        canvas.saveScore(10);
        Emulator.menu(2);
        Emulator.waitFor(-5);
        Emulator.press(Emulator.SELECT);
        Emulator.solve();
        Emulator.waitFor(10);
        Emulator.press('2', Emulator.SELECT, '9', Emulator.SOFT_LEFT);
        Emulator.waitFor(7);
        // Each ranking entry is a UTF name followed by an int score. This reads the first entry
        // whole and then the name of the second, which must be the "admin" entry that the new one
        // pushed down.
        DataInputStream ranking = new DataInputStream(new ByteArrayInputStream(canvas.recordStore.load("tangram", 2)));
        assertEquals("bw", ranking.readUTF());
        assertEquals(TangramCanvas.game.score, ranking.readInt());
        assertEquals("admin", ranking.readUTF());
    }
}
