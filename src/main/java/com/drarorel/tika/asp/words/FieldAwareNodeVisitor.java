/*
 * Maps cloned document nodes while removing escape backslashes and edge quote characters from run
 * text, using the rules inherited from TextEscapeProcessor. Before any text is processed, each
 * mapped node is fed to a FieldNestingCounter and a current-cell tracker, and so is each
 * descendant when a composite is walked. Run text inside an open field or a table cell keeps its
 * backslashes and quotes. A run whose processed text is empty makes mapNode return null so the
 * node is dropped.
 */
package com.drarorel.tika.asp.words;

class FieldAwareNodeVisitor extends TextEscapeProcessor implements NodeMapper {

    /**
     * Follows field starts, separators and ends among the tracked nodes, so nodes must be tracked
     * in document order.
     */
    private FieldNestingCounter fieldContext;
    /**
     * Nearest CELL seen whose subtree still contains the latest tracked node, or null when outside
     * any cell.
     */
    private Node currentCell;

    /**
     * Keeps edge escapes by default.
     */
    FieldAwareNodeVisitor(CursorRange range, boolean trimEdges) {
        this(range, trimEdges, true);
    }

    FieldAwareNodeVisitor(CursorRange range, boolean trimEdges, boolean keepEdgeEscape) {
        // The field-code state at the start comes from the range, so text that begins inside a
        // field code is not treated as plain text.
        this(FieldTypes.startsInFieldCode(range), trimEdges, keepEdgeEscape);
    }

    private FieldAwareNodeVisitor(boolean inFieldCode, boolean trimEdges, boolean keepEdgeEscape) {
        super(trimEdges, keepEdgeEscape, com.drarorel.tika.asp.words.internal.TextFactory.instance);
        this.fieldContext = new FieldNestingCounter(inFieldCode);
    }

    @Override
    public final Node mapNode(Node original, Node cloned, boolean result, NodePairListener options) throws Exception {
        // The node is tracked before its text is processed, so a run directly inside a cell
        // already counts as in-cell.
        this.trackNode(cloned);
        // The base shouldProcess always returns true, so this starts false unless a subclass
        // overrides it.
        boolean shouldCloneAndInsert = !shouldProcess(original, cloned);
        switch (replaceRunText(cloned, false)) {
            case 0:
                break;
            // The run's processed text is empty: return null so the run is not inserted.
            case 1:
                shouldCloneAndInsert = true;
                break;
            case 2:
                // Child runs are rewritten in place with isInternal set, so an emptied child run
                // gets empty text instead of being removed.
                if (cloned.isComposite() && result) {
                    processTree(cloned, false);
                }
                // A backslash left pending from earlier text must not escape text after a non-run
                // node.
                setEscapePending(false);
                markFieldChanged(cloned);
                break;
            default:
                throw new IllegalArgumentException();
        }
        if (shouldCloneAndInsert) {
            return null;
        }
        return cloned;
    }

    /**
     * The root is not tracked again when mapNode has already tracked it, while every descendant is
     * tracked in depth-first order.
     */
    private void processTree(Node node, boolean shouldTrack) throws Exception {
        if (shouldTrack) {
            this.trackNode(node);
        }
        if (node.isComposite()) {
            for (Node child = ((CompositeNode)node).getFirstChild(); child != null; child = child.getNextSibling()) {
                this.processTree(child, true);
            }
        } else {
            this.replaceRunText(node, true);
        }
    }

    /**
     * Field state is updated before cell state, and both are updated before any text in the node
     * is processed.
     */
    private void trackNode(Node node) {
        this.fieldContext.trackNode(node);
        this.updateCellTracking(node);
    }

    // Returns 2 for non-run nodes, 1 when the processed run text is empty, otherwise 0.
    private int replaceRunText(Node node, boolean isInternal) throws Exception {
        if (node.getNodeType() != NodeType.RUN) {
            return 2;
        }
        Run run = (Run)node;
        // In a field or a cell, process keeps every character, including backslashes and edge
        // quotes.
        String processed = this.process(run.getText(), this.fieldContext.hasOpenField() || this.isInCell());
        boolean textChanged = com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(processed);
        // When mapNode passes isInternal false, an empty result leaves the run's text unchanged,
        // because the caller drops that run.
        if (!textChanged || isInternal) {
            run.setText(processed);
        }
        return textChanged ? 1 : 0;
    }

    /**
     * Any non-FieldChar node marks output as emitted, and setFieldMarked still refuses while in
     * field code.
     */
    private void markFieldChanged(Node node) {
        if (this.isFieldMarked()) {
            return;
        }
        if (node instanceof FieldChar) {
            return;
        }
        this.setFieldMarked();
    }

    private void updateCellTracking(Node node) {
        // The cell is cleared as soon as traversal leaves its subtree, and this check comes before
        // the next step so a new cell can replace it.
        if (this.currentCell != null && !node.hasAncestorNode(this.currentCell)) {
            this.currentCell = null;
        }
        if (node.getNodeType() == NodeType.CELL) {
            this.currentCell = node;
        }
    }

    @Override
    protected final boolean isFieldCodeContext() {
        return this.fieldContext.isInFieldCode();
    }

    /**
     * Returning false makes mapNode return null for the node, after its text has been processed.
     */
    protected boolean shouldProcess(Node original, Node cloned) {
        return true;
    }

    protected final boolean isInFieldCode() {
        return this.fieldContext.isInFieldCode();
    }

    private boolean isInCell() {
        return this.currentCell != null;
    }
}
