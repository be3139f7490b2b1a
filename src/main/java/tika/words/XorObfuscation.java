package tika.words;

import tika.words.internal.ArrayUtil2;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.TextEncoding;

/**
 * Decrypts documents protected with XOR obfuscation.
 */
final class XorObfuscation
{
    /**
    * Initial key values, selected by the password length.
    */
    private static short[] initialKeys = new short[] { -7696, 7439, -13156, -31552, 4364, 3600, -3634, 12606, 6258,
                              -7879, -11249, -31495, 10252, -22166, 20163 };

    /**
    * Values folded into the key for each set password bit.
    */
    private static short[] keyRotations = new short[] { -20740, 19929, -25678, 10053, 20106, -25324, 10761, 31585,
                                   -2366, -603, -5269, -14601, -25137, 11199, 17763, -30010, 1453, 2906, 5812, 11624,
                                   23248, 885, 1770, 3540, 7080, 14160, 28320, -8896, -10167, -24397, 20807, -23922,
                                   21821, -21894, 17621, 28485, -8566, -21195, 19019, -27498, 14605, 29210, -5341,
                                   -14745, -25361, 10751, 21502, -22532, 24537, 18387, -28762, 3949, 7898, 15796,
                                   31592, -2352, -18335, 24803, -15930, -27731, 14203, 28406, -8724, 17824, -29888,
                                   1697, 3394, 6788, 13576, 27152, -21935, 17539, -30458, 557, 1114, 2228, 4456,
                                   30388, -4760, -13583, -31293, 7079, 14158, 28316, 14128, 28256, -9024, -22111,
                                   17251, -31034, 7597, 13105, 26210, -13116, -30295, 883, 1766, 3532, 4129, 8258,
                                   16516, -32504, 4657, 9314, 18628 };

    /**
     * Fills the part of the 16-byte key block that follows the password bytes.
     */
    private static byte[] padBytes = new byte[] {(byte)0xBB, (byte)0xFF, (byte)0xFF, (byte)0xBA, (byte)0xFF,
                            (byte)0xFF, (byte)0xB9, (byte)0x80, 0x00,
                            (byte)0xBE, 0x0F, 0x00, (byte)0xBF, 0x0F, 0x00};

    /**
    * Computes XOR verifier - password check sum
    */
    private static int computeVerifier(byte[] password) {
        // init verifier
        short verifier = computeIntermediate(password);

        // The verifier holds the intermediate key in the high 16 bits and the hash in the low 16
        // bits, e.g. key 0x1234 and hash 0xABCD give 0x1234ABCD.
        short passwordHash = (short)computeHash(password);

        // Return the assembled verifier
        int result = (int)(((verifier << 16) & 0xFFFFFFFFL) + (passwordHash & 0xFFFF));
        return result;
    }

    /**
    * Computes XOR hash for password
    */
    private static short computeHash(byte[] password) {

        short passwordHash = 0;
        // The length byte sits at index 0 and is processed last, because the loop runs backwards.
        byte[] temp = new byte[password.length + 1];
        // First byte is length
        temp[0] = (byte)password.length;
        ArrayUtil2.copy(password, 0, temp, 1, password.length);

        // Compute hash byte by byte
        for (int i = temp.length - 1; i >= 0; i--) {
            // This is a 15-bit rotate left: bit 14 wraps to bit 0 before the byte is XORed in,
            // e.g. 0x4001 becomes 0x0003.
            boolean hasMsb = (passwordHash & 0x4000) != 0;
            passwordHash = (short)(passwordHash & 0x3fff);
            passwordHash = (short)((passwordHash << 1) & 0xffff);
            passwordHash = (short)((hasMsb ? passwordHash | 1 : passwordHash | 0) & 0xffff);
            passwordHash = (short)((passwordHash ^ (temp[i] & 0xff)) & 0xffff);
        }

        // Fold in the length
        passwordHash = (short)((passwordHash ^ 0xCE4B) & 0xffff);
        return passwordHash;
    }

    /**
     * The password has 1 to 15 bytes. An empty one fails on initialKeys[-1] with
     * ArrayIndexOutOfBoundsException.
     */
    private static byte[] buildKeyBlock(byte[] password) {
        // init a block of 16 bytes to be used in pairs for each byte in the key
        short key = computeIntermediate(password);
        byte[] destBytes = new byte[16];
        // Odd indexes get the key's high byte and even indexes its low byte. That is why an odd
        // length first pairs index len with padBytes[0].
        int pos = password.length;

        // With an odd length the first pad byte is paired with the last password byte
        if (pos % 2 == 1) {
            destBytes[pos] = xorAndRotate(padBytes[0], (byte)((key & 0xffff) >>> 8));
            pos--;
            destBytes[pos] = xorAndRotate(password[password.length - 1], (byte)(key & 0xffff));
        }

        // These bytes get handled as a pair, filled from the end in high, low order
        while (pos > 0) {
            pos--;
            destBytes[pos] = xorAndRotate(password[pos], (byte)((key & 0xffff) >>> 8));
            pos--;
            destBytes[pos] = xorAndRotate(password[pos], (byte)(key & 0xffff));
        }

        // The rest of the block is filled from the end with pad bytes
        int destPos = 15;
        // Pad indexes step down by two together with destPos. For length 5, bytes 6..15 take
        // padBytes[1..10], and byte 5 already holds padBytes[0].
        for (int padPos = 15 - password.length; padPos > 0; padPos--) {
            destBytes[destPos] = xorAndRotate(padBytes[padPos], (byte)((key & 0xffff) >>> 8));
            destPos--;
            padPos--;
            destBytes[destPos] = xorAndRotate(padBytes[padPos], (byte)(key & 0xffff));
            destPos--;
        }

        return destBytes;
    }

    /// <summary>
    /// Derives the intermediate key from the password.
    /// </summary>
    private static short computeIntermediate(byte[] password)
    {
        // Start at the last entry of keyRotations
        int keyPosition = 104;

        // Take the initialising value depending on the key length
        short intermediate = initialKeys[password.length - 1];

        // initialKeys has one entry for each length from 1 to 15. Each byte uses seven
        // keyRotations entries, so 15 bytes consume indexes 104 down to 0.
        for (int password_iter = password.length - 1; password_iter >= 0; password_iter--)
        {
            byte byteValue = password[password_iter];
            // Only the low seven bits count. The byte shifts left so that bit 6 is tested each
            // time, and the index drops whether the bit is set or not.
            for (int passBitNr = 0; passBitNr < 7; passBitNr++)
            {
                if ((byteValue & 0x40) != 0)
                {
                    intermediate = (short)((intermediate ^ keyRotations[keyPosition]) & 0xffff);
                }
                byteValue = (byte)((byteValue << 1) & 0xff);
                keyPosition = keyPosition - 1;
            }
        }

        return intermediate;
    }

    /**
     * Bit 0 wraps into bit 7, e.g. 0x03 becomes 0x81.
     */
    private static byte rotateRight(byte bits) {
        // rotate right 1 bit
        return (byte) (((((bits & 0xff) >>> 1) | ((bits & 0xff) << 7)) % 256) & 0xff);
    }

    private static byte xorAndRotate(byte b1, byte b2) {
        byte xor = (byte)((b1 & 0xff) ^ (b2 & 0xff) & 0xff);

        // rotate right 1 bit
        return rotateRight(xor);
    }

    static void applyPassword(OleNativeWriter fs, int verifier, String encryptionString, String password)
        throws  Exception
    {
        byte [] p = passwordToBytes(password);
        int v = computeVerifier(p);
        // Compared as unsigned 32-bit values. A wrong password throws before any stream is
        // touched.
        if ((v & 0xffffffffL) != (verifier & 0xffffffffL)) {
            throw new IncorrectPasswordException("The document password is incorrect.");
        }
        byte [] key = buildKeyBlock(p);

        // The first 68 bytes of WordDocument are kept as they are. The other two streams are
        // processed from offset 0, and absent streams are skipped.
        xorStream(key, fs.getRoot().getStream("WordDocument"), 68);
        xorStream(key, fs.getRoot().getStream(encryptionString), 0);
        xorStream(key, fs.getRoot().getStream("Data"), 0);
    }

    private static void xorStream(byte[] key, ByteBuffer2 stream, int num) throws Exception {
        if (stream == null) {
            return;
        }

        // The first bytes are kept unencrypted and restored after decoding
        byte[] buf = new byte[num];
        stream.setPosition(0);
        stream.read(buf, 0, num);
        stream.setPosition(0);

        // The key index equals the stream offset mod 16, including skipped header bytes, because
        // the loop always starts at offset 0.
        int microBlock = 0;
        while (stream.getPosition() < stream.getLength()) {
            byte streamByte = (byte) stream.readByte();
            byte result = (byte)((streamByte & 0xff) ^ (key[microBlock] & 0xff));

            // A byte that is zero, or equal to its key byte, is left unchanged.
            if (streamByte != 0 && result != 0) {
                // move back one because the writeByte moves the stream pos
                stream.setPosition(stream.getPosition() - 1);
                int resultByte = ((streamByte & 0xff) ^ (key[microBlock] & 0xff)) & 0xff;
                stream.writeByte((byte) resultByte);
            }
            microBlock++;
            microBlock = microBlock % 16;
        }
        stream.setPosition(0);
        // Puts the saved leading bytes back over their decoded form.
        stream.write(buf, 0, num);
    }

    private static byte[] passwordToBytes(String pass) {
        // At most 15 characters are used. Each one is encoded alone; if the result starts with a
        // zero byte, its last byte is taken, e.g. {0x00, 0x41} gives 0x41.
        int passlen = Math.min(pass.length(), 15);
        byte[] passBuf = new byte[passlen];
        char[] passChars = pass.toCharArray();
        for (int i=0; i< passlen; i++) {
            byte[] b = TextEncoding.getDefault().getBytes(passChars, i, 1);
            passBuf[i] = (b[0] == 0) ? b[b.length-1] : b[0];
        }
        return passBuf;
    }

}
