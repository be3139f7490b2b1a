/*
 * Computes a start, an end and an alignment offset for a shape from the content bounds of the
 * first holder in its context's binding. The constructor builds one ContentBounds and takes start
 * and end from the first box and the shared range. It then passes the same bounds to
 * computeOffset, which uses selectBox to pair a start edge with an end edge for the requested
 * alignment. All three values are fixed at construction and only read through the getters
 * afterwards.
 */
package tika.words;

final class AlignmentOffset {
    AlignmentOffset(ShapeContext3 context, int alignment) {
        Binding binding = (Binding)context.getBinding();
        ElementHolder holder = (ElementHolder)binding.getFirstHolder();
        ContentBounds bounds = new ContentBounds(holder);
        // In vertical layout, edge offsets are negated, so the larger offset gives the more
        // negative coordinate.
        if (holder.getProperties().isVertical()) {
            this.start = -bounds.getFirstBox().getStartEdge().getOffset();
            int rangeOffset = bounds.getRange().getOffset();
            // The raw range offset is kept only when the bounds have a span and it is below
            // MIN_OFFSET; otherwise it is raised to at least MIN_OFFSET before negation.
            if (bounds.hasSpan() && rangeOffset < ShapeContext3.MIN_OFFSET) {
                this.end = -rangeOffset;
            } else {
                this.end = -Math.max(rangeOffset, ShapeContext3.MIN_OFFSET);
            }
        } else {
            this.start = bounds.getFirstBox().getStartEdge().getLimit();
            this.end = bounds.getRange().getLimit();
        }

        this.offset = computeOffset(context, alignment, bounds);
    }

    final int getStart() {
        return this.start;
    }

    final int getEnd() {
        return this.end;
    }

    final int getOffset() {
        return this.offset;
    }

    /**
     * Returns the shift for the alignment. Case 1 gives -startValue plus trailing distance (and
     * end padding if horizontal). Case 2 gives half the start-to-end distance. Case 3 gives
     * endValue minus leading distance (and start padding if horizontal). Any other value gives
     * -startValue. Example for case 2: startValue 100 and endValue 300 give (300 - 100) / 2 = 100.
     */
    private static int computeOffset(ShapeContext3 context, int alignment, ContentBounds bounds) {
        BoxMetrics box = selectBox(bounds, alignment);
        Binding binding;
        boolean vertical = (binding = (Binding)context.getBinding()).getProperties().isVertical();
        boolean usesDistance;
        boolean reserveSpace;
        // usesDistance is always assigned because it is the left operand of the ||. Space is
        // reserved only without a span and with inactive binding options.
        if (((usesDistance = context.getPositioning().getMode() == 1) || vertical) && !bounds.hasSpan()) {
            reserveSpace = !binding.getOptions().isActive();
        } else {
            reserveSpace = false;
        }

        // Only alignment 3 subtracts the reserved MIN_OFFSET; every other alignment uses 0 here.
        int reserved = reserveSpace && alignment == 3 ? ShapeContext3.MIN_OFFSET : 0;
        int startValue;
        int endValue;
        if (vertical) {
            startValue = -box.getStartEdge().getOffset();
            // Vertically the end is raised to at least the reserved amount and then negated;
            // horizontally the reserved amount is subtracted from the limit.
            endValue = -Math.max(box.getEndEdge().getOffset(), reserved);
        } else {
            startValue = box.getStartEdge().getLimit();
            endValue = box.getEndEdge().getLimit() - reserved;
        }

        // With active options the start counts as zero, so case 1 and the default reduce to the
        // positioning distances or 0.
        if (binding.getOptions().isActive()) {
            startValue = 0;
        }

        int result;
        switch(alignment) {
            case 1:
                result = -startValue;
                if (usesDistance) {
                    result += context.getPositioning().getTrailingDistance();
                    if (!vertical) {
                        result += box.getEndEdge().getPadding();
                    }
                }
                break;
            case 2:
                result = (endValue - startValue) / 2;
                break;
            case 3:
                result = endValue;
                if (usesDistance) {
                    result -= context.getPositioning().getLeadingDistance();
                    if (!vertical) {
                        result -= box.getStartEdge().getPadding();
                    }
                }
                break;
            default:
                result = -startValue;
        }

        return result;
    }

    /**
     * Builds a composite box: case 1 spans first start to last end, case 2 first start to the
     * range, case 3 last start to the range. Otherwise only the start edge is set.
     */
    private static BoxMetrics selectBox(ContentBounds bounds, int alignment) {
        BoxMetrics box = new BoxMetrics();
        switch(alignment) {
            case 1:
                box.setStartEdge(bounds.getFirstBox().getStartEdge());
                box.setEndEdge(bounds.getLastBox().getEndEdge());
                break;
            case 2:
                box.setStartEdge(bounds.getFirstBox().getStartEdge());
                box.setEndEdge(bounds.getRange());
                break;
            case 3:
                box.setStartEdge(bounds.getLastBox().getStartEdge());
                box.setEndEdge(bounds.getRange());
                break;
            default:
                box.setStartEdge(bounds.getFirstBox().getStartEdge());
        }

        return box;
    }

    private int start;
    private int end;
    private int offset;
}
