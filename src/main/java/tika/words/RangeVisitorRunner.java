package tika.words;

/**
 * Visits the nodes of a range with a document visitor.
 */
final class RangeVisitorRunner extends NodeIterator {
    /**
     * Creates a visitor-based runner instance.
     */
    RangeVisitorRunner(FieldRange range, DocumentVisitor visitor, NodeReplacer finder, int fetchMode) {
        super(range);

        this.visitor = visitor;
        this.finder = finder;
        this.mode = fetchMode;
    }

    /**
     * Visits each node of the range.
     */
    final void visitAll() throws Exception {
        while (moveNext()) {
            if (!getCurrentNode().isComposite())
            {
                Node replace;
                // Leaves are passed through fetch. A null result means the leaf is not visited.
                if ((replace = fetch(finder, mode)) != null)
                {
                    replace.accept(visitor);
                }
            } else
            {
                // Enter node
                ((CompositeNode) getCurrentNode()).getVisitorPreAction(visitor);
            }
        }
    }

    /**
     * Calls visitor-related post-action when leaving a composite node.
     */
    @Override
    protected final void onCursorMove(int moveDir) {
        try {
            if (moveDir == 4) {
                ((CompositeNode) getCurrentNode()).getVisitorPostAction(visitor);
            }
        } catch (Exception e) {
            // Checked exceptions from the post-action are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private DocumentVisitor visitor;
    private NodeReplacer finder;
    private int mode;
}
