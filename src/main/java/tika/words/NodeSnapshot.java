/*
 * Records where a node sat in the tree at construction, its parent and both siblings, together
 * with a block-level flag and an optional structured document tag and custom XML wrapper, so that
 * position can be consulted later even if the node moves.
 */
package tika.words;

final class NodeSnapshot {
    NodeSnapshot(Node node, boolean blockLevel) {
        // Without tag or wrapper the snapshot is not contained and reports a displaced count of 2.
        this(node, blockLevel, null, null);
    }

    NodeSnapshot(Node node, boolean blockLevel, StructuredDocumentTag tag, Node customXmlWrapper) {
        this.node = node;
        previousSibling = node.getPreviousSibling();
        nextSibling = node.getNextSibling();
        parent = node.getParentNode();
        this.blockLevel = blockLevel;
        this.tag = tag;
        this.customXmlNode = customXmlWrapper;
        // Contained only when a wrapper exists and the tag is among its ancestors.
        this.contained = customXmlWrapper != null && customXmlWrapper.hasAncestor(tag);
    }

    final Node getNode() {
        return node;
    }

    final boolean isBlockLevel() {
        return blockLevel;
    }

    final StructuredDocumentTag getTag() {
        return tag;
    }

    final Node getCustomXmlNode() {
        return customXmlNode;
    }

    final int getDisplacedCount() {
        // The wrapper must implement DisplacementHolder for this cast to succeed.
        return customXmlNode != null ? ((DisplacementHolder) customXmlNode).getDisplacedByCustomXml() : INITIAL_DISPLACEMENT_COUNT;
    }

    final boolean isContained() {
        return contained;
    }

    final Node getPreviousSibling() {
        return previousSibling;
    }

    final Node getNextSibling() {
        return nextSibling;
    }

    final CompositeNode getParent() {
        return parent;
    }

    private static final int INITIAL_DISPLACEMENT_COUNT = 2;
    private Node node;
    private Node previousSibling;
    private Node nextSibling;
    private CompositeNode parent;
    private boolean blockLevel;
    private StructuredDocumentTag tag;
    private Node customXmlNode;
    private boolean contained;
}
