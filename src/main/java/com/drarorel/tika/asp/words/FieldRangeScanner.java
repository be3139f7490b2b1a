/*
 * Walks the field characters inside a cursor range, keeps the first and last nodes that lie
 * outside every open field, and strips field markup along the way. A stack of accepted field chars
 * tracks nesting. Stray separators and ends are queued for removal, as are start-to-separator or
 * start-to-end spans of outermost fields. The queued removals run after the walk, and then any
 * field still open is cut from its outermost char to the last visited node.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;

import java.util.ArrayList;

final class FieldRangeScanner {
    private FieldRangeScanner() {
    }

    /**
     * Returns null when no node outside a field was visited. Field chars the checker rejects leave
     * the stack untouched and, since each case continues, never join the range.
     */
    static CursorRange extractNodeRange(CursorRange fieldRange, FieldCharChecker charChecker) throws Exception {
        if (!fieldRange.getEndPosition().isComputed())
            fieldRange.getEndPosition().compute();
        RangeNodeIterator walker = new RangeNodeIterator(fieldRange);
        FieldRangeScanner scanner = new FieldRangeScanner();
        Node node = null;
        Node firstNode = null;
        Node lastNode = null;
        while (true) {
            boolean forward = true;
            boolean fieldOnly = true;
            // The walk only moves forward. When search fails, node still holds the last visited
            // node, which closeFields uses as its end.
            if (!walker.search(forward, fieldOnly))
                break;
            node = walker.getCurrentNode();
            switch (node.getNodeType()) {
                case NodeType.FIELD_START:
                    FieldStart fieldStart = (FieldStart) node;
                    if (charChecker.accept(fieldStart))
                        scanner.pushFieldStart(fieldStart);
                    continue;
                case NodeType.FIELD_SEPARATOR:
                    FieldSeparator fieldSeparator = (FieldSeparator) node;
                    if (charChecker.accept(fieldSeparator))
                        scanner.handleFieldSeparator(fieldSeparator);
                    continue;
                case NodeType.FIELD_END:
                    FieldEnd fieldEnd = (FieldEnd) node;
                    if (charChecker.accept(fieldEnd))
                        scanner.handleFieldEnd(fieldEnd);
                    continue;
            }
            // Only nodes outside any open field belong to the resulting range
            if (!scanner.isInField()) {
                lastNode = node;
                if (firstNode == null)
                    firstNode = node;
            }
        }
        scanner.applyChanges();
        scanner.closeFields(node);
        return (firstNode == null) ? null : new CursorRange(firstNode, lastNode);
    }

    private void pushFieldStart(FieldStart fieldStart) {
        this.fieldStack.push(fieldStart);
    }

    /**
     * A separator only counts when a start is on top of the stack; a second separator for the same
     * field is ignored by pushing back what was popped.
     */
    private void handleFieldSeparator(FieldSeparator fieldSeparator) {
        if (isInField()) {
            FieldChar fieldChar = this.fieldStack.pop();
            if (fieldChar.getNodeType() != NodeType.FIELD_START) {
                this.fieldStack.push(fieldChar);
                return;
            }
            // In a nested field the start is replaced by its separator, so [S1,S2] becomes
            // [S1,sep], and the later end pops sep without recording a span.
            if (isInField()) {
                this.fieldStack.push(fieldSeparator);
            } else if (FieldTypes.matches((FieldStart) fieldChar, fieldSeparator)) {
                this.fieldStack.push(fieldChar);
            } else {
                NodeUtils.add(this.fieldSpans, new FieldSpan(fieldChar, fieldSeparator));
            }
        } else {
            NodeUtils.add(this.nodesToRemove, fieldSeparator);
        }
    }

    private void handleFieldEnd(FieldEnd fieldEnd) {
        if (isInField()) {
            FieldChar fieldChar = this.fieldStack.pop();
            // Only an outermost field whose start is still on the stack yields a span; for
            // example, [S1] followed by an end queues S1..end.
            if (fieldChar.getNodeType() == NodeType.FIELD_START && !isInField())
                NodeUtils.add(this.fieldSpans, new FieldSpan(fieldChar, fieldEnd));
        } else {
            NodeUtils.add(this.nodesToRemove, fieldEnd);
        }
    }

    // Removes everything from the outermost still-open field char up to the given node
    private void closeFields(Node endNode) throws Exception {
        // Popping until empty leaves fieldChar holding the outermost open entry.
        if (isInField()) {
            FieldChar fieldChar;
            do {
                fieldChar = this.fieldStack.pop();
            } while (this.fieldStack.size() > 0);
            NodeRemover.removeInclusive(fieldChar, endNode);
        }
    }

    private boolean isInField() {
        return (this.fieldStack.size() > 0);
    }

    private void applyChanges() throws Exception {
        for (Node node : this.nodesToRemove)
            node.remove();
        for (FieldSpan span : this.fieldSpans)
            NodeRemover.removeRangeJoined(span.startNode, true, span.endNode, true, 2);
    }

    /**
     * Open field chars with the innermost on top: starts, or separators standing in for nested
     * starts.
     */
    private ObjectStack<FieldChar> fieldStack = new ObjectStack<>();

    private ArrayList<Node> nodesToRemove = new ArrayList<>();

    private ArrayList<FieldSpan> fieldSpans = new ArrayList<>();

    static final class FieldSpan {
        Node startNode;
        Node endNode;

        FieldSpan(Node startNode, Node endNode) {
            this.startNode = startNode;
            this.endNode = endNode;
        }
    }
}
