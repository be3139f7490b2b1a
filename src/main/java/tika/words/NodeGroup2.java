/*
 * Keeps a stack of table cells with the top at the end of the list. It also supports insertion at
 * the bottom and comparison of two stacks by cell id, starting from the bottom.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import java.util.ArrayList;

final class NodeGroup2 {
    private ArrayList<TableCell4> nodes = new ArrayList<>();

    NodeGroup2() {
    }

    final void addNode(TableCell4 node) {
        CollectionUtil.addItem(this.nodes, node);
    }

    /**
     * On an empty stack peekNode gives null, but remove(-1) then throws IndexOutOfBoundsException.
     */
    final TableCell4 popNode() {
        TableCell4 peekNode = peekNode();
        this.nodes.remove(this.nodes.size() - 1);
        return peekNode;
    }

    final TableCell4 peekNode() {
        return this.nodes.size() > 0 ? this.nodes.get(this.nodes.size() - 1) : null;
    }

    final void insertFirst(TableCell4 node) {
        this.nodes.add(0, node);
    }

    final boolean containsNode(TableCell4 node) {
        return this.nodes.contains(node);
    }

    /**
     * Counts matching ids from the bottom up. For example, ids [3,5,7] against [3,5,9,1] give 2,
     * and [3,5] against [3,5,9] also give 2, because only the shorter length is compared.
     */
    final int commonPrefixLength(NodeGroup2 other) {
        int size = this.nodes.size();
        int min = Math.min(size, other.nodes.size());
        for (int i = 0; i < min; i++) {
            if (getNode(i).getId() != other.getNode(i).getId()) {
                return i;
            }
        }
        return min;
    }

    final TableCell4 getNode(int i) {
        return this.nodes.get(i);
    }

    final int getCount() {
        return this.nodes.size();
    }
}
