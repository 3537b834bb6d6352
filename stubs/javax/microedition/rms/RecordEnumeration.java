package javax.microedition.rms;

/**
 * Stand-in for the MIDP 2.0 interface of the same name: walks the ids of a record store.
 */
public interface RecordEnumeration {
    int nextRecordId() throws RecordStoreException;

    void destroy();
}
