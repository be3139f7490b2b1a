/*
 * Keeps IndexedCompositeNode instances keyed by their integer index. It supports lookup,
 * replacement and iteration; the iteration order is the HashMap's and is unspecified. copy makes a
 * copy whose nodes are cloned and bound to another document.
 */
package tika.words;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class IndexedNodeMap implements Cloneable, Iterable<IndexedCompositeNode> {
    final IndexedCompositeNode getNode(int index) {
        // Returns null when no node is stored under the index.
        return (IndexedCompositeNode) tika.words.internal.CollectionUtil.getValueOrNull((Map) this.nodes, (Object) Integer.valueOf(index));
    }

    final void put(int index, IndexedCompositeNode node) {
        // A second put with the same index replaces the earlier node.
        this.nodes.put(Integer.valueOf(index), node);
    }

    final IndexedNodeMap copy(DocumentBase doc, NodeListener listener) {
        IndexedNodeMap result = (IndexedNodeMap) memberwiseClone();
        // The clone would otherwise share this map, so a fresh map is assigned before it is
        // filled.
        result.nodes = new HashMap<Integer, IndexedCompositeNode>();
        for (Map.Entry<Integer, IndexedCompositeNode> entry : this.nodes.entrySet()) {
            // Each node is cloned through cloneInternal with the listener and moved to doc. The
            // copy is stored under the same key.
            IndexedCompositeNode copy = (IndexedCompositeNode) ((IndexedCompositeNode) entry.getValue()).cloneInternal(true, listener);
            copy.setDocumentFrom(doc);
            tika.words.internal.CollectionUtil.put(result.nodes, entry.getKey(), copy);
        }
        return result;
    }

    @Override
    public final Iterator<IndexedCompositeNode> iterator() {
        return this.nodes.values().iterator();
    }

    private HashMap<Integer, IndexedCompositeNode> nodes = new HashMap<Integer, IndexedCompositeNode>();

    /**
     * The class implements Cloneable, and the checked exception is rethrown unchecked.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
