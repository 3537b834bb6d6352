package javax.microedition.rms;

/**
 * Stand-in for the MIDP 2.0 class of the same name: a record store operation failed.
 */
public class RecordStoreException extends Exception {
    public RecordStoreException(String message) {
        super(message);
    }
}
