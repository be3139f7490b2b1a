/*
 * Checks a document password against stored verifier data, decrypts protected streams in place,
 * and writes verifier data for new protection. unlockDocument reads the version and verifier
 * fields, then verifyKeyData asks createCipherState to derive a base key from the password and
 * salt. Only if the password matches does processStreams decrypt the encryption, WordDocument and
 * Data streams. The derived state (cipher, baseKey, prefixLength, keyLength, keyBits) is kept in
 * fields that applyBlockKey reads to build a fresh key for every 512-byte chunk, so a key
 * derivation must run before any stream is processed.
 */
package com.drarorel.tika.asp.words;

/// <summary>
/// Helper class for dealing with protected documents
/// </summary>
final class DocumentEncryption
{
    DocumentEncryption()
    {
        // A new instance starts on the 65537 derivation, so writeEncryptionInfo on a fresh object
        // uses it in createCipherState.
        this.encryptionVersion = 65537;
    }

    /// <summary>
    /// Determines the encryption parameters, validates the supplied password against that.
    /// </summary>
    final void unlockDocument(com.drarorel.tika.asp.words.internal.PackageKeyStream packageKeyStream, String encryptionStream, String password) throws Exception {
        com.drarorel.tika.asp.words.internal.ByteBuffer2 buffer = packageKeyStream.getRoot().getStream(encryptionStream);

        com.drarorel.tika.asp.words.internal.BinaryReader reader = new com.drarorel.tika.asp.words.internal.BinaryReader(buffer);

        // The version picks both the verifier layout read below and the key derivation that
        // createCipherState applies later.
        this.encryptionVersion = reader.readInt32();

        byte[] verifierSaltValue;
        byte[] verifierIV;
        byte[] verifierEncryptedVerifier;

        switch (this.encryptionVersion)
        {
            case 65537:
                {
                    // Three 16-byte fields are read back to back. keyBits is not set on this path,
                    // so it stays 0 on a new instance and applyBlockKey skips the 40-bit
                    // truncation.
                    verifierSaltValue = reader.readBytes(16);
                    verifierIV = reader.readBytes(16);
                    verifierEncryptedVerifier = reader.readBytes(16);
                }
                break;
            // These three versions share a header-based layout. The header's depth becomes
            // keyBits, and isSupportedHeader limits it to 40 or 128.
            case 131074:
            case 131075:
            case 131076:
                {
                    // This value is read and skipped.
                    reader.readInt32();
                    BinaryHeader encryptionHeader = new BinaryHeader(reader);

                    if (!isSupportedHeader(encryptionHeader))
                        throw new IllegalStateException("Unsupported encryption parameters.");

                    PasswordVerifier verifier = new PasswordVerifier(reader, false);

                    verifierSaltValue = verifier.saltValue;
                    verifierIV = verifier.iv;
                    verifierEncryptedVerifier = verifier.encryptedVerifierHash;

                    this.keyBits = encryptionHeader.depth;
                }
                break;
            default:
                throw new IllegalStateException("Unexpected encryption version.");
        }

        // The password is checked before any stream is touched, so a wrong password throws and
        // leaves every stream unchanged.
        if (!verifyKeyData(verifierSaltValue, verifierIV, verifierEncryptedVerifier, password))
            throw new IncorrectPasswordException("The document password is incorrect.");

        // Decryption uses the key state that createCipherState stored while verifying.
        processStreams(packageKeyStream, encryptionStream);
    }

    /// <summary>
    /// Creates the key verifier and writes it to the specified writer.
    /// </summary>
    final void writeEncryptionInfo(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer, String password) throws Exception {
        // Validates the password argument.
        com.drarorel.tika.asp.words.internal.StringUtil2.checkNotEmpty(password);

        // The value 65537 is always written, but createCipherState chooses the derivation from the
        // encryptionVersion field. That field holds 65537 only on a new instance or after
        // unlocking such a document.
        writer.writeInt(65537);
        writeKeyVerifier(writer, password);
    }

    /// <summary>
    /// Decrypts the document streams.
    /// </summary>
    final void decryptStreams(com.drarorel.tika.asp.words.internal.PackageKeyStream packageKeyStream, String encryptionStream) throws Exception {
        // This relies on baseKey and the related fields left by an earlier unlockDocument or
        // writeEncryptionInfo call.
        processStreams(packageKeyStream, encryptionStream);
    }

    /// <summary>
    /// Checks whether the encryption header parameters are supported.
    /// </summary>
    private static boolean isSupportedHeader(BinaryHeader header)
    {
        // All four header fields must match, and both 40- and 128-bit depths are accepted.
        if (header.width == 0x6801 && header.height == 0x8004 && (header.depth == 128 || header.depth == 40) && header.version == 12)
        {
            return true;
        }

        return false;
    }

    /// <summary>
    /// Decrypts the encryption stream, the "WordDocument" stream and the "Data" stream.
    /// </summary>
    private void processStreams(com.drarorel.tika.asp.words.internal.PackageKeyStream packageKeyStream, String encryptionStream) throws Exception {
        // One cipher object serves all three streams. processStreamData re-keys it to block 0 at
        // the start of each stream, so each stream's key stream starts from the beginning.
        com.drarorel.tika.asp.words.internal.Rc4Cipher rc4Cipher = new com.drarorel.tika.asp.words.internal.Rc4Cipher();

        // The last argument is the number of leading bytes left as they were: 52 for the
        // encryption stream, 68 for WordDocument, and none for Data.
        processStream(rc4Cipher, packageKeyStream, encryptionStream, 52);
        processStream(rc4Cipher, packageKeyStream, "WordDocument", 68);
        processStream(rc4Cipher, packageKeyStream, "Data", 0);
    }

    private void processStream(com.drarorel.tika.asp.words.internal.Rc4Cipher rc4Cipher, com.drarorel.tika.asp.words.internal.PackageKeyStream packageKeyStream, String streamName, int noEncryptIntCount) throws Exception {
        com.drarorel.tika.asp.words.internal.InputSource inputStream;
        // A missing stream is skipped, so a package without a Data stream still processes the
        // other two.
        if ((inputStream = packageKeyStream.getRoot().getStream(streamName)) == null)
            return;

        byte[] noEncryptBytes = new byte[noEncryptIntCount];

        // Preserve unencrypted data that should not be touched.
        inputStream.setPosition(0);
        // The leading bytes are saved because processStreamData transforms the whole stream from
        // position 0. The key stream still advances over them, so chunk boundaries stay aligned to
        // the stream start.
        inputStream.read(noEncryptBytes, 0, noEncryptBytes.length);

        // Decrypt rest of the data as a binary data
        processStreamData(rc4Cipher, inputStream);

        // Recover unencrypted data
        inputStream.setPosition(0);
        // Writing the saved bytes back undoes the transform on the header. For WordDocument, 68
        // bytes are restored after the full stream was processed.
        inputStream.write(noEncryptBytes, 0, noEncryptBytes.length);
    }

    private void processStreamData(com.drarorel.tika.asp.words.internal.Rc4Cipher rc4Cipher, com.drarorel.tika.asp.words.internal.InputSource streamToEncrypt) throws Exception {
        if (streamToEncrypt == null)
            return;

        // The block key changes every 512 bytes.
        final int CHUNK_SIZE = 0x200;

        streamToEncrypt.setPosition(0);

        byte[] bytes = new byte[16];
        int blockNumber = 0;

        applyBlockKey(rc4Cipher, blockNumber);

        // A read may return fewer than 16 bytes at the end of the stream; only that many are
        // transformed and written back.
        for (int encryptedBytes = 0; encryptedBytes < streamToEncrypt.length(); )
        {
            int bytesToEncrypt = streamToEncrypt.read(bytes, 0, 16);
            rc4Cipher.transformInPlace(bytes, 0, bytesToEncrypt);

            // The position steps back over the bytes just read so their transformed form
            // overwrites them in place.
            streamToEncrypt.setPosition(streamToEncrypt.position() - bytesToEncrypt);
            streamToEncrypt.write(bytes, 0, bytesToEncrypt);

            encryptedBytes += bytesToEncrypt;
            // After 32 reads of 16 bytes, encryptedBytes reaches 512, so blockNumber becomes 1 and
            // the cipher is re-keyed. The next change comes at 1024, with block 2.
            if (encryptedBytes % CHUNK_SIZE == 0)
            {
                blockNumber++;
                applyBlockKey(rc4Cipher, blockNumber);
            }
        }

        // The stream is rewound so callers find it at its start.
        streamToEncrypt.setPosition(0);
    }

    private void applyBlockKey(com.drarorel.tika.asp.words.internal.Rc4Cipher rc4Cipher, int block) {
        // The block key input is prefixLength bytes of the base key followed by the 4 bytes of the
        // block number. That is 5+4 bytes for version 65537 and 20+4 for the others, and only
        // those bytes are hashed.
        byte[] blockKey = new byte[this.keyLength];
        com.drarorel.tika.asp.words.internal.ArrayUtil.copy(this.baseKey, 0, blockKey, 0, this.prefixLength);
        com.drarorel.tika.asp.words.internal.ArrayUtil.copy(com.drarorel.tika.asp.words.internal.NodeUtils.toBytes(block), 0, blockKey, this.prefixLength, 4);
        blockKey = com.drarorel.tika.asp.words.internal.CryptoUtils.computeHash(this.cipher, blockKey, 0, this.prefixLength + 4);

        // 40 most significant bits only.
        if (this.keyBits == 40)
        {
            // With keyBits 40, every byte from index 5 onward is zeroed, so only the first 5 hash
            // bytes vary.
            for (int i = this.keyBits / 8; i < blockKey.length; i++)
                blockKey[i] = 0;
        }

        // Only the first 16 bytes of the hashed block key seed the cipher.
        rc4Cipher.initKey(blockKey, 0, 16);
    }

    private com.drarorel.tika.asp.words.internal.Rc4Cipher createCipherState(String password, byte[] saltValue) {
        final int KEY_LENGTH = 16;

        // A null password is treated as empty.
        byte[] passwordBytes = com.drarorel.tika.asp.words.internal.Encodings.getDefault().getBytes((password == null) ? "" : password);

        if (this.encryptionVersion == 65537)
        {
            this.prefixLength = 5;
            this.keyLength = KEY_LENGTH;

            this.cipher = com.drarorel.tika.asp.words.internal.CryptoUtils.createHash(8);

            this.baseKey = com.drarorel.tika.asp.words.internal.CryptoUtils.computeHash(this.cipher, passwordBytes);

            // The buffer holds 16 repetitions of 21 bytes (5 base-key bytes plus 16 salt bytes),
            // 336 bytes in all, and hashing it gives the final base key.
            int digestBufferLength = (KEY_LENGTH + 5) * 16;
            byte[] digestBuffer = new byte[digestBufferLength];
            for (int input = 0; input < KEY_LENGTH; input++)
            {
                // First 5 bytes of the base key.
                com.drarorel.tika.asp.words.internal.ArrayUtil.copy(this.baseKey, 0, digestBuffer, input * (KEY_LENGTH + 5), 5);

                // salt
                com.drarorel.tika.asp.words.internal.ArrayUtil.copy(saltValue, 0, digestBuffer, input * (KEY_LENGTH + 5) + 5, KEY_LENGTH);
            }

            this.baseKey = com.drarorel.tika.asp.words.internal.CryptoUtils.computeHash(this.cipher, digestBuffer);
        }
        else
        {
            // For the header-based versions, the base key is the hash of the salt followed by the
            // password bytes.
            this.prefixLength = KEY_LENGTH + 4;
            this.keyLength = 24;
            this.cipher = com.drarorel.tika.asp.words.internal.CryptoUtils.createHash(1);

            byte[] input = new byte[saltValue.length + passwordBytes.length];
            System.arraycopy(saltValue, 0, input, 0, saltValue.length);
            com.drarorel.tika.asp.words.internal.ArrayUtil.copy(passwordBytes, 0, input, saltValue.length, passwordBytes.length);

            this.baseKey = com.drarorel.tika.asp.words.internal.CryptoUtils.computeHash(this.cipher, input);
        }

        com.drarorel.tika.asp.words.internal.Rc4Cipher rc4Cipher = new com.drarorel.tika.asp.words.internal.Rc4Cipher();
        // The cipher is keyed for block 0 so the verifier can be processed right away.
        applyBlockKey(rc4Cipher, 0);

        return rc4Cipher;
    }

    /// <summary>
    /// Verifies the password against the stored verifier data.
    /// </summary>
    private boolean verifyKeyData(byte[] saltValue, byte[] iv, byte[] encryptedVerifierHash, String password) {
        final int KEY_LENGTH = 16;

        com.drarorel.tika.asp.words.internal.Rc4Cipher rc4Cipher = createCipherState(password, saltValue);

        // input and verifierEncrypted are the same arrays as iv and encryptedVerifierHash, so both
        // are decrypted in place by one running key stream: first 16 bytes of iv, then the
        // verifier bytes.
        byte[] input = iv;
        rc4Cipher.transformInPlace(input, 0, KEY_LENGTH);
        byte[] verifierEncrypted = encryptedVerifierHash;
        rc4Cipher.transformInPlace(verifierEncrypted, 0, this.cipher.available());
        byte[] verifier = com.drarorel.tika.asp.words.internal.CryptoUtils.computeHash(this.cipher, iv);

        // The password is accepted when the hash of the decrypted iv equals the first 16 bytes of
        // the decrypted verifier hash.
        return com.drarorel.tika.asp.words.internal.ArrayUtils.areEqual(verifier, encryptedVerifierHash, KEY_LENGTH);
    }

    /// <summary>
    /// Creates a random salt and verifier and writes them out.
    /// </summary>
    private void writeKeyVerifier(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer, String password) throws Exception {
        final int SALT_LENGTH = 16;

        byte[] saltValue = generateRandomBytes(SALT_LENGTH);
        byte[] iv = generateRandomBytes(SALT_LENGTH);

        // This also stores the key state in fields, which a later decryptStreams call uses.
        com.drarorel.tika.asp.words.internal.Rc4Cipher rc4Cipher = createCipherState(password, saltValue);

        byte[] saltValueEncrypted = new byte[SALT_LENGTH];
        byte[] ivEncrypted = new byte[SALT_LENGTH];

        // Encryption key is the result of the block_number=0 derivation.
        rc4Cipher.transform(iv, saltValueEncrypted);
        // The same cipher keeps running after the iv, so the iv hash is encrypted with the next
        // key-stream bytes. This matches the order in which verifyKeyData decrypts them.
        rc4Cipher.transform(com.drarorel.tika.asp.words.internal.CryptoUtils.computeHash(this.cipher, iv), ivEncrypted);

        // Salt, iv and the verifier for the key.
        writer.writeBytes(saltValue);
        // saltValueEncrypted holds the encrypted iv, and ivEncrypted holds the encrypted hash of
        // the iv.
        writer.writeBytes(saltValueEncrypted);
        writer.writeBytes(ivEncrypted);
    }

    private byte[] generateRandomBytes(int count) {
        final int saltLength = 16;

        // The array length is fixed at 16.
        byte[] salt = new byte[saltLength];
        this.random.nextBytes(salt);

        return salt;
    }

    private com.drarorel.tika.asp.words.internal.RandomSource random = com.drarorel.tika.asp.words.internal.CryptoUtils.createRandom(3);
    private int encryptionVersion;
    private byte[] baseKey;
    /**
     * keyBits is set only on the header-based unlock path.
     */
    private int keyBits;
    private com.drarorel.tika.asp.words.internal.StreamBuffer cipher;
    private int prefixLength;
    private int keyLength;
}
