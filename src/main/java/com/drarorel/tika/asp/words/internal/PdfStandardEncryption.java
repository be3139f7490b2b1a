/*
 * Builds the standard security handler dictionary for an encrypted PDF and derives the keys that
 * encrypt each object. The constructor turns EncryptionOptions into a revision and key size,
 * normalises the permission bits, then computes the owner entry, the document key and the user
 * entry, each step feeding the next. writeBody emits these values, and getObjectKey mixes the
 * document key with an object number to give the EncryptionKeyHolder for that object.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.charset.StandardCharsets;

/** Represents a standart encryption dictionary in a PDF document. */
public final class PdfStandardEncryption extends PdfObject
{
	/** Creates a new instance of the <see ref="PdfStandardEncryption"/> class
	 * for the given document context and file ID.
	 * 
	 * @param context Document context.
	 * @param id File ID bytes. */
	public PdfStandardEncryption(DocumentContext context, byte[] id)
	{
		super(context);
		
		EncryptionOptions options = context.getOptions().getEncryptionOptions();
		
		// This must run first, because the permission bits and every later step depend on revision
		// and keyBits.
		setEncryptionMode(options.getEncryptionAlgorithm());
		permissions = options.getPermissions();
		// Reserved bits are forced on and the two lowest are cleared; e.g. permissions 4 at
		// revision 3 become 0xfffff0c4, which is -3900 as an int and is written as /P.
		permissions |= (revision == 3 || revision == 4) ? 0xfffff0c0 : 0xffffffc0;
		permissions &= 0xfffffffc;
		
		// Passwords are taken as ISO-8859-1 bytes; an empty user password becomes no bytes, and an
		// empty owner password falls back to the user password.
		byte[] userPassword = StringUtil2.isNotEmpty(options.getUserPassword()) ?
			options.getUserPassword().getBytes(StandardCharsets.ISO_8859_1) : ArrayUtils.EMPTY_BYTE_ARRAY;
		
		byte[] ownerPassword = StringUtil2.isNotEmpty(options.getOwnerPassword()) ?
			options.getOwnerPassword().getBytes(StandardCharsets.ISO_8859_1) : userPassword;
		
		// The document key hashes ownerEntry, and the user entry is encrypted with the document
		// key, so this order cannot change.
		computeOwnerEntry(userPassword, ownerPassword);
		computeEncryptionKey(id, userPassword);
		computeUserEntry(id);
	}
	
	/** Writes the PDF object's textual content to the given writer. */
	@Override
	protected final void writeBody(PdfOutput writer)
		throws Exception
	{
		writer.write("<<");

		writer.write("/Filter /Standard");
		writer.writeEntry("/O",
			MessageFormatter.format("<{0}>", StringUtil2.toHex(ownerEntry)));
		writer.writeEntry("/U",
			MessageFormatter.format("<{0}>", StringUtil2.toHex(userEntry)));
		writer.writeIntEntry("/P", permissions);
		writer.writeIntEntry("/R", revision);
		
		// setEncryptionMode only produces revisions 2 and 3, which give /V 1 with a 40-bit key or
		// /V 2 with /Length 128.
		switch (revision)
		{
		case 2:
			writer.writeIntEntry("/V", 1);
			break;
		case 3:
			writer.writeIntEntry("/V", 2);
			writer.writeIntEntry("/Length", 128);
			break;
		default:
			throw new IllegalStateException("Unexpected encryption method.");
		}
		
		writer.write(">>");
	}
	
	/** Computes the encryption key for the given object. */
	public final EncryptionKeyHolder getObjectKey(int objectId, int generation)
	{
		// The object number goes in as three little-endian bytes followed by two zero bytes, so
		// numbers above 0xFFFFFF lose their high byte.
		objectKeyBuffer[0] = (byte)objectId;
		objectKeyBuffer[1] = (byte)(objectId >> 8);
		objectKeyBuffer[2] = (byte)(objectId >> 16);
		objectKeyBuffer[3] = 0;
		objectKeyBuffer[4] = 0;
		
		StreamBuffer buffer = CryptoUtils.createHash(8);
		buffer.write(encryptionKey, 0, encryptionKey.length);
		buffer.write(objectKeyBuffer, 0, objectKeyBuffer.length);
		if (revision == 4)
			buffer.write(salt, 0, objectKeyBuffer.length);
		
		byte[] hashedKey = new byte[buffer.available()];
		buffer.read(hashedKey, 0);
		
		// Five bytes are added to the document key length and the total is capped at 16: a 5-byte
		// key gives 10, a 16-byte key gives 16.
		int keyLength = encryptionKey.length + 5;
		if (keyLength > 16)
			keyLength = 16;
		
		return new EncryptionKeyHolder(hashedKey, keyLength);
	}
	
	/** Initializes internal encryption parameters based on the given encryption method. */
	private void setEncryptionMode(int encryptionMode)
	{
		// Mode 0 gives a 40-bit key at revision 2 and mode 1 a 128-bit key at revision 3; any
		// other value makes the constructor throw.
		switch (encryptionMode)
		{
		case 0:
			keyBits = 40;
			revision = 2;
			break;
		case 1:
			keyBits = 128;
			revision = 3;
			break;
		default:
			throw new IllegalArgumentException("Invalid encryption mode.");
		}
	};
	
	/** Calculates ownerEntry field based on passwords. */
	private void computeOwnerEntry(byte[] userPassword, byte[] ownerPassword)
	{
		ownerEntry = new byte[32];

		// The owner key is hashed once; at revision 3, the first keyBits/8 bytes of that hash are
		// rehashed 50 more times.
		byte[] ownerKey = padPassword(ownerPassword);
		if (ownerPassword == null || ownerPassword.length == 0)
			ownerKey = padPassword(userPassword);

		byte[] rc4Key = NodeUtils.hash(8, ownerKey);
		byte[] tempData = padPassword(userPassword);

		if (revision == 3 || revision == 4)
		{
			byte[] roundKey = new byte[keyBits / 8];
			for (int i = 0; i < 50; i++)
			{
				ArrayUtil.copy(NodeUtils.hash(8, rc4Key, 0, roundKey.length), 0, rc4Key, 0, roundKey.length);
			}

			// The padded user password is RC4-encrypted 20 times; on pass i each key byte is XORed
			// with i, so passes 0 to 19 use different keys.
			ArrayUtil.copy(tempData, 0, ownerEntry, 0, 32);

			for (int i = 0; i < 20; i++)
			{
				for (int j = 0; j < roundKey.length; ++j)
				{
					roundKey[j] = (byte) (rc4Key[j] ^ i);
				}

				rc4Cipher.initKey(roundKey);
				rc4Cipher.transformInPlace(ownerEntry);
			}
		}
		else
		{
			// Revision 2 uses only the first 5 hash bytes as a single RC4 key.
			rc4Cipher.initKey(rc4Key, 0, 5);
			rc4Cipher.transform(tempData, ownerEntry);
		}
	}
	
	/** Calculates encryptionKey field based on user password. */
	private void computeEncryptionKey(byte[] id, byte[] userPassword)
	{
		encryptionKey = new byte[keyBits / 8];
		StreamBuffer buffer = CryptoUtils.createHash(8);

		// The hash covers the padded user password, ownerEntry, the permissions as four
		// little-endian bytes (e.g. 0xfffff0c4 gives c4 f0 ff ff) and the file ID when there is
		// one.
		buffer.write(padPassword(userPassword), 0, 32);
		buffer.write(ownerEntry, 0, ownerEntry.length);
		byte[] permissions = new byte[] {
			(byte)this.permissions, 
			(byte)(this.permissions >> 8),
			(byte)(this.permissions >> 16),
			(byte)(this.permissions >> 24),
		};
		buffer.write(permissions, 0, permissions.length);

		if (id != null)
		{
			buffer.write(id, 0, id.length);
		}

		byte[] hash = new byte[buffer.available()];
		buffer.read(hash, 0);
		
		// Only the first keyBits/8 bytes are kept, 5 or 16, and revision 3 rehashes just those
		// bytes 50 times.
		byte[] temp = new byte[encryptionKey.length];
		ArrayUtil.copy(hash, 0, temp, 0, encryptionKey.length);

		if (revision == 3 || revision == 4)
		{
			for (int i = 0; i < 50; i++)
			{
				hash = NodeUtils.hash(8, temp);
				ArrayUtil.copy(hash, 0, temp, 0, encryptionKey.length);
			}
		}

		ArrayUtil.copy(temp, 0, encryptionKey, 0, encryptionKey.length);
	}
	
	/** Calculates userEntry field based on encryption key. */
	private void computeUserEntry(byte[] id)
	{
		userEntry = new byte[32];

		if (revision == 3 || revision == 4)
		{
			// Revision 3 hashes the padding with the file ID, which throws here if the ID is null,
			// and leaves the last 16 bytes zero.
			StreamBuffer buffer = CryptoUtils.createHash(8);
			buffer.write(padding, 0, padding.length);
			buffer.write(id, 0, id.length);
			byte[] hash = new byte[buffer.available()];
			buffer.read(hash, 0);

			ArrayUtil.copy(hash, 0, userEntry, 0, 16);

			for (int i = 16; i < 32; i++)
			{
				userEntry[i] = 0;
			}

			for (int i = 0; i < 20; i++)
			{
				// The hash array is reused as the round key: before each of the 20 passes over the
				// first 16 bytes, it is overwritten with the document key XORed with the pass
				// number.
				for (int j = 0; j < encryptionKey.length; ++j)
				{
					hash[j] = (byte) (encryptionKey[j] ^ i);
				}

				rc4Cipher.initKey(hash, 0, encryptionKey.length);
				rc4Cipher.transformInPlace(userEntry, 0, 16);
			}
		}
		else
		{
			// Revision 2 encrypts the 32-byte padding with the document key directly.
			rc4Cipher.initKey(encryptionKey);
			rc4Cipher.transform(padding, userEntry);
		}
	}

	/** Pads a password to 32 bytes. */
	private static byte[] padPassword(byte[] userPassword)
	{
		// Passwords longer than 32 bytes are cut to 32, and shorter ones are followed by the start
		// of padding; e.g. a 5-byte password fills bytes 0 to 4 and padding bytes 0 to 26 fill the
		// rest.
		byte[] res = new byte[32];

		if (userPassword == null || userPassword.length == 0)
		{
			ArrayUtil.copy(padding, 0, res, 0, 32);
		}
		else
		{
			ArrayUtil.copy(userPassword, 0, res, 0, Math.min(userPassword.length, 32));
			if (userPassword.length < 32)
			{
				ArrayUtil.copy(padding, 0, res, userPassword.length, 32 - userPassword.length);
			}
		}

		return res;
	}

	/** Standard 32-byte padding string. */
	private static byte[] padding = new byte[] {
		(byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
		(byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
		(byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
		(byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A
	};

	/** Salt added to the per-object key for revision 4. */
	private static byte[] salt = new byte[] {
		(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
	}; 
	
	/** Revision number of standard security handler. */
	private int revision;
	/** Permissions provided by the document owner. */
	private int permissions;
	/** Owner key. */
	private byte[] ownerEntry;
	/** User key. */
	private byte[] userEntry;
	/** Encryption key. */
	private byte[] encryptionKey;
	/** Length of the encryption key in bits. */
	private int keyBits;
	/** RC4 algorithm cipher. */
	private Rc4Cipher rc4Cipher = new Rc4Cipher();
	/** Reusable buffer for deriving per-object RC4 keys. */
	private byte[] objectKeyBuffer = new byte[5];
}
