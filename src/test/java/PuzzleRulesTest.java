/*
 * Each test loads a puzzle into a fresh GameScreen and moves pieces with the screen's key codes.
 * Key 6 steps the tray cursor and key 5 picks up or drops a piece. The piece's rotation and origin
 * are set directly instead of by keys. Piece.state reads 0 in the tray, 1 while held and 2 once
 * placed. The test's own slot has to track the screen's cursor, because it is the only record of
 * which piece is held.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules of play on a GameScreen of its own, beside the one the canvas plays, driven by its
 * key handler and update.
 */
public class PuzzleRulesTest {

    /**
     * The piece type held by each tray slot, in cursor order: slot i holds type TYPES[i].
     */
    private static final int[] TYPES = {1, 4, 7, 5, 6, 3, 2};
    private GameScreen screen;
    private Piece[] pieces;
    /**
     * The test's copy of the tray cursor. It carries over between takes within a puzzle and is
     * reset only by load.
     */
    private int slot;

    /**
     * Puzzle ids run from 1 upward, twenty per world.
     */
    private void load(int id) throws Exception {
        TangramCanvas canvas = Emulator.toMenu();
        canvas.bgImages = new Image[9];
        screen = new GameScreen(canvas);
        pieces = Emulator.pieces(screen);
        screen.gameMode = 3;
        // For example, id 47 gives world 46 / 20 + 1 = 3 and stage 46 % 20 + 1 = 7, while id 20
        // gives world 1, stage 20 and id 21 gives world 2, stage 1.
        screen.world = (id - 1) / 20 + 1;
        screen.stage = (id - 1) % 20 + 1;
        screen.changeState();
        screen.loadLevel();
        screen.handleKey(5);
        slot = 0;
    }

    /** Takes the piece of type from the tray and turns and moves it to rotation, col, row. */
    private Piece take(int type, int[] at) {
        // Steps forward, wrapping modulo 7, until the slot holds the wanted type. From slot 5,
        // type 1 takes two presses (5 to 6 to 0). A type outside 1 to 7 would loop forever.
        for (; TYPES[slot] != type; slot = (slot + 1) % 7) {
            screen.handleKey(6);
        }
        screen.handleKey(5);
        Piece piece = pieces[slot];
        // at holds rotation, column and row in that order, the same layout as the rows of
        // Emulator.solution.
        piece.rotation = at[0];
        piece.refresh();
        piece.setOrigin(at[1], at[2]);
        return piece;
    }

    /** Tries to place the held piece; true when it was placed. */
    private boolean place() {
        // The drop is only judged on the update that follows, so both calls are needed before the
        // state is read.
        screen.handleKey(5);
        screen.update();
        return pieces[slot].state == 2;
    }

    @Test
    public void everyPuzzlesRecordedSolutionFitsItsTemplate() throws Exception {
        // Covers all 200 puzzles, ten worlds of twenty stages each. Solution row type - 1 gives
        // each piece's spot.
        for (int id = 1; id <= 200; id++) {
            load(id);
            int[][] solution = Emulator.solution(id);
            for (int type = 1; type <= 7; type++) {
                take(type, solution[type - 1]);
                assertTrue("puzzle " + id + ", type " + type, place());
            }
            // Once the seventh piece is placed, the screen queues state 47, the same finish state
            // the canvas tests see.
            assertEquals(47, screen.nextState);
        }
    }

    @Test
    public void overlapsAndPlacesOutsideTheSilhouetteAreRefused() throws Exception {
        load(1);
        int[][] solution = Emulator.solution(1);
        take(6, solution[5]);
        assertTrue(place());
        // Type 7 is aimed at the spot type 6 already fills, so it overlaps the placed piece.
        take(7, solution[5]);
        assertFalse(place());
        // Rotation 1 at the board's top-left corner lies outside puzzle 1's silhouette.
        take(7, new int[] {1, 0, 0});
        assertFalse(place());
        // A refused piece is not sent back to the tray; it stays in the hand.
        assertEquals(1, pieces[slot].state);
    }

    @Test
    public void starAndHashPutPiecesBack() throws Exception {
        load(1);
        int[][] solution = Emulator.solution(1);
        take(6, solution[5]);
        assertTrue(place());
        take(7, solution[6]);
        // Key 20 is what KeyMapper gives for '*'. It returns only the held piece.
        screen.handleKey(20);
        assertEquals(0, pieces[slot].state);
        // Key 21 comes from '#' and returns every piece, placed ones included. Placing type 6
        // again then succeeds, which shows its spot was freed.
        screen.handleKey(21);
        for (Piece piece : pieces) {
            assertEquals(0, piece.state);
        }
        take(6, solution[5]);
        assertTrue(place());
    }

    @Test
    public void turningKeepsTheCentreAndTheBoxOnTheBoard() throws Exception {
        load(1);
        // Turning from rotation 1 to 2 moves the origin from column 8, row 6 to column 10, row 5,
        // keeping the centre in place.
        Piece piece = take(6, new int[] {1, 8, 6});
        screen.handleKey(13);
        assertEquals(2, piece.rotation);
        assertEquals(10, piece.col);
        assertEquals(5, piece.row);
        // Puts the box against the right and bottom edges of the 25 by 22 board, so any turn that
        // grows the box has to shift it back onto the board.
        piece.setOrigin(25 - piece.cols, 22 - piece.rows);
        for (int key : new int[] {13, 11, 11, 11}) {
            screen.handleKey(key);
            assertTrue(piece.col >= 0 && piece.col + piece.cols <= 25);
            assertTrue(piece.row >= 0 && piece.row + piece.rows <= 22);
        }
        assertEquals(8, piece.rotation);
    }

    @Test
    public void anEffectRunsItsFramesForTheLoopsAskedAndStops() throws Exception {
        load(1);
        // The effect runs on a BoardModel of its own with one 30 by 10 strip, apart from the
        // loaded puzzle's pieces.
        BoardModel board = new BoardModel();
        board.init(1, new short[] {1});
        board.strips[0] = Image.createImage(30, 10);
        Piece effect = new Piece(board, screen);
        effect.start(1, 2, 50, 50);
        for (int i = 0; i < 5; i++) {
            effect.update();
            // Five updates leave it active, and the sixth clears active to 0.
            assertTrue(effect.active != 0);
        }
        effect.update();
        assertEquals(0, effect.active);
    }
}
