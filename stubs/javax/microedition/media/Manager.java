package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.xyzApplicationImpl;

/**
 * Stand-in for the MMAPI (JSR-135) Manager on Android: makes Players over Android's MediaPlayer.
 */
public final class Manager {
    private Manager() {
    }

    /**
     * A Player for a MIDlet resource path such as "/r57", played from the raw resource of that
     * name; silent if there is no such resource or Android can't play it.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        int id = xyzApplicationImpl.getRawResourceId(locator);
        return new AndroidPlayer(id == 0 ? null : MediaPlayer.create(MIDlet.androidActivity, id));
    }

    /** A Player for a sound read from a stream; MediaPlayer plays files, so it is copied to one. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        File file = File.createTempFile("sound", null, MIDlet.androidActivity.getCacheDir());
        try {
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            for (int n; (n = stream.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            out.close();
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(file.getPath());
            mp.prepare();
            return new AndroidPlayer(mp);
        } finally {
            file.delete();
        }
    }
}
