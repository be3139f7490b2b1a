/*
 * Reads the children of a WordprocessingML element. beginElement walks each child of the current
 * element, and endElement handles one child, choosing a reader by the child's local name from a
 * fixed keyword table. The recognized names cover bookmarks, comments, permissions, tracked
 * insertions, deletions and moves, custom XML ranges, runs, sub-documents, sdt, customXml, math,
 * altChunk, numbering, field data and bidirectional wrappers. Any other name goes to the part
 * reader first; if that reader declines it, beginElement recurses into the element so its children
 * are still read. The hyperlink and smart tag readers come from the constructor, and the revision
 * handler is attached later through setRevisionHandler.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil;

final class ContentHandler extends MathElementListener
{
    /**
     * endElement switches on the position that indexOf returns, so the order of this table is the
     * dispatch key. For example, index 10 is "del", 26 is "sdt" and 34 is "dir". Inserting or
     * reordering a name shifts every case after it.
     */
    private static final KeywordTable elementNames;
    /**
     * The constructor does not set this, so it stays null until setRevisionHandler runs.
     */
    private TrackedChangesHandler revisionHandler;
    private HyperlinkField hyperlinkHandler;
    private SmartTagReader smartTagHandler;
    
    static {
        elementNames = new KeywordTable("bookmarkStart", "bookmarkEnd", "commentRangeStart", "commentRangeEnd", "permStart", "permEnd", "subDoc", "r", "hyperlink", "smartTag", "del", "ins", "moveFromRangeStart", "moveFromRangeEnd", "moveToRangeStart", "moveToRangeEnd", "moveFrom", "moveTo", "customXmlDelRangeStart", "customXmlInsRangeStart", "customXmlMoveFromRangeStart", "customXmlMoveToRangeStart", "customXmlDelRangeEnd", "customXmlInsRangeEnd", "customXmlMoveFromRangeEnd", "customXmlMoveToRangeEnd", "sdt", "customXml", "oMath", "oMathPara", "altChunk", "numPr", "fldData", "bdo", "dir");
    }
    
    ContentHandler(final HyperlinkField hyperlinkHandler, final SmartTagReader smartTagHandler) {
        this.hyperlinkHandler = hyperlinkHandler;
        this.smartTagHandler = smartTagHandler;
    }
    
    /**
     * moveToContent positions the reader on the element first, so the local name captured next is
     * the parent's own name. moveToNextChild is given that name, and each call that returns true
     * leaves one child for endElement. endElement may call back here for nested elements.
     */
    @Override
    final void beginElement(final XmlDocumentReaderBase parentNode) throws Exception {
        final XmlReader reader = parentNode.getNodeBuilder();
        reader.moveToContent();
        final String tagName = reader.getLocalName();
        while (reader.moveToNextChild(tagName)) {
            this.endElement(parentNode);
        }
    }
    
    @Override
    final void endElement(final XmlDocumentReaderBase parentNode) throws Exception {
        final XmlReader reader = parentNode.getNodeBuilder();
        switch (ContentHandler.elementNames.indexOf(reader.getLocalName())) {
            case 10: {
                this.revisionHandler.markDeletedRun(parentNode);
                break;
            }
            case 11: {
                this.revisionHandler.markInsertedRun(parentNode);
                break;
            }
            // moveFrom passes false and moveTo passes true. The range-start markers below use the
            // opposite pairing: moveFromRangeStart passes true and moveToRangeStart passes false.
            case 16: {
                this.revisionHandler.markMoveRange(parentNode, false);
                break;
            }
            case 17: {
                this.revisionHandler.markMoveRange(parentNode, true);
                break;
            }
            // The range markers go through static TrackedChangesHandler calls, so they do not
            // touch the revisionHandler field.
            case 12: {
                TrackedChangesHandler.beginMoveRange(parentNode, true);
                break;
            }
            case 13: {
                TrackedChangesHandler.endMoveRange(parentNode, true);
                break;
            }
            case 14: {
                TrackedChangesHandler.beginMoveRange(parentNode, false);
                break;
            }
            case 15: {
                TrackedChangesHandler.endMoveRange(parentNode, false);
                break;
            }
            // The delete and insert start markers share one handler, and so do the move-from and
            // move-to starts below. All four custom XML range end markers go to clearNode.
            case 18:
            case 19: {
                TrackedChangesHandler.handleCustomXmlDelRange(parentNode);
                break;
            }
            case 20:
            case 21: {
                TrackedChangesHandler.handleCustomXmlMoveRange(parentNode);
                break;
            }
            case 22:
            case 23:
            case 24:
            case 25: {
                TrackedChangesHandler.clearNode(parentNode);
                break;
            }
            case 2: {
                CommentsReader.readCommentRangeStart(parentNode);
                break;
            }
            case 3: {
                CommentsReader.readCommentRangeEnd(parentNode);
                break;
            }
            case 4: {
                NodeUtils.readPermStart(parentNode);
                break;
            }
            case 5: {
                NodeUtils.readPermEnd(parentNode);
                break;
            }
            case 0: {
                NodeUtils.readBookmarkStart(parentNode);
                break;
            }
            case 1: {
                NodeUtils.readBookmarkEnd(parentNode);
                break;
            }
            case 6: {
                // A missing id becomes "". The resolved target is reduced to its file name and
                // combined with the original document's folder.
                final String relationshipId = parentNode.getNodeBuilder().getAttribute("id", "");
                final String originalFileName = ((Document)parentNode.getDocument()).getOriginalFileName();
                final String url = parentNode.resolveName(relationshipId);
                final String fileNameBase = StringUtil.getFileName(url);
                final String fileName = StringUtil.resolveRelative(originalFileName, fileNameBase);
                // The new SubDocument uses the reader's document and is inserted after the current
                // node.
                parentNode.insertAfterCurrent(new SubDocument(parentNode.getDocument(), fileName));
                break;
            }
            case 7: {
                DocumentReaderFactory.getPartReader().readContent(parentNode);
                break;
            }
            case 26: {
                // The factory supplies a new parser for each sdt element.
                final SdtParser reader2 = DocumentReaderFactory.newTypeOneNode();
                reader2.readTag(parentNode);
                break;
            }
            case 27: {
                final CustomXmlReader customXmlReader = DocumentReaderFactory.newTypeOneFactory();
                customXmlReader.readCustomXml(parentNode);
                break;
            }
            case 8: {
                this.hyperlinkHandler.handleElement(parentNode);
                break;
            }
            case 9: {
                this.smartTagHandler.readSmartTag(parentNode);
                break;
            }
            // oMath goes to rejectRevisions and oMathPara goes to acceptRevisions. Both build a
            // RevisionHandler for this node and differ only in the RevisionVisitor method they
            // call.
            case 28: {
                RevisionHandler.rejectRevisions(parentNode);
                break;
            }
            case 29: {
                RevisionHandler.acceptRevisions(parentNode);
                break;
            }
            case 30: {
                AltChunkReader.insertAltChunk(parentNode);
                break;
            }
            case 31: {
                // numPr is applied only when the current composite is a paragraph; its numbering
                // is read into that paragraph's properties. Under any other composite the case
                // just breaks.
                if (parentNode.getCurrentComposite().getNodeType() == NodeType.PARAGRAPH) {
                    final ParagraphAttrCollection listPr = ((Paragraph)parentNode.getCurrentComposite()).getParagraphProperties();
                    DocumentReaderFactory.getContentStreamFactory().readNumbering(parentNode.getNodeBuilder(), listPr);
                    break;
                }
                break;
            }
            case 32: {
                FieldCharReader.applyFieldCode(parentNode);
                break;
            }
            // bdo and dir hand this handler to NodeUtils together with the reader.
            case 33:
            case 34: {
                NodeUtils.readDirectionalContent(parentNode, this);
                break;
            }
            default: {
                // Each unknown element gets a new RunAttrCollection. When dispatchElement returns
                // false, beginElement walks the element's children, so an unlisted wrapper around
                // an "r" still has that run read through case 7.
                if (!DocumentReaderFactory.getPartReader().dispatchElement(parentNode, new RunAttrCollection())) {
                    this.beginElement(parentNode);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Call this before reading content that has del, ins, moveFrom or moveTo children, because
     * those four cases call methods on this field.
     */
    final void setRevisionHandler(final TrackedChangesHandler revisionHandler) {
        this.revisionHandler = revisionHandler;
    }
}
