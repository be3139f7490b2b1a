/*
 * Substitution rule that asks the sources for a font file matching the descriptor built from the
 * document's FontInfo instead of its name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontFile;
import com.drarorel.tika.asp.words.internal.FontLocator;

public class FontInfoSubstitutionRule extends FontSubstitutionRule
{
    FontInfoSubstitutionRule(Object syncRoot)
    {
        super(syncRoot);
    }

    @Override
    final FontFile substitute(String fontName, int styles, FontInfo fontInfo, FontLocator sources)
    {
        // Without font info there is nothing to match on, so the rule yields no font.
        if (fontInfo == null)
        {
            return null;
        }
        return sources.findByDescriptor(fontInfo.toDescriptor(), styles);
    }
}
