/*
 * Visitor that walks a node tree looking for the first editable range start or end whose id
 * matches, stopping the walk on a hit. The static find methods each build a one-shot finder, run
 * it over the given node and return the match, or null when nothing matches.
 */
package tika.words;

/// <summary>
/// Gets the range start or range end with the specified id.
/// </summary>
final class RangeIdFinder extends DocumentVisitor
{
    /**
     * searchStart decides which of the two visit methods can match; the other one always lets the
     * walk continue.
     */
    private RangeIdFinder(int id, boolean searchStart)
    {
        this.targetId = id;
        this.searchStart = searchStart;
    }

    /// <summary>
    /// Gets the range start node with the specified ID.
    /// </summary>
    static EditableRangeStart findStart(Node parentNode, int id) throws Exception
    {
        RangeIdFinder finder = new RangeIdFinder(id, true);
        parentNode.accept(finder);

        return finder.foundStart;
    }

    /// <summary>
    /// Gets the range end node with the specified ID.
    /// </summary>
    static EditableRangeEnd findEnd(Node parentNode, int id) throws Exception
    {
        // Only findEnd rejects a null parent before the walk starts.
        if (parentNode == null) throw new NullPointerException("node");

        RangeIdFinder finder = new RangeIdFinder(id, false);
        parentNode.accept(finder);

        return finder.foundEnd;
    }

    // Returning 2 stops the traversal, 0 continues it.
    @Override
    public final int visitEditableRangeStart(EditableRangeStart editableRangeStart)
    {
        // Ids are compared as ints; since the walk stops at once, the first matching start in
        // traversal order is the one returned.
        if (searchStart && targetId == editableRangeStart.getId())
        {
            foundStart = editableRangeStart;
            return 2;
        }

        return 0;
    }

    @Override
    public final int visitEditableRangeEnd(EditableRangeEnd editableRangeEnd)
    {
        if (!searchStart && targetId == editableRangeEnd.getId())
        {
            foundEnd = editableRangeEnd;
            return 2;
        }

        return 0;
    }

    /**
     * The found fields stay null when no node matches.
     */
    private int targetId;
    private boolean searchStart;
    private EditableRangeStart foundStart;
    private EditableRangeEnd foundEnd;
}
