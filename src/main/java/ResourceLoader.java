/*
 * Images come only from the MIDlet's jar; a missing image yields null rather than an exception, so
 * any caller has to allow for null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the images packed with the MIDlet.
 */
public class ResourceLoader {

    /**
     * Returns the image "/name.png", or null when the jar has none.
     */
    public Image load(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            return null;
        }
    }
}
