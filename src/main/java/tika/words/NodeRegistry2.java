package tika.words;

import tika.words.internal.SparseArray;
import java.util.HashSet;
import java.util.Set;

final class NodeRegistry2 {
    private SparseArray<TableCell4> nodeMap = new SparseArray<>();

    NodeRegistry2() {
    }

    /**
     * The first node registered for an id wins. Later nodes with that id are ignored and not
     * linked to this registry.
     */
    final void register(TableCell4 node) {
        if (this.nodeMap.get(node.getId()) != null) {
            return;
        }
        this.nodeMap.put(node.getId(), node);
        node.setCells(this);
    }

    final int getSlot(int i) {
        return this.nodeMap.indexOfKey(i);
    }

    final void mergeChildFormat(FrameProperties source, FrameProperties target, boolean inherit) {
        // When present, direct attribute 1585 holds the group id as an Integer.
        Object groupId = source.getDirectAttr(1585);
        if (groupId != null) {
            getOrCreateFormat(((Integer) groupId).intValue(), inherit).copyTo(target);
        }
    }

    final NodeRegistry2 copy() {
        NodeRegistry2 result = new NodeRegistry2();
        for (int i = 0; i < this.nodeMap.getCount(); i++) {
            // Each copied node is linked to the new registry through register.
            result.register(getAt(i).copy());
        }
        return result;
    }

    final TableCell4 findById(int i) {
        return this.nodeMap.get(i);
    }

    /**
     * Indexes by slot position, not by id.
     */
    final TableCell4 getAt(int i) {
        return this.nodeMap.valueAt(i);
    }

    // With inherit set, the parent chain's formatting is merged in first.
    private FrameProperties getOrCreateFormat(int id, boolean inherit) {
        return getOrCreateFormat(id, inherit, new HashSet<Integer>());
    }

    private FrameProperties getOrCreateFormat(int id, boolean inherit, Set<Integer> visited) {
        TableCell4 node = findById(id);
        // Missing ids and ids already visited return an empty format, so parent cycles end instead
        // of recursing forever.
        if (node == null || !visited.add(id)) {
            return new FrameProperties();
        }
        if (inherit) {
            // The parent's formatting is built first and the node's own properties are copied onto
            // it afterwards.
            FrameProperties merged = getOrCreateFormat(node.getBorderWidth(), true, visited);
            node.getProperties().copyTo(merged);
            return merged;
        }
        // Without inherit, the node's own properties object is returned, not a merged copy.
        return node.getProperties();
    }

    final int getCount() {
        return this.nodeMap.getCount();
    }
}
