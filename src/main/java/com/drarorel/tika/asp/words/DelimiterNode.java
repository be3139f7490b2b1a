/*
 * A match node for a delimiter run whose length is set at construction. Once linked, it produces a
 * QuotedTextNode that wraps the enclosed content in the same number of backticks.
 */
package com.drarorel.tika.asp.words;

final class DelimiterNode extends MatchNode
{
    public DelimiterNode(DelimiterText parent, int length) {
        this.setup(parent, length);
    }

    @Override
    final int getType() {
        return 3;
    }

    @Override
    final int getPriority() {
        return -2147483644;
    }

    /**
     * unlinkBetween drops each linked node between a pair whose priority is below the pair's
     * order, so Integer.MAX_VALUE unlinks every enclosed node with a lower priority.
     */
    @Override
    final int getOrder() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected final boolean isDelimiter() {
        return !this.isUnset();
    }

    @Override
    protected final int getMaxLength() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected final int getStepLength() {
        return Integer.MAX_VALUE;
    }

    @Override
    final boolean canMerge(final MatchNode linkedNode) {
        // Runs pair only when both are set and of equal length, so a run of length 2 never pairs
        // with a run of length 1.
        return 3 == linkedNode.getType() && !this.isUnset() && this.getLength() == linkedNode.getLength() && !this.startsAtBoundary();
    }

    @Override
    final MarkdownNode getMatcher() {
        return new QuotedTextNode(this.getLength());
    }
}
