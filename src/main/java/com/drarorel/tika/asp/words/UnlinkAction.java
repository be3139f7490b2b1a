/*
 * Unlinks one field by removing the marker nodes around its result: execute reads the start,
 * separator and end from the field, removes ranges with NodeRemover and removes the end node on
 * its own.
 */
package com.drarorel.tika.asp.words;

/**
 * Replaces a field by its result: the field start, the field code and the separator go, the
 * result stays as plain content, and the field end goes. A field without a separator has no
 * result, so all of it goes.
 */
final class UnlinkAction
{
    UnlinkAction(Field field)
    {
        this.field = field;
    }

    final void execute() throws Exception
    {
        FieldStart start = field.getStart();
        FieldSeparator separator = field.getSeparator();
        FieldEnd end = field.getEnd();

        if (separator == null)
        {
            NodeRemover.removeInclusive(start, end);
            return;
        }

        // Removes from the start through the separator, both included, so the result nodes after
        // the separator remain in place.
        NodeRemover.removeInclusive(start, separator);
        end.remove();
    }

    private final Field field;
}
