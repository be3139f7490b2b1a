/*
 * Resolves the range with getIdAt, not getIndex as for the end, and passes that value to the
 * reader as the comment start.
 */
package tika.words;

final class CommentStartSetter extends PositionedReader {

    @Override
    protected final void process(DocumentLoader documentLoader, int range) {
        CommentTable table = documentLoader.getDocumentVariables();
        documentLoader.getContentReader().setCommentStart(table.getIdAt(range));
    }
}
