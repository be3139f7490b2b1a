package tika.words;

import tika.words.internal.EncoderFallback;
import tika.words.internal.EncoderFallbackBuffer;

/**
 * Fallback whose text is "?" and whose length is 1. The one reader instance is returned on every
 * call.
 */
final class StringTextSource extends EncoderFallback {
	StringTextSource( )
	{
		this.text = "?";
		this.reader = new CharArrayReader( this.text );
	}

	@Override
	public final EncoderFallbackBuffer getReader( )
	{
		return this.reader;
	}

	@Override
	public final int getLength( )
	{
		return this.text.length( );
	}

	private String text;
	private CharArrayReader reader;
}
