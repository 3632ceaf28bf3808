/*
 * Builds the canvas and starts its loop thread on the first startApp only, because a resumed
 * MIDlet gets startApp again; pause does nothing, and destroy only tells the platform it has
 * ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. The canvas's run loop only sets flags and sleeps, so it gets a
 * thread of its own.
 */
public class Main extends MIDlet {

    private TangramCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new TangramCanvas(this, Display.getDisplay(this));
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
