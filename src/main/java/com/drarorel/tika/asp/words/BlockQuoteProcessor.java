package com.drarorel.tika.asp.words;

final class BlockQuoteProcessor extends MarkdownPatternRule
{
    /// <summary>
    /// Counts the number of consecutive '>' markers starting at the first occurrence of '>'.
    /// <remarks>If no '>' exists in the string -1 is returned</remarks>
    /// </summary>
    /// <param name="s">The string to inspect.</param>
    /// <returns>The number of '>' markers starting with the first occurrence of '>'.</returns>
    static int countQuoteMarkers(String s)
    {
        // For "  >> a" the first '>' is at index 2 and two markers follow, giving 2; "> > a" gives
        // 1 because the space stops the count.
        int pos = s.indexOf('>');

        if (pos == -1)
            return -1;

        int count = 0;

        while (pos + count < s.length() && s.charAt(pos + count) == '>')
            count++;

        return count;
    }

    @Override
    protected final boolean matches(LineReader readBuf)
    {
        // Resetting to -1 makes the next matched quote line always count as deeper, since a match
        // has at least one marker.
        if (readBuf.isBlockContinued())
        {
            mSavedRemainder = -1;
        }

        // The pattern allows at most three spaces before '>'; a line indented by four or more does
        // not match.
        com.drarorel.tika.asp.words.internal.RegexMatcher m = mBlockQuoteRegex.match(readBuf.getLineText());

        if (m.isFound())
        {
            int lastQuoteCount = mSavedRemainder;

            // Get the number of quote markers from the match.
            mSavedRemainder = countQuoteMarkers(m.getValue());

            // Equal or shallower depth is no match, but the saved depth is still updated to it.
            if (mSavedRemainder > lastQuoteCount)
            {
                // A match occurs if the quote depth has grown.
                setCount(getCount() + 1);
                return true;
            }
        }

        return false;
    }

    @Override
    protected final int getWeight()
    {
        return 2;
    }

    @Override
    protected final int getType()
    {
        return 7;
    }

    /// <summary>
    /// Holds a precompiled regex for finding block quotes.
    /// </summary>
    private com.drarorel.tika.asp.words.internal.RegexPattern mBlockQuoteRegex = new com.drarorel.tika.asp.words.internal.RegexPattern("^[ ]{0,3}>+", 0);

    /// <summary>
    /// This value indicates the quoting depth of the previously matched line.
    /// </summary>
    private int mSavedRemainder;
}
