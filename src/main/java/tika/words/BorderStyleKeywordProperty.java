/*
 * Base for the per-side border style properties: each subclass defaults to
 * CssValue.DEFAULT_BORDER_STYLE and accepts a value only if it is in one keyword set that all
 * subclasses share.
 */
package tika.words;

import tika.words.internal.UniqueSet;

abstract class BorderStyleKeywordProperty extends Property2
{
    protected BorderStyleKeywordProperty(String name)
    {
        super(name, false, CssValue.DEFAULT_BORDER_STYLE);
    }

    /**
     * Checks whether the specified value is a style keyword for this 
     * property.
     */
    @Override
    protected final boolean isValidValue(CssValue value)
    {
        // Membership in the static set is the whole test, so any value not registered below is
        // rejected, whatever its type.
        return styleKeywords.contains(value);
    }

    /**
     * Filled once in the static initializer and shared by every subclass.
     */
    private static UniqueSet<CssValue> styleKeywords;

    static
    {
        // Twenty-six keyword values are registered here, and adding a new accepted style means
        // adding it to this list.
        styleKeywords = new UniqueSet<CssValue>();
        styleKeywords.add(CssValue.BORDER_STYLE_1);
        styleKeywords.add(CssValue.BORDER_STYLE_2);
        styleKeywords.add(CssValue.BORDER_STYLE_3);
        styleKeywords.add(CssValue.BORDER_STYLE_4);
        styleKeywords.add(CssValue.BORDER_STYLE_5);
        styleKeywords.add(CssValue.BORDER_STYLE_6);
        styleKeywords.add(CssValue.BORDER_STYLE_7);
        styleKeywords.add(CssValue.BORDER_STYLE_8);
        styleKeywords.add(CssValue.BORDER_STYLE_9);
        styleKeywords.add(CssValue.BORDER_STYLE_10);
        styleKeywords.add(CssValue.BORDER_STYLE_11);
        styleKeywords.add(CssValue.BORDER_STYLE_12);
        styleKeywords.add(CssValue.BORDER_STYLE_13);
        styleKeywords.add(CssValue.BORDER_STYLE_14);
        styleKeywords.add(CssValue.BORDER_STYLE_15);
        styleKeywords.add(CssValue.BORDER_STYLE_16);
        styleKeywords.add(CssValue.BORDER_STYLE_17);
        styleKeywords.add(CssValue.BORDER_STYLE_18);
        styleKeywords.add(CssValue.BORDER_STYLE_19);
        styleKeywords.add(CssValue.BORDER_STYLE_20);
        styleKeywords.add(CssValue.BORDER_STYLE_21);
        styleKeywords.add(CssValue.BORDER_STYLE_22);
        styleKeywords.add(CssValue.BORDER_STYLE_23);
        styleKeywords.add(CssValue.BORDER_STYLE_24);
        styleKeywords.add(CssValue.BORDER_STYLE_25);
        styleKeywords.add(CssValue.BORDER_STYLE_26);
    }
}
