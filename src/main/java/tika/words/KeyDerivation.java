package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.RandomUtil;
import tika.words.internal.XmlReader;

/**
 * Contains the settings used to derive cryptographic keys used to encrypt ODT/ODS/ODP documents.
 */
final class KeyDerivation
{
	private static final KeywordTable attributeNames = new KeywordTable(
			"salt", "key-derivation-name", "key-size", "iteration-count");

	private String keyDerivationName;
	private int keySize;
	private int iterationCount;
	
	/**
	 * The salt to make the result more unique
	 */
	private byte[] salt;	

	/**
	 * Read in the key derivation node and initialize
	 */
	final void readAttributes(XmlReader reader)
	{
        // Unknown attributes are ignored. Fields missing from the element keep their previous
        // values, which are defaults if initDefaults ran first.
        while (reader.moveToNextAttribute())
		{
			switch (attributeNames.indexOf(reader.getLocalName()))
			{
				case 0: //salt
					// The salt arrives Base64-encoded. writeKeyDerivation encodes it back the same
					// way.
					this.salt = CollectionUtil.decodeBase64(reader.getValue());
					break;
                case 1: //key-derivation-name
                    this.keyDerivationName = reader.getValue();
                    break;
				case 2: //key-size
					this.keySize = reader.getValueAsInt();
					break;
				case 3: //iteration-count
					this.iterationCount = reader.getValueAsInt();
					break;
			}
		}
	}

	/**
	 * Write out the key derivation node
	 */
	final void writeKeyDerivation(XmlWriter3 writer)
	{
		writer.startElement("manifest:key-derivation");
        writer.writeAttribute("manifest:key-derivation-name", this.keyDerivationName);
        writer.writeIntAttribute("manifest:key-size", this.keySize);
        writer.writeIntAttribute("manifest:iteration-count", this.iterationCount);
        writer.writeAttribute("manifest:salt", CollectionUtil.encodeBase64(this.salt));
		writer.endElement();
	}

	/**
	 * Set some defaults
	 */
	final void initDefaults()
	{
		// The defaults are PBKDF2, 1024 iterations, a 16-byte salt and key size 32. Each call
		// draws a new random salt.
		keyDerivationName = "PBKDF2";
		iterationCount = 1024;
		salt = RandomUtil.nextRandomBytes(16);
		keySize = 32;
	}

	/**
	 * Get the salt
	 */
	final byte[] getSalt()
	{
		return salt;
	}

	/**
	 * Get the size
	 */
	final int getSize()
	{
		return keySize;
	}
	
	/**
	 * Get the iteration count
	 */
	final int getIterationCount()
	{
		return iterationCount;
	}
}
