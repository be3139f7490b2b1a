package com.drarorel.tika.asp.words;

final class AngleBracketRule extends MarkdownContainerNode
{
    /// <summary>
    /// Returns whether the line is matched by trying to parse it.
    /// <param name="text">The text to be matched.</param>
    /// <param name="cursor">Position in the text to start at.</param>
    /// </summary>
    @Override
    final boolean matches(String text, int cursor)
    {
        // A line matches only if it parses, yields a non-empty marker and is indented by at most
        // three columns.
        if(this.parse(text,cursor) == false)
            return false;

        if(this.getMarker().length() == 0)
            return false;

        if(this.getLeadingSpaceWidth() >3)
            return false;

        return true;

    }

    /// <summary>
    /// Performs the actual request acceptance.
    /// <param name="node">The node that is trying to be enclosed.</param>
    /// </summary>
    @Override
    final boolean accepts(MarkdownNode node)
    {
        switch (node.getType())
        {
                // Type 15 nodes are added only when they have text parts; empty ones are dropped
                // yet still reported as accepted.
                case 15 :
                {
                    if (((HorizontalRule) node).getTextParts().size() > 0)
                    {
                        appendChild(node);
                    }
                    break;
                }

                default :
                {
                    // A type 10 node is replaced by a new ParagraphHandler. Every appended child
                    // then gets enableAllOfType(16), the same type this rule reports.
                    if (node.getType() == 10)
                        node = new ParagraphHandler();
                    appendChild(node).enableAllOfType((byte) 16);
                    break;
                }
        }

        // Returns true for every node, including dropped empty type 15 nodes.
        return true;
    }


    /// <summary>
    /// Parses the marker, adding the following character when it qualifies.
    /// <param name="text">The standard handler text.</param>
    /// <param name="markerStart">A zero-based character index in a string that indicates the starting position of a marker.</param>
    /// <returns>
    /// Substring of the markerStart position, that is recognized by the handler.
    /// </returns>
    /// </summary>
    @Override
    protected final String parseMarker(String text, int markerStart)
    {
        String mark = super.parseMarker(text,markerStart);

        if(mark.length() > 0)
        {
            int nextSymbolPos = markerStart + mark.length();

            // One following character that isSpaceChar accepts joins the marker, making it two
            // characters long; at the end of the text the bare marker is kept.
            if( nextSymbolPos < text.length())
            {
                char c = text.charAt(nextSymbolPos);
                if (com.drarorel.tika.asp.words.internal.StringUtil2.isSpaceChar(c) == true)
                {
                    mark = com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}{1}",  mark, c);
                }
            }
        }

        return mark;
    }

    /// <summary>
    /// Parses the body of the handled text.
    /// <returns>
    /// Always an empty string.
    /// </returns>
    /// </summary>
    @Override
    protected final String parseBody(String text, int index, int markerLength)
    {
            return "";
    }

    /// <summary>
    /// Parses the trailer of the handled text.
    /// <returns>
    /// Always an empty string.
    /// </returns>
    /// </summary>
    @Override
    protected final String parseTrailer(String text, int index, int markerLength)
    {
        return "";
    }

    /// <summary>
    /// Parses the trailing space.
    /// </summary>
    @Override
    protected final String parseTrailingSpace(String text,int index)
    {
        return "";

    }

    /// <summary>
    /// Specifies if the char is a marker one
    /// </summary>
    @Override
    protected final boolean isMarkerChar (char c)
    {
        if(c == kMarkerChar)
            return true;

        return false;
    }

    /// <summary>
    /// Gets the type of the handler.
    /// </summary>
    @Override
    final byte getType()
    {
        return 16;
    }

    /// <summary>
    /// Gets information about the kind of block that is associated with this handler.
    /// </summary>
    @Override
    final int getKind()
    {
        return 3;
    }

    @Override
    protected final int getMaxMarkerWidth()
    {
        // The parsed marker is a single '>'; with the optional following space it can reach two
        // characters.
        return 1;
    }

    private static final char kMarkerChar = '>';
}
