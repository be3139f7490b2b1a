/*
 * Copies formatting from a stored source node range onto a destination range, walking the source
 * paragraph by paragraph.
 */
package tika.words;

final class RangeFormatApplier implements FormatApplier {
    private Iterable<Node> nodes;
    private Paragraph startParagraph;
    private Paragraph endParagraph;

    RangeFormatApplier(Iterable<Node> sourceNodes, Paragraph sourceStart, Paragraph sourceEnd) {
        this.nodes = sourceNodes;
        this.startParagraph = sourceStart;
        this.endParagraph = sourceEnd;
    }

    @Override
    public final void apply(NodeRange2 destinationRange) throws Exception {
        ParagraphNodeIterator sourceNodes = new ParagraphNodeIterator(this.nodes, this.startParagraph);
        // Destination bounds are the type-8 ancestors, cast to Paragraph, of the range's start and
        // end nodes; endParagraph is passed as the source limit.
        ContentRangeCopier.copyRange(destinationRange, (Paragraph)destinationRange.getStart().getNode().getAncestor(8), (Paragraph)destinationRange.getEnd().getNode().getAncestor(8), sourceNodes, this.endParagraph);
    }
}
