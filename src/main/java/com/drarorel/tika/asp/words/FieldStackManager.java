/*
 * Tracks field nesting during a save with two parallel stacks. startField pushes the start and a
 * flag meaning no separator has been seen yet; addSeparator sets the top flag; endField pops both;
 * flushFields reports and clears what is left. The calls must follow the document order of the
 * field characters. Every warning goes through warn, which attaches the save format.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

/**
 * Follows the field characters of a document part while it is saved, so that fields whose start,
 * separator and end do not pair up are reported to the warning callback: an end or separator
 * with no open field, a second separator, a form field outside a field, and fields still open at
 * the end of the part. The nodes themselves are written as they stand.
 */
final class FieldStackManager
{
    FieldStackManager(IWarningCallback callback, int saveFormat)
    {
        this.callback = callback;
        this.saveFormat = saveFormat;
    }

    final void startField(FieldStart fieldStart)
    {
        openFields.push(fieldStart);
        // Pushed together with the start, so both stacks always have the same depth.
        separated.push(Boolean.FALSE);
    }

    final void addSeparator(FieldSeparator fieldSeparator)
    {
        if (openFields.size() == 0)
        {
            warn("Field separator without a field start.");
            return;
        }
        // The empty test above means peek never runs on an empty stack. The flag is set to true
        // even after a warning.
        if (separated.peek().booleanValue())
            warn("Field has more than one separator.");
        separated.pop();
        separated.push(Boolean.TRUE);
    }

    final void endField(FieldEnd fieldEnd)
    {
        if (openFields.size() == 0)
        {
            warn("Field end without a field start.");
            return;
        }
        // Ends are matched by nesting alone: the innermost open start is closed, whichever field
        // the end belongs to.
        openFields.pop();
        separated.pop();
    }

    /** A form field belongs inside the code of an open field. */
    final void onFormField(FormField formField)
    {
        if (openFields.size() == 0)
            warn("Form field '" + formField.getName() + "' is not inside a field.");
    }

    /** Fields left open at the end of the part are reported, and the stack is emptied. */
    final void flushFields()
    {
        if (openFields.size() > 0)
            warn(openFields.size() + " field(s) have no field end.");
        // Emptied even after a warning, so the next part starts with no open fields.
        openFields.clear();
        separated.clear();
    }

    private void warn(String message)
    {
        // Example: an end with nothing open passes "Field end without a field start." as the first
        // argument and the save format as the second.
        NodeUtils.warn(callback, 17, "{0} (save format {1})", message, Integer.valueOf(saveFormat));
    }

    private final IWarningCallback callback;
    private final int saveFormat;
    private final ObjectStack<FieldStart> openFields = new ObjectStack<FieldStart>();
    private final ObjectStack<Boolean> separated = new ObjectStack<Boolean>();
}
