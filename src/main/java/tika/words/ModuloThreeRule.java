/*
 * Delimiter rule that refuses to pair when either side has flags 3 and the lengths sum to a
 * multiple of three, so lengths 1 and 2 are rejected but 1 and 1 pass; length 1 yields
 * AsteriskText, longer yields BoldHandler.
 */
package tika.words;

abstract class ModuloThreeRule extends BaseMatch
{
	protected ModuloThreeRule(MarkdownInline markdown, int length)
	{
		super(markdown, length);
	}

	@Override
	final boolean isCompatible(Fragment rule)
	{
		if (!super.isCompatible(rule))
		{
			return false;
		}

		if ((getFlags() != 3) && (rule.getFlags() != 3))
		{
			return true;
		}

		if (((getLength() + rule.getLength()) % 3) == 0)
		{
			return false;
		}

		return true;
	}

	@Override
	final InlineHandler createHandler()
	{
		if (getLength() == 1)
		{
			return new AsteriskText();
		}

		return new BoldHandler();
	}

	@Override
	protected final int getGroupSize()
	{
		return 2;
	}
}
