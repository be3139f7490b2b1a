/*
 * Turns a password into a key and uses it either to decrypt or to encrypt a stream. insertRange
 * parses an encryption header and verifier from source, checks the password and transforms output
 * into compoundOutput with a decryptor. removeRange writes a fixed header and a new verifier into
 * source, then encrypts output into compoundOutput behind an 8-byte length prefix. Both paths
 * derive the key through deriveKey, which runs hashPassword and xorPad over one StreamBuffer. Both
 * also pass the verifier bytes through decryptBytes in the same order, so the two paths must
 * change together. The random field supplies the salt and verifier bytes for the encrypting path.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtil;
import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CryptoUtils;
import com.drarorel.tika.asp.words.internal.Decryptor;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RandomSource;
import com.drarorel.tika.asp.words.internal.StreamBuffer;

final class CryptoApiEncryptor implements RangeEditor
{
	@Override
	public final void insertRange(InputSource source, InputSource output, InputSource compoundOutput, String password) throws Exception
	{
		// The header reader starts after the first 8 bytes of source, and BinaryHeader then
		// PasswordVerifier consume the fields that follow, in that order.
		source.setPosition(8L);
		BinaryReader reader = new BinaryReader(source);
		BinaryHeader header = new BinaryHeader(reader);
		PasswordVerifier verifier = new PasswordVerifier(reader, true);
		validateEncryptionInfo(header);
		
		StreamBuffer buffer = CryptoUtils.createHash(1);
		// header.depth gives the key size in bits, so a value of 128 yields a 16-byte key.
		byte[] key = deriveKey(header.depth, buffer, password, verifier.saltValue);
		Decryptor decryptor = Decryptor.createDecryptor(key);
		// A wrong password throws IncorrectPasswordException here, before any content is
		// transformed.
		verifyPassword(decryptor, verifier);
		transformStream(decryptor, output, compoundOutput);
	}

	@Override
	public final void removeRange(InputSource source, InputSource output, InputSource compoundOutput, String password) throws Exception
	{
		LittleEndianWriter writer = new LittleEndianWriter(source);
		// The header goes into source, not output; output only holds the plain content that is
		// about to be encrypted.
		writeEncryptionHeader(writer);
		int encryptionKeySize = 128;
		StreamBuffer buffer = CryptoUtils.createHash(1);
		byte[] salt = randomBytes(16);
		byte[] key = deriveKey(encryptionKeySize, buffer, password, salt);
		Decryptor encryptor = Decryptor.createEncryptor(key);
		
		// The verifier is encrypted with the same encryptor that later transforms the content, and
		// it is written directly after the header.
		PasswordVerifier verifier = createKeyData(encryptor, salt);
		verifier.write(writer);
		
		transformStreamAligned(encryptor, output, compoundOutput);
	}
	
	private static void validateEncryptionInfo(BinaryHeader header) throws Exception
	{
		// Only the exact values checked below are accepted; any other header fails with
		// IllegalStateException before a key is derived.
		if (header.version != 36)
		{
			throw new IllegalStateException("Unexpected encryption flags.");
		}

		if (header.width != 26126 && header.width != 26127 && header.width != 26128)
		{
			throw new IllegalStateException("Unexpected encryption algorithm id.");
		}

		if (header.height != 32772)
		{
			throw new IllegalStateException("Unexpected encryption algorithm hash id.");
		}
	}
	
	private static void verifyPassword(Decryptor decryptor, PasswordVerifier verifier) throws Exception
	{
		// The iv field holds the encrypted verifier bytes, as createKeyData stores them, and is
		// decrypted before the encrypted hash, in the same order createKeyData encrypted them.
		byte[] verifierValue = decryptBytes(decryptor, verifier.iv, 0, verifier.iv.length);

		byte[] clearBytes = decryptBytes(decryptor, verifier.encryptedVerifierHash,
			0, verifier.encryptedVerifierHash.length);
		byte[] hash = NodeUtils.hash(1, verifierValue);

		// Only the first hashSize bytes are compared, so the zero tail that createKeyData leaves
		// in the 32-byte buffer is ignored.
		if (!ArrayUtils.areEqual(clearBytes, hash, verifier.hashSize))
		{
			throw new IncorrectPasswordException("The document password is incorrect.");
		}
	}
	
	private static void transformStream(Decryptor decryptor, InputSource source, InputSource output) throws Exception
	{
		source.setPosition(0L);
		output.setPosition(0L);
		BinaryReader reader = new BinaryReader(source);
		long length = reader.getBaseStream().length();
		// The output is grown to a multiple of 512 for the transform and then cut back to the
		// input length; for 1000 input bytes it is first set to 1024, then to 1000.
		output.setLength(DoubleUtil.roundUp(length, 512));
		decryptor.transform(source, output);
		output.setLength(length);
		source.setPosition(0L);
		output.setPosition(0L);
	}
	
	private PasswordVerifier createKeyData(Decryptor decryptor, byte[] salt) throws Exception
	{
		// These are 16 random verifier bytes, and their hash is the value verifyPassword later
		// recomputes and compares.
		byte[] verifierBytes = randomBytes(16);
		byte[] hash = NodeUtils.hash(1, verifierBytes);
		// The digest goes into a zeroed 32-byte buffer; hashSize records the digest length and
		// any tail stays zero.
		byte[] verifierHash = new byte[32];
		System.arraycopy(hash, 0, verifierHash, 0, hash.length);
		PasswordVerifier verifier = new PasswordVerifier();
		verifier.saltValue = salt;
		verifier.saltSize = 16;
		verifier.hashSize = hash.length;
		verifier.iv = decryptBytes(decryptor, verifierBytes, 0, verifierBytes.length);
		verifier.encryptedVerifierHash = decryptBytes(decryptor, verifierHash, 0, verifierHash.length);
		return verifier;
	}
	
	private static void writeEncryptionHeader(LittleEndianWriter h) throws Exception
	{
		// Among these ints are 36, 26126 and 32772, values validateEncryptionInfo accepts when
		// reading, and 128, the key size removeRange derives with.
		h.writeInt(131076);
		h.writeInt(36);
		h.writeInt(140);
		h.writeInt(36);
		h.writeInt(0);
		h.writeInt(26126);
		h.writeInt(32772);
		h.writeInt(128);
		h.writeInt(24);
		h.writeInt(0);
		h.writeInt(0);
		Utf16Strings.writeString("Microsoft Enhanced RSA and AES Cryptographic Provider", h);
	}
	
	private static void transformStreamAligned(Decryptor decryptor, InputSource source, InputSource output) throws Exception
	{
		source.setPosition(0L);
		output.setPosition(0L);
		long streamLength = source.length();
		// The source itself is lengthened to a multiple of 16 before the transform, and its
		// original length is written first as an 8-byte value; for 1000 bytes the source becomes
		// 1008 and the output 1016.
		source.setLength(DoubleUtil.roundUp(streamLength, 16));
		LittleEndianWriter writer = new LittleEndianWriter(output);
		writer.writeInt64(streamLength);
		output.setLength(DoubleUtil.roundUp(streamLength, 16) + 8L);
		decryptor.transform(source, output);
		source.setPosition(0L);
		output.setPosition(0L);
	}
	
	// Builds the key from the password hash XOR-padded with 0x36 and 0x5C, truncated to the key size.
	private static byte[] deriveKey(int keySize, StreamBuffer buffer, String password, byte[] salt)
	{
		byte[] passwordHash = hashPassword(buffer, password, salt);
		byte[] paddedPassword1 = xorPad(buffer, (byte)54, passwordHash);
		byte[] paddedPassword2 = xorPad(buffer, (byte) 92, passwordHash);
		byte[] combined = new byte[paddedPassword1.length + paddedPassword2.length];
		System.arraycopy(paddedPassword1, 0, combined, 0, paddedPassword1.length);
		System.arraycopy(paddedPassword2, 0, combined, paddedPassword1.length, paddedPassword2.length);
		// The key is keySize / 8 bytes taken from the front of the two concatenated hashes; a
		// keySize of 128 gives 16 bytes, all from the first hash when that digest has at least 16
		// bytes.
		byte[] key = new byte[keySize / 8];
		ArrayUtil.copy(combined, 0, key, 0, key.length);
		return key;
	}
	
	// Salted password hash, re-hashed 50000 times with the iteration counter prepended.
	private static byte[] hashPassword(StreamBuffer buffer, String password, byte[] salt)
	{
		byte[] hashedPassword;
		// A null password is hashed as the empty string instead of failing.
		if (password == null)
		{
			password = "";
		}
		byte[] passwordBytes = Encodings.getUnicode().getBytes(password);

		// The first round hashes the salt followed by the password bytes from
		// Encodings.getUnicode().
		byte[] concatenated = new byte[salt.length + passwordBytes.length];
		System.arraycopy(salt, 0, concatenated, 0, salt.length);
		System.arraycopy(passwordBytes, 0, concatenated, salt.length, passwordBytes.length);
		hashedPassword = CryptoUtils.computeHash(buffer, concatenated);

		byte[] hash = new byte[4 + hashedPassword.length];
		// Each round writes the counter i into the first 4 bytes of one reused buffer, places the
		// previous hash after it and hashes the whole buffer.
		for (int i = 0; i < 50000; i++)
		{
			ArrayUtils.writeInt(i, hash, 0);
			System.arraycopy(hashedPassword, 0, hash, 4, hashedPassword.length);
			hashedPassword = CryptoUtils.computeHash(buffer, hash);
		}

		// The final hash reverses the loop's layout: the digest comes first and a 4-byte zero
		// follows it in the same buffer.
		System.arraycopy(hashedPassword, 0, hash, 0, hashedPassword.length);
		ArrayUtils.writeInt(0, hash, hashedPassword.length);
		return CryptoUtils.computeHash(buffer, hash);
	}
	
	private static byte[] xorPad(StreamBuffer buffer, byte pad, byte[] hash)
	{
		// The 64-byte block starts filled with pad, and its first hash.length bytes are XORed with
		// the hash; a hash longer than 64 bytes would run past the block.
		byte[] paddedPassword = new byte[64];
		for (int i = 0; i < 64; i++)
		{
			paddedPassword[i] = pad;
		}

		for (int i = 0; i < hash.length; i++)
		{
			paddedPassword[i] = (byte)((paddedPassword[i] & 255) ^ (hash[i] & 255));
		}

		return CryptoUtils.computeHash(buffer, paddedPassword);
	}
	
	private byte[] randomBytes(int length)
	{
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return bytes;
	}
	
	private static byte[] decryptBytes(Decryptor decryptor, byte[] input, int offset, int count)
	{
		if (input == null)
		{
			throw new NullPointerException("input");
		}

		// The result stays empty when outputSize reports 0 or less for count.
		byte[] bytes = new byte[0];
		int transformedCount = 0;
		int maxOutputSize = decryptor.outputSize(count);

		if (maxOutputSize > 0)
		{
			byte[] output = new byte[maxOutputSize];
			transformedCount = 0;
			if (count > 0)
			{
				transformedCount = decryptor.process(input, 0, count, output, 0);
			}

			// The result is trimmed to the bytes process actually produced; an outputSize of 32
			// with 16 bytes produced returns a 16-byte copy.
			if (transformedCount < output.length)
			{
				bytes = new byte[transformedCount];
				ArrayUtil.copy(output, 0, bytes, 0, transformedCount);
			}
			else
			{
				bytes = output;
			}
		}

		return bytes;
	}
	
	private RandomSource random = CryptoUtils.createRandom(3);
}
