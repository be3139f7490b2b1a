/*
 * Defines how emphasis delimiter runs of '*' or '_' are used up and paired. Each step takes two
 * chars for strong emphasis while two remain, otherwise one. canMerge adds the rule of three to
 * the base class's pairing test. ItalicRun is the container for emphasis made from a single char.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * An emphasis delimiter run of '*' or '_' (ZeroTypeItem, ValidatedEntry). A pair of one char
 * makes emphasis, a pair of two strong emphasis; longer pairs are split into strong emphasis
 * inside and emphasis outside, so "***a***" is emphasis around strong emphasis. Runs of the same
 * kind pair under the rule of three: when either run can both open and close, the two lengths must
 * not add up to a multiple of 3 unless both lengths are multiples of 3.
 */
abstract class ModuloThreeRule extends AbstractMatcher
{
	protected ModuloThreeRule(DelimiterText delimiter, int index)
	{
		super(delimiter, index);
	}

	/**
	 * Two chars while the run has them (strong emphasis), else one.
	 */
	@Override
	protected final int getStepLength()
	{
		// For example, a run of 3 gives a step of 2 and then, with one char left, a step of 1.
		// This nests emphasis outside strong emphasis.
		return getLength() >= 2 ? 2 : 1;
	}

	@Override
	final MarkdownNode getMatcher()
	{
		return getLength() >= 2 ? new BoldRun() : new ItalicRun();
	}

	@Override
	final boolean canMerge(MatchNode other)
	{
		// The base class's test must pass before the rule of three is applied.
		if (!super.canMerge(other))
			return false;

		// Classification 3: the run can both open and close.
		if (getClassification() == 3 || other.getClassification() == 3)
		{
			int sum = getLength() + other.getLength();
			// For example, lengths 1 and 2 add up to 3 without both being multiples of 3, so they
			// do not pair. Lengths 3 and 3 do pair.
			if (sum % 3 == 0 && (getLength() % 3 != 0 || other.getLength() % 3 != 0))
				return false;
		}
		return true;
	}

	/**
	 * Emphasis, rendered with * around its text.
	 */
	static final class ItalicRun extends MarkdownContainerNode
	{
		@Override
		final boolean matches(String text, int position)
		{
			// It never matches text on its own.
			return false;
		}

		/**
		 * Every node is accepted and appended.
		 */
		@Override
		final boolean accepts(MarkdownNode node)
		{
			appendChild(node);
			return true;
		}

		@Override
		final byte getType()
		{
			return 3;
		}

		@Override
		final int getKind()
		{
			return 1;
		}

		@Override
		final String getText()
		{
			// Child text abc yields *abc*.
			return MessageFormatter.format("{0}{1}{2}", new Object[] { "*", super.getText(), "*" });
		}
	}
}
