/*
 * Decodes one LZW-compressed TIFF tile. decode reads byteCount bytes at dataOffset and passes them
 * to decodeLzw. decodeLzw keeps its cursors, bit buffer and code table in fields shared with
 * readCode, writeString and the table helpers, then applies the horizontal predictor in place when
 * predictor is 2.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;

/**
 * The LZW decompression filter
 */
public final class LzwDecoder extends TiffDecoder
{

    @Override
    public final void decode(byte[] buf, int arrayOffset,
	    int padding,
	    int elementsPerPixel) throws Exception
    {
        stream.setPosition(dataOffset);
        byte[] bytes = new byte[byteCount];
        dataInput.readFully(bytes);
        decodeLzw(bytes, 0, buf, arrayOffset);
    }

    ////////////////////
    // LZW decoding

    private int decodeLzw(byte[] input, int inputOffset,
	    byte[] dst, int dstOffset) throws IOException
    {
	if (input[0] == 0 && input[1] == 1)
	{
            throw new IOException(
        	    "TIFF 5.0-style LZW compression is not supported!");
	}
        this.input = input;
        this.output = dst;
        inputPos = 0;
        outputPos = dstOffset;
        bitBuffer = 0;
        bitCount = 0;
        resetTable();

        int prevCode = 0;
        // 257 ends the data and 256 clears the table; readCode also returns 257 when the input
        // runs out, so truncated data stops decoding instead of throwing.
        for (int code; (code = readCode()) != 257;)
        {
            if (code == 256)
            { // clear code
        	resetTable();
        	// The first code after a clear is written as it is and adds no entry, because there is
        	// no previous string to extend.
        	int c2 = readCode();
        	if (c2 == 257)
            {
        	    break;
            }
        	writeString(codeTable[c2]);
        	prevCode = c2;
            } else
            {
        	// A known code adds the previous string plus this entry's first byte: previous AB and
        	// current C add ABC.
        	if (code < nextCode)
        	{ // tableEntry
        	    byte[] entry = codeTable[code];
        	    writeString(entry);
        	    addEntry(codeTable[prevCode], entry[0]);
        	    prevCode = code;
        	} else
        	{ // tableEntry not yet defined
        	    // Treated as the entry about to be added, the previous string plus its own first
        	    // byte: previous AB gives ABA.
        	    byte[] prev = codeTable[prevCode];
        	    byte[] newString = appendByte(prev, prev[0]);
        	    writeString(newString);
        	    addCodeEntry(newString);
        	    prevCode = code;
        	}
            }
        }

        // horizontal predictor
        if (predictor == 2)
        {
            int columns = tileWidth;
            int rows = tileHeight;
            for (int j = 0; j < rows; ++j)
            {
        	int elem = dstOffset + (samplesPerPixel * (j * columns + 1));
        	for (int i = samplesPerPixel; i < (columns * samplesPerPixel); ++i)
        	{
        	    output[elem] += output[elem - samplesPerPixel];
        	    elem++;
        	}
            }
        }

        // The count of bytes written, which can never exceed the room left in dst.
        return outputPos - dstOffset;
    }

    // initialize string table
    private void resetTable()
    {
        // Entries 0-255 hold single bytes; 256 and 257 are the clear and end codes, so new entries
        // start at 258 with 9-bit codes.
        codeTable = new byte[4096][];
        for (int x = 0; x < 256; ++x)
        { // fill in 0-255
            codeTable[x] = new byte[1];
            codeTable[x][0] = (byte) x;
        }
        nextCode = 258;
        codeBits = 9;
    }

    private int readCode()
    {
	try
	{
	    // Adds one byte, or two if fewer than codeBits bits are buffered, then returns the oldest
	    // codeBits bits. Starting empty at 9 bits, it buffers 16, returns the top 9 and keeps 7.
	    bitBuffer <<= 8;
            bitBuffer |= input[inputPos++] & 0xff;
            bitCount += 8;

            if (bitCount < codeBits)
            {
        	bitBuffer <<= 8;
        	bitBuffer |= input[inputPos++] & 0xff;
        	bitCount += 8;
            }
            int code = (bitBuffer >> (bitCount - codeBits))
        	    & codeMasks[codeBits - 9];
            bitCount -= codeBits;
            return code;
	} catch (ArrayIndexOutOfBoundsException e)
	{
	    // returning end of data
            return 257;
	}
    }

    private void writeString(byte[] string)
    {
	// Bytes that do not fit in output are dropped.
	if (outputPos < output.length)
	{
            int count = Math.min(string.length, output.length - outputPos);
            for (int i = 0; i < count; i++)
            {
        	output[outputPos++] = string[i];
            }
        }
    }

    private void addEntry(byte[] string, byte b)
    {
        int len = string.length;
        byte[] newString = new byte[len + 1];
        System.arraycopy(string, 0, newString, 0, len);
        newString[len] = b;
        codeTable[nextCode++] = newString;
        // Code width grows one entry before each power of two: 10 bits at 511, 11 at 1023 and 12
        // at 2047.
        if (nextCode == 511)
        {
            codeBits = 10;
        } else if (nextCode == 1023)
        {
            codeBits = 11;
        } else if (nextCode == 2047)
        {
            codeBits = 12;
        }
    }

    private static byte[] appendByte(byte[] string, byte b)
    {
        byte[] result = new byte[string.length + 1];
        System.arraycopy(string, 0, result, 0, string.length);
        result[string.length] = b;
        return result;
    }

    private void addCodeEntry(byte[] string)
    {
        codeTable[nextCode++] = string;
        if (nextCode == 511)
        {
            codeBits = 10;
        } else if (nextCode == 1023)
        {
            codeBits = 11;
        } else if (nextCode == 2047)
        {
            codeBits = 12;
        }
    }

    /** contains all masks required to mask the encoded bits */
    private static final int[] codeMasks = { 511, 1023, 2047, 4095 };

    private byte[] input;

    private byte[] output;
    private int inputPos;
    private int outputPos;

    private byte[][] codeTable;
    private int nextCode;
    private int codeBits = 9;
    private int bitBuffer = 0;
    private int bitCount = 0;
}
