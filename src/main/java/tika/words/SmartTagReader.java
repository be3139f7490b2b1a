package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;
import tika.words.internal.XmlReader;

/**
 * Reads a smartTag element into a SmartTag node, including its custom properties.
 */
final class SmartTagReader {
    private ContentDispatcher fallbackReader;

    final void readSmartTag(BaseDocumentBuilder loader) throws Exception {
        SmartTag smartTag = new SmartTag(loader.getDocument());
        // Entered before the children are read so nested content attaches to the smart tag. The
        // leaveNode at the end closes it.
        loader.enterNode(smartTag);

        ElementReader2 xml = loader.getNodeWriter();
        while (xml.nextAttribute()) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 0: // r.element:
                    smartTag.setElement(xml.getValue());
                    break;
                case 1: // r.uri:
                    smartTag.setUri(xml.getValue());
                    break;
            }
        }

        // Attributes are read before advancing into the children.
        xml.next();
        while (xml.isElement("smartTag")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 2: // r.smartTagPr:
                    readSmartTagProperties(xml, smartTag);
                    break;
                default:
                    // Every child other than smartTagPr goes to the fallback reader.
                    // setFallbackReader must have been called before such a child is met.
                    fallbackReader.end(loader);
                    break;
            }
        }

        loader.leaveNode(27);
    }

    private static void readSmartTagProperties(XmlReader xml, SmartTag smartTag) {
        while (xml.isElement("smartTagPr")) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 3: // r.attr:
                    readCustomProperty(xml, smartTag);
                    break;
                default:
                    xml.skip();
                    break;
            }
        }
    }

    private static void readCustomProperty(XmlReader xml, SmartTag smartTag) {
        String name = "";
        String uri = "";
        String value = "";

        while (xml.nextAttribute()) {
            switch (tagNames.indexOf(xml.getLocalName())) {
                case 1: // r.uri:
                    uri = xml.getValue();
                    break;
                case 4: // r.name:
                    name = xml.getValue();
                    break;
                case 5: // r.val:
                    value = xml.getValue();
                    break;
            }
        }

        // Properties without a name are dropped. A missing uri or val stays an empty string.
        if (StringUtil.hasText(name)) {
            CustomXmlProperty element = new CustomXmlProperty(name, uri, value);
            smartTag.getProperties().add(element);
        }
    }

    final void setFallbackReader(ContentDispatcher value) {
        fallbackReader = value;
    }

    private static final KeywordTable tagNames = new KeywordTable(
            "element", 		// 0
            "uri", 			// 1
            "smartTagPr", 	// 2
            "attr", 		// 3
            "name", 		// 4
            "val" 			// 5
    );
}
