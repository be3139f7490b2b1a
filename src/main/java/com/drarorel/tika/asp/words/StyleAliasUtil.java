/*
 * A single static helper; the private constructor keeps the class from being created.
 */
package com.drarorel.tika.asp.words;

/**
 * The alternate spelling a style name is also matched under: the name without its spaces, so
 * "Heading 1" also matches "Heading1" in field switches and style searches.
 */
final class StyleAliasUtil
{
    private StyleAliasUtil()
    {
    }

    static String getAlternateName(String styleName)
    {
        if (styleName == null)
            return null;
        // Only the space character is removed, so tabs stay; null goes through unchanged.
        return styleName.replace(" ", "");
    }
}
