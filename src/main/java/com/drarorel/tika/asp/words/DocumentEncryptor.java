package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.Encodings;

final class DocumentEncryptor
{
    /**
     * Starting key word for each password length, indexed by length minus one, covering lengths 1
     * to 15.
     */
    private static short[] KEY_TABLE;
    /**
     * Values XORed into the key word, one per password bit; computeKeyWord walks it downward from
     * index 104, seven entries per byte.
     */
    private static short[] ENCRYPTION_TABLE;
    /**
     * Filler bytes for the key block slots that follow the password, taken from index 0 upward.
     */
    private static byte[] PADDING_TABLE;
    
    // Checks the password against the stored verifier, then removes the XOR obfuscation
    // from the WordDocument, table and Data streams.
    static void applyPassword(final CompoundFile compoundFile, final int verifier, final String tableStreamName, final String password) throws Exception {
        final byte[] passwordBytes = passwordBytes(password);
        if ((calculateVerifier(passwordBytes) & 0xFFFFFFFFL) != (verifier & 0xFFFFFFFFL)) {
            throw new IncorrectPasswordException("The document password is incorrect.");
        }
        final byte[] buildKeyBlock = buildKeyBlock(passwordBytes);
        // The first 68 bytes of WordDocument come out unchanged, while the table and Data streams
        // are processed from their first byte.
        xorStream(buildKeyBlock, compoundFile.getRootStorage().getStream("WordDocument"), 68);
        xorStream(buildKeyBlock, compoundFile.getRootStorage().getStream(tableStreamName), 0);
        xorStream(buildKeyBlock, compoundFile.getRootStorage().getStream("Data"), 0);
    }
    
    // The first n bytes are restored unchanged afterwards; zero bytes and bytes equal to the key byte are skipped.
    private static void xorStream(final byte[] array, final ByteBuffer2 byteBuffer2, final int n) throws Exception {
        // A null stream is skipped.
        if (byteBuffer2 == null) {
            return;
        }
        // The pass always starts at offset 0 so that key positions line up with stream offsets;
        // the saved header bytes are written back over the result afterwards.
        final byte[] array2 = new byte[n];
        byteBuffer2.setPosition(0L);
        byteBuffer2.read(array2, 0, n);
        byteBuffer2.setPosition(0L);
        int n2 = 0;
        while (byteBuffer2.position() < byteBuffer2.length()) {
            final byte value = (byte)byteBuffer2.readByte();
            final byte b;
            if ((byte)((value & 0xFF) ^ (array[n2] & 0xFF)) != 0 && (b = value) != 0) {
                // readByte has already advanced the position, so the code steps back one to
                // overwrite the same byte.
                byteBuffer2.seek(byteBuffer2.position() - 1L);
                byteBuffer2.writeByte((byte)(b & 0xFF ^ (array[n2] & 0xFF)));
            }
            // The key index follows the stream offset modulo 16; for example, offset 17 uses key
            // byte 1.
            ++n2;
            n2 %= 16;
        }
        byteBuffer2.setPosition(0L);
        byteBuffer2.write(array2, 0, n);
    }
    
    // One byte per character, at most 15; the last encoded byte is used when the first one is zero.
    private static byte[] passwordBytes(final String s) {
        final int min;
        // Requires a non-empty password, because computeKeyWord reads KEY_TABLE at length minus
        // one.
        final byte[] array = new byte[min = Math.min(s.length(), 15)];
        final char[] array2 = s.toCharArray();
        for (int i = 0; i < min; ++i) {
            final byte[] array3 = Encodings.getDefault().getBytes(array2, i, 1);
            array[i] = (array3[0] != 0) ? array3[0] : array3[array3.length - 1];
        }
        return array;
    }
    
    private static int calculateVerifier(final byte[] array) {
        final short computeKeyWord = computeKeyWord(array);
        final short calculateCheckWord = calculateCheckWord(array);
        // Key word in the high half and check word in the low half; for example, key word 0x1234
        // and check word 0x5678 give 0x12345678.
        return (int)(((computeKeyWord & 0xFFFF) << 16 & 0xFFFFFFFFL) + (calculateCheckWord & 0xFFFF));
    }
    
    private static short calculateCheckWord(final byte[] array) {
        final byte[] array2;
        (array2 = new byte[array.length + 1])[0] = (byte)array.length;
        ArrayUtil.copy(array, 0, array2, 1, array.length);
        short n = 0;
        int n2;
        for (n2 = array2.length - 1; n2 >= 0; --n2) {
            // Each step rotates the 15-bit value left by one, moving bit 14 into bit 0, then XORs
            // the next byte. For the bytes {0x41}, the value goes from 0 to 0x41 to 0x83 before
            // the final constant XOR.
            n = (short)(((((n & 0xFFFF & 0x4000) == 0) ? 0 : 1) & 0xFFFF | ((short)((n & 0xFFFF) << 1) & 0x7FFF) & 0xFFFF) ^ (array2[n2] & 0xFF));
        }
        return (short)((n & 0xFFFF) ^ 0xCE4B);
    }
    
    private static byte[] buildKeyBlock(final byte[] array) {
        final short computeKeyWord = computeKeyWord(array);
        final byte[] array2 = new byte[16];
        int length;
        // Even slots use the key word's low byte and odd slots its high byte. With an odd length,
        // PADDING_TABLE[0] is placed right after the last password byte.
        if ((length = array.length) % 2 == 1) {
            array2[length] = xorByte(DocumentEncryptor.PADDING_TABLE[0], (byte)((computeKeyWord & 0xFFFF) >>> 8));
            array2[--length] = xorByte(array[array.length - 1], (byte)(computeKeyWord & 0xFFFF));
        }
        while (length > 0) {
            // The index --length is evaluated before the right-hand side, so both sides use the
            // decremented length. For example, length 2 writes slot 1 from byte 1 and then slot 0
            // from byte 0.
            array2[--length] = xorByte(array[length], (byte)((computeKeyWord & 0xFFFF) >>> 8));
            array2[--length] = xorByte(array[length], (byte)(computeKeyWord & 0xFFFF));
        }
        int n = 15;
        // Fills slots from 15 downward, two at a time. For a 3-byte password, slots 4 to 15 take
        // PADDING_TABLE[1] to [12]; for a 4-byte password, they take [0] to [11].
        for (int n2 = 15 - array.length; n2 > 0; --n2) {
            array2[n] = xorByte(DocumentEncryptor.PADDING_TABLE[n2], (byte)((computeKeyWord & 0xFFFF) >>> 8));
            array2[--n] = xorByte(DocumentEncryptor.PADDING_TABLE[--n2], (byte)(computeKeyWord & 0xFFFF));
            --n;
        }
        return array2;
    }
    
    private static short computeKeyWord(final byte[] array) {
        short n = DocumentEncryptor.KEY_TABLE[array.length - 1];
        // The table index drops by 7 per byte, so a 15-byte password ends at index 0.
        int i = 104;
        for (int n2 = array.length - 1; n2 >= 0; --n2) {
            byte b = array[n2];
            for (int n3 = 0; n3 < 7; ++n3) {
                // Tests bit 6 and then, after each left shift, the next lower bit, so bits 6 to 0
                // of each byte are used and bit 7 is ignored.
                if ((b & 0xFF & 64) != 0x0) {
                    n = (short)((n & 0xFFFF) ^ (DocumentEncryptor.ENCRYPTION_TABLE[i] & 0xFFFF));
                }
                b = (byte)((b & 0xFF) << 1);
                --i;
            }
        }
        return n;
    }
    
    private static byte xorByte(final byte b, final byte b2) {
        // XOR first, then rotate right by one bit.
        return rotateByte((byte)(b & 0xFF ^ (b2 & 0xFF)));
    }
    
    private static byte rotateByte(final byte b) {
        // Rotates right by one bit: 0x01 becomes 0x80 and 0x80 becomes 0x40.
        return (byte)((((b & 0xFF) >>> 1 | (b & 0xFF) << 7) & 0xFF) % 256);
    }
    
    static {
        DocumentEncryptor.KEY_TABLE = new short[] { -7696, 7439, -13156, -31552, 4364, 3600, -3634, 12606, 6258, -7879, -11249, -31495, 10252, -22166, 20163 };
        DocumentEncryptor.ENCRYPTION_TABLE = new short[] { -20740, 19929, -25678, 10053, 20106, -25324, 10761, 31585, -2366, -603, -5269, -14601, -25137, 11199, 17763, -30010, 1453, 2906, 5812, 11624, 23248, 885, 1770, 3540, 7080, 14160, 28320, -8896, -10167, -24397, 20807, -23922, 21821, -21894, 17621, 28485, -8566, -21195, 19019, -27498, 14605, 29210, -5341, -14745, -25361, 10751, 21502, -22532, 24537, 18387, -28762, 3949, 7898, 15796, 31592, -2352, -18335, 24803, -15930, -27731, 14203, 28406, -8724, 17824, -29888, 1697, 3394, 6788, 13576, 27152, -21935, 17539, -30458, 557, 1114, 2228, 4456, 30388, -4760, -13583, -31293, 7079, 14158, 28316, 14128, 28256, -9024, -22111, 17251, -31034, 7597, 13105, 26210, -13116, -30295, 883, 1766, 3532, 4129, 8258, 16516, -32504, 4657, 9314, 18628 };
        DocumentEncryptor.PADDING_TABLE = new byte[] { -69, -1, -1, -70, -1, -1, -71, -128, 0, -66, 15, 0, -65, 15, 0 };
    }
}
