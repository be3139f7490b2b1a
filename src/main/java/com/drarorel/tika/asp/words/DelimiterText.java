/*
 * Recognises a run of inline marker characters at a given position and turns it into per-character
 * delimiter elements. matches runs the base parse, keeps the whole text and rejects an empty
 * marker. It then records endPos as start plus the leading-space length, and rejects the run when
 * that position is escaped unless a backtick stands there. Body, trailer and trailing space always
 * parse as empty, and any character outside the marker set counts as space. getElements builds the
 * elements lazily, choosing each element's type from the marker character.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;

/**
 * Holds a run of delimiter characters and splits it into individual delimiter elements.
 */
final class DelimiterText extends MarkdownNode
{
    /**
     * Null until the first getElements call, then cached and returned by later calls.
     */
    private ArrayList<MatchNode> elements;
    /**
     * The whole string passed to matches, not only the marker; getText returns it.
     */
    private String text;
    private int endPos;

    @Override
    public final String toString()
    {
        return getMarker();
    }

    @Override
    final boolean matches(String text, int start)
    {
        if (!this.parse(text, start))
        {
            return false;
        }

        // Stored before the boundary check, which reads it through getText.
        this.text = text;

        if (this.getMarker().length() == 0)
        {
            return false;
        }

        int end = start + this.getLeadingSpace().length();

        // isAtBoundary reads both text and endPos, so both must be set before the check below.
        this.endPos = end;

        if (this.isAtBoundary() && (text.charAt(this.endPos) != '`'))
        {
            return false;
        }

        return true;
    }

    @Override
    final boolean accepts(MarkdownNode zo)
    {
        return false;
    }

    @Override
    protected final boolean isMarkerChar(char ch)
    {
        return ((ch == '*') || (ch == '_') || (ch == '~') || (ch == '`') || (ch == '<') ||
            (ch == '>') || (ch == '[') || (ch == ']') || (ch == '(') || (ch == ')') || (ch == '!'));
    }

    @Override
    protected final boolean isSpace(char ch)
    {
        return !this.isMarkerChar(ch);
    }

    @Override
    protected final String parseTrailer(String text, int position, int start)
    {
        return "";
    }

    @Override
    protected final String parseBody(String text, int position, int start)
    {
        return "";
    }

    @Override
    protected final String parseTrailingSpace(String text, int start)
    {
        return "";
    }

    private MatchNode createDelimiter(int index)
    {
        MatchNode element;

        // Each element reports its own length, which getElements uses to step through the marker.
        switch (this.getMarker().charAt(index))
        {
            case '!':
                element = new LinkedShapeNode(this, index);
                break;
            case '(':
                element = new InlineLinkNode(this, index);
                break;
            case ')':
                element = new InlineCloserNode(this, index);
                break;
            case '*':
                element = new ZeroTypeItem(this, index);
                break;
            case '<':
                element = new LeafMatcher(this, index);
                break;
            case '>':
                element = new LinkedNodeIterator(this, index);
                break;
            case '[':
                element = new LinkOpenerNode(this, index);
                break;
            case ']':
                element = new LinkCloserNode(this, index);
                break;
            case '_':
                element = new ValidatedEntry(this, index);
                break;
            case '`':
                element = new DelimiterNode(this, index);
                break;
            case '~':
                element = new MinLengthPair(this, index);
                break;
            default:
                // The cases cover exactly the characters isMarkerChar accepts, so this is reached
                // only for some other character in the marker.
                throw new IllegalArgumentException(
                    "Specified argument was out of the range of valid values.\r\nParameter name: " +
                        MessageFormatter.format("Unexpected delimiter character '{0}'.", this.getMarker().charAt(index)));
        }

        return element;
    }

    @Override
    final byte getType()
    {
        return 24;
    }

    @Override
    final int getKind()
    {
        return 0;
    }

    final ArrayList<MatchNode> getElements()
    {
        if (this.elements == null)
        {
            this.elements = new ArrayList<MatchNode>();

            // i advances by each element's length rather than by one, so one element can span
            // several marker characters. For example, an element of length 2 created at index 0
            // makes the next one start at index 2. Each length must be positive or the loop does
            // not advance.
            for (int i = 0; i < this.getMarker().length(); )
            {
                MatchNode element = this.createDelimiter(i);
                i += element.getLength();
                com.drarorel.tika.asp.words.internal.NodeUtils.add(this.elements, element);
            }
        }

        return this.elements;
    }

    @Override
    final String getText()
    {
        return this.text;
    }

    final int getEndPos()
    {
        return this.endPos;
    }

    final boolean isAtBoundary()
    {
        return MarkdownUtils.isEscaped(this.getText(), this.getEndPos());
    }
}
