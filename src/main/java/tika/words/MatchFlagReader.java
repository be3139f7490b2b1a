package tika.words;

import tika.words.internal.EncoderFallbackBuffer;

/**
 * Yields no replacement characters. It only raises a flag when a fallback is requested, and the
 * flag is never cleared.
 */
final class MatchFlagReader extends EncoderFallbackBuffer
{
	@Override
	public final boolean fallback(char predicate)
	{
		this.matched = true;
		return false;
	}

	@Override
	public final boolean fallbackPair(char start, char end)
	{
		this.matched = true;
		return false;
	}

	@Override
	public final char nextChar()
	{
		return '\0';
	}

	@Override
	public final boolean movePrevious()
	{
		return false;
	}

	@Override
	public final int remaining()
	{
		return 0;
	}

	final boolean isMatched()
	{
		return this.matched;
	}


	private boolean matched;
}
