/*
 * Extends the math reader base with revision handling: run properties named del or ins are read as
 * run revisions through the RevisionReader. Two static entry points start math reading from a new
 * context reader.
 */
package tika.words;

final class RevisionHandler extends AbstractMathHandler {

    RevisionHandler(
            BaseDocumentBuilder builder, RunPropertyParser propertyParser,
            ContentDispatcher contentDispatcher, RevisionReader revisionReader) {
        super(builder, propertyParser, contentDispatcher);
        this.drawingHandler = revisionReader;
    }

    @Override
    protected final boolean readProperty(
            String name, CountProvider countProvider) throws Exception {
        // del passes true and ins passes false. Any other name returns false without reading
        // anything.
        switch (revisionKeywords.indexOf(name)) {
            case 0:
                drawingHandler.readRunRevision(
                        getWriter(), (RunProperties2) countProvider, true);
                return true;
            case 1:
                drawingHandler.readRunRevision(
                        getWriter(), (RunProperties2) countProvider, false);
                return true;
            default:
                return false;
        }
    }

    /**
     * ContentDispatcher calls this for oMathPara elements; it reads a math paragraph through a new
     * context reader.
     */
    static void parseDeleted(BaseDocumentBuilder builder) throws Exception {
        MathReader.readMathParagraph(ServiceLocator.newContextReader(builder));
    }

    /**
     * ContentDispatcher calls this for oMath elements; it reads through MathReader.readMath with a
     * new context reader.
     */
    static void parseInserted(BaseDocumentBuilder builder) throws Exception {
        MathReader.readMath(ServiceLocator.newContextReader(builder));
    }

    private RevisionReader drawingHandler;
    private static final tika.words.internal.KeywordTable revisionKeywords =
            new tika.words.internal.KeywordTable("del", "ins");
}
