/*
 * Accumulates CSS property and value pairs in a ChangeMap keyed with PropertyNameComparator and
 * renders them as one "name:value;name:value" string. Empty values are dropped on entry, so
 * toCssString emits only properties that were given text.
 */
package com.drarorel.tika.asp.words;

import java.util.Map;

import com.drarorel.tika.asp.words.internal.ChangeMap;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class CssStyleBuilder {
    CssStyleBuilder() {
        properties = new ChangeMap<>(new PropertyNameComparator());
    }

    final void add(String propertyName, int propertyValue) {
        add(propertyName, IntParser.intToString(propertyValue));
    }

    final void add(String propertyName, String propertyValue) {
        if (!StringUtil2.isNotEmpty(propertyValue)) {
            return;
        } else {
            properties.put(propertyName, propertyValue);
            return;
        }
    }

    /**
     * Names that fail CssNameHelper.isSimpleName are wrapped in single quotes as they stand before
     * going through add.
     */
    final void addFontFamily(String fontName) {
        String s;
        if (!CssNameHelper.isSimpleName(fontName))
            s = (new StringBuilder()).append("'").append(fontName).append("'").toString();
        else
            s = fontName;
        add("font-family", s);
    }

    /**
     * Separators go only between entries, so one property gives "a:b" with no trailing semicolon,
     * and an empty map gives an empty string.
     */
    final String toCssString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry entry : properties.entrySet()) {
            if (stringBuilder.length() > 0) {
                NodeUtils.appendText(stringBuilder, ";");
            }
            NodeUtils.appendText(stringBuilder, (String) entry.getKey() + ":" + (String) entry.getValue());
        }

        return stringBuilder.toString();
    }

    private ChangeMap<String, String> properties;

}
