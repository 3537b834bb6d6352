package javax.microedition.lcdui;

/**
 * Stand-in for the MIDP 2.0 Canvas on Android: the activity's key and touch events, which arrive
 * already in MIDP key codes, reach the MIDP callbacks here.
 */
public abstract class Canvas extends Displayable {
    public static final int UP = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    public static final int DOWN = 6;
    public static final int FIRE = 8;

    protected Canvas() {
    }

    /** The game action of a key: the arrow and select keys, or the digits 2, 4, 6, 8 and 5. */
    public int getGameAction(int keyCode) {
        switch (keyCode) {
            case -1: case '2': return UP;
            case -2: case '8': return DOWN;
            case -3: case '4': return LEFT;
            case -4: case '6': return RIGHT;
            case -5: case '5': return FIRE;
            default: return 0;
        }
    }

    /** The view always fills the window, so there is nothing to switch. */
    public void setFullScreenMode(boolean mode) {
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    public void keyPressedAndroid(int keyCode) {
        keyPressed(keyCode);
    }

    public void keyRepeatedAndroid(int keyCode) {
        keyRepeated(keyCode);
    }

    public void keyReleasedAndroid(int keyCode) {
        keyReleased(keyCode);
    }

    public void pointerPressedAndroid(int x, int y) {
        pointerPressed(x, y);
    }

    public void pointerDraggedAndroid(int x, int y) {
        pointerDragged(x, y);
    }

    public void pointerReleasedAndroid(int x, int y) {
        pointerReleased(x, y);
    }
}
