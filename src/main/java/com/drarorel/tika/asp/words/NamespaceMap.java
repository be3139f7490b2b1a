/*
 * Maps namespace prefixes to resolvers, keeping the empty-prefix declaration apart as the default.
 * When no default has been declared, getDefaultNamespace returns the AnyNamespacePrefix instance
 * instead.
 */
package com.drarorel.tika.asp.words;

import java.util.HashMap;

final class NamespaceMap {
    final NamespaceResolver lookupNamespace(String resourcePrefix) {
        com.drarorel.tika.asp.words.internal.MessageFormatter.checkNotNull(resourcePrefix);
        return com.drarorel.tika.asp.words.internal.NodeUtils.getValueOrNull(this.namespaces, resourcePrefix);
    }

    final NamespaceResolver getDefaultNamespace() {
        if (this.defaultNamespace != null)
            return this.defaultNamespace;

        return AnyNamespacePrefix.INSTANCE;
    }

    /**
     * The empty prefix replaces the default resolver; any other prefix is keyed in the map, where
     * a repeated prefix overwrites its earlier entry.
     */
    final void addNamespace(String prefix, String uri) {
        if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(prefix, ""))
            this.defaultNamespace = new ElementNameMatcher("", uri);
        else
            this.namespaces.put(prefix, new ElementNameMatcher(prefix, uri));
    }

    private NamespaceResolver defaultNamespace;
    private HashMap<String, NamespaceResolver> namespaces = new HashMap<>();
}
