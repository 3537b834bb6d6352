package javax.microedition.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

/**
 * Part of the MMAPI stand-in on Android: a Player over a prepared MediaPlayer. Without one (a
 * sound Android can't open) it is silent, and a single play ends at once. It plays the loop count
 * itself: each play that ends restarts the MediaPlayer from the main looper until the count is
 * used up (-1 never is).
 */
final class AndroidPlayer implements Player, VolumeControl, MediaPlayer.OnCompletionListener {
    private final MediaPlayer mMediaPlayer;
    private final Vector<PlayerListener> mListeners = new Vector<PlayerListener>();
    private volatile int mState = UNREALIZED;
    private int mLoopCount = 1;
    private int mLoopsLeft;

    AndroidPlayer(MediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    /** The MediaPlayer is prepared when it is made, so realizing and prefetching only move on. */
    public void realize() {
        if (mState == UNREALIZED) {
            mState = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (mState == REALIZED) {
            mState = PREFETCHED;
        }
    }

    public void start() {
        prefetch();
        if (mState == PREFETCHED) {
            mState = STARTED;
            mLoopsLeft = mLoopCount;
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            } else if (mLoopCount != -1) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        onCompletion(null);
                    }
                });
            }
        }
    }

    public void stop() {
        if (mState == STARTED) {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
            mState = PREFETCHED;
        }
    }

    public void deallocate() {
        stop();
        if (mState == PREFETCHED) {
            mState = REALIZED;
        }
    }

    public void close() {
        if (mState != CLOSED) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mState = CLOSED;
        }
    }

    public void setLoopCount(int count) {
        mLoopCount = count;
    }

    public long setMediaTime(long now) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo((int) (now / 1000));
        }
        return now;
    }

    public int getState() {
        return mState;
    }

    public void addPlayerListener(PlayerListener listener) {
        mListeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        mListeners.removeElement(listener);
    }

    public Control getControl(String controlType) {
        return controlType.endsWith("VolumeControl") ? this : null;
    }

    public int setLevel(int level) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(level / 100f, level / 100f);
        }
        return level;
    }

    /**
     * A play ended: with loops left the MediaPlayer starts again once this callback is over;
     * otherwise the player leaves STARTED and its listeners hear END_OF_MEDIA.
     */
    public void onCompletion(MediaPlayer mp) {
        if (mState == STARTED && mp != null && mLoopsLeft != 1) {
            if (mLoopsLeft > 1) {
                mLoopsLeft--;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (mState == STARTED) {
                        mMediaPlayer.start();
                    }
                }
            });
        } else if (mState == STARTED) {
            mState = PREFETCHED;
            PlayerListener[] listeners = new PlayerListener[mListeners.size()];
            mListeners.copyInto(listeners);
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].playerUpdate(this, PlayerListener.END_OF_MEDIA, null);
            }
        }
    }
}
