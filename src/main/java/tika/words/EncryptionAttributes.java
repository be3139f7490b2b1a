package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;

/**
 * Holds key attributes that subclasses pass one at a time through readAttribute.
 */
abstract class EncryptionAttributes {
	private int blockSize;
	private int keyBits;
	private int hashSize;
	private int spinCount;
	private String cipherAlgorithm;
	private String cipherChaining;
	private String hashAlgorithm;
	private byte[] saltValue;

	protected final boolean readAttribute( ElementReader2 r )
	{
		// The case numbers are indexes into attributeNames, so reordering that table changes which
		// field each name fills.
		switch ( attributeNames.lookup(r.getLocalName()))
		{
			case 0:
				// saltSize is read to advance the reader but is not kept.
				r.readInt();
				break;
			case 1:
				this.blockSize = r.readInt();
				break;
			case 2:
				this.keyBits = r.readInt();
				break;
			case 3:
				this.hashSize = r.readInt();
				break;
			case 4:
				this.cipherAlgorithm = r.getValue();
				break;
			case 5:
				this.cipherChaining = r.getValue();
				break;
			case 6:
				this.hashAlgorithm = r.getValue();
				break;
			case 7:
				this.saltValue = CollectionUtil.parseHex(r.getValue());
				break;
			case 8:
				this.spinCount = r.readInt();
				break;
			// Any other lookup result returns false, leaving the caller to decide how to fail.
			default:
				return false;
		}

		return true;
	}

	final int getBlockSize( ) { return this.blockSize; }

	final int getKeyBits( ) { return this.keyBits; }

	final int getHashSize( ) { return this.hashSize; }

	final int getSpinCount( ) { return this.spinCount; }

	final String getCipherAlgorithm( ) { return this.cipherAlgorithm; }

	final String getCipherChaining( ) { return this.cipherChaining; }

	final String getHashAlgorithm( ) { return this.hashAlgorithm; }

	final byte[] getSaltValue( ) { return this.saltValue; }

	private static final KeywordTable attributeNames = new KeywordTable( "saltSize", "blockSize", "keyBits", "hashSize", "cipherAlgorithm", "cipherChaining", "hashAlgorithm", "saltValue", "spinCount" );

}
