/*
 * Counts lines that form a Markdown thematic break, increments the count on each match, and
 * reports a weight of 2 and a type of 6.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RegexPattern;

final class ThematicBreakRule extends MarkdownPatternRule
{
    @Override
    protected final boolean matches(LineReader source)
    {
        // Lines whose current types include 3 are rejected before the pattern is tried.
        if (source.getCurrentTypes().contains(3)) {
            return false;
        }
        if (thematicBreakPattern.isMatch(source.getLineText())) {
        	setCount(getCount() + 1);
            return true;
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
        return 6;
    }
    
    /**
     * Allows up to three leading spaces and one of '-', '*' or '_' followed by at least two more
     * copies of it, with up to two spaces between them and any trailing spaces. So "- - -" and "-
     * -  -" match, but "-   -   -" does not.
     */
    private RegexPattern thematicBreakPattern = new RegexPattern("^[ ]{0,3}([-*_])(?>[ ]{0,2}\\1){2,}[ ]*$", 8);
}
