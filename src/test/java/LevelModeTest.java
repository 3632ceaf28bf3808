/*
 * Plays stage 3 to the end through the Emulator helpers. It then checks the finish: state 47, the
 * first sound player started, and the canvas back in its sub-menu after SELECT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class LevelModeTest {

    @Test
    public void aStagePlayedToTheEndOffersContinueBackToTheStageGrid() throws Exception {
        TangramCanvas canvas = Emulator.toMenu();
        GameScreen screen = Emulator.levelStage(3);
        assertEquals(3, screen.stage);
        // A count above 3 shows that the stage's template was actually loaded before it is solved.
        assertTrue(screen.map.pointCount > 3);
        Emulator.solve();
        assertEquals(47, screen.state);
        assertEquals(Player.STARTED, TangramCanvas.sound.players[0].getState());
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor(6);
        assertTrue(canvas.inSubMenu);
    }
}
