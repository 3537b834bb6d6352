package javax.microedition.sensor;

/**
 * Stand-in for the JSR-256 interface of the same name: the samples of one channel.
 */
public interface Data {
    ChannelInfo getChannelInfo();

    int[] getIntValues();

    double[] getDoubleValues();
}
