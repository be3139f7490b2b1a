package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Dispatches the children of a body-level container to the readers for paragraphs, tables, range
 * marks, content controls and so on.
 */
final class BodyReader extends ElementVisitor{
    @Override
    final void onStart(BaseDocumentBuilder loader) throws Exception {
        ElementReader2 xml = loader.getNodeWriter();
        xml.next();

        String localName = xml.getLocalName();
        while (xml.isElement(localName))
        {
            onEnd(loader);
        }
    }

    @Override
    final void onEnd(BaseDocumentBuilder loader) throws Exception {
        boolean sectionBreak = false;
        ElementReader2 xml = loader.getNodeWriter();
        switch (tagNames.indexOf(xml.getLocalName()))
        {
            case 0: // r.p:
                // Only a paragraph can report a section break.
                sectionBreak = bodyHandler.readParagraph(loader);
                break;

            case 1: // r.tbl:
                TableReader.readTable(loader);
                break;

	        /* Bookmarks */
            case 2: // r.bookmarkStart:
                NodeUtils.startBookmark(loader);
                break;

            case 3: // r.bookmarkEnd:
                NodeUtils.endBookmark(loader);
                break;

            /* Comments */
            case 4: // r.commentRangeStart:
                CommentsReader.startComment(loader);
                break;

            case 5: // r.commentRangeEnd:
                CommentsReader.endComment(loader);
                break;

	        /* Permissions */
            case 6: // r.permStart:
                NodeUtils.startPermission(loader);
                break;

            case 7: // r.permEnd:
                NodeUtils.endPermission(loader);
                break;

	        /* Tracked changes */
            case 8: // r.moveFromRangeStart:
                // Range starts go to readRangeMark and range ends to readBookmarkMark. The flag is
                // true for moveFrom and false for moveTo.
                RevisionReader.readRangeMark(loader, true);
                break;

            case 9: // r.moveFromRangeEnd:
                RevisionReader.readBookmarkMark(loader, true);
                break;

            case 10: // r.moveToRangeStart:
                RevisionReader.readRangeMark(loader, false);
                break;

            case 11: // r.moveToRangeEnd:
                RevisionReader.readBookmarkMark(loader, false);
                break;

            case 12: // r.customXmlDelRangeStart:
            // Delete and insert starts share one handler, and move-from and move-to starts share
            // another. All four custom XML range ends just clear the current node.
            case 13: // r.customXmlInsRangeStart:
                RevisionReader.readCustomXmlDeleteStart(loader);
                break;

            case 14: // r.customXmlMoveFromRangeStart:
            case 15: // r.customXmlMoveToRangeStart:
                RevisionReader.readCustomXmlMoveFromStart(loader);
                break;

            case 16: // r.customXmlDelRangeEnd:
            case 17: // r.customXmlInsRangeEnd:
            case 18: // r.customXmlMoveFromRangeEnd:
            case 19: // r.customXmlMoveToRangeEnd:
                RevisionReader.clearCurrentNode(loader);
                break;

	        /* SDT */
            case 20: // r.sdt:
                RowReader runWriter = ServiceLocator.newRunWriter();
                runWriter.readTag(loader);
                break;

            case 21: // r.customXml:
                CustomXmlReader paraWriter = ServiceLocator.newParaWriter();
                paraWriter.readCustomXml(loader);
                break;

	        /* Alt chunk*/
            case 22: // r.altChunk:
                AltChunkReader.loadAltChunk(loader);
                break;

            case 23: // r.br:
                RunProperties2 textProps = new RunProperties2();
                xml.getTextBuffer().append(BodyElementReader.readTextProperty(xml, textProps));
                break;

            case 24: // r.pict:
                // A picture needs a parent that can hold a Run. When the current node cannot, a
                // temporary paragraph is entered around it and closed right after.
                boolean needsParagraph = !loader.getCurrentNode().canContain(new Run(loader.getDocument()));
                if (needsParagraph) {
                    loader.enterNode(new Paragraph(loader.getDocument()));
                }

                ServiceLocator.getDocumentReader().readRun(loader, new RunProperties2());
                if (needsParagraph) {
                    loader.leaveNode(8);
                }
                break;

            case 25: // r.sectPr:
                loader.finishSection(false);
                break;

            default:
                onStart(loader);
                break;
        }

        // The break is honoured only when the current node has type 3. Otherwise it is reported
        // and dropped.
        if (sectionBreak) {
            if (loader.getCurrentNode().getNodeType() == 3) {
                loader.startNewSection();
            } else {
                loader.reportWarningText("Unexpected section break, ignored.");
            }
        }
    }

    private ParagraphReader bodyHandler;
    /**
     * Indices must match the case labels in onEnd.
     */
    private static final KeywordTable tagNames = new KeywordTable(
            "p",                        // 0
            "tbl",                      // 1
            "bookmarkStart",            // 2
            "bookmarkEnd",              // 3
            "commentRangeStart",        // 4
            "commentRangeEnd",          // 5
            "permStart",                // 6
            "permEnd",                  // 7
            "moveFromRangeStart",       // 8
            "moveFromRangeEnd",         // 9
            "moveToRangeStart",         // 10
            "moveToRangeEnd",           // 11
            "customXmlDelRangeStart",   // 12
            "customXmlInsRangeStart",   // 13
            "customXmlMoveFromRangeStart",// 14
            "customXmlMoveToRangeStart",// 15
            "customXmlDelRangeEnd",     // 16
            "customXmlInsRangeEnd",     // 17
            "customXmlMoveFromRangeEnd", // 18
            "customXmlMoveToRangeEnd",  // 19
            "sdt",                      // 20
            "customXml",                // 21
            "altChunk",                 // 22
            "br",                       // 23
            "pict",                     // 24
            "sectPr"                    // 25
            
    );

    BodyReader(ParagraphReader bodyHandler) {
        this.bodyHandler = bodyHandler;
    }
}
