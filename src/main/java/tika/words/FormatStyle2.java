/*
 * Holds a format string and an optional list of name pairs on top of ParagraphProperties3.
 * resolveFormat returns the stored format and ignores the registry. The list is created by the
 * first addMapping, so getMappings returns null until then.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

import java.util.ArrayList;

abstract class FormatStyle2 extends ParagraphProperties3 {
    private String format;
    private ArrayList<NamePair2> mappings;

    String resolveFormat(StyleRegistry2 collection) {
        return format;
    }

    final void addMapping(String conditionText, String targetStyleName) {
        if (mappings == null) {
            mappings = new ArrayList<>();
        }
        CollectionUtil.addItem(mappings, new NamePair2(conditionText, targetStyleName));
    }

    final String getFormat() {
        return format;
    }

    final void setFormat(String value) {
        format = value;
    }

    protected final ArrayList<NamePair2> getMappings() {
        return mappings;
    }
}
