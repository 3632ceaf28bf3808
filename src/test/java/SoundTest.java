/*
 * The music player is players[1]. It plays after start at volume 2. The volume screen saves its
 * setting as byte 0 of record 1 in the "tangram" store. Raising the volume to 3 keeps the music
 * playing. Lowering it to 0 stops the music, and it stays stopped once a stage begins.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    private static int music() {
        return TangramCanvas.sound.players[1].getState();
    }

    @Test
    public void theMusicFollowsTheSoundPromptAndTheVolumeScreen() throws Exception {
        TangramCanvas canvas = Emulator.toMenu();
        assertEquals(Player.STARTED, music());
        // The same default that StartTest finds stored right after start.
        assertEquals(2, TangramCanvas.sound.volume);
        Emulator.menu(4);
        Emulator.waitFor(2);
        Emulator.frames(8);
        Emulator.press(Emulator.RIGHT, Emulator.SELECT);
        Emulator.waitFor(-4);
        assertEquals(3, canvas.recordStore.load("tangram", 1)[0]);
        assertEquals(3, TangramCanvas.sound.volume);
        assertEquals(Player.STARTED, music());
        Emulator.menu(4);
        Emulator.waitFor(2);
        Emulator.frames(8);
        // Three steps down from 3 reach exactly 0.
        Emulator.press(Emulator.LEFT, Emulator.LEFT, Emulator.LEFT, Emulator.SELECT);
        Emulator.waitFor(-4);
        assertEquals(0, canvas.recordStore.load("tangram", 1)[0]);
        assertNotEquals(Player.STARTED, music());
        Emulator.levelStage(1);
        // Entering a stage does not restart the music while the volume is 0.
        assertNotEquals(Player.STARTED, music());
    }
}
