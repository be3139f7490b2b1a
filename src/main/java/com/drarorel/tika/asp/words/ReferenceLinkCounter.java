/*
 * A Markdown detection rule that adds the links found in the current line to a running count kept
 * by MarkdownPatternRule, and reports whether the line matched. Its weight and type values come
 * from the overrides below.
 */
package com.drarorel.tika.asp.words;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Counts Markdown links: a link reference definition ("[label]: url", indented by at most three
 * spaces) counts once for its line, and each inline link ("[text](url)") or reference link
 * ("[text][label]") in a line counts once.
 */
final class ReferenceLinkCounter extends MarkdownPatternRule
{
    @Override
    protected final boolean matches(LineReader source)
    {
        String text = source.getLineText();
        // DEFINITION must match the whole line. A definition line adds exactly one, even if it
        // also contains inline links.
        if (DEFINITION.matcher(text).matches())
        {
            setCount(getCount() + 1);
            return true;
        }

        int links = 0;
        Matcher matcher = LINK.matcher(text);
        // find() scans from left to right without overlapping matches, so "[a](x) [b][c]" counts
        // 2.
        while (matcher.find())
            links++;
        if (links == 0)
            return false;

        setCount(getCount() + links);
        return true;
    }

    @Override
    protected final int getWeight()
    {
        return 2;
    }

    @Override
    protected final int getType()
    {
        return 4;
    }

    /**
     * The label may not contain "]", and at least one non-space character must follow the colon.
     */
    private static final Pattern DEFINITION = Pattern.compile(" {0,3}\\[[^\\]]+\\]:[ \\t]*\\S+.*");
    private static final Pattern LINK = Pattern.compile("\\[[^\\]\\[]+\\](\\([^()\\s]+([ \\t]+\"[^\"]*\")?\\)|\\[[^\\]\\[]*\\])");
}
