package javax.microedition.lcdui;

import android.content.Context;
import android.os.Vibrator;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the MIDP 2.0 Display on Android: one display per activity, showing the current
 * displayable on the activity's game view.
 */
public class Display {
    public static Display myDisplay;
    public static Displayable myDisplayable;
    public static Vibrator myVibrator;

    private Display() {
    }

    public static Display getDisplay(MIDlet midlet) {
        if (myDisplay == null) {
            myDisplay = new Display();
        }
        return myDisplay;
    }

    /**
     * Makes d the displayable that gets the input and is drawn, tells it the size of the view and
     * that it is shown; the one shown before is told that it is hidden. Callable from any thread.
     */
    public void setCurrent(Displayable d) {
        Displayable old = myDisplayable;
        if (old == d) {
            return;
        }
        if (old != null) {
            old.hideNotify();
        }
        myDisplayable = d;
        if (d != null) {
            AndroidOpenGLCanvas view = MIDlet.androidActivity.mGameView;
            int w = view.getWidth();
            int h = view.getHeight();
            // Before its first layout the view has no size yet; it will fill the screen.
            d.setSize(w > 0 ? w : MIDlet.androidActivity.getScreenWidth(),
                    h > 0 ? h : MIDlet.androidActivity.getScreenHeight());
            d.showNotify();
        }
    }

    /** Needs the VIBRATE permission in the manifest. */
    public boolean vibrate(int duration) {
        if (myVibrator == null) {
            myVibrator = (Vibrator) MIDlet.androidActivity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (duration > 0) {
            myVibrator.vibrate(duration);
        } else {
            myVibrator.cancel();
        }
        return true;
    }
}
