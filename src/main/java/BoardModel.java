/*
 * Holds one animation strip per effect id, found by linear search on the id array that init was
 * given; a Piece sprite asks for its strip when an animation starts.
 */
import javax.microedition.lcdui.Image;

/**
 * The effect animations: for each id, a strip of square frames side by side, as high as a frame.
 */
public class BoardModel {

    private short[] ids;
    Image[] strips;

    /**
     * Loads the strip "effect" + id of the first count ids.
     */
    public void init(int count, short[] ids) {
        this.ids = ids;
        strips = new Image[count];
        for (int i = 0; i < count; i++) {
            strips[i] = TangramCanvas.resourceLoader.load(GameConstants.effectResource + ids[i]);
        }
    }

    /**
     * Looks only at the first count ids that init loaded, and returns null for any other id.
     */
    Image strip(int id) {
        for (int i = 0; i < strips.length; i++) {
            if (ids[i] == id) {
                return strips[i];
            }
        }
        return null;
    }
}
