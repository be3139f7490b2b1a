/*
 * Collects a Markdown block's raw lines in textParts, which parsing code fills through
 * getTextParts, and reports them as the block's text until inline children exist; once the node is
 * not empty, the container's own text takes over.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * A Markdown block that gathers the text of its lines before that text is parsed into inline
 * content. Until then the block's text is its lines joined by line breaks.
 */
abstract class TextHolder extends MarkdownContainerNode
{
    /**
     * The text gathered so far, one entry a line; callers add to it directly.
     */
    final ArrayList<String> getTextParts()
    {
        return textParts;
    }

    @Override
    String getText()
    {
        if (!isEmpty())
            return super.getText();

        StringBuilder text = new StringBuilder();
        // Parts are joined with a break between them, not after them: ["a", "b"] gives "a\nb", and
        // no parts gives an empty string.
        for (int i = 0; i < textParts.size(); i++)
        {
            if (i > 0)
                text.append('\n');
            text.append(textParts.get(i));
        }
        return text.toString();
    }

    private final ArrayList<String> textParts = new ArrayList<String>();
}
