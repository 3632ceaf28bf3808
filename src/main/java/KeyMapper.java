/**
 * Turns phone key codes into the game's key numbers: 2, 8, 4, 6 for up, down, left, right, 5 for
 * select, 10 and 3 for the left and right soft keys, 11 to 19 for the digits 1 to 9, 20 for * and
 * 21 for #. Any other key gives -100.
 */
public final class KeyMapper {

    /**
     * The negative codes here are the arrow, select and soft keys, in the order the Javadoc lists
     * their results, while the digit, star and hash keys arrive as their characters.
     */
    public static int map(int keyCode) {
        switch (keyCode) {
            case -1:
                return 2;
            case -2:
                return 8;
            case -3:
                return 4;
            case -4:
                return 6;
            case -5:
                return 5;
            case -6:
                return 10;
            case -7:
                return 3;
            case '*':
                return 20;
            case '#':
                return 21;
            default:
                if (keyCode >= '1' && keyCode <= '9') {
                    // Only '1' to '9' get here, so '0' falls through to -100; for '7', code 55: 55
                    // - '0' (48) + 10 = 17.
                    return keyCode - '0' + 10;
                }
                return -100;
        }
    }
}
