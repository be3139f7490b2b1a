/*
 * Substitution rule that retries the lookup using only the part of the font name before the first
 * '-' or ','.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.FontLocator;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

public class FontNameSubstitutionRule extends FontSubstitutionRule
{
    FontNameSubstitutionRule(Object syncRoot)
    {
        super(syncRoot);
    }

    @Override
    final FontFile substitute(String fontName, int styles, FontInfo fontInfo, FontLocator sources)
    {
        // A name that isNotEmpty rejects yields no font.
        if (!StringUtil2.isNotEmpty(fontName))
        {
            return null;
        }
        // Try the part of the name before the first '-' or ','
        int index = MessageFormatter.indexOfAny(fontName, new char[]{'-', ','});
        // index > 0 also rejects a separator at the very start, which would leave an empty prefix;
        // for "Arial-Bold" the lookup uses "Arial".
        if (index > 0)
        {
            return sources.findFont(fontName.substring(0, index), styles);
        }
        return null;
    }
}
