/*
 * Pairs an editable range start and end under one id, so callers can push that id into both nodes,
 * check which side is present, and detach both from the document.
 */
package tika.words;

final class RangePair
{
    EditableRangeStart start;
    EditableRangeEnd end;
    int id;

    /**
     * Either side may be null; only the present nodes receive the id.
     */
    final void updateIds()
    {
        if (start != null)
        {
            start.setId(this.id);
        }

        if (end != null)
        {
            end.setId(this.id);
        }
    }

    /**
     * A node that already has no parent is not removed again; afterwards both references are null,
     * so hasStart and hasEnd return false.
     */
    final void removeRanges()
    {
        // Unlink the start from the document.
        if (start != null)
        {
            if (start.getParentNode() != null)
            {
                start.remove();
            }

            // Drop our reference to the node.
            start = null;
        }

        // Unlink the end from the document.
        if (end != null)
        {
            if (end.getParentNode() != null)
            {
                end.remove();
            }

            end = null;
        }
    }

    final boolean hasStart()
    {
        if (start != null)
            return true;
        return false;
    }

    final boolean hasEnd()
    {
        if (end != null)
            return true;
        return false;
    }
}
