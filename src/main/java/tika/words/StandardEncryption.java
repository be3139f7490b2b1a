/*
 * Password-based encryption and decryption of a stream whose header and verifier are kept in a
 * separate storage. writeStart reads and validates the header, derives a key from the password and
 * the verifier salt, checks the password and then decrypts; writeEnd writes a header, draws a
 * random salt, builds a fresh verifier and then encrypts. Both directions derive the key the same
 * way, by 50000 rounds of salted hashing followed by two pad-and-hash steps. Encrypted streams
 * carry an 8-byte plaintext length before the ciphertext.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.ArrayUtil2;
import tika.words.internal.BlockCipher;
import tika.words.internal.Codec;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FipsMode;
import tika.words.internal.MathUtil;
import tika.words.internal.OutputSink;
import tika.words.internal.RandomSource;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.TextEncoding;

/// <summary>
/// Represents a standard encryption scheme.
/// </summary>
final class StandardEncryption implements XmlWriter2 
{
    /// <summary>
    /// Decrypts stream using a standard encryption scheme.
    /// </summary>
    /// <param name="sourceEtoDStorage">Storage containing encryption information.</param>
    /// <param name="sourceStream">Encrypted CFB stream to decrypt.</param>
    /// <param name="destinationStream">Target stream, being decrypted into.</param>
    /// <param name="password">User password.</param>
    @Override
    public final void writeStart(OutputSink sourceEtoDStorage, OutputSink sourceStream,
        OutputSink destinationStream, String password) throws Exception
    {
        // Header parsing starts at offset 8, and the verifier is read from the same reader right
        // after the header.
        sourceEtoDStorage.setPosition(8);
        StreamReader reader = new StreamReader(sourceEtoDStorage);

        BinaryHeader header = new BinaryHeader(reader);
        EncryptionVerifier verifier = new EncryptionVerifier(reader, true);

        // Validate the header and get the hash algorithm.
        validateHeader(header);

        // The hash codec comes from a fixed id, not from the header; validateHeader accepts only
        // one hash id.
        Codec algorithm = FipsMode.createHashById(1);

        // Get encrypted key, 
        byte[] encryptionKey = deriveKey(header.depth,
            algorithm, password, verifier.saltValue);

        // Check password
        BlockCipher cipher = CollectionUtil.createDecryptor(encryptionKey);
        // Throws IncorrectPasswordException before any content is read.
        verifyPassword(cipher, verifier);

        // Decrypt contents.
        decryptStream(cipher, sourceStream, destinationStream);
    }
    
    /// <summary>
    /// Encrypts stream using a standard encryption scheme.
    /// </summary>
    /// <param name="targetEtoDStorage">Storage receiving encryption information.</param>
    /// <param name="plainStream">Unencrypted CFB stream to encrypt.</param>
    /// <param name="targetStream">Target stream, being encrypted into.</param>
    /// <param name="password">User password.</param>
    @Override
    public final void writeEnd(OutputSink targetEtoDStorage, OutputSink plainStream,
        OutputSink targetStream, String password) throws Exception
    {
        StreamWriter writer = new StreamWriter(targetEtoDStorage);

        writeHeader(writer);

        // Pregenerate salt for verifier
        byte[] verifierSalt = this.randomBytes(16);

        // Get encrypted key, 
        BlockCipher cipher = CollectionUtil.createEncryptor(deriveKey(
            128, FipsMode.createHashById(1), password, verifierSalt));
        {
            // The verifier is encrypted with the same cipher that then encrypts the content.
            EncryptionVerifier verifier = createVerifier(cipher, verifierSalt);
            verifier.writeTo(writer);
        }

        // Encrypt contents.
        encryptStream(cipher, plainStream, targetStream);
    }

    /// <summary>
    /// Validate an encryption header contents.
    /// </summary>
    private static void validateHeader(BinaryHeader header) throws Exception
    {
        // Each check throws IllegalStateException; the values 36, 26126 and 32772 that writeHeader
        // writes are among those accepted here.
        if (header.version != 36)
            throw new IllegalStateException("Unexpected encryption flags.");

        if (header.width != 26126 &&
            header.width != 26127 &&
            header.width != 26128)
            throw new IllegalStateException("Unexpected encryption algorithm id.");

        if (header.height != 32772)
            throw new IllegalStateException("Unexpected encryption algorithm hash id.");
    }


    /// <summary>
    /// Checks user password.
    /// </summary>
    private static void verifyPassword(BlockCipher cipher, EncryptionVerifier verifier) throws Exception
    {
        // Decrypts the stored verifier and its stored hash, hashes the decrypted verifier and
        // compares only the first spinCount bytes; createVerifier stores the hash length there, so
        // the zero padding of the 32-byte hash block is not compared.
        byte[] inputIv = cipherBytes(cipher, verifier.iv, 0, verifier.iv.length);

        byte[] hashBytes = cipherBytes(cipher, verifier.hashValue, 0, verifier.hashValue.length);

        boolean isValid = ArrayUtil.compareRange(hashBytes,
            CollectionUtil.hashById(1, inputIv), verifier.spinCount);

        if (!isValid)
            throw new IncorrectPasswordException(
                "The document password is incorrect.");
    }

    /// <summary>
    /// Decrypt a specific stream.
    /// </summary>
    private static void decryptStream(BlockCipher cipher, OutputSink sourceStream,
        OutputSink destinationStream) throws Exception
    {
        // Align
        sourceStream.setPosition(0);
        destinationStream.setPosition(0);

        StreamReader reader = new StreamReader(sourceStream);

        // The first 8 bytes hold the plaintext length, so processStream starts at offset 8.
        long lengthRemaining = reader.readInt64();

        // Rounded up to 512 first, e.g. 1000 becomes 1024, then trimmed back to 1000 once
        // decrypted.
        destinationStream.setLength(MathUtil.roundUp(lengthRemaining, 0x200));

        // Feed everything directly through the cipher. (AES is a block cipher, no length increase)
        cipher.processStream(sourceStream, destinationStream);

        // Trim to real length, 
        destinationStream.setLength(lengthRemaining);

        // Reset to start
        sourceStream.setPosition(0L);
        destinationStream.setPosition(0);
    }

    /// <summary>
    /// Create and fill a new verifier.
    /// </summary>
    private EncryptionVerifier createVerifier(BlockCipher cipher, byte[] verifierSalt) throws Exception
    {
        // Always 16 random bytes; only their hash and their encrypted form are stored.
        byte[] verifierBytes = this.randomBytes(16);

        byte[] inputIv = CollectionUtil.hashById(1, verifierBytes);

        // The hash is copied into a zeroed 32-byte block, so a shorter hash is zero padded before
        // encryption; a hash over 32 bytes would not fit.
        byte[] hashBytes = new byte[32];
        System.arraycopy(inputIv, 0, hashBytes, 0, inputIv.length);

        EncryptionVerifier verifier = new EncryptionVerifier();

        verifier.saltValue = verifierSalt;
        verifier.saltSize = 16;
        // spinCount holds the hash length here, which is the number of bytes verifyPassword
        // compares.
        verifier.spinCount = inputIv.length;

        // Both values are encrypted with the content cipher; verifyPassword decrypts them in the
        // same order.
        verifier.iv = cipherBytes(cipher, verifierBytes, 0, verifierBytes.length);
        verifier.hashValue = cipherBytes(cipher, hashBytes, 0, hashBytes.length);

        return verifier;
    }

    /// <summary>
    /// Generate and write the header.
    /// </summary>
    private static void writeHeader(StreamWriter writer) throws Exception
    {
        // All fields are 4-byte integers in this fixed order, including key bit depth 128 and the
        // algorithm and hash ids that validateHeader checks.
        writer.writeInt32(0x00020004);    // Major and Minor version

        writer.writeInt32(36);                                  // Flags
        writer.writeInt32(140);
        
        writer.writeInt32(36);

        writer.writeInt32(0);
                
        writer.writeInt32(26126);                               // Algorithm
        writer.writeInt32(32772);                               // Algorithm hash
        writer.writeInt32(128);                                 // key bitdepth
        writer.writeInt32(24);
        writer.writeInt32(0);
        writer.writeInt32(0);

        // The provider name ends the header; its byte layout is whatever TextCodec.writeEncoded
        // produces.
        TextCodec.writeEncoded("Microsoft Enhanced RSA and AES Cryptographic Provider", writer);
    }

    /// <summary>
    /// Encrypt a specific stream.
    /// </summary>
    private static void encryptStream(BlockCipher cipher, OutputSink sourceStream,
        OutputSink destinationStream) throws Exception
    {
        // Align
        sourceStream.setPosition(0L);
        destinationStream.setPosition(0L);

        // The real length is kept before padding and becomes the 8-byte prefix.
        long lengthRemaining = sourceStream.getLength();

        // Pad the source to the cipher block size.
        sourceStream.setLength(MathUtil.roundUp(sourceStream.getLength(), 16));

        StreamWriter writer = new StreamWriter(destinationStream);
        writer.writeInt64(lengthRemaining);

        // Prefix plus padded data, e.g. 8 + 1008 = 1016 bytes.
        destinationStream.setLength((MathUtil.roundUp(lengthRemaining, 16) + 8));

        cipher.processStream(sourceStream, destinationStream);

        // Reset to start
        sourceStream.setPosition(0L);
        destinationStream.setPosition(0L);
    }

    /// <summary>
    /// Derives the encryption key of the given bit length from the password and salt.
    /// </summary>
    private static byte[] deriveKey(int keyBits, Codec algorithm, String password,
        byte[] salt)
    {
        // hashPassword gives H; H is XORed into one 64-byte block of 54 and one of 92, each block
        // is hashed, the two hashes are joined, and the first keyBits/8 bytes form the key. With a
        // 20-byte digest, a 128-bit key uses 16 bytes of the first hash and a 256-bit key uses all
        // 20 plus 12 from the second; keyBits/8 must not exceed the joined length.
        byte[] hashValue = hashPassword(algorithm, password, salt);

        byte[] innerPad = padHash(
    algorithm, (byte) 54, hashValue);
        byte[] outerPad = padHash(
            algorithm, (byte) 92, hashValue);

        byte[] buffer = new byte[innerPad.length + outerPad.length];

        System.arraycopy(innerPad, 0, buffer, 0, innerPad.length);
        System.arraycopy(outerPad, 0, buffer, innerPad.length, outerPad.length);
        byte[] dst = new byte[keyBits / 8];

        ArrayUtil2.blockCopy(buffer, 0, dst, 0, dst.length);

        return dst;
    }

    /// <summary>
    /// Hashes the salted password and iterates the hash.
    /// </summary>
    private static byte[] hashPassword(Codec algorithm, String password,
        byte[] salt)
    {
        // Null is hashed the same as the empty password.
        if (password == null)
            password = "";

        byte[] passwordBytes = TextEncoding.getInstance().getBytes(password);
        byte[] buffer = new byte[salt.length + passwordBytes.length];

        System.arraycopy(salt, 0, buffer, 0, salt.length);
        System.arraycopy(passwordBytes, 0, buffer, salt.length, passwordBytes.length);

        byte[] sum = CollectionUtil.hash(algorithm, buffer);

        // b. for (int i = 0; i < SpinCount; i++)
        buffer = new byte[4 + sum.length];

        // A fixed 50000 rounds, each hashing the 4-byte round index followed by the previous hash.
        for (int i = 0; i < 50000; i++)
        {
            // "...iterator (starting from 0) encoded in little endian"
            ArrayUtil.putInt(i, buffer, 0);
            System.arraycopy(sum, 0, buffer, 4, sum.length);

            // Update hash...
            sum = CollectionUtil.hash(algorithm, buffer);
        }

        // c. Hf = Hash(H(n-1)+block key)

        // Create Hn + 4 block bytes and call it Hf
        System.arraycopy(sum, 0, buffer, 0, sum.length);

        // Add the block key to it ("The block key HashFinal is 0")
        ArrayUtil.putInt(0, buffer, sum.length);

        // Create final hash!
        return CollectionUtil.hash(algorithm, buffer);
    }
    
    /// <summary>
    /// XORs the hash into a buffer filled with the pad byte and hashes the result.
    /// </summary>
    private static byte[] padHash(Codec algorithm, byte padByte,
        byte[] hashBuffer)
    {
        // The block is fixed at 64 bytes; a hash longer than 64 bytes would index past its end.
        byte[] paddedBuffer = new byte[64];

        // Do the hmac padding...
        // a. Create a buffer filled with the pad byte
        // b. XOR this buffer with the contents of the buffer (at key)
        for (int i = 0; i < 64; i++)
        {
            paddedBuffer[i] = padByte;
        }

        for (int i = 0; i < hashBuffer.length; i++)
        {
            paddedBuffer[i] = (byte)((paddedBuffer[i] & 0xFF) ^ (hashBuffer[i] & 0xFF));
        }
        return CollectionUtil.hash(algorithm, paddedBuffer);
    }

    /// <summary>
    /// Fills a new 16-byte buffer with random bytes.
    /// </summary>
    private byte[] randomBytes(int count)
    {
        // Always 16 bytes; both callers ask for 16.
        byte[] buffer = new byte[16];

        random.nextBytes(buffer);

        return buffer;
    }

    /// <summary>
    /// Get the cipher buffer from a block of bytes.
    /// </summary>
    private static byte[] cipherBytes(BlockCipher cipher, byte[] src,
        int srcOffset, int count)
    {
        if (src == null) throw new NullPointerException("input");

        // The cipher reports the output size first; zero yields an empty array without calling
        // processBytes.
        int outputCount = cipher.getOutputSize(count);

        byte[] dst = new byte[0];

        if (outputCount > 0)
        {
            dst = new byte[outputCount];

            // A zero count skips processing; if the cipher writes fewer bytes than it announced,
            // the result is cut to what it wrote.
            int length = (count > 0)
                ? cipher.processBytes(src, 0, count, dst, 0)
                : 0;

            if (length < dst.length)
            {
                byte[] dstCopy = new byte[length];
                ArrayUtil2.blockCopy(dst, 0, dstCopy, 0, length);
                dst = dstCopy;
            }
        }

        return dst;
    }

    /**
     * Created once per instance and used for both the salt and the verifier bytes.
     */
    private RandomSource random = FipsMode.createRandom(3);
}
