/*
 * Pauses a stage and checks the pause menu. While state 45 holds, the music player stops and
 * timeLeft freezes. SOFT_RIGHT returns to state 41 with the clock where it was and the music
 * restarted. The third menu item ends the run in state 47, and SELECT then leads back to the main
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseMenuTest {

    @Test
    public void thePauseMenuStopsClockAndMusicResumesAndLeavesForTheMainMenu() throws Exception {
        Emulator.toMenu();
        GameScreen screen = Emulator.levelStage(1);
        // timeLeft cannot be seen from the test, so it is read through reflection.
        Field timeLeft = GameScreen.class.getDeclaredField("timeLeft");
        timeLeft.setAccessible(true);
        Emulator.press(Emulator.SOFT_LEFT);
        assertEquals(45, screen.state);
        assertNotEquals(Player.STARTED, TangramCanvas.sound.players[1].getState());
        int paused = timeLeft.getInt(screen);
        // Sleeps past two seconds, so a clock still counting would have changed timeLeft by the
        // time it is compared.
        Thread.sleep(2100);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals(41, screen.state);
        assertEquals(paused, timeLeft.getInt(screen));
        assertEquals(Player.STARTED, TangramCanvas.sound.players[1].getState());
        // Reopens the pause menu and moves two items down to its third entry.
        Emulator.press(Emulator.SOFT_LEFT, Emulator.DOWN, Emulator.DOWN, Emulator.SELECT);
        assertEquals(47, screen.state);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(-4);
    }
}
