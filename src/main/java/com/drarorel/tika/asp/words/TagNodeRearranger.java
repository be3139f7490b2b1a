/*
 * Regroups document nodes around level-1 structured document tags. A tag is started with
 * setCurrentTag, slots are reserved for it with reserveSlot and filled with setSlotNode, and
 * finishTag does the moving once it is called for the first recorded tag. The moves place tables
 * before the tag's insertion parent's last child, with the tag in the first cell, and put the tag
 * inside the paragraph that fills its last slot. The ordered nodes list, the slot groups and the
 * parent map are shared by these steps and cleared together at the end of finishTag. The caller's
 * nodeByTag map is rewritten whenever the node it points at is replaced.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class TagNodeRearranger
{
    /**
     * The map is held by reference and updated in place by replaceMappedNodes.
     */
    TagNodeRearranger(Map<LevelProvider, Node> nodeByTag) {
        this.nodeByTag = nodeByTag;
    }

    final void setCurrentTag(StructuredDocumentTag tag) {
        // Only the first tag since the last reset becomes current; later calls are ignored until
        // resetCurrent, and each accepted tag is appended to nodes.
        if (this.currentTag != null)
            return;
        this.currentTag = tag;
        NodeUtils.addItem(this.nodes, (Object)this.currentTag);
    }

    /**
     * Returns the new slot's index in the current tag's group, or -1 when the tag is not level 1
     * or no tag is current. On the first reservation, the paragraph holding the tag goes at index
     * 0, so that slot gets 1; if another group already starts with that paragraph, the slot gets
     * 0.
     */
    final int reserveSlot(StructuredDocumentTag tag, int fieldType) {
        if (tag.getLevel() != 1)
            return -1;
        ArrayList<Node> group = null;
        if (this.currentTag != null) {
            if (!this.nodeGroups.containsKey(this.currentTag)) {
                ArrayList<Node> list = new ArrayList<Node>();
                Paragraph paragraph = (Paragraph)tag.getAncestor(NodeType.PARAGRAPH);
                if (!this.containsGroupStart(paragraph))
                    list.add(paragraph);
                // The current tag's insertion parent is computed here from the paragraph.
                this.registerParent(this.currentTag, (Node)paragraph);
                this.nodeGroups.put(this.currentTag, list);
            }
            group = this.nodeGroups.get(this.currentTag);
            group.add(null);
        }
        // Field type 5 ends the current tag only after its slot is added, so the returned index
        // still refers to the group just extended.
        if (fieldType == 5)
            this.resetCurrent();
        if (group != null)
            return group.size() - 1;
        return -1;
    }

    final void setSlotNode(StructuredDocumentTag tag, Node node, int index) {
        // A null tag records node as a standalone entry with its own insertion parent. Otherwise
        // node fills the reserved slot, and filling the last slot of the current tag's group ends
        // the current tag.
        if (tag != null && tag.getLevel() != 1)
            return;
        if (tag == null) {
            this.registerParent(node, node);
            NodeUtils.addItem(this.nodes, node);
        }
        else {
            this.nodeGroups.get(tag).set(index, node);
            if (index + 1 == this.getSlotCount())
                this.resetCurrent();
        }
    }

    final void finishTag(StructuredDocumentTag tag) throws Exception {
        if (tag.getLevel() != 1)
            return;
        // Acts only when tag is the first entry in nodes; in any other case it just clears the
        // current tag if tag is that one.
        if (this.nodes.size() == 0 || this.nodes.get(0) != tag) {
            if (this.currentTag == tag)
                this.resetCurrent();
            return;
        }
        // Groups are processed in order until the first entry with no recorded parent; later
        // entries are left in place.
        for (int i = 0; i < this.nodes.size(); ++i) {
            Node node = this.nodes.get(i);
            ArrayList<Node> group = this.getGroup(i);
            if (NodeUtils.getValue(this.parentByNode, node) == null)
                break;
            this.processGroupNodes(group, i);
        }
        // All shared state is cleared so the next tag starts from an empty record.
        this.deferredNodes.clear();
        this.nodes.clear();
        this.parentByNode.clear();
        this.nodeGroups.clear();
        this.insertTargets.clear();
        this.resetCurrent();
    }

    private void processGroupNodes(ArrayList<Node> group, int groupIndex) throws Exception {
        for (int j = 0; j < group.size(); ++j) {
            Node node;
            // Tables and paragraphs are moved; other slot kinds stay in place, but paragraphs
            // deferred behind them are still moved.
            switch ((node = group.get(j)).getNodeType()) {
                case NodeType.TABLE: {
                    this.expandTable((Table)node, groupIndex);
                    break;
                }
                case NodeType.PARAGRAPH: {
                    this.relocateParagraph((Paragraph)node, groupIndex, j);
                    break;
                }
                default:
                    break;
            }
            this.moveDeferredNodes(node);
        }
    }

    /**
     * Each deferred paragraph is put just before its target's last child, skipping paragraphs that
     * have no target or are already the last child.
     */
    private void moveDeferredNodes(Node node) throws Exception {
        if (!this.deferredNodes.containsKey(node))
            return;
        ArrayList<Node> deferredChildren = this.deferredNodes.get(node);
        for (final Node deferredChild : deferredChildren) {
            CompositeNode compositeNode;
            if (!this.insertTargets.containsKey(deferredChild))
                continue;
            if ((compositeNode = this.insertTargets.get(deferredChild)) == null)
                continue;
            if (deferredChild == compositeNode.getLastChild())
                continue;
            compositeNode.insertBefore(deferredChild, compositeNode.getLastChild());
        }
    }

    private int getSlotCount() {
        if (this.currentTag == null || !this.nodeGroups.containsKey(this.currentTag))
            return 0;
        return this.nodeGroups.get(this.currentTag).size();
    }

    /**
     * The parent is found once per current tag from the first stopNode seen, and every node
     * registered before resetCurrent shares it.
     */
    private void registerParent(Node node, Node stopNode) {
        if (this.currentParent == null)
            this.currentParent = findInsertionParent(stopNode);
        this.parentByNode.put(node, this.currentParent);
    }

    /**
     * True when a child tag of the paragraph owns a group whose first slot is this paragraph, so a
     * second group does not also take it as its leading paragraph.
     */
    private boolean containsGroupStart(Paragraph paragraph) {
        for (Node child : (Iterable<Node>) paragraph.getChildNodes(NodeType.STRUCTURED_DOCUMENT_TAG, false)) {
            ArrayList<Node> list;
            if (this.nodeGroups.containsKey(child) && (list = this.nodeGroups.get(child)).size() > 0 && list.get(0) == paragraph)
                return true;
        }
        return false;
    }

    /**
     * Walks up to the first ancestor that accepts node as a child and is not a level-1 structured
     * document tag, falling back to the direct parent.
     */
    private static CompositeNode findInsertionParent(Node node) {
        CompositeNode compositeNode = node.getParentNode();
        while (compositeNode != null) {
            if (compositeNode.isValidChild(node) && (compositeNode.getNodeType() != NodeType.STRUCTURED_DOCUMENT_TAG || ((LevelProvider)compositeNode).getLevel_IMarkupNode() != 1))
                return compositeNode;
            compositeNode = compositeNode.getParentNode();
        }
        return node.getParentNode();
    }

    private void resetCurrent() {
        this.currentTag = null;
        this.currentParent = null;
    }

    /**
     * Keys that point at lastChild are collected first and redirected afterwards, so the map is
     * not written while its key set is being iterated.
     */
    private void replaceMappedNodes(Node newNode, Node lastChild) {
        ArrayList<LevelProvider> list = new ArrayList<LevelProvider>(this.nodeByTag.keySet().size());
        for (final LevelProvider levelProvider : this.nodeByTag.keySet()) {
            if (this.nodeByTag.get(levelProvider) != lastChild)
                continue;
            NodeUtils.addItem(list, levelProvider);
        }
        for (final LevelProvider levelProvider : list)
            this.nodeByTag.put(levelProvider, newNode);
    }

    /**
     * A node without a group is moved to just before its parent's last child and yields null,
     * which makes the caller skip the slot; a node with a group is returned unmoved.
     */
    private Node takeSlotNode(int index) throws Exception {
        Node node = this.nodes.get(index);
        ArrayList<Node> group = NodeUtils.getValue(this.nodeGroups, node);
        CompositeNode compositeNode = NodeUtils.getValue(this.parentByNode, node);
        // a node without a group is put straight back into its parent
        boolean b = group == null;
        if (b)
            compositeNode.insertBefore(node, compositeNode.getLastChild());
        if (b)
            return null;
        return node;
    }

    /**
     * Empties the first-cell paragraph into the table's parent and pulls the group's leading nodes
     * into it. It then moves the table before the insertion parent's last child and appends the
     * tag into that paragraph.
     */
    private void expandTable(Table table, int groupIndex) throws Exception {
        Node node;
        if ((node = this.takeSlotNode(groupIndex)) == null)
            return;
        CompositeNode compositeNode = table.getParentNode();
        CompositeNode compositeNode2 = NodeUtils.getValue(this.parentByNode, node);
        table.getFirstRow().getFirstCell().ensureMinimum();
        Paragraph lastChild;
        // nodeByTag entries that pointed at the insertion parent's last child now point at the
        // cell paragraph.
        this.replaceMappedNodes((Node)(lastChild = table.getFirstRow().getFirstCell().getFirstParagraph()), compositeNode2.getLastChild());
        while (lastChild.getFirstChild() != null)
            compositeNode.appendChild(lastChild.getFirstChild());
        this.moveLeadingNodes((CompositeNode)lastChild, groupIndex);
        compositeNode2.insertBefore(table, compositeNode2.getLastChild());
        lastChild.appendChild(node);
        // The first later group that starts with the cell paragraph is handed to this tag: its
        // nodes entry, group and parent are all stored under this tag.
        for (int i = groupIndex + 1; i < this.nodes.size(); ++i) {
            ArrayList<Node> list;
            if ((list = this.getGroup(i)).size() <= 0)
                continue;
            if (list.get(0) != lastChild)
                continue;
            Node key = this.nodes.get(i);
            this.nodes.set(i, node);
            this.nodeGroups.put(node, list);
            CompositeNode compositeNode3 = NodeUtils.getValue(this.parentByNode, key);
            this.parentByNode.put(node, compositeNode3);
            break;
        }
    }

    private void relocateParagraph(Paragraph paragraph, int groupIndex, int slotIndex) throws Exception {
        Node node;
        if ((node = this.takeSlotNode(groupIndex)) == null)
            return;
        CompositeNode compositeNode = NodeUtils.getValue(this.parentByNode, node);
        // b is true when the paragraph fills the group's last slot.
        boolean b = slotIndex == this.nodeGroups.get(node).size() - 1;
        Node lastMatch;
        // If a later slot lies inside this paragraph and this is not the last slot, the paragraph
        // is moved only after that slot has been processed, going before the insertion parent's
        // last child.
        if ((lastMatch = this.findLastMatch((CompositeNode)paragraph, groupIndex, slotIndex)) != null && !b) {
            if (!this.deferredNodes.containsKey(lastMatch))
                NodeUtils.putValue(this.deferredNodes, lastMatch, new ArrayList<Node>());
            this.deferredNodes.get(lastMatch).add(paragraph);
            this.insertTargets.put(paragraph, compositeNode);
        }
        // The paragraph's children move up to its parent, except for a leading paragraph (slot 0)
        // that does not sit directly inside the tag.
        if (slotIndex != 0 || paragraph.getParentNode() == node)
            while (paragraph.getFirstChild() != null)
                paragraph.getParentNode().appendChild(paragraph.getFirstChild());
        if (b) {
            this.moveLeadingNodes((CompositeNode)paragraph, groupIndex);
            // The paragraph is detached before the tag is appended into it, because the paragraph
            // may still be a child of the tag, and nesting the tag in its own child would fail.
            paragraph.remove();
            paragraph.appendChild(node);
            compositeNode.insertBefore(paragraph, compositeNode.getLastChild());
            this.replaceMappedNodes(paragraph, compositeNode.getLastChild());
        }
    }

    /**
     * Moves children from the group's leading paragraph into fieldParagraph, stopping at the first
     * one canMoveNode rejects. Nothing moves when the leading slot is not a paragraph or sits
     * directly inside the tag.
     */
    private void moveLeadingNodes(CompositeNode fieldParagraph, int groupIndex) throws Exception {
        ArrayList<Node> arrayList;
        if ((arrayList = this.getGroup(groupIndex)).size() == 0)
            return;
        Paragraph firstChild;
        if ((firstChild = NodeUtils.asType(arrayList.get(0), Paragraph.class)) != null
                && firstChild.getParentNode() != this.nodes.get(groupIndex)) {
            while (firstChild.getFirstChild() != null && this.canMoveNode(firstChild.getFirstChild(), groupIndex))
                fieldParagraph.appendChild(firstChild.getFirstChild());
        }
    }

    /**
     * Plain nodes may move, and composite nodes other than structured document tags may not. A tag
     * may move unless the group's last slot lies inside it.
     */
    private boolean canMoveNode(Node startNode, int groupIndex) {
        if (!startNode.isComposite())
            return true;
        if (startNode.isComposite() && startNode.getNodeType() != NodeType.STRUCTURED_DOCUMENT_TAG)
            return false;
        ArrayList<Node> arrayList = this.getGroup(groupIndex);
        Node node = arrayList.get(arrayList.size() - 1);
        if (!node.hasAncestorNode(startNode))
            return true;
        return false;
    }

    /**
     * An entry without a group gets a fresh one-element list holding the entry itself; that list
     * is not stored.
     */
    private ArrayList<Node> getGroup(int groupIndex) {
        Node key = this.nodes.get(groupIndex);
        if (!this.nodeGroups.containsKey(key)) {
            ArrayList<Node> list = new ArrayList<Node>();
            list.add(key);
            return list;
        }
        return this.nodeGroups.get(key);
    }

    /**
     * Returns the last slot found under subtreeRoot. The scan covers slots after startSlotIndex in
     * the start group, then every slot of later groups, and stops within a group at its first slot
     * outside the subtree. For example, group [P, A, B] with startSlotIndex 0, A inside P and B
     * outside it, gives A.
     */
    private Node findLastMatch(CompositeNode subtreeRoot, int startGroupIndex, int startSlotIndex) {
        Node node = null;
        for (int i = startGroupIndex; i < this.nodes.size(); ++i) {
            ArrayList<Node> group = this.getGroup(i);
            for (int j = startSlotIndex + 1; j < group.size(); ++j) {
                boolean b;
                node = ((b = group.get(j).hasAncestorNode(subtreeRoot)) ? group.get(j) : node);
                if (!b)
                    break;
            }
            // Groups after the start group are scanned from slot 0.
            startSlotIndex = -1;
        }
        return node;
    }

    final StructuredDocumentTag getCurrentTag() {
        return this.currentTag;
    }

    /**
     * Top-level entries in arrival order: tags from setCurrentTag and standalone nodes from
     * setSlotNode. The position in this list is the group index used by the other methods.
     */
    private ArrayList<Node> nodes = new ArrayList<Node>();
    private Map<LevelProvider, Node> nodeByTag;
    /**
     * Maps a slot node to the paragraphs that must move once that slot has been processed.
     */
    private HashMap<Node, ArrayList<Node>> deferredNodes = new HashMap<Node, ArrayList<Node>>();
    /**
     * The composite each deferred paragraph is inserted into.
     */
    private HashMap<Node, CompositeNode> insertTargets = new HashMap<Node, CompositeNode>();
    /**
     * Per-tag slots: index 0 may hold the tag's paragraph, and reserved slots hold null until
     * setSlotNode fills them.
     */
    private HashMap<Node, ArrayList<Node>> nodeGroups = new HashMap<Node, ArrayList<Node>>();
    /**
     * The insertion parent of each entry; finishTag stops at the first entry that has none.
     */
    private HashMap<Node, CompositeNode> parentByNode = new HashMap<Node, CompositeNode>();
    private StructuredDocumentTag currentTag;
    /**
     * Cached insertion parent of the current tag, cleared together with it.
     */
    private CompositeNode currentParent;
}
