/*
 * Reads note content through the DocxContentReader base and only adds handling for elements the
 * base leaves to handleUnknown. An element name is matched by its position in ELEMENTS: altChunk
 * is inserted through AltChunkReader, while del and ins go to the shared TrackedChangesHandler
 * with a flag that tells deletion from insertion. Pending state is flushed by reading a table from
 * the root reader. Footnotes and comments are not built here but fetched from the reader context
 * by id.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads contents of footnotes and endnotes.
 */
final class NoteReader extends DocxContentReader {

    // FIELDS

    private TrackedChangesHandler rPrHandler;

    // CONSTRUCTOR
    NoteReader(
            PartHandler partHandler,
            RunPropertiesReader runPropertiesReader,
            ParagraphReader paragraphReader,
            FormDataHandler formDataHandler,
            SimpleFieldReader fieldReader,
            HyperlinkField hf,
            TrackedChangesHandler rPrHandler,
            ShapeProvider shapeCollector) {
        super(partHandler, runPropertiesReader, paragraphReader,
                formDataHandler, fieldReader, hf, shapeCollector);
        this.rPrHandler = rPrHandler;
    }

    @Override
    protected final boolean handleUnknown(
            String name, XmlDocumentReaderBase context, RunAttrCollection attrs
    )
            throws Exception {
        // Names outside ELEMENTS match no case and return false, which tells the base class the
        // element was not consumed.
        switch (ELEMENTS.indexOf(name)) {
            case 0: // altChunk
                AltChunkReader.insertAltChunk(context);
                return true;
            case 1: // del
                // The third argument is true for a deletion and false for an insertion; otherwise
                // both paths are the same.
                rPrHandler.processInsertOrDelete(context, attrs, true);
                return true;
            case 2: // ins
                rPrHandler.processInsertOrDelete(context, attrs, false);
                return true;
        }
        return false;
    }

    @Override
    protected final void flushPendingState(XmlDocumentReaderBase root) throws Exception {
        TableReader.readTable(root);
    }

    @Override
    protected final Footnote createFootnote(
            XmlDocumentReaderBase context, int id, int refKind,
            RunAttrCollection attributes) {
        // The attributes are not used; the footnote comes only from the id and reference kind.
        return context.getFootnote(id, refKind);
    }

    @Override
    protected final Comment createComment(XmlDocumentReaderBase context,
                                       RunAttrCollection attributes) {
        XmlReader reader = context.getNodeBuilder();
        // A comment element without an id attribute is looked up as id 0.
        return context.getComment(reader.getIntAttribute(
                "id", 0));
    }

    /**
     * The keyword order must match the case labels in handleUnknown.
     */
    private static final KeywordTable ELEMENTS = new KeywordTable(
            "altChunk",
            "del", "ins");

}
