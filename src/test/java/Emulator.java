/*
 * Harness shared by all the tests. It starts the MIDlet once per JVM, then steers it only by key
 * events and by polling TangramCanvas's static mode, frameCounter and game fields, each wait with
 * a limit. The helpers build on one another: toMenu comes before menu, and menu before gameMode
 * and levelStage. solve reads the recorded solution from the same resource MapData reads and moves
 * each piece with held keys.
 */
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet Main in MicroEmulator without a window, as the README's test command does,
 * and presses the phone's keys the way the emulator's keypad does.
 */
final class Emulator {

    /**
     * Raw codes that KeyMapper turns into 2, 8, 4, 6, 5, 10 and 3.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Static, so the MIDlet starts once and later tests take over the running game wherever the
     * previous test left it.
     */
    private static boolean started;

    /** Starts Main once, says yes to sound and goes on to the main menu. */
    static TangramCanvas toMenu() throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--appclassloader", "system", "Main"});
            // Modes 9 and then 8 each wait for one select before the main menu, mode -4, opens;
            // the eight frames let it settle before any key.
            waitFor(9);
            press(SELECT);
            waitFor(8);
            press(SELECT);
            waitFor(-4);
            frames(8);
        }
        return TangramCanvas.game.canvas;
    }

    /** Once the main menu has opened, opens item (1 to 7). */
    static void menu(int item) throws Exception {
        waitFor(-4);
        frames(8);
        choose(item);
    }

    /** From the main menu, opens game mode item (1 to 4) of 开始游戏. */
    static void gameMode(int item) throws Exception {
        menu(1);
        waitFor(5);
        frames(8);
        choose(item);
    }

    /** Moves a menu's cursor down from its first item to item and selects it. */
    private static void choose(int item) throws Exception {
        for (int i = 1; i < item; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** From the main menu, starts stage of world 1 in level mode and dismisses the mode text. */
    static GameScreen levelStage(int stage) throws Exception {
        gameMode(1);
        waitFor(6);
        press(SELECT);
        for (int i = 1; i < stage; i++) {
            press(RIGHT);
        }
        press(SELECT);
        waitFor(-5);
        press(SELECT);
        return TangramCanvas.game;
    }

    static void press(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(keyCode);
            display.keyReleased(keyCode);
            // Two frames after each key give the canvas's loop time to act on it before the next
            // press.
            frames(2);
        }
    }

    /** Waits for that many frames of the canvas's loop. */
    static void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            int frame = TangramCanvas.frameCounter;
            // Waits until the counter changes, or 2 seconds at most (400 times 5 ms), so a stalled
            // loop makes frames return rather than hang.
            for (int wait = 0; TangramCanvas.frameCounter == frame && wait < 400; wait++) {
                Thread.sleep(5);
            }
        }
    }

    /** Waits (10 s at most) for the canvas to reach mode. */
    static void waitFor(final int mode) throws Exception {
        waitUntil(() -> TangramCanvas.mode == mode);
    }

    static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int wait = 0; !condition.getAsBoolean() && wait < 1000; wait++) {
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            // Reports the mode and game state reached, to show where the flow stopped.
            throw new AssertionError("not reached; mode " + TangramCanvas.mode + ", game state " + TangramCanvas.game.state);
        }
    }

    static Piece[] pieces(GameScreen screen) throws Exception {
        // pieces is private in GameScreen; reflection hands back the same array object, so the
        // game's later changes to its pieces show in the caller's copy.
        Field field = GameScreen.class.getDeclaredField("pieces");
        field.setAccessible(true);
        return (Piece[]) field.get(screen);
    }

    /** The recorded solution of puzzle id: rotation, col and row of the pieces of types 1 to 7. */
    static int[][] solution(int id) throws Exception {
        DataInputStream in = new DataInputStream(Emulator.class.getResourceAsStream("/tangram.dat"));
        // The same record layout MapData skips: 21 solution bytes, a vertex count and two bytes
        // per vertex.
        for (int n = 1; n < id; n++) {
            in.skipBytes(21);
            in.skipBytes(2 * in.readUnsignedByte());
        }
        int[][] solution = new int[7][3];
        for (int[] piece : solution) {
            for (int i = 0; i < 3; i++) {
                piece[i] = in.readUnsignedByte();
            }
        }
        return solution;
    }

    /**
     * Plays the puzzle on the board by keys: each piece is chosen in the tray, taken, turned and
     * moved to its place in the recorded solution, and placed.
     */
    static void solve() throws Exception {
        GameScreen screen = TangramCanvas.game;
        // Puzzles are numbered across worlds: with 10 stages per world, world 2, stage 3 is puzzle
        // (2 - 1) * 10 + 3 = 13.
        int[][] solution = solution((screen.world - 1) * screen.stagesPerWorld + screen.stage);
        // Tray slot to piece type: slot 0 holds type 1, slot 1 type 4 and so on, while the
        // solution is indexed by type.
        int[] types = {1, 4, 7, 5, 6, 3, 2};
        for (int slot = 0; slot < 7; slot++) {
            int[] target = solution[types[slot] - 1];
            Piece piece = pieces(screen)[slot];
            press(SELECT);
            while (piece.rotation != target[0]) {
                // The '3' key, which KeyMapper maps to 13, is pressed until the rotation matches.
                press('3');
            }
            moveTo(piece, target[1], target[2]);
            press(SELECT);
            frames(2);
            // State 2 means placed; anything else means the game refused the spot.
            if (piece.state != 2) {
                throw new AssertionError("piece " + slot + " refused");
            }
            if (slot < 6) {
                // RIGHT takes the tray cursor to the next slot.
                press(RIGHT);
            }
        }
    }

    /** Holds the arrow keys down until the held piece stands at col, row. */
    static void moveTo(Piece piece, int col, int row) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        while (piece.col != col || piece.row != row) {
            // Columns first, then rows.
            boolean across = piece.col != col;
            int key = across ? (piece.col < col ? RIGHT : LEFT) : (piece.row < row ? DOWN : UP);
            display.keyPressed(key);
            // The key stays down while the piece steps each frame and is released one cell short;
            // the outer loop then presses again for the rest, so any distance left or overshot is
            // corrected.
            while (Math.abs(across ? piece.col - col : piece.row - row) > 1) {
                Thread.sleep(2);
            }
            display.keyReleased(key);
            frames(2);
        }
    }
}
