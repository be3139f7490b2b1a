/*
 * Counts fenced code blocks over a run of lines, switching between outside and inside a fence. An
 * opening fence enters a block, and a closing fence or the last line ends it and adds one to the
 * count. The inFence state persists between calls, so lines must be fed in order to a single
 * instance.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RegexPattern;

final class FencedCodeBlockParser extends MarkdownPatternRule
{
    @Override
    protected final boolean matches(LineReader r) throws Exception
    {
        if (inFence)
        {
            // Any bare run of three or more backticks or tildes closes the block, whichever marker
            // opened it. Reaching the last line also counts a block that was never closed.
            if (this.closeFencePattern.isMatch(r.getLineText())
                    || r.isAtEnd())
            {
                setCount(getCount() + 1);
                this.inFence = false;
                return true;
            }
        }
        else
        {
            // Up to three spaces and an optional '>' prefix may come before the fence.
            this.inFence = this.openFencePattern.isMatch(r.getLineText());

            // An opening fence on the last line is counted immediately.
            if (this.inFence && r.isAtEnd())
            {
                setCount(getCount() + 1);
                return true;
            }
        }
        return false;
    }
    @Override protected final int getWeight() { return 2; }
    @Override protected final int getType() { return 1; }

    private boolean inFence;
    private RegexPattern openFencePattern = new RegexPattern("(^\\s{0,3}(>\\s{0,4})?(([`]{3,}(?!`))|[~]{3,}))", 0);
    private RegexPattern closeFencePattern = new RegexPattern("(^\\s{0,3}(>\\s{0,4})?([`]{3,}|[~]{3,})$)", 0);
}
