/*
 * Takes exactly two arguments, reads each as a boolean and returns their or as a BooleanValue.
 * acceptsKind rejects every kind.
 */
package com.drarorel.tika.asp.words;

final class OrConditionFilter extends AbstractCompositeNode {
	
	@Override
	protected final Value combine(ExpressionValueList args)
	{
		return new BooleanValue((args.get( 0).asBoolean() || args.get( 1).asBoolean()));
	}

    @Override
	protected final int minCount()
	{
		return 2;
	}

    @Override
	protected final int maxCount()
	{
		return 2;
	}

	@Override
	protected final boolean acceptsKind(int kind)
	{
		return false;
	}	
}
