package javax.microedition.sensor;

/**
 * Stand-in for the JSR-256 interface of the same name: receives a sensor's samples.
 */
public interface DataListener {
    void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
