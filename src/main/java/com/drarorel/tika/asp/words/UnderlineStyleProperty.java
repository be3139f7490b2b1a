/*
 * Describes the underline-style property to the style engine: the constructor fixes its name,
 * non-inherited status and NONE default, and accepts decides which values may be stored.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Descriptor for 'text-underline-style', the underline line style: not inherited, none by default.
 */
final class UnderlineStyleProperty extends PropertyDescriptor
{
    UnderlineStyleProperty()
    {
        super("text-underline-style", false, CssValue.NONE);
    }

    @Override
    protected final boolean accepts(CssValue value)
    {
        // Only a single keyword of the list is accepted.
        return value.getValueType() == 0 && keywords.indexOf(((StringValue)value).getValue()) >= 0;
    }

    /**
     * The lookup set for accepts; a word that indexOf cannot find here rejects the value.
     */
    private static final KeywordTable keywords = new KeywordTable("none", "solid", "double", "dotted", "dashed", "dot-dash", "dot-dot-dash", "wave");
}
