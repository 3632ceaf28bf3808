/*
 * Serves two roles. As a tangram piece it builds its cell grid from an outline by sampling four
 * points per cell, keeps it inside GameScreen's grid while moving one cell per press or frame, and
 * carries its tray, hand or board state. As a sprite it takes a strip from BoardModel, counts
 * frames from the strip's width, and draws one frame through a clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Either a tangram piece on the 3-pixel grid of GameScreen, or an effect sprite that plays an
 * animation of the BoardModel.
 *
 * A piece's cells hold 0 (empty), 5 (full) or a half cell cut along a diagonal: 1 upper left, 4
 * lower right, 2 upper right, 3 lower left, so the two halves of one cell add up to 5.
 */
public class Piece {

    /**
     * Outline of each type (1 to 7) at rotation 1 and at rotation 2, which is rotation 1 turned 45
     * degrees clockwise with its lengths rounded to whole cells; the other rotations turn these
     * by quarter turns. Vertices are x, y pairs on the grid.
     */
    private static final int[][][] OUTLINES = {
        {{0, 3, 6, 3, 3, 0}, {0, 0, 4, 0, 4, 4}},
        {{0, 3, 6, 3, 3, 0}, {0, 0, 4, 0, 4, 4}},
        {{3, 0, 9, 0, 6, 3, 0, 3}, {0, 0, 4, 0, 8, 4, 4, 4}},
        {{6, 0, 6, 6, 0, 6}, {0, 0, 8, 0, 4, 4}},
        {{3, 0, 6, 3, 3, 6, 0, 3}, {0, 0, 4, 0, 4, 4, 0, 4}},
        {{0, 6, 12, 6, 6, 0}, {0, 0, 8, 0, 8, 8}},
        {{0, 6, 12, 6, 6, 0}, {0, 0, 8, 0, 8, 8}}
    };

    /** Cell value for the covered quarters of a cell: 1 top, 2 right, 4 bottom, 8 left. */
    private static final byte[] CELL = {0, 0, 0, 2, 0, 0, 4, 0, 0, 1, 0, 0, 3, 0, 0, 5};

    public int type;
    public int rotation;
    public int col;
    public int row;
    public int cols;
    public int rows;
    public byte[][] shape;
    /**
     * Half the shape's width and height in cells, rounded down; refresh sets them.
     */
    public int dx;
    public int dy;
    /** 0 in the tray, 1 held, 2 placed. */
    public int state;
    /**
     * Direction of the key held down, 0 when none; moved marks a frame in which move already
     * stepped, so step skips once.
     */
    private int moveDir;
    private boolean moved;

    /**
     * 1 while the sprite's animation runs; update sets it to 0 after the last run.
     */
    public int active;
    private BoardModel board;
    private Image strip;
    private int frame;
    private int frames;
    private int loops;
    private int x;
    private int y;

    /**
     * Starts at rotation 1 and computes the shape at once, so cols, rows and shape are valid
     * before any move.
     */
    public Piece(int type, int col, int row) {
        this.type = type;
        this.col = col;
        this.row = row;
        rotation = 1;
        refresh();
    }

    /**
     * Sprite form: it has no type or shape, and only start, update and paint apply to it.
     */
    public Piece(BoardModel board, GameScreen gameScreen) {
        this.board = board;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setOrigin(int col, int row) {
        this.col = col;
        this.row = row;
    }

    /**
     * Recomputes shape, cols, rows, dx and dy for type and rotation; col and row stay.
     */
    public void refresh() {
        // Odd rotations take the first outline and even ones the second, and (rotation - 1) / 2
        // quarter turns follow; for rotation 4, (4 - 1) % 2 = 1 picks the second outline and (4 -
        // 1) / 2 = 1 quarter turn.
        int[] v = OUTLINES[type - 1][(rotation - 1) % 2];
        int[] turned = new int[v.length];
        // Works on a copy, since the turns below would otherwise change the shared OUTLINES.
        System.arraycopy(v, 0, turned, 0, v.length);
        for (int q = 0; q < (rotation - 1) / 2; q++) {
            for (int i = 0; i < turned.length; i += 2) {
                int t = turned[i];
                // x, y becomes -y, x, which is a quarter turn clockwise on a grid whose y grows
                // downward.
                turned[i] = -turned[i + 1];
                turned[i + 1] = t;
            }
        }
        // 99 exceeds any coordinate here; subtracting the minima moves the turned outline back to
        // 0, 0 after turns that made coordinates negative.
        int minX = 99;
        int minY = 99;
        for (int i = 0; i < turned.length; i += 2) {
            minX = Math.min(minX, turned[i]);
            minY = Math.min(minY, turned[i + 1]);
        }
        cols = 0;
        rows = 0;
        for (int i = 0; i < turned.length; i += 2) {
            turned[i] -= minX;
            turned[i + 1] -= minY;
            cols = Math.max(cols, turned[i]);
            rows = Math.max(rows, turned[i + 1]);
        }
        shape = new byte[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // The samples are the middles of the cell's top, right, bottom and left quarters,
                // in sixths of a cell. In type 1 at rotation 1, cell col 2, row 0 has only its
                // right and bottom samples inside, 2 | 4 = 6, and CELL[6] = 4, a lower-right half.
                int quarters = (inside(turned, 6 * c + 3, 6 * r + 1) ? 1 : 0)
                        | (inside(turned, 6 * c + 5, 6 * r + 3) ? 2 : 0)
                        | (inside(turned, 6 * c + 3, 6 * r + 5) ? 4 : 0)
                        | (inside(turned, 6 * c + 1, 6 * r + 3) ? 8 : 0);
                shape[r][c] = CELL[quarters];
            }
        }
        dx = cols / 2;
        dy = rows / 2;
    }

    /**
     * Whether point px, py, in sixths of a cell, lies inside the outline v.
     */
    private static boolean inside(int[] v, int px, int py) {
        // Even-odd test that counts the edges a ray from the point toward larger x crosses,
        // cross-multiplied to avoid division; the comparison flips when yj < yi because
        // multiplying by a negative reverses it. Every edge is level, upright or at 45 degrees
        // through whole cells, and the samples sit at odd sixths off those lines, so a sample
        // never falls on an edge.
        boolean in = false;
        for (int i = 0, j = v.length - 2; i < v.length; j = i, i += 2) {
            int xi = v[i] * 6;
            int yi = v[i + 1] * 6;
            int xj = v[j] * 6;
            int yj = v[j + 1] * 6;
            if ((yi > py) != (yj > py)) {
                int left = (px - xi) * (yj - yi);
                int right = (xj - xi) * (py - yi);
                if (yj > yi ? left < right : left > right) {
                    in = !in;
                }
            }
        }
        return in;
    }

    /**
     * Key press 2, 4, 6 or 8 moves one cell up, left, right or down at once, and step moves on
     * while the key is down; 0 (the key's release) stops.
     */
    public void move(int dir) {
        moveDir = dir;
        if (dir != 0) {
            moved = true;
            moveOne();
        }
    }

    /**
     * Called once a frame: one cell on in the direction of the key that is down, unless the press
     * moved the piece in this frame already.
     */
    public void step() {
        if (moved) {
            moved = false;
        } else if (moveDir != 0) {
            moveOne();
        }
    }

    private void moveOne() {
        // Each check keeps the whole bounding box on the grid: a piece 3 rows tall stops moving
        // down at row mapRows - 3, and a key at the edge does nothing.
        if (moveDir == 2 && row > 0) {
            row--;
        } else if (moveDir == 8 && row + rows < GameScreen.mapRows) {
            row++;
        } else if (moveDir == 4 && col > 0) {
            col--;
        } else if (moveDir == 6 && col + cols < GameScreen.mapCols) {
            col++;
        }
    }

    /**
     * Starts animation id at screen point x, y for loops runs.
     */
    public void start(int id, int loops, int x, int y) {
        strip = board.strip(id);
        // Frames are square, so width over height counts them: a 96 by 24 strip has 4.
        frames = strip.getWidth() / strip.getHeight();
        // -1 so that the first update shows frame 0.
        frame = -1;
        this.loops = loops;
        moveTo(x, y);
        active = 1;
    }

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Steps to the next frame; the last frame of the last run ends the animation.
     */
    public void update() {
        frame = (frame + 1) % frames;
        // loops drops once per run, at the last frame; with 4 frames and loops 2 the sprite turns
        // inactive on the eighth update, while loops 1 or less ends after the first run.
        if (frame == frames - 1 && --loops <= 0) {
            active = 0;
        }
    }

    /**
     * Draws the current frame centred on the sprite's point, offset by x, y.
     */
    public void paint(Graphics g, int x, int y) {
        int size = strip.getHeight();
        int left = this.x + x - size / 2;
        int top = this.y + y - size / 2;
        // The clip is the frame's square, and drawing the whole strip shifted left by frame * size
        // brings that frame into it; the clip is not restored afterwards.
        g.setClip(left, top, size, size);
        g.drawImage(strip, left - frame * size, top, Graphics.TOP | Graphics.LEFT);
    }
}
