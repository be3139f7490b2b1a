/*
 * Walks a document tree depth-first and pairs bookmark start nodes with end nodes of the same
 * name, returning a map from each start to its end, or to null when no end was found. collectPairs
 * resets the map and starts the recursive scanChildren at the document root. scanChildren records
 * starts and, for each end, asks findMatchingStart for a start with the same name. The scan stops
 * as soon as it meets a bookmark node outside a tracked subtree that the RevisionTracker does not
 * contain, and that failure propagates up through every recursion level.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class BookmarkMatcher
{
    BookmarkMatcher(DocumentBase document, RevisionTracker filter)
    {
        this.document = document;
        this.filter = filter;
    }

    /**
     * Each call replaces the map, so a map returned earlier is not touched by a later scan. The
     * map is returned even when the scan stopped early, and then holds only what was collected up
     * to that point, or nothing if it was cleared.
     */
    final Map<Node, Node> collectPairs()
    {
        this.bookmarkPairs = new HashMap<Node, Node>();
        this.scanChildren(this.document, false);
        return this.bookmarkPairs;
    }

    /**
     * Returns false to abort the whole scan. insideTracked becomes true once some ancestor is
     * found in the filter, and bookmark nodes below it are then not checked.
     */
    private boolean scanChildren(CompositeNode parent, boolean insideTracked)
    {
        // Stays true until a tracked bookmark is seen among these siblings, so an untracked
        // bookmark clears the collected pairs only when no tracked one came before it at this
        // level.
        boolean firstBookmark = true;

        for (Node firstChild = parent.getFirstChild(); firstChild != null; firstChild = firstChild.getNextSibling())
        {
            if (!insideTracked && BookmarkCleaner.isBookmarkNode(firstChild))
            {
                if (this.filter.containsNode(firstChild))
                {
                    firstBookmark = false;
                }
                else
                {
                    if (firstBookmark)
                    {
                        this.bookmarkPairs.clear();
                    }
                    return false;
                }
            }
            Node start;
            if (firstChild instanceof CompositeNode)
            {
                // A child contained in the filter marks its whole subtree as tracked.
                if (!this.scanChildren((CompositeNode) firstChild, insideTracked || this.filter.containsNode(firstChild)))
                {
                    return false;
                }
            }
            else if (firstChild.getNodeType() == 9)
            {
                // Recorded with a null end until a matching end node is reached.
                CollectionUtil.putValue(this.bookmarkPairs, firstChild, null);
            }
            else if (firstChild.getNodeType() == 10 && (start = findMatchingStart(this.bookmarkPairs, (BookmarkEnd) firstChild)) != null)
            {
                this.bookmarkPairs.put(start, firstChild);
            }
        }
        return true;
    }

    /**
     * Linear scan over the keys. When several starts share a name, the one returned depends on
     * HashMap iteration order, and starts that are already paired remain keys, so they can still
     * match.
     */
    private static Node findMatchingStart(Map<Node, Node> pairs, BookmarkEnd end)
    {
        Iterator iterator = pairs.keySet().iterator();

        while (iterator.hasNext())
        {
            Node node;
            BookmarkStart start;
            if (StringUtil.stringsMatch((start = (BookmarkStart)(node = (Node) iterator.next())).getName(), end.getName()))
            {
                return start;
            }
        }
        return null;
    }

    private DocumentBase document;
    private RevisionTracker filter;
    private Map<Node, Node> bookmarkPairs;
}
