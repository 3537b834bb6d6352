package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the MIDP 2.0 Displayable on Android. It knows the size of the view it is shown on
 * and takes the activity's key and touch events through the ...Android methods.
 */
public abstract class Displayable {
    private int mWidth;
    private int mHeight;

    Displayable() {
        // Until it is shown, a displayable is as large as the screen.
        mWidth = MIDlet.androidActivity.getScreenWidth();
        mHeight = MIDlet.androidActivity.getScreenHeight();
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** Takes the size of the view and tells the displayable through sizeChanged. */
    void setSize(int w, int h) {
        mWidth = w;
        mHeight = h;
        sizeChanged(w, h);
    }

    protected void sizeChanged(int w, int h) {
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    public abstract void keyPressedAndroid(int keyCode);

    public abstract void keyRepeatedAndroid(int keyCode);

    public abstract void keyReleasedAndroid(int keyCode);

    public abstract void pointerPressedAndroid(int x, int y);

    public abstract void pointerDraggedAndroid(int x, int y);

    public abstract void pointerReleasedAndroid(int x, int y);
}
