package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

/**
 * Stand-in for the layer's full-window game view on Android. It shows the last frame a canvas
 * flushed and reports its size to the current displayable. It takes no key or touch events, so
 * they reach the activity.
 */
public class AndroidOpenGLCanvas extends View {
    /** Set by the activity; frames always go straight to this view. */
    public static boolean drawDirectToCanvas;

    private final Paint mCopy = new Paint();
    private Bitmap mFrame;
    private android.graphics.Canvas mFrameCanvas;

    public AndroidOpenGLCanvas(Context context) {
        super(context);
        mCopy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /** Keeps a copy of the finished frame and has it drawn on the UI thread; any thread. */
    public void showFrame(Image frame) {
        Bitmap b = frame.mBitmap;
        synchronized (this) {
            if (mFrame == null || mFrame.getWidth() != b.getWidth() || mFrame.getHeight() != b.getHeight()) {
                mFrame = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
                mFrameCanvas = new android.graphics.Canvas(mFrame);
            }
            mFrameCanvas.drawBitmap(b, 0, 0, mCopy);
        }
        postInvalidate();
    }

    /** The last frame shown, or null before the first. */
    public synchronized Bitmap getFrame() {
        return mFrame;
    }

    protected synchronized void onDraw(android.graphics.Canvas canvas) {
        if (mFrame != null) {
            canvas.drawBitmap(mFrame, 0, 0, null);
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Displayable d = Display.myDisplayable;
        if (d != null && (d.getWidth() != w || d.getHeight() != h)) {
            d.setSize(w, h);
        }
    }
}
