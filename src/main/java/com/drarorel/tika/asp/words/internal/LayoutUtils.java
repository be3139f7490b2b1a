/*
 * Wraps an InputSource so that every byte passing through goes through one Rc4Cipher, which the
 * constructor keys once. Reads pull bytes from the base and decrypt the filled range in place.
 * Writes encrypt into a fresh buffer, or a one-byte array, and hand that to the base. Length,
 * position, flushing and closing go straight to the base. Reads and writes share one key stream,
 * so mixing them continues the same sequence.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.IOException;

/**
 * The RC4 cipher stream of an encrypted PDF object (see EncryptionKeyHolder): bytes written to it
 * are encrypted with the object key and passed on to the base stream; bytes read from it are read
 * from the base stream and decrypted. The key stream runs on from the first byte, so the stream
 * cannot be repositioned.
 */
public final class LayoutUtils extends InputSource
{
    /**
     * key holds the object key in keyLength bytes from keyOffset.
     */
    public LayoutUtils(InputSource base, byte[] key, int keyOffset, int keyLength)
    {
        this.base = base;
        this.cipher = new Rc4Cipher();
        // The cipher state moves forward with each byte processed, which ties every byte to its
        // offset from the first one.
        this.cipher.initKey(key, keyOffset, keyLength);
    }

    @Override
    public boolean isOpen() throws Exception
    {
        return base.isOpen();
    }

    @Override
    public boolean isWritable() throws Exception
    {
        return base.isWritable();
    }

    @Override
    public long length() throws Exception
    {
        return base.length();
    }

    @Override
    public void setKnownLength(long knownLength) throws Exception
    {
        base.setKnownLength(knownLength);
    }

    @Override
    public long position() throws Exception
    {
        return base.position();
    }

    @Override
    public void setPosition(long position)
    {
        // Moving the base would put the key stream out of step with the data, so both ways of
        // seeking refuse.
        throw new UnsupportedOperationException("A cipher stream cannot be repositioned.");
    }

    @Override
    public long seek(long offset, int origin)
    {
        throw new UnsupportedOperationException("A cipher stream cannot be repositioned.");
    }

    @Override
    public void flush() throws Exception
    {
        base.flush();
    }

    @Override
    public void close() throws IOException
    {
        base.close();
    }

    @Override
    public int read(byte[] b, int off, int len) throws Exception
    {
        int count = base.read(b, off, len);
        // Only the count bytes actually read are decrypted; a result of zero or less leaves the
        // buffer and the cipher untouched.
        if (count > 0)
            cipher.processBytes(b, off, count, b, off);
        return count;
    }

    @Override
    public int readByte() throws Exception
    {
        int value = base.readByte();
        // A negative value marks the end and is passed on without advancing the cipher.
        if (value < 0)
            return value;
        byte[] one = { (byte)value };
        cipher.processBytes(one, 0, 1, one, 0);
        // Masking gives 0 to 255, so a decrypted byte can never look like the negative end marker.
        return one[0] & 0xFF;
    }

    @Override
    public void write(byte[] b, int off, int len) throws Exception
    {
        // The caller's array is left unchanged; only the encrypted copy goes to the base.
        byte[] encrypted = new byte[len];
        cipher.processBytes(b, off, len, encrypted, 0);
        base.write(encrypted, 0, len);
    }

    @Override
    public void writeByte(byte value) throws Exception
    {
        byte[] one = { value };
        cipher.processBytes(one, 0, 1, one, 0);
        base.writeByte(one[0]);
    }

    private final InputSource base;
    private final Rc4Cipher cipher;
}
