package javax.microedition.sensor;

import javax.microedition.io.Connection;

/**
 * Stand-in for the JSR-256 interface of the same name: an open sensor.
 */
public interface SensorConnection extends Connection {
    /** 4 is the closed state. */
    int getState();

    void setDataListener(DataListener listener, int bufferSize);
}
