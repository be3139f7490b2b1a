/*
 * Holds a prefix and a suffix: matchesPrefix checks a name against the suffix, and resolve
 * qualifies text with the prefix.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class PrefixedSelector extends NamespaceResolver {
    private String prefix;
    private String suffix;
    
    PrefixedSelector(String prefix, String suffix) {
        StringUtil.isNotEmpty(suffix);
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    final boolean matchesPrefix(String pref) {
        return MessageFormatter.matches(suffix, pref);
    }

    @Override
    final String resolve(String text) {
        // Prefix "svg" and text "rect" give "svg|rect"; an empty prefix returns the text
        // unchanged.
        return (StringUtil.isNotEmpty(prefix) ? (prefix + "|" + text) : text);
    }
}
