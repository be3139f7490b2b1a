package tika.words;

final class ParagraphMatch extends AbstractFieldRule {
	ParagraphMatch( MarkdownInline inline, int count )
		{ super( inline, count ); }

	@Override
	final Fragment findOverlap( )
		{ return null; }

	@Override
	final boolean matches( Fragment fragment )
	{
		if (isUnset( ))
			return false;

		// Only type-5 fragments can match, and only when HyperlinkRun.isEmailBetween accepts the
		// pair.
		if (fragment.getType( ) == 5)
		{
			if (!HyperlinkRun.isEmailBetween( this, fragment ))
				return false;
		}
		else
		{
			return false;
		}

		return true;
	}

	@Override
	final int getType( )
		{ return 4; }

	@Override
	protected final boolean isStopping( )
		{ return false; }
}
