/*
 * Turns one web extension XML part into a WebExtension object. read pushes a reader for the part
 * onto the parser and copies the root's id and frozen attributes. It then walks the root's
 * children, sending reference, alternateReferences, properties and bindings to the private helpers
 * and a snapshot to FillParser.parseBlip, and finally pops the reader. Every helper maps a local
 * name to a number through the shared tagNames table and switches on it. Unknown attributes are
 * therefore ignored, and unknown child elements are skipped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class ExtensionXmlReader {
    /**
     * The pushReader and popReader calls must stay paired around all reading so that the parser's
     * reader stack is left as the caller had it.
     */
    static void read(String partName, MainDocumentParser parser, WebExtension extension) throws Exception {
        PartElement reader = parser.pushReader(partName);
        while (reader.moveToNextAttribute()) {
            // Attribute names outside the table, or at indexes other than 0 and 1, match no case
            // and are dropped without error.
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 0:
                    extension.setId(reader.getValue());
                    break;
                case 1:
                    extension.isFrozen(reader.getValueAsBoolean());
                    break;
            }
        }

        while (reader.moveToNextChild("webextension")) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 2:
                    readReference(reader, extension.getReference());
                    break;
                case 3:
                    readReferences(reader, extension.getAlternateReferences());
                    break;
                case 4:
                    readProperties(reader, extension.getProperties());
                    break;
                case 5:
                    readBindings(reader, extension.getBindings());
                    break;
                case 6:
                    // The snapshot is parsed by handing FillParser the parser itself rather than
                    // the local reader, and the blip data it returns is stored as the extension's
                    // parent part.
                    extension.setParentPart(FillParser.parseBlip(parser));
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
        parser.popReader();
    }

    /**
     * Fills an existing reference from the current element's attributes only. Any attribute that
     * is absent leaves the matching field as it was.
     */
    private static void readReference(PartElement reader, WebExtensionReference reference) {
        while (reader.moveToNextAttribute()) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 0:
                    reference.setId(reader.getValue());
                    break;
                case 7:
                    reference.setStore(reader.getValue());
                    break;
                case 8:
                    reference.setVersion(reader.getValue());
                    break;
                case 9:
                    // The store type text is lowercased before conversion, so for example Abc and
                    // abc reach parseStoreType as the same string.
                    reference.setStoreType(ValueConverter.parseStoreType(reader.getValue().toLowerCase()));
                    break;
            }
        }
    }

    private static void readReferences(PartElement reader, WebExtensionReferenceCollection collection) {
        while (reader.moveToNextChild("alternateReferences")) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 2:
                    // The reference is added to the collection before its attributes are read, so
                    // alternate references keep document order, with one entry per reference
                    // child.
                    final WebExtensionReference extensionReference = new WebExtensionReference();
                    collection.add(extensionReference);
                    readReference(reader, extensionReference);
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }


    private static void readProperties(PartElement reader, WebExtensionPropertyCollection collection) {
        while (reader.moveToNextChild("properties")) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 10:
                    collection.add(readProperty(reader));
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    /**
     * Builds a new property from the name and value attributes. A property element with neither
     * attribute still adds an entry with default fields.
     */
    private static WebExtensionProperty readProperty(PartElement reader) {
        WebExtensionProperty property = new WebExtensionProperty();
        while (reader.moveToNextAttribute()) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 11:
                    property.setName(reader.getValue());
                    break;
                case 12:
                    property.setValue(reader.getValue());
                    break;
            }
        }
        return property;
    }

    private static void readBindings(PartElement reader, WebExtensionBindingCollection collection) {
        while (reader.moveToNextChild("bindings")) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 13:
                    collection.add(readBinding(reader));
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    private static WebExtensionBinding readBinding(PartElement reader) {
        WebExtensionBinding binding = new WebExtensionBinding();
        while (reader.moveToNextAttribute()) {
            switch (tagNames.indexOf(reader.getLocalName())) {
                case 0:
                    binding.setId(reader.getValue());
                    break;
                case 14:
                    binding.setAppRef(reader.getValue());
                    break;
                case 15:
                    // As with store types, the type text is lowercased before parseBindingType
                    // sees it.
                    binding.setBindingType(ValueConverter.parseBindingType(reader.getValue().toLowerCase()));
                    break;
            }
        }
        return binding;
    }

    /**
     * The case labels throughout this class are positions in this list, so inserting or reordering
     * entries changes which branch each name takes. Index 0, id, is shared by the root, reference
     * and binding readers.
     */
    private final static KeywordTable tagNames = new KeywordTable(
            /*0*/"id",
            /*1*/"frozen",
            /*2*/"reference",
            /*3*/"alternateReferences",
            /*4*/"properties",
            /*5*/"bindings",
            /*6*/"snapshot",
            /*7*/"store",
            /*8*/"version",
            /*9*/"storeType",
            /*10*/"property",
            /*11*/"name",
            /*12*/"value",
            /*13*/"binding",
            /*14*/"appref",
            /*15*/"type"
    );
}
