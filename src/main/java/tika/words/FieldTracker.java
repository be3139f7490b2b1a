/*
 * Pairs field start, separator and end characters on a stack as they arrive and drops or completes
 * broken fields with a warning. pushFieldEnd pops back one start/separator/end group, removing it
 * when the start is missing or when start and end lie under different ancestors. closeOpenFields
 * empties the stack, giving each open field an end.
 */
package tika.words;

import tika.words.internal.ObjectStack;

final class FieldTracker
{

    FieldTracker(IWarningCallback warningCallback, int mode)
    {
        nestingDepth = 0;
        this.mode = mode;
        this.warningCallback = warningCallback;
    }

    /**
     * Groups pop from the top, so inner fields are handled first; a start of type 0 has its nodes
     * removed instead of getting an end, and groups that already have an end are left alone.
     */
    final void closeOpenFields() throws Exception
    {
        while (stack.size() > 0)
        {
            FieldSpan span = popField();
            FieldStart start = span.getStart();
            FieldSeparator separator = span.getSeparator();
            FieldEnd end = span.getEnd();
            if ((start != null) && (end == null))
            {
                if (start.getFieldType() != 0)
                {
                    boolean isInSep = separator != null;
                    CompositeNode parent = isInSep ? separator.getParentNode() : start.getOutermostParentNode();
                    parent.appendChild(new FieldEnd(start.getDocument(), (RunProperties2) start.getRunPr().copy(), start.getFieldType(), isInSep));
                } else
                {
                    warn(1, 17, "Fields with FieldType.FieldNone are not supported by Aspose.Words.");
                    span.removeNodes();
                }
            } else if ((start == null) && (end == null))
            {
                warn(1, 17, "FieldSeparator without corresponding FieldStart and FieldEnd was removed.");
                span.removeNodes();
            }
        }
    }

    final void pushFieldStart(FieldStart start) throws Exception
    {
        // Placeholder starts become a whole field at once and are never stacked, so they leave
        // nestingDepth unchanged.
        if (isFieldPlaceholder(start))
        {
            FieldSpan span = FieldSpan.fromChars(start);
            NodeUtils.insertField(new Field(span));
        } else
        {
            stack.push(start);
            if (FieldTypes.hasNesting(start.getFieldType()))
            {
                nestingDepth++;
            }
        }
    }

    final void pushSeparator(FieldSeparator sep)
    {
        stack.push(sep);
    }

    final void removeOrphanFormField(FormField field)
    {
        if (nestingDepth != 0)
        {
            return;
        }

        warn(1, 17, "Invalid form field was removed.");
        field.remove();
    }

    /**
     * The depth drops for any nesting-type end even when no matching start was found.
     */
    final void pushFieldEnd(FieldEnd end)
    {
        stack.push(end);
        FieldSpan span = popField();

        if ((span.getStart() == null))
        {
            warn(1, 17, "FieldSeparator without corresponding FieldStart was removed.");
            span.removeNodes();
        }

        if (FieldTypes.hasNesting(end.getFieldType()))
        {
            nestingDepth--;
        }

        if ((span.getStart() != null) && (span.getEnd() != null))
        {
            span.refreshFlags();
            Node node = span.getStart().findAncestorOfType(0);
            // Checked only when the start's ancestor has node type 4; an end under a different
            // ancestor removes the field.
            if ((node.getNodeType() == 4) && (node != span.getEnd().findAncestorOfType(0)))
            {
                warn(1, 17, "Invalid field is located in different document stories, removed.");
                span.removeNodes();
            }
        }
    }

    /**
     * Pops at most one end, then one separator, then one start, each only if the top matches; a
     * stack [start, start] yields just the upper start.
     */
    private FieldSpan popField()
    {
        FieldSpan span = new FieldSpan();
        if ((stack.size() > 0) && ((stack.peek() instanceof FieldEnd)))
        {
            span.setEnd((FieldEnd) stack.pop());
        }

        if ((stack.size() > 0) && ((stack.peek() instanceof FieldSeparator)))
        {
            span.setSeparator((FieldSeparator) stack.pop());
        }

        if ((stack.size() > 0) && ((stack.peek() instanceof FieldStart)))
        {
            span.setStart((FieldStart) stack.pop());
        }

        return span;
    }

    // Always reports with a fixed warning type and source
    private void warn(int warningType, int source, String description)
    {
        if (warningCallback != null)
        {
            warningCallback.warning(new WarningInfo(1, 17, description));
        }
    }

    /**
     * True only for field type 100500 while mode is 10 or 31.
     */
    private boolean isFieldPlaceholder(FieldChar fc)
    {
        if ((fc.getFieldType() == 100500))
        {
            if ((mode == 10) || (mode == 31))
            {
                return true;
            }
        }
        return false;
    }

    private ObjectStack<FieldChar> stack = new ObjectStack<FieldChar>();
    /**
     * Counts nesting-type starts minus nesting-type ends; removeOrphanFormField acts only while it
     * is zero.
     */
    private int nestingDepth;
    private int mode;
    private IWarningCallback warningCallback;
}
