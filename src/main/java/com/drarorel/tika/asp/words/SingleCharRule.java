/*
 * Fixes the matching settings shared by both autolink delimiter rules. Subclasses supply only the
 * delimiter and its index, through the constructor.
 */
package com.drarorel.tika.asp.words;

/**
 * A delimiter of one character that pairs with one of another kind: the '<' (LeafMatcher, type
 * 4) and the '>' (LinkedNodeIterator, type 5) of an autolink. A pair makes an AutoHyperlink.
 * Each match takes one character; the priority sits just above the brackets of links, so an
 * autolink is found before the emphasis and the links around it.
 */
abstract class SingleCharRule extends MatchNode
{
	protected SingleCharRule(DelimiterText delimiter, int index)
	{
		// Construction is only this call. Every other behaviour is set by the final overrides
		// below, so no subclass can change it.
		setup(delimiter, index);
	}

	@Override
	final MarkdownNode getMatcher()
	{
		return new AutoHyperlink();
	}

	@Override
	final int getPriority()
	{
		return Integer.MIN_VALUE + 4;
	}

	@Override
	final int getOrder()
	{
		return Integer.MAX_VALUE;
	}

	@Override
	protected final int getMaxLength()
	{
		// With a maximum length and a step of 1, a match never covers more than the delimiter
		// character.
		return 1;
	}

	@Override
	protected final int getStepLength()
	{
		return 1;
	}
}
