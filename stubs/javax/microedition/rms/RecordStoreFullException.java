package javax.microedition.rms;

/**
 * Stand-in for the MIDP 2.0 class of the same name: there is no room left to store a record.
 */
public class RecordStoreFullException extends RecordStoreException {
    public RecordStoreFullException(String message) {
        super(message);
    }
}
