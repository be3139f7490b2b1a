/*
 * Maps the range through the document's comment table with getIndex and sets that result as the
 * content reader's comment end.
 */
package tika.words;

final class CommentEndSetter extends PositionedReader {

    @Override
    protected final void process(DocumentLoader documentLoader, int range) {
        CommentTable table = documentLoader.getDocumentVariables();
        documentLoader.getContentReader().setCommentEnd(table.getIndex(range));
    }
}
