package tika.words;

import tika.words.internal.KeywordTable;

final class CustomXmlReader
{
    /**
    * Creates new CustomXmlReader object without a parent collection.
    *
    * @param editor Handler.
    * @param level Markup level.
    */
    CustomXmlReader(ReadStream editor, int level)
    {
        // With no parent collection; only levels 1 and 2 dispatch without using the parent.
        this(editor, level, null);
    }

    /**
    * Creates new CustomXmlReader object.
    *
    * @param editor Handler.
    * @param level Markup level.
    * @param parent Parent collection.
    */
    CustomXmlReader(ReadStream editor, int level, PropertyCollection parent)
    {
        this.handler = editor;
        this.level = level;
        this.parent = parent;
    }

    /**
    * Reads a custom XML element and dispatches its content.
    */
    final void readCustomXml(Element2 mainDocumentPart) throws Exception
    {
        // The warning is added on every call, yet the children are still read: the customXml
        // wrapper is dropped and its content is handed to the reader for the current level.
        mainDocumentPart.addWarning(1, 9,
                "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");

        XmlReader nodeWriter = mainDocumentPart.getNodeWriter();
        nodeWriter.moveToContent();
        while (nodeWriter.readNextChild("customXml"))
        {
            switch (tags.indexOf(nodeWriter.getLocalName()))
            {
                // The properties element holds nothing that is kept.
                case 0: // customXmlPr
                    continue;
                default:
                {
                    dispatchCustomXml(mainDocumentPart);
                    continue;
                }
            }
        }
    }

    /**
    * Dispatches custom XML element to the handler.
    */
    private void dispatchCustomXml(Element2 mainDocumentPart) throws Exception
    {
        // Level picks the reader for the content: 1 the handler, 2 the table reader, 3 and 4 the
        // two Sdt writers with the parent collection. Any other level throws.
        switch (level)
        {
            case 1:
                handler.readCustomXmlElement(mainDocumentPart);
                break;

            case 3:
                SdtWriterOne.readCustomXmlMarkup(mainDocumentPart, this.parent);
                break;

            case 4:
                SdtWriterTwo.readCustomXmlMarkup(mainDocumentPart, this.parent);
                break;

            case 2:
                ReaderFactory.getTableReader().readCustomXmlElement(mainDocumentPart);
                break;

            default:
                throw new IllegalStateException("Unexpected custom XML markup level.");
        }
    }

    /**
    * Reference to an instance of the handler.
    */
    private ReadStream handler;
    /**
    * Defines the current loading level.
    */
    private int level;
    /**
    * Stores the parent collection.
    */
    private PropertyCollection parent;
    private static final KeywordTable tags = new KeywordTable(
            "customXmlPr"
            );
}
