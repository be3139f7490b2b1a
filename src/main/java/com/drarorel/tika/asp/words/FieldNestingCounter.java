/*
 * Tracks how deep a node walk is inside fields and inside their code parts, fed one node at a time
 * through trackNode.
 */
package com.drarorel.tika.asp.words;

final class FieldNestingCounter
{
    FieldNestingCounter()
    {
        this(false);
    }

    FieldNestingCounter(boolean inObjectWithField)
    {
        this(false, inObjectWithField);
    }

    /**
     * inObjectWithField starts the walk already inside one open field.
     */
    private FieldNestingCounter(boolean justForSubDoc, boolean inObjectWithField)
    {
        if (inObjectWithField)
            fieldDepth++;
    }

    final void trackNode(Node node)
    {
        switch (node.getNodeType())
        {
        case NodeType.FIELD_START: // '\026'
            codeDepth++;
            fieldDepth++;
            return;

        // A separator ends the code part, but one marked as a delete revision is ignored.
        case NodeType.FIELD_SEPARATOR: // '\027'
            if (!((FieldSeparator)node).isDeleteRevision())
            {
                popCode();
                return;
            }
            break;

        case NodeType.FIELD_END: // '\030'
            FieldEnd end;
            // An end with no separator, or marked deleted, closes the code part here because no
            // separator did. The field itself always closes.
            if (!(end = (FieldEnd)node).hasSeparator() || end.isDeleteRevision())
                popCode();
            popField();
            break;
        }
    }

    private void popCode()
    {
        codeDepth--;
    }

    private void popField()
    {
        fieldDepth--;
    }

    final boolean isInFieldCode()
    {
        return codeDepth != 0;
    }

    final boolean hasOpenField()
    {
        return fieldDepth != 0;
    }

    private int codeDepth;
    private int fieldDepth;
}
