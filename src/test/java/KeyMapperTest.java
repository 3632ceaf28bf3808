/*
 * Checks KeyMapper.map against a table of raw key codes and the game keys they should give; '0',
 * 'a' and -8 all give -100.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyMapperTest {

    @Test
    public void phoneKeysMapToTheGameKeys() {
        int[][] table = {{-1, 2}, {-2, 8}, {-3, 4}, {-4, 6}, {-5, 5}, {-6, 10}, {-7, 3},
            {'1', 11}, {'5', 15}, {'9', 19}, {'*', 20}, {'#', 21}, {'0', -100}, {'a', -100}, {-8, -100}};
        for (int[] row : table) {
            // The raw code leads the message, so a failing row names its own key.
            assertEquals("key " + row[0], row[1], KeyMapper.map(row[0]));
        }
    }
}
