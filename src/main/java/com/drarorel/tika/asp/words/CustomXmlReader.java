/*
 * Unwraps customXml markup. It emits a data-loss warning, then walks the element's children. The
 * customXmlPr properties child is passed over, and every other child is handed to the reader
 * picked by the nesting level given at construction. The content inside custom XML is kept while
 * the wrapper itself is dropped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class CustomXmlReader {
    /**
     * Leaves the context null; only levels 3 and 4 pass the context on, to the table and row
     * readers.
     */
    CustomXmlReader(ContentHandler primaryReader, int level) {
        this(primaryReader, level, null);
    }

    CustomXmlReader(ContentHandler primaryReader, int level, PropertyCollection customXmlInfo) {
        this.primaryReader = primaryReader;
        this.level = level;
        this.context = customXmlInfo;
    }

    final void readCustomXml(XmlDocumentReaderBase reader) throws Exception {
        reader.emitWarning(WarningType.DATA_LOSS, WarningSource.DOCX, "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
        XmlReader nodeBuilder;
        (nodeBuilder = reader.getNodeBuilder()).moveToContent();
        while (nodeBuilder.moveToNextChild("customXml")) {
            switch (ELEMENT_NAMES.indexOf(nodeBuilder.getLocalName())) {
                case 0:
                    // customXmlPr is passed over with continue, so no content is dispatched for
                    // it.
                    continue;
            }
            dispatchByLevel(reader);
        }
    }

    /**
     * Levels 1 to 4 route to the primary handler, the paragraph sink, the table-child reader and
     * the row-child reader.
     */
    private void dispatchByLevel(XmlDocumentReaderBase reader) throws Exception {
        switch (level) {
            case 1:
                primaryReader.endElement(reader);
                return;
            case 2:
                DocumentReaderFactory.getParagraphSink().writeElement(reader);
                return;
            case 3:
                TableReader.readTableChild(reader, context);
                return;
            case 4:
                RowReader.readRowChild(reader, context);
                return;
        }
        // Any level other than 1 to 4 fails here, after the warning has already been emitted.
        throw new IllegalStateException("Unexpected custom XML markup level.");
    }

    private ContentHandler primaryReader;

    private int level;

    private PropertyCollection context;

    private static final KeywordTable ELEMENT_NAMES = new KeywordTable(new String[] { "customXmlPr" });
}
