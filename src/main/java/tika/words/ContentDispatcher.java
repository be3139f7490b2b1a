/*
 * Routes each child element of the current XML element to the reader that builds the matching
 * document nodes, choosing the reader by the child's local name. write walks the children of the
 * element the builder's reader sits on and calls end for each one. end looks the name up in
 * elementKeywords and switches on its position. Names matching no case go to a run-element attempt
 * and, failing that, to recursion into write, so unknown wrapper elements are read through to
 * their children. The hyperlink and smart-tag handlers arrive through the constructor, while
 * drawingHandler arrives later through setDrawingHandler.
 */
package tika.words;

final class ContentDispatcher extends BlockWriter {

    ContentDispatcher(
            ObjectHyperlinkHandler hyperlinkHandler, SmartTagReader smartTagHandler) {
        this.hyperlinkHandler = hyperlinkHandler;
        this.smartTagHandler = smartTagHandler;
    }

    @Override
    final void write(BaseDocumentBuilder builder) throws Exception {
        ElementReader2 reader;
        (reader = builder.getNodeWriter()).moveToElement();
        // Captured once before the loop, because the reader moves onto each child and getLocalName
        // then returns the child's name, as end relies on.
        String localName = reader.getLocalName();
        while (reader.moveToNextChild(localName)) {
            end(builder);
        }
    }

    @Override
    final void end(BaseDocumentBuilder builder) throws Exception {
        ElementReader2 reader = builder.getNodeWriter();
        // Case numbers are positions in elementKeywords, so inserting or reordering a keyword
        // shifts every case after it. For example, "hyperlink" sits at position 8 and reaches
        // hyperlinkHandler.write. A name matching no case takes the default branch.
        switch (elementKeywords.indexOf(reader.getLocalName())) {
            case 0:
                BookmarkReader.readBookmarkStart(builder);
                return;
            case 1:
                BookmarkReader.readBookmarkEnd(builder);
                return;
            case 2:
                CommentReader.readCommentRangeStart(builder);
                return;
            case 3:
                CommentReader.readCommentRangeEnd(builder);
                return;
            case 4:
                BookmarkReader.readPermissionStart(builder);
                return;
            case 5:
                BookmarkReader.readPermissionEnd(builder);
                return;
            case 6:
                {
                    // The relationship id is resolved through the builder and turned into a path,
                    // then combined with the document's original file name by resolveRelativePath
                    // before the SubDocument node is appended.
                    String id = builder.getNodeWriter().getAttribute("id", "");
                    String originalFileName = ((Document) builder.getDocument()).getOriginalFileName();
                    String relativePath =
                            tika.words.internal.FileNameUtils.uriToPath(builder.resolvePath(id));
                    SubDocument node =
                            new SubDocument(
                                    builder.getDocument(),
                                    tika.words.internal.FileNameUtils.resolveRelativePath(originalFileName, relativePath));
                    builder.appendNode(node);
                    return;
                }
            case 7:
                ServiceLocator.getDocumentReader().readRun(builder);
                return;
            case 8:
                hyperlinkHandler.write(builder);
                return;
            case 9:
                smartTagHandler.readSmartTag(builder);
                return;
            case 10:
                // drawingHandler is set only by setDrawingHandler. This case, the next one and
                // cases 16 and 17 throw NullPointerException if it was never called.
                drawingHandler.trackInsert(builder);
                return;
            case 11:
                drawingHandler.trackDelete(builder);
                return;
            case 12:
                // The flag separates the moveFrom pair (true) from the moveTo pair (false); range
                // starts go to readRangeMark and range ends go to readBookmarkMark.
                RevisionReader.readRangeMark(builder, true);
                return;
            case 13:
                RevisionReader.readBookmarkMark(builder, true);
                return;
            case 14:
                RevisionReader.readRangeMark(builder, false);
                return;
            case 15:
                RevisionReader.readBookmarkMark(builder, false);
                return;
            case 16:
                drawingHandler.trackMoveMark(builder, false);
                return;
            case 17:
                drawingHandler.trackMoveMark(builder, true);
                return;
            // The delete and insert range starts share one reader, as do the two move range
            // starts. All four range ends below only call clearCurrentNode.
            case 18:
            case 19:
                RevisionReader.readCustomXmlDeleteStart(builder);
                return;
            case 20:
            case 21:
                RevisionReader.readCustomXmlMoveFromStart(builder);
                return;
            case 22:
            case 23:
            case 24:
            case 25:
                RevisionReader.clearCurrentNode(builder);
                return;
            case 26:
                {
                    // Each sdt and customXml element gets a new reader from ServiceLocator rather
                    // than a shared instance.
                    SdtReader sdtReader;
                    (sdtReader = ServiceLocator.newRunReader()).readTag(builder);
                    return;
                }
            case 27:
                {
                    CustomXmlReader customXmlReader;
                    (customXmlReader = ServiceLocator.newParaReader()).readCustomXml(builder);
                    return;
                }
            case 28:
                RevisionHandler.parseInserted(builder);
                return;
            case 29:
                RevisionHandler.parseDeleted(builder);
                return;
            case 30:
                AltChunkReader.loadAltChunk(builder);
                return;
            case 31:
                // numPr is only taken when the current node is a paragraph
                if (builder.getCurrentNode().getNodeType() == 8) {
                    ParagraphProperties2 paraPr =
                            ((Paragraph) builder.getCurrentNode()).getParaPr();
                    ServiceLocator.getParagraphChangeReader().readNumbering(builder, paraPr);
                    return;
                }
                break;
            case 32:
                FieldCharReader.setFieldCode(builder);
                return;
            case 33:
            case 34:
                // Both bdo and dir go to one reader, which receives this dispatcher as an
                // argument.
                BookmarkReader.readBidiElement(builder, this);
                return;
            default:
                // An unknown name is first offered as a run-level element with empty run
                // properties. Only if that returns false does write recurse into the element's own
                // children, which end then dispatches by name again.
                if (ServiceLocator.getDocumentReader().tryReadRunElement(builder, new RunProperties2())) {
                    return;
                }
                this.write(builder);
                return;
        }
    }

    final void setDrawingHandler(RevisionReader value) {
        this.drawingHandler = value;
    }

    /**
     * Assigned after construction by setDrawingHandler, not by the constructor.
     */
    private RevisionReader drawingHandler;
    private ObjectHyperlinkHandler hyperlinkHandler;
    private SmartTagReader smartTagHandler;
    private static final tika.words.internal.KeywordTable elementKeywords =
            new tika.words.internal.KeywordTable(
                    "bookmarkStart", "bookmarkEnd", "commentRangeStart", "commentRangeEnd",
                    "permStart", "permEnd", "subDoc", "r", "hyperlink", "smartTag", "del", "ins",
                    "moveFromRangeStart", "moveFromRangeEnd", "moveToRangeStart", "moveToRangeEnd",
                    "moveFrom", "moveTo", "customXmlDelRangeStart", "customXmlInsRangeStart",
                    "customXmlMoveFromRangeStart", "customXmlMoveToRangeStart",
                    "customXmlDelRangeEnd", "customXmlInsRangeEnd", "customXmlMoveFromRangeEnd",
                    "customXmlMoveToRangeEnd", "sdt", "customXml", "oMath", "oMathPara", "altChunk",
                    "numPr", "fldData", "bdo", "dir");
}
