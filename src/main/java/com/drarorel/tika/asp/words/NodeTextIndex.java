/*
 * Flattens a node tree into one text string and maps each piece of text's start offset to the node
 * it came from, so a position in the text can be traced back to its node. Lookups rely on
 * update(), which clears the text and offsets and then walks the tree depth-first from the root,
 * putting children's text before a composite's own text. Subclasses steer the walk through
 * classifyNode, nodeText, compositeText and shouldRecord. Lookups binary-search the offsets and
 * cache the last position asked for, and every edit to the offsets clears that cache.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntKeyMap;
import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.Iterator;

class NodeTextIndex {
    NodeTextIndex(Node root) {
        this.matchPositions = new IntList2();
        this.textBuilder = new StringBuilder();
        this.cachedPosition = -1;
        this.cachedIndex = -1;
        this.nodeOffsets = new IntKeyMap<Node>();
        this.root = root;
    }

    /**
     * Gives the node whose text span contains the position; a position below the first start
     * offset falls back to entry 0.
     */
    final Node nodeAt(final int position) {
        return this.nodeOffsets.getValueAt(this.lookupIndex(position));
    }

    /**
     * Gives the start offset of the same span, so position minus this value is the offset inside
     * that node's text.
     */
    final int startOfNodeAt(final int position) {
        return this.nodeOffsets.getKeyAt(this.lookupIndex(position));
    }

    final void replaceNodeAt(final int position, final int previousStart, final Node node) {
        this.nodeOffsets.insert(position, previousStart, node);
        // The offset entries have changed, so a cached index could now point at the wrong entry.
        this.invalidateCache();
    }

    final void insertNodeAt(final int previousStart, final Node node) {
        this.nodeOffsets.add(previousStart, node);
        this.invalidateCache();
    }

    final void update() throws Exception {
        this.textBuilder.setLength(0);
        // A new list is made rather than the old one cleared, so a list taken earlier from
        // getMatchPositions keeps its contents.
        this.matchPositions = new IntList2();
        this.cachedText = null;
        this.nodeOffsets.clear();
        this.invalidateCache();
        this.collectNode(this.root, 0);
    }

    // 1 skips the node, 2 leaves out its own text, 3 takes its text without visiting children.
    int classifyNode(final Node node) throws Exception {
        // Zero matches none of the codes 1, 2 or 3, so by default every node is visited and adds
        // its own text.
        return 0;
    }

    protected String nodeText(final Node node) {
        return node.getText();
    }

    protected String compositeText(final CompositeNode compositeNode) {
        return compositeNode.getOwnText();
    }

    protected boolean shouldRecord(final String s) {
        // When overridden to return true, the start offset of that text is added to the match
        // positions.
        return false;
    }

    private int lookupIndex(final int cachedPosition) {
        // Asking twice for the same position, as nodeAt followed by startOfNodeAt does, runs the
        // search only once.
        if (cachedPosition != this.cachedPosition) {
            this.cachedPosition = cachedPosition;
            this.cachedIndex = this.binarySearchIndex(cachedPosition);
        }
        return this.cachedIndex;
    }

    /**
     * Finds the entry whose key is at most n and whose next key is above n; with keys 0, 5 and 12,
     * n = 7 stops at the middle entry and gives 1.
     */
    private int binarySearchIndex(final int n) {
        int i = 0;
        int j = this.nodeOffsets.getCount();
        while (i <= j) {
            // Addition binds tighter than the shift, so this is the midpoint (i + j) / 2.
            final int n2 = i + j >> 1;
            final int keyAt = this.nodeOffsets.getKeyAt(n2);
            int n3;
            if (n2 + 1 < this.nodeOffsets.getCount()) {
                n3 = this.nodeOffsets.getKeyAt(n2 + 1);
            } else {
                // The last entry has no successor, so its span reaches the top of the int range.
                n3 = Integer.MAX_VALUE;
            }
            if (n < keyAt) {
                j = n2 - 1;
            } else {
                if (n < n3) {
                    return n2;
                }
                i = n2 + 1;
            }
        }
        // Reached only when n lies below the first key.
        return 0;
    }

    private void recordText(final int n, final Node node, final String s) {
        NodeUtils.append(this.textBuilder, s);
        this.nodeOffsets.add(n, node);
        if (this.shouldRecord(s)) {
            this.matchPositions.add(n);
        }
    }

    /**
     * Returns the length that the node and its descendants add from offset v; children giving "ab"
     * and "c" from v = 10 are placed at 10 and 12, and the composite's own text at 13.
     */
    private int collectNode(final Node node, final int v) throws Exception {
        final int classifyNode = this.classifyNode(node);
        if (classifyNode == 1) {
            // A skipped node adds nothing, and neither do its children.
            return 0;
        }
        if (classifyNode == 3) {
            // The node's text is taken whole and its children are not visited, even for a
            // composite.
            final String s = this.nodeText(node);
            this.recordText(v, node, s);
            return s.length();
        }
        if (node.isComposite()) {
            final CompositeNode compositeNode = (CompositeNode)node;
            int n = 0;
            final Iterator iterator = compositeNode.getChildNodes().iterator();
            while (iterator.hasNext()) {
                final int collectNode = this.collectNode((Node)iterator.next(), v + n);
                n += collectNode;
            }
            // classifyNode is asked again after the children, and only code 2 leaves out the
            // composite's own text.
            if (this.classifyNode(compositeNode) != 2) {
                final String compositeText = this.compositeText(compositeNode);
                // Empty text adds no entry, so no span ever shares a start offset with the node
                // after it.
                if (compositeText.length() > 0) {
                    this.recordText(n + v, compositeNode, compositeText);
                    n += compositeText.length();
                }
            }
            return n;
        }
        // A leaf classified as 2 adds no text and no length.
        if (classifyNode != 2) {
            final String s2 = this.nodeText(node);
            if (s2.length() > 0) {
                this.recordText(v, node, s2);
            }
            return s2.length();
        }
        return 0;
    }

    private void invalidateCache() {
        this.cachedIndex = -1;
        this.cachedPosition = -1;
    }

    final IntKeyMap<Node> getNodeOffsets() {
        return this.nodeOffsets;
    }

    final String getText() {
        // The string is built once per update() and then reused.
        if (this.cachedText == null) {
            this.cachedText = this.textBuilder.toString();
        }
        return this.cachedText;
    }

    final Node getRoot() {
        return this.root;
    }

    final IntList2 getMatchPositions() {
        return this.matchPositions;
    }

    private IntList2 matchPositions;
    private StringBuilder textBuilder;
    private String cachedText;
    private Node root;
    private int cachedPosition;
    private int cachedIndex;
    private IntKeyMap<Node> nodeOffsets;
}
