/*
 * Formula group that accepts no arguments of any type and always combines to a true boolean.
 */
package tika.words;

final class NullSpanFilter extends FormulaGroup
{
	@Override protected final ResultValue combine(ValueList list)
	{
		return new BooleanValue(true);
	}
	
	@Override protected final int minCount()
	{
		return 0;
	}
	
	@Override protected final int maxCount()
	{
		return 0;
	}
	
	@Override protected final boolean acceptsType(int type)
	{
		return false;
	}
}
