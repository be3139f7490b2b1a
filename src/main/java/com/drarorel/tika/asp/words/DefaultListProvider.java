package com.drarorel.tika.asp.words;

/** Collection holder that always returns a new value node of 0. */
final class DefaultListProvider implements CollectionHolder
{
	/**
	 * Each call builds a new ValueNode, so results are never shared between calls.
	 */
	@Override public final com.drarorel.tika.asp.words.internal.CompositeNode2 getCollection() { return new com.drarorel.tika.asp.words.internal.ValueNode(0); }
}
