/*
 * Writes the footnotes or endnotes part, choosing part name, content type, relationship and root
 * element by footnoteType (0 for footnotes, 1 for endnotes). The part is created only when
 * isLinked() is true. Each note is bracketed by two calls. writeNoteStart opens the note element
 * and pushes the part writer onto the parent, so content written in between goes to this part.
 * nextNoteId then closes the element, pops the writer and returns the id used while advancing the
 * counter. close ends the part document if it was ever created.
 */
package tika.words;

final class FootnoteWriter extends NotePropertiesWriter
{
    /**
     * Creates the instance of the object that writes the footnote/endnote separator.
     */
    FootnoteWriter(int footnoteType, DocxWriter baseWriter) throws Exception
    {
        // Type 1 uses the writer's endnote style, and every other value uses the footnote style.
        super(footnoteType, footnoteType == 1 ? baseWriter.getWriter().endnoteStyle : baseWriter.getWriter().footnoteStyle, baseWriter);
        mParentWriter = baseWriter;
        if (isLinked())
        {
            String partName;
            String relType;
            String contentType;
            String rootName;

            switch(footnoteType)
            {
                case 0: // footnotes
                    partName = "footnotes.xml";
                    contentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml";
                    relType = mParentWriter.getDocumentOptions().getFootnotesRelType();
                    rootName = "w:footnotes";
                    break;
                case 1: // endnotes
                    partName = "endnotes.xml";
                    contentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml";
                    relType = mParentWriter.getDocumentOptions().getEndnotesRelType();
                    rootName = "w:endnotes";
                    break;
                default:
                    throw new IllegalStateException("Unknown footnote type.");
            }

            mXmlWriter = mParentWriter.createPartWriter(partName, contentType, relType);
            mXmlWriter.writeWordDocumentRoot(rootName);
        }
    }
    
    /**
     * Does nothing when isLinked() was false and no part was created.
     */
    final void close()
    {
        if (mXmlWriter != null)
            mXmlWriter.endDocument();
    }
        
    /**
     * Requires the part created in the constructor. w:type is left out when it formats as
     * "normal", and w:id is the current counter, starting at 0.
     */
    final void writeNoteStart(int noteType)
    {
        mXmlWriter.startElement(isEndnote() ? "w:endnote" : "w:footnote");
        mXmlWriter.writeAttributeWithDefault("w:type", DateParser.formatNoteType(noteType, isEndnote()), "normal");
        mXmlWriter.writeIntAttribute("w:id", mNoteId);
        mParentWriter.pushWriter(mXmlWriter);        
    }
    
    /**
     * Must follow writeNoteStart, since it closes that element and pops the writer that call
     * pushed. Returns the id just used and then increments it.
     */
    final int nextNoteId()
    {
        mXmlWriter.endElement();
        mParentWriter.popWriter();
        return mNoteId++;
    }
    
    @Override
    protected final void writeSeparatorStyle(IndexedCompositeNode separator) throws Exception
    {
        // A null separator writes nothing and uses no id.
        if (separator == null)
            return;
        
        writeNoteStart(separator.getIndex());
        separator.accept(mParentWriter);
        int dummyNoteId = nextNoteId();

        // After the separator note is written into this part, a reference with the same id goes to
        // the parent's current writer.
        mParentWriter.writeIdElement(isEndnote() ? "w:endnote" : "w:footnote", dummyNoteId);
    }

    @Override
    protected final String formatNumber(int value)
    {
        return DateParser.formatNumberName(value);
    }

    private DocxWriter mParentWriter;
    private DocxPartWriter mXmlWriter;
    private int mNoteId;
}
