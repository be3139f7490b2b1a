package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Routes "del" and "ins" children to the tracked-changes handler. All other names are left to the
 * base parser.
 */
final class RevisionHandler extends AbstractMathParser
{
    private static final KeywordTable tagNames;
    private TrackedChangesHandler handler;
    
    static {
        tagNames = new KeywordTable("del", "ins");
    }
    
    RevisionHandler(final Element2 parentNode, final RunPropertiesReader propertiesReader, final ContentHandler contentHandler, final TrackedChangesHandler handler) {
        super(parentNode, propertiesReader, contentHandler);
        this.handler = handler;
    }
    
    @Override
    protected final boolean parseMathProperty(final String mathMLName, final CountProvider node) throws Exception {
        // The cases follow the KeywordTable order: 0 is "del" and passes true, 1 is "ins" and
        // passes false. Reordering the table swaps the flag.
        switch (RevisionHandler.tagNames.indexOf(mathMLName)) {
            case 0: {
                // The node must be a PropertyCollection2, or the cast throws ClassCastException.
                this.handler.applyRevision(this.getContext(), (PropertyCollection2)node, true);
                return true;
            }
            case 1: {
                this.handler.applyRevision(this.getContext(), (PropertyCollection2)node, false);
                return true;
            }
            // Returning false tells the caller this name was not handled here.
            default: {
                return false;
            }
        }
    }
    
    /**
     * Entered for oMathPara elements; walks them through parseMathParagraph.
     */
    static void acceptRevisions(final Element2 currentNode) throws Exception {
        final RevisionHandler revisionHandler = DocumentReaderFactory.createContentMapper(currentNode);
        RevisionVisitor.parseMathParagraph(revisionHandler);
    }
    
    /**
     * Entered for oMath elements; walks them through parseMath.
     */
    static void rejectRevisions(final Element2 currentNode) throws Exception {
        final RevisionHandler revisionHandler = DocumentReaderFactory.createContentMapper(currentNode);
        RevisionVisitor.parseMath(revisionHandler);
    }
}
