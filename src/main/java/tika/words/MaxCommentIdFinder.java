/*
 * Walks a document once and tracks the largest id found on comment range starts, comments and
 * comment range ends. getMaxCommentId returns that maximum plus one. Because maxId starts at -1, a
 * document without comments yields 0, and ids 2 and 5 yield 6.
 */
package tika.words;

final class MaxCommentIdFinder
    extends DocumentVisitor
{
    private MaxCommentIdFinder()
    {
    }

    static int getMaxCommentId(DocumentBase document)
        throws Exception
    {
        MaxCommentIdFinder visitor = new MaxCommentIdFinder();

        document.accept(visitor);

        return visitor.maxId + 1;
    }

    @Override
    public final int visitCommentRangeStart(CommentRangeStart part)
    {
        if (part.getId() > maxId)
            maxId = part.getId();

        return 0;
    }

    @Override
    public final int visitCommentStart(Comment part)
    {
        if (part.getId() > maxId)
            maxId = part.getId();

        return 0;
    }

    @Override
    public final int visitCommentRangeEnd(CommentRangeEnd part)
    {
        if (part.getId() > maxId)
            maxId = part.getId();

        return 0;
    }

    private int maxId = -1;
}
