package javax.microedition.lcdui.game;

/**
 * Stand-in for the MIDP 2.0 Sprite on Android; only its transform constants are used, with
 * Graphics.drawRegion.
 */
public class Sprite {
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT270 = 6;

    private Sprite() {
    }
}
