package javax.microedition.rms;

/**
 * Stand-in for the MIDP 2.0 class of the same name: the record store does not exist.
 */
public class RecordStoreNotFoundException extends RecordStoreException {
    public RecordStoreNotFoundException(String message) {
        super(message);
    }
}
