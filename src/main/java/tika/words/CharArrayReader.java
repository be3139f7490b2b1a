package tika.words;

import tika.words.internal.EncoderFallbackBuffer;

final class CharArrayReader extends EncoderFallbackBuffer {
	public CharArrayReader( String text )
	{
		this.chars = text.toCharArray( );
		this.position = 0;
	}

	@Override
	public final boolean fallback(  char predicate )
	{
		this.position = 0;
		return true;
	}

	@Override
	public final boolean fallbackPair(  char start, char end )
	{
		this.position = 0;
		return true;
	}

	@Override
	public final char nextChar( )
	{
		if ( this.position < this.chars.length )
		{
			return this.chars[this.position++];
		}

		return '\u0000';
	}

	@Override
	public final boolean movePrevious( )
	{
		return false;
	}

	@Override
	public final int remaining( )
	{
		return this.chars.length - this.position;
	}

	private char[] chars;
	private int position;
}
