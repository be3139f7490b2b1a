/*
 * Scores text by key: 1 when the first key matches, else 2 when the second does, else 0; copy
 * returns a shallow clone.
 */
package tika.words;

final class RankedKeyMatcher extends MatchStrategy implements Cloneable
{
	@Override
	public final int matchScore(String text)
	{
		// The first key is checked first, so text matching both scores 1.
		if (matchesText(text, firstKey)) return 1;
		if (matchesText(text, secondKey)) return 2;
		return 0;
	}

	@Override
	final MatchStrategy copy()
	{
		return (MatchStrategy)memberwiseClone();
	}

	private String firstKey;

	public final void setFirstKey(String firstKey)
	{
		this.firstKey = firstKey;
	}

	private String secondKey;

	public final void setSecondKey(String secondKey)
	{
		this.secondKey = secondKey;
	}

	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
