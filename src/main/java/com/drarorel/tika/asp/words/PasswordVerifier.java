/*
 * Reads a 32-bit salt size that must be 16, then the salt, a 16-byte IV, a hash size, and an
 * encrypted verifier hash of 32 bytes when flag is set or 20 otherwise.
 */
package com.drarorel.tika.asp.words;

final class PasswordVerifier {
	PasswordVerifier() {
	}

	PasswordVerifier(com.drarorel.tika.asp.words.internal.BinaryReader reader, boolean flag)
			throws Exception {
		saltSize = reader.readInt32();
		if (saltSize != 16)
			throw new IllegalStateException("Unexpected salt size.");
		
		saltValue = reader.readBytes(saltSize);
		iv = reader.readBytes(16);
		hashSize = reader.readInt32();
		encryptedVerifierHash = reader.readBytes(flag ? 32 : 20);
	}

	final void write(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception {
		// Neither size is written. Zero runs of 16 and 20 bytes come before the salt and before
		// the hash.
		writer.writeZeroes(16);
		writer.writeBytes(saltValue);
		writer.writeBytes(iv);
		writer.writeZeroes(20);
		writer.writeBytes(encryptedVerifierHash);
	}

	int saltSize, hashSize;
	byte[] saltValue, iv, encryptedVerifierHash;
}
