/*
 * Finds spans whose child story type shares a bit with the given mask. The constructor flattens
 * the whole container into a list of spans, depth first, in the chosen direction; next() then
 * steps through that list and returns only NoteReferenceEntity spans. findMatch and findFirst
 * search without an instance: findMatch follows parts from a start point and uses findFirst to
 * search inside containers.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Finds the spans of a layout container that carry a child story of a given type (a LayoutTreeNode
 * type mask tested on the span's getChildNodes(), e.g. 2 for the story of a note), walking the
 * parts of the container depth first, forward or backward. A walk ends at the first span owned by
 * the stop node, when one is given.
 */
final class NoteReferenceFinder
{
    NoteReferenceFinder(ContainerNode root, int type, boolean forward, LayoutTreeNode stop) throws Exception
    {
        this.type = type;
        this.stop = stop;
        // The list is built once here, so parts added to or removed from the tree later are not
        // seen by next().
        collect(root, forward, this.spans);
    }

    /**
     * The next note reference found, or null at the end.
     */
    final NoteReferenceEntity next() throws Exception
    {
        while (position < spans.size())
        {
            DocumentNode span = spans.get(position++);
            if (stop != null && span.getOwner() == stop)
            {
                // Moving position to the end makes every later call return null too, so the walk
                // ends for good at the stop node.
                position = spans.size();
                return null;
            }
            // Matching spans of other classes are stepped over, not returned.
            if (span instanceof NoteReferenceEntity && matches(span, type))
                return (NoteReferenceEntity) span;
        }
        return null;
    }

    /**
     * The first matching span from start on (start included; a container is searched inside),
     * following the spans of the story chain in the given direction. Null when none is found
     * before the stop node or the end of the chain.
     */
    static DocumentNode findMatch(DocumentPart start, boolean forward, int type, LayoutTreeNode stop) throws Exception
    {
        for (DocumentPart part = start; part != null; part = forward ? part.getNext() : part.getPrevious())
        {
            // The stop test is on each part's owner. Inside a container, findFirst does not check
            // it, so a match in a container can be returned even past spans the stop node owns.
            if (stop != null && part.getOwner() == stop)
                return null;
            if (part instanceof ContainerNode)
            {
                DocumentNode found = findFirst((ContainerNode) part, forward, type);
                if (found != null)
                    return found;
            }
            else if (part instanceof DocumentNode && matches((DocumentNode) part, type))
                return (DocumentNode) part;
        }
        return null;
    }

    /**
     * The first matching span inside root in the given direction, or null.
     */
    static DocumentNode findFirst(ContainerNode root, boolean forward, int type) throws Exception
    {
        ArrayList<DocumentNode> spans = new ArrayList<DocumentNode>();
        collect(root, forward, spans);
        for (DocumentNode span : spans)
        {
            if (matches(span, type))
                return span;
        }
        return null;
    }

    private static boolean matches(DocumentNode span, int type)
    {
        StoryBase story = span.getChildNodes();
        // The test is a bit mask: with type 2, a story of type 2 or 3 matches, but one of type 4
        // does not.
        return story != null && (story.getType() & type) != 0;
    }

    private static void collect(ContainerNode container, boolean forward, ArrayList<DocumentNode> into)
    {
        if (container == null)
            return;
        for (DocumentPart part = forward ? container.getFirstChild() : container.getLastChild(); part != null;
             part = forward ? part.getNextSibling() : part.getPrevSibling())
        {
            if (part instanceof DocumentNode)
                into.add((DocumentNode) part);
            else if (part instanceof ContainerNode)
                collect((ContainerNode) part, forward, into);
        }
    }

    private final int type;
    private final LayoutTreeNode stop;
    private final ArrayList<DocumentNode> spans = new ArrayList<DocumentNode>();
    private int position;
}
