package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.InputStream;

import javax.microedition.lcdui.AndroidOpenGLCanvas;

/**
 * Stand-in for the MIDP-on-Android activity base class. It shows one full-window view for the
 * game, creates the MIDlet through midletCreate and opens the MIDlet's resource files from the
 * app's raw resources. The subclass forwards keys, touches and the life cycle.
 */
public abstract class xyzApplicationImpl extends Activity {
    /** The view that shows the frames flushed by the current canvas. */
    public AndroidOpenGLCanvas mGameView;

    public xyzApplicationImpl() {
    }

    public abstract boolean attempts2DOver3D();

    public abstract int getScreenHeight();

    public abstract int getScreenWidth();

    public abstract int keyMapping(int keyCode);

    public abstract void midletCreate();

    public abstract void midletDestroyApp();

    public abstract String midletGetAppProperty(String key);

    public abstract void midletPauseApp();

    public abstract void midletStartApp();

    public abstract void resetStatics();

    public abstract boolean uses2DGraphics();

    public abstract boolean uses3DGraphics();

    public abstract boolean usesSurfaceView();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameView = new AndroidOpenGLCanvas(this);
        setContentView(mGameView);
        midletCreate();
    }

    /**
     * Opens a MIDlet resource path as the raw resource of the same name: "/res.bin" is res_bin,
     * "/r57" is r57. Returns null when there is no such resource.
     */
    public static InputStream getResourceAsStreamWrapper(String url) {
        int id = getRawResourceId(url);
        return id == 0 ? null : MIDlet.androidActivity.getResources().openRawResource(id);
    }

    /** The raw resource id for a MIDlet resource path, or 0 if there is none. */
    public static int getRawResourceId(String url) {
        Context context = MIDlet.androidActivity;
        String name = url.substring(url.lastIndexOf('/') + 1).replace('.', '_');
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
