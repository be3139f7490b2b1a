/*
 * Applies tracked-change bookkeeping to document nodes and finds building blocks by name across
 * glossaries. Building-block lookup gathers glossaries once: the tracked document's own, then its
 * attached template's, then one per built-in template path. It returns the first block whose name
 * matches. Subtree removal deletes nodes that the current revision author inserted and marks other
 * authors' nodes as deleted. A move either links the source and a cloned copy with move-from and
 * move-to ranges, or marks a copy deleted and the original inserted. The insertions and removals
 * run inside a DocumentUpdateScope that is disposed in a finally block.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;
import tika.words.internal.DateTimeValue;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.RandomUtil;
import tika.words.internal.StringUtil;
import tika.words.internal.UniqueSet;
import gti.cn.tika.words.ref.RefInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class ChangeTracker {
    /**
     * Source of the glossary, the attached template name, the built-in template paths and the
     * resource loading callback.
     */
    private Document document;
    /**
     * Stays null until the first lookup, then holds the collected glossaries in search order.
     */
    private ArrayList<GlossaryDocument> glossaryDocuments;

    /**
     * Searches the glossaries in load order and returns the first match, so a block in the
     * document's own glossary wins over a same-named block in a template; returns null when no
     * glossary has the name.
     */
    BuildingBlock findBuildingBlock(String name) throws Exception {
        ensureTemplatesLoaded();
        for (GlossaryDocument glossaryDocument : glossaryDocuments) {
            BuildingBlock result;
            if ((result = findBlockByName(glossaryDocument, name)) != null) {
                return result;
            }
        }
        return null;
    }

    private static BuildingBlock findBlockByName(GlossaryDocument glossaryDocument, String name) {
        Iterator iterator = glossaryDocument.getBuildingBlocks().iterator();
        while (iterator.hasNext()) {
            BuildingBlock bb = (BuildingBlock) iterator.next();
            // Blocks whose gallery is 24 are never returned, even when their name matches.
            if (bb.getGallery() != 24 && StringUtil.areEqual(bb.getName(), name))
                return bb;
        }

        return null;
    }

    private void ensureTemplatesLoaded() throws Exception {
        // Loading happens once; later calls reuse the list even if some templates failed to load.
        if (glossaryDocuments != null)
            return;
        // Capacity is the built-in path count plus the document and its attached template, e.g. 3
        // paths give room for 5 glossaries.
        glossaryDocuments =
                new ArrayList<GlossaryDocument>(document.getFieldOptions().getBuiltInTemplatesPaths().length + 2);
        addGlossary(document);
        loadTemplate(document.getAttachedTemplate());
        for (String fileName : document.getFieldOptions().getBuiltInTemplatesPaths()) {
            loadTemplate(fileName);
        }
    }

    private void loadTemplate(String fileName) throws Exception {
        // A null or character-less name, such as a document with no attached template, adds
        // nothing.
        if (!StringUtil.hasChars(fileName)) {
            return;
        }
        // Any exception while opening or parsing a template is swallowed, so that template just
        // contributes no glossary and the search continues with the next one.
        try {
            OutputSink stream = Document.openStream(fileName, document.getResourceLoadingCallback());
            try {
                addGlossary(new Document(stream, null, false));
            } finally {
                // The stream is closed whether or not parsing succeeded.
                if (stream != null)
                    stream.close();
            }
        } catch (Exception ignored) {
        }
    }

    private void addGlossary(Document glossaryContainer) {
        GlossaryDocument glossary = glossaryContainer.getGlossaryDocument();
        // Documents without a glossary part add nothing to the search list.
        if (glossary != null) {
            CollectionUtil.addItem(glossaryDocuments, glossary);
        }
    }

    ChangeTracker(Document document) {
        this.document = document;
    }

    /**
     * Returns false without changing anything when the node has an ancestor of type 19 or is
     * itself of type 7. Otherwise it collects the subtree, marks nodes from other authors as
     * deleted, and removes the nodes the current author inserted. If the node itself qualifies for
     * removal, it returns false and removes nothing, even though descendants may already have been
     * marked deleted.
     */
    static boolean removeUntrackedNode(Node node) {
        if (node.getAncestor(19) != null) return false;

        if (node.getNodeType() == 7) return false;

        UniqueSet<Node> revisionNodes = new UniqueSet<Node>();
        collectRevisionNodes(node, revisionNodes);
        if (revisionNodes.contains(node)) {
            return false;
        }

        DocumentUpdateScope scope = new DocumentUpdateScope(node.getDocument());

        try {
            for (Node nodeInRef : revisionNodes) {
                Node nodeEnum;
                nodeEnum = nodeInRef;
                {
                    nodeEnum.remove();
                }
            }
        } finally {
            scope.dispose();
        }
        return true;
    }

    /**
     * Stamps the owner with a new insert revision that carries the author and provider from the
     * given AuthorInfo.
     */
    static void markInserted(RevisionTrackable owner, AuthorInfo info) {
        owner.setInsertRevision(new InsertDeleteRevision(0, info.getAuthor(), info.getProvider()));
    }

    /**
     * Stamps the owner with a new delete revision that carries the author and provider from the
     * given AuthorInfo.
     */
    static void markDeleted(RevisionTrackable owner, AuthorInfo info) {
        owner.setDeleteRevision(new InsertDeleteRevision(1, info.getAuthor(), info.getProvider()));
    }

    /**
     * Tracks the move of the node to just before refNode under newParent. Moving outside the
     * document, or having no parent, only clears move revisions and marks the subtree inserted.
     * Otherwise it first tries linked move ranges, then falls back to a deleted copy at the
     * target.
     */
    static void moveNodeBefore(Node node, CompositeNode newParent, Node refNode) throws Exception {
        if (newParent == null || newParent.getDocument() != node.getDocument()) {
            clearRevisionsRecursive(node);
            return;
        }

        if (moveNodeWithRevisions(node, newParent, refNode))
            return;

        if (node instanceof RevisionTrackable || node.isComposite()) {
            // Put a copy at the target position and mark it as deleted.
            Node clone = cloneNode(node);
            DocumentUpdateScope scope = new DocumentUpdateScope(node.getDocument());
            try {
                newParent.insertBefore(clone, refNode);
            } finally {
                scope.dispose();
            }
            markDeletedRecursive(clone);
        }

        // On the fallback path the original subtree is marked inserted and loses its move
        // revisions.
        clearRevisionsRecursive(node);
    }

    /**
     * Works depth-first, children before their parent: each revision-trackable node loses its move
     * revisions and gets a fresh insert revision from the document's current author.
     */
    private static void clearRevisionsRecursive(Node node) {
        if (node.isComposite()) {
            CompositeNode parentNode;
            parentNode = (CompositeNode) node;
            {
                for (Node nodeInRef : (NodeCollection<Node>) parentNode.getChildNodes()) {
                    Node childNode;
                    childNode = nodeInRef;
                    {
                        clearRevisionsRecursive(childNode);
                    }
                }
            }
        }

        RevisionTrackable revisionTrackable;
        if ((revisionTrackable = (RevisionTrackable) CollectionUtil.safeCast(node, RevisionTrackable.class)) == null)
            return;
        revisionTrackable.removeMoveRevisions();
        markInserted(revisionTrackable, ((Document) node.getDocument()).getRevisionAuthorInfo());
    }

    /**
     * Works depth-first, children before their parent, giving each revision-trackable node a
     * delete revision from the document's current author.
     */
    private static void markDeletedRecursive(Node node) {
        if (node.isComposite()) {
            CompositeNode parentNode;
            parentNode = (CompositeNode) node;
            {
                for (Node nodeInRef : (NodeCollection<Node>) parentNode.getChildNodes()) {
                    Node childNode;
                    childNode = nodeInRef;
                    {
                        markDeletedRecursive(childNode);
                    }
                }
            }
        }

        RevisionTrackable revisionTrackable;
        if ((revisionTrackable = (RevisionTrackable) CollectionUtil.safeCast(node, RevisionTrackable.class)) != null) {
            markDeleted(revisionTrackable, ((Document) node.getDocument()).getRevisionAuthorInfo());
        }
    }

    /**
     * Gives each revision-trackable node a move revision of the given type, children first. It
     * does not descend into ShapeBase nodes or nodes of type 19. Children of an InlineStory get
     * insert marking (type 1) or delete marking (any other type) instead of move marking.
     */
    private static void setRevisionRecursive(Node node, int revisionType) {
        if (node.isComposite() && !(node instanceof ShapeBase) && node.getNodeType() != 19) {
            CompositeNode compNode = (CompositeNode) node;
            for (Node childNode : (NodeCollection<Node>) compNode.getChildNodes()) {
                if (compNode instanceof InlineStory) {
                    if (revisionType == 1) {
                        clearRevisionsRecursive(childNode);
                    } else {
                        markDeletedRecursive(childNode);
                    }
                } else {
                    setRevisionRecursive(childNode, revisionType);
                }
            }
        }

        RevisionTrackable revisionTrackable;
        if ((revisionTrackable = (RevisionTrackable) CollectionUtil.safeCast(node, RevisionTrackable.class)) != null)
            setMoveRevision(revisionTrackable, ((Document) node.getDocument()).getRevisionAuthorInfo(), revisionType);
    }

    /**
     * Returns false when the move cannot be expressed with move ranges, leaving the fallback to
     * the caller. Boundaries are searched before and after the source node and around the target
     * position. When refNode is null and newParent has children, the target start search begins at
     * the parent's last child. A matching existing range is extended, a neighbouring unrelated
     * range or move revision aborts, and otherwise a new pair of ranges is created.
     */
    private static boolean moveNodeWithRevisions(Node node, CompositeNode newParent, Node refNode) throws Exception {
        Node fromStart;
        fromStart = findStartBoundary(node, false);
        Node fromEnd;
        fromEnd = findEndBoundary(node, false);
        Node newParentOrRefNode;
        // With a null refNode the target is the end of newParent, so the parent itself anchors the
        // end-boundary search.
        newParentOrRefNode = refNode != null ? refNode : newParent;
        Node toStart;
        toStart = refNode != null || newParent.getLastChild() == null ? findStartBoundary(newParentOrRefNode, false) : findStartBoundary(newParent.getLastChild(), true);
        Node toEnd;
        toEnd = findEndBoundary(newParentOrRefNode, true);
        // Look for existing move ranges around the source and the target position.
        MoveFromRangeStart fromStartNode;
        if ((fromStartNode = (MoveFromRangeStart) CollectionUtil.safeCast(fromStart, MoveFromRangeStart.class)) == null)
            fromStartNode = (MoveFromRangeStart) CollectionUtil.safeCast(fromEnd, MoveFromRangeStart.class);
        MoveToRangeStart toStartNode;
        if ((toStartNode = (MoveToRangeStart) CollectionUtil.safeCast(toStart, MoveToRangeStart.class)) == null)
            toStartNode = (MoveToRangeStart) CollectionUtil.safeCast(toEnd, MoveToRangeStart.class);
        MoveFromRangeEnd fromEndNode;
        if ((fromEndNode = (MoveFromRangeEnd) CollectionUtil.safeCast(fromStart, MoveFromRangeEnd.class)) == null)
            fromEndNode = (MoveFromRangeEnd) CollectionUtil.safeCast(fromEnd, MoveFromRangeEnd.class);
        MoveToRangeEnd toEndNode;
        if ((toEndNode = (MoveToRangeEnd) CollectionUtil.safeCast(toStart, MoveToRangeEnd.class)) == null)
            toEndNode = (MoveToRangeEnd) CollectionUtil.safeCast(toEnd, MoveToRangeEnd.class);
        boolean needsNewRange;
        needsNewRange = false;
        boolean moveFromStartToNode;
        moveFromStartToNode = false;
        boolean moveFromEndToNode;
        moveFromEndToNode = false;
        boolean moveToStartToClone;
        moveToStartToClone = false;
        boolean moveToEndToClone;
        moveToEndToClone = false;

        if (isSameMoveRange(fromStartNode, toStartNode)) {
            // Existing range starts that lie after the node are moved next to it and its copy.
            moveFromStartToNode = fromStartNode == fromEnd;
            moveToStartToClone = toStartNode == toEnd;
        } else if (isSameMoveRange(fromEndNode, toEndNode)) {
            // Existing range ends that lie before the node are moved next to it and its copy.
            moveFromEndToNode = fromEndNode == fromStart;
            moveToEndToClone = toEndNode == toStart;
        } else if (isRevisionBoundary(fromStart, fromEnd) || isRevisionBoundary(toStart, toEnd)) {
            // An unrelated move range or moved node next to either position would overlap a new
            // range, so no move tracking is attempted.
            return false;
        } else if (!node.isComposite() && !(node instanceof RevisionOwner)) {
            // Leaf nodes that cannot hold a move revision are left to the fallback path.
            return false;
        } else {
            // New range needed for the move end points
            needsNewRange = true;
        }

        boolean shouldClone;
        // Nodes that are IdentifiedNode3 or Named are not copied, so only the source is marked as
        // moved and no move-to range can be placed, because clone stays null.
        shouldClone =
                !(node instanceof IdentifiedNode3) && !(node instanceof Named);
        Document destDoc;
        destDoc = (Document) node.getDocument();
        DocumentUpdateScope scope;
        scope = new DocumentUpdateScope(destDoc);

        try {
            Node clone = null;
            if (shouldClone) {
                clone = cloneNode(node);
                newParent.insertBefore(clone, refNode);
                // The clone receives move revision type 0 and the original type 1; setMoveRevision
                // maps type 1 to the move-to slot and any other type to move-from.
                setRevisionRecursive(clone, 0);
            }

            setRevisionRecursive(node, 1);

            // insertAtBoundary ignores a null reference node, so the moves onto clone do nothing
            // when no copy was made.
            if (moveFromStartToNode)
                insertAtBoundary(fromStartNode, node, false);
            if (moveFromEndToNode)
                insertAtBoundary(fromEndNode, node, true);
            if (moveToStartToClone)
                insertAtBoundary(toStartNode, clone, false);
            if (moveToEndToClone)
                insertAtBoundary(toEndNode, clone, true);

            if (needsNewRange)
                addMoveRevisions(node, clone, destDoc.getRevisionAuthorInfo().getAuthor(),
                        destDoc.getRevisionAuthorInfo().getProvider());
        } finally {
            scope.dispose();
        }

        return true;
    }

    /**
     * Deep-clones the node, giving id-bearing descendants fresh revision ids through
     * NodeIdRemapper so the copy does not share ids with the original.
     */
    private static Node cloneNode(Node node) {
        Node clone;
        NodeListener listener;
        listener = new NodeIdRemapper(node);
        clone = node.cloneInternal(true, listener);
        return clone;
    }

    /**
     * Takes two ids from the document: the first for the move-to range around toNode and the
     * second for the move-from range around fromNode. Both ranges share one generated name, which
     * is what isSameMoveRange compares to pair them later. The date parameter actually carries the
     * AuthorInfo provider.
     */
    private static void addMoveRevisions(Node fromNode, Node toNode, String author, DateTimeValue date) throws Exception {
        Document doc;
        doc = (Document) fromNode.getDocument();
        String moveGuid;
        int moveID;
        int fromNodeId;
        moveGuid = "move" +
                BoolHash.format(RandomUtil.newGuid().hashCode(), "X8") +
                BoolHash.format(RandomUtil.newGuid().hashCode(), "X8");
        moveID = doc.nextRevisionId();

        // Creates and adds elements for "move to" and "move from" ranges around target text.
        MoveToRangeStart moveToStart;
        moveToStart = new MoveToRangeStart(doc, moveID,
                author, moveGuid, date, 2);
        // Start markers go before the node and end markers after it; with a null toNode only the
        // move-from range is added.
        insertAtBoundary(moveToStart, toNode, false);
        insertAtBoundary(new MoveToRangeEnd(doc, moveID, 2), toNode, true);

        fromNodeId = doc.nextRevisionId();

        MoveFromRangeStart moveFromStart;
        moveFromStart = new MoveFromRangeStart(doc, fromNodeId,
                author, moveGuid, date, 2);
        insertAtBoundary(moveFromStart, fromNode, false);
        insertAtBoundary(new MoveFromRangeEnd(doc, fromNodeId, 2), fromNode, true);
    }

    /**
     * Places node before or after refNode in refNode's parent. When that parent cannot hold the
     * node and refNode is composite, it descends through first or last children until a container
     * accepts it, then inserts there at the matching edge. A null refNode is ignored.
     */
    private static void insertAtBoundary(Node node, Node refNode, boolean insertAfter) throws Exception {
        if (refNode == null) {
            return;
        }
        CompositeNode containingCompNode;
        containingCompNode = refNode.getParentNode();
        if (!containingCompNode.canContain(node) && refNode.isComposite()) {
            // Descend into the composite until a node that can hold the new node is found.
            CompositeNode compNode;
            compNode = (CompositeNode) refNode;
            while (!compNode.canContain(node) && compNode.getFirstChild().isComposite()) {
                compNode = (CompositeNode) (insertAfter ? compNode.getLastChild() : compNode.getFirstChild());
            }
            compNode.insertNode(node, null, !insertAfter);
            return;
        }
        containingCompNode.insertNode(node, refNode, insertAfter);
    }

    /**
     * True when either boundary is a move range marker or a node that already carries a move-to or
     * move-from revision.
     */
    private static boolean isRevisionBoundary(Node startNode, Node endNode) {
        return (startNode instanceof MoveFromRangeStart ||
                startNode instanceof MoveToRangeStart ||
                endNode instanceof MoveFromRangeEnd ||
                endNode instanceof MoveToRangeEnd ||
                hasMoveRevision(startNode) || hasMoveRevision(endNode));
    }

    /**
     * Decides whether two boundaries belong to one move made by the current revision author with
     * the same provider, comparing their shared name. A "from" node of type 16 or a "to" node of
     * type 14 is resolved through NodeFinder.findBlockTag; any other node is cast to the matching
     * range-start class. Returns false if either node is null.
     */
    private static boolean isSameMoveRange(Node fromNode, Node toNode) throws Exception {
        if (fromNode == null || toNode == null)
            return false;

        AnnotatedNode fromAn;
        fromAn = (fromNode.getNodeType() == 16)
                ? (AnnotatedNode) NodeFinder.findBlockTag(fromNode, true)
                : (MoveFromRangeStart) (fromNode);
        AnnotatedNode toAn;
        toAn = (toNode.getNodeType() == 14)
                ? (AnnotatedNode) NodeFinder.findBlockTag(toNode, false)
                : (MoveToRangeStart) (toNode);

        Document destDoc;
        destDoc = (Document) fromNode.getDocument();
        if (MessageFormatter.areEqual(fromAn.getName(), toAn.getName()) &&
                MessageFormatter.areEqual(fromAn.getAuthor(),
                        destDoc.getRevisionAuthorInfo().getAuthor()) &&
                DateTimeValue.areEqual(fromAn.getLinkedPart(), destDoc.getRevisionAuthorInfo().getProvider())) {
            return true;
        }
        else
            return false;
    }


    /**
     * Walks backward from the node and returns the first node of type 13, 14, 15 or 16 or any
     * revision-trackable node, or null at the start of the tree. With findContainingBoundary the
     * walk includes the node itself. Otherwise it begins at the leaf before the node's first leaf,
     * so the node's own content is skipped.
     */
    private static Node findStartBoundary(Node boundaryStart, boolean findContainingBoundary) {
        Node boundaryEnd;
        boundaryEnd =
                findContainingBoundary
                        ? boundaryStart
                        : previousLeaf(firstLeaf(boundaryStart));
        for (; boundaryEnd != null; boundaryEnd = previousLeaf(boundaryEnd)) {
            if (boundaryEnd.getNodeType() == 13 || boundaryEnd.getNodeType() == 14 ||
                    boundaryEnd.getNodeType() == 15 || boundaryEnd.getNodeType() == 16 ||
                    (boundaryEnd instanceof RevisionTrackable))
                return boundaryEnd;
        }
        return null;
    }

    /**
     * Steps one node backward: a composite with children yields its last child, else the walk
     * climbs until an ancestor has a previous sibling and returns that sibling. The result may be
     * a composite that the next step then enters.
     */
    private static Node previousLeaf(Node currentLeaf) {
        if (currentLeaf.isComposite() && ((CompositeNode) currentLeaf).hasChildNodes())
            return ((CompositeNode) currentLeaf).getLastChild();

        while (currentLeaf.getPreviousSibling() == null &&
                currentLeaf.getParentNode() != null) {
            currentLeaf = currentLeaf.getParentNode();
        }

        return currentLeaf.getPreviousSibling();
    }

    /**
     * Forward counterpart of findStartBoundary with the same matching node types. With
     * findContainingBoundary it starts inside the node at its first leaf; otherwise it starts just
     * after the node.
     */
    private static Node findEndBoundary(Node boundaryStart, boolean findContainingBoundary) {
        Node boundaryEnd;
        boundaryEnd =
                findContainingBoundary
                        ? firstLeaf(boundaryStart)
                        : nextSiblingLeaf(boundaryStart);
        for (; boundaryEnd != null; boundaryEnd = nextSiblingLeaf(boundaryEnd)) {
            if (boundaryEnd.getNodeType() == 13 || boundaryEnd.getNodeType() == 14 ||
                    boundaryEnd.getNodeType() == 15 || boundaryEnd.getNodeType() == 16 ||
                    (boundaryEnd instanceof RevisionTrackable))
                return boundaryEnd;
        }
        return null;
    }

    /**
     * Moves to the first leaf of the next sibling, or to the parent when there is none. For
     * example, with run R1 last in paragraph P and the next paragraph P2 starting with run R2, R1
     * leads to P and P leads to R2, so a container is visited after its content.
     */
    private static Node nextSiblingLeaf(Node currentLeaf) {
        Node nextNode;
        if ((nextNode = currentLeaf.getNextSibling()) != null) {
            return firstLeaf(nextNode);
        }
        return currentLeaf.getParentNode();
    }

    /**
     * Descends through first children until it reaches a leaf or an empty composite.
     */
    private static Node firstLeaf(Node currentLeaf) {
        while (currentLeaf.isComposite() && ((CompositeNode) currentLeaf).hasChildNodes())
            currentLeaf = ((CompositeNode) currentLeaf).getFirstChild();

        return currentLeaf;
    }

    private static boolean hasMoveRevision(Node node) {
        RevisionOwner revisionOwner;
        // Nodes that are not RevisionOwner never count as moved.
        if ((revisionOwner = (RevisionOwner) CollectionUtil.safeCast(node, RevisionOwner.class)) == null) {
         return false;
        }
        return (revisionOwner.getMoveToRevision() != null || revisionOwner.getMoveFromRevision() != null);
    }

    private static void setMoveRevision(RevisionOwner revisionOwner, AuthorInfo info, int revisionType) {
        MoveRevision revision;
        revision = new MoveRevision(revisionType, info.getAuthor(), info.getProvider());
        // Revision type 1 fills the move-to slot and any other value fills the move-from slot; the
        // revision itself is built with the same type number.
        if (revisionType == 1) {
            revisionOwner.setMoveToRevision(revision);
        } else {
            revisionOwner.setMoveFromRevision(revision);
        }
    }

    /**
     * Walks the subtree parent first, adding each revision-trackable node the current author
     * inserted and marking the rest as deleted. The walk skips anything under a type-19 ancestor
     * or directly under a type-18 parent, and it needs the node to have a parent.
     */
    private static void collectRevisionNodes(Node node, UniqueSet<Node> nodesNeedingRemoval) {
        if (node.getAncestor(19) != null)
            return;

        if (node.getParentNode().getNodeType() == 18)
            return;

        RevisionTrackable revisionTrackable;
        if ((revisionTrackable = (RevisionTrackable) CollectionUtil.safeCast(node, RevisionTrackable.class)) != null) {
            // Nodes inserted by the current author are removed outright; others are marked as deleted.
            AuthorInfo info;
            info = ((Document) node.getDocument()).getRevisionAuthorInfo();
            if (hasSameInsertAuthor(revisionTrackable, info)) {
                nodesNeedingRemoval.add(node);
            } else {
                markDeleted(revisionTrackable, info);
                // Because parents are visited first, a container queued for removal is taken back
                // out once a descendant is kept as a deleted node. For example, a paragraph the
                // current author inserted that holds another author's run stays in place, so the
                // run survives with its delete mark.
                removeAncestors(node, nodesNeedingRemoval);
            }
        }

        if (node.isComposite()) {
            CompositeNode comp;
            comp = (CompositeNode) node;
            Iterator<Object> childIterator = comp.getChildNodes().iterator();
            while (childIterator.hasNext()) {
                Node child;
                child = (Node) childIterator.next();
                collectRevisionNodes(child, nodesNeedingRemoval);
            }
        }
    }

    private static void removeAncestors(Node node, UniqueSet<Node> untrackedNodes) {
        for (Node parent = node.getParentNode(); parent != null; parent = parent.getParentNode()) {
            untrackedNodes.remove(parent);
        }
    }

    /**
     * A node with no insert revision is never treated as the current author's insertion, so it is
     * marked deleted rather than removed.
     */
    private static boolean hasSameInsertAuthor(RevisionTrackable revisionTrackable, AuthorInfo info) {
        InsertDeleteRevision revision;
        if ((revision = revisionTrackable.getInsertRevision()) == null) {
            return false;
        }
        return MessageFormatter.areEqual(info.getAuthor(), revision.getAuthor());
    }


    // Gives cloned nodes that carry an id a fresh one and remaps their parent ids to match.
    final static class NodeIdRemapper implements NodeListener {
        /**
         * Maps ids from the original subtree to newly issued ids. It is created on the first
         * id-bearing node, so repeated ids in one clone map to the same new value.
         */
        private HashMap<Integer, Integer> idMap;
        private Node rootNode;

        /**
         * The root passed here is skipped by nodeCloned, so only its descendants are renumbered.
         */
        NodeIdRemapper(Node node) {
            rootNode = node;
        }

        @Override
        public final void nodeCloned(Node originalNode, Node clonedNode) {
            if (originalNode == rootNode)
                return;

            // Only cloned nodes of type 19, 33 or 34 are renumbered, and they must be
            // IdentifiedNode3.
            if (clonedNode.getNodeType() == 19 || clonedNode.getNodeType() == 33 ||
                    clonedNode.getNodeType() == 34) {
                int newId;
                IdentifiedNode3 clonedNode3;
                clonedNode3 = (IdentifiedNode3) clonedNode;
                if (idMap == null)
                    idMap = new HashMap<Integer, Integer>();
                RefInt rNewId;
                rNewId = new RefInt(0);
                boolean result;
                // tryGetValue finds an existing mapping, so result is true only for an id seen for
                // the first time, which then gets the next revision id.
                result =
                        !CollectionUtil.tryGetValue(idMap, clonedNode3.getIdInternal(), rNewId);
                newId = rNewId.get();
                if (result) {
                    newId = clonedNode.getDocument().nextRevisionId();
                    CollectionUtil.putValue(idMap, clonedNode3.getIdInternal(), newId);
                }
                clonedNode3.setIdInternal(newId);
                rNewId = new RefInt(0);
                // The parent id is rewritten only when that parent's old id has already been
                // mapped in this clone. For example, old ids 5 and 6, with 6's parent being 5,
                // become the next two revision ids and 6's parent id becomes 5's new id. A parent
                // outside the clone keeps its original id.
                result =
                        CollectionUtil.tryGetValue(idMap, clonedNode3.getParentIdInternal(), rNewId);
                newId = rNewId.get();
                if (result) {
                    clonedNode3.setParentIdInternal(newId);
                }
            }
        }
    }

}
