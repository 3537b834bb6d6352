package javax.microedition.sensor;

/**
 * Stand-in for the JSR-256 class of the same name: the range a channel measures in.
 */
public class MeasurementRange {
    private final double mSmallest;
    private final double mLargest;

    public MeasurementRange(double smallest, double largest) {
        mSmallest = smallest;
        mLargest = largest;
    }

    public double getSmallestValue() {
        return mSmallest;
    }

    public double getLargestValue() {
        return mLargest;
    }
}
