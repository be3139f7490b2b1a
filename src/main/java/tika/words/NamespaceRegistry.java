/*
 * Maps prefixes to namespace selectors and keeps the empty prefix apart as the default namespace.
 * When no default has been added, the default lookup falls back to a namespace that matches any.
 */
package tika.words;

import java.util.HashMap;

/**
 * Provides support for registering namespaces.
 */
final class NamespaceRegistry
{
	final NamespaceResolver getNamespace(String prefix)
	{
		tika.words.internal.StringUtil.validate(prefix);
		return tika.words.internal.CollectionUtil.lookup(namespaces, prefix);
	}

	final NamespaceResolver getDefaultNamespace()
	{
		if (defaultNamespace != null)
		{
			return defaultNamespace;
		}
		return AnyNamespace.INSTANCE;
	}

	final void addNamespace(String prefix, String uri)
	{
		// The empty prefix replaces the default and never enters the map. Any other prefix
		// overwrites an earlier entry with the same key.
		if (tika.words.internal.MessageFormatter.equal(prefix, ""))
		{
			defaultNamespace = new PrefixedSelector("", uri);
			return;
		}

		namespaces.put(prefix, new PrefixedSelector(prefix, uri));
	}
	private HashMap<String, NamespaceResolver> namespaces = new HashMap<String, NamespaceResolver>();
	private NamespaceResolver defaultNamespace;
}
