package javax.microedition.rms;

/**
 * Stand-in for the MIDP 2.0 interface of the same name; the callers pass none, so it has no members.
 */
public interface RecordFilter {
}
