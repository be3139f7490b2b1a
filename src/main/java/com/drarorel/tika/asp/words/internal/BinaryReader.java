/*
 * Decodes little-endian integers, raw bytes and characters from an InputSource. Every multi-byte
 * read fills a shared scratch buffer through fillAt, which loops until the count arrives and
 * throws EOFException on a short stream. Character reads work out a byte width for the encoding
 * once and cache it in charWidth. Instances are not meant to be shared between threads, because
 * every read writes the same scratch buffer.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.EOFException;

/**
 * Reads little-endian numbers, bytes and characters from a stream. Unsigned values come back in
 * the signed type of the same width, so callers mask them (readUInt16() & 0xFFFF).
 */
public class BinaryReader implements AutoCloseable
{
    private InputSource stream;
    private Encodings encoding;
    // bytes of one character in the encoding: 1, 2, or 0 for a UTF-8 sequence of varying length
    private int charWidth = -1;
    /**
     * Eight bytes hold the largest single read: four for an int and up to four for a UTF-8
     * sequence. readInt64 reads its two halves separately.
     */
    private final byte[] scratch = new byte[8];

    public BinaryReader(InputSource stream)
    {
        this(stream, null);
    }

    /**
     * @param encoding used for readChar and readChars; null reads characters as UTF-8
     */
    public BinaryReader(InputSource stream, Encodings encoding)
    {
        if (stream == null)
        {
            throw new NullPointerException("stream");
        }
        this.stream = stream;
        this.encoding = encoding;
    }

    public InputSource getBaseStream()
    {
        return this.stream;
    }

    @Override
    public void close() throws Exception
    {
        if (this.stream != null)
        {
            this.stream.close();
            // The stream is dropped after closing, so a second close does nothing; any other call
            // after close fails on the null stream.
            this.stream = null;
        }
    }

    /**
     * Reads up to len bytes; returns how many came, 0 at the end of the stream.
     */
    public int read(byte[] buffer, int offset, int len) throws Exception
    {
        return this.stream.read(buffer, offset, len);
    }

    public byte readByte() throws Exception
    {
        int value = this.stream.readByte();
        if (value < 0)
        {
            throw new EOFException("Unable to read beyond the end of the stream.");
        }
        return (byte)value;
    }

    /**
     * Reads count bytes, or fewer when the stream ends first.
     */
    public byte[] readBytes(int count) throws Exception
    {
        if (count < 0)
        {
            throw new IllegalArgumentException("count");
        }
        // Reads loop because one read may return fewer bytes than asked; a short result is copied
        // into an array of the exact length.
        byte[] result = new byte[count];
        int total = 0;
        while (total < count)
        {
            int n = this.stream.read(result, total, count - total);
            if (n <= 0)
            {
                break;
            }
            total += n;
        }
        if (total != count)
        {
            byte[] shorter = new byte[total];
            System.arraycopy(result, 0, shorter, 0, total);
            result = shorter;
        }
        return result;
    }

    public short readInt16() throws Exception
    {
        this.fill(2);
        // Example: bytes 34 12 give 0x1234. The masks stop a byte of 0x80 or more from
        // sign-extending before the shift.
        return (short)((this.scratch[0] & 0xFF) | (this.scratch[1] & 0xFF) << 8);
    }

    public short readUInt16() throws Exception
    {
        return this.readInt16();
    }

    public int readInt32() throws Exception
    {
        this.fill(4);
        return (this.scratch[0] & 0xFF) | (this.scratch[1] & 0xFF) << 8
            | (this.scratch[2] & 0xFF) << 16 | (this.scratch[3] & 0xFF) << 24;
    }

    public int readUInt32() throws Exception
    {
        return this.readInt32();
    }

    public long readInt64() throws Exception
    {
        // The low half comes first in the stream. Each half is masked to 32 bits so a negative int
        // does not fill the high bits with ones.
        long low = this.readInt32() & 0xFFFFFFFFL;
        long high = this.readInt32() & 0xFFFFFFFFL;
        return low | high << 32;
    }

    /**
     * Reads one character in the reader's encoding.
     */
    public char readChar() throws Exception
    {
        int width = this.getCharWidth();
        int count;
        if (width == 0)
        {
            // UTF-8: the lead byte gives the length of the sequence
            this.fill(1);
            int lead = this.scratch[0] & 0xFF;
            // Lead bytes F0 and up start four bytes, E0 three and C0 two. A continuation byte (80
            // to BF) read on its own is taken as a sequence of one.
            count = lead < 0x80 ? 1 : lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
            if (count > 1)
            {
                // The lead byte stays at scratch[0] and the rest of the sequence follows it.
                this.fillAt(1, count - 1);
            }
        }
        else
        {
            count = width;
            this.fill(width);
        }
        String text = this.encoding == null
            ? new String(this.scratch, 0, count, java.nio.charset.StandardCharsets.UTF_8)
            : this.encoding.getString(this.scratch, 0, count);
        // Only the first decoded char is returned; when decoding gives nothing, the result is
        // '\0'.
        return text.length() == 0 ? '\0' : text.charAt(0);
    }

    public char[] readChars(int count) throws Exception
    {
        if (count < 0)
        {
            throw new IllegalArgumentException("count");
        }
        char[] chars = new char[count];
        for (int i = 0; i < count; i++)
        {
            chars[i] = this.readChar();
        }
        return chars;
    }

    private int getCharWidth()
    {
        if (this.charWidth < 0)
        {
            if (this.encoding == null)
            {
                this.charWidth = 0;
            }
            else
            {
                // The width is probed by encoding sample text. "A" in one byte and "é" in two mark
                // UTF-8-like variable length (0); otherwise the width of "A" is used, 1 for
                // single-byte and 2 for UTF-16.
                int ascii = this.encoding.getBytes("A").length;
                int latin = this.encoding.getBytes("\u00e9").length;
                this.charWidth = ascii == 1 && latin == 2 ? 0 : ascii;
            }
        }
        return this.charWidth;
    }

    private void fill(int count) throws Exception
    {
        this.fillAt(0, count);
    }

    private void fillAt(int offset, int count) throws Exception
    {
        int total = 0;
        while (total < count)
        {
            // Writes at offset, so readChar can append continuation bytes after the lead byte
            // without overwriting it.
            int n = this.stream.read(this.scratch, offset + total, count - total);
            if (n <= 0)
            {
                throw new EOFException("Unable to read beyond the end of the stream.");
            }
            total += n;
        }
    }
}
