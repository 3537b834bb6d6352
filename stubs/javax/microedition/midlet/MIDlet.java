package javax.microedition.midlet;

/**
 * Stand-in for the MIDP 2.0 MIDlet on Android. The activity (xyzApplicationImpl) creates the
 * MIDlet and drives its life cycle through the manager methods; the MIDlet ends the activity with
 * notifyDestroyed.
 */
public abstract class MIDlet {
    /** The activity hosting the MIDlet; set by the activity before the MIDlet is created. */
    public static xyzApplicationImpl androidActivity;

    /** Set once the MIDlet is destroyed; the activity then ignores further life cycle calls. */
    public static boolean myMIDletClosed;

    protected MIDlet() {
    }

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    public final void managerStartApp() {
        startApp();
    }

    public final void managerPauseApp() {
        pauseApp();
    }

    public final void managerDestroyApp(boolean unconditional) {
        destroyApp(unconditional);
        myMIDletClosed = true;
    }

    /**
     * Marks the MIDlet closed and finishes the activity on its UI thread; callable from any thread.
     */
    public final void notifyDestroyed() {
        myMIDletClosed = true;
        final xyzApplicationImpl activity = androidActivity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.finish();
            }
        });
    }

    /** The activity owns pausing, so nothing is to be told. */
    public final void notifyPaused() {
    }

    /** The activity owns resuming, so nothing is to be asked. */
    public final void resumeRequest() {
    }

    public final String getAppProperty(String key) {
        return androidActivity.midletGetAppProperty(key);
    }
}
