package javax.microedition.sensor;

/**
 * Stand-in for the JSR-256 interface of the same name: describes one channel of a sensor.
 */
public interface ChannelInfo {
    int TYPE_DOUBLE = 1;
    int TYPE_INT = 2;

    String getName();

    int getDataType();

    MeasurementRange[] getMeasurementRanges();
}
