/*
 * Checks the default ranking, five scores from 5000 down to 1000, and that both soft keys leave
 * the ranking screen. It then checks how insertHighScore ranks a new score.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RankingTest {

    @Test
    public void theRankingShowsTheHighScoresAndANewScoreTakesItsPlace() throws Exception {
        TangramCanvas canvas = Emulator.toMenu();
        Emulator.menu(3);
        Emulator.waitFor(7);
        assertArrayEquals(new int[] {5000, 4000, 3000, 2000, 1000}, canvas.highScores);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(-4);
        Emulator.menu(3);
        Emulator.waitFor(7);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor(-4);

        TangramCanvas.game.score = 1000;
        // A score equal to the lowest entry is refused, so ties do not enter the table.
        assertFalse(canvas.insertHighScore());
        TangramCanvas.game.score = 3500;
        // 3500 lands third, between 4000 and 3000. Everything below moves down one place and 1000
        // drops off the end.
        assertTrue(canvas.insertHighScore());
        assertArrayEquals(new int[] {5000, 4000, 3500, 3000, 2000}, canvas.highScores);
    }
}
