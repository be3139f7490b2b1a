package tika.words;

/**
 * Matches only the empty string.
 */
final class EmptyTextFactory extends TermFactory
{
	@Override
	final Term parse(MediaQuery mediaQuery)
	{
		// Only a query with no items yields an EmptyText; any other query gives null.
		if (mediaQuery.getCount() == 0)
		{
			return new EmptyText();
		}
		return null;
	}
}
