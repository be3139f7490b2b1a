/*
 * A composite node of type 37 that accepts any child and carries an integer index fixed at
 * construction. Visiting goes straight to its children, and both the pre action and the post
 * action are 0.
 */
package tika.words;

final class IndexedCompositeNode extends CompositeNode<Node> {
    private int index;

    IndexedCompositeNode(DocumentBase doc, int index) {
        super(doc);
        this.index = index;
    }

    @Override
    public final boolean accept(DocumentVisitor visitor) throws Exception {
        return acceptChildren(visitor);
    }

    @Override
    final int getVisitorPreAction(DocumentVisitor visitor) {
        return 0;
    }

    @Override
    final int getVisitorPostAction(DocumentVisitor visitor) {
        return 0;
    }

    @Override
    final boolean canContain(Node child) {
        return true;
    }

    @Override
    public final int getNodeType() {
        return 37;
    }

    final int getIndex() {
        return this.index;
    }
}
