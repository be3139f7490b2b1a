/*
 * Turns the children of a body-level container into document content by handing each child to the
 * reader for its kind. readElement walks the children of the current element and passes each to
 * writeElement, which looks up the local name in tagNames and calls the matching reader. A name
 * not in the table goes back into readElement, so the children of an unknown wrapper are read as
 * if they belonged to the container. A section break reported by the paragraph reader is handled
 * only after the switch, and only inside a body.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Dispatches the children of a body-level container (w:body, a note, a header or footer, a text
 * box, block content of a content control) to the readers for paragraphs, tables, range marks,
 * content controls and so on.
 */
final class BodyReader extends PartHandler
{
    BodyReader(ParagraphReader bodyHandler)
    {
        this.bodyHandler = bodyHandler;
    }

    /**
     * Reads every child of the current element.
     */
    @Override
    final void readElement(XmlDocumentReaderBase loader) throws Exception
    {
        XmlReader xml = loader.getNodeBuilder();
        xml.moveToContent();

        // The container's own name is passed to moveToNextChild, so the loop stops at the end of
        // this element and does not run on into its siblings.
        String localName = xml.getLocalName();
        while (xml.moveToNextChild(localName))
        {
            writeElement(loader);
        }
    }

    /**
     * Reads the current element, one child of a body-level container.
     */
    @Override
    final void writeElement(XmlDocumentReaderBase loader) throws Exception
    {
        boolean sectionBreak = false;
        XmlReader xml = loader.getNodeBuilder();
        // Each case number is an index into tagNames, so the table and these labels must be
        // changed together.
        switch (tagNames.indexOf(xml.getLocalName()))
        {
            case 0: // p
                // The paragraph reader's result is kept and handled after the switch, once the
                // paragraph has been read.
                sectionBreak = bodyHandler.matches(loader);
                break;

            case 1: // tbl
                TableReader.readTable(loader);
                break;

            case 2: // bookmarkStart
                NodeUtils.readBookmarkStart(loader);
                break;

            case 3: // bookmarkEnd
                NodeUtils.readBookmarkEnd(loader);
                break;

            case 4: // commentRangeStart
                CommentsReader.readCommentRangeStart(loader);
                break;

            case 5: // commentRangeEnd
                CommentsReader.readCommentRangeEnd(loader);
                break;

            case 6: // permStart
                NodeUtils.readPermStart(loader);
                break;

            case 7: // permEnd
                NodeUtils.readPermEnd(loader);
                break;

            case 8: // moveFromRangeStart
                TrackedChangesHandler.beginMoveRange(loader, true);
                break;

            case 9: // moveFromRangeEnd
                TrackedChangesHandler.endMoveRange(loader, true);
                break;

            case 10: // moveToRangeStart
                TrackedChangesHandler.beginMoveRange(loader, false);
                break;

            case 11: // moveToRangeEnd
                TrackedChangesHandler.endMoveRange(loader, false);
                break;

            case 12: // customXmlDelRangeStart
            // Deleted and inserted custom XML range starts share one handler.
            case 13: // customXmlInsRangeStart
                TrackedChangesHandler.handleCustomXmlDelRange(loader);
                break;

            case 14: // customXmlMoveFromRangeStart
            case 15: // customXmlMoveToRangeStart
                TrackedChangesHandler.handleCustomXmlMoveRange(loader);
                break;

            case 16: // customXmlDelRangeEnd
            // All four custom XML range end marks go to the same call, whatever kind of range they
            // close.
            case 17: // customXmlInsRangeEnd
            case 18: // customXmlMoveFromRangeEnd
            case 19: // customXmlMoveToRangeEnd
                TrackedChangesHandler.clearNode(loader);
                break;

            case 20: // sdt, a block-level content control
                DocumentReaderFactory.newTypeTwoNode().readTag(loader);
                break;

            case 21: // customXml, a block-level custom XML element
                DocumentReaderFactory.newTypeTwoFactory().readCustomXml(loader);
                break;

            case 22: // altChunk
                AltChunkReader.insertAltChunk(loader);
                break;

            case 23: // br
            {
                // The run's text is the single character that readSymbolChar returns for this
                // element. The run is queued as a pending paragraph node instead of being added
                // straight to the container.
                Run run = new Run(loader.getDocument());
                run.setText(Character.toString(DocxContentReader.readSymbolChar(xml, run.getRunProperties())));
                loader.addPendingParagraphNode(run);
                break;
            }

            case 24: // pict
            {
                // Pictures need a parent that accepts runs. If the current composite does not, a
                // temporary paragraph is pushed and then popped after the content is read. The one
                // flag guards both steps, so the push and the pop always pair.
                boolean needsParagraph = !loader.getCurrentComposite().isValidChild(new Run(loader.getDocument()));
                if (needsParagraph)
                    loader.pushCompositeNode(new Paragraph(loader.getDocument()));

                DocumentReaderFactory.getPartReader().readContent(loader);
                if (needsParagraph)
                    loader.popNodeOfType(NodeType.PARAGRAPH);
                break;
            }

            case 25: // sectPr
                loader.finishSection(false);
                break;

            default:
                // The unknown element's children are read in the same context as the container's
                // own children.
                readElement(loader);
                break;
        }

        // The break is honoured only in a body. Otherwise it is reported and dropped.
        if (sectionBreak)
        {
            // In a note, header, text box or similar container, the flagged break is only reported
            // as a warning, and the section is not split.
            if (loader.getCurrentComposite().getNodeType() == NodeType.BODY)
                loader.startNewSection();
            else
                loader.emitWarning(WarningType.UNEXPECTED_CONTENT, WarningSource.DOCX, "Unexpected section break, ignored.");
        }
    }

    /**
     * Set once in the constructor. It reads every p child, and its matches result decides whether
     * a new section starts.
     */
    private ParagraphReader bodyHandler;

    /**
     * Indices must match the case labels in writeElement.
     */
    private static final KeywordTable tagNames = new KeywordTable(
            "p",                           // 0
            "tbl",                         // 1
            "bookmarkStart",               // 2
            "bookmarkEnd",                 // 3
            "commentRangeStart",           // 4
            "commentRangeEnd",             // 5
            "permStart",                   // 6
            "permEnd",                     // 7
            "moveFromRangeStart",          // 8
            "moveFromRangeEnd",            // 9
            "moveToRangeStart",            // 10
            "moveToRangeEnd",              // 11
            "customXmlDelRangeStart",      // 12
            "customXmlInsRangeStart",      // 13
            "customXmlMoveFromRangeStart", // 14
            "customXmlMoveToRangeStart",   // 15
            "customXmlDelRangeEnd",        // 16
            "customXmlInsRangeEnd",        // 17
            "customXmlMoveFromRangeEnd",   // 18
            "customXmlMoveToRangeEnd",     // 19
            "sdt",                         // 20
            "customXml",                   // 21
            "altChunk",                    // 22
            "br",                          // 23
            "pict",                        // 24
            "sectPr"                       // 25
    );
}
