package com.drarorel.tika.asp.words;


/// <summary>
///   Writes contents of footnotes and footnote separators.
/// </summary>
final class FootnoteWriter extends NoteProperties
{
    /// <summary>
    ///   Creates the footnotes or endnotes part when it is needed.
    /// </summary>
    FootnoteWriter(int nodeType, OoxmlExportVisitor exportVisitor) throws Exception
    {
        // Node type 1 asks whether the document has endnotes; any other type whether it has
        // footnotes.
        super(nodeType,
                nodeType == 1? exportVisitor.getFileOptions().hasEndnotes : exportVisitor.getFileOptions().hasFootnotes,
                exportVisitor);

        this.exportVisitor = exportVisitor;

        String fileName, contentType, relType, rootElem;
        // The part is created only when hasSectionProps() is true; otherwise writer stays null and
        // close() does nothing.
        if (hasSectionProps()) {
            switch (nodeType) {
                case 0:
                    fileName = "footnotes.xml";
                    contentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml";
                    relType = exportVisitor.getNameProvider().getFootnotesPath();
                    rootElem = "w:footnotes";
                    break;

                case 1:
                    fileName = "endnotes.xml";
                    contentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml";
                    relType = exportVisitor.getNameProvider().getEndnotesPath();
                    rootElem = "w:endnotes";
                    break;

                default:
                    // Thrown only when a part is to be created for a node type other than 0 or 1.
                    throw new IllegalStateException("Unknown footnote type.");
            }

            writer = this.exportVisitor.createPart(fileName, contentType, relType);
            writer.writeDocumentRoot(rootElem);
        }
    }

    final void close()
    {
        if (writer != null)
            writer.endDocument();
    }

    /// <summary>
    /// Output start of the footnote/endnote element and next ID.
    /// </summary>
    final void writeNoteStart(int nodeType)
    {
        String elemType = isEndnote()? "w:endnote" : "w:footnote";
        writer.writeStartElement(elemType);
        writer.writeAttributeUnlessEqual("w:type", ValueConverter.toNoteTypeName(nodeType, isEndnote()), "normal");
        // nextId starts at 0 and advances only in finishNote, so each writeNoteStart must be
        // paired with one finishNote.
        writer.writeIntAttribute("w:id", nextId);

        exportVisitor.pushWriter(writer);
    }

    /// <summary>
    /// Output end of the footnote/endnote element and next ID.
    /// </summary>
    final int finishNote()
    {
        writer.endElement();
        // finishNote pops a writer from exportVisitor, so it must follow writeNoteStart.
        exportVisitor.popWriter();

        // Returns the id of the note just closed, then advances it; for example, the first note
        // gets 0 and the second gets 1.
        return nextId++;
    }

    @Override
    protected final void writeSeparator(IndexedGroupNode separator) throws Exception
    {
        if (separator == null)
            return;

        writeNoteStart(separator.getIndex());
        separator.accept(exportVisitor);
        int noteId = finishNote();
        // The separator's id is also written through exportVisitor under the same element name.
        exportVisitor.writeIdElement(isEndnote() ? "w:endnote" : "w:footnote", noteId);
    }

    @Override
    protected final String formatNumber(int number)
    {
        return SdtEnumParser.formatNumberStyle(number);
    }

    private OoxmlExportVisitor exportVisitor;
    private XmlWriter writer;  // Part contains exported footnotes or endnotes.
    private int nextId;
}
