package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the MIDP 2.0 GameCanvas on Android: an off-screen image, as large as the canvas,
 * that getGraphics draws into and flushGraphics puts on the activity's game view.
 */
public abstract class GameCanvas extends Canvas {
    private Image mBuffer;

    /** Keys always reach the key callbacks here, so suppressKeyEvents has no effect. */
    protected GameCanvas(boolean suppressKeyEvents) {
    }

    /** A new Graphics on the off-screen image, with no translation and the whole image as clip. */
    protected Graphics getGraphics() {
        return buffer().getGraphics();
    }

    /** Shows the off-screen image on the view, if this canvas is the current one. */
    public void flushGraphics() {
        if (Display.myDisplayable == this) {
            MIDlet.androidActivity.mGameView.showFrame(buffer());
        }
    }

    private synchronized Image buffer() {
        if (mBuffer == null) {
            mBuffer = Image.createImage(getWidth(), getHeight());
        }
        return mBuffer;
    }
}
