package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * Provides collection-like access to fields.
 */
public class FieldCollection implements Iterable<Field> {
    /**
     * Gets the number of fields in this collection.
     */
    public int getCount() {
        return nodes.getCount();
    }

    /**
     * Gets the field at the specified index.
     *
     * @return A {@link Field} wrapper around the field start node
     * at the specified index in the collection, or null.
     */
    public Field get(int index) throws Exception {
        FieldStart fieldStart;

        // A null from nodes gives a null result rather than an exception. The cast holds because
        // nodes only collects field start nodes.
        if ((fieldStart = (FieldStart) nodes.get(index)) != null) {
            return fieldStart.getField();
        }

        return null;
    }

    /**
     * Removes the specified field from the collection and the document.
     */
    public void remove(Field field) throws Exception {
        // Null is rejected before field.remove() is called.
        if (field == null)
            throw new NullPointerException("field");

        field.remove();
    }

    /**
     * Removes the field at the specified index from the collection and the document.
     */
    public void removeAt(int index) throws Exception {
        FieldStart fieldStart;

        // Unlike get, a missing index here throws instead of returning null.
        if ((fieldStart = (FieldStart) nodes.get(index)) != null) {
            removeField(fieldStart);
        } else {
            throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: index");
        }
    }

    /**
     * Clears the collection by removing all fields from it and the document.
     */
    public void clear() throws Exception {
        FieldStart fieldStart;

        // The loop ends only once nodes.get(0) returns null. Each removeField must therefore take
        // that start node out of nodes, or this never finishes.
        while ((fieldStart = (FieldStart) nodes.get(0)) != null) {
            removeField(fieldStart);
        }
    }

    /**
     * Returns an iterator over the fields in the collection.
     */
    @Override
    public Iterator<Field> iterator() {
        return new FieldEnumerator(nodes);
    }

    /**
     * Iterates over the fields in the collection.
     */
    final static class FieldEnumerator implements Iterator {
        /**
         * Each call to next wraps the current field start in a new Field.
         */
        FieldEnumerator(NodeCollection nodes) {
            nodeIterator = nodes.iterator();
        }

        private Field nextField() {
            try {
                FieldStart fieldStart;

                fieldStart = (FieldStart) nodeIterator.next();
                return fieldStart.getField();
            } catch (Exception ex) {
                // Iterator methods cannot throw checked exceptions, so any failure is rethrown
                // unchecked.
                throw new RuntimeException(ex);
            }
        }

        @Override
        public final boolean hasNext() {
            try {
                return nodeIterator.hasNext();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        @Override
        public final void remove() {
            // Removal through the iterator is not supported. Use remove or removeAt instead.
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            return nextField();
        }

        private Iterator<Node> nodeIterator;
    }

    private static void removeField(FieldStart fieldStart) throws Exception {
        // Everything from the field start through its field end, both included, is removed.
        NodeRemover.removeInclusive(fieldStart, FieldParts.parse(fieldStart).getEnd());
    }

    /**
     * Collects the field start nodes below the specified node.
     */
    FieldCollection(Node parent) {
        // 22: field start nodes
        nodes = parent.isComposite()
                ? ((CompositeNode) parent).getChildNodes(NodeType.FIELD_START, true)
                : EmptyChildNodes.childNodes;
    }

    private NodeCollection nodes;
}
