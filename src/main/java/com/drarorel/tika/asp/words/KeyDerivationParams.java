/*
 * Holds the key-derivation settings of an encrypted manifest entry: salt, algorithm name, key size
 * and iteration count. readAttributes fills them from a manifest:key-derivation element, or
 * setDefaults fills them, and writeKeyDerivation writes them back out as that element.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.SecureRandomUtils;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;

final class KeyDerivationParams
{
    final void readAttributes(InternalXmlReader reader)
    {
        while (reader.moveToNextAttribute())
        {
            // Case numbers are positions in the keyword table below; attributes not listed there
            // are ignored without a warning.
            switch (keywords.indexOf(reader.getLocalName()))
            {
                case 0:
                    // The salt attribute is Base64 text and is stored decoded as raw bytes.
                    mSalt = NodeUtils.fromBase64(reader.getValue());
                    break;
                case 1:
                    mKeyDerivationName = reader.getValue();
                    break;
                case 2:
                    mKeySize = reader.getIntValue();
                    break;
                case 3:
                    mIterationCount = reader.getIntValue();
                    break;
                default:
                    break;
            }
        }
    }

    final void writeKeyDerivation(WordXmlWriter writer)
    {
        writer.writeStartElement("manifest:key-derivation");

        writer.writeAttributeIfNotEmpty("manifest:key-derivation-name", mKeyDerivationName);
        // Key size and iteration count are always written, as 0 if never set, whereas the name and
        // salt are written only when not empty.
        writer.writeIntAttribute("manifest:key-size", mKeySize);
        writer.writeIntAttribute("manifest:iteration-count", mIterationCount);
        writer.writeAttributeIfNotEmpty("manifest:salt", NodeUtils.toBase64(mSalt));

        writer.endElement();
    }

    final void setDefaults()
    {
        mKeyDerivationName = "PBKDF2";
        mIterationCount = 1024;
        // A fresh 16-byte random salt is drawn on each call, so repeated calls produce different
        // salts.
        mSalt = SecureRandomUtils.nextBytes(16);
        mKeySize = 32;
    }

    final byte[] getSalt()
    {
        return mSalt;
    }

    final int getSize()
    {
        return mKeySize;
    }

    final int getIterationCount()
    {
        return mIterationCount;
    }

    private byte[] mSalt;
    private String mKeyDerivationName;
    private int mKeySize;
    private int mIterationCount;

    private static final KeywordTable keywords = new KeywordTable(
        "salt",
        "key-derivation-name",
        "key-size",
        "iteration-count");
}
