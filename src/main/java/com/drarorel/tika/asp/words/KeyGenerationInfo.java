/*
 * Holds a manifest start-key-generation entry as a name and a key size. parse fills both from
 * element attributes, setDefaults sets the sha256 name with a size of 32, and write emits the
 * element with both values as attributes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;

final class KeyGenerationInfo {
    final void parse(InternalXmlReader reader)
    {
        while (reader.moveToNextAttribute())
        {
            // Attributes not in the table match no case, so they are ignored and leave the fields
            // as they were.
            switch (ATTRIBUTE_NAMES.indexOf(reader.getLocalName()))
            {
                case 0: keySize = reader.getIntValue(); break;
                case 1: keyGenerationName = reader.getValue(); break;
            }
        }
    }

    final void write(WordXmlWriter z)
    {
        z.writeStartElement("manifest:start-key-generation");

        z.writeAttributeIfNotEmpty("manifest:start-key-generation-name", keyGenerationName);
        // The size is written even when neither parse nor setDefaults has set it, in which case it
        // is 0.
        z.writeIntAttribute("manifest:key-size", keySize);

        z.endElement();
    }

    final void setDefaults()
    {
        keyGenerationName = "http://www.w3.org/2000/09/xmldsig#sha256";
        keySize = 32;
    }

    final String getName() { return keyGenerationName; }

    private int keySize;
    private String keyGenerationName;

    private static final KeywordTable ATTRIBUTE_NAMES = new KeywordTable(
        "key-size", "start-key-generation-name");
}
