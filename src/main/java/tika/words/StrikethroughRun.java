/*
 * Represents a run written between "~~" delimiters, built from an existing run and reporting run
 * type 80.
 */
package tika.words;

/**
 * A run with strikethrough characters.
 */
final class StrikethroughRun extends MarkupSpan
{
	StrikethroughRun(StringBuilderList builderList, Run run)
	{
		super(builderList);
		super.setFromRun(run);
	}

	@Override
	protected final int getRunType()
	{
		return 80;
	}

	@Override
	protected final String getDelimiter()
	{
		return "~~";
	}
}
