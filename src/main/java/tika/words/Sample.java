package tika.words;

final class Sample implements Cloneable
{
	final int getIndex()
	{
		return index;
	}
	
	final void setIndex(int value)
	{
		index = value;
	}
	
	final double getValue()
	{
		return value;
	}
	
	final void setValue(double value)
	{
		this.value = value;
	}
	
	final double getWeight()
	{
		return weight;
	}
	
	final void setWeight(double value)
	{
		weight = value;
	}
	
	final TextToken getFirst()
	{
		return first;
	}
	
	final void setFirst(TextToken value)
	{
		first = value;
	}
	
	final TextToken getSecond()
	{
		return second;
	}
	
	final void setSecond(TextToken value)
	{
		second = value;
	}
	
	private int index = 0;
	private double value = 0.0;
	/**
	 * Weight starts at 1.0, while value and index start at 0.
	 */
	private double weight = 1.0;
	/**
	 * Each sample gets its own default tokens (type 0, level 2, empty text), non-null until a
	 * setter passes null.
	 */
	private TextToken first = new TextToken();
	private TextToken second = new TextToken();
}
