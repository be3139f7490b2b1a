/*
 * Collects the nodes affected by tracked revisions into separate lists by node type. It also keeps
 * a map from end tag nodes to the structured document tag and visibility they belong to. Callers
 * add nodes through addNode, which uses containsNode to skip duplicates. They later read back the
 * lists, the tag groupings and the move range computed by setCurrentNode. hasUnresolvedChild
 * compares a subtree against the tracked nodes to tell whether every trackable descendant has been
 * collected. copy gives a tracker with its own lists holding the same nodes.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

final class RevisionTracker {

    RevisionTracker(ArrayList<Revision> revisions, boolean tracking) {
        // The tracker keeps a reference to the caller's revision list, not a copy, and
        // isFromRevisionsOnly reports false.
        this.revisions = revisions;
        revisionsOnly = false;
        this.tracking = tracking;
    }

    RevisionTracker(boolean tracking) {
        // revisions stays null here, and isFromRevisionsOnly reports true.
        revisionsOnly = true;
        this.tracking = tracking;
    }

    final RevisionTracker copy() {
        // The lists are new but hold the same node objects, and the TagEntry objects and the
        // revision list are shared. Because the copy is built with the list constructor, it
        // reports isFromRevisionsOnly as false, and its currentNode and moveRevision start out
        // null.
        RevisionTracker result = new RevisionTracker(revisions, tracking);

        CollectionUtil.addAll(result.insertedNodes, insertedNodes);
        CollectionUtil.addAll(result.deletedNodes, deletedNodes);
        CollectionUtil.addAll(result.moveToNodes, moveToNodes);
        CollectionUtil.addAll(result.moveFromNodes, moveFromNodes);
        CollectionUtil.addAll(result.paragraphNodes, paragraphNodes);
        CollectionUtil.addAll(result.otherNodes, otherNodes);

        for (Map.Entry<StructuredDocumentTag, TagEntry> entry : tagEntries.entrySet()) {
            CollectionUtil.put(result.tagEntries, entry.getKey(), entry.getValue());
        }

        CollectionUtil.addAll(result.tags, tags);

        return result;
    }

    private ArrayList<Node> insertedNodes = new ArrayList<Node>();
    private ArrayList<Node> deletedNodes = new ArrayList<Node>();
    private ArrayList<Node> moveFromNodes = new ArrayList<Node>();
    private ArrayList<Node> moveToNodes = new ArrayList<Node>();
    private ArrayList<Node> paragraphNodes = new ArrayList<Node>();
    private ArrayList<Node> otherNodes = new ArrayList<Node>();
    /**
     * Keyed by end tag node, with a value that records the owning tag and its visibility. Several
     * keys may point to the same tag.
     */
    private HashMap<StructuredDocumentTag, TagEntry> tagEntries = new HashMap<StructuredDocumentTag, TagEntry>();
    private ArrayList<StructuredDocumentTag> tags = new ArrayList<StructuredDocumentTag>();

    private ArrayList<Revision> revisions;

    private boolean revisionsOnly;
    private boolean tracking;

    /**
     * Adds the node to the list for its node type, unless it is already tracked.
     *
     * @param targetNode the node to add
     */
    final void addNode(Node targetNode) {
        if (containsNode(targetNode))
            return;

        // This routing must match containsNode case for case, or duplicates would slip through.
        // Type codes 5 to 8 and 28 each have their own list, any other InlineContext counts as
        // inserted, and anything else throws.
        switch (targetNode.getNodeType()) {
        case 5:
            CollectionUtil.add(paragraphNodes, targetNode);
            return;

        case 6:
            CollectionUtil.add(moveFromNodes, targetNode);
            return;

        case 7:
            CollectionUtil.add(moveToNodes, targetNode);
            return;

        case 8:
            CollectionUtil.add(deletedNodes, targetNode);
            return;

        case 28:
            CollectionUtil.add(otherNodes, targetNode);
            return;

        default:
            if (targetNode instanceof InlineContext) {
                CollectionUtil.add(insertedNodes, targetNode);
                return;
            }

            throw new IllegalStateException("Wrong node type.");
        }
    }

    private Node currentNode;

    final Node getCurrentNode() {
        return currentNode;
    }

    final void setCurrentNode(Node node) throws Exception {
        currentNode = node;

        RevisionOwner revisionOwner = CollectionUtil.safeCast(node, RevisionOwner.class);
        // If the owner has both a move-from and a move-to revision, the flag passed is true, so
        // the move-to side decides. A node that is not a RevisionOwner, or has no move revision,
        // clears the range. An exception from NodeFinder propagates after currentNode has already
        // been updated.
        moveRevision = revisionOwner != null
                && (revisionOwner.getMoveFromRevision() != null || revisionOwner.getMoveToRevision() != null)
                        ? NodeFinder.getNodeRange(node, revisionOwner.getMoveToRevision() != null)
                        : null;
    }

    /**
     * Checks if the list for the node's type contains the targetNode.
     *
     * @param targetNode node to look for
     * @return true if node was found, otherwise false
     */
    final boolean containsNode(Node targetNode) {
        // For types that addNode rejects, this returns false instead of throwing. Each lookup is a
        // linear scan using equals.
        switch (targetNode.getNodeType()) {
        case 5:
            return paragraphNodes.contains(targetNode);

        case 6:
            return moveFromNodes.contains(targetNode);

        case 7:
            return moveToNodes.contains(targetNode);

        case 8:
            return deletedNodes.contains(targetNode);

        case 28:
            return otherNodes.contains(targetNode);

        default:
            if (targetNode instanceof InlineContext) {
                return insertedNodes.contains(targetNode);
            }

            return false;
        }
    }

    /**
     * Maps the end tag to an entry for the given tag, unless it is already mapped.
     */
    final void addTag(StructuredDocumentTag node, StructuredDocumentTag endTagNode, boolean isRemovedNode2) {
        // The first mapping for an end tag wins. Later calls with the same end tag are ignored, so
        // its visibility is never updated.
        if (!tagEntries.containsKey(endTagNode))
            CollectionUtil.put(tagEntries, endTagNode, new TagEntry(node, isRemovedNode2));
    }

    final boolean isTagVisible(StructuredDocumentTag tag) {
        // Scans by identity. If several entries point to the tag, the first one found in HashMap
        // iteration order decides, and a tag that was never mapped counts as invisible.
        for (TagEntry entry : tagEntries.values()) {
            if (entry.getTag() == tag)
                return entry.isVisible();
        }
        return false;
    }

    /**
     * Returns the mapped tags whose entry refers to the given tag and that are
     * not nested inside it, sorted with {@code isBefore}.
     */
    final ArrayList<StructuredDocumentTag> getTagsFor(StructuredDocumentTag tag) {
        ArrayList<StructuredDocumentTag> list = new ArrayList<StructuredDocumentTag>();

        for (Map.Entry<StructuredDocumentTag, TagEntry> entry : tagEntries.entrySet()) {
            // The tag is compared by identity, and keys that are descendants of the tag are
            // dropped.
            if (entry.getValue().getTag() == tag
                    && !entry.getKey().hasAncestor(tag)) {
                CollectionUtil.add(list, entry.getKey());
            }
        }

        // HashMap order is arbitrary, so sorting by document position gives callers a predictable
        // order.
        TagOrderComparator.sortTags(list);

        return list;
    }

    /**
     * Checks whether any trackable descendant of the node is not contained in
     * the tracker.
     *
     * @param node the node whose descendants are checked
     * @param ignoreSdTs whether structured document tags are skipped
     * @return true if some descendant is not tracked, otherwise false
     */
    final boolean hasUnresolvedChild(Node node, boolean ignoreSdTs) {
        // Only composite nodes have children.
        if (!node.isComposite())
            return false;

        Node child = ((CompositeNode) node).getFirstChild();

        // Walks every descendant in pre-order, not just the direct children. Passing node to
        // nextPreOrder keeps the walk inside this subtree.
        while (child != null) {
            // Returns at the first untracked RevisionTrackable descendant. Structured document
            // tags are exempt only when ignoreSdTs is set, and a node that is not
            // RevisionTrackable cannot make this return true.
            if (!(NodeUtils.isStructuredDocumentTag(child) && ignoreSdTs)
                    && child instanceof RevisionTrackable && !containsNode(child))
                return true;

            child = child.nextPreOrder(node);
        }

        return false;
    }

    /**
     * Pairs a tag with the visibility flag given when its end tag was first mapped. Both values
     * are fixed at construction.
     */
    static final class TagEntry {
        TagEntry(StructuredDocumentTag tag, boolean visible) {
            this.tag = tag;
            this.visible = visible;
        }

        private StructuredDocumentTag tag;

        final StructuredDocumentTag getTag() {
            return tag;
        }

        private boolean visible;

        final boolean isVisible() {
            return visible;
        }
    }

    static final class TagOrderComparator implements Comparator {
        private TagOrderComparator() {
        }

        static void sortTags(ArrayList<StructuredDocumentTag> list) {
            Collections.sort(list, new TagOrderComparator());
        }

        private static int compareTags(StructuredDocumentTag x, StructuredDocumentTag y) {
            if (x == y)
                return 0;

            // Identical tags compare equal. Otherwise only x.isBefore(y) decides, so two distinct
            // tags are never reported as equal.
            return x.isBefore(y)
                    ? -1
                    : 1;
        }

        @Override
        public final int compare(Object x, Object y) {
            return compareTags((StructuredDocumentTag) x, (StructuredDocumentTag) y);
        }
    }

    /**
     * These getters return the live lists, so a caller's changes alter this tracker.
     */
    final ArrayList<Node> getInsertedNodes() {
        return insertedNodes;
    }

    final ArrayList<Node> getDeletedNodes() {
        return deletedNodes;
    }

    final ArrayList<Node> getMoveFromNodes() {
        return moveFromNodes;
    }

    final ArrayList<Node> getMoveToNodes() {
        return moveToNodes;
    }

    final ArrayList<Node> getParagraphNodes() {
        return paragraphNodes;
    }

    final ArrayList<Node> getOtherNodes() {
        return otherNodes;
    }

    final ArrayList<StructuredDocumentTag> getTags() {
        return tags;
    }

    final ArrayList<StructuredDocumentTag> getUniqueTags() {
        ArrayList<StructuredDocumentTag> result = new ArrayList<StructuredDocumentTag>();

        // Each tag appears once, in HashMap iteration order. Duplicates are detected with a linear
        // contains check on the result.
        for (TagEntry entry : tagEntries.values()) {
            if (!result.contains(entry.getTag()))
                CollectionUtil.add(result, (Object) entry.getTag());
        }

        return result;
    }

    /**
     * Set only by setCurrentNode; it is null when the current node has no move revision.
     */
    private NodeRange3 moveRevision;

    final NodeRange3 getMoveRevision() {
        return moveRevision;
    }

    final ArrayList<Revision> getRevisions() {
        return revisions;
    }

    final boolean isFromRevisionsOnly() {
        return revisionsOnly;
    }

    final boolean isTracking() {
        return tracking;
    }
}
