/*
 * Extends RM with float-array resources, including a decoder that unpacks a run-length and
 * back-reference compressed byte stream straight into the bit patterns of a float array.
 * decompressFloats reads two byte-swapped header ints, then takes each input byte in turn. A plain
 * byte is copied to the next output byte. The escape byte either emits itself or copies earlier
 * output bytes. writeByteToFloats and readByteFromFloats treat each float as four bytes, most
 * significant first, and getFloats(ID) returns a stored float resource after a type check.
 */
package core.proxies.cldc11;

import core.RM;

import debug.Debug;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class represents an extension to regular RM loading capabilities,
 * by adding specific compressed float loading capabilities.<br>
 */
public class RMExt extends RM
{
    private static void decompressFloats(DataInputStream is, float[] dst)
    throws IOException
    {
        Debug.log("Compressed float[] won't work 100% yet!", Debug.LOGLEVEL_WARNINGS);
        
        // Both header ints are swapped after DataInputStream's big-endian read, so the stream
        // holds them little-endian.
        int chunk      = swapIntEndianness(is.readInt());
        int dataLength = swapIntEndianness(is.readInt());
        
        // chunk is the decompressed size in bytes and must be four bytes per float; for example,
        // 10 floats need chunk 40.
        if (dst.length*4 != chunk)
        {
            throw new IllegalArgumentException("Decompression buffer size failure!");

        }
        // dataRead counts input bytes consumed after the header, starting at 1 for this escape
        // byte, and the loop stops once it reaches dataLength.
        byte rleID = is.readByte();
        int k = 0; int dataRead = 1; int dstPos = 0;
        
        int[] varSize = LZ_RET;
        while (true)
        {
            byte data = is.readByte(); dataRead++;
            if (data == rleID)
            {
                byte rleData = is.readByte();
                dataRead++;
                // The escape byte followed by zero encodes one literal escape byte.
                if (rleData == 0){ writeByteToFloats(dst, dstPos++, rleID); }
                else
                {
                    // Any other value starts a variable-size length k, followed by a variable-size
                    // back offset, and the byte counts these reads return are added to dataRead.
                    dataRead += _LZ_ReadVarSize(varSize, rleData, is);
                    k = varSize[0];
                    dataRead += _LZ_ReadVarSize(varSize, is);
                    int offset = varSize[0];
                    // Copying byte by byte lets an offset smaller than k repeat fresh output;
                    // offset 1 with k 4 writes the previous byte four more times.
                    for (int i = 0; i<k; i++)
                    {
                        writeByteToFloats(dst, dstPos, readByteFromFloats(dst, dstPos-offset));
                        dstPos++;
                    }
                }                                    
            }
            else
            {
                writeByteToFloats(dst, dstPos, data);
                dstPos++;
            }
            if (dataRead >= dataLength) break;
        }
    }
    
    /**
     * Reads exactly dst.length big-endian floats, with no header.
     */
    public static final void getFloats(DataInputStream is, float[] dst)
    throws IOException
    {
        int len = dst.length;
        for (int i = 0; i<len; i++)
        { dst[i] = is.readFloat(); }
    }
    
    @SuppressWarnings("unused")
    public static void loadFloats(DataInputStream is, int ID, int len, boolean compressed)
    throws IOException
    {
    }
    
    /**
     * Returns the stored object cast to float[] after handlePackedID and a checkResID call with
     * the float resource type.
     */
    public static final float[] getFloats(int ID)
    {
        handlePackedID(ID);
        checkResID(ID, RES_TYPE_FLOATS);
        return (float[])get(ID);
    }
    
    /* Methods added for compressed float loading */
    public static final void writeByteToFloats(float[] arr, int index, byte data)
    {
        // Byte index i maps to float i/4 and position i mod 4, where position 0 is bits 31 to 24;
        // for example, index 6 sets bits 15 to 8 of arr[1].
        int idxArr = index>>2;
        int oldInt = Float.floatToRawIntBits(arr[idxArr]);
        // Masking keeps sign extension of a negative byte from touching the other three bytes.
        int datInt = data&0xFF;
        int newInt = 0;
        
        switch (index&3)
        {
            case 0: // Erase higher byte
                newInt = datInt<<24;
                oldInt&= 0x00FFFFFF;
                newInt|= oldInt;
            break;
            case 1: // Erase second higher byte
                newInt = datInt<<16;
                oldInt&= 0xFF00FFFF;
                newInt|= oldInt;
            break;
            case 2: // Erase second lower byte
                newInt = datInt<<8;
                oldInt&= 0xFFFF00FF;
                newInt|= oldInt;
            break;
            case 3: // Erase lower byte
                oldInt&= 0xFFFFFF00;
                newInt = datInt|oldInt;
            break;
        }
        arr[idxArr] = Float.intBitsToFloat(newInt);
    }
    
    public static final byte readByteFromFloats(float[] arr, int index)
    {
        // Uses the same layout as writeByteToFloats, so index 5 reads bits 23 to 16 of arr[1].
        int datInt = Float.floatToRawIntBits(arr[index>>2]);
        byte retVal = 0;
        switch (index&3)
        {
            case 0: // Higher byte
                retVal = (byte)((datInt>>24)&0xFF);
            break;
            case 1: // Second higher byte
                retVal = (byte)((datInt>>16)&0xFF);
            break;
            case 2: // Second lower byte
                retVal = (byte)((datInt>>8)&0xFF);
            break;
            case 3: // Lower byte
                retVal = (byte)(datInt&0xFF);
            break;
        };
        return retVal;
    }

}
