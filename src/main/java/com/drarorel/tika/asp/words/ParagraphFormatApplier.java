/*
 * Reapplies the formatting of the old result nodes of a field to a new cursor range by merging
 * them into the paragraphs that hold the start and end of the range.
 */
package com.drarorel.tika.asp.words;

final class ParagraphFormatApplier implements FieldFormatApplier
{
    ParagraphFormatApplier(Iterable<Node> nodes, Paragraph separatorParagraph, Paragraph endParagraph)
    {
        mNodes = nodes;
        mSeparatorParagraph = separatorParagraph;
        mEndParagraph = endParagraph;
    }

    @Override
    public final void apply(CursorRange target) throws Exception {
        MathRunIterator oldRun = new MathRunIterator(mNodes, mSeparatorParagraph);
        // Both ends of the target must lie inside paragraphs, because their ancestors are cast to
        // Paragraph.
        TrackedContentMerger.merge(target, (Paragraph)target.getStartPosition().getNode().getAncestor(NodeType.PARAGRAPH), (Paragraph)target.getEndPosition().getNode().getAncestor(NodeType.PARAGRAPH), oldRun, mEndParagraph);
    }

    private Iterable<Node> mNodes;
    private Paragraph mSeparatorParagraph;
    private Paragraph mEndParagraph;
}
