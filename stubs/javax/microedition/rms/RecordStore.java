package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the MIDP 2.0 RecordStore on Android: each store is a file in the app's private
 * files, rewritten whenever a record is added or changed. Record ids start at 1.
 */
public class RecordStore {
    private final File mFile;
    private final TreeMap<Integer, byte[]> mRecords = new TreeMap<Integer, byte[]>();
    private int mNextId = 1;

    private RecordStore(File file) {
        mFile = file;
    }

    /**
     * Opens the named store; a missing store is made empty if create is set, else
     * RecordStoreNotFoundException is thrown.
     */
    public static synchronized RecordStore openRecordStore(String name, boolean create)
            throws RecordStoreException {
        // Each call makes a new object with its own copy of the records, unlike MIDP, which hands
        // back the same open store for the same name.
        RecordStore rs = new RecordStore(file(name));
        if (rs.mFile.exists()) {
            rs.load();
        } else if (create) {
            rs.save();
        } else {
            throw new RecordStoreNotFoundException(name);
        }
        return rs;
    }

    public static synchronized void deleteRecordStore(String name) throws RecordStoreException {
        // MIDP also refuses to delete a store that is still open; this stub deletes the file
        // regardless.
        if (!file(name).delete()) {
            throw new RecordStoreNotFoundException(name);
        }
    }

    public synchronized int getNumRecords() {
        return mRecords.size();
    }

    public synchronized byte[] getRecord(int recordId) throws RecordStoreException {
        // A missing id gives a plain RecordStoreException here, not MIDP's
        // InvalidRecordIDException, and an empty record gives an empty array where MIDP returns
        // null.
        return record(recordId).clone();
    }

    public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        int id = mNextId++;
        mRecords.put(id, copy(data, offset, numBytes));
        save();
        return id;
    }

    public synchronized void setRecord(int recordId, byte[] newData, int offset, int numBytes)
            throws RecordStoreException {
        record(recordId);
        mRecords.put(recordId, copy(newData, offset, numBytes));
        save();
    }

    /** Walks the ids of the records there are now, in ascending order. */
    public synchronized RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator,
            boolean keepUpdated) {
        // Filter, comparator and keepUpdated are ignored.
        final Iterator<Integer> ids = new ArrayList<Integer>(mRecords.keySet()).iterator();
        return new RecordEnumeration() {
            public int nextRecordId() throws RecordStoreException {
                if (!ids.hasNext()) {
                    throw new RecordStoreException("no more records");
                }
                return ids.next();
            }

            public void destroy() {
            }
        };
    }

    /** Every change is already in the file. */
    public void closeRecordStore() {
    }

    private static File file(String name) {
        return new File(MIDlet.androidActivity.getFilesDir(), "rms_" + name);
    }

    private static byte[] copy(byte[] data, int offset, int numBytes) {
        byte[] record = new byte[numBytes];
        System.arraycopy(data, offset, record, 0, numBytes);
        return record;
    }

    private byte[] record(int recordId) throws RecordStoreException {
        byte[] record = mRecords.get(recordId);
        if (record == null) {
            throw new RecordStoreException("no record " + recordId);
        }
        return record;
    }

    // File layout: next id, record count, then id, length and bytes of each record.
    private void load() throws RecordStoreException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(mFile))) {
            mNextId = in.readInt();
            for (int n = in.readInt(); n > 0; n--) {
                int id = in.readInt();
                byte[] record = new byte[in.readInt()];
                in.readFully(record);
                mRecords.put(id, record);
            }
        } catch (IOException e) {
            throw new RecordStoreException(mFile + ": " + e);
        }
    }

    private void save() throws RecordStoreException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(mFile))) {
            out.writeInt(mNextId);
            out.writeInt(mRecords.size());
            for (Map.Entry<Integer, byte[]> e : mRecords.entrySet()) {
                out.writeInt(e.getKey());
                out.writeInt(e.getValue().length);
                out.write(e.getValue());
            }
        } catch (IOException e) {
            throw new RecordStoreException(mFile + ": " + e);
        }
    }
}
