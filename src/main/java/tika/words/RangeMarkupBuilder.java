package tika.words;

import tika.words.internal.ArrayStack;
import tika.words.internal.CompatUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Inserts structured document tag markup into the node tree.
 * Tracks open tags, captures start/end nodes, and wraps the nodes between them.
 */
final class RangeMarkupBuilder {

    /**
     * The top-level rebuilder gets the same startNodes map this builder fills, so both work from
     * one set of recorded start positions.
     */
    RangeMarkupBuilder(IWarningCallback warningCallback, int warningSource) {
        this.warningCallback = warningCallback;
        this.warningSourceId = warningSource;
        this.topLevelTags = new ListRebuilder(startNodes);
    }

    /**
     * Opens a tag at the given node. Level-1 tags are pushed but get no start node. The result
     * tells whether the node still has to be inserted deeper into the tree.
     */
    private boolean pushMarkup(LevelAware markupNode, Node node) {
        openTags.push(markupNode);

        /** Store the start node of the markup. We need it later to find the range and modify the DOM. */
        if (markupNode.getLevel_IMarkupNode() != 1) startNodes.put(markupNode, node);

        /** If the markup node is at the top level then it will already be inserted into the body at the correct place so
         we don't insert it. Otherwise it may have to be inserted deeper into the tree. */
        return markupNode.getLevel_IMarkupNode() != 1;
    }

    /** Adds a StructuredDocumentTag that can be used to create markup for it. */
    final void addPendingTag(StructuredDocumentTag sdt) {
        // Level-1 tags go straight to the top-level rebuilder. Deeper tags wait in pendingTags
        // until flushPendingTags gives them a start node.
        if (sdt.getLevel() == 1) {
            topLevelTags.beginTag(sdt);
        } else {
            CompatUtil.addItem(pendingTags, sdt);
        }

    }

    // Выпускает все отложенные теги
    final void flushPendingTags(Node node) {
        // Every pending tag gets the same start node.
        for (LevelAware sdt : pendingTags) {
            pushMarkup(sdt, node);
        }
        // Clearing keeps a later flush from pushing the same tags onto openTags a second time.
        pendingTags.clear();
    }

    /**
     * Returns true for level-1 tags and for tags queued for insertMarkup, and false when nothing
     * was open. For deeper levels the tag that closes is the innermost open one, not sdt, so ends
     * are matched last-in-first-out.
     */
    final boolean endTag(StructuredDocumentTag sdt, Node node) throws Exception {
        if (sdt.getLevel() == 1) {
            topLevelTags.endTag(sdt);
            return true;
        }

        // With no open tag, this node becomes the start node of every pending tag and nothing
        // closes.
        if (openTags.size() == 0) {
            // No open tags: the pending tags become open ones
            flushPendingTags(node);
            return false;
        }

        LevelAware openTag = openTags.pop();

        /** If the markup node is at the top level then it will already be inserted into the body at the correct place so
         we don't insert it. Otherwise it may have to be inserted deeper into the tree. */
        if (openTag.getLevel_IMarkupNode() != 1) {
            // Inner tags close first and outer tags later, so insertMarkup pops the outer tag
            // first and wraps outer ranges before inner ones.
            startTags.push(openTag);
            endNodes.put(openTag, node);
        }

        return openTag.getLevel_IMarkupNode() != 1;
    }

    /**
     * Drains startTags. Each tag either wraps its common range, is marked with range start/end
     * nodes, or is dropped with a warning.
     */
    final void insertMarkup() throws Exception {
        while (startTags.size() > 0) {
            LevelAware tag = startTags.pop();

            ArrayList<Node> commonNodes = getCommonRange(tag);

            if (commonNodes != null) {
                // Handle the special case where trying to wrap a cell around two rows, or a row around two tables
                // There are others that this doesn't handle, specifically body vs. row/table. Ignore those.
                CompositeNode wrapNode = commonNodes.get(0).getParentNode();
                // For these parent-type and level pairs, the range becomes the parent itself and
                // the wrap target moves one level up.
                if ((wrapNode.getNodeType() == 5 && tag.getLevel_IMarkupNode() == 2) ||
                        (wrapNode.getNodeType() == 6 && tag.getLevel_IMarkupNode() == 3) ||
                        (wrapNode.getNodeType() == 7 && tag.getLevel_IMarkupNode() == 4))
                { // Start the range at the parent
                    commonNodes.clear();
                    CompatUtil.addItem(commonNodes, wrapNode);
                    wrapNode = wrapNode.getParentNode();
                }
                // Start the range at the parent
                else if (wrapNode.getNodeType() == 7 && tag.getLevel_IMarkupNode() == 3) {
                    // The range becomes the cell's row and the wrap target that row's table.
                    commonNodes.clear();
                    CompatUtil.addItem(commonNodes, ((Cell)wrapNode).getParentRow());
                    wrapNode = ((Cell) wrapNode).getParentRow().getParentTable();
                } else if (wrapNode.getNodeType() == 6 && tag.getLevel_IMarkupNode() == 2) {
                    // Start the range at the parent.
                    commonNodes.clear();
                    // The range becomes the row's table and the wrap target the table's parent.
                    CompatUtil.addItem(commonNodes, ((Row)wrapNode).getParentTable());
                    wrapNode = ((Row) wrapNode).getParentTable().getParentNode();
                }

                // When this check on wrapNode passes, the tag node itself is moved around the
                // range. Otherwise separate range markers are inserted.
                if (wrapNode.zzS((Node) tag)) {
                    wrapNodes((CompositeNode)tag, commonNodes);
                } else {
                    Node tagStartNode = startNodes.get(tag);
                    Node tagEndNode = endNodes.get(tag);

                    if (StructuredDocumentTag.zz9(tagStartNode, tagEndNode)) {
                        DocumentBase doc = tagStartNode.getDocument();
                        // The end marker carries the tag's id so it pairs with the start marker
                        // built from the same tag.
                        int sdtID = ((StructuredDocumentTag)tag).getId();

                        StructuredDocumentTagRangeStart rangeStart =
                                new StructuredDocumentTagRangeStart(doc, (StructuredDocumentTag) tag);
                        StructuredDocumentTagRangeEnd rangeEnd =
                                new StructuredDocumentTagRangeEnd(doc, sdtID);
                        // The start marker goes before the start node and the end marker after the
                        // end node, so both endpoints fall inside the marked range.
                        tagStartNode.getParentNode().insertBefore(rangeStart, tagStartNode);
                        tagEndNode.getParentNode().insertAfter(rangeEnd, tagEndNode);
                    } else {
                        warn("Node is unable to accept markup, markup ignored.");
                    }
                }
            } else {
                // Null comes back when the two nodes run out of ancestors before meeting under one
                // parent.
                warn("Unable to get common parent range, markup ignored.");
            }
        }
    }

    final ArrayList<Node> getCommonRange(LevelAware tag) {
        return findCommonRange(CompatUtil.getValue(startNodes, tag), CompatUtil.getValue(endNodes, tag));
    }

    final ListRebuilder getTopLevelTags() {
        return topLevelTags;
    }

    /**
     * Reads startTags, the closed tags not yet handled by insertMarkup. Returns null when there
     * are none.
     */
    final LevelAware peekOpenTag() {
        return startTags.size() > 0 ? startTags.peek() : null;
    }

    /**
     * Returns the end node of that same most recently closed tag.
     */
    final Node peekOpenNode() {
        if (startTags.size() == 0)
            return null;

        LevelAware nodeToClose = startTags.peek();
        return endNodes.get(nodeToClose);
    }

    final boolean hasPendingTags() {
        return (pendingTags.size() > 0);
    }

    /**
     * Ищем все нодыу между двумя указанными, пишем в список, включая концы.
     */
    private static ArrayList<Node> findCommonRange(Node node1, Node node2) {
        // The deeper node is first raised to the shallower depth. For example, depths 5 and 3 lift
        // node1 two levels. Then both climb in step until they share a parent.
        int depth1 = NodeUtil.getDepth(node1);
        int depth2 = NodeUtil.getDepth(node2);
        int min = Math.min(depth1, depth2);

        node1 = NodeUtil.getAncestorAbove(node1, depth1 - min);
        node2 = NodeUtil.getAncestorAbove(node2, depth2 - min);

        while (node1 != null && node2 != null && node1.getParentNode() != node2.getParentNode()) {
            node1 = node1.getParentNode();
            node2 = node2.getParentNode();
        }

        if (node1 == null || node2 == null) return null;

        ArrayList<Node> commonRange = new ArrayList<>();
        Node curSibling = node1;
        // Siblings are collected from node1 rightward. If node2 is never met, the walk stops after
        // the last sibling and node2 is still appended.
        while (curSibling != null && curSibling != node2) {
            CompatUtil.addItem(commonRange, curSibling);
            curSibling = curSibling.getNextSibling();
        }
        CompatUtil.addItem(commonRange, node2);

        return commonRange;
    }

    /**
     * Needs at least one node. The tag is inserted before the first node, then the nodes are
     * appended in list order, which keeps document order inside it.
     */
    private static void wrapNodes(CompositeNode structuredDocumentTag, ArrayList<Node> nodes) throws Exception {
        Node firstNode = nodes.get(0);
        firstNode.getParentNode().insertBefore(structuredDocumentTag, firstNode);

        for (Node node : nodes) {
            structuredDocumentTag.appendChild(node);
        }
    }

    /**
     * Does nothing without a callback. Every warning uses type 1 and this builder's source id.
     */
    private void warn(String message) {
        if (warningCallback != null)
            warningCallback.warning(new WarningInfo(1, warningSourceId, message));
    }

    private ArrayStack<LevelAware> openTags = new ArrayStack<LevelAware>();

    private ArrayStack<LevelAware> startTags = new ArrayStack<LevelAware>();

    /** Maps a markup node to the Node that marks the start. */
    private HashMap<LevelAware, Node> startNodes = new HashMap<>();

    /** Maps a markup node to the Node that marks the end. */
    private HashMap<LevelAware, Node> endNodes = new HashMap<>();

    /** Handles the top level tags. */
    private ListRebuilder topLevelTags;

    private ArrayList<LevelAware> pendingTags = new ArrayList<LevelAware>();

    /** Used to send warning callbacks. */
    private IWarningCallback warningCallback;

    private int warningSourceId;
}
