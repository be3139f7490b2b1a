/*
 * Holds the byte-order marks as shared constant arrays, one per encoding, for a reader to compare
 * against the first bytes of a stream. SIGNATURE_C holds only the fixed three-byte prefix of its
 * mark, so a match on it checks only that prefix.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The byte-order marks that may open a text stream. ChunkReader tries them from the last slot of
 * its table to the first, so a longer mark (UTF-32 little-endian) is tried before the shorter one
 * it begins with (UTF-16 little-endian); SIGNATURE_E, the UTF-8 mark, is the one its flushOutput
 * skips in the stream.
 */
public final class ByteSignatures
{
    /** UTF-16 big-endian. */
    public static final byte[] SIGNATURE_A = { (byte) 0xFE, (byte) 0xFF };

    /** UTF-32 big-endian. */
    public static final byte[] SIGNATURE_B = { 0x00, 0x00, (byte) 0xFE, (byte) 0xFF };

    /** UTF-7 (the first three bytes; the fourth varies). */
    public static final byte[] SIGNATURE_C = { 0x2B, 0x2F, 0x76 };

    /** UTF-16 little-endian. */
    public static final byte[] SIGNATURE_D = { (byte) 0xFF, (byte) 0xFE };

    /** UTF-8. */
    public static final byte[] SIGNATURE_E = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

    /** UTF-32 little-endian. */
    public static final byte[] SIGNATURE_F = { (byte) 0xFF, (byte) 0xFE, 0x00, 0x00 };

    /**
     * There are no instances; the class only holds the arrays.
     */
    private ByteSignatures()
    {
    }
}
