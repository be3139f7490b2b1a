/*
 * Stores cipher and hash settings that subclasses fill from XML attributes through readAttribute
 * and expose through getters. A setting whose attribute never appears keeps 0 or null.
 */
package com.drarorel.tika.asp.words;

abstract class EncryptionParameters {
	/**
	 * Picks a field by the attribute's position in ATTRIBUTE_NAMES. It returns false for an
	 * unknown name, so the caller decides whether that is an error.
	 */
	protected final boolean readAttribute(XmlReader reader) {
		switch (ATTRIBUTE_NAMES.indexOf(reader.getLocalName())) {
		case 0:
			// saltSize is read but discarded. The salt bytes come from saltValue instead.
			reader.getIntValue();
			break;

		case 1:
			blockSize = reader.getIntValue();
			break;

		case 2:
			keyBits = reader.getIntValue();
			break;

		case 3:
			hashSize = reader.getIntValue();
			break;

		case 4:
			cipherAlgorithm = reader.getValue();
			break;

		case 5:
			cipherChaining = reader.getValue();
			break;

		case 6:
			hashAlgorithm = reader.getValue();
			break;

		case 7:
			saltValue = com.drarorel.tika.asp.words.internal.NodeUtils.decodeBytes(reader.getValue());
			break;

		case 8:
			spinCount = reader.getIntValue();
			break;

		default:
			return false;
		}

		return true;
	}

	final int getBlockSize() {
		return blockSize;
	}

	final int getKeyBits() {
		return keyBits;
	}

	final int getHashSize() {
		return hashSize;
	}

	final int getSpinCount() {
		return spinCount;
	}

	final String getCipherAlgorithm() {
		return cipherAlgorithm;
	}

	final String getCipherChaining() {
		return cipherChaining;
	}

	final String getHashAlgorithm() {
		return hashAlgorithm;
	}

	final byte[] getSaltValue() {
		return saltValue;
	}

	private int blockSize, keyBits, hashSize, spinCount;
	private String cipherAlgorithm, cipherChaining, hashAlgorithm;
	private byte[] saltValue;

	/**
	 * This order must match the case numbers in readAttribute, because adding a name in the middle
	 * would remap every later case.
	 */
	private static final com.drarorel.tika.asp.words.internal.KeywordTable ATTRIBUTE_NAMES =
			new com.drarorel.tika.asp.words.internal.KeywordTable(
			"saltSize",
			"blockSize",
			"keyBits",
			"hashSize",
			"cipherAlgorithm",
			"cipherChaining",
			"hashAlgorithm",
			"saltValue",
			"spinCount");
}
