/*
 * Holds the key size and start-key-generation name of a manifest entry: readAttributes fills them
 * from XML attributes, setDefaults supplies fixed values, and writeKeyGeneration emits both as one
 * manifest:start-key-generation element.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.XmlReader;

final class KeyGenerationSettings
{
  final void readAttributes(XmlReader xmlReader)
  {
    // Attributes other than the two listed are passed over, and a field with no matching attribute
    // keeps its previous value, so values from setDefaults survive a read that lacks them.
    while (xmlReader.hasNextAttribute())
    { switch (ATTRIBUTE_NAMES.indexOf(xmlReader.getLocalName()))
      { case 0: // "key-size"
        { keySize = xmlReader.getIntValue();
        } break;
        case 1: // "start-key-generation-name"
        { keyGenerationName = xmlReader.getValue();
        } break;
      }
    }
  }

  final void writeKeyGeneration(OoxmlElementWriter writer)
  { writer.startElement("manifest:start-key-generation");
    writer.writeAttribute(
      "manifest:start-key-generation-name", keyGenerationName
    );
    writer.writeIntAttribute("manifest:key-size", keySize);
    writer.endElement();
  }

  final void setDefaults()
  { keyGenerationName = "http://www.w3.org/2000/09/xmldsig#sha256";
    keySize = 32;
  }

  final String getName()
  { return keyGenerationName;
  }

  private String keyGenerationName;
  private int keySize;

  private static final KeywordTable ATTRIBUTE_NAMES = new KeywordTable(
    "key-size", "start-key-generation-name"
  );
}
