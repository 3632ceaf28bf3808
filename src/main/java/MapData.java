/*
 * Reads one puzzle for GameScreen from the data resource, opened afresh on every call. loadMap
 * skips the earlier records, stamps the seven solution pieces into a grid with the shapes
 * Piece.refresh builds from rotation alone, then turns the sums into template codes. It also
 * scales the outline into screen points kept in pointCount and points. The constructor keeps
 * nothing.
 */
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The 200 puzzles of the resource "/tangram.dat". Each holds one solution, the rotation, col and
 * row of the pieces of types 1 to 7, then its outline: a count and that many grid vertices, the
 * last the same as the first. The template is built from the solution with the pieces' own
 * shapes: 0 outside, 1 inside, and 6 minus the half that belongs there on a diagonal edge.
 */
public class MapData {

    public int pointCount;
    public int[][] points;

    public MapData(GameScreen gameScreen) {
    }

    /**
     * Returns the template of puzzle id (1 to 200) and sets its outline as screen points.
     */
    public byte[][] loadMap(int id) {
        byte[][] map = new byte[GameScreen.mapRows][GameScreen.mapCols];
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + GameConstants.tangramName + ".dat"));
        try {
            for (int n = 1; n < id; n++) {
                // Each record is 21 solution bytes, three per piece, then a vertex count and two
                // bytes per vertex; reading the count is what lets the next skip cover the
                // vertices.
                in.skipBytes(21);
                in.skipBytes(2 * in.readUnsignedByte());
            }
            for (int type = 1; type <= 7; type++) {
                Piece piece = new Piece(type, 0, 0);
                piece.rotation = in.readUnsignedByte();
                // Arguments are evaluated left to right, so the first byte becomes the col and the
                // second the row.
                piece.setOrigin(in.readUnsignedByte(), in.readUnsignedByte());
                piece.refresh();
                for (int r = 0; r < piece.rows; r++) {
                    for (int c = 0; c < piece.cols; c++) {
                        // Where two pieces share a cell their halves add up here, and a full cell
                        // adds 5.
                        map[piece.row + r][piece.col + c] += piece.shape[r][c];
                    }
                }
            }
            pointCount = in.readUnsignedByte();
            points = new int[pointCount][2];
            for (int i = 0; i < pointCount; i++) {
                // One grid unit is 3 pixels, offset to the board's corner: vertex 10, 4 lands at
                // 23 + 30 = 53, 24 + 12 = 36.
                points[i][0] = 23 + 3 * in.readUnsignedByte();
                points[i][1] = 24 + 3 * in.readUnsignedByte();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int r = 0; r < GameScreen.mapRows; r++) {
            for (int c = 0; c < GameScreen.mapCols; c++) {
                if (map[r][c] != 0) {
                    // A full cell, or two halves meeting, sums to 5 and becomes 1; a lone half h
                    // becomes 6 - h, so the upper-left half 1 gives 5 and the lower-right 4 gives
                    // 2, none clashing with 1.
                    map[r][c] = (byte) (map[r][c] == 5 ? 1 : 6 - map[r][c]);
                }
            }
        }
        return map;
    }
}
