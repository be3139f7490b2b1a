package tika.words;

abstract class BaseMatch extends Fragment {
	protected BaseMatch( MarkdownInline inline, int beginOffset )
		{ this.initialize( inline,  beginOffset); }

	@Override
	boolean matches( Fragment other )
	{
		if (isUnset( ))
			return false;

		if (getType( ) != other.getType( ))
			return false;

		// Flags 1 and 3 allow matching, and flags 2 and 3 mark stopping, so flag 3 does both.
		if (getFlags( ) != 1 && getFlags( ) != 3)
			return false;

		return true;
	}

	@Override
	boolean isValid( )
	{
		if (getFlags( ) != 0)
			return true;

		return false;
	}

	/**
	 * One above Integer.MIN_VALUE, the lowest priority short of the minimum.
	 */
	@Override
	final int getPriority( )
		{ return Integer.MIN_VALUE + 1; }

	@Override
	final int getMinPriority( )
		{ return Integer.MIN_VALUE + 1; }

	@Override
	protected final boolean isStopping( )
	{
		if (isUnset( ))
			return false;

		if (getFlags( ) != 2 && getFlags( ) != 3)
			return false;

		return true;
	}

	@Override
	protected final int getMaxLength( )
		{ return Integer.MAX_VALUE; }
}
