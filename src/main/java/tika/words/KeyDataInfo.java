package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.StreamReader;

final class KeyDataInfo extends EncryptionAttributes {

	/**
	 * Copies the whole base stream into memory, then dispatches each element under the first one
	 * read; an unknown name throws.
	 */
	KeyDataInfo( StreamReader reader ) throws Exception
	{
		ByteBuffer2 stream = new ByteBuffer2( );
		CollectionUtil.copy(reader.getBaseStream(), stream);
		ElementReader2 r = new ElementReader2( stream );
		String bookmark = r.getLocalName( );
		while ( r.atElement( bookmark ) )
		{
			// This lookup uses this class's table. Case 4 is encryptedKey, and the keyEncryptors
			// and keyEncryptor wrappers (cases 2 and 3) are skipped.
			switch ( attributeNames.lookup(r.getLocalName()))
			{
				case 0:
					this.readKeyData( r );
					break;
				case 1:
					this.readDataIntegrity( r );
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					this.keyEncryptors = new EncryptionDataParser( r );
					break;
				default:
					throw new IllegalStateException( "Unknown tag name." );
			}
		}
	}

	private void readKeyData( ElementReader2 r )
	{
		while ( r.hasNext( ) )
		{
			// readAttribute resolves names through the base class table, not this one. Any name it
			// rejects throws here.
			if ( !this.readAttribute( r) )
			{
				throw new IllegalStateException( "Unknown tag name." );
			}
		}
	}

	private void readDataIntegrity( ElementReader2 r )
	{
		while ( r.hasNext( ) )
		{
			// Only encryptedHmacKey and encryptedHmacValue are allowed, and their hex text is
			// decoded to bytes.
			switch ( attributeNames.lookup(r.getLocalName()))
			{
				case 5:
					this.encryptedHmacKey = CollectionUtil.parseHex(r.getValue());
					break;
				case 6:
					this.encryptedHmacValue = CollectionUtil.parseHex(r.getValue());
					break;
				default:
					throw new IllegalStateException( "Unknown tag name." );
			}
		}
	}

	final byte[] getEncryptedHmacKey( ) { return this.encryptedHmacKey; }

	final byte[] getEncryptedHmacValue( ) { return this.encryptedHmacValue; }

	final EncryptionDataParser getKeyEncryptors( ) { return this.keyEncryptors; }

	private byte[] encryptedHmacKey;
	private byte[] encryptedHmacValue;
	private EncryptionDataParser keyEncryptors;
	private static final KeywordTable attributeNames = new KeywordTable( "keyData", "dataIntegrity", "keyEncryptors", "keyEncryptor", "encryptedKey", "encryptedHmacKey", "encryptedHmacValue" );
}
