/*
 * Keeps every game resource in parallel static arrays indexed by resource id: a descriptor (type
 * in the low byte plus flag bits), two size shorts and the data object. The arrays are filled from
 * a packed index file and numbered chunk files one step per call, from one file per resource, from
 * subpack files swapped in on demand, and from screen-size mappings that pick one of several
 * resources. Accessors first call handlePackedID so a subpacked id has its pack loaded, then check
 * the type and fetch the data through get, which also loads external resources on first use; table
 * accessors address elements as width times row plus column. Alongside this the class caches
 * record-store bytes with loaded and dirty bitmasks, serializes arrays, vectors and points,
 * unpacks an escape-coded back-reference format, and offers bit and array helpers. initialize or
 * one of the load methods must run before any accessor, and initRMS before any record-store call.
 */
package core;

import core.math.FM;
import core.util.HashtableFast;

import debug.Debug;

import game.Sprites;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import resources.Res;

/**
 * All members are static, so the resource tables, the chunk loader position, the record-store
 * cache and the last-value cache are shared by every caller.
 */
public class RM {
    /**
     * File names are built as RESPATH, a prefix, a number and the extension, so resource 5 is
     * "/r5.bin", chunk 2 is "/c2.bin" and subpack 7 is "/g7.bin".
     */
    public static final String RESPATH = "/";
    private static final String RESPACK = "/res.bin";
    private static final String RESPREFIX = "r";
    private static final String CHUNKPREFIX = "c";
    private static final String SUBPACKPREFIX = "g";
    private static final String DEFAULT_RESFILE_EXTENSION = ".bin";

    /**
     * A screen-size map is a flat short array of triples (screen width, screen height, resource
     * id); these are the offsets inside one triple and its stride.
     */
    private static final int RESDEP_SW = 0;
    private static final int RESDEP_SH = 1;
    private static final int RESDEP_ID = 2;
    private static final int RESDEP_STRIDE = 3;

    /**
     * Size of the descriptor short plus the two size shorts at the start of a resource file;
     * getDataInput skips it so the stream starts at the payload.
     */
    public static final int RES_HEADER_LENGTH = 6;

    /* resource types */
    public static final short RES_TYPE_IMAGE = 1;
    /**
     * Type codes are stored in the low byte of resTypes; getType masks with 0xFF, so the flag bits
     * above never change the type that is compared.
     */
    public static final short RES_TYPE_BYTES = 2;
    public static final short RES_TYPE_SHORTS = 3;
    public static final short RES_TYPE_INTS = 4;
    public static final short RES_TYPE_IMAGE_PALETTED_INT = 5;
    public static final short RES_TYPE_IMAGE_PALETTED_SHORT = 6;
    public static final short RES_TYPE_TILESET = 7;
    public static final short RES_TYPE_UBYTES = 8;
    public static final short RES_TYPE_IMAGE_FROM_INT = 11;
    public static final short RES_TYPE_SUBPACK = 12;
    public static final short RES_TYPE_USHORTS = 13;
    public static final short RES_TYPE_EXTPACK = 15;
    public static final short RES_TYPE_FLOATS = 16;
    public static final short RES_TYPE_TEXTURE_OGL_INT = 18;
    public static final short RES_TYPE_TEXTURE_OGL_SHORT = 19;
    public static final short RES_TYPE_TEXTURE_OGL_INDEXED = 20;
    public static final short RES_TYPE_TEXTURE_OGL_PVRTC = 21;
    public static final short RES_TYPE_TEXTURE_OGL_DDS = 22;
    public static final short RES_TYPE_TEXTURE_OGL_ETC1 = 23;
    public static final short RES_TYPE_TEXTURE_OGL_RESERVED2 = 24;
    public static final short RES_TYPE_ALIAS = 25;
    public static final int RES_TYPE_SCREEN_SIZE_MAPPING = 27;

    /* extended resource types */
    public static final short RES_TYPE_PLAIN = 10;
    public static final short RES_TYPE_PLACEHOLDER = 14;

    /* texture header offsets */
    public static final int OGL_TEXTURE_HEADER_IMAGE_WIDTH = 0;
    public static final int OGL_TEXTURE_HEADER_IMAGE_HEIGHT = 2;
    public static final int OGL_TEXTURE_HEADER_DATA_WIDTH = 4;
    public static final int OGL_TEXTURE_HEADER_DATA_HEIGHT = 6;
    public static final int OGL_TEXTURE_HEADER_MIPMAP_COUNT = 8;
    public static final int OGL_TEXTURE_HEADER_INT_FORMAT = 10;
    public static final int OGL_TEXTURE_HEADER_DATA_TYPE = 12;
    public static final int OGL_TEXTURE_HEADER_BPP = 14;
    public static final int OGL_TEXTURE_HEADER_MINBYTES = 15;
    public static final int OGL_TEXTURE_HEADER_LENGTH = 16;

    /* bit flags */
    private static final int RES_FLAG_COMPRESSED = 1 << 13;
    private static final int RES_FLAG_SUBPACKED = 1 << 14;
    private static final int RES_FLAG_EXTERNAL = 1 << 15;
    private static final int RES_FLAG_MASK = (1 << 8) - 1; // mask to get the lower byte

    private static final int RESPACK_INDEX_TYPE_SINGLE_FILE = 1;
    /**
     * Id of the RES_TYPE_SUBPACK pack last loaded through handlePackedID, or -1; it is unloaded
     * before another such pack is loaded, so only one of them is resident through that path.
     */
    private static int currentSubPack = -1;

    /**
     * Codes left in lastRMSError by getRMSBytes and writeRMSBytes; getRMSError returns the code
     * and resets it to RMS_ERROR_NONE.
     */
    public static final int RMS_ERROR_NONE = 0;
    public static final int RMS_ERROR_NOSTORE = 1;
    public static final int RMS_ERROR_NOSPACE = 2;
    public static final int RMS_ERROR_UNKNOWN = 3;
    /**
     * Class tags written with writeUTF after a RES_TYPE_PLAIN header; deserialize compares them to
     * choose how to read the elements.
     */
    private static final String SERIALIZATION_TYPE_VECTOR = "java.lang.Vector";
    private static final String SERIALIZATION_TYPE_POINTS = "core.Point[]";

    private static Image tileset;
    private static int currentTileset;
    private static int dbgTilesetWidth;
    private static int dbgTilesetHeight;

    /**
     * Parallel arrays of length maxResources. A width or height short holds either table
     * dimensions or, when the width has its high bit set, the two halves of a long length (see
     * decodeHeaderLength).
     */
    protected static short[] resWidths;
    protected static short[] resHeights;
    protected static short[] resTypes;
    protected static Object[] resourceData;

    /**
     * Static resource count plus the slots reserved for addResource.
     */
    private static int maxResources;
    /**
     * Entry count read from the package header by load() and reload().
     */
    private static int numResources;
    /**
     * Number of slots handed out by addResource; slot k is id Res.RESOURCE_COUNT + k.
     */
    private static int dynResources;
    /**
     * Maps a screen-size mapping id to its short[] map so screenSizeChanged can pick the match
     * again.
     */
    private static HashtableFast sResDepMappings;
    /**
     * Next id the sequential loader fills; isLoaded() compares it with Res.RESOURCE_COUNT.
     */
    private static int currentLoading;

    /**
     * Record-store cache: stores[i] holds the bytes of storeNames[i]; bit i of rmsLoaded means
     * those bytes were read or set, bit i of rmsDirty means they differ from what was written.
     * Bits live in one int, so only store indices 0..31 can be tracked.
     */
    private static int lastRMSError;
    private static String[] storeNames;
    private static byte[][] stores;
    private static int rmsLoaded;
    private static int rmsDirty;

    /**
     * Cache for getValue(id, row, index): type, width and typed array of the id read last. Any
     * code that replaces the data of an id must reset lastAccessedId, as unload, unloadPack and
     * purgeAll do, or reads keep going to the old array.
     */
    private static int lastAccessedId = -1;
    private static int lastAccessedType;
    private static int lastAccessedWidth;

    private static int[] cachedInts;
    private static short[] cachedShorts;
    private static byte[] cachedBytes;

    /**
     * Screen size used to choose entries of screen-size maps; both start at 0.
     */
    private static int sScreenWidth;
    private static int sScreenHeight;

    // single-file packing optimization
    private static int[] sSingleFileIndex;
    /**
     * Shorts of the sprite table set by initSprites; each sprite owns Sprites.SPRITES_STRIDE
     * consecutive entries.
     */
    private static short[] sSpriteCache;
    /**
     * Resource id of the sprite table, or -1 when none was set.
     */
    private static int sDataSprites = -1;

    /**
     * One-element out parameter for _LZ_ReadVarSize, shared by the three decompressors; each value
     * is read into a local right after the call, before the next call overwrites it.
     */
    protected static final int[] LZ_RET = new int[1];

    /**
     * Reads a big-endian base-128 number whose first byte b was already read: each byte adds 7
     * bits and a set top bit means another byte follows. Returns only the bytes read here, e.g. b
     * = 0x81 then 0x05 gives 133 and returns 1, so the caller, which counted b, can add it to its
     * byte count.
     */
    protected static int _LZ_ReadVarSize(int[] vars, int b, DataInputStream din)
            throws IOException {
        int value = 0;
        int numbytes;
        // take first 7 bits of each read byte
        value |= (b & 0x7F);
        for (numbytes = 0; (b & 128) != 0; numbytes++) {
            b = din.readUnsignedByte();
            // continue while the MSB is set
            value <<= 7;
            // shift part
            value |= (b & 0x7F); // take next part
        }
        vars[0] = value;
        return numbytes;
    }

    /**
     * Same number format, but reads every byte itself and returns the total, e.g. 0x05 gives 5 and
     * returns 1, while 0x82 0x00 gives 256 and returns 2.
     */
    protected static int _LZ_ReadVarSize(int[] vars, DataInputStream din) throws IOException {
        int value = 0;
        int b;
        int numbytes = 0;

        do {
            b = din.readUnsignedByte();
            // take first 7 bits of each read byte
            value <<= 7;
            // shift part
            value |= (b & 0x7F); // take next part
            // continue while the MSB is set
            numbytes++;
        } while ((b & 128) != 0);
        vars[0] = value;
        return numbytes;
    }

    /**
     * Generically adds any object type and extra ref.type and width height into resource data
     * arrays. Allows adding custom data blobs to resources via RM.
     */
    public static final int addResource(Object object, int sType, int sWidth, int sHeight) {
        final int dynamicIndex = dynResources++;
        if (Res.RESOURCE_COUNT + dynamicIndex >= resourceData.length) {
            Debug.log("E> RM.addResource(): Increase CoreFeatures.RM_MAX_DYNAMIC_RESOURCES");
        }
        final int id = Res.RESOURCE_COUNT + dynamicIndex;
        resourceData[id] = object;
        resTypes[id] = (short) sType;
        resWidths[id] = (short) sWidth;
        resHeights[id] = (short) sHeight;
        return id;
    }

    /** Copies count elements one by one. */
    public static final void arraycopy(byte[] src, int srcStart, byte[] dst, int dstStart,
            int count) {
        while (count-- != 0)
            dst[dstStart++] = src[srcStart++];
    }

    /** Copies count elements one by one. */
    public static final void arraycopy(int[] src, int srcStart, int[] dst, int dstStart, int count) {
        while (count-- != 0)
            dst[dstStart++] = src[srcStart++];
    }

    /** Copies count elements one by one. */
    public static final void arraycopy(short[] src, int srcStart, short[] dst, int dstStart,
            int count) {
        while (count-- != 0)
            dst[dstStart++] = src[srcStart++];
    }

    /**
     * Decodes big-endian ints, four bytes each; the length is rounded down, so 6 input bytes give
     * one int and the last two bytes are dropped. A read failure is ignored and leaves the
     * remaining ints at zero.
     */
    public static final int[] bytesToInts(byte[] bytes) {
        int[] ints = new int[bytes.length >> 2];

        DataInputStream din;
        ByteArrayInputStream bais;

        bais = new ByteArrayInputStream(bytes);
        din = new DataInputStream(bais);
        try {
            getInts(din, ints);
        } catch (Exception e) {
        } finally {
            closeInputStream(din);
        }

        return ints;
    }

    /**
     * Always reports the record store as usable.
     */
    public static final boolean checkRMS() {
        return true;
    }

    /**
     * Only logs; it never stops the caller, so a bad id still reaches the array access after it.
     * RES_TYPE_PLAIN passes for any expected type.
     */
    protected static final void checkResID(int id, int sType) {
        if (resourceData == null) {
            Debug.log("access before load (" + id + ")");
            return;
        }

        if (id >= resourceData.length) {
            Debug.log("id out of range (" + id + ")");
        }

        int actualType = getType(id);
        if (actualType != sType && actualType != RM.RES_TYPE_PLAIN) {
            Debug.log("type mismatch (" + id + ")");
        }
    }

    /**
     * Null streams are skipped and close errors are ignored.
     */
    public static final void closeInputStream(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
        }

    }

    public static final void closeOutputStream(OutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Counts rows of the table whose given column equals sValue, reading through the getValue
     * cache.
     */
    public static final int countValues(int sID, int sColumn, int sValue) {
        int sNum = 0;
        int sHeight = getHeight(sID);
        for (int i = 0; i < sHeight; i++)
            if (getValue(sID, i, sColumn) == sValue)
                sNum++;
        return sNum;
    }

    /**
     * Rounds up to whole ints, e.g. 33 bits give 2 ints; with init every bit is set, including the
     * spare bits past numBits.
     */
    public static final int[] createBitfield(int numBits, boolean init) {
        int[] bits = new int[(numBits + 31) / 32];
        if (init)
            fill(bits, -1);
        return bits;
    }

    /**
     * Creates a blank mutable image through the platform Image API.
     */
    public static final Image createImage(int width, int height) {
        return Image.createImage(width, height);
    }

    /**
     * Decodes encoded image bytes with Image.createImage; on failure it logs the resource id and
     * returns null.
     */
    private static final Image createImage(byte[] data, int resourceID) {
        Image res = null;

        try {
            res = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            Debug.log("RM.java - createImage");
            Debug.log(e.getMessage() + " at " + resourceID);
        }
        return res;
    }

    /**
     * Logs the values of a table resource row by row.
     * 
     * @param id The resource id
     */
    public static final void dbgDump(int id) {
        // Negative ids, such as encoded sprite ids, are rejected before any array access.
        if (id < 0) {
            Debug.log("Invalid ID for dump!");
            return;
        }

        int sType = getType(id);
        switch (sType) {
            case RES_TYPE_INTS:
            case RES_TYPE_SHORTS:
            case RES_TYPE_BYTES:
            case RES_TYPE_UBYTES:
            case RES_TYPE_USHORTS:
                Debug.log("---------- id: " + id + " ------------");
                int sHeight = getHeight(id);
                int sWidth = getWidth(id);
                for (int i = 0; i < sHeight; i++) {
                    for (int j = 0; j < sWidth; j++)
                        Debug.log(getValue(id, i, j) + " ");
                    Debug.log("");
                }
                break;
            default:
                Debug.log("Type " + sType + " not dumpable!");
        }

    }

    /**
     * Prints every byte value until end of stream, so the stream is consumed.
     */
    public static final void dbgDump(InputStream is) {
        try {
            int i;
            while ((i = is.read()) != -1)
                System.out.print(i + " ");
        } catch (Exception e) {
        }

    }

    /**
     * With the high bit of sz1 set, the length is the low 15 bits of sz1 above the 16 bits of sz2
     * (0x8001, 0x0002 gives 65538); otherwise it is width times height (4, 3 gives 12). Both
     * shorts are read as unsigned.
     */
    public static final int decodeHeaderLength(short sz1, short sz2) {
        return (sz1 & (1 << 15)) != 0 ? ((sz1 & ((1 << 15) - 1)) << 16) | (sz2 & 0xFFFF) : ((sz1 & 0xFFFF) * (sz2 & 0xFFFF));
    }

    /**
     * Decodes the sprite index of a sprite ID that was previously encoded into a sprite container.
     */
    public static final int decodeSprite(int sprite) {
        return sprite & 0xFFFF;
    }

    /**
     * Decodes the frame of a sprite ID that was previously encoded into a sprite container.
     * 
     * @return The 15 bit frame
     */
    public static final int decodeSpriteFrame(int sprite) {
        // Drops the sign bit, e.g. 0x80030005 gives frame 3.
        return (sprite >> 16) & 0x7FFF;
    }

    /**
     * Input: two little-endian ints (output length, compressed byte count) swapped because
     * DataInputStream reads big-endian, then an escape byte, then tokens. A byte other than the
     * escape is a literal; escape then 0 is the escape byte itself; escape then any other byte
     * starts a length number, followed by a distance number, and that many bytes are copied from
     * that far back. A given buffer must have exactly the output length.
     */
    private static byte[] decompressBytes(DataInputStream din, byte[] buffer) throws IOException {
        int decompressedLength = swapIntEndianness(din.readInt());
        int numInputBytes = swapIntEndianness(din.readInt());
        int read;
        int distance, index, n;
        byte escape, n0;

        byte[] output;
        if (buffer == null)
            output = new byte[decompressedLength];
        else
            output = buffer;
        if (output.length != decompressedLength)
            throw new IllegalArgumentException("Decompression buffer size failure!");

        // read counts every byte after the two ints, the escape byte included, and the loop stops
        // once it reaches the compressed count.
        read = 0;
        escape = din.readByte();
        read++;
        index = 0;
        do {
            // n is a byte here, so a literal keeps its sign until it is cast back when stored.
            n = din.readByte();
            read++;
            if (n == escape) { // found escape
                n0 = din.readByte();
                read++;
                if (n0 == 0) { // result is escape itself
                    output[index++] = escape;
                } else { // result is a repetition
                    // get number of repeating bytes (n)
                    read += _LZ_ReadVarSize(LZ_RET, n0, din);
                    n = LZ_RET[0];
                    // get the distance back to the bytes to repeat
                    read += _LZ_ReadVarSize(LZ_RET, din);
                    distance = LZ_RET[0];
                    // Copies one byte at a time so the source may overlap the output being
                    // written: distance 1 with length 4 repeats the last byte four times.
                    for (int i = 0; i < n; i++) {
                        output[index] = output[index - distance];
                        index++;
                    }
                }
            } else
                // unpack byte literal
                output[index++] = (byte) n;
        } while (read < numInputBytes);
        return output;
    }

    /**
     * Same format as decompressBytes, but bytes go into the ints high byte first, so the result
     * equals what getInts would read from the unpacked bytes; the unpacked length must be exactly
     * four bytes per int.
     */
    private static void decompressInts(DataInputStream din, int[] output) throws IOException {
        int decompressedLength = swapIntEndianness(din.readInt());
        int numInputBytes = swapIntEndianness(din.readInt());
        int read;
        int distance, index, n;
        byte escape, n0;

        if (output.length * 4 != decompressedLength)
            throw new IllegalArgumentException("Decompression buffer size failure!");

        read = 0;
        escape = din.readByte();
        read++;
        index = 0;
        do {
            n = din.readByte();
            read++;
            if (n == escape) { // found escape
                n0 = din.readByte();
                read++;
                if (n0 == 0) { // result is escape itself
                    writeByteToInts(output, index++, escape);
                } else { // result is a repetition
                    // get number of repeating bytes (n)
                    read += _LZ_ReadVarSize(LZ_RET, n0, din);
                    n = LZ_RET[0];
                    // get the distance back to the bytes to repeat
                    read += _LZ_ReadVarSize(LZ_RET, din);
                    distance = LZ_RET[0];
                    for (int i = 0; i < n; i++) {
                        // Back references read bytes already written into the ints.
                        writeByteToInts(output, index, readByteFromInts(output, index - distance));
                        index++;
                    }
                }
            } else
                // unpack byte literal
                writeByteToInts(output, index++, (byte) n);
        } while (read < numInputBytes);
    }

    /**
     * Same format as decompressBytes, two bytes per short with the high byte first; the unpacked
     * length must be exactly twice the short count.
     */
    private static void decompressShorts(DataInputStream din, short[] output) throws IOException {
        int decompressedLength = swapIntEndianness(din.readInt());
        int numInputBytes = swapIntEndianness(din.readInt());
        int read;
        int distance, index, n;
        byte escape, n0;

        if (output.length * 2 != decompressedLength)
            throw new IllegalArgumentException("Decompression buffer size failure!");

        read = 0;
        escape = din.readByte();
        read++;
        index = 0;
        do {
            n = din.readByte();
            read++;
            if (n == escape) { // found escape
                n0 = din.readByte();
                read++;
                if (n0 == 0) { // result is escape itself
                    writeByteToShorts(output, index++, escape);
                } else { // result is a repetition
                    // get number of repeating bytes (n)
                    read += _LZ_ReadVarSize(LZ_RET, n0, din);
                    n = LZ_RET[0];
                    // get the distance back to the bytes to repeat
                    read += _LZ_ReadVarSize(LZ_RET, din);
                    distance = LZ_RET[0];
                    for (int i = 0; i < n; i++) {
                        writeByteToShorts(output, index, readByteFromShorts(output, index - distance));
                        index++;
                    }
                }
            } else
                // unpack byte literal
                writeByteToShorts(output, index++, (byte) n);
        } while (read < numInputBytes);
    }

    /**
     * Needs initRMS first, since storeNames is read directly.
     */
    public static final void deleteAllRecordStores() {
        int length = storeNames.length;
        for (int i = 0; i < length; i++)
            deleteRecordStore(i);
    }

    /**
     * Also drops the cached bytes and both bits, so the next getRMS reads from storage again and
     * an unsaved change is discarded.
     */
    public static final void deleteRecordStore(int index) {
        deleteStore(storeNames[index]);
        stores[index] = null;
        int target = (1 << index);
        rmsDirty &= ~target;
        rmsLoaded &= ~target;
    }

    /**
     * Null names are skipped and delete errors are ignored.
     */
    private static final void deleteStore(String id) {
        if (id != null) {
            try {
                RecordStore.deleteRecordStore(id);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads a type short and a six-byte-long header form: the int written by writeHeader(dout,
     * type, length) is read back here as two shorts. Type 0 with length 0 is null: serializeNULL
     * writes 0x80000000, read as 0x8000 and 0, which decodes to 0. Unknown types and tags log and
     * return null.
     */
    public static final Object deserialize(DataInputStream in) throws IOException {
        short type = in.readShort();
        int length = readHeader(in);
        Object data = null;
        if (type == 0 && length == 0)
            return null;
        switch (type) {
            case RES_TYPE_BYTES:
                data = new byte[length];
                getBytes(in, (byte[]) data);
                break;
            case RES_TYPE_SHORTS:
                data = new short[length];
                getShorts(in, (short[]) data);
                break;
            case RES_TYPE_INTS:
                data = new int[length];
                getInts(in, (int[]) data);
                break;
            case RES_TYPE_PLAIN:
                String classType = in.readUTF();
                if (SERIALIZATION_TYPE_VECTOR.equals(classType)) {
                    data = new Vector(length);
                    deserializeVector(in, (Vector) data, length);
                } else if (SERIALIZATION_TYPE_POINTS.equals(classType)) {
                    data = new Point[length];
                    deserializePoints(in, (Point[]) data, length);
                } else {
                    Debug.log("Unknown type for deserialization: " + classType, Debug.LOGLEVEL_ERROR);
                }
                break;
            default:
                Debug.log("Can deserialize type: " + type, Debug.LOGLEVEL_ERROR);
        }
        return data;
    }

    /**
     * Each slot has a presence flag; slots written as null stay null in the output.
     */
    public static final void deserializePoints(DataInputStream in, Point[] output, int length)
            throws IOException {
        for (int i = 0; i < length; i++) {
            if (in.readBoolean()) {
                Point point = new Point();
                point.x = in.readInt();
                point.y = in.readInt();
                output[i] = point;
            }
        }
    }

    /**
     * Each element is a complete serialized object read through deserialize, so elements carry
     * their own type and length.
     */
    public static final void deserializeVector(DataInputStream din, Vector v, int length)
            throws IOException {
        for (int k = 0; k < length; k++) {
            v.addElement(deserialize(din));
        }
    }

    /**
     * Requests a collection first so the logged free memory excludes garbage that could be
     * reclaimed.
     */
    public static final void dumpMemory(String msg) {
        System.gc();
        Debug.log(msg + ": " + (int) Runtime.getRuntime().freeMemory());
    }

    /**
     * This method allows encoding a sprite index and frame into one int to allow passing as a
     * resource id.
     * 
     * @param sprite The sprite index
     * @param frame The sprite frame must be in range [0, 0x7FFF].
     * @return The casted sprite container.
     */
    public static final int encodeSprite(int sprite, int frame) {
        // set the highest bit to make negatively signed ID
        return 0x80000000 | ((frame & 0x7FFF) << 16) | (sprite & 0xFFFF);
    }

    public static final void fill(byte[] a, byte val) {
        fill(a, 0, a.length, val);
    }

    /**
     * Fills from toIndex - 1 down to fromIndex; nothing happens when toIndex <= fromIndex. The
     * other fill overloads work the same way.
     */
    public static final void fill(byte[] a, int fromIndex, int toIndex, byte val) {

        while (--toIndex >= fromIndex)
            a[toIndex] = val;
    }

    public static final void fill(int[] a, int val) {
        fill(a, 0, a.length, val);
    }

    public static final void fill(int[] a, int fromIndex, int toIndex, int val) {

        while (--toIndex >= fromIndex)
            a[toIndex] = val;
    }

    public static final void fill(long[] a, int fromIndex, int toIndex, long val) {
        while (--toIndex >= fromIndex)
            a[toIndex] = val;
    }

    public static final void fill(long[] a, long val) {
        fill(a, 0, a.length, val);
    }

    public static final void fill(short[] a, int fromIndex, int toIndex, short val) {

        while (--toIndex >= fromIndex)
            a[toIndex] = val;
    }

    public static final void fill(short[] a, short val) {
        fill(a, 0, a.length, val);
    }

    public static final void fill(boolean[] a, int fromIndex, int toIndex, boolean val) {

        while (--toIndex >= fromIndex)
            a[toIndex] = val;
    }

    public static final void fill(boolean[] a, boolean val) {
        fill(a, 0, a.length, val);
    }

    /**
     * Writes each store that is both loaded and dirty; needs initRMS first.
     */
    public static final void flushRMS() {
        int length = storeNames.length;
        for (int i = 0; i < length; i++)
            saveStore(i);
    }

    /**
     * Resolves the subpack first, then reads the slot. An external resource keeps its flag after
     * loading, so its data is read from its own file once and later calls find it already in
     * memory.
     */
    protected static final Object get(int id) {
        handlePackedID(id);
        Object data = resourceData[id];
        // handle external resource loading
        if (data == null && (resTypes[id] & RES_FLAG_EXTERNAL) != 0) {
            load(getResfileName(id), id);
            data = resourceData[id];
        }
        if (data == null) {
            Debug.log("id: " + id + " is null");
        }
        return data;
    }

    /**
     * Fills the whole array unless the stream ends early; returns how many bytes were filled.
     */
    public static final int getBytes(DataInputStream din, byte[] output) throws IOException {
        return getBytes(din, output, 0, output.length);
    }

    /**
     * index is the start and length is the end position, not a count: index 4 with length 10 reads
     * up to 6 bytes. Returns the position reached, which is below length when the stream ended.
     */
    public static final int getBytes(DataInputStream din, byte[] output, int index, int length)
            throws IOException {
        do {
            int read = din.read(output, index, length - index);
            if (read == -1)
                return index;
            index += read;
        } while (index < length);
        return index;
    }

    public static final byte[] getBytes(int id) {
        handlePackedID(id);
        checkResID(id, RES_TYPE_BYTES);
        return (byte[]) get(id);
    }

    /**
     * Lets the caller check the slot against another byte-based type, such as RES_TYPE_UBYTES.
     */
    public static final byte[] getBytes(int id, int type) {
        handlePackedID(id);
        checkResID(id, type);
        return (byte[]) get(id);
    }

    private static final String getChunkfileName(int chunk) {
        return (RESPATH + CHUNKPREFIX + chunk + RM.DEFAULT_RESFILE_EXTENSION);
    }

    public static int getCurrentLoading() {
        return currentLoading;
    }

    /**
     * For data in memory the stream wraps the loaded bytes, which must be a byte[]; otherwise it
     * opens the resource file and skips the descriptor and size shorts, so both paths start at the
     * payload.
     */
    public static final DataInputStream getDataInput(int resource) {
        DataInputStream din;
        if (isLoaded(resource))
            din = getDataInput(getBytes(resource));
        else {
            din = getNamedResource(getResfileName(resource));
            try {
                din.skip(RES_HEADER_LENGTH);
            } catch (IOException e) {
                Debug.log(e);
            }
        }
        return din;
    }

    public static final DataInputStream getDataInput(byte[] data) {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        return new DataInputStream(input);
    }

    /**
     * A negative width short means the sizes hold a long length rather than table dimensions, so
     * there is no height to report. The height is read unsigned, up to 65535.
     */
    public static final int getHeight(int resource) {
        handlePackedID(resource);
        // if height is very big, width data will be negative
        if (resWidths[resource] < 0) {
            throw new IllegalArgumentException(
                    "getHeight() not possible for oversized resource: " + resource);
        }
        return resHeights[resource] & 0xFFFF;
    }

    public static final Image getImage(int id) {
        handlePackedID(id);
        checkResID(id, RES_TYPE_IMAGE);
        return (Image) get(id);
    }

    /**
     * Returns the height of a provided resource ID, regardless whether it is an image or sprite ID
     * 
     * @param spriteId
     * @return The height
     */
    public static final int getImgSprHeight(int spriteId) {
        return spriteId < -1 ? getSpriteHeight(decodeSprite(spriteId)) : getHeight(spriteId);
    }

    /**
     * Returns the width of a provided resource ID, regardless whether it is an image or sprite ID
     * 
     * @param spriteId
     * @return The width
     */
    public static final int getImgSprWidth(int spriteId) {
        return spriteId < -1 ? getSpriteWidth(decodeSprite(spriteId)) : getWidth(spriteId);
    }

    /**
     * Big-endian: the first byte needs no mask because shifting it by 24 discards its sign
     * extension, e.g. 01 02 03 04 gives 0x01020304.
     */
    public static final int getIntFromBytes(byte[] input, int index) {
        return (input[index++] << 24) | ((input[index++] & 0xFF) << 16)
                | ((input[index++] & 0xFF) << 8) | (input[index] & 0xFF);
    }

    /**
     * Reads exactly output.length big-endian ints; a short stream ends in an EOFException.
     */
    public static final void getInts(DataInputStream din, int[] output) throws IOException {
        int length = output.length;
        for (int i = 0; i < length; i++)
            output[i] = din.readInt();
    }

    public static final int[] getInts(int id) {
        handlePackedID(id);
        checkResID(id, RES_TYPE_INTS);
        return (int[]) get(id);
    }

    /**
     * Returns the resource as int array. Int resources are returned directly, other types are
     * converted value by value.
     * 
     * @param reuse If this array is big enough to hold the converted data, it is used as output
     *        buffer. The array can be bigger than the stored data.
     */
    public static final int[] getIntsForced(int id, int[] reuse) {
        handlePackedID(id);
        if (resourceData == null) {
            Debug.log("access before load (" + id + ")");
            return null;
        }

        if (id >= resourceData.length) {
            Debug.log("id out of range (" + id + ")");
        }

        int type = getType(id);
        if (type == RES_TYPE_INTS || type == RES_TYPE_PLAIN) {
            // save storage, return data directly
            return (int[]) get(id);
        }
        // force reparsing
        int length = getLength(id);
        int[] output;
        if (reuse != null && reuse.length >= length)
            output = reuse;
        else
            output = new int[length];

        // Each value is sign- or zero-extended according to the resource type by getValue.
        for (int i = 0; i < length; i++)
            output[i] = getValue(id, i);
        return output;
    }

    /**
     * For tables this is width times height; for a long header it is the 31-bit length.
     */
    public static final int getLength(int id) {
        handlePackedID(id);
        return decodeHeaderLength(resWidths[id], resHeights[id]);
    }

    /**
     * Returns the first row whose column col equals expected, or -1. SHORTS and INTS scan the
     * array directly, stepping by the width; shorts compare signed, so an unsigned meaning is lost
     * there. Other types go through getValue.
     */
    public static final int getLink(int id, int col, int expected) {
        int value;
        int i;
        int sHeight = getHeight(id);
        switch (getType(id)) {
            case RES_TYPE_SHORTS: {
                short[] data = getShorts(id);
                int width = getWidth(id);
                int k = 0;
                for (i = 0; i < sHeight; i++) {
                    if (expected == data[k + col])
                        return i;
                    k += width;
                }
                return -1;
            }
            case RES_TYPE_INTS: {
                int[] data = getInts(id);
                int k = 0;
                int width = getWidth(id);
                for (i = 0; i < sHeight; i++) {
                    if (expected == data[k + col])
                        return i;
                    k += width;
                }
                return -1;
            }
            default:
                for (i = 0; i < sHeight; i++) {
                    value = getValue(id, i, col);
                    if (expected == value)
                        return i;
                }
        }
        return -1;
    }

    /**
     * Returns the first row matching both columns, or -1.
     */
    public static final int getLink2(int id, int col1, int expected1, int col2, int expected2) {
        int sHeight = getHeight(id);
        for (int i = 0; i < sHeight; i++) {
            int value = getValue(id, i, col1);
            if (expected1 == value) {
                value = getValue(id, i, col2);
                if (expected2 == value)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Returns the sValueIndex column of the first row whose sColIndex column equals sColValue; -1
     * means a negative id, no match, or a stored value of -1.
     */
    public static final int getLinkedValue(int id, int sColIndex, int sColValue, int sValueIndex) {
        if (id < 0) {
            return -1;
        }

        int sHeight = getHeight(id);
        for (int i = 0; i < sHeight; i++) {
            int sCurValue = getValue(id, i, sColIndex);
            if (sColValue == sCurValue) {
                return getValue(id, i, sValueIndex);
            }
        }
        return -1;
    }

    public static final DataInputStream getNamedResource(String name) {
        return getNamedResourceRaw(name);
    }

    /**
     * Returns null and logs when the platform finds no stream for the name.
     */
    private static DataInputStream getNamedResourceRaw(String name) {
        InputStream in = MainThread.getInstance().getResourceStream(name);
        if (in == null)
            Debug.log(name + " not found!", Debug.LOGLEVEL_VERBOSE);
        return (in == null) ? null : new DataInputStream(in);
    }

    /**
     * Counts the children of a row in a tree table. Column 1 holds the first child row, column 2
     * the next sibling row; negative values end the chain.
     * 
     * @param TABLE_DEF The table resource
     * @param row The parent row
     * @return The number of children
     */
    public static final int getNumChildren(int TABLE_DEF, int row) {
        // Example: row 0 column 1 holds 3, row 3 column 2 holds 5, row 5 column 2 holds -1; the
        // count starts at 1 for row 3 and adds row 5, giving 2.
        int value = getValue(TABLE_DEF, row, 1);
        if (value < 0)
            return 0;
        int numChildren = 1;
        int i;
        while ((i = getValue(TABLE_DEF, value, 2)) >= 0) {
            numChildren++;
            value = i;
        }
        return numChildren;
    }

    public static int getNumResources() {
        return numResources;
    }

    /**
     * Only logs on a type mismatch. Returns the whole byte block, header included; load has read
     * the image width and height from its first four bytes.
     */
    public static final byte[] getOGLTexture(int id) {
        handlePackedID(id);
        if (resourceData == null) {
            Debug.log("access before load (" + id + ")");
            return null;
        }

        if (id >= resourceData.length) {
            Debug.log("id out of range (" + id + ")");
        }

        int sType = getType(id);
        if (sType != RES_TYPE_TEXTURE_OGL_INT && sType != RES_TYPE_TEXTURE_OGL_SHORT
                && sType != RES_TYPE_TEXTURE_OGL_INDEXED)
            Debug.log("type mismatch (" + id + ")");

        return (byte[]) get(id);
    }

    /**
     * The slot holds an Object[] with the palette at index 0 and the pixel bytes at index 1, as
     * getPixels reads them.
     */
    public static final int[] getPaletteInt(int id) {
        handlePackedID(id);
        checkResID(id, RES_TYPE_IMAGE_PALETTED_INT);
        return (int[]) ((Object[]) get(id))[0];
    }

    public static final short[] getPaletteShort(int id) {
        handlePackedID(id);
        checkResID(id, RES_TYPE_IMAGE_PALETTED_SHORT);
        return (short[]) ((Object[]) get(id))[0];
    }

    public static final byte[] getPixels(int id) {
        handlePackedID(id);
        if (getType(id) != RES_TYPE_IMAGE_PALETTED_INT
                && getType(id) != RES_TYPE_IMAGE_PALETTED_SHORT)
            Debug.log("type mismatch (" + id + ")");

        return (byte[]) ((Object[]) get(id))[1];
    }

    /**
     * Returns null when the store has no bytes.
     */
    public static final DataInputStream getRMS(int index) {
        byte[] rms = getRMS(index, false);
        return (rms == null ? null : getDataInput(rms));
    }

    /**
     * Reads the store once and keeps it; on an error the loaded bit stays clear, so the next call
     * tries again. clear only sets the dirty bit and leaves the bytes as they are; isDirty also
     * needs the loaded bit, so the mark takes effect once the store is loaded.
     */
    public static final byte[] getRMS(int index, boolean clear) {
        int bit = 1 << index;
        if ((rmsLoaded & bit) == 0) {
            if (storeNames == null)
                throw new IllegalArgumentException(
                        "E> Your game class must override initRMS()");
            stores[index] = getRMSBytes(storeNames[index]);
            if (lastRMSError == RMS_ERROR_NONE)
                rmsLoaded |= bit;
        }
        if (clear)
            setStoreDirty(index);
        return stores[index];
    }

    /**
     * Clears the error code, then reads only record 1. A missing or empty store gives null with
     * RMS_ERROR_NOSTORE; the store is closed in every case.
     */
    public static final byte[] getRMSBytes(String name) {

        lastRMSError = RMS_ERROR_NONE;
        byte[] data = null;
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore(name, false);
            if (rs == null || rs.getNumRecords() == 0) {
                lastRMSError = RMS_ERROR_NOSTORE;
                return data;
            }

            data = rs.getRecord(1);
        } catch (RecordStoreNotFoundException e) {
            lastRMSError = RMS_ERROR_NOSTORE;
        } catch (RecordStoreFullException e) {
            lastRMSError = RMS_ERROR_NOSPACE;
        } catch (Exception e) {
            Debug.log("RM.java - getRMSBytes");
            Debug.log(e);
            lastRMSError = RMS_ERROR_UNKNOWN;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                    Debug.log("RM.java - getRMSBytes");
                    Debug.log(ex);
                }
            }
        }
        return data;
    }

    /**
     * Returns the last RMS error and resets it.
     * 
     * @see #RMS_ERROR_NONE
     * @see #RMS_ERROR_NOSTORE
     * @see #RMS_ERROR_NOSPACE
     * @see #RMS_ERROR_UNKNOWN
     */
    public static final int getRMSError() {
        int sError = lastRMSError;
        lastRMSError = RMS_ERROR_NONE;
        return sError;
    }

    /**
     * Converts the store bytes to big-endian ints, dropping a trailing 1 to 3 bytes; null when the
     * store has no bytes.
     */
    public static final int[] getRMSInts(int index) {
        int[] output = null;
        byte[] rms = getRMS(index, false);

        if (rms != null && lastRMSError == RMS_ERROR_NONE) {
            DataInputStream din = getDataInput(rms);
            output = new int[rms.length >> 2];
            try {
                getInts(din, output);
            } catch (Exception e) {
                Debug.log("RM.java - getRMSInts()");
                Debug.log(e);
            } finally {
                closeInputStream(din);
            }
        }
        return output;
    }

    public static final String getResfileName(int id) {
        return getResfileName(id, DEFAULT_RESFILE_EXTENSION);
    }

    /**
     * Negative ids, such as encoded sprite ids, cannot name a file and are rejected.
     */
    public static final String getResfileName(int id, String extension) {
        if (id < 0) {
            throw new IllegalArgumentException("getResfileName() with unfeatured value!");
        }
        return (RESPATH + RESPREFIX + id + extension);
    }

    public static final String getResfileURL(int resourceIndex, String extension) {
        return ((resTypes[resourceIndex] & RES_FLAG_EXTERNAL) != 0 ? "file://" + RESPREFIX
                + resourceIndex + extension : null);
    }

    /**
     * Example: screen 480x320 with entries (320, 240, a), (480, 272, b), (800, 480, c). None is
     * exact, c is wider than the screen, a scores 160² + 80² = 32000 and b scores 0 + 48² = 2304,
     * so b wins. When no entry fits, closestI stays 0 and the first entry's id is returned.
     */
    private static final int getScreenSizeMatch(short map[]) {
        int i, d, j;
        int closestI = 0;
        int closestDiff = Integer.MAX_VALUE;

        for (i = 0, j = 0; i < map.length / RESDEP_STRIDE; i++, j += RESDEP_STRIDE) {
            // exact match wins, else the closest screen not bigger than the current one
            if ((sScreenWidth - map[j + RESDEP_SW]) == 0 && (sScreenHeight - map[j + RESDEP_SH]) == 0)
                return map[j + RESDEP_ID];

            if ((sScreenWidth - map[j + RESDEP_SW]) >= 0
                    && (sScreenHeight - map[j + RESDEP_SH]) >= 0) {
                d = (map[j + RESDEP_SW] - sScreenWidth) * (map[j + RESDEP_SW] - sScreenWidth)
                        + (map[j + RESDEP_SH] - sScreenHeight)
                                * (map[j + RESDEP_SH] - sScreenHeight);
                if (d < closestDiff) {
                    closestDiff = d;
                    closestI = i;
                }
            }
        }
        return map[closestI * RESDEP_STRIDE + RESDEP_ID];
    }

    /**
     * Big-endian and signed, e.g. 0xFF 0x10 gives -240.
     */
    public static final int getShortFromBytes(byte[] input, int index) {
        return input[index++] << 8 | input[index] & 0xFF;
    }

    /**
     * Reads exactly output.length big-endian shorts.
     */
    public static final void getShorts(DataInputStream din, short[] output) throws IOException {
        int length = output.length;
        for (int i = 0; i < length; i++)
            output[i] = din.readShort();
    }

    public static final short[] getShorts(int id) {
        handlePackedID(id);
        checkResID(id, RES_TYPE_SHORTS);
        return (short[]) get(id);
    }

    public static final short[] getSpriteCache() {
        return sSpriteCache;
    }

    /**
     * Number of animation frames in the sprite data table.
     * 
     * @param sprite The sprite index
     * @return The number of animation frames
     */
    public static final int getSpriteFrames(int sprite) {
        // The second short of the sprite's row; needs initSprites first, like the other sprite
        // getters.
        return sSpriteCache[sprite * Sprites.SPRITES_STRIDE + 1];
    }

    /**
     * The height of a sprite frame in the sprite data table.
     * 
     * @param sprite The sprite index
     * @return The frame height
     */
    public static final int getSpriteHeight(int sprite) {
        return sSpriteCache[sprite * Sprites.SPRITES_STRIDE + Sprites.FRAMEHEIGHT];
    }

    /**
     * The index for the specified sprite in the sprite data table.
     * 
     * @param sprite The sprite index
     * @return The image index/key
     */
    public static final int getSpriteImage(int sprite) {
        return sSpriteCache[sprite * Sprites.SPRITES_STRIDE + Sprites.IMAGE];
    }

    public static final int getSpriteRefX(int sprite) {
        return sSpriteCache[sprite * Sprites.SPRITES_STRIDE + Sprites.REFX];
    }

    public static final int getSpriteRefY(int sprite) {
        return sSpriteCache[sprite * Sprites.SPRITES_STRIDE + Sprites.REFY];
    }

    /**
     * The width of a sprite frame in the sprite data table.
     * 
     * @param sprite The sprite index
     * @return The frame width
     */
    public static final int getSpriteWidth(int sprite) {
        return sSpriteCache[sprite * Sprites.SPRITES_STRIDE + Sprites.FRAMEWIDTH];
    }

    public static String[] getStoreNames() {
        return storeNames;
    }

    /**
     * Uses the 31 * h + c recurrence of String.hashCode, so equal strings give equal results.
     */
    public static final int getStringHash(String str) {
        int len = str.length();
        int h = 0;
        for (int i = 0; i < len; i++) {
            h = 31 * h + str.charAt(i);
        }
        return h;
    }

    private static final String getSubPackfileName(int id) {
        return (RESPATH + SUBPACKPREFIX + id + RM.DEFAULT_RESFILE_EXTENSION);
    }

    /**
     * Always returns null.
     */
    public static final Image getTileset(int id) {
        return null;
    }

    /**
     * Flag bits are masked off; a subpacked id has its pack loaded first.
     */
    public static final int getType(int id) {
        handlePackedID(id);
        return resTypes[id] & 0xFF;
    }

    public static final byte[] getUBytes(int id) {
        handlePackedID(id);
        checkResID(id, RES_TYPE_UBYTES);
        return (byte[]) get(id);
    }

    public static final short[] getUShorts(int id) {
        handlePackedID(id);
        checkResID(id, RES_TYPE_USHORTS);
        return (short[]) get(id);
    }

    /**
     * Reads BYTES and SHORTS as unsigned too, e.g. a stored byte -1 gives 255; INTS and other
     * types throw.
     */
    public static final int getUnsigned(int id, int index) {
        if (index < 0) {
            throwUnfeaturedAccessException();
        }

        handlePackedID(id);

        switch (getType(id)) {
            case RM.RES_TYPE_BYTES:
                return getBytes(id)[index] & 0xFF;
            case RM.RES_TYPE_SHORTS:
                return getShorts(id)[index] & 0xFFFF;
            case RM.RES_TYPE_UBYTES:
                return getUBytes(id)[index] & 0xFF;
            case RM.RES_TYPE_USHORTS:
                return getUShorts(id)[index] & 0xFFFF;
        }

        throw new IllegalArgumentException("ResMgr.getUnsigned: type mismatch (id = " + id + ")");
    }

    public static final int getUnsigned(byte[] input, int index) {
        return input[index] & 0xFF;
    }

    public static final int getUnsigned(short input[], int index) {
        return input[index] & 0xFFFF;
    }

    /**
     * Reads by flat index without the last-value cache; an external resource is logged and then
     * loaded by get.
     */
    public static final int getValue(int id, int index) {
        handlePackedID(id);
        if (index < 0) {
            throwUnfeaturedAccessException();
        }
        if ((resTypes[id] & RES_FLAG_EXTERNAL) != 0 && resourceData[id] == null) {
            Debug.log("getValue() on external resource " + id + "!");
        }
        return getValue(getType(id), get(id), index);
    }

    /**
     * row selects the row and index the element within it: with width 4, row 2 and index 1 reads
     * element 9.
     */
    public static final int getValue(int id, int row, int index) {
        handlePackedID(id);
        if (row < 0 || index < 0) {
            throwUnfeaturedAccessException();
        }
        if ((resTypes[id] & RES_FLAG_EXTERNAL) != 0 && resourceData[id] == null) {
            Debug.log("getValue() on external resource " + id + "!");
        }

        // cache the data of the last accessed resource for repeated queries
        if (lastAccessedId != id) {
            lastAccessedType = getType(id);
            lastAccessedWidth = getWidth(id);
            lastAccessedId = id;
            switch (lastAccessedType) {
                case RES_TYPE_BYTES:
                case RES_TYPE_UBYTES:
                    cachedBytes = (byte[]) get(id);
                    break;
                case RES_TYPE_SHORTS:
                case RES_TYPE_USHORTS:
                    cachedShorts = (short[]) get(id);
                    break;
                case RES_TYPE_INTS:
                    cachedInts = (int[]) get(id);
                    break;
                default:
                    throw new IllegalArgumentException(
                            "ResMgr.getValue2 internal: unknown type " + lastAccessedType + " @ "
                                    + id);
            }
        }

        // quick value lookup in the cached data
        switch (lastAccessedType) {
            case RES_TYPE_BYTES:
                return cachedBytes[lastAccessedWidth * row + index];
            case RES_TYPE_UBYTES:
                return cachedBytes[lastAccessedWidth * row + index] & 0xFF;
            case RES_TYPE_SHORTS:
                return cachedShorts[lastAccessedWidth * row + index];
            case RES_TYPE_USHORTS:
                return cachedShorts[lastAccessedWidth * row + index] & 0xFFFF;
            case RES_TYPE_INTS:
                return cachedInts[lastAccessedWidth * row + index];
        }
        throw new IllegalArgumentException(
                "ResMgr.getValue2 internal: unknown type " + lastAccessedId);
    }

    /**
     * BYTES and SHORTS are sign-extended, UBYTES and USHORTS zero-extended.
     */
    private static int getValue(int sType, Object data, int index) {
        if (index < 0) {
            throwUnfeaturedAccessException();
        }
        switch (sType) {
            case RES_TYPE_SHORTS:
                return ((short[]) data)[index];
            case RES_TYPE_INTS:
                return ((int[]) data)[index];
            case RES_TYPE_BYTES:
                return ((byte[]) data)[index];
            case RES_TYPE_USHORTS:
                return ((short[]) data)[index] & 0xFFFF;
            case RES_TYPE_UBYTES:
                return ((byte[]) data)[index] & 0xFF;
        }
        throw new IllegalArgumentException("ResMgr.getValue internal: unknown type " + sType);
    }

    /**
     * Same rule as getHeight: a negative width short marks a long length and has no width.
     */
    public static final int getWidth(int id) {
        handlePackedID(id);
        // if height is very big, width data will be negative
        if (resWidths[id] < 0) {
            throw new IllegalArgumentException(
                    "getWidth() not possible for oversized resource: " + id);
        }
        return resWidths[id] & 0xFFFF;
    }

    /**
     * Returns every static field to its starting value, the record-store state included, unlike
     * purgeAll; the chunk stream is dropped without being closed.
     */
    public static void globalStaticReset() {
        currentSubPack = -1;
        tileset = null;
        currentTileset = 0;
        dbgTilesetWidth = 0;
        dbgTilesetHeight = 0;

        resWidths = null;
        resHeights = null;
        resTypes = null;
        resourceData = null;

        maxResources = 0;
        numResources = 0;
        dynResources = 0;
        sResDepMappings = null;
        currentLoading = 0;

        dinPackage = null;

        currentChunk = 0;
        currentChunkNumRes = 0;
        currentChunkOffset = 0;

        lastRMSError = RMS_ERROR_NONE;
        storeNames = null;
        stores = null;
        rmsLoaded = 0;
        rmsDirty = 0;

        lastAccessedId = -1;
        lastAccessedType = 0;
        lastAccessedWidth = 0;

        cachedInts = null;
        cachedShorts = null;
        cachedBytes = null;

        sScreenWidth = 0;
        sScreenHeight = 0;

        sSingleFileIndex = null;
        sSpriteCache = null;
        sDataSprites = -1;
    }

    /**
     * Loads the subpack holding the given resource if the resource is marked as packed. Called by
     * most RM accessors.
     */
    protected static final void handlePackedID(int id) {
        // Example: resTypes[7] = 0x4000 | 3 means id 7 lives in pack 3. loadPack gives the members
        // their own descriptors without the flag, so later calls return at once until unloadPack
        // sets the flag again.
        if ((resTypes[id] & RES_FLAG_SUBPACKED) != 0) {
            // load packed resource
            int pack = resTypes[id] & RES_FLAG_MASK;
            // Only an entry whose stored value is exactly RES_TYPE_SUBPACK, with no flags, takes
            // part in the one-resident-pack swap.
            if (resTypes[pack] == RES_TYPE_SUBPACK) {
                if (RM.currentSubPack >= 0) {
                    unloadPack(RM.currentSubPack);
                }
                RM.currentSubPack = pack;
            }
            loadPack(pack);
        }
    }

    /**
     * Keeps the given array; switchRMS later writes into it. Names with spaces are only logged.
     */
    public static final void initRMS(String[] names) {
        int length = names.length;
        storeNames = names;
        stores = new byte[length][];
        for (int i = 0; i < length; i++) {
            String name = names[i];
            if (name.indexOf(' ') >= 0)
                Debug.log("RMS names are not allowed to contain spaces!", Debug.LOGLEVEL_ERROR);
        }
    }

    /**
     * Caches the table array once; after the table is reloaded or replaced, initSprites must be
     * called again to see the new array.
     */
    public static final void initSprites(int resource) {
        sDataSprites = resource;
        updateSpriteCache();
    }

    /**
     * Throws if the arrays already exist; purgeAll or globalStaticReset must clear them first.
     */
    protected static final void initialize() {
        if (resTypes != null)
            throw new IllegalArgumentException(
                    "setupPreLoading() called after resources initialized!");
        // static resources plus dynamic ones
        maxResources = Res.RESOURCE_COUNT + CoreFeatures.RM_MAX_DYNAMIC_RESOURCES;

        resTypes = new short[maxResources];
        resWidths = new short[maxResources];
        resHeights = new short[maxResources];

        resourceData = new Object[maxResources];
        currentLoading = 0;
    }

    /**
     * Big-endian, four bytes per int; bytesToInts reverses it.
     */
    public static final byte[] intsToBytes(int[] array) {
        int length = array.length;

        ByteArrayOutputStream baos;
        DataOutputStream dout;

        baos = new ByteArrayOutputStream(length << 2);
        dout = new DataOutputStream(baos);
        try {
            for (int i = 0; i < length; i++)
                dout.writeInt(array[i]);
        } catch (Exception e) {
        } finally {
            closeOutputStream(dout);
        }

        return baos.toByteArray();
    }

    /**
     * False for external or subpacked entries even when data is present, since those flags stay
     * set on a loaded external resource.
     */
    public static final boolean isAvailable(int resource) {
        return resourceData[resource] != null
                && (resTypes[resource] & RES_FLAG_EXTERNAL) == 0
                && (resTypes[resource] & RES_FLAG_SUBPACKED) == 0;
    }

    /**
     * Word index >> 5 and bit index & 31, e.g. index 37 is bit 5 of word 1.
     */
    public static final boolean isBitSet(int[] bits, int index) {
        return (bits[index >> 5] & (1 << (index & 31))) != 0;
    }

    /**
     * True only when the store is both dirty and loaded.
     */
    public static final boolean isDirty(int index) {
        return ((1 << index) & (rmsDirty & rmsLoaded)) != 0;
    }

    /**
     * Ids from Res.RESOURCE_COUNT on are the slots used by addResource.
     */
    public static final boolean isDynamicResource(int resourceIndex) {
        return resourceIndex >= Res.RESOURCE_COUNT;
    }

    public static final boolean isExternal(int idx) {
        return idx >= 0 && resTypes != null && (resTypes[idx] & RES_FLAG_EXTERNAL) != 0;
    }

    /**
     * True once the sequential loader has passed every static id.
     */
    public static boolean isLoaded() {
        return currentLoading > 0 && currentLoading >= Res.RESOURCE_COUNT;
    }

    public static final boolean isLoaded(int idx) {
        return idx >= 0 && resourceData != null && resourceData[idx] != null;
    }

    /**
     * Creates the arrays on demand, reads the resource's own file when its slot is empty, then
     * calls get so subpack and external handling also run.
     */
    public static final void load(int resource) {
        if (resTypes == null)
            initialize();

        if (resourceData[resource] == null)
            load(getResfileName(resource), resource);

        get(resource);
    }

    /**
     * Decodes one entry whose descriptor was already read. A subpacked descriptor only records the
     * pack, and not over a slot that already has data. An external descriptor is stored with its
     * flag and its data is read later by get. Other types are read by the type checks below.
     */
    private static final void load(DataInputStream din, int id, int sDescriptor)
            throws IOException {
        if ((sDescriptor & RM.RES_FLAG_SUBPACKED) != 0) {
            // don't override loaded subpacks
            if (resourceData[id] == null) {
                resTypes[id] = (short) sDescriptor;
            }
        } else {
            int sType;
            int sWidth = 0;
            int sHeight = 0;

            if ((sDescriptor & RM.RES_FLAG_EXTERNAL) == 0) {
                boolean isCompressed = (sDescriptor & RM.RES_FLAG_COMPRESSED) != 0;
                // Only the compressed bit is stripped; the other flags were ruled out above.
                sType = sDescriptor & ~RM.RES_FLAG_COMPRESSED;

                if (sType == RM.RES_TYPE_BYTES || sType == RM.RES_TYPE_UBYTES) {
                    // readHeader(din, id) also stores the size shorts, so width and height are
                    // already set for table types.
                    byte[] data = new byte[readHeader(din, id)];
                    if (isCompressed)
                        decompressBytes(din, data);
                    else
                        getBytes(din, data);
                    resourceData[id] = data;
                }

                if (sType == RM.RES_TYPE_SHORTS || sType == RM.RES_TYPE_USHORTS) {
                    short[] data = new short[readHeader(din, id)];
                    if (isCompressed)
                        decompressShorts(din, data);
                    else
                        getShorts(din, data);
                    resourceData[id] = data;
                }

                if (sType == RM.RES_TYPE_INTS) {
                    int[] data = new int[readHeader(din, id)];
                    if (isCompressed)
                        decompressInts(din, data);
                    else
                        getInts(din, data);
                    resourceData[id] = data;
                }

                if (sType == RM.RES_TYPE_TEXTURE_OGL_SHORT
                        || sType == RM.RES_TYPE_TEXTURE_OGL_INT
                        || sType == RM.RES_TYPE_TEXTURE_OGL_INDEXED
                        || sType == RES_TYPE_TEXTURE_OGL_ETC1) {
                    // The header sizes are not stored here; width and height come from the first
                    // two shorts of the texture header instead.
                    byte[] data = new byte[readHeader(din)];
                    if (isCompressed)
                        decompressBytes(din, data);
                    else
                        getBytes(din, data);
                    // image size is stored at the start of the texture header
                    sWidth = RM.getShortFromBytes(data, 0);
                    resWidths[id] = (short) sWidth;
                    sHeight = RM.getShortFromBytes(data, 2);
                    resHeights[id] = (short) sHeight;
                    resourceData[id] = data;
                }

                if (sType == RM.RES_TYPE_TEXTURE_OGL_PVRTC
                        || sType == RM.RES_TYPE_TEXTURE_OGL_DDS
                        || sType == RES_TYPE_TEXTURE_OGL_RESERVED2) {
                    // The total counts the two size shorts read next, hence the minus 4; the
                    // header shorts stored by readHeader are then overwritten by these sizes.
                    int textureTotalSize = RM.readHeader(din, id);
                    sWidth = resWidths[id] = din.readShort();
                    sHeight = resHeights[id] = din.readShort();
                    // the two size shorts are part of the total size
                    byte[] data = new byte[textureTotalSize - 4];
                    if (isCompressed)
                        decompressBytes(din, data);
                    else
                        getBytes(din, data);
                    resourceData[id] = data;
                }

                // The subpack entry holds its member index as a one-column table; width and height
                // come from loadPackIndex.
                if (sType == RM.RES_TYPE_SUBPACK) {
                    loadPackIndex(din, id);
                    sWidth = resWidths[id];
                    sHeight = resHeights[id];
                }

                // The map is kept so screenSizeChanged can choose again; loadResDepMatch sets this
                // id's type from the chosen resource, and the check at the end leaves it in place.
                if (sType == RES_TYPE_SCREEN_SIZE_MAPPING) {
                    short[] map = new short[RM.readHeader(din)];
                    RM.getShorts(din, map);
                    if (sResDepMappings == null)
                        sResDepMappings = new HashtableFast(11);
                    sResDepMappings.put(id, map);
                    loadResDepMatch(id, map);
                }

                // bit mask of the supported resource types
                if ((Res.TYPECONF & (1 << sType)) == 0)
                    Debug.log("Unregistered type: " + sType + " at " + id);
            } else {
                // used if resources are referenced from external file; the type keeps the
                // external flag so the data is loaded on first access
                sType = sDescriptor;
            }

            // Only empty fields are set, so sizes from readHeader, a type copied by
            // loadResDepMatch and descriptors already present stay; loadPack clears the type first
            // so its members get the new one.
            if (resTypes[id] == 0)
                resTypes[id] = (short) sType;
            if (resWidths[id] == 0)
                resWidths[id] = (short) sWidth;
            if (resHeights[id] == 0)
                resHeights[id] = (short) sHeight;
        }
    }

    /**
     * A missing file returns silently; read errors are logged with the id, and the stream is
     * closed in every case.
     */
    private static final void load(String resfile, int id) {
        DataInputStream din = getNamedResource(resfile);

        if (din == null)
            return;

        int sDescriptor;
        try {
            sDescriptor = din.readUnsignedShort();
            load(din, id, sDescriptor);
        } catch (Exception e) {
            Debug.log("RM.java - load()");
            Debug.log(e);
            Debug.log("at " + id);
        } finally {
            closeInputStream(din);
        }
    }

    /** Stream of the chunk currently read by the sequential load(). */
    private static DataInputStream dinPackage;

    /**
     * Chunk being read, its entry count from its first short, and how many of its entries were
     * consumed.
     */
    private static int currentChunk;
    private static int currentChunkNumRes;
    private static int currentChunkOffset;

    /**
     * Does one step per call and returns true while work remains, so a caller can loop and show
     * progress. The first call reads the count and the first entry from "/res.bin" and opens chunk
     * 0; each later call either loads one entry or moves to the next chunk without loading. Chunk
     * entries follow in id order from where currentLoading stands.
     */
    public static final boolean load() {
        if (isLoaded() || dinPackage != null) {
            if (currentLoading < numResources) {
                try {
                    if (currentChunkOffset >= currentChunkNumRes) {
                        currentChunk++;
                        closeInputStream(dinPackage);
                        if (currentChunk < Res.NUM_CHUNKS) {
                            dinPackage = getNamedResource(getChunkfileName(currentChunk));
                            currentChunkNumRes = dinPackage.readUnsignedShort();
                            currentChunkOffset = 0;
                        }
                    } else {
                        int resourceID = currentLoading;
                        int sDescriptor = dinPackage.readUnsignedShort();
                        load(dinPackage, resourceID, sDescriptor);
                        currentLoading++;
                        currentChunkOffset++;
                    }
                } catch (OutOfMemoryError e) {
                    Debug.log("========================================");
                    Debug.log("Out of memory error at " + currentLoading);
                    Debug.log("========================================");

                    MainThread.sleep(5000L); // sleep 5 seconds
                } catch (Exception e) {
                    Debug.log("RM.java - load()");
                    Debug.log(e);
                    Debug.log("at " + currentLoading);
                }
                return true;
            }
            // Reached once currentLoading hits numResources; dinPackage is not cleared, so later
            // calls land here and keep returning false.
            closeInputStream(dinPackage);
            System.gc();
            return false;
        }

        DataInputStream din = getNamedResource(RM.RESPACK);

        try {
            if (resTypes == null)
                initialize();

            // load index
            numResources = din.readShort();
            if (numResources != Res.RESOURCE_COUNT)
                Debug.log("Resource package does not match!", Debug.LOGLEVEL_ERROR);

            // Exactly one entry, id 0, is read from the package file; the rest come from the
            // chunks.
            for (int i = 0; i < 1; i++) {
                int sDescriptor = din.readUnsignedShort();
                load(din, currentLoading, sDescriptor);
                currentLoading++;
            }

            closeInputStream(din);

            // load first chunk
            currentChunk = 0;
            dinPackage = getNamedResource(getChunkfileName(currentChunk));
            currentChunkNumRes = dinPackage.readUnsignedShort();
        } catch (Exception e) {
            Debug.log("loading ex at " + currentLoading);
            Debug.log(e);
        }
        return true;
    }

    /**
     * Reads "/g<id>.bin": the member index, then one entry per member in index order. The index
     * replaces the pack's own slot data.
     */
    public static final void loadPack(int packID) {
        if (resTypes == null) {
            initialize();
        }
        // append page prefix and extension
        DataInputStream in = getNamedResource(getSubPackfileName(packID));
        loadPackIndex(in, packID);
        short[] indices = (short[]) resourceData[packID];
        short numResources = resHeights[packID];
        try {
            for (int i = 0; i < numResources; i++) {
                short index = indices[i];
                // reset resource mapping to original mapping
                resTypes[index] = 0;
                int sDescriptor = in.readUnsignedShort();
                load(in, index, sDescriptor);
            }
        } catch (IOException e) {
            Debug.log("Error loading pack: " + packID + "\n" + e.getMessage(), Debug.LOGLEVEL_ERROR);
        } finally {
            closeInputStream(in);
        }
    }

    /**
     * A count short followed by that many member ids, stored as a table one wide and count high;
     * unloadPack reads the count from resHeights.
     */
    private static final void loadPackIndex(DataInputStream in, int id) {
        try {
            int sLength = in.readUnsignedShort();

            // preload indices
            short[] indices = new short[sLength];
            getShorts(in, indices);
            resourceData[id] = indices;
            resWidths[id] = 1;
            resHeights[id] = (short) sLength;
        } catch (IOException e) {
            Debug.log("Error loading pack index: " + id + " - " + e.toString());
        }
    }

    /**
     * Loads the chosen resource, copies its type, sizes and data into the mapping id, then empties
     * the chosen slot so the data is held only under the mapping id and is read from its file
     * again on the next match.
     */
    private static void loadResDepMatch(int id, short[] map) {
        int matchID = getScreenSizeMatch(map);
        load(matchID);
        resTypes[id] = resTypes[matchID];
        resourceData[id] = resourceData[matchID];
        resWidths[id] = resWidths[matchID];
        resHeights[id] = resHeights[matchID];
        resourceData[matchID] = null;
    }

    /**
     * Loads index section of single resource package used for page selection.
     */
    private static final void loadSingleFileIndex() {
        DataInputStream din = RM.getNamedResource(RESPACK);
        try {
            // An int count, then twice that many ints.
            sSingleFileIndex = new int[din.readInt() * 2];
            RM.getInts(din, sSingleFileIndex);
            din.close();
        } catch (Exception e) {
            Debug.log(e);
        }
    }

    /**
     * Drops the dirty bits selected by the mask from FM.makeOnes(stores.length) without writing
     * anything; loaded bits and cached bytes stay.
     */
    public static final void markSavedExternal() {
        int sMask = FM.makeOnes(stores.length);
        rmsDirty &= ~sMask;
    }

    /**
     * Unlike the handlePackedID path, currentSubPack is left unchanged, so this pack is not
     * unloaded when another subpack is swapped in.
     */
    public static final void preloadPack(int packID) {
        loadPack(packID);
    }

    /**
     * Drops all resource state and restarts dynamic slots at 0; record stores, currentSubPack,
     * screen mappings and the sprite cache are not touched.
     */
    public static final void purgeAll() {
        if (resourceData != null)
            for (int i = 0; i < maxResources; i++)
                resourceData[i] = null;

        numResources = 0;
        dynResources = 0;
        currentLoading = 0;

        resTypes = null;
        resWidths = null;
        resHeights = null;
        resourceData = null;

        dinPackage = null;

        currentChunk = 0;
        currentChunkNumRes = 0;
        currentChunkOffset = 0;

        lastAccessedId = -1;

        // Also forgets the chunk stream state and the last value table read. load(int) and the
        // incremental load() call initialize again when resTypes is null.
        System.gc();
    }

    /**
     * Bytes sit high byte first inside each int, e.g. index 5 is bits 16 to 23 of int 1.
     */
    public static final byte readByteFromInts(int[] input, int index) {
        byte result = 0;
        int i = input[index >> 2];
        switch (index & 3) {
            case 0:
                result = (byte) ((i >> 24) & 0xFF);
                break;
            case 1:
                result = (byte) ((i >> 16) & 0xFF);
                break;
            case 2:
                result = (byte) ((i >> 8) & 0xFF);
                break;
            case 3:
                result = (byte) (i & 0xFF);
                break;
        }
        return result;
    }

    /**
     * An even index is the high byte of the short, an odd one the low byte.
     */
    public static final byte readByteFromShorts(short[] input, int index) {
        int shortIndex = index >> 1;
        return (index & 1) == 0 ? (byte) ((input[shortIndex] >> 8) & 0xFF) : (byte) (input[shortIndex] & 0xFF);
    }

    /**
     * Decodes the two size shorts without storing them.
     */
    protected static final int readHeader(DataInputStream din) throws IOException {
        short sz1 = din.readShort();
        short sz2 = din.readShort();
        return decodeHeaderLength(sz1, sz2);
    }

    /**
     * Also stores the raw shorts as the id's width and height, which getWidth, getHeight and
     * getLength read later.
     */
    protected static final int readHeader(DataInputStream din, int id) throws IOException {
        short sz1 = din.readShort();
        short sz2 = din.readShort();
        resWidths[id] = sz1;
        resHeights[id] = sz2;
        return decodeHeaderLength(sz1, sz2);
    }

    /**
     * Reads numResources entries back to back from "/res.bin" in one call, overwriting slots from
     * id 0; the arrays must already exist. An out-of-memory error stops at the entry reached and
     * logs it.
     */
    public static final void reload() {
        DataInputStream din = null;
        din = getNamedResource(RESPACK);
        try {
            numResources = din.readShort();
            for (currentLoading = 0; currentLoading < numResources; currentLoading++) {
                int sDescriptor = din.readUnsignedShort();
                load(din, currentLoading, sDescriptor);
            }
        } catch (OutOfMemoryError e) {
            Debug.log("Oom at " + currentLoading);
        } catch (Exception e) {
            Debug.log("RM.java - load()");
            Debug.log(e);
            Debug.log("at " + currentLoading);
        } finally {
            closeInputStream(din);
        }
        System.gc();
    }

    /**
     * The external flag is cleared from the descriptor so the data is read now rather than
     * deferred; unload also resets the last-value cache.
     */
    public static final void reload(int id) {
        if (resTypes == null)
            initialize();

        // append page prefix and extension
        DataInputStream in = getNamedResource(getResfileName(id));
        if (in == null)
            return;

        // free resource data
        unload(id);

        try {
            int sDescriptor = in.readUnsignedShort();
            // clear external flag
            sDescriptor &= ~RM.RES_FLAG_EXTERNAL;
            load(in, id, sDescriptor);
        } catch (Exception e) {
            Debug.log("RM.java - reload" + "(int)");
            Debug.log(e);
            Debug.log("at " + id);
        } finally {
            closeInputStream(in);
        }
        if (resourceData == null) {
            Debug.log("id: " + id + " is null");
        }
    }

    /**
     * Writes only when loaded and dirty; the dirty bit is cleared only on success, so a failed
     * write is tried again at the next flush.
     */
    public static final void saveStore(int index) {
        if (isDirty(index)) {
            String name = storeNames[index];
            byte[] rms = stores[index];
            writeRMSBytes(name, rms);
            if (lastRMSError == RMS_ERROR_NONE) {
                rmsDirty &= ~(1 << index);
            }
        }
    }

    /**
     * Mappings loaded before the first call were chosen for a 0x0 screen, where no entry fits, so
     * they used the first entry; a real size makes every mapping choose again.
     */
    public static final void screenSizeChanged(int sScreenWidth, int sScreenHeight) {
        if (sScreenWidth != RM.sScreenWidth || sScreenHeight != RM.sScreenHeight) {
            RM.sScreenWidth = sScreenWidth;
            RM.sScreenHeight = sScreenHeight;

            if (sResDepMappings != null) {
                // reload resource mappings
                sResDepMappings.resetKeyEnumeration();
                while (sResDepMappings.advanceKeyEnumeration()) {
                    int id = sResDepMappings.getKeyEnumeration();
                    short[] map = (short[]) sResDepMappings.get(id);
                    loadResDepMatch(id, map);
                }
            }
        }
    }

    /**
     * Sign 1 sorts keys ascending, -1 descending, moving values the same way; equal keys may
     * change order. Example: keys {3, 1, 2} with sign -1 become {3, 2, 1}. valueS needs at least
     * as many entries as keyS.
     */
    public static final void selectionSort(int[] keyS, int[] valueS, int sign) {
        final int lastIndex = keyS.length - 1;
        final int numKeys = keyS.length;
        int tmpKey, tmpValue;
        int i, j, min;
        for (j = 0; j < lastIndex; j++) {
            min = j;
            for (i = j + 1; i < numKeys; i++)
                if (keyS[i] * sign < keyS[min] * sign)
                    min = i;

            tmpKey = keyS[min];
            keyS[min] = keyS[j];
            keyS[j] = tmpKey;

            tmpValue = valueS[min];
            valueS[min] = valueS[j];
            valueS[j] = tmpValue;
        }
    }

    /**
     * Writes the long header for length elements, then bytes offset to offset + length - 1.
     */
    public static final void serializeBytes(DataOutputStream dout, byte[] data, int offset,
            int length) throws IOException {
        writeHeader(dout, RES_TYPE_BYTES, length);
        for (int i = offset, k = length + offset; i < k; i++)
            dout.writeByte(data[i]);
    }

    public static final void serializeInts(DataOutputStream dout, int[] data, int offset, int length)
            throws IOException {
        writeHeader(dout, RES_TYPE_INTS, length);
        for (int i = offset, k = length + offset; i < k; i++)
            dout.writeInt(data[i]);
    }

    /**
     * Type 0 and length 0, which deserialize returns as null.
     */
    public static final void serializeNULL(DataOutputStream dout) throws IOException {
        writeHeader(dout, 0, 0);
    }

    /**
     * Only null and int, short and byte arrays are written; any other object logs and writes
     * nothing.
     */
    public static void serializeObject(DataOutputStream dout, Object d) throws IOException {
        if (d == null)
            serializeNULL(dout);
        else if (d instanceof int[])
            serializeInts(dout, (int[]) d, 0, ((int[]) d).length);
        else if (d instanceof short[])
            serializeShorts(dout, (short[]) d, 0, ((short[]) d).length);
        else if (d instanceof byte[])
            serializeBytes(dout, (byte[]) d, 0, ((byte[]) d).length);
        else {
            Debug.log("Can't serialze data from heap, contained data type not supported!", Debug.LOGLEVEL_ERROR);
        }
    }

    /**
     * Each slot is a presence flag and, when present, x and y as ints, matching deserializePoints.
     */
    public static final void serializePoints(DataOutputStream dout, Point[] points)
            throws IOException {
        int length = points.length;
        writeHeader(dout, RES_TYPE_PLAIN, length);
        dout.writeUTF(SERIALIZATION_TYPE_POINTS);
        for (int i = 0; i < length; i++) {
            Point point = points[i];
            if (point == null) {
                dout.writeBoolean(false);
            } else {
                dout.writeBoolean(true);
                dout.writeInt(point.x);
                dout.writeInt(point.y);
            }
        }
    }

    public static final void serializeShorts(DataOutputStream dout, short[] data, int offset,
            int length) throws IOException {
        writeHeader(dout, RES_TYPE_SHORTS, length);
        for (int i = offset, k = length + offset; i < k; i++)
            dout.writeShort(data[i]);
    }

    /**
     * Elements are written as int, short or byte arrays; others log and write nothing, although
     * the header count includes them.
     */
    public static final void serializeVector(DataOutputStream dout, Vector v) throws IOException {
        int length = v.size();
        writeHeader(dout, RES_TYPE_PLAIN, length);
        dout.writeUTF(SERIALIZATION_TYPE_VECTOR);
        for (int k = 0; k < length; k++) {
            Object o = v.elementAt(k);
            if (o instanceof int[])
                serializeInts(dout, (int[]) o, 0, ((int[]) o).length);
            else if (o instanceof short[])
                serializeShorts(dout, (short[]) o, 0, ((short[]) o).length);
            else if (o instanceof byte[])
                serializeBytes(dout, (byte[]) o, 0, ((byte[]) o).length);
            else {
                Debug.log("Can't serialze data from vector, contained data type not supported!", Debug.LOGLEVEL_ERROR);
            }
        }
    }

    /**
     * Same word and bit layout as isBitSet.
     */
    public static final void setBit(int[] bits, int index, boolean on) {
        if (on)
            bits[index >> 5] |= (1 << (index & 31));
        else
            bits[index >> 5] &= ~(1 << (index & 31));
    }

    /**
     * Replaces the slot with a byte table; the type is set without flags, so a subpacked or
     * external mark is dropped.
     */
    public static final void setData(byte[] data, int resource, int width, int height) {
        resWidths[resource] = (short) width;
        resHeights[resource] = (short) height;
        resourceData[resource] = data;
        resTypes[resource] = RES_TYPE_BYTES;
    }

    public static final void setData(int[] data, int resource, int width, int height) {
        resWidths[resource] = (short) width;
        resHeights[resource] = (short) height;
        resourceData[resource] = data;
        resTypes[resource] = RES_TYPE_INTS;
    }

    public static final void setData(short[] data, int resource, int width, int height) {
        resWidths[resource] = (short) width;
        resHeights[resource] = (short) height;
        resourceData[resource] = data;
        resTypes[resource] = RES_TYPE_SHORTS;
    }

    /**
     * Dirty when the store gains or loses data, changes length or differs in any byte; an equal
     * array leaves the dirty bit as it was. The loaded bit is set so getRMS won't read over these
     * bytes. The array is kept as given, so later edits by the caller change the store without
     * marking it dirty.
     */
    public static final void setRMS(int index, byte[] data) {
        boolean isDirty = false;
        int sMask = 1 << index;
        isDirty = (stores[index] == null && data != null);
        isDirty = (stores[index] != null && data == null) || isDirty;
        isDirty = (stores[index] != null && data != null && stores[index].length != data.length)
                || isDirty;

        if (!isDirty && stores[index] != null && data != null && stores[index].length == data.length) {
            for (int j = 0, k = data.length; j < k; j++) {
                if (stores[index][j] != data[j]) {
                    isDirty = true;
                    break;
                }
            }
        }
        stores[index] = data;
        if (isDirty)
            rmsDirty |= sMask;
        rmsLoaded |= sMask;
    }

    public static final void setRMS(int index, int[] data) {
        // Stores the ints big-endian, four bytes each.
        setRMS(index, intsToBytes(data));
    }

    /**
     * Unlike setData, any object and any type value, flags included, can be set.
     */
    public static final void setResource(Object object, int id, int type, int width, int height) {
        resourceData[id] = object;
        resTypes[id] = (short) type;
        resWidths[id] = (short) width;
        resHeights[id] = (short) height;
    }

    public static final void setStoreDirty(int index) {
        rmsDirty |= 1 << index;
    }

    /**
     * Checks that the value fits the element type before the cast; INTS take any value and other
     * types are ignored.
     */
    public static final void setValue(int id, int index, int value) {
        if (index < 0) {
            throwUnfeaturedAccessException();
        }

        int sType = getType(id);
        switch (sType) {
            case RM.RES_TYPE_BYTES:
                if (value < -128 || value > 127)
                    throw new IllegalArgumentException("Value " + value + " out of byte range!");
                getBytes(id)[index] = (byte) value;
                break;
            case RM.RES_TYPE_SHORTS:
                if (value < -32768 || value > 32767)
                    throw new IllegalArgumentException("Value " + value + " out of short range!");
                getShorts(id)[index] = (short) value;
                break;
            case RM.RES_TYPE_INTS:
                getInts(id)[index] = value;
                break;
            case RM.RES_TYPE_UBYTES:
                if (value < 0 || value > 255)
                    throw new IllegalArgumentException("Value " + value + " out of ubyte range!");
                getUBytes(id)[index] = (byte) value;
                break;
            case RM.RES_TYPE_USHORTS:
                if (value < 0 || value > 65535)
                    throw new IllegalArgumentException("Value " + value + " out of ushort range!");
                getUShorts(id)[index] = (short) value;
                break;
        }
    }

    public static final void setValue(int id, int row, int i, int value) {
        if (row < 0 || i < 0) {
            throwUnfeaturedAccessException();
        }
        // Flat index width times row plus i; e.g. width 4, row 2, i 1 writes element 9.
        setValue(id, getWidth(id) * row + i, value);
    }

    public static final void shiftLeft(int[] x, int noBits) {
        int i, k = x.length;
        for (i = 0; i < k; i++)
            x[i] <<= noBits;
    }

    /**
     * Arithmetic shift, so negative values stay negative.
     */
    public static final void shiftRight(int[] x, int noBits) {
        int i, k = x.length;
        for (i = 0; i < k; i++)
            x[i] >>= noBits;
    }

    public static final void skipBytes(DataInputStream din, int bytes) throws IOException {
        int skipped = 0;
        // Loops because skipBytes may skip fewer bytes than asked.
        while (bytes - skipped > 0)
            skipped += din.skipBytes(bytes - skipped);
    }

    public static final float swapFloatEndianness(float num) {
        return Float.intBitsToFloat(swapIntEndianness(Float.floatToIntBits(num)));
    }

    /**
     * Reverses the byte order, e.g. 0x11223344 becomes 0x44332211; the compressed streams use it
     * for their little-endian length fields.
     */
    public static final int swapIntEndianness(int num) {
        return (((num >> 24) & 0x000000FF) | ((num >> 8) & 0x0000FF00)
                | ((num << 8) & 0x00FF0000) | ((num << 24) & 0xFF000000));
    }

    /**
     * e.g. 0x1234 becomes 0x3412; the cast drops the bits shifted past 16.
     */
    public static final short swapShortEndianness(short num) {
        return (short) ((num << 8) | ((num >> 8) & 0xFF));
    }

    /**
     * Points the slot at another store name and drops the cached bytes and bits without writing
     * them, so the next getRMS reads the new store.
     */
    public static final void switchRMS(int id, String name) {
        storeNames[id] = name;
        stores[id] = null;
        int sMask = ~(1 << id);
        rmsLoaded &= sMask;
        rmsDirty &= sMask;
    }

    private static final void throwUnfeaturedAccessException() {
        throw new IllegalArgumentException(
                "Access id out of bounds. Most likely an unfeatured value was accessed!");
    }

    /**
     * Only the data is freed; type and sizes stay so the resource can be loaded again by id.
     */
    public static final void unload(int i) {
        if (i >= 0 && resourceData != null && resourceData[i] != null) {
            resourceData[i] = null;
        }
        if (i == lastAccessedId) {
            lastAccessedId = -1;
        }
    }

    /**
     * Flags every member as subpacked in pack id and clears its sizes, so its next access reloads
     * the pack through handlePackedID; the pack's own index stays in place.
     */
    public static final void unloadPack(int id) {
        lastAccessedId = -1;
        int numResources = resHeights[id];
        short[] indices = (short[]) resourceData[id];
        for (int i = 0; i < numResources; i++) {
            short index = indices[i];
            resourceData[index] = null;
            resWidths[index] = 0;
            resHeights[index] = 0;
            resTypes[index] = (short) (RES_FLAG_SUBPACKED | id);
        }
        System.gc();
    }

    private static final void updateSpriteCache() {
        if (sDataSprites >= 0) {
            sSpriteCache = RM.getShorts(sDataSprites);
        }
    }

    /**
     * Keeps the other three bytes, e.g. index 6 replaces bits 8 to 15 of int 1.
     */
    public static final void writeByteToInts(int[] output, int index, byte value) {
        int intIndex = index >> 2;
        int data = output[intIndex];
        int lvalue = value & 0xFF;
        switch (index & 3) {
            case 0:
                data &= 0xffffff;
                data |= (lvalue << 24);
                break;
            case 1:
                data &= 0xff00ffff;
                data |= (lvalue << 16);
                break;
            case 2:
                data &= 0xffff00ff;
                data |= (lvalue << 8);
                break;
            case 3:
                data &= 0xffffff00;
                data |= lvalue;
                break;
        }
        output[intIndex] = data;
    }

    /**
     * An even index replaces the high byte and an odd one the low byte, keeping the other byte.
     */
    public static final void writeByteToShorts(short[] output, int index, byte value) {
        int shortIndex = index >> 1;
        short data = output[shortIndex];
        int lvalue = value & 0xFF;
        if ((index & 1) == 0) {
            data &= 0x00FF;
            data |= (lvalue << 8);
        } else {
            data &= 0xFF00;
            data |= lvalue;
        }
        output[shortIndex] = data;
    }

    /**
     * Six bytes like the width and height form; readHeader reads the int back as two shorts, e.g.
     * length 12 gives 0x8000 and 0x000C, which decode to 12. Lengths up to 2^31 - 1 fit.
     */
    public static final void writeHeader(DataOutputStream dout, int type, int length)
            throws IOException {
        dout.writeShort(type);
        // the high bit marks the extended length format
        dout.writeInt(0x80000000 | length);
    }

    /**
     * Only the low 16 bits of each size are written.
     */
    public static final void writeHeader(DataOutputStream dout, int type, int sWidth, int sHeight)
            throws IOException {
        dout.writeShort(type);
        dout.writeShort(sWidth);
        dout.writeShort(sHeight);
    }

    /**
     * Big-endian, matching getIntFromBytes.
     */
    public static final void writeIntToBytes(byte[] output, int index, int data) {
        output[index++] = (byte) ((data >> 24) & 0xFF);
        output[index++] = (byte) ((data >> 16) & 0xFF);
        output[index++] = (byte) ((data >> 8) & 0xFF);
        output[index++] = (byte) (data & 0xFF);
    }

    /**
     * Creates the store if needed and keeps one record: the first write adds it, later writes
     * replace the record the enumeration returns first. Null data returns at once with
     * RMS_ERROR_NONE and writes nothing.
     */
    public static final void writeRMSBytes(String name, byte[] data) {
        RecordStore rs = null;
        lastRMSError = RMS_ERROR_NONE;
        if (data == null)
            return;
        try {
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);
            else {
                RecordEnumeration en = rs.enumerateRecords(null, null, false);
                rs.setRecord(en.nextRecordId(), data, 0, data.length);
                en.destroy();
            }
        } catch (RecordStoreFullException e) {
            lastRMSError = RMS_ERROR_NOSPACE;
            Debug.log("RM.java - writeRMSBytes");
            Debug.log(e);
        } catch (Exception e) {
            Debug.log("RM.java - writeRMSBytes");
            Debug.log(e);
            lastRMSError = RMS_ERROR_UNKNOWN;
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                    Debug.log("RM.java - writeRMSBytes");
                    Debug.log(e);
                }
            }
        }
    }

    /**
     * Big-endian, matching getShortFromBytes.
     */
    public static final void writeShortToBytes(byte[] output, int index, short data) {
        output[index++] = (byte) ((data >> 8) & 0xFF);
        output[index++] = (byte) (data & 0xFF);
    }

    static final int MBOOSTER_MAX_INSTANCES = 0;

}
