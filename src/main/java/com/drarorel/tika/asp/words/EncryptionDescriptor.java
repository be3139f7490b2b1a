/*
 * Copies the base stream into a buffer and parses it as XML, then dispatches each child of the
 * root element by name. keyData attributes go to the shared parameter reader, and dataIntegrity
 * attributes supply the decoded HMAC key and value. encryptedKey builds an EncryptedKeyInfo, the
 * two key-encryptor names are skipped, and any other name throws.
 */
package com.drarorel.tika.asp.words;

final class EncryptionDescriptor extends EncryptionParameters {
	EncryptionDescriptor(com.drarorel.tika.asp.words.internal.BinaryReader stream)
			throws Exception {
		com.drarorel.tika.asp.words.internal.ByteBuffer2 chars = new com.drarorel.tika.asp.words.internal.ByteBuffer2();
		com.drarorel.tika.asp.words.internal.NodeUtils.copy(stream.getBaseStream(), chars);
		XmlReader reader = new XmlReader(chars);
		String name = reader.getLocalName();
		// Only positions 0 to 4 are valid children, so the attribute names at 5 and 6 throw if
		// they appear as elements.
		while (reader.moveToNextChild(name))
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
			case 0:
				readKeyData(reader);
				break;

			case 1:
				readDataIntegrity(reader);
				break;

			// keyEncryptors and keyEncryptor are accepted but their content is not read.
			case 2:
				break;

			case 3:
				break;

			case 4:
				encryptedKey = new EncryptedKeyInfo(reader);
				break;

			default:
				throw new IllegalStateException("Unknown tag name.");
			}
	}

	private void readKeyData(XmlReader reader) {
		// Every keyData attribute must be one that readAttribute knows, and any other name aborts
		// the whole parse.
		while (reader.moveToNextAttribute())
			if (!readAttribute(reader))
				throw new IllegalStateException("Unknown tag name.");
	}

	private void readDataIntegrity(XmlReader reader) {
		while (reader.moveToNextAttribute())
			switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
			case 5:
				encryptedHmacKey = com.drarorel.tika.asp.words.internal.NodeUtils.decodeBytes(reader.getValue());
				break;

			case 6:
				encryptedHmacValue = com.drarorel.tika.asp.words.internal.NodeUtils.decodeBytes(reader.getValue());
				break;

			default:
				throw new IllegalStateException("Unknown tag name.");
			}
	}

	final byte[] getEncryptedHmacKey() {
		return encryptedHmacKey;
	}

	final byte[] getEncryptedHmacValue() {
		return encryptedHmacValue;
	}

	final EncryptedKeyInfo getEncryptedKey() {
		return encryptedKey;
	}

	private EncryptedKeyInfo encryptedKey;
	private byte[] encryptedHmacKey, encryptedHmacValue;
	/**
	 * The switch statements use positions in this list, so inserting a name would shift every case
	 * after it.
	 */
	private static final com.drarorel.tika.asp.words.internal.KeywordTable ELEMENT_NAMES = 
			new com.drarorel.tika.asp.words.internal.KeywordTable(
			"keyData",
			"dataIntegrity",
			"keyEncryptors",
			"keyEncryptor",
			"encryptedKey",
			"encryptedHmacKey",
			"encryptedHmacValue");
}
