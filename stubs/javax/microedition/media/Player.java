package javax.microedition.media;

/**
 * Stand-in for the MMAPI (JSR-135) interface of the same name: plays one sound. stop() pauses and
 * keeps the position.
 */
public interface Player {
    int CLOSED = 0;
    int UNREALIZED = 100;
    int REALIZED = 200;
    int PREFETCHED = 300;
    int STARTED = 400;

    void realize() throws MediaException;

    void prefetch() throws MediaException;

    void start() throws MediaException;

    void stop() throws MediaException;

    void deallocate();

    void close();

    /** 1 plays once, -1 loops until stopped. */
    void setLoopCount(int count);

    /** Moves to a time in microseconds and returns it. */
    long setMediaTime(long now) throws MediaException;

    int getState();

    void addPlayerListener(PlayerListener listener);

    void removePlayerListener(PlayerListener listener);

    /** "VolumeControl" gives the VolumeControl; other controls are not offered. */
    Control getControl(String controlType);
}
