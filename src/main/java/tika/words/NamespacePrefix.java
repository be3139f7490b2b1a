/*
 * Shared single resolver that matches only prefixes StringUtil.isNotEmpty rejects, and resolves a
 * prefix by placing "|" before it.
 */
package tika.words;

import tika.words.internal.StringUtil;

final class NamespacePrefix extends NamespaceResolver {
    private NamespacePrefix() {
    }

    @Override
    final boolean matchesPrefix(String prefix) {
        return !StringUtil.isNotEmpty(prefix);
    }

    @Override
    final String resolve(String prefix) {
        return "|" + prefix;
    }

    static NamespacePrefix INSTANCE = new NamespacePrefix();
}
