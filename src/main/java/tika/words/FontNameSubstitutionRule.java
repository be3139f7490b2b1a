package tika.words;

import tika.words.internal.FontInfoSource;
import tika.words.internal.FontSourcePool;
import tika.words.internal.MsgFormat;
import tika.words.internal.StringUtil;

/**
 * Defines the rule for font substitution based on font name.
 */
public class FontNameSubstitutionRule extends FontSubstitutionRule
{
    FontNameSubstitutionRule(Object syncRoot)
    {
        super(syncRoot);
    }

    /**
     * Substitutes the font using the specified font name.
     */
    @Override
    final FontInfoSource substituteCore(String font, int fontStyle, FontInfo fontInfo, FontSourcePool cache)
    {
        if (!StringUtil.isNotEmpty(font))
            return null;

        // Only the part before the first '-' or ',' is looked up, e.g. "Arial-Bold" gives "Arial".
        // A name with neither separator, or starting with one, yields null.
        int nameEndIndex = MsgFormat.indexOfAny(font, new char[]{'-', ','});
        if (nameEndIndex > 0)
        {
            String name = font.substring(0, nameEndIndex + 0);
            return cache.findFontByName(name, fontStyle);
        }

        return null;
    }
}
