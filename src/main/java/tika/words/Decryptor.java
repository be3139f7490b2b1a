/*
 * Runs an RC4 keystream over the streams of a binary Word document and checks or writes the
 * password verifier that guards them. decrypt reads the encryption header from the named stream,
 * rebuilds the key from password and salt, and, if the decrypted verifier hash matches, runs the
 * keystream over the streams. createCipher fills the shared key fields (salt length, key length,
 * hash codec, secret key) that every block key is derived from, so checkPassword or
 * writePasswordVerifier must run before encryptStreams.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.ArrayUtil2;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FipsMode;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.OutputSink;
import tika.words.internal.RandomSource;
import tika.words.internal.Rc4Cipher;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

final class Decryptor {
    Decryptor() {
	encryptionVersion = 0x10001;
    }

    final void decrypt(OleNativeWriter container, String streamName, String password) throws Exception {
	ByteBuffer2 data = container.getStorage().readStream(streamName);
	StreamReader reader = new StreamReader(data);
	byte[] salt, iv, hash;
	// The leading int selects the layout: 0x10001 stores salt, verifier and verifier hash as three
	// 16-byte fields, while the other three versions skip one int and carry a binary header plus
	// verifier.
	encryptionVersion = reader.readInt();

	switch (encryptionVersion) {
	case 0x10001:
	    salt = reader.readBytes(16);
	    iv = reader.readBytes(16);
	    hash = reader.readBytes(16);
	    break;

	case 0x20002:
	case 0x20003:
	case 0x20004:
	    reader.readInt();
	    BinaryHeader header = new BinaryHeader(reader);

	    if (!isSupportedHeader(header))
		throw new IllegalStateException("Unsupported encryption parameters.");

	    EncryptionVerifier verifier = new EncryptionVerifier(reader, false);
	    salt = verifier.saltValue;
	    iv = verifier.iv;
	    hash = verifier.hashValue;
	    // Only this layout sets keySize; for 0x10001 it keeps its earlier value.
	    keySize = header.depth;
	    break;

	default:
	    throw new IllegalStateException("Unexpected encryption version.");
	}

	if (!checkPassword(salt, iv, hash, password))
	    throw new IncorrectPasswordException("The document password is incorrect.");

	// RC4 XORs a keystream, so applying the encryption path to encrypted data restores it.
	encryptStreams(container, streamName);
    }

    final void writePasswordVerifier(StreamWriter writer, String password) throws Exception {
	StringUtil.validate(password);

	writer.writeInt(0x10001);
	// Resetting keySize to 0 keeps deriveBlockKey from cutting the key to 40 bits.
	encryptionVersion = 0x10001;
	keySize = 0;
	writeVerifier(writer, password);
    }

    final void encrypt(OleNativeWriter container, String streamName) throws Exception {
	encryptStreams(container, streamName);
    }



    /**
     * The header must carry these fixed values, a 40- or 128-bit key and version 0xC, or decrypt
     * rejects it.
     */
    private static boolean isSupportedHeader(BinaryHeader header) {
	if (header.width != 0x6801 || header.height != 0x8004)
	    return false;

	// 128 bit or 40 bit key
	if (header.depth != 128 && header.depth != 40)
	    return false;

	if (header.version != 0xC)
	    return false;

	return true;
    }

    private void encryptStreams(OleNativeWriter container, String streamName) throws Exception {
	Rc4Cipher rc4 = new Rc4Cipher();
	// The named stream keeps its first 52 bytes plain, WordDocument its first 68 and Data none;
	// one cipher object serves all three, rekeyed from block 0 for each.
	encryptStream(rc4, container, streamName, 52);		// encrypt all but these 52 bytes...
	encryptStream(rc4, container, "WordDocument", 68);		// encrypt all but these 68 bytes...
	encryptStream(rc4, container, "Data", 0);				// no plain-text prefix here
    }

    private void encryptStream(Rc4Cipher rc4, OleNativeWriter container, String streamName, int plainTextLen) throws Exception {
	OutputSink output = container.getStorage().getStream(streamName);

	if (output == null)
	    return;

	// save the plain text
	byte[] plainText = new byte[plainTextLen];

	output.setPosition(0);
	output.read(plainText, 0, plainTextLen);

	// encrypt everything BUT the plain text
	encryptStreamBlocks(rc4, output);

	// insert plain text
	output.setPosition(0);
	// Writing the saved prefix back over the encrypted bytes leaves it readable, while the
	// keystream has still advanced over it.
	output.write(plainText, 0, plainTextLen);
    }

    private void encryptStreamBlocks(Rc4Cipher rc4, OutputSink output) throws Exception {
	if (output == null)
	    return;

	output.setPosition(0);
	int block = 0;

	deriveBlockKey(rc4, block);

	byte[] data = new byte[RC4_BLOCK_SIZE];
	int l = 0, read;

	while (l < output.getLength()) {
	    read = output.read(data, 0, RC4_BLOCK_SIZE);
	    rc4.cryptRangeInPlace(data, 0, read);

	    // Stepping back by the bytes just read makes the transformed chunk overwrite the original
	    // in place.
	    output.setPosition(output.getPosition() - read);
	    output.write(data, 0, read);

	    l += read;

	    // next chunk... (and update key)
	    if (l % BLKSIZE == 0) {
		// Every 512 bytes a fresh key is derived, e.g. after 32 chunks of 16 bytes l is 512 and
		// block 1 begins.
		block++;
		deriveBlockKey(rc4, block);
	    }
	}

	// reset stream pointer
	output.setPosition(0);
    }

    /**
     * Builds a block key from the first saltLength bytes of secretKey followed by the 4-byte block
     * number, hashes those saltLength + 4 bytes (9 for version 0x10001, 24 otherwise), and loads
     * the first 16 bytes of the result into the cipher.
     */
    private void deriveBlockKey(Rc4Cipher rc4, int block) {
	byte[] hash = new byte[keyLength];

	// (1) copy derived key
	ArrayUtil2.copy(secretKey, 0, hash, 0, saltLength);

	// (2) append block
	ArrayUtil2.copy(CollectionUtil.intToBytes(block), 0, hash, saltLength, 4);

	// (3) recompute
	byte[] key = CollectionUtil.computeHashRange(cipher, hash, 0, saltLength + 4);

        // (4) keep only the first 5 bytes if 40 bits
	if (keySize == 40) {
	    // For a 40-bit key every byte from index 5 on is zeroed, leaving 5 significant bytes.
	    for (int i = keySize / 8; i < key.length; i++)
		key[i] = (byte) 0;
	}

	// (set RC4 key accordingly - basically yields another
	// level of key derivation)
	rc4.setKeyRange(key, 0, RC4_BLOCK_SIZE);
    }

    private Rc4Cipher createCipher(String password, byte[] salt) {
	// A null password is treated as an empty one.
	byte[] pwd = TextEncoding.getInstance().getBytes(password == null ? "" : password);

	if (encryptionVersion == 0x10001) {
	    saltLength = 5;		// (0x10001 uses only 5 bytes here, instead of 20)
	    keyLength = RC4_BLOCK_SIZE;
	    cipher = FipsMode.createHash(8);

	    secretKey = CollectionUtil.computeHash(cipher, pwd);

	    // The password hash prefix and the salt are repeated HASH_ROUNDS times, 16 × (5 + 16) =
	    // 336 bytes, then hashed again into the secret key.
	    byte[] key = new byte[HASH_ROUNDS * (saltLength + RC4_BLOCK_SIZE)];
	    for (int i = 0; i < HASH_ROUNDS; i++) {
		ArrayUtil2.copy(secretKey, 0, key, i * (saltLength + RC4_BLOCK_SIZE), saltLength);
		ArrayUtil2.copy(salt, 0, key, i * (saltLength + RC4_BLOCK_SIZE) + saltLength, RC4_BLOCK_SIZE);
	    }

	    secretKey = CollectionUtil.computeHash(cipher, key);
	} else {
	    saltLength = 20;
	    keyLength = 24;
	    cipher = FipsMode.createHash(1);

	    byte[] key = new byte[salt.length + pwd.length];
	    System.arraycopy(salt, 0, key, 0, salt.length);
	    ArrayUtil2.copy(pwd, 0, key, salt.length, pwd.length);

	    secretKey = CollectionUtil.computeHash(cipher, key);
	}

	// setup RC4 cipher with initial secret key (block 0)
	Rc4Cipher rc4 = new Rc4Cipher();
	deriveBlockKey(rc4, 0);

	return rc4;
    }

    private boolean checkPassword(byte[] salt, byte[] iv, byte[] hash, String password) {
	// initialize RC4 cipher
        Rc4Cipher rc4 = createCipher(password, salt);

	// decrypt password hash
	rc4.cryptRangeInPlace(iv, 0, RC4_BLOCK_SIZE);
	// The keystream runs on from the verifier into the hash, so the verifier must be processed
	// first; the hash length comes from the codec.
	rc4.cryptRangeInPlace(hash, 0, cipher.getCount());

	// compare hashed password
	byte[] checkHash = CollectionUtil.computeHash(cipher, iv);
	// The password is right when the hash of the decrypted verifier matches the stored hash in its
	// first 16 bytes.
	return ArrayUtil.rangeEquals(checkHash, hash, RC4_BLOCK_SIZE);
    }

    private void writeVerifier(StreamWriter writer, String password) throws Exception {
	// generate random salt and verifier
	byte[] salt = randomBytes(16);
	byte[] verifier = randomBytes(16);

	// initialize RC4 algorithm, based on given password and salt
	Rc4Cipher rc4 = createCipher(password, salt);

	// encrypt verifier as well as hash
	byte[] encVerifier = new byte[RC4_BLOCK_SIZE];
	byte[] encHash = new byte[RC4_BLOCK_SIZE];

	rc4.crypt(verifier, encVerifier);
	rc4.crypt(CollectionUtil.computeHash(cipher, verifier), encHash);

	// write encrypted data
	writer.writeBytes(salt);
	writer.writeBytes(encVerifier);
	// The record is 48 bytes: salt, encrypted verifier and encrypted hash, 16 bytes each.
	writer.writeBytes(encHash);
    }

    private byte[] randomBytes(int length) {
	byte[] res = new byte[RC4_BLOCK_SIZE];

	random.nextBytes(res);
	return res;
    }

    private static final int RC4_BLOCK_SIZE = 0x10;		// block size is 128 bits

    private static final int BLKSIZE = 0x200;
    private static final int HASH_ROUNDS = 0x10;

    private int encryptionVersion;

    private RandomSource random = FipsMode.createRandom(3);
    private tika.words.internal.Codec cipher;
    private int keySize;
    private int saltLength;
    private int keyLength;
    private byte[] secretKey;
}
