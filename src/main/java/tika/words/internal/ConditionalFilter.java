/*
 * Registers its predicate as a document filter and turns any style the predicate accepts
 * transparent, leaving other styles unchanged.
 */
package tika.words.internal;

public final class ConditionalFilter extends AbstractRenderer
{
	public ConditionalFilter(Predicate predicate)
	{
		mPredicate = predicate;
	}

	@Override
	public final void visitDocument(ContentContext kt)
	{
		kt.getFilters().add(mPredicate);
	}

	@Override
	public final ColorValue transformStyle(ColorValue style)
	{
		if (mPredicate.test(style))
		{
			return(ColorValue.TRANSPARENT);
		}
		return(style);
	}

	private Predicate mPredicate;
}
