/*
 * Base for strategies that locate a paragraph for a field. findParagraph first asks the field
 * context's paragraph lookup, passing this finder. If the lookup returns null, it calls onFallback
 * and scans backward from the field start's ancestor of type 2. Subclasses supply process, which
 * may accept, swap or reject (null) each paragraph met; onReset and onFallback are optional hooks.
 */
package tika.words;

abstract class ParagraphFinder
{
    protected final Paragraph findParagraph(Field field) throws Exception {
        // The context is refreshed before the lookup so that the lookup works on current state.
        field.getFieldContext().refresh();
        Paragraph paragraph;
        if ((paragraph = field.getFieldContext().getParagraphLookup().find(field.getStart(), this)) == null) {
            onFallback();
            paragraph = findParagraphFrom(field.getStart().getAncestor(2), true, true);
        }
        return paragraph;
    }

    final void reset() {
        onReset();
    }

    protected void onReset() { }
    protected void onFallback() { }

    protected final Paragraph findParagraphFrom(Node node, boolean reverse, boolean checkCurrent) throws Exception {
        // With reverse and checkCurrent both true the cursor starts at the node itself; when
        // exactly one is true it starts at the node's end.
        NodeCursor cursor = (reverse ^ checkCurrent) ? NodeCursor.createAtEnd(node) : NodeCursor.create(node);
        // With checkCurrent the first pass reads the cursor's node without moving; after that each
        // pass moves one step and the scan ends when moveTo returns false.
        for (boolean first = checkCurrent; first || cursor.moveTo(null, reverse, true, true, false, true); first = false) {
            Paragraph p = paragraphOf(cursor.getNode());
            if (p != null)
                return p;
        }
        return null;
    }

    final Paragraph paragraphOf(Node node) throws Exception {
        // Only nodes of type 8 go to process; others give null, and the scan continues.
        if (node == null || node.getNodeType() != 8)
            return null;
        return process((Paragraph)node);
    }

    abstract Paragraph process(Paragraph paragraph) throws Exception;
    abstract boolean isEnabled();

    /**
     * Returns false unless a subclass overrides it.
     */
    boolean accepts(Paragraph p) {
        return false;
    }
}
