/*
 * Accumulates text pieces into runs, merging consecutive pieces that share a fallback font name,
 * null included, into one TextRun6.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

final class RunBuilder
{
    final void append(String __text, String __fontName)
    {
        // A change of font name closes the pending run first, so "a"/null, "b"/null, "c"/"X" gives
        // runs "ab" and "c".
        if (!MessageFormatter.areEqual(fallbackFont, __fontName)) flushPending();

        CollectionUtil.append(buffer, __text);
        fallbackFont = __fontName;
    }

    final TextRun6[] toRuns()
    {
        flushPending();
        return runs.toArray(new TextRun6[0]);
    }

    private void flushPending()
    {
        // An empty buffer produces no run, so toRuns on a builder with no text returns an empty
        // array.
        if (buffer.length() > 0)
        {
            CollectionUtil.add(runs, new TextRun6(buffer.toString(), fallbackFont));
            buffer.setLength(0);
        }
    }

    private ArrayList<TextRun6> runs = new ArrayList<TextRun6>();
    private StringBuilder buffer = new StringBuilder();

    private String fallbackFont;
}
