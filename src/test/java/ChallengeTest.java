/*
 * Drives the timed mode through the emulator. It checks the limit set for nine cleared levels, a
 * score of five times timeLeft after solving, and the run saved in record 3. It then forces a
 * time-out and checks that the music stops, and that after a key the same world restarts with a
 * fresh map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class ChallengeTest {

    @Test
    public void aTimedStageScoresItsTimeSavesTheRunAndATimeOutRestartsTheWorld() throws Exception {
        final TangramCanvas canvas = Emulator.toMenu();
        Emulator.gameMode(3);
        Emulator.frames(3);
        assertEquals(5, TangramCanvas.mode);
        Emulator.press(Emulator.SELECT);
        // Set before the second select starts the stage, so the limit asserted below is the one
        // for nine cleared levels.
        canvas.levelsCleared = 9;
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(-5);
        final GameScreen screen = TangramCanvas.game;
        assertEquals(2, screen.gameMode);
        assertEquals(420, screen.timeLimit);
        Emulator.press(Emulator.SELECT);
        Emulator.solve();
        Field timeLeft = GameScreen.class.getDeclaredField("timeLeft");
        timeLeft.setAccessible(true);
        assertEquals(timeLeft.getInt(screen) * 5, screen.score);
        Emulator.press(Emulator.SELECT);
        // Record 3 holds the run as two ints: game mode, then score.
        DataInputStream run = new DataInputStream(new ByteArrayInputStream(canvas.recordStore.load("tangram", 3)));
        assertEquals(2, run.readInt());
        assertEquals(screen.score, run.readInt());
        Emulator.waitUntil(() -> screen.state == 41);
        assertEquals(2, screen.world);

        // Kept to show below that the restart loads a new outline array instead of keeping the old
        // one.
        int[][] points = screen.map.points;
        // Setting the time to 0 triggers the time-out without waiting for it.
        timeLeft.setInt(screen, 0);
        Emulator.waitUntil(() -> screen.state == 47);
        assertNotEquals(Player.STARTED, TangramCanvas.sound.players[1].getState());
        Emulator.press(Emulator.SELECT);
        Emulator.waitUntil(() -> screen.state == 41);
        assertEquals(2, screen.world);
        assertEquals(360, timeLeft.getInt(screen));
        assertNotSame(points, screen.map.points);
    }
}
