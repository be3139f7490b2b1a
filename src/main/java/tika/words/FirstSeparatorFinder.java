package tika.words;

import tika.words.internal.CharUtils;

/// <summary>
/// Gets information about the heading by the first separator character encountered in the provided range.
/// </summary>
final  class FirstSeparatorFinder
{
	FirstSeparatorFinder(TocBuilder fieldHeadingLevelResolver, ValueRange headingLevelRange)
	{
		this.resolver = fieldHeadingLevelResolver;
		this.bounds = headingLevelRange;
		this.done = false;
	}
	
	/// <summary>
	/// Finds the first separator within the specified run and returns heading information associated with it.
	/// </summary>
	/// <param name="run">The run.</param>
	/// <param name="paragraph">The paragraph.</param>
	/// <returns>-1 if a separator was already found by an earlier call; otherwise the stored heading information (0 while no separator was found).</returns>
	final int findSeparatorIndex(Run run, Paragraph paragraph)
		throws Exception
	{
		// Once a separator has been found, every later call returns -1, so the heading is resolved
		// only once.
		if (this.done)
			return -1;

		for (int i = 0; i < run.getText().length(); i++)
		{
			this.checkCharAt(i, run, paragraph);
			if (this.done)
				break;
		}
		// Stays 0 until a separator is found in some run.
		return result;
	}
	
	/// <summary>
	/// Aggregates the index of the first separator character.
	/// </summary>
	private void checkCharAt(int index, Run run, Paragraph paragraph) throws Exception
	{
		char ch = run.getText().charAt(index);
		if (!isSeparatorChar(ch))
			return;

		// A hidden run never counts, even for a non-space character.
		if (run.isHidden())
			return;

		// Resolved from the run that holds the separator.
		this.result = this.resolver.getHeadingResolver().resolveHeadingLevel(run, this.bounds, paragraph);
		
		this.done = true;
	}
	
	
	/// <summary>
	/// Checks whether the character is separator character.
	/// </summary>
	/// <param name="ch">The character to check.</param>
	/// <returns>True if the character is separator, false otherwise.</returns>
	private static boolean isSeparatorChar(char ch)
	{
		// Only 12, 14 and space characters are excluded; any other character, letters included, is
		// a separator.
		if (ch == 12)
			return false;

		if (ch == 14)
			return false;

		if (CharUtils.isSpaceChar(ch))
			return false;

		return true;
	}
	
	private TocBuilder resolver;
	private ValueRange bounds;
	private int result;
	private boolean done;
}
