/*
 * Decrypts an encrypted document stream. insertRange parses the encryption descriptor, hashes the
 * password into secretKey, checks the password against the verifier fields, checks an HMAC over
 * infoStream, and then decrypts infoStream into dataStream one segment at a time. Every key,
 * verifier and IV is built the same way: a salt joined with an eight-byte block constant is
 * hashed, fitted to a size, and optionally run through cipherBlock. The descriptor, both hash
 * providers and secretKey are instance fields shared by all helpers, so initKeys must run after
 * the descriptor is read and before any key is derived.
 */
package com.drarorel.tika.asp.words;

final class AgileDecryptor implements RangeEditor {
    @Override
    public final void insertRange(com.drarorel.tika.asp.words.internal.InputSource container, com.drarorel.tika.asp.words.internal.InputSource infoStream, com.drarorel.tika.asp.words.internal.InputSource dataStream, String password) throws Exception {
        // Parsing starts at offset 8, so the first eight bytes of the container are skipped and
        // not parsed here.
        container.setPosition(8L);

        com.drarorel.tika.asp.words.internal.BinaryReader reader = new com.drarorel.tika.asp.words.internal.BinaryReader(container);
        encryptionInfo = new EncryptionDescriptor(reader);
        // Only the exact name "AES" is accepted; any other name, including null, fails before any
        // hashing.
        if (!"AES".equals(encryptionInfo.getEncryptedKey().getCipherAlgorithm())) {
            throw new IllegalStateException("Unsupported cipher algorithm.");
        }

        String algorithm = encryptionInfo.getEncryptedKey().getHashAlgorithm();
        // The key-data hash algorithm drives password hashing and key derivation, while the
        // descriptor's own hash algorithm drives the IV derivation in decryptStream and
        // verifyIntegrity.
        initKeys(password, algorithm, encryptionInfo.getHashAlgorithm());

        // The password is checked before integrity, because the HMAC key can only be recovered
        // with the right secretKey.
        if (!verifyPassword()) {
            throw new IncorrectPasswordException("The document password is incorrect.");
        } else if (!verifyIntegrity(infoStream)) {
            throw new FileCorruptedException("The document integrity is failed.");
        }

        // This is the same intermediate key that verifyIntegrity derives, and it becomes the key
        // for every segment.
        byte[] key = deriveBlockKey(encryptionInfo.getEncryptedKey().getSaltValue(), encryptionInfo.getEncryptedKey().getEncryptedKey(), keyDataBlock);
        decryptStream(infoStream, dataStream, key);
    }

    @Override
    public final void removeRange(com.drarorel.tika.asp.words.internal.InputSource container, com.drarorel.tika.asp.words.internal.InputSource infoStream, com.drarorel.tika.asp.words.internal.InputSource dataStream, String subtype) {
        // Only the decrypting direction is implemented, so this always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * encryptionInfo must already be parsed, because the salt and spin count come from its key
     * descriptor.
     */
    private void initKeys(String password, String keyDataHashAlgorithm, String hmacHashAlgorithm) {
        hashDigest = com.drarorel.tika.asp.words.internal.CryptoUtils.createHash(keyDataHashAlgorithm);
        keyDigest = com.drarorel.tika.asp.words.internal.CryptoUtils.createHash(hmacHashAlgorithm);
        secretKey = hashPassword(password, encryptionInfo.getEncryptedKey().getSaltValue(), encryptionInfo.getEncryptedKey().getSpinCount());
    }

    private void decryptStream(com.drarorel.tika.asp.words.internal.InputSource srcStm, com.drarorel.tika.asp.words.internal.InputSource dstStm, byte[] keyValue) throws Exception {
        // Both streams are rewound so that the eight-byte plaintext size prefix is read first,
        // whatever earlier reads did.
        srcStm.setPosition(0L);
        dstStm.setPosition(0L);

        com.drarorel.tika.asp.words.internal.BinaryReader reader = new com.drarorel.tika.asp.words.internal.BinaryReader(srcStm);
        long msgSize = reader.readInt64();

        // The destination is sized up front with roundUp(msgSize, 512) and cut back to exactly
        // msgSize after the loop, so decrypted bytes past the real content are discarded.
        dstStm.setLength(com.drarorel.tika.asp.words.internal.DoubleUtil.roundUp(msgSize, 512));

        byte[] buf = new byte[4096];
        // Segments are 4096 bytes, counted from the position after the size prefix and numbered
        // from 0; e.g. 10000 remaining bytes give segments 0, 1 and 2 of 4096, 4096 and 1808
        // bytes.
        for (int index = 0; srcStm.position() < srcStm.length(); index++) {
            int count = Math.min((int) (srcStm.length() - srcStm.position()), 4096);
            srcStm.read(buf, 0, count);

            // Each segment's IV is the hash of the descriptor salt joined with the segment index
            // bytes, padded with 0x36 or truncated to the block size, so each segment is decrypted
            // on its own.
            byte[] iv = hashIterated(keyDigest, encryptionInfo.getSaltValue(), com.drarorel.tika.asp.words.internal.NodeUtils.toBytes(index), encryptionInfo.getBlockSize(), (byte) 0x36);
            // The whole buffer is transformed, but only the first count bytes of the result are
            // written.
            byte[] bd = cipherBlock(keyValue, iv, buf);

            dstStm.write(bd, 0, count);
        }

        dstStm.setLength(msgSize);
        // Rewound so the caller reads the plaintext from the start.
        dstStm.setPosition(0L);
    }

    /**
     * The password is accepted when the digest of the decrypted verifier input equals the
     * decrypted verifier hash value, zero-sized to the hash length.
     */
    private boolean verifyPassword() {
        // Both verifier fields are decrypted with keys built from secretKey and their own block
        // constant, using the key-data salt as the IV.
        byte[] bytVecBM = deriveBlockKey(encryptionInfo.getEncryptedKey().getSaltValue(), encryptionInfo.getEncryptedKey().getVerifierHashInput(), verifierInputBlock);
        byte[] bytVecCM1 = digest(hashDigest, bytVecBM);
        byte[] bytVecBM3 = deriveBlockKey(encryptionInfo.getEncryptedKey().getSaltValue(), encryptionInfo.getEncryptedKey().getVerifierHashValue(), verifierValueBlock);
        // E.g. a 32-byte decrypted value with a hashSize of 20 keeps only its first 20 bytes
        // before the comparison.
        byte[] bytVecCM2 = padBytes(bytVecBM3, encryptionInfo.getEncryptedKey().getHashSize(), (byte) 0x0);

        return com.drarorel.tika.asp.words.internal.ArrayUtils.areEqual(bytVecCM1, bytVecCM2);
    }

    /**
     * Recomputes the HMAC over infoStream and compares it with the stored value; the HMAC key and
     * the stored value are both decrypted with the intermediate key, using IVs built from the
     * descriptor salt and a block constant.
     */
    private boolean verifyIntegrity(com.drarorel.tika.asp.words.internal.InputSource infoStream) {
        byte[] verifierSalt = encryptionInfo.getEncryptedKey().getSaltValue();
        byte[] iv1 = encryptionInfo.getSaltValue();
        int hashSize = encryptionInfo.getHashSize();
        int blockSize = encryptionInfo.getBlockSize();

        byte[] intermediateKey = deriveBlockKey(verifierSalt, encryptionInfo.getEncryptedKey().getEncryptedKey(), keyDataBlock);
        // These IVs use a 0x0 fill, unlike the 0x36 fill of the segment IVs; each is padded or cut
        // to blockSize.
        byte[] iv1_2 = hashIterated(keyDigest, iv1, integrityInputBlock, blockSize, (byte) 0x0);
        com.drarorel.tika.asp.words.internal.ByteBuffer3 hmac = com.drarorel.tika.asp.words.internal.CryptoUtils.createHmac(encryptionInfo.getHashAlgorithm());
        // The decrypted HMAC key, cut to hashSize, is written into hmac before the stream is
        // hashed.
        hmac.write(hashAndPad(intermediateKey, iv1_2, encryptionInfo.getEncryptedHmacKey(), hashSize, (byte) 0x0));

        byte[] actual = digestStream(hmac, infoStream);
        byte[] iv2 = hashIterated(keyDigest, iv1, integrityValueBlock, blockSize, (byte) 0x0);
        byte[] expected = hashAndPad(intermediateKey, iv2, encryptionInfo.getEncryptedHmacValue(), hashSize, (byte) 0x0);

        return com.drarorel.tika.asp.words.internal.ArrayUtils.areEqual(actual, expected);
    }

    /**
     * Works in two steps: a key is made from secretKey hashed with blockKey and sized to
     * keyBits/8, and then encryptedBlock is decrypted with that key, using salt as the IV.
     */
    private byte[] deriveBlockKey(byte[] salt, byte[] encryptedBlock, byte[] blockKey) {
        byte[] intermediateKey = deriveKeyFor(blockKey);
        return cipherBlock(intermediateKey, salt, encryptedBlock);
    }

    // The fill byte argument is not used; padding is always zero here.
    private byte[] hashAndPad(byte[] key, byte[] iv1, byte[] value, int hashSize, byte hashByte) {
        return padBytes(cipherBlock(key, iv1, value), hashSize, (byte) 0x0);
    }

    /**
     * The chaining mode and block size come from the key descriptor, and the output is the same
     * length as the input.
     */
    private byte[] cipherBlock(byte[] key, byte[] iv, byte[] buffer) {
        cipher = com.drarorel.tika.asp.words.internal.NodeUtils.createCipher(encryptionInfo.getEncryptedKey().getCipherChaining(), encryptionInfo.getEncryptedKey().getBlockSize(), key, iv);
        byte[] result = new byte[buffer.length];
        cipher.transformBlock(buffer, 0, buffer.length, result, 0);
        return result;
    }

    /**
     * Hashes the salt followed by the password bytes, then runs spins rounds, each hashing a
     * four-byte round counter followed by the previous hash; a spins of 0 returns the first hash,
     * and a null password is hashed as an empty string.
     */
    private byte[] hashPassword(String password, byte[] salt, int spins) {
        byte[] pwBytes = com.drarorel.tika.asp.words.internal.Encodings.getDefault().getBytes(password != null ? password : "");
        byte[] hash = hashConcat(hashDigest, salt, pwBytes);
        // The buffer is reused in every round, which assumes each digest has the same length as
        // the first.
        byte[] buffer = new byte[hash.length + 4];

        for (int index = 0; index < spins; index++) {
            com.drarorel.tika.asp.words.internal.ArrayUtils.writeInt(index, buffer, 0);
            System.arraycopy(hash, 0, buffer, 4, hash.length);
            hash = digest(hashDigest, buffer);
        }

        return hash;
    }

    private byte[] deriveKeyFor(byte[] blockKey) {
        // The key size in bytes is keyBits shifted right by 3, so 256 bits gives 32 bytes; a
        // shorter hash is filled out with 0x36.
        return hashIterated(hashDigest, secretKey, blockKey, encryptionInfo.getEncryptedKey().getKeyBits() >> 3, (byte) 0x36);
    }

    /**
     * Hashes salt followed by blockKey and fits the digest to size bytes using the fill byte.
     */
    private static byte[] hashIterated(com.drarorel.tika.asp.words.internal.StreamBuffer hashProvider, byte[] salt, byte[] blockKey, int size, byte fill) {
        byte[] input = hashConcat(hashProvider, salt, blockKey);
        return padBytes(input, size, fill);
    }

    private static byte[] hashConcat(com.drarorel.tika.asp.words.internal.StreamBuffer hashProvider, byte[] a, byte[] b) {
        byte[] combined = new byte[a.length + b.length];
        System.arraycopy(a, 0, combined, 0, a.length);
        System.arraycopy(b, 0, combined, a.length, b.length);
        return digest(hashProvider, combined);
    }

    /**
     * Copies the first size bytes and fills the rest; e.g. a 20-byte input at size 16 keeps bytes
     * 0 to 15, and at size 32 gets 12 fill bytes appended.
     */
    private static byte[] padBytes(byte[] input, int size, byte fill) {
        byte[] output = new byte[size];
        for (int index = 0; index < size; index++) {
            output[index] = index < Math.min(size, input.length) ? input[index] : fill;
        }
        return output;
    }

    /**
     * Writes the data into the provider and reads back as many bytes as it reports available,
     * taking those bytes as the digest.
     */
    private static byte[] digest(com.drarorel.tika.asp.words.internal.StreamBuffer hashProvider, byte[] data) {
        hashProvider.write(data, 0, data.length);
        byte[] result = new byte[hashProvider.available()];
        hashProvider.read(result, 0);
        return result;
    }

    private static byte[] digestStream(com.drarorel.tika.asp.words.internal.ByteBuffer3 digest, com.drarorel.tika.asp.words.internal.InputSource infoStream) {
        return digest.computeHash(com.drarorel.tika.asp.words.internal.InputSource.toInputStream(infoStream));
    }

    /**
     * Set by insertRange and read by every helper, so no helper can run before it is parsed.
     */
    private EncryptionDescriptor encryptionInfo;
    private com.drarorel.tika.asp.words.internal.StreamBuffer hashDigest;
    private com.drarorel.tika.asp.words.internal.StreamBuffer keyDigest;
    /**
     * Overwritten by each cipherBlock call.
     */
    private com.drarorel.tika.asp.words.internal.CipherTransform cipher;
    /**
     * The iterated password hash from which every derived key starts.
     */
    private byte[] secretKey;

    /**
     * The first three constants are hashed with secretKey into the keys for the verifier input,
     * the verifier value and the key data.
     */
    private static byte[] verifierInputBlock = new byte[]{(byte) 0xd7, (byte) 0xaa, (byte) 0x0f, (byte) 0x6d, (byte) 0x30, (byte) 0x61, (byte) 0x34, (byte) 0x4e};
    private static byte[] verifierValueBlock = new byte[]{(byte) 0xfe, (byte) 0xa7, (byte) 0xd2, (byte) 0x76, (byte) 0x3b, (byte) 0x4b, (byte) 0x9e, (byte) 0x79};
    private static byte[] keyDataBlock = new byte[]{(byte) 0x14, (byte) 0x6e, (byte) 0x0b, (byte) 0xe7, (byte) 0xab, (byte) 0xac, (byte) 0xd0, (byte) 0xd6};
    /**
     * These two constants are hashed with the descriptor salt into the IVs that decrypt the HMAC
     * key and the HMAC value.
     */
    private static byte[] integrityInputBlock = new byte[]{(byte) 0x5f, (byte) 0xb2, (byte) 0xad, (byte) 0x01, (byte) 0x0c, (byte) 0xb9, (byte) 0xe1, (byte) 0xf6};
    private static byte[] integrityValueBlock = new byte[]{(byte) 0xa0, (byte) 0x67, (byte) 0x7f, (byte) 0x02, (byte) 0xb2, (byte) 0x2c, (byte) 0x84, (byte) 0x33};
}
