/*
 * Computes a shape's left and top position from the content bounds of the holder that owns its
 * container, then adds the positioning's leading distance to left and trailing distance to top. In
 * vertical layout, left comes from the first box and top from the range offset. Both are clamped
 * to minimum offsets in some cases. In horizontal layout, both are differences between the last
 * box's extents and limits from the first box or the range.
 */
package tika.words;

final class ShapeOffset {
    ShapeOffset(ShapeContext3 context, int alignment) {
        this.computePosition(context, alignment);
    }

    final int getLeft() {
        return this.left;
    }

    final int getTop() {
        return this.top;
    }

    private void computePosition(ShapeContext3 context, int alignment) {
        ElementHolder holder = (ElementHolder)((Container)context.getContainer()).getOwner();
        ContentBounds bounds = new ContentBounds(holder);
        int leftValue;
        int topValue;
        if (holder.getProperties().isVertical()) {
            leftValue = bounds.getFirstBox().getStartEdge().getOffset();
            // Only alignment 2 clamps left, to MIN_OFFSET with active options or DEFAULT_OFFSET
            // otherwise.
            if (alignment == 2) {
                Binding binding;
                leftValue = Math.max(leftValue, (binding = (Binding)holder.getOwner()).getOptions().isActive() ? ShapeContext3.MIN_OFFSET : ShapeContext3.DEFAULT_OFFSET);
            }

            topValue = bounds.getRange().getOffset();
            if (!bounds.hasSpan()) {
                topValue = Math.max(topValue, ShapeContext3.MIN_OFFSET);
            }
        } else {
            leftValue = bounds.getLastBox().getStartEdge().getExtent();
            Binding binding;
            // With active binding options, the first box's start limit is not subtracted, so left
            // stays the last box's absolute start extent.
            if (!(binding = (Binding)holder.getOwner()).getOptions().isActive()) {
                leftValue -= bounds.getFirstBox().getStartEdge().getLimit();
            }

            topValue = bounds.getLastBox().getEndEdge().getExtent() - bounds.getRange().getLimit();
        }

        this.left = leftValue + context.getPositioning().getLeadingDistance();
        this.top = topValue + context.getPositioning().getTrailingDistance();
    }

    private int left;
    private int top;
}
