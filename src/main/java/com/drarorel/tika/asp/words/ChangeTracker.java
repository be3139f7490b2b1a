/*
 * Applies tracked-change edits to a document tree and finds building blocks in glossary documents.
 * The static helpers delete content that the current revision author inserted and mark other
 * tracked content deleted. They also move a node in one of two ways: by bracketing the original
 * and a clone with paired move-range markers, or else by inserting a delete-marked clone at the
 * target and re-marking the original as inserted. Boundary walkers look for move markers next to
 * the source and the target, so an existing move range of the same author and date can be extended
 * instead of creating a new one. Tree insertions and removals in removeOwnInsertions, moveNode and
 * moveWithinTree run inside a DocumentScope that is disposed in a finally block. An instance
 * builds its glossary list once, from the document, its attached template and the built-in
 * template paths, and searches it in that order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;

import com.drarorel.tika.asp.words.internal.BooleanHasher;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.SecureRandomUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.RefInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class ChangeTracker
{
    /**
     * Source of the glossary, the attached template name, the field options and the resource
     * callback used when loading templates.
     */
    private Document document;
    /**
     * Null until loadGlossaries first runs; after that it holds every GlossaryDocument found, in
     * search order.
     */
    private ArrayList<GlossaryDocument> glossaries;

    /// <summary>
    /// 删除节点中当前作者插入的内容，其余带修订的节点标记为删除。
    /// 如果节点本身就是当前作者插入的，则不删除并返回false，否则返回true
    /// </summary>
    static boolean removeOwnInsertions(Node node) {
        // Content inside a comment is left alone and reported as not removed.
        if (node.getAncestor(NodeType.COMMENT) != null)
            return false;

        // Cells return false before any revision is marked.
        if (node.getNodeType() == NodeType.CELL)
            return false;

        // 收集当前作者插入的节点，其他作者的内容标记为删除
        ObjectSet<Node> nodes = new ObjectSet<Node>();
        collectInsertions(node, nodes);

        // By this point collectInsertions has already put delete revisions on other authors'
        // content, even when this early return keeps the node itself.
        if (nodes.contains(node))
            return false;

        DocumentScope scope = new DocumentScope(node.getDocument());
        try {
            // Ancestors of any node marked deleted were taken out of the set during the pre-order
            // walk, so removing a collected node never takes a just-marked node with it.
            for (Node inserted : nodes)
            {
                inserted.remove();
            }
        } finally {
            scope.dispose();
        }

        return true;
    }

    /**
     * Both markers replace any existing revision of that slot with one stamped with the author's
     * name and settings value (a DateValue). Insert uses kind 0 and delete uses kind 1.
     */
    static void markInsertRevision(final RevisionTrackable trackable, final CommentAuthor authorInfo) {
        trackable.setInsertRevision(new InsertDeleteRevision(0, authorInfo.getAuthor(), authorInfo.getSettings()));
    }

    static void markDeleteRevision(final RevisionTrackable trackable, final CommentAuthor authorInfo) {
        trackable.setDeleteRevision(new InsertDeleteRevision(1, authorInfo.getAuthor(), authorInfo.getSettings()));
    }

    /// <summary>
    /// 以修订的形式将Node移动到dstParent中dstBefore之前
    /// </summary>
    static void moveNode(final Node node, final CompositeNode dstParent, final Node dstBefore) throws Exception {
        // 只有目标位于同一文档时才尝试以移动修订的方式移动
        if (dstParent != null && dstParent.getDocument() == node.getDocument()) {
            // A true result means the move was recorded with move-range markers and revisions, and
            // the original keeps its move revisions.
            if (moveWithinTree(node, dstParent, dstBefore))
                return;

            // 否则把节点的克隆插入到目标位置并标记为删除，原节点清除移动修订并标记为插入
            if (node instanceof RevisionTrackable || node.isComposite()) {
                // The clone gets fresh comment ids through IdRemapper, so it shares no ids with
                // the original.
                final Node rootNodeClone = ChangeTracker.cloneNode(node);

                DocumentScope scope = new DocumentScope(node.getDocument());
                try {
                    dstParent.insertBefore(rootNodeClone, dstBefore);
                } finally {
                    scope.dispose();
                }

                markDeleteRevisionsRecursive(rootNodeClone);
            }
        }
        // Reached when moveWithinTree returns false or when dstParent is null or in another
        // document. The node stays where it is, loses its move revisions and is marked inserted.
        clearMoveRevisions(node);
    }

    /**
     * Post-order walk: children first, then each RevisionTrackable in the subtree loses its move
     * revisions and gets an insert revision from the document's current author.
     */
    private static void clearMoveRevisions(final Node node) {
        if (node.isComposite()) {
            final CompositeNode composite = (CompositeNode)node;
            for (final Node nodeChild : (NodeCollection<Node>) composite.getChildNodes()) {
                clearMoveRevisions(nodeChild);
            }
        }
        final RevisionTrackable trackable;
        if ((trackable = NodeUtils.asType(node, RevisionTrackable.class)) == null) {
            return;
        }
        trackable.removeMoveRevisions();
        markInsertRevision(trackable, ((Document) node.getDocument()).getRevisionAuthorInfo());
    }

    /**
     * Post-order walk that puts a delete revision from the current author on each
     * RevisionTrackable in the subtree and skips every other node.
     */
    private static void markDeleteRevisionsRecursive(final Node node) {
        if (node.isComposite()) {
            final CompositeNode composite = (CompositeNode)node;
            for (final Node nodeChild : (NodeCollection<Node>) composite.getChildNodes()) {
                markDeleteRevisionsRecursive(nodeChild);
            }
        }
        final RevisionTrackable trackable;
        if ((trackable = NodeUtils.asType(node, RevisionTrackable.class)) != null) {
            markDeleteRevision(trackable, ((Document) node.getDocument()).getRevisionAuthorInfo());
        }
    }

    /// <summary>
    /// 递归地为节点及其子孙设置移动修订，InlineStory的子节点改为插入或删除修订
    /// </summary>
    private static void applyMoveRevisions(final Node node, final int type) {
        // Shape and comment subtrees are not descended into; only the node itself can still
        // receive a move revision below.
        if (node.isComposite() && !(node instanceof ShapeBase) && node.getNodeType() != NodeType.COMMENT) {
            final CompositeNode composite = (CompositeNode)node;
            for (final Node nodeChild : (NodeCollection<Node>) composite.getChildNodes()) {
                if (composite instanceof InlineStory) {
                    // 类型为1时清除移动修订并标记为插入
                    if (type == 1)
                        clearMoveRevisions(nodeChild);
                        // 否则标记为删除
                    else
                        markDeleteRevisionsRecursive(nodeChild);
                } else
                    applyMoveRevisions(nodeChild, type);
            }
        }

        // 节点本身是MoveRangeElement时设置其移动修订
        final MoveRangeElement moveRangeElement;
        // Type 1 sets the MoveTo revision and any other value sets the MoveFrom revision, so the
        // clone (type 0) gets MoveFrom and the original (type 1) gets MoveTo.
        if ((moveRangeElement = NodeUtils.asType(node, MoveRangeElement.class)) != null) {
            setMoveRevision(moveRangeElement, ((Document) node.getDocument()).getRevisionAuthorInfo(), type);
        }
    }

    /// <summary>
    /// 将Node在DstParent中移动到DstBefore引用节点之前。
    /// 如果成功地将节点从一个地方移到另一个给定的引用节点，则返回true
    /// </summary>
    private static boolean moveWithinTree(final Node node, final CompositeNode dstParent, final Node dstBefore) throws Exception {
        // 找出节点两侧以及目标位置两侧的边界节点
        final Node leafFrom = previousBoundary(node, false);
        // leafFrom is the nearest marker or trackable node before the node, and leafTo the nearest
        // one after it, searching outside the node's own content.
        final Node leafTo = nextBoundary(node, false);
        final Node toRef = dstBefore != null ? dstBefore : dstParent;
        // When appending to a non-empty parent the backward search starts at the last child
        // itself; otherwise it starts just before toRef's first leaf.
        final Node moveToAfter = dstBefore == null && dstParent.getLastChild() != null ? previousBoundary(dstParent.getLastChild(), true) : previousBoundary(toRef, false);
        // innerMost makes the search include toRef's first leaf, so a marker right at the
        // insertion point is found.
        final Node moveToBefore = nextBoundary(toRef, true);
        // 查找两侧已有的移动范围标记
        RangeMarkerNode moveFromStart;
        // Each of the four lookups tries the boundary before first, then the boundary after.
        if ((moveFromStart = (NodeUtils.asType(leafFrom, VisitableLeafNode.class))) == null) {
            moveFromStart = NodeUtils.asType(leafTo, VisitableLeafNode.class);
        }
        RangeMarkerNode moveToMarker;
        if ((moveToMarker = (NodeUtils.asType(moveToAfter, MoveToMarker.class))) == null) {
            moveToMarker = NodeUtils.asType(moveToBefore, MoveToMarker.class);
        }
        VisitableLeafNodeB moveToBegin;
        if ((moveToBegin = (NodeUtils.asType(leafFrom, VisitableLeafNodeB.class))) == null) {
            moveToBegin = NodeUtils.asType(leafTo, VisitableLeafNodeB.class);
        }
        MoveToEnd moveFromEnd;
        if ((moveFromEnd = (NodeUtils.asType(moveToAfter, MoveToEnd.class))) == null) {
            moveFromEnd = NodeUtils.asType(moveToBefore, MoveToEnd.class);
        }
        boolean movingMoveToRevisionStart = false;
        boolean movingMoveFromRevisionStart = false;
        boolean movingMoveToRevisionEnd = false;
        boolean movingMoveFromRevisionEnd = false;
        boolean RemoveOldMoveRevisions = false;
        // A matching pair (same name, current author, same date) means the existing range is
        // reused; each flag is true when that marker sits on the far side and must be moved next
        // to the node or the clone.
        if (matchesMoveRevision(moveFromStart, moveToMarker)) {
            movingMoveToRevisionStart = (moveFromStart == leafTo);
            movingMoveToRevisionEnd = (moveToMarker == moveToBefore);

        } else if (matchesMoveRevision(moveToBegin, moveFromEnd)) {
            movingMoveFromRevisionStart = (moveToBegin == leafFrom);
            movingMoveFromRevisionEnd = (moveFromEnd == moveToAfter);

        } else {
            // 两侧存在不成对的移动标记或移动修订时不处理
            if (isMoveMarker(leafFrom, leafTo) || isMoveMarker(moveToAfter, moveToBefore))
                return false;

            // 既不是复合节点也不是MoveRangeElement的节点不能这样移动
            if (!node.isComposite() && !(node instanceof MoveRangeElement))
                return false;

            // No reusable range exists, so new marker pairs are created once the nodes are in
            // place.
            RemoveOldMoveRevisions = true;
        }

        // IdHolder和NamedItem节点不克隆
        boolean LeftNodePlain = (node instanceof IdHolder || node instanceof NamedItem);
        final Document doc = (Document) node.getDocument();
        DocumentScope scope = new DocumentScope(doc);
        try {
            Node destNode = null;
            // 把克隆插入到目标位置
            if (!LeftNodePlain) {
                // The clone is placed at the target and the original stays in place, so both
                // copies coexist with opposite move revisions.
                destNode = cloneNode(node);
                dstParent.insertBefore(destNode, dstBefore);
                applyMoveRevisions(destNode, 0);
            }

            // 加 MoveRevision
            applyMoveRevisions(node, 1);

            // 把相邻的移动范围标记移到节点两侧
            if (movingMoveToRevisionStart)
                insertMoveMarker(moveFromStart, node, false);
            if (movingMoveFromRevisionStart)
                insertMoveMarker(moveToBegin, node, true);
            // destNode is null when the node was left plain; insertMoveMarker then inserts nothing
            // for the destination side.
            if (movingMoveToRevisionEnd)
                insertMoveMarker(moveToMarker, destNode, false);
            if (movingMoveFromRevisionEnd)
                insertMoveMarker(moveFromEnd, destNode, true);
            if (RemoveOldMoveRevisions) {
                // With a null destNode only the marker pair around the original is inserted.
                createMoveMarkers(node, destNode, doc.getRevisionAuthorInfo().getAuthor(), doc.getRevisionAuthorInfo().getSettings());
            }
        } finally {
            scope.dispose();
        }


        return true;
    }

    /// <summary>
    /// 克隆src Node, 并用新的ids替换IdHolder.id和IdHolder.parentId
    /// </summary>
    private static Node cloneNode(final Node node) {
        // IdRemapper is passed as the NodePairListener of the deep clone and receives each
        // source/clone pair.
        return node.deepCloneWith(true, new IdRemapper(node));
    }


    /**
     * Gives cloned comments and comment range markers new ids from the document's revision
     * counter, while keeping ids consistent inside one clone.
     */
    static final class IdRemapper implements NodePairListener
    {
        IdRemapper(Node sourceRoot) {
            this.sourceRoot = sourceRoot;
        }

        @Override
        public final void onNodeCloned(Node src, Node dst) {
            // 根节点保留原有id
            if (src == this.sourceRoot)
                return;

            // 不处理非 IdHolder 节点
            if (dst.getNodeType() != NodeType.COMMENT
                    && dst.getNodeType() != NodeType.COMMENT_RANGE_START
                    && dst.getNodeType() != NodeType.COMMENT_RANGE_END)
                return;
            // Only comments and comment range starts and ends get this far, so the cast relies on
            // those three types being IdHolders.
            final IdHolder newNode = (IdHolder)dst;

            if (idMap == null)
                idMap = new HashMap<Integer, Integer>();

            // 同一个原始id总是映射到同一个新id
            RefInt oldRefInt = new RefInt(0);
            // Example: a comment with id 5 and its range start and end, also id 5, all get the id
            // that was drawn for the first one seen, say 12.
            boolean added = !NodeUtils.tryGetValue(idMap, newNode.getIdInternal(), oldRefInt);
            int newId = oldRefInt.get();
            if (added) {
                newId = dst.getDocument().nextRevisionId();
                NodeUtils.putValue(idMap, newNode.getIdInternal(), newId);
            }

            newNode.setIdInternal(newId);

            // parentId 已有映射时同样替换，否则保持不变
            oldRefInt = new RefInt(0);
            // parentId is remapped only if that original id was seen earlier in this clone;
            // otherwise it keeps its old value.
            if (NodeUtils.tryGetValue(idMap, newNode.getParentIdInternal(), oldRefInt))
                newNode.setParentIdInternal(oldRefInt.get());
        }

        /// <summary>
        /// 原始节点ID对新节点ID的映射，延迟创建
        /// </summary>
        private HashMap<Integer, Integer> idMap;
        /// <summary>
        /// 被克隆的根节点，其id不重新分配
        /// </summary>
        private Node sourceRoot;
    }

    /**
     * Builds two marker pairs with one shared name; the start and end of a pair share an id, and
     * the destination and source pairs get different ids. The name is "move" followed by two
     * 8-digit uppercase hex hash codes, 20 characters in all.
     */
    private static void createMoveMarkers(final Node node, final Node dstNode, final String author, final DateValue updated) throws Exception {
        final Document doc = (Document) node.getDocument();

        // 移动操作的名称
        final String name = new StringBuilder("move").append(String.format("%08X", ClassId.newId().hashCode()))
                                                     .append(String.format("%08X", ClassId.newId().hashCode()))
                                                     .toString();
        // 使用相同的ID创建MoveToMarker和MoveToEnd
        int id = doc.nextRevisionId();
        MoveToMarker moveTo =new MoveToMarker	(doc, id, author, name, updated, 2);
        // Start markers go before their node and end markers after it.
        insertMoveMarker(moveTo, dstNode, false);
        insertMoveMarker(new MoveToEnd			(doc, id, 2), dstNode, true);

        // 用新的ID为原节点创建另一对标记
        id = doc.nextRevisionId();
        insertMoveMarker(new VisitableLeafNode  (doc, id, author, name, updated, 2), node, false);
        insertMoveMarker(new VisitableLeafNodeB(doc, id, 2), node, true);
    }
    /**
     * A null refNode does nothing, which lets callers pass a missing destination.
     */
    private static void insertMoveMarker(final Node markNode, Node refNode, final boolean isAfter) throws Exception {
        if (refNode == null)
            return;

        final CompositeNode parent = refNode.getParentNode();

        // 父节点不能容纳标记时，沿最左或最右的子孙向下查找能容纳它的复合节点
        if (!parent.isValidChild(markNode) && refNode.isComposite()) {
            CompositeNode temp = (CompositeNode)refNode;
            // Descends while the first child is composite, stepping to the last child when placing
            // after and to the first otherwise, until a node accepts the marker.
            while (!temp.isValidChild(markNode) && temp.getFirstChild().isComposite()) {
                temp = isAfter ? (CompositeNode)temp.getLastChild() : (CompositeNode)temp.getFirstChild();
            }

            temp.insertNodeInternal(markNode, null, !isAfter);
            return;
        }

        // Normal case: the marker goes directly beside refNode, after it when isAfter is true.
        parent.insertNodeInternal(markNode, refNode, isAfter);
    }

    /**
     * True when a boundary is a marker of the kind that would close a range on that side, or
     * carries a move revision; moveWithinTree then gives up.
     */
    private static boolean isMoveMarker(final Node fromNode, final Node toNode) {
        return (fromNode instanceof VisitableLeafNode) ||
               (fromNode instanceof MoveToMarker)      ||
               (toNode   instanceof VisitableLeafNodeB)||
               (toNode   instanceof MoveToEnd)         ||
               hasMoveRevision(fromNode) ||
               hasMoveRevision(toNode);
    }
    /**
     * Null on either side gives false. Range-end nodes are first resolved to a marker through
     * NodeFinder.findMarkerChild, and any other node is cast directly. Only the from-marker's
     * author and date are checked against the current author.
     */
    private static boolean matchesMoveRevision(final Node fromNode, final Node toNode) throws Exception {
        if (fromNode == null || toNode == null) {
            return false;
        }

        final RangeMarkerNode moveFromMarker = (fromNode.getNodeType() == NodeType.MOVE_TO_RANGE_END) ?NodeFinder.findMarkerChild(fromNode, true): (VisitableLeafNode)fromNode;
        final RangeMarkerNode moveToMarker = (toNode.getNodeType() == NodeType.MOVE_FROM_RANGE_END) ? NodeFinder.findMarkerChild(toNode,false): (MoveToMarker)toNode;
        final Document doc = (Document) fromNode.getDocument();

        return MessageFormatter.areEqual(moveFromMarker.getName(), moveToMarker.getName()) &&
                MessageFormatter.areEqual(moveFromMarker.getAuthor(), doc.getRevisionAuthorInfo().getAuthor()) &&
                DateValue.areEqual(moveFromMarker.getRevisionState(), doc.getRevisionAuthorInfo().getSettings());
    }

    /// <summary>
    /// 向前查找第一个范围标记节点或RevisionTrackable节点
    /// </summary>
    private static Node previousBoundary(final Node node, final boolean innerMost) {
        // Without innerMost the walk starts just before the node's first leaf, so nothing inside
        // the node is examined; it returns null at the start of the document.
        Node prev = innerMost ? node : previousSibling(firstLeaf(node));
        while (prev != null) {
            if ((prev.getNodeType() == NodeType.MOVE_FROM_RANGE_START) ||
                    (prev.getNodeType() == NodeType.MOVE_FROM_RANGE_END) ||
                    (prev.getNodeType() == NodeType.MOVE_TO_RANGE_START) ||
                    (prev.getNodeType() == NodeType.MOVE_TO_RANGE_END) ||
                    (prev instanceof RevisionTrackable))
                break;

            prev = previousSibling(prev);
        }

        return prev;
    }

    /// <summary>
    /// 按文档倒序返回前一个节点
    /// </summary>
    private static Node previousSibling(Node node) {
        // A composite with children steps into its last child; otherwise it climbs until some
        // ancestor has a previous sibling, and returns null at the root.
        if (node.isComposite() && ((CompositeNode)node).hasChildNodes())
            return ((CompositeNode)node).getLastChild();

        while (node.getPreviousSibling() == null && node.getParentNode() != null)
            node = node.getParentNode();

        return node.getPreviousSibling();
    }

    /// <summary>
    /// 向后查找第一个范围标记节点或RevisionTrackable节点
    /// </summary>
    private static Node nextBoundary(final Node node, final boolean innerMost) {
        // Because nextLeaf returns parents on the way up, a RevisionTrackable ancestor can also
        // stop this search.
        Node next = innerMost ? (firstLeaf(node)) : nextLeaf(node);
        while (next != null) {
            if ((next.getNodeType() == NodeType.MOVE_FROM_RANGE_START) ||
                    (next.getNodeType() == NodeType.MOVE_FROM_RANGE_END) ||
                    (next.getNodeType() == NodeType.MOVE_TO_RANGE_START) ||
                    (next.getNodeType() == NodeType.MOVE_TO_RANGE_END) ||
                    (next instanceof RevisionTrackable))
                break;

            next = nextLeaf(next);
        }

        return next;
    }

    /// <summary>
    /// 返回下一个兄弟节点的第一个叶子，没有兄弟时返回父节点
    /// </summary>
    private static Node nextLeaf(Node node) {
        Node next;
        if ((next = node.getNextSibling()) != null)
            return firstLeaf(next);

        // Gives null once the root is passed, which ends nextBoundary's loop.
        return node.getParentNode();
    }

    private static Node firstLeaf(Node node) {
        // Returns the node itself when it is not composite or has no children.
        while (node.isComposite() && ((CompositeNode)node).hasChildNodes()) {
            node = ((CompositeNode)node).getFirstChild();
        }

        return node;
    }

    /// <summary>
    /// 节点是否带有移动修订
    /// </summary>
    private static boolean hasMoveRevision(final Node node) {
        final MoveRangeElement moveRangeElement = NodeUtils.asType(node, MoveRangeElement.class);
        if (moveRangeElement == null)
            return false;

        return !(moveRangeElement.getMoveToRevision() == null && moveRangeElement.getMoveFromRevision() == null);

    }

    /// <summary>
    /// 给定的节点应该有其MoveFrom或MoveTo修订值的设置
    /// </summary>
    private static void setMoveRevision(final MoveRangeElement moveRangeElement, final CommentAuthor commentAuthor, final int type) {
        // The revision's kind equals type, so its value must match the slot chosen below.
        final MoveRevision revision = new MoveRevision(type, commentAuthor.getAuthor(), commentAuthor.getSettings());

        if (type == 1)
            moveRangeElement.setMoveToRevision(revision);
        else
            moveRangeElement.setMoveFromRevision(revision);
    }

    /// <summary>
    /// 收集当前作者插入的节点，其他带修订的节点标记为删除，并把它们的祖先移出集合
    /// </summary>
    private static void collectInsertions(final Node node, final ObjectSet<Node> nodes) {
        // Comment content is skipped, in line with removeOwnInsertions.
        if (node.getAncestor(NodeType.COMMENT) != null)
            return;

        // Direct children of a shape are skipped with their subtrees; the node must have a parent
        // here.
        if (node.getParentNode().getNodeType() == NodeType.SHAPE)
            return;

        final RevisionTrackable trackable;
        if ((trackable = NodeUtils.asType(node, RevisionTrackable.class)) != null) {
            final CommentAuthor authorInfo = ((Document) node.getDocument()).getRevisionAuthorInfo();
            // Any trackable node that is not an own insertion, including one with no revision at
            // all, receives a delete revision.
            if (isOwnInsertion(trackable, authorInfo)) {
                nodes.add(node);
            } else {
                markDeleteRevision(trackable, authorInfo);
                removeAncestors(node, nodes);
            }
        }

        // Children are visited even after the node was added, so nested own insertions join the
        // set too.
        if (node.isComposite()) {
            final CompositeNode composite = (CompositeNode)node;
            for (final Node nodeChild : (NodeCollection<Node>) composite.getChildNodes()) {
                collectInsertions(nodeChild, nodes);
            }
        }
    }

    private static void removeAncestors(Node node, final ObjectSet<Node> nodes) {
        while (node.getParentNode() != null) {
            node = node.getParentNode();
            nodes.remove(node);
        }
    }

    /**
     * Only author names are compared; the revision date is ignored.
     */
    private static boolean isOwnInsertion(final RevisionTrackable trackable, final CommentAuthor authorInfo) {
        final InsertDeleteRevision insertRevision = trackable.getInsertRevision();
        if (insertRevision == null)
            return false;

        return MessageFormatter.areEqual(authorInfo.getAuthor(), insertRevision.getAuthor());
    }


    ChangeTracker(Document doc) {
        document = doc;
    }

    BuildingBlock getBuildingBlock(String name) throws Exception {
        // The first call loads the glossaries, and later calls reuse that list.
        loadGlossaries();
        for (GlossaryDocument glossary : glossaries) {
            BuildingBlock block;
            if ((block = findBuildingBlock(glossary, name)) != null)
                return block;
        }

        return null;
    }
    private static BuildingBlock findBuildingBlock(GlossaryDocument glossary, String name)
    {
        final Iterator iterator = glossary.getBuildingBlocks().iterator();
        while (iterator.hasNext()) {
            final BuildingBlock block = (BuildingBlock) iterator.next();
            // Blocks in gallery 24 are skipped; the first name match in load order wins.
            if (block.getGallery() != 24 &&
                    MessageFormatter.areEqual(block.getName(),name))
                return block;
        }

        return null;
    }


    private void loadGlossaries() throws Exception {
        if (glossaries != null) {
            return;
        }

        // Capacity covers the built-in paths plus two for the document and its attached template.
        glossaries = new ArrayList<GlossaryDocument>(document.getFieldOptions().getBuiltInTemplatesPaths().length + 2);

        addGlossary(document);
        loadGlossaryFrom(document.getAttachedTemplate());

        for (final String path : document.getFieldOptions().getBuiltInTemplatesPaths()) {
            loadGlossaryFrom(path);
        }
    }
    private void loadGlossaryFrom(String name) throws Exception {
        // Null or empty template names are skipped.
        if (!StringUtil2.isNotEmpty(name))
            return;

        // Failures while opening or parsing a template are swallowed, so one bad template does not
        // stop the rest from loading.
        try {
                InputSource inputSource = Document.openSource(name, document.getResourceLoadingCallback());
                try {
                    // The template is opened as a full Document only to read its glossary.
                    addGlossary(new Document(inputSource, null, false));
                } finally {
                    if (inputSource != null)
                        inputSource.close();
                }
        } catch (Exception e) {
            // 忽略加载失败的模板
        }
    }

    private void addGlossary(final Document glossary) {
        final GlossaryDocument glossaryDocument = glossary.getGlossaryDocument();
        // Documents without a glossary add nothing.
        if (glossaryDocument != null)
            NodeUtils.addToList(this.glossaries, glossaryDocument);
    }
}
