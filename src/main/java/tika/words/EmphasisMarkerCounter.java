package tika.words;

import tika.words.internal.StringUtil;

final class EmphasisMarkerCounter extends CountedMatcher {

	@Override
	protected final boolean matches( LineReader2 line )
	{
		if (line.hasContent( ))
		{
			this.reset( );
		}

		char previous = '\u0000';
		for (int i = 0; i < line.getLine( ).length( ); ++i)
		{
			char ch;
			if ((ch = line.getLine( ).charAt( i )) == previous)
				continue;

			switch (ch)
			{
				case '*':
					if ((previous == '\\' || previous == '/') &&
						i + 1 < line.getLine( ).length( ) && line.getLine( ).charAt( i + 1 ) == '.')
					{
					}
					else
					{
						if (this.inStar)
						{
							int nextOffset;
							for (nextOffset = i; nextOffset < line.getLine( ).length( ) && line.getLine( ).charAt( nextOffset ) == '*'; ++nextOffset)
							{
							}
							int weight = nextOffset - i > 2 ? 2 : 1;
							this.setCount( this.getCount( ) + weight );
						}

						this.inStar = !this.inStar;
					}
					break;
				case '_':
					int nextUnderscore;
					if (!MarkdownUtils.bothLetterOrDigit( previous, (nextUnderscore = StringUtil.indexOfNot( line.getLine( ), '_', i + 1)) == -1 ? '\u0000' : line.getLine( ).charAt( nextUnderscore ) ))
					{
						if (this.inUnderscore)
						{
							if (nextUnderscore == -1)
							{
								nextUnderscore = line.getLine( ).length( );
							}
							int run = nextUnderscore - i > 2 ? 2 : 1;
							this.setCount( this.getCount( ) + run );
						}

						this.inUnderscore = !this.inUnderscore;
					}
					break;

				case '`':
					if (this.inBacktick)
					{
						this.setCount( this.getCount( ) + 1 );
					}

					this.inBacktick = !this.inBacktick;
					break;
				case '~':
					if (this.inTilde)
					{
						this.setCount( this.getCount( ) + 1 );
					}

					this.inTilde = !this.inTilde;
			}

			previous = ch;
		}

		if (this.getCount( ) > 0)
			return true;
		else
			return false;
	}

	@Override
	protected final int getWeightFactor()
		{ return 1; }

	@Override
	protected final int getType()
		{ return 2; }

	private void reset( )
	{
		this.inStar = false;
		this.inUnderscore = false;
		this.inBacktick = false;
		this.inTilde = false;
	}

	private boolean inStar;
	private boolean inUnderscore;
	private boolean inBacktick;
	private boolean inTilde;
}
