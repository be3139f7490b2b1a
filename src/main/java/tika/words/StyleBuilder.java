/*
 * Accumulates CSS property name and value pairs and joins them into one "name:value;name:value"
 * string, in the iteration order of an AttributeKeyMap built with a PropertyComparator.
 */
package tika.words;

import tika.words.internal.AttributeKeyMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

import java.util.Map;

final class StyleBuilder
{

    final void add(String name, int value)
    {
        add(name, NumberParser.formatInt(value));
    }


    final void add(String name, String value)
    {
        // Null or empty values are dropped, so a property is never written with an empty value.
        if (!StringUtil.isNotNullOrEmpty(value)) { return; }

        properties.set(name, value);
    }


    final void addFontFamily(String font)
    {
        String fontName = font;

        // Unquoted names are wrapped in single quotes, so Times New Roman becomes 'Times New
        // Roman'.
        if (!NodeUtils.isQuoted(fontName)) { fontName = "'" + font + "'"; }

        add("font-family", fontName);
    }


    final String toCss()
    {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : properties)
        {
            // The separator goes only between entries, so the result has no trailing semicolon.
            if (sb.length() > 0) { CollectionUtil.append(sb, ";"); }

            CollectionUtil.append(sb, entry.getKey() + ":" + entry.getValue());
        }

        return sb.toString();
    }

    private AttributeKeyMap<String, String> properties = new AttributeKeyMap<String, String>(new PropertyComparator());
}
