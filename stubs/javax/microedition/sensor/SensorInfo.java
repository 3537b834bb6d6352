package javax.microedition.sensor;

/**
 * Stand-in for the JSR-256 interface of the same name: describes one sensor.
 */
public interface SensorInfo {
    String getUrl();

    ChannelInfo[] getChannelInfos();
}
