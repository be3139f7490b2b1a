/*
 * Records the child of each insertion whose parent type is in the configured list. At document end
 * it passes every recorded child to collect in insertion order and then calls onFinish. The list
 * is created on the first record, so when nothing matched, neither collect nor onFinish runs.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.ArrayUtil2;
import tika.words.internal.CollectionUtil;

abstract class NodeCollector implements NodePairVisitor {
    protected NodeCollector(int... nodeTypes) {
        this.nodeTypes = nodeTypes;
    }

    @Override
    public final void nodeInserted(Node parent, Node child) {
        // The parent's type is tested, but the child is what gets stored.
        if (ArrayUtil2.indexOf(this.nodeTypes, parent.getNodeType(), 0, this.nodeTypes.length) != -1)
            this.addNode(parent, child);
    }

    @Override
    public final void onDocumentEnd(NodeRange2 oldRange, NodeRange2 newRange) throws Exception {
        if (this.hasNodes()) {
            Iterator node = this.collected.iterator();

            while (node.hasNext()) {
                Node node1 = (Node) node.next();
                this.collect(node1);
            }

            this.onFinish();
        }
    }

    protected abstract void collect(Node node) throws Exception;

    protected void addNode(Node parent, Node child) {
        if (!this.hasNodes())
            this.collected = new ArrayList<>();

        CollectionUtil.addItem(this.collected, child);
    }

    protected void onFinish() throws Exception {
    }

    private boolean hasNodes() {
        return this.collected != null;
    }

    private ArrayList<Node> collected;
    private int[] nodeTypes;
}
