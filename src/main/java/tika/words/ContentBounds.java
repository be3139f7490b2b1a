/*
 * Measures a holder together with every holder before it in its chain. The first box comes from
 * the owner binding's first holder. The last box is widened to the largest start and end extents
 * seen while walking back. Holders on the same level as the starting holder narrow a shared range
 * to the largest end offset and the smallest end limit, and the smallest end offset becomes the
 * span.
 */
package tika.words;

final class ContentBounds {
    ContentBounds(ElementHolder holder) {
        this.computeBounds(holder);
    }

    final BoxMetrics getFirstBox() {
        return this.firstBox;
    }

    final EdgeMetrics getRange() {
        return this.range;
    }

    final BoxMetrics getLastBox() {
        return this.lastBox;
    }

    /**
     * True when the smallest matching end offset is positive; it also stays true when no holder
     * matched, because the span keeps its large starting value.
     */
    final boolean hasSpan() {
        return this.span > 0;
    }

    private void computeBounds(ElementHolder holder) {
        BoxMetrics first = BoxMetrics.of((ElementHolder)((Binding)holder.getOwner()).getFirstHolder());
        BoxMetrics last = BoxMetrics.of(holder);
        // Offset starts at 0 so Math.max takes the first real offset. Limit starts very large so
        // Math.min takes the first real limit.
        EdgeMetrics edges = new EdgeMetrics(0, 1073741823);
        int minOffset = 1073741823;
        int level = NodeUtils.getLevelOf(holder);

        // Walk back through the preceding holders.
        for(ElementHolder current = holder; current != null; current = (ElementHolder)current.getPrevNode()) {
            BoxMetrics currentBox;
            // Each edge is replaced independently, so the last box can combine a start edge and an
            // end edge from different holders.
            if (last.getStartEdge().getExtent() < (currentBox = BoxMetrics.of(current)).getStartEdge().getExtent()) {
                last.setStartEdge(currentBox.getStartEdge());
            }

            if (last.getEndEdge().getExtent() < currentBox.getEndEdge().getExtent()) {
                last.setEndEdge(currentBox.getEndEdge());
            }

            // Only holders whose level equals the starting holder's level feed the span and the
            // range. Others still widen the last box.
            if (matchesLevel(current, level)) {
                minOffset = Math.min(minOffset, currentBox.getEndEdge().getOffset());
                edges.setOffset(Math.max(edges.getOffset(), currentBox.getEndEdge().getOffset()));
                edges.setLimit(Math.min(edges.getLimit(), currentBox.getEndEdge().getLimit()));
            }
        }

        edges.getLimit();
        this.firstBox = first;
        this.lastBox = last;
        this.span = minOffset;
        this.range = edges;
    }

    private static boolean matchesLevel(ElementHolder holder, int level) {
        return holder.getLevel() == level;
    }

    private BoxMetrics firstBox;
    private EdgeMetrics range;
    private BoxMetrics lastBox;
    private int span;
}
