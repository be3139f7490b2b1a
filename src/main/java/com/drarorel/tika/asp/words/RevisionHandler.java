/*
 * Records tracked deletions and insertions met while math content is parsed. parseMathProperty
 * maps a "del" or "ins" name to a static TrackedChangesHandler call on the given run attributes
 * and returns false for any other name. The two static entry points build a handler for the
 * current node through DocumentReaderFactory and pass it to RevisionVisitor.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class RevisionHandler extends AbstractMathParser
{
    private static final KeywordTable tagNames;
    private TrackedChangesHandler handler;
    
    static {
        tagNames = new KeywordTable("del", "ins");
    }
    
    RevisionHandler(final XmlDocumentReaderBase parentNode, final RunPropertiesReader propertiesReader, final ContentHandler contentHandler, final TrackedChangesHandler handler) {
        super(parentNode, propertiesReader, contentHandler);
        this.handler = handler;
    }
    
    @Override
    protected final boolean parseMathProperty(final String mathMLName, final CountProvider node) throws Exception {
        // The cases follow the KeywordTable order: 0 is "del" and records a deletion, 1 is "ins"
        // and records an insertion. Reordering the table swaps them.
        switch (RevisionHandler.tagNames.indexOf(mathMLName)) {
            case 0: {
                // The node must be a RunAttrCollection, or the cast throws ClassCastException.
                TrackedChangesHandler.recordDeletion(this.getContext().getNodeBuilder(), (RunAttrCollection)node);
                return true;
            }
            case 1: {
                // The same cast as the deletion case applies here.
                TrackedChangesHandler.recordInsertion(this.getContext().getNodeBuilder(), (RunAttrCollection)node);
                return true;
            }
            // Any name that is neither "del" nor "ins" is reported as not handled.
            default: {
                return false;
            }
        }
    }
    
    static void acceptRevisions(final XmlDocumentReaderBase currentNode) throws Exception {
        // ContentHandler calls this for oMathPara; the new handler is passed to
        // parseMathParagraph.
        final RevisionHandler revisionHandler = DocumentReaderFactory.createContentMapper(currentNode);
        RevisionVisitor.parseMathParagraph(revisionHandler);
    }
    
    static void rejectRevisions(final XmlDocumentReaderBase currentNode) throws Exception {
        // ContentHandler calls this for oMath; it differs from acceptRevisions only in calling
        // parseMath.
        final RevisionHandler revisionHandler = DocumentReaderFactory.createContentMapper(currentNode);
        RevisionVisitor.parseMath(revisionHandler);
    }
}
