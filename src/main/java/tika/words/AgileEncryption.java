/*
 * Decrypts an agile-encrypted stream. writeStart reads the key data info from the storage, derives
 * an iterated password hash, checks the password verifier and then an HMAC over the encrypted
 * stream, and only after both pass decrypts the stream in 4096-byte chunks. The codecs, the
 * derived salt and the last cipher sit in instance fields that writeStart fills in order, so the
 * private helpers work only after initKeys has run. Each fixed 8-byte block constant is hashed
 * with the password hash to give a separate key or IV for one purpose. Encryption is not
 * supported.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.BlockCipher;
import tika.words.internal.Codec;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FipsMode;
import tika.words.internal.Hmac;
import tika.words.internal.MathUtil;
import tika.words.internal.OutputSink;
import tika.words.internal.StreamReader;
import tika.words.internal.TextEncoding;

/// <summary>
/// Represents an agile encryption scheme.
/// </summary>
final class AgileEncryption implements XmlWriter2
{
    /// <summary>
    /// Decrypts stream using an agile encryption scheme.
    /// </summary>
    /// <param name="sourceEtoDStorage">Storage containing encryption information.</param>
    /// <param name="sourceStream">Encrypted CFB stream to decrypt.</param>
    /// <param name="destinationStream">Target stream, being decrypted into.</param>
    /// <param name="password">User password.</param>
    @Override
    public final void writeStart(OutputSink sourceEtoDStorage, OutputSink sourceStream,
        OutputSink destinationStream, String password) throws Exception
    {
        // Parsing starts at offset 8, so the first 8 bytes of the storage are never read as key
        // data info.
        sourceEtoDStorage.setPosition(8L);
        StreamReader reader = new StreamReader(sourceEtoDStorage);

        this.encryptionInfo = new KeyDataInfo(reader);

        // Only AES key encryptors are accepted; any other algorithm fails before any hashing is
        // done.
        if (!"AES".equals(this.encryptionInfo.getKeyEncryptors().getCipherAlgorithm()))
            throw new IllegalStateException("Unsupported cipher algorithm.");

        String hashAlgorithm = this.encryptionInfo.getKeyEncryptors().getHashAlgorithm();
        String dataHashAlgorithm = this.encryptionInfo.getHashAlgorithm();
        // Must come before both checks: it sets the two codecs and the salt field that
        // deriveKeyBlock reads.
        this.initKeys(password, hashAlgorithm, dataHashAlgorithm);

        // Check password and integrity.
        if (!this.verifyPassword())
            throw new IncorrectPasswordException("The document password is incorrect.");

        // Runs only after the password passed, since the HMAC key is itself unwrapped with a
        // password-derived key.
        if (!this.verifyIntegrity(sourceStream))
            throw new FileCorruptedException("The document integrity is failed.");

        // Decrypt contents.
        byte[] keySalt = this.encryptionInfo.getKeyEncryptors().getSaltValue();
        // The data key is unwrapped with the keyValueBlock key and the key salt as IV, and then
        // decrypts every chunk in decryptStream.
        byte[] encryptedKey = this.encryptionInfo.getKeyEncryptors().getEncryptedKeyValue();
        this.decryptStream(sourceStream, destinationStream, this.deriveBlockKey(keySalt, encryptedKey, keyValueBlock));
    }

    @Override
    public final void writeEnd(OutputSink targetEtoDStorage, OutputSink plainStream,
        OutputSink targetStream, String password)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * hash drives the password, key block and verifier hashing; dataHash drives the per-chunk and
     * integrity IVs. The stored salt and password are iterated spinCount times into the salt
     * field.
     */
    private void initKeys(String password, String hash,
        String dataHash)
    {
        this.hashAlgorithm = FipsMode.createHashByName(hash);
        this.keyHashAlgorithm =
            FipsMode.createHashByName(dataHash);

        // Generate the password hash
        byte[] keySalt = this.encryptionInfo.getKeyEncryptors().getSaltValue();
        int spinCount = this.encryptionInfo.getKeyEncryptors().getSpinCount();

        this.salt = this.iterateHash(password, keySalt, spinCount);
    }

    /**
     * Expects the encrypted stream to begin with an 8-byte plaintext length followed by the
     * ciphertext.
     */
    private void decryptStream(OutputSink source, OutputSink destination,
        byte[] symmetricKey) throws Exception
    {
        source.setPosition(0L);
        destination.setPosition(0L);

        StreamReader reader = new StreamReader(source);

        // Reading the length prefix leaves the source at offset 8, where the first chunk starts.
        long streamLength = reader.readInt64();
        // Pre-sizes the output to the length rounded up to 512, e.g. 1000 becomes 1024, then it is
        // trimmed back to 1000 after the loop.
        destination.setLength(MathUtil.roundUp(streamLength, 0x200));

        byte[] buffer = new byte[0x1000];
        int blockIndex = 0;
        while (source.getPosition() < source.getLength())
        {
            // Chunks are at most 4096 bytes; with 5000 ciphertext bytes the loop runs twice,
            // reading 4096 and then 904.
            int count = Math.min((int)(source.getLength() - source.getPosition()), 0x1000);
            source.read(buffer, 0, count);

            // Each chunk gets its own IV: a hash of the data salt followed by the chunk index as 4
            // bytes, cut or padded with 54 to the block size, so chunks must be read in index
            // order.
            byte[] initialisationVector = hashAndTruncate(this.keyHashAlgorithm,
                encryptionInfo.getSaltValue(),
                CollectionUtil.int32ToBytes(blockIndex++),
                this.encryptionInfo.getBlockSize(),
                (byte) 54);

            // The whole buffer is transformed, but only the first count bytes are written, so
            // leftover bytes from an earlier chunk never reach the output.
            byte[] plaintextBuffer = this.aesTransform(symmetricKey, initialisationVector, buffer);
            destination.write(plaintextBuffer, 0, count);
        }

        destination.setLength(streamLength);
        destination.setPosition(0L);
    }

    /**
     * Decrypts the verifier input and the expected verifier hash with their own block keys, hashes
     * the decrypted input, and compares it with the expected hash fitted to the hash size with
     * zero bytes.
     */
    private boolean verifyPassword()
    {
        byte[] keySalt = this.encryptionInfo.getKeyEncryptors().getSaltValue();
        int hashSize = this.encryptionInfo.getKeyEncryptors().getHashSize();
        byte[] verifierHash = padTo(deriveBlockKey(
            keySalt, this.encryptionInfo.getKeyEncryptors().getEncryptedVerifierHashValue(),
            verifierValueBlock),
            hashSize, (byte)0);
        return ArrayUtil.areEqual(verifierHash, hashBytes(this.hashAlgorithm,
            deriveBlockKey(keySalt, this.encryptionInfo.getKeyEncryptors().getEncryptedVerifierHashInput(), verifierInputBlock)));
    }

    /**
     * Unwraps the data key, uses it to decrypt both the HMAC key and the expected HMAC value with
     * IVs built from the data salt and the two integrity block constants, then compares an HMAC
     * over all bytes of stream with that value; both decrypted values are fitted to the HMAC size
     * with zeros.
     */
    private boolean verifyIntegrity(OutputSink stream)
    {
        byte[] saltValue = this.encryptionInfo.getKeyEncryptors().getSaltValue();
        byte[] dataSalt = this.encryptionInfo.getSaltValue();
        int hMacSize = this.encryptionInfo.getHashSize();
        int blockSize = this.encryptionInfo.getBlockSize();

        byte[] decryptedHmacKey = deriveBlockKey(saltValue, this.encryptionInfo.getKeyEncryptors().getEncryptedKeyValue(),
            keyValueBlock);
        byte[] hmacKeyIv = hashAndTruncate(this.keyHashAlgorithm, dataSalt, integrityKeyBlock, blockSize,
            (byte)0);
        Hmac hmac = FipsMode.createHmac(this.encryptionInfo.getHashAlgorithm());

        byte[] decryptedHmacKeyTruncated =
            truncateHash(decryptedHmacKey, hmacKeyIv, this.encryptionInfo.getEncryptedHmacKey(), hMacSize,
                (byte)0);
        hmac.setData(decryptedHmacKeyTruncated);
        byte[] streamHmac = digestStream(hmac, stream);

        byte[] hmacValueIv = hashAndTruncate(this.keyHashAlgorithm, dataSalt, integrityValueBlock, blockSize,
            (byte)0);
        byte[] hmacValueTruncated =
            truncateHash(decryptedHmacKey, hmacValueIv, this.encryptionInfo.getEncryptedHmacValue(), hMacSize,
                (byte)0);
        return ArrayUtil.areEqual(streamHmac, hmacValueTruncated);
    }

    /**
     * Derives the key for blockKey from the salt field, then decrypts encryptedValue with keySalt
     * as IV; the result has the length of encryptedValue.
     */
    private byte[] deriveBlockKey(byte[] keySalt, byte[] encryptedValue, byte[] blockKey)
    {
        byte[] keyBlock = this.deriveKeyBlock(blockKey);
        return this.aesTransform(keyBlock, keySalt, encryptedValue);
    }

    /**
     * Decrypts with the given key and IV, then pads with zeros or truncates to hMacSize.
     */
    private byte[] truncateHash(byte[] keyBlock, byte[] iv, byte[] encryptedValue, int hMacSize, byte blockSize) {
        byte[] plaintextBuffer = aesTransform(keyBlock, iv, encryptedValue);
        return padTo(plaintextBuffer, hMacSize, (byte)0);
    }

    /**
     * A new cipher is built on every call from the key encryptors' chaining mode and block size
     * and kept in the cipher field; the output always has the input's length.
     */
    private byte[] aesTransform(byte[] deriveKeyBlock, byte[] plaintextSwap, byte[] input)
    {
        String keyEncryptors = this.encryptionInfo.getKeyEncryptors().getCipherChaining();
        this.cipher = CollectionUtil.createCipher(keyEncryptors, this.encryptionInfo.getKeyEncryptors().getBlockSize(), deriveKeyBlock,
            plaintextSwap);
        byte[] plaintextBuffer = new byte[input.length];
        this.cipher.transformBytes(input, 0, input.length, plaintextBuffer, 0);
        return plaintextBuffer;
    }

    /**
     * Computes H0 = hash(salt + password bytes), then spinCount rounds of H = hash(4-byte round
     * index + H); with spinCount 0 the result is just H0. A null password is hashed as an empty
     * one.
     */
    private byte[] iterateHash(String password, byte[] buffer,
        int spinCount) {

        // Hash the salt together with the password bytes.
        byte[] passwordBytes = TextEncoding.getInstance().getBytes((password != null) ? password : "");

        byte[] spinBuffer = hashConcat(this.hashAlgorithm, buffer, passwordBytes);

        // Pre-append 4 bytes of space to store the iterator values
        byte[] extendedBuffer = new byte[spinBuffer.length + 4];

        for (int i = 0; i < spinCount; i++) {
            // a. Iterator value - convert to bytes into first four bytes of the buffer
            ArrayUtil.putInt(/*value*/i, /*dest*/extendedBuffer, 0);

            // b. Hash the value, iterator and store the final value
            System.arraycopy(/*src*/spinBuffer, 0, /*dest*/extendedBuffer, 4, spinBuffer.length);
            spinBuffer = hashBytes(this.hashAlgorithm, extendedBuffer);
        }

        return spinBuffer;
    }
    /**
     * keyBits >> 3 turns bits into bytes, e.g. 256 gives a 32-byte key, padded with 54 where the
     * hash is shorter.
     */
    private byte[] deriveKeyBlock(byte[] keyBlock)
    {
        return hashAndTruncate(this.hashAlgorithm, this.salt, keyBlock,
            this.encryptionInfo.getKeyEncryptors().getKeyBits() >> 3, (byte) 54);
    }

    /**
     * Hashes first followed by second and fits the result to hMacSize, filling with the byte
     * passed as blockSize when the hash is shorter.
     */
    private static byte[] hashAndTruncate(Codec algorithm,
        byte[] first, byte[] second, int hMacSize, byte blockSize) {
        byte[] hash = hashConcat(algorithm, first, second);
        return padTo(hash, hMacSize, blockSize);
    }

    private static byte[] hashConcat(Codec algorithm,
        byte[] iterator, byte[] passwordBytes) {
        byte[] inputBuffer = new byte[iterator.length + passwordBytes.length];
        System.arraycopy(iterator, 0, inputBuffer, 0, iterator.length);
        System.arraycopy(passwordBytes, 0, inputBuffer, iterator.length, passwordBytes.length);

        return hashBytes(algorithm, inputBuffer);
    }

    /**
     * Returns exactly length bytes: the first min(length, buffer.length) from buffer and the rest
     * padByte; e.g. a 20-byte hash fitted to 32 gets 12 pad bytes, and fitted to 16 loses its last
     * 4.
     */
    private static byte[] padTo(byte[] buffer, int length, byte padByte) {
        byte[] outputBuffer = new byte[length];

        // Copy the input and fill the rest of the buffer with the pad byte
        for (int i = 0; i < length; ++i) {
            outputBuffer[i] = (i < Math.min(outputBuffer.length, buffer.length)) ? buffer[i] : padByte;
        }

        return outputBuffer;
    }

    /**
     * Feeds the whole buffer to the codec and reads back getCount bytes as the digest.
     */
    private static byte[] hashBytes(Codec algorithm, byte[] buffer) {
        algorithm.writeBytes(buffer, 0, buffer.length);

        byte[] genericHash = new byte[algorithm.getCount()];
        algorithm.readBytes(genericHash, 0);

        return genericHash;
    }

    private static byte[] digestStream(final Hmac hmac, OutputSink stream)
    {
        return hmac.apply(CollectionUtil.readAllBytes(stream));
    }

    /**
     * Parsed key data; set at the start of writeStart and read by every helper.
     */
    private KeyDataInfo encryptionInfo;
    /**
     * Holds the cipher from the latest aesTransform call.
     */
    private BlockCipher cipher;
    /**
     * Codec for the password, key block and verifier hashes.
     */
    private Codec hashAlgorithm;
    /**
     * Codec for the chunk IVs and integrity IVs.
     */
    private Codec keyHashAlgorithm;
    /**
     * Iterated password hash from initKeys, not the stored salt; every derived key depends on it.
     */
    private byte[] salt;
    /**
     * Fixed 8-byte block keys, shared by all instances; hashing each with the password hash or the
     * data salt gives separate keys or IVs for the verifier input, verifier hash, data key and the
     * two integrity values.
     */
    private static byte[] verifierInputBlock = new byte[] { (byte)0xfe, (byte)0xa7, (byte)0xd2, (byte)0x76, (byte)0x3b, (byte)0x4b, (byte)0x9e, (byte)0x79 };
    private static byte[] verifierValueBlock = new byte[] { (byte)0xd7, (byte)0xaa, (byte)0x0f, (byte)0x6d, (byte)0x30, (byte)0x61, (byte)0x34, (byte)0x4e };
    private static byte[] keyValueBlock = new byte[] { (byte)0x14, (byte)0x6e, (byte)0x0b, (byte)0xe7, (byte)0xab, (byte)0xac, (byte)0xd0, (byte)0xd6 };
    private static byte[] integrityKeyBlock = new byte[] { (byte)0x2B, (byte)0xdb, (byte)0xac, (byte)0x1C, (byte)0x61, (byte)0xb7, (byte)0xa1, (byte)0xAB };
    private static byte[] integrityValueBlock = new byte[] { (byte)0xa0, (byte)0x67, (byte)0x7f, (byte)0x02, (byte)0xb2, (byte)0x2c, (byte)0x84, (byte)0x33 };
}
