package tika.words;

import tika.words.internal.FontInfoSource;
import tika.words.internal.FontSourcePool;

/**
 * Defines the rule for font substitution based on a specified FontInfo object.
 */
public class FontInfoSubstitutionRule extends FontSubstitutionRule
{
    FontInfoSubstitutionRule(Object syncRoot)
    {
        super(syncRoot);
    }

    @Override
    final FontInfoSource substituteCore(String fontName, int fontStyle, FontInfo tfont, FontSourcePool cache)
    {
        if (tfont == null)
            return null;

        // Matching uses a descriptor built from the font's panose, table data, family, pitch,
        // charset and index, so null properties give no source.
        return cache.findFont(tfont.toFontDescriptor(), fontStyle);
    }
}
