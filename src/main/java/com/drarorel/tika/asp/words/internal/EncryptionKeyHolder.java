/*
 * Holds a derived key and the length to use from it, and turns them into cipher streams. encrypt
 * wraps an in-memory buffer with createCipherStream, writes the whole input through it and returns
 * what reached the buffer.
 */
package com.drarorel.tika.asp.words.internal;

/** Encapsulates encryption key bytes and key length used to create object
 * stream ciphers. */
public final class EncryptionKeyHolder
{
	/** Creates a new <see ref="EncryptionKeyHolder"/> object.
	 * 
	 * @param key Key bytes.
	 * @param keyLength Key length. */
	EncryptionKeyHolder(byte[] key, int keyLength)
	{
		this.key = key;
		this.keyLength = keyLength;
	}
	
	/** Encrypts the given data using the encapsulated key. */
	final byte[] encrypt(byte[] data)
		throws Exception
	{
		ByteBuffer2 buffer = new ByteBuffer2();
		try
		{
			LayoutUtils stream = createCipherStream(buffer);
			stream.write(data, 0, data.length);
			
			return buffer.toByteArray();
		}
		finally
		{
			// The buffer is closed even when writing throws, and only after its bytes have been
			// read for the return value.
			buffer.close();
		}
	}
	
	/** Creates a cipher stream using the encapsulated key and the given base
	 * writer. */
	final LayoutUtils createCipherStream(InputSource source)
	{
		return new LayoutUtils(source, key, 0, keyLength);
	}
	
	/** Key bytes. */
	private byte[] key;
	/** Key length. */
	private int keyLength;
}
