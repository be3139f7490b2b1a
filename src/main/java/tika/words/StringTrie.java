/*
 * Maps names to replacement text with a character trie. All edges sit in one two-level map: a
 * character selects a map from parent node to child node. add walks the name, creating missing
 * nodes and marking each node it leaves as used, then stores the text on the last node. get and
 * contains both walk the same edges through find.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

import java.util.HashMap;

final class StringTrie
{
	/**
	 * Adds a name and the text it stands for to the trie.
	 * @param name The name to add.
	 * @param replacementText The text stored for the name.
	 */
	final void add(String name, String replacementText)
	{
		StringUtil.isNotEmpty(name);
		StringUtil.isNotEmpty(replacementText);

		TrieNode node = root;
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			HashMap<TrieNode, TrieNode> ancestors;
			if ((ancestors = CollectionUtil.get(children, c)) == null)
			{
				ancestors = new HashMap();
				children.put(c, ancestors);
			}

			TrieNode child;
			if ((child = (TrieNode)CollectionUtil.get(ancestors, node)) == null)
			{
				child = new TrieNode();
				ancestors.put(node, child);
			}
			node.markUsed(false);
			node = child;
		}
		node.setValue(replacementText);
	}
	final String get(String name)
	{
		return find(name).getValue();
	}
	final boolean contains(String name)
	{
		return !find(name).isUnused();
	}
	/**
	 * A null key yields the root; the first missing edge yields the shared notFound node, which
	 * add never reaches.
	 */
	private TrieNode find(String key)
	{
		TrieNode node = root;
		if (key != null)
		{
			for (int i = 0; i < key.length(); i++)
			{
				char currentChar = key.charAt(i);
				HashMap<TrieNode, TrieNode> ancestors;
				if ((ancestors = CollectionUtil.get(children, currentChar)) == null)
					return notFound;

				TrieNode child;
				if ((child = (TrieNode)CollectionUtil.get(ancestors, node)) == null)
					return notFound;
				node = child;
			}
		}
		return node;
	}
	/**
	 * Edge table: character, then parent node, gives the child. There is one inner map per
	 * character, shared by every node, so "ab" and "cb" both store their 'b' edge in the same
	 * inner map.
	 */
	private HashMap<Character, HashMap<TrieNode, TrieNode>> children;
	private TrieNode root;
	private static TrieNode notFound;
	static
	{
		notFound = new TrieNode();
	}
	{
		children = new HashMap();
		root = new TrieNode();
	}
}
