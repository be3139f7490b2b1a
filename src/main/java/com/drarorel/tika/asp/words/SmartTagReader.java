package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Reads a smartTag element into a SmartTag node, including its custom properties. The content of
 * the smart tag goes through the fallback content handler.
 */
final class SmartTagReader {
    private ContentHandler fallback;

    final void readSmartTag(XmlDocumentReaderBase loader) throws Exception {
        SmartTag smartTag = new SmartTag(loader.getDocument());
        // Entered before the children are read so nested content attaches to the smart tag. The
        // popNodeOfType at the end closes it.
        loader.pushCompositeNode(smartTag);

        XmlReader reader = loader.getNodeBuilder();
        while (reader.moveToNextAttribute()) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 0: // element
                    smartTag.setElement(reader.getValue());
                    break;
                case 1: // uri
                    smartTag.setUri(reader.getValue());
                    break;
            }
        }

        // Attributes are read before moving into the children.
        reader.moveToContent();
        while (reader.moveToNextChild("smartTag")) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 2: // smartTagPr
                    readSmartTagProperties(reader, smartTag);
                    break;
                default:
                    // Every child other than smartTagPr goes to the fallback handler, which
                    // setFallback must have set before such a child is met.
                    fallback.endElement(loader);
                    break;
            }
        }

        loader.popNodeOfType(NodeType.SMART_TAG);
    }

    private static void readSmartTagProperties(XmlReader reader, SmartTag smartTag) {
        while (reader.moveToNextChild("smartTagPr")) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 3: // attr
                    readCustomProperty(reader, smartTag);
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
    }

    private static void readCustomProperty(XmlReader reader, SmartTag smartTag) {
        String name = "";
        String uri = "";
        String value = "";

        while (reader.moveToNextAttribute()) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 1: // uri
                    uri = reader.getValue();
                    break;
                case 4: // name
                    name = reader.getValue();
                    break;
                case 5: // val
                    value = reader.getValue();
                    break;
            }
        }

        // Properties without a name are dropped. A missing uri or val stays an empty string.
        if (StringUtil2.isNotEmpty(name)) {
            smartTag.getProperties().add(new CustomXmlProperty(name, uri, value));
        }
    }

    final void setFallback(ContentHandler value) {
        fallback = value;
    }

    private static final KeywordTable tagNames = new KeywordTable(
            "element",    // 0
            "uri",        // 1
            "smartTagPr", // 2
            "attr",       // 3
            "name",       // 4
            "val"         // 5
    );
}
