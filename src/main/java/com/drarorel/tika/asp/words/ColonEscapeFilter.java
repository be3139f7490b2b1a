package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CaseChar;
import com.drarorel.tika.asp.words.internal.CharCursor;
import com.drarorel.tika.asp.words.internal.TextBuffer;

/**
 * Handles escaped colons.
 */
final class ColonEscapeFilter extends FieldAwareNodeVisitor
{
    /**
     * Initializes a new instance of the ColonEscapeFilter class with the specified CursorRange.
     */
    ColonEscapeFilter(CursorRange range)
    {
        super(range, true);
    }

    /**
     * Called to append a character to the buffer when processing text.
     */
    @Override
    protected final TextBuffer appendChar(TextBuffer builder, CharCursor nodeText, int index)
    {
        // A colon whose preceding character in the run text is a backslash gets one more backslash
        // written before it, so "\:" is emitted as "\\:". nodeText must be a CaseChar.
        if (((CaseChar) nodeText).getChar2() == ':' && index > 0 && fieldText.charAt(index - 1) == '\\') {
            builder = super.appendChar(builder, CaseChar.valueOf('\\'), index);
        }
        return super.appendChar(builder, nodeText, index);
    }

    /**
     * Gets the text of the field.
     */
    private String fieldText;

    /**
     * Determines if the visit for the specified range of nodes should be processed.
     */
    @Override
    protected final boolean shouldProcess(Node fieldStart, Node currentNode)
    {
        // Caches the run's text for appendChar. For any node that is not a run it is null.
        fieldText = currentNode.getNodeType() == NodeType.RUN ? ((Run) currentNode).getText() : null;

        return super.shouldProcess(fieldStart, currentNode);
    }
}
