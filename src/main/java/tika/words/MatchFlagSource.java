package tika.words;

import tika.words.internal.EncoderFallback;
import tika.words.internal.EncoderFallbackBuffer;

/**
 * Zero-length fallback wrapping one MatchFlagReader. isMatched reports whether any fallback was
 * requested.
 */
final class MatchFlagSource extends EncoderFallback
{
	MatchFlagSource()
	{
		this.matcher = new MatchFlagReader();
	}


	@Override
	public final EncoderFallbackBuffer getReader()
	{
		return this.matcher;
	}


	@Override
	public final int getLength()
	{
		return 0;
	}

	final boolean isMatched()
	{
		return this.matcher.isMatched();
	}


	private MatchFlagReader matcher;
}
