package javax.microedition.sensor;

/**
 * Stand-in for the JSR-256 SensorManager on Android; no sensor is offered here, so none is found.
 */
public final class SensorManager {
    private SensorManager() {
    }

    public static SensorInfo[] findSensors(String quantity, String contextType) {
        return new SensorInfo[0];
    }
}
