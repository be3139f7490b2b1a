/*
 * Deletes bookmark nodes picked by BookmarkMatcher, and bookmarks whose spans are covered by nodes
 * kept in a copied RevisionTracker, then hands the document and that copy to RevisionCleaner.
 * Construction first widens the copy's node lists with whole ancestors, so an ancestor counts as
 * kept when all its children of the relevant type are listed. Cleaning runs in a fixed order:
 * matched start/end pairs are removed first, then every remaining bookmark other than "_GoBack" is
 * tested and removed, and only after that does the revision cleanup run.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Map;

/**
 * Removes bookmarks that lie within the tracked nodes, then runs a revision cleanup.
 */
final class BookmarkCleaner
{
    private DocumentBase document;
    /**
     * Copy of the caller's tracker; collectNodes appends ancestors to its lists, and isKept and
     * RevisionCleaner read them.
     */
    private RevisionTracker context;
    private BookmarkRegistry bookmarks;
    
    /**
     * The document must be a Document because it is cast for the registry; collectNodes runs last
     * so every later isKept call already sees the added ancestors.
     */
    private BookmarkCleaner(final DocumentBase document, final RevisionTracker context) {
        this.document = document;
        this.bookmarks = new BookmarkRegistry((Document)document);
        this.context = context.copy();
        this.collectNodes();
    }
    
    static void clean(final DocumentBase document, final RevisionTracker context) throws Exception {
        new BookmarkCleaner(document, context).cleanAll();
    }
    
    private void cleanAll() throws Exception {
        this.removeEmpty();
        // Receives the tracker copy as widened by collectNodes, after all bookmark removal is
        // done.
        new RevisionCleaner(this.document, this.context).clean();
    }
    
    private void removeEmpty() throws Exception {
        this.removeBookmarkPairs();
        this.removeUnused();
    }
    
    /**
     * Both nodes of a pair are removed only when an end was found; a start mapped to null stays in
     * place.
     */
    private void removeBookmarkPairs() {
        final BookmarkMatcher matcher = new BookmarkMatcher(this.document, this.context);
        final Map<BookmarkStart, BookmarkEnd> pairs = matcher.collectPairs();
        for (final Map.Entry<BookmarkStart, BookmarkEnd> pair : pairs.entrySet()) {
            if (pair.getValue() != null) {
                pair.getValue().remove();
                pair.getKey().remove();
            }
        }
    }
    
    /**
     * Bookmark-like nodes for the span and neighbour checks are those of node type 8 or any
     * InlineContext.
     */
    static boolean isBookmarkNode(final Node node) {
        return node.getNodeType() == 8 || node instanceof InlineContext;
    }
    
    private void removeUnused() throws Exception {
        // Gathers every node of type 9 in the whole tree, each cast to BookmarkStart.
        final NodeCollection starts = this.document.getChildNodes(9, true);
        for (final Node node : starts.toList()) {
            final BookmarkStart start = (BookmarkStart)node;
            // A start whose name has no registry entry yields null, which isRemovable turns into
            // false.
            if (isUserBookmark(start.getName())) {
                final Bookmark bookmark = this.bookmarks.get(start.getName());
                if (this.isRemovable(bookmark)) {
                    bookmark.remove();
                }
            }
        }
    }
    
    private static boolean isUserBookmark(final String name) {
        return !"_GoBack".equals(name);
    }
    
    /**
     * Returns false for null, and false as soon as one bookmark-like node inside the span is not
     * kept. It returns true if at least one was found and all were kept; with none inside, it
     * falls back to the neighbour and section checks. For example, a span holding two
     * bookmark-like nodes that are both in the tracker gives true without looking at neighbours.
     */
    private boolean isRemovable(final Bookmark bookmark) throws Exception {
        if (bookmark == null) {
            return false;
        }
        boolean foundNested = false;
        final NodeRange2 span = bookmark.getSpan();
        for (final Node node : span) {
            if (!isBookmarkNode(node)) {
                continue;
            }
            if (!this.isKept(node)) {
                return false;
            }
            foundNested = true;
        }
        if (!foundNested) {
            return this.isSurrounded(bookmark) || this.isInsideSection(bookmark.getBookmarkStart());
        }
        return true;
    }
    
    /**
     * Only the nearest bookmark-like sibling before the start and the nearest after the end are
     * examined, and both must be kept. Other siblings are passed over, and a side with no such
     * sibling gives false.
     */
    private boolean isSurrounded(final Bookmark bookmark) throws Exception {
        boolean surroundedBefore = false;
        for (Node previous = bookmark.getBookmarkStart().getPreviousSibling(); previous != null; previous = previous.getPreviousSibling()) {
            if (isBookmarkNode(previous)) {
                surroundedBefore = this.isKept(previous);
                break;
            }
        }
        if (!surroundedBefore) {
            return false;
        }
        boolean surroundedAfter = false;
        for (Node next = bookmark.getBookmarkEnd().getNextSibling(); next != null; next = next.getNextSibling()) {
            if (isBookmarkNode(next)) {
                surroundedAfter = this.isKept(next);
                break;
            }
        }
        return surroundedAfter;
    }
    
    /**
     * True when getAncestor finds an ancestor of node type 7 and that ancestor is kept;
     * collectNodes may have added it.
     */
    private boolean isInsideSection(final Node node) {
        final CompositeNode section = node.getAncestor(7);
        return section != null && this.isKept(section);
    }
    
    private boolean isKept(final Node node) {
        return this.context.containsNode(node);
    }
    
    /**
     * The three passes feed each other, so their order matters. Type 7 ancestors of the deleted
     * nodes are appended to the getMoveToNodes list. Type 6 ancestors of that list, including the
     * entries just added, go to getMoveFromNodes. Type 5 ancestors of that list go to
     * getParagraphNodes.
     */
    private void collectNodes() {
        collectAncestors(this.context.getDeletedNodes(), this.context.getMoveToNodes(), 7);
        collectAncestors(this.context.getMoveToNodes(), this.context.getMoveFromNodes(), 6);
        collectAncestors(this.context.getMoveFromNodes(), this.context.getParagraphNodes(), 5);
    }
    
    /**
     * Adds to result each ancestor of the given node type whose children of a listed
     * node's type are all contained in the list.
     */
    private static void collectAncestors(final ArrayList<Node> nodes, final ArrayList<Node> result, final int mode) {
        // Remembers the last ancestor tested, so consecutive nodes under the same outermost parent
        // are examined only once.
        CompositeNode lastAncestor = null;
        for (Node node : nodes) {
            final CompositeNode ancestor = node.getOutermostParentNode();
            if (ancestor == lastAncestor || ancestor.getNodeType() != mode) {
                continue;
            }
            // An ancestor already in result is not added a second time.
            if (result.contains(ancestor)) {
                continue;
            }
            lastAncestor = ancestor;
            boolean canCombine = true;
            // Only children with the same node type as the current node are compared; others are
            // ignored. For example, an ancestor with three such children, two of them in nodes, is
            // not added.
            for (Node test = ancestor.getFirstSignificantChild(); test != null; test = test.getNextSiblingInScope()) {
                if (test.getNodeType() == node.getNodeType() && !nodes.contains(test)) {
                    canCombine = false;
                    break;
                }
            }
            if (canCombine) {
                result.add(ancestor);
            }
        }
    }
}
