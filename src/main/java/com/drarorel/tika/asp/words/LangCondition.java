/*
 * A selector condition that compares a node's language with a stored tag. matches lowercases both
 * sides on every call, toCss writes the escaped tag back out as CSS, and buildKey gives a key text
 * with the tag unescaped.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * The :lang() pseudo-class. An element matches when its language (its own lang attribute or the
 * nearest ancestor's) equals the given tag or starts with the tag and a hyphen, in any case: ":lang(en)"
 * matches "en" and "en-US", not "eng".
 */
final class LangCondition extends AttributeSelector {
    LangCondition(String language) {
        this.language = language;
    }

    @Override
    final boolean matches(XmlNode node, int level) {
        String actual = node.getLanguage();
        // A node with no language, or an empty one, never matches, whatever the stored tag is.
        if (actual == null || actual.length() == 0)
            return false;
        String wanted = MessageFormatter.toLower(this.language);
        actual = MessageFormatter.toLower(actual);
        return actual.equals(wanted) || actual.startsWith(wanted + "-");
    }

    @Override
    final String toCss(boolean minify) {
        return new StringBuilder(":lang(").append(CssEscaper.escapeIdentifier(this.language)).append(")").toString();
    }

    @Override
    protected final String buildKey() {
        // The key keeps the tag's case, so lang(EN) and lang(en) give different keys even though
        // they match the same nodes.
        return new StringBuilder("lang(").append(this.language).append(")").toString();
    }

    private final String language;
}
