package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class EncryptionVerifier {

	EncryptionVerifier( )
	{
	}

	/**
	 * Reads in this order: the salt size (which must be 16), the salt, a 16-byte IV, the spin
	 * count, then a hash of 32 bytes if aes256 is set, else 20.
	 */
	EncryptionVerifier( StreamReader reader, boolean aes256 ) throws Exception
	{
		this.saltSize = reader.readInt();
		if ( this.saltSize != 16 )
		{
			throw new IllegalStateException( "Unexpected salt size." );
		}

		this.saltValue = reader.readBytes(this.saltSize);
		this.iv = reader.readBytes(16);
		this.spinCount = reader.readInt();
		this.hashValue = reader.readBytes(aes256 ? 32 : 20);
	}

	final void writeTo( StreamWriter writer ) throws Exception
	{
		writer.writePadding(16);
		writer.writeBytes(this.saltValue);
		writer.writeBytes(this.iv);
		writer.writePadding(20);
		writer.writeBytes(this.hashValue);
	}

	int spinCount;
	byte[] saltValue;
	byte[] iv;
	int saltSize;
	byte[] hashValue;
}
